/*
 * Summarises batches of tracker activity reports into cloud activity records and collects them in
 * a map sorted by those records. A session runs start(), then any number of update() calls, then
 * end(). update() averages each activity ratio over valid reports, derives a night-time sleep
 * figure and sums durations into a CloudTrackerActivity key, which it stores with its source batch
 * in a builder. end() freezes the builder into the map that iteration, isEmpty() and toString()
 * read, so until then readers still see the previous or empty map. start(), end() and update()
 * synchronize on the instance.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Ordering;
import com.google.common.math.Stats;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerActivityReport;
import com.lanvalio.ble.track.TrackerTlvActivityReports;
import com.lanvalio.track.cloud.CloudTrackerActivity;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;

public class TrackerActivityReportsCounter implements Iterable<Map.Entry<CloudTrackerActivity, TrackerTlvActivityReports>> {

    private static final String DTAG = TrackerActivityReportsCounter.class.getSimpleName();

    /**
     * Snapshot read by the iterator, isEmpty() and toString(). Only start() replaces it, with an
     * empty map, and only end() replaces it with the map built from mBuilder.
     */
    private ImmutableSortedMap<CloudTrackerActivity, TrackerTlvActivityReports> mData = ImmutableSortedMap.of();
    /**
     * Accumulates entries from update(), with keys ordered by the natural ordering of
     * CloudTrackerActivity. Guava's build() throws IllegalArgumentException if two keys compare
     * equal, so end() fails in that case.
     */
    private ImmutableSortedMap.Builder<CloudTrackerActivity, TrackerTlvActivityReports> mBuilder =
        new ImmutableSortedMap.Builder<>(Ordering.natural());
    /**
     * Wall-clock bounds of the session in ms. start() sets both, each update() moves mEndTime, and
     * toString() reports their difference.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Extractors used by update(). A null report maps to 0, though the validity filter already
     * drops nulls before these run.
     */
    private static final Function<TrackerActivityReport, Integer> mActivityReportRunTransform =
        new Function<TrackerActivityReport, Integer>() {
            @Override
            public Integer apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getRun() : 0;
            }
        };
    private static final Function<TrackerActivityReport, Integer> mActivityReportWalkTransform =
        new Function<TrackerActivityReport, Integer>() {
            @Override
            public Integer apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getWalk() : 0;
            }
        };
    private static final Function<TrackerActivityReport, Integer> mActivityReportEatTransform =
        new Function<TrackerActivityReport, Integer>() {
            @Override
            public Integer apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getEat() : 0;
            }
        };
    private static final Function<TrackerActivityReport, Integer> mActivityReportOtherTransform =
        new Function<TrackerActivityReport, Integer>() {
            @Override
            public Integer apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getOther() : 0;
            }
        };
    private static final Function<TrackerActivityReport, Integer> mActivityReportNotOnPetTransform =
        new Function<TrackerActivityReport, Integer>() {
            @Override
            public Integer apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getNotOnPet() : 0;
            }
        };

    private static final Function<TrackerActivityReport, Long> mActivityReportDurationTransform =
        new Function<TrackerActivityReport, Long>() {
            @Override
            public Long apply(@NullableDecl TrackerActivityReport input) {
                return input != null ? input.getDuration() : 0;
            }
        };

    /**
     * Selects reports whose timestamp hour is 1 through 4, that is from 01:00 up to 04:59. Only
     * these reports feed the sleep estimate.
     */
    private static final Predicate<TrackerActivityReport> mTrackerActivityReportSleepFilter =
        new Predicate<TrackerActivityReport>() {
            @Override
            public boolean apply(@NullableDecl TrackerActivityReport input) {
                if (input == null) {
                    return false;
                }

                final DateTime datetime = input.getDateTime();
                return (datetime.getHourOfDay() >= 1 && datetime.getHourOfDay() < 5) ? true : false;
            }
        };

    /**
     * Keeps reports that claim validity and carry a positive duration, so zero-length reports skew
     * neither the means nor the summed duration.
     */
    private static final Predicate<TrackerActivityReport> mTrackerActivityReportValid =
        new Predicate<TrackerActivityReport>() {
            @Override
            public boolean apply(@NullableDecl TrackerActivityReport input) {
                if (input == null) {
                    return false;
                }

                return (input.isValid() && input.getDuration() > 0);
            }
        };

    public TrackerActivityReportsCounter() {
    }

    /**
     * Begins a new session by clearing both the visible map and the builder, which discards any
     * entries added since the last end().
     */
    public synchronized void start() {
        mStartTime = System.currentTimeMillis();
        mEndTime = System.currentTimeMillis();
        mData = ImmutableSortedMap.of();
        mBuilder = new ImmutableSortedMap.Builder<>(Ordering.natural());
    }

    /**
     * Publishes everything added since start(). Calling it again rebuilds from the same builder,
     * so the map then also holds entries added in between.
     */
    public synchronized void end() {
       mData = mBuilder.build();
    }

    /**
     * Turns one batch into a key and stores the batch under it, but nothing becomes visible until
     * end(). Each average is an arithmetic mean rounded half up, so run ratios 10 and 15 give 12.5
     * and then 13; an empty set gives 0.
     */
    public synchronized void update(final TrackerTlvActivityReports reports) {
        final int startHour = reports.getStartDatetime().getHourOfDay();
        // A batch starting at hour 12 gets no sleep figure and keeps -1.
        final boolean startsAtNoon = (startHour == 12);

        // FluentIterable views are lazy, so every isEmpty() and Stats.of() call below re-applies
        // these filters over reports.
        final FluentIterable<TrackerActivityReport> allValidReports = reports.filter(mTrackerActivityReportValid);
        Log.i(DTAG, "Tracker Activity reports count: " + reports.size() + " - filtered count: " + allValidReports.size());

        // Subset inside the 01:00 to 04:59 window, used only for the night-window means.
        final FluentIterable<TrackerActivityReport> sleepValidReports = allValidReports.filter(mTrackerActivityReportSleepFilter);

        final FluentIterable<Integer> allRuns = allValidReports.transform(mActivityReportRunTransform);
        final FluentIterable<Integer> sleepRuns = sleepValidReports.transform(mActivityReportRunTransform);
        final int run = allRuns.isEmpty() ? 0 : (int)Math.round(Stats.of(allRuns).mean());
        final int sleepRun = sleepRuns.isEmpty() ? 0 : (int)Math.round(Stats.of(sleepRuns).mean());

        final FluentIterable<Integer> allWalks = allValidReports.transform(mActivityReportWalkTransform);
        final FluentIterable<Integer> sleepWalks = sleepValidReports.transform(mActivityReportWalkTransform);
        final int walk = allWalks.isEmpty() ? 0 : (int)Math.round(Stats.of(allWalks).mean());
        final int sleepWalk = sleepWalks.isEmpty() ? 0 : (int)Math.round(Stats.of(sleepWalks).mean());

        final FluentIterable<Integer> allEat = allValidReports.transform(mActivityReportEatTransform);
        final FluentIterable<Integer> sleepEats = sleepValidReports.transform(mActivityReportEatTransform);
        final int eat = allEat.isEmpty() ? 0 : (int)Math.round(Stats.of(allEat).mean());
        final int sleepEat = sleepEats.isEmpty() ? 0 : (int)Math.round(Stats.of(sleepEats).mean());

        final FluentIterable<Integer> allOther = allValidReports.transform(mActivityReportOtherTransform);
        final FluentIterable<Integer> sleepOthers = sleepValidReports.transform(mActivityReportOtherTransform);
        final int other = allOther.isEmpty() ? 0 : (int)Math.round(Stats.of(allOther).mean());
        final int sleepOther = sleepOthers.isEmpty() ? 0 : (int)Math.round(Stats.of(sleepOthers).mean());

        final FluentIterable<Integer> allNotOnPet = allValidReports.transform(mActivityReportNotOnPetTransform);
        final FluentIterable<Integer> sleepNotOnPets = sleepValidReports.transform(mActivityReportNotOnPetTransform);
        final int notOnPet = allNotOnPet.isEmpty() ? 0 : (int)Math.round(Stats.of(allNotOnPet).mean());
        final int sleepNotOnPet = sleepNotOnPets.isEmpty() ? 0 : (int)Math.round(Stats.of(sleepNotOnPets).mean());

        final FluentIterable<Long> allDuration = allValidReports.transform(mActivityReportDurationTransform);
        // Total of the valid durations. Stats.sum() returns a double, so Math.round turns it back
        // into a long.
        final long duration = allDuration.isEmpty() ? 0 : Math.round(Stats.of(allDuration).sum());

        /*
            Sleep time is "measured" by adding run, walk, eat, other, not-on-pet ratios and
            substracting it from 100 (assuming run + walk + eat + other + not-on-pet = 100)
            Need to check that all ratio values come summing 100
         */
        int sleep = -1;
        // sleep stays -1 when the batch starts at noon or when the night-window mean of not-on-pet
        // is 100 or more. Example: night means of run 5, walk 10, eat 0, other 5 and not-on-pet 20
        // give sleep 100 - 40 = 60. With no reports in the window every night mean is 0, so sleep
        // becomes 100.
        if (!startsAtNoon) {
            if (sleepNotOnPet < 100) {
                sleep = 100 - (sleepRun + sleepWalk + sleepEat + sleepOther + sleepNotOnPet);
            }
        }

        // The natural ordering of this key decides both the map order and which keys end() treats
        // as duplicates.
        final CloudTrackerActivity key = CloudTrackerActivity.builder()
                .withDatetime(reports.getStartTimestamp())
                .withSleep(sleep)
                .withRun(run)
                .withWalk(walk)
                .withEat(eat)
                .withOther(other)
                .withNotOnPet(notOnPet)
                .withDuration(duration)
                .build();

        mBuilder.put(key, reports);
        mEndTime = System.currentTimeMillis();
    }

    /**
     * Reflects only the last end(); entries still waiting in the builder don't count.
     */
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("Count", mData.size())
            .add("Duration(ms)", mEndTime - mStartTime)
            .toString();
    }

    @Override
    public Iterator<Map.Entry<CloudTrackerActivity, TrackerTlvActivityReports>> iterator() {
        // Iterates the published map in key order.
        return mData.entrySet().iterator();
    }
}
