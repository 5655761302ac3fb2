/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

/** A point, the offset of a marker from the highlighted bar top. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
