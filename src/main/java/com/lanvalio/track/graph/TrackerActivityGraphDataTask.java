/*
 * Turns a period's tracker activity counters into chart data sets and summary figures on the
 * looper thread given to the constructor, and hands each result to a listener. A caller posts a
 * weekly, monthly or yearly request, and handleMessage routes it to the matching onCompute method.
 * That method asks CloudTrackerActivities for the period's counters, then runs the active,
 * distance, rest and sleep steps in that order. Each step builds a BarDataSet and posts it back
 * through the request's event, and a final onDataReady post follows. One shared isComputing flag,
 * stamped with each run's start time, lets cancel() stop deliveries from a run that is no longer
 * wanted.
 */
package com.lanvalio.track.graph;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.math.Stats;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.TaskAtomicBoolean;
import com.lanvalio.track.cloud.CloudTrackerActivities;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Tracker activity graph data task.
 */
class TrackerActivityGraphDataTask extends Handler {
    /**
     * Debug tag.
     */
    private static final String DTAG = "TrackerActivityGraphDataTask";

    /**
     * Message code for a week request. Each period has its own code so a postCompute method drops
     * only pending requests of the same period.
     */
    private static final int MSG_COMPUTE_DATA_WEEKLY = 0;

    /**
     * Message code for a month request, whose bars are placed by day of month.
     */
    private static final int MSG_COMPUTE_DATA_MONTHLY = 1;

    /**
     * Message code for a year request, whose bars are placed by month of year.
     */
    private static final int MSG_COMPUTE_DATA_YEARLY = 2;

    /**
     * Keeps counters whose hasActivity() is true. The active, distance, rest and sleep totals all
     * start from this filter, while bars are drawn for every counter.
     */
    private static final Predicate<CloudTrackerActivityCounter> mHasActivityFilter
            = new Predicate<CloudTrackerActivityCounter>() {
        @Override
        public boolean apply(CloudTrackerActivityCounter entry) {
            return entry.hasActivity();
        }
    };

    /**
     * Used only by the rest step, after the activity filter, so a counter must pass both filters
     * to add to the rest total.
     */
    private static final Predicate<CloudTrackerActivityCounter> mHasRestFilter
            = new Predicate<CloudTrackerActivityCounter>() {
        @Override
        public boolean apply(CloudTrackerActivityCounter entry) {
            return entry.hasRest();
        }
    };

    /**
     * Keeps counters with a sleep value of zero or more. A counter with 0 still counts toward the
     * sleep Stats, while a negative value such as -1 is left out.
     */
    private static final Predicate<CloudTrackerActivityCounter> mHasSleepFilter
            = new Predicate<CloudTrackerActivityCounter>() {
        @Override
        public boolean apply(CloudTrackerActivityCounter entry) {
            return entry.getSleep() >= 0;
        }
    };

    /**
     * Boxes each sleep value as a Long so Guava's Stats.of can read the filtered counters as
     * numbers.
     */
    private static final Function<CloudTrackerActivityCounter, Long> mSleepTransform
            = new Function<CloudTrackerActivityCounter, Long>() {
        @Override
        public Long apply(CloudTrackerActivityCounter entry) {
            return entry.getSleep();
        }
    };

    /**
     * Boxes each distance as a Long for the distance Stats.
     */
    private static final Function<CloudTrackerActivityCounter, Long> mDistanceTransform
            = new Function<CloudTrackerActivityCounter, Long>() {
        @Override
        public Long apply(CloudTrackerActivityCounter entry) {
            return entry.getDistance();
        }
    };

