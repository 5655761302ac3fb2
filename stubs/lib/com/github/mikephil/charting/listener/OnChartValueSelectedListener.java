/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Called when the user taps a bar, or beside the bars. */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry entry, Highlight highlight);

    void onNothingSelected();
}
