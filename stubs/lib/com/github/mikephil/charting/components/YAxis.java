/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The value axis of a chart (its minimum scales the bars). */
public class YAxis extends AxisBase {
}