    /**
     * Builds a two-segment stacked bar per counter, placed at the Joda day of week (1 for Monday
     * through 7 for Sunday). The lower segment is active time minus run time and the upper segment
     * is run time, both in milliseconds. For example, 3,600,000 ms active with 600,000 ms run
     * gives segments 3,000,000 and 600,000. When hasActivity() is false, active time is taken as
     * -1, so with 0 ms run the lower segment is -1.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mActiveWeeklyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final LocalDate date = entry.getLocalDate();
            final boolean active = entry.hasActivity();
            final long run = entry.getRun().getMillis();
            final int index = date.getDayOfWeek();
            final long runActive = active ? entry.getActive().getMillis() : -1;
            return new BarEntry(index,
                    new float[] { runActive - run, run },
                    entry);
        }
    };

    /**
     * Same stacked layout as the weekly transform, but placed at the day of month, 1 to 31, so a
     * month's bars line up by date.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mActiveMonthlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final LocalDate date = entry.getLocalDate();
            final boolean active = entry.hasActivity();
            final long run = entry.getRun().getMillis();
            final int index = date.getDayOfMonth();
            final long runActive = active ? entry.getActive().getMillis() : -1;
            return new BarEntry(index,
                    new float[] { runActive - run, run },
                    entry);
        }
    };

    /**
     * Same stacked layout again, placed at the month of year, 1 to 12. Each counter from the year
     * summary gets one bar at its month.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mActiveYearlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final LocalDate date = entry.getLocalDate();
            final boolean active = entry.hasActivity();
            final long run = entry.getRun().getMillis();
            final int index = date.getMonthOfYear();
            final long runActive = active ? entry.getActive().getMillis() : -1;
            return new BarEntry(index,
                    new float[] { runActive - run, run },
                    entry);
        }
    };

    /**
     * Single-value bar of the counter's distance, placed at the day of week. A counter without
     * activity still gets a bar, with value -1, so every day keeps its slot. The long is widened
     * to float when passed to BarEntry.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mDistanceWeeklyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfWeek();
            final long value = entry.hasActivity() ? entry.getDistance() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Monthly variant: the day of month is the x index, and the same -1 rule applies to counters
     * without activity.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mDistanceMonthlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfMonth();
            final long value = entry.hasActivity() ? entry.getDistance() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Yearly variant: the month of year is the x index, with the same -1 rule.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mDistanceYearlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getMonthOfYear();
            final long value = entry.hasActivity() ? entry.getDistance() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Sleep bar per counter, gated on hasActivity() rather than on the sleep filter. A counter
     * with activity plots its sleep value as it is, even when negative, while a counter without
     * activity plots -1.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mSleepWeeklyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfWeek();
            final long value = entry.hasActivity() ? entry.getSleep() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Monthly sleep bar at the day of month, with the same gating as the weekly one.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mSleepMonthlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfMonth();
            final long value = entry.hasActivity() ? entry.getSleep() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Yearly sleep bar at the month of year, with the same gating.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mSleepYearlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getMonthOfYear();
            final long value = entry.hasActivity() ? entry.getSleep() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Rest bar in milliseconds, taken from getRest(). It is gated on hasActivity() alone, so
     * hasRest() plays no part in the bars, only in the rest totals.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mRestWeeklyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfWeek();
            final long value = entry.hasActivity() ? entry.getRest().getMillis() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Monthly rest bar at the day of month.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mRestMonthlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getDayOfMonth();
            final long value = entry.hasActivity() ? entry.getRest().getMillis() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Yearly rest bar at the month of year.
     */
    private static final Function<CloudTrackerActivityCounter, BarEntry> mRestYearlyBarGraphTransform
            = new Function<CloudTrackerActivityCounter, BarEntry>() {
        @Override
        public BarEntry apply(CloudTrackerActivityCounter entry) {
            final int index = entry.getLocalDate().getMonthOfYear();
            final long value = entry.hasActivity() ? entry.getRest().getMillis() : -1;
            return new BarEntry(index, value, entry);
        }
    };

    /**
     * Shared between the looper thread and the code that runs the posted callbacks. The flag says
     * a run is in progress, and the timestamp ties it to one run's startTime. The active and rest
     * loops poll it to stop early, and every posted callback checks it before calling the
     * listener, so a cancelled run delivers nothing more.
     */
    private final TaskAtomicBoolean isComputing = new TaskAtomicBoolean();

    /**
     * The colors are resolved once, from the context in the constructor, so the compute steps only
     * copy ints into data sets.
     */
    private final int mActiveColor;

    /**
     * Paired with mActiveColor, one color for each stacked segment of an active bar.
     */
    private final int mActiveAltColor;

    /**
     * Single color for every distance bar.
     */
    private final int mDistanceColor;

    /**
     * Shared by the rest and the sleep data sets.
     */
    private final int mSleepColor;

