/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bars of a chart and their colors: a simple bar takes the color of its index,
 * each value of a stacked bar the color of its stack index (colors repeat).
 */
public class BarDataSet {

    private final List<BarEntry> mValues;
    private List<Integer> mColors = Collections.singletonList(Color.GRAY);

    /**
     * Label ignored here; MPAndroidChart keeps it as the data set label.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        mValues = new ArrayList<>(values);
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setColor(int color) {
        mColors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<>(colors);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
