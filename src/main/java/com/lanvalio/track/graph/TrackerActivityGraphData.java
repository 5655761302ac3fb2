/*
 * Holds chart-ready activity statistics for one CloudTracker and computes them on a dedicated
 * HandlerThread. The constructor starts that thread and creates a TrackerActivityGraphDataTask on
 * its looper. computeWeekData, computeMonthData and computeYearData each cancel the task, clear
 * the stored counters and post a new computation over the tracker's activities. The task reports
 * back through mDataTaskListener: each StatsReady callback replaces one group of stats and its
 * BarDataSet, and onDataReady stores the counters and notifies the external listener. Getters
 * return whatever was delivered last, starting from zero or empty defaults. onDestroy quits the
 * worker thread's looper.
 */
package com.lanvalio.track.graph;

import android.content.Context;
import android.os.HandlerThread;

import com.github.mikephil.charting.data.BarDataSet;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.math.Stats;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;

import javax.annotation.Nonnull;

import org.joda.time.Period;

/**
 * Graph activity Data set to be displayed in Chart
 * Mainly produces data to display activity history,
 * keeping count of activity,
 */
public class TrackerActivityGraphData implements Iterable<CloudTrackerActivityCounter> {
    private static final String DTAG = "TrackerActivityGraphData";

    /**
     * Period codes. mGraphType records which of them the most recent compute call requested.
     */
    private static final int GRAPH_TYPE_WEEKLY = 0;
    private static final int GRAPH_TYPE_MONTHLY = 1;
    private static final int GRAPH_TYPE_YEARLY = 2;

    /**
     * Source-retention marker annotations that tag int fields with their code set. They have no
     * members and do nothing at runtime.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    private @interface GraphType {
    }

    @GraphType
    private int mGraphType = GRAPH_TYPE_WEEKLY;

    /**
     * Public codes for the kind of value a graph shows: duration, distance or percent.
     * GraphDataType marks ints meant to hold one of them.
     */
    public static final int GRAPH_DATA_TYPE_DURATION = 0;
    public static final int GRAPH_DATA_TYPE_DISTANCE = 1;
    public static final int GRAPH_DATA_TYPE_PERCENT  = 2;

    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface GraphDataType {
    }

    private final CloudTracker                  mTracker;
    private final HandlerThread                 mDataTaskThread;
    private final TrackerActivityGraphDataTask  mDataTask;

    /**
     * These defaults let the getters and iteration work before any result arrives: no counters,
     * zero periods, empty unlabeled bar sets, and Stats.of(0), which is a single zero sample with
     * count 1 and mean 0.
     */
    private FluentIterable<CloudTrackerActivityCounter> mData = FluentIterable.of();
    private Period mActiveTotal = Period.ZERO;
    private Period mActiveMean = Period.ZERO;
    private Stats   mDistanceStats = Stats.of(0);
    private Stats   mSleepStats = Stats.of(0);
    private Period  mRestTotal = Period.ZERO;
    private Period  mRestMean = Period.ZERO;
    private BarDataSet mActiveDataSet = new BarDataSet(ImmutableList.of(), "");
    private BarDataSet mDistanceDataSet = new BarDataSet(ImmutableList.of(), "");
    private BarDataSet mSleepDataSet = new BarDataSet(ImmutableList.of(), "");
    private BarDataSet mRestDataSet = new BarDataSet(ImmutableList.of(), "");

    /**
     * Optional. While it is null, results are still stored but nobody is told.
     */
    private TrackerActivityGraphDataListener mListener = null;

