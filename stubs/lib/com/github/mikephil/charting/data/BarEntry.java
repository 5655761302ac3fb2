/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.data;

/** A bar, simple or stacked; the y value of a stacked bar is the sum of its values. */
public class BarEntry extends Entry {

    private final float[] mYVals;

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
        mYVals = null;
    }

    public BarEntry(float x, float[] yVals, Object data) {
        // Null yVals throws here; MPAndroidChart sums them as 0.
        super(x, sum(yVals), data);
        mYVals = yVals;
    }

    /** The values of a stacked bar, bottom first; null for a simple bar. */
    public float[] getYVals() {
        return mYVals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float val : vals) {
            sum += val;
        }
        return sum;
    }
}
