/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be hidden: axis, legend, description. */
public class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
