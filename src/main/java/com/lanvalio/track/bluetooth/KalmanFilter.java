package com.lanvalio.track.bluetooth;

/**
 * One-dimensional Kalman filter for a value that is expected to stay constant, such as the
 * RSSI of a tracker that does not move: each measurement moves the estimate by a gain that
 * weighs the uncertainty of the estimate against the measurement noise.
 */
class KalmanFilter {

    /** Process noise: how much the real value may drift between two measurements. */
    private final double mProcessNoise;
    /** Measurement noise: the variance of the measurements. */
    private double mMeasurementNoise;
    /** Current estimate, NaN until the first measurement. */
    private double mEstimate = Double.NaN;
    /** Uncertainty (covariance) of the current estimate. */
    private double mCovariance = 0d;

    /**
     * Both noises are variances. The estimate starts as NaN, so the first call to filter takes its
     * measurement as is.
     */
    KalmanFilter(double processNoise, double measurementNoise) {
        mProcessNoise = processNoise;
        mMeasurementNoise = measurementNoise;
    }

    /**
     * Applies from the next filter call on. The current estimate and covariance are kept.
     */
    void setMeasurementNoise(double measurementNoise) {
        mMeasurementNoise = measurementNoise;
    }

    /**
     * @return the new estimate after this measurement
     */
    double filter(double measurement) {
        if (Double.isNaN(mEstimate)) {
            mEstimate = measurement;
            // The first estimate is as uncertain as a single measurement.
            mCovariance = mMeasurementNoise;
        } else {
            final double predictedCovariance = mCovariance + mProcessNoise;
            // With positive noises the gain lies between 0 and 1. For example, covariance 2,
            // process noise 0 and measurement noise 2 give a gain of 0.5: an estimate of -70 and a
            // measurement of -80 move the estimate to -75, and the covariance drops to 1.
            final double gain = predictedCovariance / (predictedCovariance + mMeasurementNoise);
            mEstimate += gain * (measurement - mEstimate);
            mCovariance = predictedCovariance * (1d - gain);
        }
        return mEstimate;
    }

    /**
     * @return the current estimate
     */
    double lastMeasurement() {
        // Still NaN before the first measurement.
        return mEstimate;
    }
}