    /**
     * Receives every result. All calls to it are made only inside runnables handed to event.post.
     */
    private final TrackerActivityGraphDataTaskListener mListener;

    /**
     * Constructor with a context, a thread looper and an interface listener.
     *
     * @param context
     *            a context.
     * @param thread
     *            a thread looper.
     * @param listener
     *            an interface listener.
     */
    TrackerActivityGraphDataTask(final Context context,
                                 final Looper thread,
                                 final TrackerActivityGraphDataTaskListener listener) {
        // The handler runs on the given looper, so handleMessage and all computing happen on that
        // thread, not on the thread that posts the request.
        super(thread);
        mListener = listener;
        mActiveColor = UIUtils.getColor(context, R.color.ic_tracker_activity_active_purple);
        mActiveAltColor = UIUtils.getColor(context, R.color.ic_tracker_activity_active_purple_alt);
        mDistanceColor = UIUtils.getColor(context, R.color.ic_tracker_activity_distance_blue);
        mSleepColor = UIUtils.getColor(context, R.color.ic_tracker_activity_sleep_blue);
    }

    /**
     * handleMessage of the task.
     */
    @Override
    public void handleMessage(final Message message) {
        // Each message carries its TrackerGraphDataTaskEvent in obj. Any other what value is
        // ignored.
        switch (message.what) {
            case MSG_COMPUTE_DATA_WEEKLY:
                onComputeWeeklyData((TrackerGraphDataTaskEvent) message.obj);
                break;
            case MSG_COMPUTE_DATA_MONTHLY:
                onComputeMonthlyData((TrackerGraphDataTaskEvent) message.obj);
                break;
            case MSG_COMPUTE_DATA_YEARLY:
                onComputeYearlyData((TrackerGraphDataTaskEvent) message.obj);
                break;
            default:
                break;
        }
    }

    /**
     * @return true if it's compute data, false otherwise.
     */
    boolean isComputing() {
        // True from the start of a run until one of three things happens: its final callback
        // clears it, cancel() runs, or the final post fails.
        return isComputing.get();
    }

    /**
     * Cancel the computing.
     */
    void cancel() {
        // Acts only when a run is marked in progress, so calling cancel() while idle does nothing
        // and logs nothing.
        if (isComputing.compareAndSet(true, false)) {
            // With the flag already cleared, callbacks still queued for the old run fail their
            // check and call event.cancel() instead of the listener.
            isComputing.setTimestamp(0);
            Log.i(DTAG, "Cancelling pending compute task...");
            // Drops every pending request on this handler. A run already executing on the looper
            // ends at its next isComputing check or gated callback.
            removeCallbacksAndMessages(null);
        }
    }

    /**
     * Post messages to compute data with a forced timestamp.
     *
     * @param object
     *            an object.
     * @param startTime
     *            a start time.
     */
    void postComputeWeeklyData(final CloudTrackerActivities object,
                               final long startTime) {
        // Replaces any weekly request still waiting in the queue, so a burst of calls collapses to
        // the latest one. A run already in progress is not affected.
        removeMessages(MSG_COMPUTE_DATA_WEEKLY);
        // The event is built with new Handler(), which binds to the calling thread's Looper, so
        // this must be called from a thread that has one. The given startTime goes into the event.
        sendMessage(obtainMessage(MSG_COMPUTE_DATA_WEEKLY,
                new TrackerGraphDataTaskEvent(object, new Handler(), startTime)));
    }

    /**
     * Post messages to compute data with a forced timestamp.
     *
     * @param object
     *            an object.
     * @param startTime
     *            a start time.
     */
    void postComputeMonthlyData(final CloudTrackerActivities object,
                                final long startTime) {
        // Same replace-then-queue rule as the weekly request, for the month code only.
        removeMessages(MSG_COMPUTE_DATA_MONTHLY);
        sendMessage(obtainMessage(MSG_COMPUTE_DATA_MONTHLY,
                new TrackerGraphDataTaskEvent(object, new Handler(), startTime)));
    }

