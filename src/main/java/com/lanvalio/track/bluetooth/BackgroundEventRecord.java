/*
 * Stores a timestamped log of background events as Sugar ORM rows, each holding a tracker
 * identifier, an event code and a wall-clock time. The static record helpers stamp the current
 * time and save a row at once. App-level events use APP_ADDRESS in place of a tracker. The query
 * helpers read rows back in one of two ways: all rows for a set of trackers in ascending time, or
 * the newest row for one tracker, optionally of one event type. Loaded instances sort by timestamp
 * and turn it into a DateTime on demand, for display and for age checks.
 */
package com.lanvalio.track.bluetooth;

import androidx.annotation.StringDef;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.Duration;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class BackgroundEventRecord extends SugarRecord
        implements Comparable<BackgroundEventRecord> {

    // Limits string parameters and returns marked with EventType to the event codes below. Lint
    // does the checking, because the annotation is kept in source only.
    @StringDef(value = {
            EVENT_TRACKER_CONNECTED,
            EVENT_TRACKER_DISCONNECTED,
            EVENT_TRACKER_CONNECTION_FAILED,
            EVENT_TRACKER_CONNECTION_CLOSED,
            EVENT_TRACKER_CONNECT_TIMEOUT,
            EVENT_PERIODIC_SCHEDULED,
            EVENT_PERIODIC_START,
            EVENT_PERIODIC_STOP,
            EVENT_LOCATION_DISABLED,
            EVENT_LOCATION_DENIED,
            EVENT_PERIODIC_CANCELLED,
            EVENT_PERIODIC_FINISHED,
            EVENT_JOURNAL_SENT,
            EVENT_UNKNOWN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {}

    @SuppressWarnings("WeakerAccess")
    public static final String APP_ADDRESS = "00:00:00:00:00:00";
    private static final String DUMMY_MAC = "00:00:00:00:00:00";

    public static final String EVENT_TRACKER_CONNECTED = "tracker-connected";
    public static final String EVENT_TRACKER_DISCONNECTED = "tracker-disconnected";
    public static final String EVENT_TRACKER_CONNECTION_FAILED = "tracker-connection-failed";
    public static final String EVENT_TRACKER_CONNECTION_CLOSED = "tracker-connection-closed";
    public static final String EVENT_TRACKER_CONNECT_TIMEOUT = "tracker-connect-timeout";
    public static final String EVENT_PERIODIC_SCHEDULED = "periodic-scheduled";
    public static final String EVENT_PERIODIC_START = "periodic-start";
    public static final String EVENT_PERIODIC_STOP = "periodic-stop";
    public static final String EVENT_LOCATION_DISABLED = "location-disabled";
    public static final String EVENT_LOCATION_DENIED = "location-denied";
    public static final String EVENT_PERIODIC_CANCELLED = "periodic-cancelled";
    public static final String EVENT_PERIODIC_FINISHED = "periodic-finished";
    public static final String EVENT_JOURNAL_SENT = "journal-sent";
    public static final String EVENT_UNKNOWN = "unknown";

    // Holds display labels for event codes. Location-disabled, location-denied and unknown have no
    // entry here, so toEventString falls back for them.
    private static final ImmutableMap<String, String> EventsMap = ImmutableMap.<String, String>builder()
                    .put(EVENT_TRACKER_CONNECTED, "Connected")
                    .put(EVENT_PERIODIC_SCHEDULED, "Periodic background scheduled")
                    .put(EVENT_PERIODIC_START, "Periodic background started")
                    .put(EVENT_PERIODIC_STOP, "Periodic background stopped")
                    .put(EVENT_PERIODIC_CANCELLED, "Periodic background cancelled")
                    .put(EVENT_PERIODIC_FINISHED, "Periodic background finished")
                    .put(EVENT_TRACKER_DISCONNECTED, "Disconnected")
                    .put(EVENT_TRACKER_CONNECTION_FAILED, "Connection failed")
                    .put(EVENT_TRACKER_CONNECTION_CLOSED, "Connection closed")
                    .put(EVENT_TRACKER_CONNECT_TIMEOUT, "Connect Timeout")
                    .put(EVENT_JOURNAL_SENT, "Journal sent")
                    .build();

    // These column names come from the same default naming rule Sugar applies to fields. That way
    // the hand-written where and order clauses below name the columns the ORM creates for event,
    // tracker and timestamp.
    private static final transient String EVENT_FIELD = NamingHelper.toSQLNameDefault("event");
    private static final transient String TRACKER_FIELD = NamingHelper.toSQLNameDefault("tracker");
    private static final transient String TIMESTAMP_FIELD = NamingHelper.toSQLNameDefault("timestamp");

    // Milliseconds since the epoch, as taken from System.currentTimeMillis in the record helpers;
    // this value alone drives ordering and age.
    private final long timestamp;
    private final String tracker;
    private final String event;
    // Filled on the first getDateTime call; it is not one of the identity fields that equals or
    // hashCode use.
    private transient DateTime dateTime = null;

    // Sugar ORM builds records read from the database through a public no-argument constructor.
    // These defaults only hold until the row's columns are applied.
    @SuppressWarnings("unused")
    public BackgroundEventRecord() {
        this.event = EVENT_UNKNOWN;
        this.tracker = DUMMY_MAC;
        this.timestamp = 0;
    }

    private BackgroundEventRecord(final String tracker,
                                  final @EventType String event,
                                  final long timestamp) {
        this.event = event;
        this.tracker = tracker;
        this.timestamp = timestamp;
    }

    @SuppressWarnings("unused")
    public @EventType String getEvent() {
        return event;
    }

    // True when the tracker column equals DUMMY_MAC, which is also the value the no-argument
    // constructor stores.
    public boolean isAppEvent() {
        return DUMMY_MAC.equals(tracker);
    }

    // Looks the code up in EventsMap. A code with no label, such as location-denied, yields the
    // raw EVENT_UNKNOWN code instead of a label.
    public String toEventString() {
        return EventsMap.getOrDefault(event, EVENT_UNKNOWN);
    }

    @SuppressWarnings("unused")
    long getTimestamp() {
        return timestamp;
    }

    // Builds the DateTime once, in the default time zone, and reuses it. The timestamp is final,
    // so the cached value cannot go stale.
    public DateTime getDateTime() {
        if (dateTime == null) {
            dateTime = new DateTime(timestamp);
        }
        return dateTime;
    }

    // Time elapsed from the event to now; it is negative when the timestamp lies in the future.
    private Duration getLifetime() {
        return new Duration(getDateTime(), DateTime.now());
    }

    // The comparison is strict: for an event whose age is 90 s, 60000 returns true and 120000
    // returns false.
    boolean hasLifetimeLongerThan(final long millis) {
        return getLifetime().isLongerThan(Duration.millis(millis));
    }

    public boolean isPeriodicStarted() {
        return EVENT_PERIODIC_START.equals(event);
    }

    @SuppressWarnings("unused")
    public boolean isPeriodicStopped() {
        return EVENT_PERIODIC_STOP.equals(event);
    }

    // Strict comparison, so a record stamped exactly at timeMillis is not after it.
    boolean isAfter(final long timeMillis) {
        return timestamp > timeMillis;
    }

    // Hashes the same three fields that equals compares, which keeps the two consistent; the
    // database id and the cached DateTime play no part.
    @Override
    public int hashCode() {
        return Objects.hashCode(tracker, timestamp, event);
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        //--Check the quickest
        if (this == obj) {
            return true;
        }

        //--Make sure passed object is of the right class to carry out the test
        if (!(obj instanceof BackgroundEventRecord)) {
            return false;
        }

        //--Cast object so we can access fields
        BackgroundEventRecord item = ((BackgroundEventRecord) obj);

        //--Compare required values
        return !(!Objects.equal(tracker, item.tracker) ||
                !Objects.equal(timestamp, item.timestamp) ||
                !Objects.equal(event, item.event));
    }

    // Orders only by timestamp, oldest first, which is the order the sorted sets of these records
    // follow.
    @Override
    public int compareTo(final @Nonnull BackgroundEventRecord o) {
        return Long.compare(timestamp, o.timestamp);
    }

    @Override
    public @Nonnull String toString() {
        return MoreObjects.toStringHelper("BackgroundEvent")
                .add("timestamp", getDateTime())
                .add("tracker", tracker)
                .add("event", event)
                .toString();
    }

    /******************************
     * RECORDING HELPERS
     ********************************/

    static void recordJournalSent(final String tracker) {
        // Each helper stamps the current wall-clock time and saves a row on the calling thread;
        // the tracker string is stored as given.
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_JOURNAL_SENT, time).save();
    }

    static void recordPeriodicScheduled() {
        final long time = System.currentTimeMillis();
        // App-level events carry APP_ADDRESS in the tracker column, so a query on that address
        // finds them separately from tracker events.
        new BackgroundEventRecord(APP_ADDRESS, EVENT_PERIODIC_SCHEDULED, time).save();
    }

    static void recordPeriodicStart() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_PERIODIC_START, time).save();
    }

    // Returns the newest periodic-start row stored under APP_ADDRESS, or absent if none was ever
    // recorded.
    static Optional<BackgroundEventRecord> lastPeriodicStart() {
        return last(APP_ADDRESS, EVENT_PERIODIC_START);
    }

    static void recordPeriodicStop() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_PERIODIC_STOP, time).save();
    }

    static void recordLocationDisabled() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_LOCATION_DISABLED, time).save();
    }

    static void recordLocationDenied() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_LOCATION_DENIED, time).save();
    }

    static void recordPeriodicCancelled() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_PERIODIC_CANCELLED, time).save();
    }

    static void recordPeriodicFinished() {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(APP_ADDRESS, EVENT_PERIODIC_FINISHED, time).save();
    }

    static void recordConnected(final String tracker) {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_TRACKER_CONNECTED, time).save();
    }

    static void recordConnectionClosed(final String tracker) {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_TRACKER_CONNECTION_CLOSED, time).save();
    }

    static void recordDisconnected(final String tracker) {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_TRACKER_DISCONNECTED, time).save();
    }

    static void recordConnectionFailed(final String tracker) {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_TRACKER_CONNECTION_FAILED, time).save();
    }

    static void recordConnectTimeout(final String tracker) {
        final long time = System.currentTimeMillis();
        new BackgroundEventRecord(tracker, EVENT_TRACKER_CONNECT_TIMEOUT, time).save();
    }

    /******************************
     * DB UTILITIES
     ********************************/


    public static void deleteAll(final String tracker) {
        // Deletes every row whose tracker column equals the argument; rows stored under other
        // addresses stay.
        SugarRecord.deleteAll(BackgroundEventRecord.class,
                String.format("%s=?", TRACKER_FIELD),
                tracker);
    }

    public static FluentIterable<BackgroundEventRecord> listAll(final String... trackers) {
        // A null or empty tracker list returns an empty result without touching the database, so a
        // query is only made when there is at least one tracker condition.
        if ((trackers != null) && (trackers.length > 0)) {
            final FluentIterable<Condition> conditions =
                    FluentIterable.from(trackers)
                            .transform(new Function<String, Condition>() {
                                @Override
                                public @Nullable
                                Condition apply(@Nullable final String input) {
                                    if (input == null) {
                                        return null;
                                    }

                                    // Each tracker becomes one equality condition, and the
                                    // conditions are joined with OR, so listAll("A", "B") selects
                                    // rows for A or B.
                                    return Condition.prop(TRACKER_FIELD).eq(input);
                                }
                            });
            // Ascending time, so the result runs from oldest to newest.
            final String orderer = String.format("%s ASC", TIMESTAMP_FIELD);
            return FluentIterable.from(
                    Select.from(BackgroundEventRecord.class)
                            .or(conditions.toArray(Condition.class))
                            .orderBy(orderer)
                            .list());
        } else {
            return FluentIterable.of();
        }
    }

    static Optional<BackgroundEventRecord> last(final String tracker) {
        // Newest first, so element zero is the latest row for the tracker; all matching rows are
        // read just to pick that one.
        final String orderer = String.format("%s DESC", TIMESTAMP_FIELD);
        final List<BackgroundEventRecord> res = Select.from(BackgroundEventRecord.class)
                .where(Condition.prop(TRACKER_FIELD).eq(tracker))
                .orderBy(orderer)
                .list();
        return res.isEmpty() ? Optional.absent() : Optional.of(res.get(0));
    }

    static Optional<BackgroundEventRecord> last(final String tracker,
                                                @EventType final String event) {
        final String orderer = String.format("%s DESC", TIMESTAMP_FIELD);
        // Filters on both the tracker and the event code, so last(APP_ADDRESS,
        // EVENT_PERIODIC_START) returns the latest periodic-start row.
        final List<BackgroundEventRecord> res = Select.from(BackgroundEventRecord.class)
                .where(Condition.prop(TRACKER_FIELD).eq(tracker))
                .where(Condition.prop(EVENT_FIELD).eq(event))
                .orderBy(orderer)
                .list();
        // An empty result maps to Optional.absent instead of null.
        return res.isEmpty() ? Optional.absent() : Optional.of(res.get(0));
    }
}
