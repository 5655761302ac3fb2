package com.lanvalio.track.bluetooth;

import com.google.common.base.MoreObjects;
import com.google.common.collect.EvictingQueue;
import com.google.common.math.Stats;

import javax.annotation.Nonnull;

/**
 * This class handles non Gaussian RSSI streams and tries to filter out noise and spikes from the
 * stream.
 */
public class TrackerRssiFilter {

    private static final String DTAG = "TrackerRssiFilter";
    /** Process noise. */
    private static final double PROCESS_NOISE = 0.008;
    /** Number of RSSI to dynamically evaluate RSSI spread. */
    private static final int RSSI_QUEUE_MAX = 32;

    /** Spread (standard deviation) of RSSI. */
    private double mStdDev = 0f;
    /** Kalman Filter. */
    @Nonnull
    private final KalmanFilter mFilter = new KalmanFilter(PROCESS_NOISE, 0f);
    /** Total number of RSSI received. */
    private long mDataCount = 0L;
    /** The filtering is ready only when the RSSI queue is full a first time. */
    private boolean mIsFillingQueue = true;
    /** Queues for Kalman Filter to guess average and standard deviation of RSSI stream  */
    @Nonnull
    private final EvictingQueue<Integer> mRssiQueue = EvictingQueue.create(RSSI_QUEUE_MAX);

    public boolean isFillingQueue() {
        return mIsFillingQueue;
    }

    public long getDataCount() {
        return mDataCount;
    }

    /**
     * Feeds one sample and returns the filtered RSSI rounded to an int; the measurement noise
     * stays at 0 until the queue first holds 32 samples.
     */
    public int filter(int rssi) {
        ++mDataCount;
        mRssiQueue.add(rssi); // will be evicted automatically when full
        // True for samples 1 to 31, so the 32nd sample, which fills the queue, ends the filling
        // phase.
        mIsFillingQueue = mDataCount < RSSI_QUEUE_MAX;

        if(!mIsFillingQueue) {
            // Spread is recomputed when the queue is first full, then on every 64th sample (64,
            // 128, ...); a zero spread, from identical RSSI values, triggers it again on each
            // call.
            if(mStdDev == 0  || (mDataCount % (RSSI_QUEUE_MAX*2) == 0)) {
                mStdDev = Stats.of(mRssiQueue).populationStandardDeviation();
                mFilter.setMeasurementNoise(mStdDev);
            }
        }

        return Math.round((float)mFilter.filter(rssi));
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("R", PROCESS_NOISE)
                .add("Q", mStdDev)
                .add("rssi", Math.round((float)mFilter.lastMeasurement())).toString();
    }
}
