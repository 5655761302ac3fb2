package com.lanvalio.track.graph;

import com.github.mikephil.charting.data.BarDataSet;
import com.google.common.collect.FluentIterable;
import com.google.common.math.Stats;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;

import org.joda.time.Period;

/**
 * This is the task result callback interface used to notify the "Tracker Activity" graph UI specifically.
 */
public interface TrackerActivityGraphDataTaskListener {
    /**
     * Notifies processed {@link CloudTrackerActivityCounter} datapoints.
     * @param points graph values
     */
    void onDataReady(FluentIterable<CloudTrackerActivityCounter> points);

    /**
     * Notifies that graph data is being computed.
     */
    void onDataComputing();

    /**
     * Notifies calculated {@link BarDataSet} and {@link Stats} for Distance graph.
     * @param data distance values to display
     * @param stats distance statistics
     */
    void onDistanceStatsReady(final BarDataSet data, final Stats stats);

    /**
     * Notifies calculated {@link BarDataSet} and {@link Stats} for Sleep graph.
     * @param data sleep values to display
     * @param sleep sleep statistics
     */
    void onSleepStatsReady(final BarDataSet data, final Stats sleep);

    /**
     * Notifies calculated {@link BarDataSet} and {@link Period} values for Resting time graph.
     * @param data resting time values to display
     */
    void onRestStatsReady(final BarDataSet data, final Period stats, final Period sleep);

    /**
     * Notifies calculated {@link BarDataSet} and {@link Period} values for Active time graph.
     * @param data active time values to display
     */
    void onActiveStatsReady(final BarDataSet data, final Period stats, final Period sleep);
}
