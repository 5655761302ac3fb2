/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

/** The data sets of a bar chart, with the bar width (in x units) and the value formatter. */
public class BarData {

    private final List<BarDataSet> mDataSets;
    private float mBarWidth = 0.85f;
    private IValueFormatter mValueFormatter = null;

    public BarData(BarDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Stored here only; MPAndroidChart sets it on each data set instead.
     */
    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