    /**
     * Post messages to compute data with a forced timestamp.
     *
     * @param object
     *            an object.
     * @param startTime
     *            a start time.
     */
    void postComputeYearlyData(final CloudTrackerActivities object,
                               final long startTime) {
        // Same replace-then-queue rule, for the year code only.
        removeMessages(MSG_COMPUTE_DATA_YEARLY);
        sendMessage(obtainMessage(MSG_COMPUTE_DATA_YEARLY,
                new TrackerGraphDataTaskEvent(object, new Handler(), startTime)));
    }

    /**
     * Compute weekly data.
     *
     * @param event
     *            an event.
     */
    private void onComputeWeeklyData(final TrackerGraphDataTaskEvent event) {
        // Captured once and handed to every step and callback of this run, which check it through
        // hasStartTime before calling the listener.
        final long startTime = System.currentTimeMillis();
        // Marks the run before any post, so the start callback below sees the flag set.
        isComputing.setTimestamp(startTime).set(true);
        final CloudTrackerActivities activities = (CloudTrackerActivities) event.getObject();

        Log.i(DTAG, "Computing weekly graph data...");
        // Tells the listener that a computation has started. If post returns false, the failure is
        // only logged and the computing goes on.
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onDataComputing();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify weekly data computing start!");
        }

        // Stamps startTime again just before the summary is built, leaving the flag as it is.
        isComputing.setTimestamp(startTime);
        // The summary is a FluentIterable that each step filters and transforms on its own, so its
        // entries are walked once per step.
        final FluentIterable<CloudTrackerActivityCounter> counters
                = activities.computeWeekSummary(event.getTimestamp());
        // The call order fixes the order of listener calls: active, distance, rest, sleep, then
        // onDataReady.
        computeActiveStats(event, counters, mActiveWeeklyBarGraphTransform, startTime);
        computeDistanceStats(event, counters, mDistanceWeeklyBarGraphTransform, startTime);
        computeRestStats(event, counters, mRestWeeklyBarGraphTransform, startTime);
        computeSleepStats(event, counters, mSleepWeeklyBarGraphTransform, startTime);

