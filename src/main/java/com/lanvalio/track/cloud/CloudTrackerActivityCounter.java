package com.lanvalio.track.cloud;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.TimeUtil;

import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * This class registers activities and accumulates metrics accordingly.
 */
public class CloudTrackerActivityCounter {

    /**
     * Stays at the epoch until setDateTime is called.
     */
    private DateTime ts = new DateTime(0);

    private Duration run    = Duration.ZERO;
    private Duration active = Duration.ZERO;
    private Duration eat    = Duration.ZERO;
    private Duration still  = Duration.ZERO;
    private Duration rest   = Duration.ZERO;
    private long distance   = 0;
    /**
     * -1 means no sleep data. setSleep replaces this value and never sums.
     */
    private long sleep      = -1;
    private int days = 0;
    private boolean hasRest = false;

    /**
     * The TreeSet orders by CloudTrackerActivity.compareTo, so first() is the oldest activity and
     * last() the newest.
     */
    private final SortedSet<CloudTrackerActivity> mData = new TreeSet<>();

    // Timestamp related
    /**
     * Get the timestamp corresponding to the activity counter date, expressed in milliseconds.
     *
     * @return The activity counter date, expressed in milliseconds.
     */
    public long getTimestamp() {
        return ts.getMillis();
    }

    /**
     * Set the activity counter date to the given timestamp.
     *
     * @param ts The timestamp to set.
     * @return This activity counter instance.
     */
    public CloudTrackerActivityCounter setDateTime(final long ts) {
        this.ts = new DateTime(ts);
        return this;
    }

    public DateTime getDateTime() { return ts; }
    public LocalDate getLocalDate() { return ts.toLocalDate(); }

    /**
     * To know if the activity counter date corresponds to today or not.
     *
     * @return True if the activity counter date corresponds to today, False otherwise.
     */
    public boolean isToday() { return TimeUtil.isToday(ts.getMillis()); }

    // Data related
    public synchronized CloudTrackerActivityCounter addActivity(final CloudTrackerActivity activity) {
        // If an activity with the same datetime is already present, the TreeSet ignores the new
        // one and the count does not change.
        mData.add(activity);
        return this;
    }

    public int getActivityCount() { return mData.size(); }

    /**
     * To know if this activity counter includes actual activity data or not.
     *
     * @return True if this counter include activity metrics, False otherwise.
     */
    public boolean hasActivity() { return mData.size() > 0; }

    /**
     * To know if count this activity counter was not complete and did only include the daily report (only 1 activity, and only 1 day).
     *
     * @return True if this counter includes only a singe daily report, False otherwise.
     */
    public boolean hasOnlyFirstDailyReport() {
        // True only for one activity over one day, stamped at hour 0 in the default time zone.
        return mData.size() == 1 && days == 1 && new LocalDateTime(mData.first().getDatetime()).getHourOfDay() == 0;
    }

    /**
     * To know if count this activity counter was not complete and did only include the daily report (only 1 activity, and only 1 days).
     *
     * @return True if this counter includes only a singe daily report, False otherwise.
     */
    public boolean hasOnlyLastDailyReport() {
        // Same check as above, but for an activity stamped at hour 12 in the default time zone.
        return mData.size() == 1 && days == 1 && new LocalDateTime(mData.last().getDatetime()).getHourOfDay() == 12;
    }

    // Sleep related
    /* package */ synchronized CloudTrackerActivityCounter setSleep(final long sleep) {
        // Negative scores are ignored, so -1 from an activity leaves any earlier score in place.
        if (sleep >= 0)
            this.sleep = sleep;
        return this;
    }

    /**
     * Get the total sleep.
     *
     * @return The total sleep.
     */
    public long getSleep() { return sleep; }

    /**
     * To know if this counter includes sleep data or not.
     *
     * @return True if this counter includes sleep data, False otherwise.
     */
    public boolean hasSleepData() { return sleep >= 0; }

    /**
     * Get the label matching the sleep score.
     *
     * @param context Cannot be null.
     * @return The string value corresponding to the associated sleep score.
     */
    public String getSleepScore(final Context context) {
        // The thresholds are strict: 86+ is very good, 66–85 good, 51–65 average. Anything lower,
        // including -1 for no data, counts as bad.
        if (sleep > 85)
            return context.getString(R.string.SLEEP_VERY_GOOD);
        else if (sleep > 65)
            return context.getString(R.string.SLEEP_GOOD);
        else if (sleep > 50)
            return context.getString(R.string.SLEEP_AVERAGE);
        else
            return context.getString(R.string.SLEEP_BAD);
    }

