/*
 * Stores one phone location fix (latitude, longitude, precision and a millisecond timestamp) as a
 * Sugar ORM row, and provides the queries and time matching used to pair fixes with tracker
 * timestamps. listAll reads rows back oldest first, containsTimestamp tests them against a wanted
 * time, and deleteOlderThan prunes them. Precision is also bucketed into an integer uncertainty
 * level through a static range map. The DateTime and the tolerance range are derived from the
 * final timestamp and cached on first use.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableRangeMap;
import com.google.common.collect.Range;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class BackgroundPhoneLocationRecord extends SugarRecord
    implements Comparable<BackgroundPhoneLocationRecord>
{

    private final double   lat;
    private final double   lng;
    private final double   precision;
    private final long     timestamp;
    /**
     * Derived caches filled lazily from timestamp; the no-argument constructor leaves both null.
     */
    private transient DateTime       dateTime        = null;
    private transient Range<Long>    timestampRange  = null;

    /**
     * No-argument constructor for Sugar ORM; its placeholder precision falls in the top
     * uncertainty bucket, 6.
     */
    public BackgroundPhoneLocationRecord()
    {
        lat = 0;
        lng = 0;
        precision = 999999;
        timestamp = 0;
    }

    public BackgroundPhoneLocationRecord(
        double lat,
        double lng,
        double precision,
        long timestamp)
    {
        this.lat = lat;
        this.lng = lng;
        this.precision = precision;
        this.timestamp = timestamp;
        this.dateTime = new DateTime(timestamp);
    }

    /**
     * Tests against a closed window of plus or minus MATCHING_TIMESTAMP_TOLERANCE around this fix.
     * The window is built once and reused, which stays correct because timestamp is final.
     * Example: a fix at 1,000,000 gives [880,000, 1,120,000], so 1,120,000 matches and 1,120,001
     * does not.
     */
    boolean containsTimestamp(long timestamp)
    {
        if (null == this.timestampRange)
        {

            this.timestampRange = Range.closed(
                this.timestamp - MATCHING_TIMESTAMP_TOLERANCE,
                this.timestamp + MATCHING_TIMESTAMP_TOLERANCE);
        }
        return this.timestampRange.contains(timestamp);
    }

    /**
     * Same closed-window test with a caller-chosen tolerance, built fresh on each call; a
     * tolerance of zero matches only the exact timestamp.
     */
    boolean containsTimestamp(long timestamp, long tolerance)
    {
        return Range.closed(
            this.timestamp - tolerance,
            this.timestamp + tolerance).contains(timestamp);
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
     * Maps precision to levels 0 to 6 through UncertaintyRange; for example 15.0 and 20.0 give 1,
     * 20.5 gives 2, and anything at or below 10.0, negatives included, gives 0.
     */
    public int getUncertainty()
    {
        return UncertaintyRange.get(this.precision);
    }

    /**
     * Orders by timestamp alone; equal timestamps compare as 0.
     */
    @Override
    public int compareTo(@Nonnull BackgroundPhoneLocationRecord another)
    {
        return Long.compare(this.timestamp, another.timestamp);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Two records are equal when their timestamps match, whatever their position or precision.
        if (o instanceof BackgroundPhoneLocationRecord)
        {
            BackgroundPhoneLocationRecord a = (BackgroundPhoneLocationRecord) o;
            return Objects.equal(this.timestamp, a.timestamp);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.lat, this.lng, this.precision, this.timestamp);
    }

    @Override
    @Nonnull
    public String toString()
    {
        return MoreObjects.toStringHelper("PhoneLocation")
                          .add("id", getId())
                          .add("lat", this.lat)
                          .add("lng", this.lng)
                          .add("acc", this.precision)
                          .add("timestamp", getDateTime())
                          .toString();
    }

    /**
     * Returns every stored fix sorted oldest first, so firstMatch on the result yields the
     * earliest fix inside a window rather than the nearest one.
     */
    static FluentIterable<BackgroundPhoneLocationRecord> listAll()
    {
        final String order = String.format("%s ASC", TIMESTAMP_FIELD);
        return FluentIterable.from(Select.from(BackgroundPhoneLocationRecord.class).orderBy(order).list());
    }

    /**
     * Deletes, in one transaction, the fixes whose timestamp is strictly below limit; a fix
     * exactly at limit is kept, and no delete is issued when nothing matches.
     */
    static void deleteOlderThan(long limit)
    {
        List<BackgroundPhoneLocationRecord> toRemove = Select.from(BackgroundPhoneLocationRecord.class)
                                                             .where(Condition.prop(TIMESTAMP_FIELD).lt(limit))
                                                             .list();
        if (!toRemove.isEmpty())
        {
            BackgroundPhoneLocationRecord.deleteInTx(toRemove);
        }
    }

    /*
     * UNCERTAINTY
     */
    private final static int    UNCERTAINTY_IDEAL     = 0;
    private final static int    UNCERTAINTY_EXCELLENT = 1;
    private final static int    UNCERTAINTY_GOOD      = 2;
    private final static int    UNCERTAINTY_MODERATE  = 3;
    private final static int    UNCERTAINTY_FAIR      = 4;
    private final static int    UNCERTAINTY_POOR      = 5;
    private final static int    UNCERTAINTY_VERY_POOR = 6;

    /**
     * The buckets cover every double without gaps, because each upper bound is closed and the next
     * lower bound is open; a boundary such as 40.0 therefore lands in the lower bucket, GOOD.
     */
    private final static transient ImmutableRangeMap<Double, Integer> UncertaintyRange;
    static
    {
        UncertaintyRange = ImmutableRangeMap.<Double, Integer>builder()
                                            .put(Range.atMost(10.0), UNCERTAINTY_IDEAL)
                                            .put(Range.openClosed(10.0, 20.0), UNCERTAINTY_EXCELLENT)
                                            .put(Range.openClosed(20.0, 40.0), UNCERTAINTY_GOOD)
                                            .put(Range.openClosed(40.0, 80.0), UNCERTAINTY_MODERATE)
                                            .put(Range.openClosed(80.0, 160.0), UNCERTAINTY_FAIR)
                                            .put(Range.openClosed(160.0, 320.0), UNCERTAINTY_POOR)
                                            .put(Range.greaterThan(320.0), UNCERTAINTY_VERY_POOR)
                                            .build();
    }

    /*
     * HELPER
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TIMESTAMP_FIELD          = NamingHelper.toSQLNameDefault("timestamp");
    /**
     * Two minutes in milliseconds, used as the default half-width of the containsTimestamp window;
     * TIMESTAMP_FIELD above is the column name used in the ORDER BY and WHERE clauses.
     */
    private final static long   MATCHING_TIMESTAMP_TOLERANCE = 2 * 60 * 1000;
}
