package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Range;
import com.lanvalio.track.Util.TimeUtil;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Minutes;

/**
 * The {@link CloudTrackerActivity} instance stores activities metrics synced from Cloud.
 */
public class CloudTrackerActivity extends SugarRecord implements Comparable<CloudTrackerActivity> {

    // UUID used when no activity UUID is known
    private static final transient String uuidUnknown = "00000000-0000-0000-0000-000000000000";
    /**
     * Percentages are whole numbers from 0 to 100, both ends included.
     */
    private static final transient Range<Integer> mPercentRange = Range.closed(0, 100);
    private static final transient String UUID_FIELD = NamingHelper.toSQLNameDefault("uuid");
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");
    private static final transient String TIMESTAMP_FIELD = NamingHelper.toSQLNameDefault("datetime");
    // Keeps only activities whose percentages are all within 0..100
    static final transient Predicate<CloudTrackerActivity>validFilter = new Predicate<CloudTrackerActivity>() {
        @Override public boolean apply(final CloudTrackerActivity activity) {
            return activity.isValid();
        }
    };

    /**
     * We set default empty values.
     */
    @SuppressWarnings("unused")
    public CloudTrackerActivity() {
        // Defaults for ORM and Gson construction. sleep_activity -1 means there is no sleep score,
        // so hasSleep is false.
        uuid  = uuidUnknown;

        datetime = 0;
        run = 0;
        eat = 0;
        walk = 0;
        other = 0;
        total = 0;
        distance = 0;
        not_on_pet = 0;
        sleep_activity = -1;
        sleep_duration = 0.0f;
    }

    /**
     * Used by the {@link Builder}.
     */
    private CloudTrackerActivity(long ts, long active, int run, int walk, int eat, int other, int notOn, int sleep) {
        uuid = uuidUnknown;
        distance = 0;
        sleep_duration = 0.0f;

        // active is expressed in 10-minute units, as produced by Builder.build().
        total = active;
        datetime = ts;

        // absolute percentage values
        this.run  = run;
        this.walk = walk;
        this.eat = eat;
        this.other = other;
        this.not_on_pet = notOn;

        this.sleep_activity = sleep;
    }

    /**
     * uuid together with serial is the identity used by equals, hashCode, isInCache and delete.
     */
    @SuppressWarnings("UnusedDeclaration")
    private String uuid;

    /**
     * Absolute timestamp.
     */
    @SuppressWarnings("UnusedDeclaration")
    private final long datetime;

    // Activities breakdown
    @SuppressWarnings("UnusedDeclaration")
    private final int run;

    @SuppressWarnings("UnusedDeclaration")
    private final int eat;

    private final int walk;

    @SuppressWarnings("UnusedDeclaration")
    private final int other;

    /**
     * Counts 10-minute blocks. getTotal converts them to milliseconds in long arithmetic: 6 →
     * 6*10*60*1000 = 3,600,000 ms (1 h).
     */
    @SuppressWarnings("UnusedDeclaration")
    private final long total;

    @SuppressWarnings("UnusedDeclaration")
    private final long distance;

    @SuppressWarnings("UnusedDeclaration")
    private final int not_on_pet;

    // Sleep
    @SuppressWarnings("UnusedDeclaration")
    private final int sleep_activity;

    /**
     * Also in 10-minute units, but as a float. getRest turns 1.5 into 900,000 ms (15 min). A
     * negative value means there is no rest.
     */
    @SuppressWarnings("UnusedDeclaration")
    private final float sleep_duration;

    @SuppressWarnings("UnusedDeclaration")
    private String serial;

