/*
 * Persists one planned location per tracker MAC and timestamp as a Sugar ORM row; the row is
 * created empty when a tracker asks for a position and is filled later with a phone fix. An
 * unfilled record is marked by a precision equal to DUMMY_PRECISION, which hasLocation and
 * HasLocationFilter test, and setLocation is the only way to fill it. listAll returns one
 * tracker's records oldest first for matching and upload.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class BackgroundTrackerLocationPlanned
    extends SugarRecord
    implements Comparable<BackgroundTrackerLocationPlanned>
{

    /**
     * Null-safe filter that keeps only records carrying a position; it selects the records to
     * upload.
     */
    static final Predicate<BackgroundTrackerLocationPlanned> HasLocationFilter = new Predicate<BackgroundTrackerLocationPlanned>()
    {
        @Override
        public boolean apply(@Nullable BackgroundTrackerLocationPlanned l)
        {
            return null != l && l.hasLocation();
        }
    };

    private final String   tracker;
    private final long     timestamp;
    private double lat;
    private double lng;
    private double precision;
    private transient DateTime       dateTime  = null;

    /**
     * No-argument constructor for Sugar ORM; the record starts without a position.
     */
    public BackgroundTrackerLocationPlanned()
    {
        tracker = "00:00:00:00:00:00";
        lat = 0.0;
        lng = 0.0;
        precision = DUMMY_PRECISION;
        timestamp = 0;
    }

    /**
     * New request with no position yet: the coordinates are zero and the precision is the
     * sentinel, so hasLocation stays false until setLocation runs.
     */
    BackgroundTrackerLocationPlanned(String tracker, long timestamp)
    {
        this.tracker = tracker;
        this.lat = 0.0;
        this.lng = 0.0;
        this.precision = DUMMY_PRECISION;
        this.timestamp = timestamp;
        this.dateTime = new DateTime(timestamp);
    }

    public DateTime getDateTime()
    {
        if (null == this.dateTime)
        {
            this.dateTime = new DateTime(this.timestamp);
        }
        return this.dateTime;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * Returns this for chaining, as in new BackgroundTrackerLocationPlanned(mac,
     * ts).setLocation(...); it does not save, so callers must call save to persist the position.
     */
    synchronized BackgroundTrackerLocationPlanned setLocation(double lat, double lng, double precision)
    {
        this.lat = lat;
        this.lng = lng;
        this.precision = precision;
        return this;
    }

    /**
     * Exact comparison with the sentinel: any other precision, 0.0 included, counts as located,
     * while passing exactly DUMMY_PRECISION to setLocation leaves the record unlocated.
     */
    boolean hasLocation()
    {
        return DUMMY_PRECISION != this.precision;
    }

    public double getLatitude()
    {
        return this.lat;
    }

    public double getLongitude()
    {
        return this.lng;
    }

    public double getPrecision()
    {
        return this.precision;
    }

    /**
     * Identity is tracker plus timestamp, the same fields equals uses; the position fields are
     * left out because they change after the record is stored.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.tracker, this.timestamp);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o instanceof BackgroundTrackerLocationPlanned)
        {
            BackgroundTrackerLocationPlanned t = (BackgroundTrackerLocationPlanned) o;
            return Objects.equal(this.tracker, t.tracker)
                   && Objects.equal(this.timestamp, t.timestamp);
        }
        return false;
    }

    @Override
    public int compareTo(@Nonnull BackgroundTrackerLocationPlanned another)
    {
        return Long.compare(this.timestamp, another.timestamp);
    }

    @Override
    @Nonnull
    public String toString()
    {
        return MoreObjects.toStringHelper("TrackerLocationPlanned")
                          .add("tracker", this.tracker)
                          .add("timestamp", getDateTime())
                          .add("lat", this.lat)
                          .add("lng", this.lng)
                          .add("precision", this.precision)
                          .toString();
    }

    /**
     * Filters on the tracker column and sorts by ascending timestamp; returns an empty list when
     * the tracker has no requests.
     */
    static List<BackgroundTrackerLocationPlanned> listAll(String tracker)
    {
        final String order = String.format("%s ASC", TIMESTAMP_FIELD);
        return Select.from(BackgroundTrackerLocationPlanned.class)
                     .where(Condition.prop(TRACKER_FIELD).eq(tracker))
                     .orderBy(order)
                     .list();
    }

    private final static transient double DUMMY_PRECISION = 999999;

    /*
     * HELPER
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final transient String TRACKER_FIELD   = NamingHelper.toSQLNameDefault("tracker");
    @SuppressWarnings("SpellCheckingInspection")
    private static final transient String TIMESTAMP_FIELD   = NamingHelper.toSQLNameDefault("timestamp");

}
