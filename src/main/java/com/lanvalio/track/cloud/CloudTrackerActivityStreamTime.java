package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The cloud tracker activity stream time holds the activity stream timestamp and
 * activity count reported by the cloud for a tracker.
 */
public class CloudTrackerActivityStreamTime extends SugarRecord {

    /**
     * Cached DateTime built from datetime. It is transient, so Gson's default settings neither
     * read nor write it.
     */
    private transient DateTime time = null;
    /**
     * The cloud reports the count under the JSON key "activity".
     */
    @SerializedName("activity")
    private int count = 0;
    private String serial = null;
    /**
     * Milliseconds since the epoch. This is the value that gets parsed and persisted; time is only
     * derived from it.
     */
    private long datetime = 0L;

    /**
     * The SQL column name comes from the field name "serial", so renaming that field changes the
     * column queried in get().
     */
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");

    synchronized CloudTrackerActivityStreamTime setTimestamp(long time) {
        this.datetime = time;
        this.time = new DateTime(time);
        return this;
    }

    long getTimestamp() {
        return datetime;
    }

    public DateTime getDatetime() {
        // After Gson or Sugar fills datetime, time is still null. It is built here on first use.
        if (null == this.time) {
            this.time = new DateTime(datetime);
        }
        return this.time;
    }

    public LocalDate getDate() {
        return getDatetime().toLocalDate();
    }

    synchronized CloudTrackerActivityStreamTime setCount(int count) {
        this.count = count;
        return this;
    }

    synchronized int getCount() {
        return this.count;
    }

    /**
     * @param id serial
     *           The tracker to which the activity stream time values are associated
     * @return self
     */
    synchronized CloudTrackerActivityStreamTime setTracker(String id) {
        this.serial = id;
        return this;
    }

    /**
     * Looks up the stored stream time of a tracker.
     * @param id serial of the tracker
     * @return the stored stream time, or null if none is in the database
     */
    @Nullable
    static CloudTrackerActivityStreamTime get(String id) {
        List<CloudTrackerActivityStreamTime> list = Select.from(CloudTrackerActivityStreamTime.class)
            .where(Condition.prop(SERIAL_FIELD).eq(id))
            .list();
        // If several rows share a serial, the first row returned by the query is used.
        return list.isEmpty() ? null : list.get(0);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("ActivityStreamTime")
            .add("tracker", serial)
            .add("datetime", getDatetime())
            .add("count", count)
            .toString();
    }
}