    /* package */ synchronized CloudTrackerActivity setUUID(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /* package */ synchronized CloudTrackerActivity setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    /**
     * Get the date at which this activity was registered.
     *
     * @return The activity timestamp in milliseconds.
     */
    public long getDatetime() { return datetime; }

    /**
     * To know if the activity date corresponds to today.
     *
     * @return True if activity occurred or is registered at current date, False otherwise.
     */
    public boolean isToday() { return TimeUtil.isToday(datetime); }

    /**
     * Get the total active duration for this activity.
     *
     * @return The total duration in milliseconds.
     */
    public long getTotal() { return total * 10 * 60 * 1000; }

    /**
     * Get the distance for this activity.
     *
     * @return The distance.
     */
    public long getDistance() { return distance; }

    /**
     * Get the percentage of activity "runing" within the total active activity.
     *
     * @return The percentage of activity "runing" within the total active activity.
     */
    public float getRunPercent() { return run * 0.01f; }

    /**
     * Get the percentage of activity "eat" within the total active activity.
     *
     * @return The percentage of activity "eat" within the total active activity.
     */
    public float getEatPercent() { return eat * 0.01f; }

    /**
     * Get the percentage of activity "walk" within the total active activity.
     *
     * @return The percentage of activity "walk" within the total active activity.
     */
    public float getWalkPercent() { return walk * 0.01f; }

    /**
     * Get the percentage of activity "other" within the total active activity.
     *
     * @return The percentage of activity "other" within the total active activity.
     */
    public float getOtherPercent() { return other * 0.01f; }

    /**
     * Get the total sleep score for this activity.
     *
     * @return The total sleep score for this activity.
     */
    public int getSleep() { return sleep_activity; }

    /**
     * To know if this activity includes a valid sleep score.
     * @return True if sleep score is found in this activity, False otherwise.
     */
    public boolean hasSleep() { return sleep_activity >= 0; }

    /**
     * Get the total rest for this activity.
     *
     * @return The total rest for this activity in milliseconds
     */
    public float getRest() { return sleep_duration * 10 * 60 * 1000; }

    /**
     * To know if this activity include a valid rest duration.
     * @return True if a rest duration is found, False otherwise.
     */
    public boolean hasRest() { return sleep_duration >= 0.0f; }

    /**
     * Fails if any breakdown value lies outside 0..100, for example 101 or -1. Sleep and totals
     * are not checked.
     */
    public boolean isValid() {
        final Range<Integer> range = mPercentRange;
        return (range.contains(run)
            &&  range.contains(eat)
            &&  range.contains(walk)
            &&  range.contains(other)
            &&  range.contains(not_on_pet));
    }

    /**
     * Orders by datetime only, while equals uses uuid and serial. Two activities with the same
     * datetime compare as 0 here even when they are not equal.
     */
    @Override
    public int compareTo(final CloudTrackerActivity other) {
        return ComparisonChain.start()
            .compare(this.datetime, other.datetime)
            .result();
    }

    /**
     * Activities built with the Builder or the no-arg constructor share the same placeholder uuid.
     * Any two of them with the same serial are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof CloudTrackerActivity) {
            CloudTrackerActivity other = (CloudTrackerActivity) obj;
            return Objects.equal(uuid,   other.uuid)
                && Objects.equal(serial, other.serial);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid, serial);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("TrackerActivity")
            .add("tracker", serial)
            .add("run",         run)
            .add("walk",        walk)
            .add("eat",         eat)
            .add("other",       other)
            .add("notOnPet",    not_on_pet)
            .add("total",       total)
            .add("sleep",       sleep_activity)
            .add("rest",        sleep_duration)
            .add("distance",    distance)
            .add("ts",          new DateTime(datetime))
            .toString();
    }

    /**
     * Remove all data from local storage for a specified tracker.
     *
     * @param serial the tracker from which activities will be deleted
     */
    static void deleteAll(final String serial) {
        // Removes every stored activity for the serial. The serial is passed as a bound argument,
        // not formatted into the SQL.
        SugarRecord.deleteAll(CloudTrackerActivity.class, String.format("%s=?", SERIAL_FIELD), serial);
    }

    static void delete(final CloudTrackerActivity activity) {
        // Deletes every stored row with this serial and uuid pair, not just this instance.
        delete(activity.serial, activity.uuid);
    }

    private static void delete(final String serial, final String uuid) {
        deleteAll(CloudTrackerActivity.class, String.format("%s=? and %s=?", SERIAL_FIELD, UUID_FIELD),
                    serial, uuid);
    }

    /**
     * Oldest first.
     */
    static List<CloudTrackerActivity> listAll(final String serial) {
        return Select.from(CloudTrackerActivity.class)
            .where(Condition.prop(SERIAL_FIELD).eq(serial))
            .orderBy(String.format("%s ASC", TIMESTAMP_FIELD)).list();
    }

    /**
     * Returns the newest activity, or null when the serial has none.
     */
    static CloudTrackerActivity last(final String serial) {
        final List<CloudTrackerActivity> last =
            Select.from(CloudTrackerActivity.class).where(Condition.prop(SERIAL_FIELD).eq(serial))
                .orderBy(String.format("%s DESC", TIMESTAMP_FIELD)).limit("1").list();

        return last.isEmpty() ? null : last.get(0);
    }

    /**
     * Returns the oldest activity, or null when the serial has none.
     */
    static CloudTrackerActivity first(final String serial) {
        final List<CloudTrackerActivity> first =
            Select.from(CloudTrackerActivity.class).where(Condition.prop(SERIAL_FIELD).eq(serial))
                .orderBy(String.format("%s ASC", TIMESTAMP_FIELD)).limit("1").list();

        return first.isEmpty() ? null : first.get(0);
    }

    /* package */boolean isInCache() {
        // Queries the database on every call. A match needs the same serial and uuid.
        final List<CloudTrackerActivity> rv =
            Select.from(CloudTrackerActivity.class).where(Condition.prop(SERIAL_FIELD).eq(serial))
                .where(Condition.prop(UUID_FIELD).eq(uuid)).list();

        return !rv.isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Durations are given to the Builder in milliseconds. Percentages are stored as given, without
     * range checks.
     */
    public static class Builder {
        private int run = 0;
        private int walk = 0;
        private int eat = 0;
        private int other = 0;
        private int notOnPet = 0;
        /**
         * The default here is 0, unlike -1 in the no-arg constructor. A built activity therefore
         * reports hasSleep true unless withSleep gets a negative value.
         */
        private int sleep = 0;
        private long duration = 0;
        private long datetime = 0;

        private Builder() {
        }

        public Builder withDatetime(long datetime) {
            this.datetime = datetime;
            return this;
        }

        public Builder withRun(int run) {
            this.run = run;
            return this;
        }

        public Builder withWalk(int walk) {
            this.walk = walk;
            return this;
        }

        public Builder withEat(int eat) {
            this.eat = eat;
            return this;
        }

        public Builder withOther(int other) {
            this.other = other;
            return this;
        }

        public Builder withNotOnPet(int notOnPet) {
            this.notOnPet = notOnPet;
            return this;
        }

        public Builder withSleep(int sleep) {
            this.sleep = sleep;
            return this;
        }

        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public CloudTrackerActivity build() {
            // Both steps truncate. 1,500,000 ms → 25 min → 2 units, which getTotal reports as
            // 1,200,000 ms (20 min).
            final Minutes duration = Duration.millis(this.duration).toStandardMinutes().dividedBy(10);
            return new CloudTrackerActivity(datetime, duration.getMinutes(), run, walk, eat, other, notOnPet, sleep);
        }
    }
}
