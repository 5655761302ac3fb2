/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

/** The drawing area of a chart, handed to the value formatters. */
public class ViewPortHandler {
}