    /**
     * Update the total rest with cumulated all given rest in the this activity counter.
     *
     * @param rs The duration of the rest to cumulate in milliseconds.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateRest(final long rs) {
        // Zero and negative values are ignored, and hasRest turns true only on a positive value.
        if (rs > 0) {
            hasRest = true;
            rest = rest.plus(rs);
        }
        return this;
    }

    /**
     * Get the total rest duration of this activity counter.
     *
     * @return The rest duration of this activity counter in milliseconds.
     */
    public Duration getRest() { return rest; }

    /**
     * To know if this activity counter includes rests data or not.
     *
     * @return True if this activity counter includes rests data, False otherwise.
     */
    public boolean hasRest() { return hasRest; }

    // Distance related
    /**
     * Update the total distance with cumulated all given distance in this activity counter.
     *
     * @param distance The distance to cumulate.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateDistance(final long distance) {
        // Zero and negative distances are ignored.
        if (distance > 0) {
            this.distance += distance;
        }
        return this;
    }

    /**
     * Get the total distance cumulated in this activity counter.
     *
     * @return The total distance cumulated in this activity counter.
     */
    public long getDistance() { return distance; }

    // Activity Types related
    /**
     * Update the total run duration with cumulated all given run duration in this activity counter.
     *
     * @param rn The run duration to cumulate in milliseconds.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateRun(final long rn) {
        // Unlike rest and distance, this has no guard, so a negative value lowers the total. The
        // same holds for active, eat and still.
        run = run.plus(rn);
        return this;
    }

    /**
     * Get the total run duration cumulated in this activity counter.
     *
     * @return The total run duration cumulated in this activity counter in milliseconds.
     */
    public Duration getRun() { return run; }

    /**
     * Update the total active duration with cumulated all given active duration in this activity counter.
     *
     * @param ac The active duration to cumulate in milliseconds.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateActive(final long ac) {
        active = active.plus(ac);
        return this;
    }

    /**
     * Get the total active duration cumulated in this activity counter.
     *
     * @return The total active duration cumulated in this activity counter in milliseconds.
     */
    public Duration getActive() { return active; }

    /**
     * Update the total eat duration with cumulated all given eat duration in this activity counter.
     *
     * @param ea The eat duration to cumulate in milliseconds.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateEat(final long ea) {
        eat = eat.plus(ea);
        return this;
    }

    /**
     * Get the total eat duration cumulated in this activity counter.
     *
     * @return The total eat duration cumulated in this activity counter in milliseconds.
     */
    public Duration getEat() { return eat; }

    /**
     * Update the total still duration with cumulated all given still duration in this activity counter.
     *
     * @param st The still duration to cumulate in milliseconds.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter updateStill(final long st) {
        still = still.plus(st);
        return this;
    }

    /**
     * Get the total still duration cumulated in this activity counter.
     *
     * @return The total still duration cumulated in this activity counter in milliseconds.
     */
    public Duration getStill() { return still; }


    // Miscellaneous
    /**
     * Set the number of days data that are cumulated in this activity counter.
     *
     * @param days The number of days to set.
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter setDays(final int days) {
        this.days = days;
        return this;
    }

    /**
     * Get the number of days data cumulated in this activity counter.
     *
     * @return The number of days data cumulated in this activity counter.
     */
    public int getDays() { return days; }

    /**
     * Clear the activity durations, distance, sleep and registered activities.
     *
     * @return This activity counter instance, for chaining method.
     */
    public CloudTrackerActivityCounter clear() {
        // Resets the totals and stored activities. The date (ts) and days are kept.
        run = Duration.millis(0);
        eat = Duration.millis(0);
        still = Duration.millis(0);
        active = Duration.millis(0);
        rest = Duration.millis(0);
        hasRest = false;
        mData.clear();
        distance = 0;
        sleep = -1;
        return this;
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper("ActivityCounter")
            .add("Date",        ts)
            .add("Days",        days)
            .add("Distance",    distance)
            .add("Sleep",       sleep)
            .add("Rest",        rest)
            .add("Run",         run)
            .add("Active",      active)
            .add("Eat",         eat)
            .add("Still",       still)
            .add("DataCount",   mData.size()).toString();
    }

}
