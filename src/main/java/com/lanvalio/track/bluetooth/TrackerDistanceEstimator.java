/*
 * Estimates distance and a proximity class from BLE RSSI using a log-distance path-loss model with
 * exponent 2, relative to a reference RSSI mRssi0. computeProximityRanges() derives RSSI
 * thresholds for 1/3, 2/3, 4/3, 2 and 7/3 distance units. It maps four RSSI ranges to proximity
 * string resources and fits a linear bias per range, which getProximityRange and the bias getters
 * then read. The constructor computes everything around the sentinel -999 and setInitialRssi
 * recomputes it for a real reference, so call setInitialRssi before relying on ranges, biases or
 * getDistance.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.collect.ImmutableRangeMap;
import com.google.common.collect.Range;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class TrackerDistanceEstimator {
    private static final String DTAG = TrackerDistanceEstimator.class.getSimpleName();

    // Define distance prediction model parameters
    private static final float mEnvironmentalFactor = 2.0f;
    /**
     * The denominator 10 * N of the path-loss exponent, which is 20 here.
     */
    private static final float mEnvironmentalFactorConst = 10 * mEnvironmentalFactor;

    /**
     * Sentinel reference RSSI meaning no initial RSSI has been given; isNotInitialized checks for
     * it.
     */
    private static final int mInvalidRssi = -999;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BleProximityRange {
    }

    /**
     * Reference RSSI, treated as the reading at distance 1. Every threshold and bias shifts with
     * it.
     */
    private int mRssi0;
    private ImmutableRangeMap<Integer, Integer> mBleProximityRanges = null;
    private float mImmediateRangeSlope;
    private float mImmediateRangeOffset;
    private float mNearRangeSlope;
    private float mNearRangeOffset;
    private float mFarRangeSlope;
    private float mFarRangeOffset;
    private float mUnknownRangeSlope;
    private float mUnknownRangeOffset;

    public TrackerDistanceEstimator() {
        this.mBleProximityRanges = null;
        this.mRssi0 = mInvalidRssi;
        this.mImmediateRangeSlope = 0;
        this.mImmediateRangeOffset = 0;
        this.mNearRangeSlope = 0;
        this.mNearRangeOffset = 0;
        this.mFarRangeSlope = 0;
        this.mFarRangeOffset = 0;
        this.mUnknownRangeSlope = 0;
        this.mUnknownRangeOffset = 0;

        // Compute ranges using defaults until an initial RSSI is given
        computeProximityRanges();
    }

    public TrackerDistanceEstimator setInitialRssi(int rssi0) {
        mRssi0 = rssi0;
        computeProximityRanges();
        return this;
    }

    public boolean isNotInitialized() {
        return (mRssi0 == mInvalidRssi);
    }

    private void computeProximityRanges() {
        // distance = 10 ^ ((measuredPower - RSSI) / (10 * N))
        //    N = 1: free space
        //    N = 2: human body
        //    N = 3: indoor
        float distance = 1.0f / 3.0f;
        // Each threshold is mRssi0 - 20 * log10(d). For mRssi0 = -60, d = 1/3 gives -50.46, 2/3
        // gives -56.48, 4/3 gives -62.50, 2 gives -66.02 and 7/3 gives -67.36. Closer distances
        // give stronger, higher RSSI.
        float immediateRangeLowerBound = (float) (mRssi0 + -10.0f * mEnvironmentalFactor * Math.log10(distance));

        distance = 2.0f / 3.0f;
        float nearRangeLowerBound = (float) (mRssi0 + -10.0f * mEnvironmentalFactor * Math.log10(distance));

        // Range bounds are taken at distances of 1/3, 2/3, 4/3, 2 and 7/3
        distance = 4.0f / 3.0f;
        float farRangeLowerBound = (float) (mRssi0 + -10.0f * mEnvironmentalFactor * Math.log10(distance));

        distance = 2.0f;
        float unknownRangeLowerBound = (float) (mRssi0 + -10.0f * mEnvironmentalFactor * Math.log10(distance));

        distance = 7.0f / 3.0f;
        float unknownRangeEndBound = (float) (mRssi0 + -10.0f * mEnvironmentalFactor * Math.log10(distance));

        // Generate 4 ranges: immediate, near, far and unknown
        Range<Integer> immediateRange = Range.atLeast(Math.round(nearRangeLowerBound));
        Range<Integer> nearRange = Range.closedOpen(Math.round(farRangeLowerBound), Math.round(nearRangeLowerBound));
        Range<Integer> farRange = Range.closedOpen(Math.round(unknownRangeLowerBound), Math.round(farRangeLowerBound));
        Range<Integer> unknownRange = Range.lessThan(Math.round(unknownRangeLowerBound));

        mBleProximityRanges = new ImmutableRangeMap.Builder<Integer, Integer>()
            .put(immediateRange, R.string.BLE_PROXIMITY_IMMEDIATE)
            .put(nearRange, R.string.BLE_PROXIMITY_NEAR)
            .put(farRange, R.string.BLE_PROXIMITY_FAR)
            .put(unknownRange, R.string.BLE_PROXIMITY_UNKNOWN)
            .build();

        // Compute proximity bias coefficients corresponding to each range

        // immediate
        mImmediateRangeSlope = 0.5f / (nearRangeLowerBound - immediateRangeLowerBound);
        // Negating the slope makes the bias fall as RSSI weakens. The immediate bias is 0.5 at the
        // 1/3 bound and 0 at the 2/3 bound; for mRssi0 = -60 the slope is about 0.083 and the
        // offset about 4.69.
        mImmediateRangeSlope *= -1.0f;
        mImmediateRangeOffset = 0.5f - (mImmediateRangeSlope * immediateRangeLowerBound);

        // near
        mNearRangeSlope = 1.0f / (farRangeLowerBound - nearRangeLowerBound);
        // The near bias is 1 at the 2/3 bound and 0 at the 4/3 bound. For -60 the slope is about
        // 0.166 and the offset about 10.38, so a reading of -59.5 gives about 0.5.
        mNearRangeSlope *= -1.0f;
        mNearRangeOffset = 1.0f - (mNearRangeSlope * nearRangeLowerBound);

        // far
        mFarRangeSlope = 1.0f / (unknownRangeLowerBound - farRangeLowerBound);
        // The far bias is 1 at the 4/3 bound and 0 at the 2 bound.
        mFarRangeSlope *= -1.0f;
        mFarRangeOffset = 1.0f - (mFarRangeSlope * farRangeLowerBound);

        // unknown
        mUnknownRangeSlope = 0.5f / (unknownRangeEndBound - unknownRangeLowerBound);
        // The unknown bias is 1 at the 2 bound and 0.5 at the 7/3 bound. It reaches 0 only about
        // twice that gap further down.
        mUnknownRangeSlope *= -1.0f;
        mUnknownRangeOffset = 1.0f - (mUnknownRangeSlope * unknownRangeLowerBound);

        // These logged values are the unrounded starts of the immediate, near and far ranges.
        Log.i(DTAG, "Immediate: " + nearRangeLowerBound);
        Log.i(DTAG, "Near     : " + farRangeLowerBound);
        Log.i(DTAG, "Far      : " + unknownRangeLowerBound);
        Log.i(DTAG, "RANGES   : " + mBleProximityRanges);
    }

    @BleProximityRange
    public int getProximityRange(int measuredRssi) {
        // Falls back to unknown if no range holds the reading, though the four ranges built above
        // cover every int.
        Map.Entry<Range<Integer>, Integer> entry = mBleProximityRanges.getEntry(measuredRssi);

        if (entry == null) {
            return R.string.BLE_PROXIMITY_UNKNOWN;
        }

        return entry.getValue();
    }

    /**
     * Inverts the path-loss model. For mRssi0 = -60, a reading of -60 gives 1 and a reading of -80
     * gives 10^(20/20) = 10, in the unit where mRssi0 is the reading at distance 1.
     */
    public float getDistance(int measuredRssi) {
        // distance = 10 ^ ((measuredPower - RSSI) / (10 * N))
        //    N = 1: free space
        //    N = 2: human body
        //    N = 3: indoor
        return (float)Math.pow(10.0, (float)(mRssi0 - measuredRssi) / mEnvironmentalFactorConst);
    }

    /**
     * The result is clamped to (0, 1]: values above 1 become 1 and values at or below 0 become
     * 0.01, so callers never get a zero or negative bias. The other three bias getters clamp the
     * same way.
     */
    public float getProximityUnknownBias(int measuredRssi) {
        float proximity = (mUnknownRangeSlope * measuredRssi) + mUnknownRangeOffset;

        if (proximity > 1.0f) {
            proximity = 1.0f;
        } else if (proximity <= 0) {
            proximity = 0.01f;
        }
        return proximity;
    }

    public float getProximityFarBias(int measuredRssi) {
        float proximity = (mFarRangeSlope * measuredRssi) + mFarRangeOffset;

        if (proximity > 1.0f) {
            proximity = 1.0f;
        } else if (proximity <= 0) {
            proximity = 0.01f;
        }
        return proximity;
    }

    public float getProximityNearBias(int measuredRssi) {
        float proximity = (mNearRangeSlope * measuredRssi) + mNearRangeOffset;

        if (proximity > 1.0f) {
            proximity = 1.0f;
        } else if (proximity <= 0) {
            proximity = 0.01f;
        }
        return proximity;
    }

    public float getProximityImmediateBias(int measuredRssi) {
        float proximity = (mImmediateRangeSlope * measuredRssi) + mImmediateRangeOffset;

        if (proximity > 1.0f) {
            proximity = 1.0f;
        } else if (proximity <= 0) {
            proximity = 0.01f;
        }
        return proximity;
    }
}