    /**
     * Replaces any previous listener, and null turns notifications off. Returns this for chaining.
     */
    public synchronized TrackerActivityGraphData setListener(final TrackerActivityGraphDataListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Starts a dedicated thread on which graph data are computed.
     * @param context           graph data computation context that is used throughout computing task
     * @param tracker           tracker activity from which to compute data
     */
    public TrackerActivityGraphData(Context context, CloudTracker tracker) {
        mTracker = tracker;
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        mDataTaskThread = new HandlerThread(TrackerActivityGraphDataTask.class.getName());
        mDataTaskThread.start();
        // mDataTaskListener is a field initializer, which Java runs before the constructor body,
        // so it is already non-null when passed here.
        mDataTask = new TrackerActivityGraphDataTask(context, mDataTaskThread.getLooper(), mDataTaskListener);
    }

    /**
     * Each callback overwrites only its own fields. Stats from an earlier computation therefore
     * stay visible until the new ones for that group arrive.
     */
    private final TrackerActivityGraphDataTaskListener mDataTaskListener = new TrackerActivityGraphDataTaskListener() {
        @Override
        public void onDataComputing() {
            // Only this callback and onDataReady reach the external listener. The per-stat
            // callbacks just store their values.
            if (mListener != null) mListener.onActivityGraphDataComputing();
        }
        @Override
        public void onActiveStatsReady(BarDataSet dataSet, Period total, Period mean) {
            mActiveMean = mean;
            mActiveTotal = total;
            mActiveDataSet = dataSet;
        }
        @Override
        public void onDistanceStatsReady(BarDataSet dataSet, Stats distance) {
            mDistanceStats = distance;
            mDistanceDataSet = dataSet;
        }
        @Override
        public void onSleepStatsReady(BarDataSet dataSet, Stats stats) {
            mSleepStats = stats;
            mSleepDataSet = dataSet;
        }
        @Override
        public void onRestStatsReady(BarDataSet dataSet, Period total, Period mean) {
            mRestMean = mean;
            mRestTotal = total;
            mRestDataSet = dataSet;
        }
        @Override
        public void onDataReady(final FluentIterable<CloudTrackerActivityCounter> data) {
            // Replaces the counters as a whole, so isEmpty and iterator see the new set from this
            // point on.
            mData = data;
            if (mListener != null) mListener.onActivityGraphDataReady();
        }
    };

    /**
     * @return this instance, to allow for chaining
     */
    public TrackerActivityGraphData computeWeekData(final long endDay) {
        Log.i(DTAG, "Request to compute week graph data...");
        // The order is: cancel the task, record the period, clear mData so that isEmpty is true
        // and iteration yields nothing until onDataReady, then post the computation. endDay is
        // passed to the task unchanged.
        mDataTask.cancel();
        mGraphType = GRAPH_TYPE_WEEKLY;
        mData = FluentIterable.of();
        mDataTask.postComputeWeeklyData(mTracker.getActivities(), endDay);
        return this;
    }

    /**
     * Same sequence as the weekly request, but the month is anchored on a start day rather than an
     * end day.
     */
    public TrackerActivityGraphData computeMonthData(final long startDay) {
        Log.i(DTAG, "Request to compute month graph data...");
        mDataTask.cancel();
        mGraphType = GRAPH_TYPE_MONTHLY;
        mData = FluentIterable.of();
        mDataTask.postComputeMonthlyData(mTracker.getActivities(), startDay);
        return this;
    }

    /**
     * Same sequence again, for a year anchored on a start day.
     */
    public TrackerActivityGraphData computeYearData(final long startDay) {
        Log.i(DTAG, "Request to compute year graph data...");
        mDataTask.cancel();
        mGraphType = GRAPH_TYPE_YEARLY;
        mData = FluentIterable.of();
        mDataTask.postComputeYearlyData(mTracker.getActivities(), startDay);
        return this;
    }

    public boolean isComputing() {
        return mDataTask.isComputing();
    }

    public boolean isEmpty() {
        // allMatch is true on an empty sequence, so this returns true right after a compute call.
        // For example, seven counters with no activity give true, and one active counter makes it
        // false.
        return mData.allMatch(new Predicate<CloudTrackerActivityCounter>() {
            @Override
            public boolean apply(CloudTrackerActivityCounter input) {
                return !input.hasActivity();
            }
        });
    }

    public Period getActiveTotal() {
        return mActiveTotal;
    }

    public Period getActiveMean() {
        return mActiveMean;
    }

    public Stats getDistanceStats() {
        return mDistanceStats;
    }

    public Stats getSleepStats() {
        return mSleepStats;
    }

    public boolean hasSleepData() {
        // True when the sleep stats hold at least one sample.
        return mSleepStats.count() > 0L;
    }

    public Period getRestTotal() {
        return mRestTotal;
    }

    public Period getRestMean() {
        return mRestMean;
    }

    public BarDataSet getActiveDataSet() {
        return mActiveDataSet;
    }

    public BarDataSet getDistanceDataSet() {
        return mDistanceDataSet;
    }

    public BarDataSet getSleepDataSet() {
        return mSleepDataSet;
    }

    public BarDataSet getRestDataSet() {
        return mRestDataSet;
    }

    public synchronized void onDestroy() {
        Log.i(DTAG , "onDestroy()");
        // Stops the worker looper, so computations posted after this are not run.
        mDataTaskThread.quit();
    }

    @Nonnull
    @Override
    public String toString() {
        // Reports the counter count and the summary statistics, but not the bar data sets.
        return MoreObjects.toStringHelper(this)
                .add("DataCount", mData.size())
                .add("ActiveTotal", mActiveTotal)
                .add("ActiveMean", mActiveMean)
                .add("Distance", mDistanceStats)
                .add("RestTotal", mRestTotal)
                .add("RestMean", mRestMean)
                .add("Sleep", mSleepStats)
                .toString();
    }

    @Override
    public Iterator<CloudTrackerActivityCounter> iterator() {
        // Walks the most recently stored counters. Because each compute call replaces mData, an
        // iterator taken earlier keeps walking the old sequence.
        return mData.iterator();
    }
}