        // Final delivery. compareAndSet clears the flag as it hands over the counters, so
        // isComputing() reads false afterwards and no second delivery for this run can pass.
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.compareAndSet(true, false) && isComputing.hasStartTime(startTime)) {
                    mListener.onDataReady(counters);
                } else {
                    // Reached after cancel() or when the stamp check fails. The event is cancelled
                    // instead of reporting data.
                    Log.i(DTAG, "Cancelled while notifying weekly data result");
                    event.cancel();
                }
            }
        })) {
            // If the final callback could not be queued, nothing else would clear the flag, so it
            // is reset here to keep isComputing() from staying true.
            Log.w(DTAG, "Failed to notify weekly data computing complete!");
            isComputing.setTimestamp(0).set(false);
        }
    }

    /**
     * Compute monthly data.
     *
     * @param event
     *            an event.
     */
    private void onComputeMonthlyData(final TrackerGraphDataTaskEvent event) {
        // Same sequence as the weekly run, using the month summary and day-of-month bars.
        final long startTime = System.currentTimeMillis();
        isComputing.setTimestamp(startTime).set(true);
        final CloudTrackerActivities activities = (CloudTrackerActivities) event.getObject();

        Log.i(DTAG, "Computing monthly graph data...");
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onDataComputing();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify monthly data computing start!");
        }

        isComputing.setTimestamp(startTime);
        // The month is chosen by computeMonthSummary from the event's timestamp.
        final FluentIterable<CloudTrackerActivityCounter> counters
                = activities.computeMonthSummary(event.getTimestamp());
        computeActiveStats(event, counters, mActiveMonthlyBarGraphTransform, startTime);
        computeDistanceStats(event, counters, mDistanceMonthlyBarGraphTransform, startTime);
        computeRestStats(event, counters, mRestMonthlyBarGraphTransform, startTime);
        computeSleepStats(event, counters, mSleepMonthlyBarGraphTransform, startTime);

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.compareAndSet(true, false) && isComputing.hasStartTime(startTime)) {
                    mListener.onDataReady(counters);
                } else {
                    Log.i(DTAG, "Cancelled while notifying monthly data result");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify monthly data computing complete!");
            isComputing.setTimestamp(0).set(false);
        }
    }

    /**
     * Compute yearly data.
     *
     * @param event
     *            an event.
     */
    private void onComputeYearlyData(final TrackerGraphDataTaskEvent event) {
        // Same sequence as the weekly run, using the year summary and month-of-year bars.
        final long startTime = System.currentTimeMillis();
        isComputing.setTimestamp(startTime).set(true);
        final CloudTrackerActivities activities = (CloudTrackerActivities) event.getObject();

        Log.i(DTAG, "Computing yearly graph data...");
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onDataComputing();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify yearly data computing start!");
        }

        isComputing.setTimestamp(startTime);
        // The year is chosen by computeYearSummary from the event's timestamp.
        final FluentIterable<CloudTrackerActivityCounter> counters
                = activities.computeYearSummary(event.getTimestamp());
        computeActiveStats(event, counters, mActiveYearlyBarGraphTransform, startTime);
        computeDistanceStats(event, counters, mDistanceYearlyBarGraphTransform, startTime);
        computeRestStats(event, counters, mRestYearlyBarGraphTransform, startTime);
        computeSleepStats(event, counters, mSleepYearlyBarGraphTransform, startTime);

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.compareAndSet(true, false) && isComputing.hasStartTime(startTime)) {
                    mListener.onDataReady(counters);
                } else {
                    Log.i(DTAG, "Cancelled while notifying yearly data result");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify yearly data computing complete!");
            isComputing.setTimestamp(0).set(false);
        }
    }

    /**
     * Compute active stats.
     *
     * @param event
     *            an event.
     * @param counters
     *            counters.
     * @param barTransform
     *            barTransform.
     * @param startTime
     *            startTime.
     */
    private void computeActiveStats(final TrackerGraphDataTaskEvent event,
                                    final FluentIterable<CloudTrackerActivityCounter> counters,
                                    final Function<CloudTrackerActivityCounter, BarEntry> barTransform,
                                    final long startTime) {
        // Guava filter returns a lazy view, so the isEmpty and size calls below walk the counters
        // and rerun the predicate each time.
        final FluentIterable<CloudTrackerActivityCounter> entries = counters.filter(mHasActivityFilter);
        Duration activeTotal = Duration.ZERO;
        // Sums active time over counters with activity and checks the flag after each addition, so
        // cancel() stops the loop. An early return posts nothing for this step, but the later
        // steps still run and their callbacks see the cleared flag.
        for (final CloudTrackerActivityCounter counter : entries) {
            activeTotal = activeTotal.plus(counter.getActive());
            if (!isComputing.get()) {
                Log.i(DTAG, "Cancelled while computing active stats...");
                return;
            }
        }

        final Duration finalActiveTotal = activeTotal;
        // Mean over the days with activity, with an empty guard so the division is skipped. For
        // example, three days totalling 90 minutes give 30 minutes, and no such days give zero.
        final Duration activeMean = entries.isEmpty() ? Duration.ZERO : finalActiveTotal.dividedBy(entries.size());
        // Bars cover every counter in the period, not only the ones with activity.
        final FluentIterable<BarEntry> bars = counters.transform(barTransform);

        final BarDataSet barSet = new BarDataSet(bars.toList(), "");

        // Two colors per counter with activity, one for each stacked segment. For example, 3
        // active days give 6 entries, alternating mActiveColor and mActiveAltColor.
        final List<Integer> barColors = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            barColors.add(mActiveColor);
            barColors.add(mActiveAltColor);
        }

        // With no active counters the list stays empty and the data set keeps the library's
        // default color.
        if (barColors.size() > 0) {
            barSet.setColors(barColors);
        }

        // The data set and totals are built on the looper thread and reach the listener only
        // inside this runnable, where the durations are turned into Joda Periods.
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onActiveStatsReady(barSet, finalActiveTotal.toPeriod(), activeMean.toPeriod());
                } else {
                    Log.i(DTAG, "Cancelled while notifying active stats...");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify active stats!");
        }
    }

    /**
     * Compute distance stats.
     *
     * @param event
     *            an event.
     * @param counters
     *            counters.
     * @param barTransform
     *            barTransform.
     * @param startTime
     *            startTime.
     */
    private void computeDistanceStats(final TrackerGraphDataTaskEvent event,
                                      final FluentIterable<CloudTrackerActivityCounter> counters,
                                      final Function<CloudTrackerActivityCounter, BarEntry> barTransform,
                                      final long startTime) {
        // Guava Stats over the distances of counters with activity. It carries count, mean and
        // spread to the listener, and an empty input gives a count of zero.
        final Stats distanceStats
                = Stats.of(counters.filter(mHasActivityFilter).transform(mDistanceTransform));
        // Every counter becomes a bar, and those without activity sit at -1.
        final FluentIterable<BarEntry> bars = counters.transform(barTransform);

        final BarDataSet barSet = new BarDataSet(bars.toList(), "");
        barSet.setColor(mDistanceColor);

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                // Same guard as every step: the listener is called only while the run is still
                // marked and the stamp check passes.
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onDistanceStatsReady(barSet, distanceStats);
                } else {
                    Log.i(DTAG, "Cancelled while notifying distance stats...");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify distance stats!");
        }
    }

    /**
     * Compute rest stats.
     *
     * @param event
     *            an event.
     * @param counters
     *            counters.
     * @param barTransform
     *            barTransform.
     * @param startTime
     *            startTime.
     */
    private void computeRestStats(final TrackerGraphDataTaskEvent event,
                                  final FluentIterable<CloudTrackerActivityCounter> counters,
                                  final Function<CloudTrackerActivityCounter, BarEntry> barTransform,
                                  final long startTime) {
        // A counter must have both activity and rest to count. The loop checks the flag after each
        // counter so cancel() ends it early.
        final FluentIterable<CloudTrackerActivityCounter> entries = counters
                .filter(mHasActivityFilter).filter(mHasRestFilter);
        Duration restTotal = Duration.ZERO;
        int activityCount = 0;
        for (final CloudTrackerActivityCounter counter : entries) {
            restTotal = restTotal.plus(counter.getRest());
            // Number of activities summed over the same counters, used as the divisor for the
            // mean.
            activityCount += counter.getActivityCount();
            if (!isComputing.get()) {
                Log.i(DTAG, "Cancelled while computing rest stats...");
                return;
            }
        }
        final Duration finalRestTotal = restTotal;
        // The rest total is divided by the activity count, then doubled. For example, 60 minutes
        // of rest over 4 activities gives 15 minutes, reported as 30.
        final Duration restMean = entries.isEmpty() ? Duration.ZERO : finalRestTotal
                .dividedBy(activityCount).multipliedBy(2);
        final FluentIterable<BarEntry> bars = counters.transform(barTransform);

        final BarDataSet barSet = new BarDataSet(bars.toList(), "");
        // Rest bars are colored with the sleep color.
        barSet.setColor(mSleepColor);

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    mListener.onRestStatsReady(barSet, finalRestTotal.toPeriod(), restMean.toPeriod());
                } else {
                    Log.i(DTAG, "Cancelled while notifying rest stats...");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify rest stats!");
        }
    }

    /**
     * Compute sleep stats.
     *
     * @param event
     *            an event.
     * @param counters
     *            counters.
     * @param barTransform
     *            barTransform.
     * @param startTime
     *            startTime.
     */
    private void computeSleepStats(final TrackerGraphDataTaskEvent event,
                                   final FluentIterable<CloudTrackerActivityCounter> counters,
                                   final Function<CloudTrackerActivityCounter, BarEntry> barTransform,
                                   final long startTime) {
        // Only counters with activity and a sleep value of zero or more feed the Stats, so
        // negative sleep values do not enter the count or the mean.
        final Stats sleepStats = Stats.of(counters
                .filter(mHasActivityFilter)
                .filter(mHasSleepFilter)
                .transform(mSleepTransform));
        // Bars use the sleep transform on every counter, so days without activity plot -1.
        final FluentIterable<BarEntry> bars = counters.transform(barTransform);

        final BarDataSet barSet = new BarDataSet(bars.toList(), "");
        barSet.setColor(mSleepColor);

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    // The last stat delivered before the final onDataReady callback.
                    mListener.onSleepStatsReady(barSet, sleepStats);
                } else {
                    Log.i(DTAG, "Cancelled while notifying sleep stats...");
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify sleep stats!");
        }
    }
}
