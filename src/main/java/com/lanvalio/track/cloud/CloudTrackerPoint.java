/*
 * Persists one tracker location as a Sugar ORM record and serves as the Gson target for points
 * returned by the backend. A point is identified by its tracker serial plus its uuid, which drive
 * equality, hashing, the cache lookup and single-point deletion, while ordering uses only
 * datetime. Deserialized points carry no serial, so setTracker must run before isInCache, delete,
 * equals or saving. The static helpers query the table by serial and order by the datetime column,
 * which createIndexes covers with a composite index.
 */
package com.lanvalio.track.cloud;

import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Stores information about a tracker location.
 * Equality and hash code are based on the tracker serial and the point UUID.
 */
public class CloudTrackerPoint extends SugarRecord implements Comparable<CloudTrackerPoint> {

    /**
     * Location methods
     */
    // Unknown method
    public static final transient int METHOD_UNKNOWN = 0;
    // Network method
    public static final transient int METHOD_NETWORK = 1;
    // GPS method
    public static final transient int METHOD_GPS = 2;
    public static final transient int METHOD_BSSID = 3;
    public static final transient int METHOD_PLACE = 4;
    public static final transient int METHOD_UBISCALE = 5;
    // Phone
    public static final transient int METHOD_PHONE = 6;
    public static final transient int METHOD_BSSID_TGU = 7;
    public static final transient int METHOD_SERVER = 8;
    public static final transient int METHOD_BSSID2 = 9;
    public static final transient int METHOD_BSSID3 = 10;
    public static final transient int METHOD_BSSID4 = 11;
    public static final transient int METHOD_FLEET_CORRECTION = 12;
    public static final transient int METHOD_BLE_NEIGHBOR = 13;
    public static final transient int METHOD_GPS_BLE = 14;

    public static final transient int METHOD_PHONE2 = 15;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackerPointMethod {
    }

    /**
     * Holds every METHOD_ constant, 0 through 15, so isKnownMethod(15) is true and
     * isKnownMethod(16) is false.
     */
    private final static transient ImmutableList<Integer> mMethods = ImmutableList.of(METHOD_UNKNOWN,
            METHOD_NETWORK,
            METHOD_GPS,
            METHOD_BSSID,
            METHOD_PLACE,
            METHOD_UBISCALE,
            METHOD_PHONE,
            METHOD_BSSID_TGU,
            METHOD_SERVER,
            METHOD_BSSID2, METHOD_BSSID3,
            METHOD_BSSID4,
            METHOD_FLEET_CORRECTION,
            METHOD_BLE_NEIGHBOR,
            METHOD_GPS_BLE,
            METHOD_PHONE2);

    /**
     * Column names come from NamingHelper, so the raw SQL fragments below match the columns Sugar
     * generates for these fields.
     */
    private static final transient String UUID_FIELD = NamingHelper.toSQLNameDefault("uuid");
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("tracker_serial");
    private static final transient String TIMESTAMP_FIELD = NamingHelper.toSQLNameDefault("datetime");

    /**
     * The fields are final, yet Gson fills them reflectively when parsing a response, overwriting
     * the constructor defaults.
     */
    private final double lat;
    private final double lng;
    // Unique Identifier for records received through REST
    private final String uuid;
    // time of the point (Unix format)
    private final long datetime;
    private final int method;
    private final double precision;
    private final long tracker_id;
    /**
     * Left non-final and null after construction because the serial is attached later through
     * setTracker.
     */
    private String tracker_serial;


    /**
     * Sugar and Gson both build instances through this no-arg constructor, so every field needs a
     * placeholder value here.
     */
    public CloudTrackerPoint() {
        lat = 0.0;
        lng = 0.0;
        uuid = "00000000-0000-0000-0000-000000000000";
        datetime = 0;
        method = METHOD_UNKNOWN;
        precision = 0;
        tracker_id = -1;
    }

    /**
     * Builds a coordinate-only point: it has the placeholder uuid, datetime 0 and METHOD_UNKNOWN,
     * and no serial.
     */
    public CloudTrackerPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;

        uuid = "00000000-0000-0000-0000-000000000000";
        datetime = 0;
        method = METHOD_UNKNOWN;
        precision = 0;
        tracker_id = -1;
    }

    /**
     * Hold reference to the tracker serial.
     * MUST be called after gson.fromJson as Gson calls directly the Default constructor.
     */
    CloudTrackerPoint setTracker(String serial) {
        // Returns this so the call can be chained right after parsing.
        tracker_serial = serial;
        return this;
    }


    public String getUUID() {
        return uuid;
    }

    public long getDatetime() {
        return datetime;
    }

    public double getLongitude() {
        return lng;
    }

    public double getLatitude() {
        return lat;
    }

    public double getPrecision() {
        return precision;
    }

    public int getMethod() {
        return method;
    }

    public boolean isNetworkMethod() {
        return method == METHOD_NETWORK;
    }

    public boolean isGPSMethod() {
        return method == METHOD_GPS;
    }

    public boolean isBSSIDMethod() {
        return method == METHOD_BSSID;
    }


    public boolean isBSSID2Method() {
        return method == METHOD_BSSID2;
    }

    public boolean isPlaceMethod() {
        return method == METHOD_PLACE;
    }

    public boolean isUbiscaleMethod() {
        return method == METHOD_UBISCALE;
    }

    public boolean isTGUBSSIDMethod() {
        return method == METHOD_BSSID_TGU;
    }

    public boolean isPhoneMethod() {
        return method == METHOD_PHONE;
    }

    public boolean isServerMethod() {
        return method == METHOD_SERVER;
    }

    public boolean isBackgroundBleMethod() {
        return method == METHOD_GPS_BLE;
    }

    /**
     * @return true if this method is known
     */
    static boolean isKnownMethod(int method) {
        return mMethods.contains(method);
    }

    /**
     * Compares datetime only, so two points with the same timestamp are neither before nor after
     * each other.
     */
    public boolean isBefore(CloudTrackerPoint other) {
        return datetime < other.datetime;
    }

    public boolean isAfter(CloudTrackerPoint other) {
        return datetime > other.datetime;
    }


    @Override
    @Nonnull
    public String toString() {
        // The output omits uuid and tracker_id, so two distinct points may print the same way.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper("TrackerPoint");
        helper.add("tracker", tracker_serial)
                .add("lat", lat)
                .add("lng", lng)
                .add("precision", precision)
                .add("method", method)
                .add("ts", datetime);
        return helper.toString();
    }

    // Comparison should NOT use the UID for sorting but the datetime instead
    @Override
    public int compareTo(CloudTrackerPoint other) {
        // Uses explicit comparisons because subtracting two long timestamps and casting to int
        // could overflow. Points with equal datetime compare as 0 even when equals is false, so a
        // sorted set built with this ordering keeps only one of them.
        if (datetime == other.datetime)
            return 0;
        else if (datetime < other.datetime)
            return -1;
        else return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CloudTrackerPoint) {
            CloudTrackerPoint other = (CloudTrackerPoint) obj;
            // A null serial matches only another null serial. Two points still holding the
            // placeholder uuid and no serial are therefore equal.
            return Objects.equal(uuid, other.uuid) && Objects.equal(tracker_serial, other.tracker_serial);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid, tracker_serial);
    }


    // ------------------- API for db cleaning

    static void deleteAll() {
        deleteAll(CloudTrackerPoint.class);
    }

    /**
     * maxAge is compared directly against the datetime column, so it acts as a cutoff timestamp
     * and not as a duration. The matching rows are loaded first, and the transaction is skipped
     * when none match.
     */
    static boolean deleteOlderThan(String trackerMsisdn, long maxAge) {
        final List<CloudTrackerPoint> toDelete = Select.from(CloudTrackerPoint.class)
                .where(Condition.prop(SERIAL_FIELD).eq(trackerMsisdn))
                .where(Condition.prop(TIMESTAMP_FIELD).lt(maxAge))
                .list();

        final boolean hasDeleted = !toDelete.isEmpty();
        if (hasDeleted) {
            deleteInTx(toDelete);
        }
        return hasDeleted;
    }

    static void deleteAll(String trackerMsisdn) {
        // Deletes every stored point whose serial column equals the argument, bound through the ?
        // placeholder.
        deleteAll(CloudTrackerPoint.class,
                String.format("%s=?", SERIAL_FIELD), trackerMsisdn);
    }

    static void delete(CloudTrackerPoint point) {
        // Uses the point's serial and uuid, so setTracker must have been called or the query binds
        // a null serial.
        delete(point.tracker_serial, point.uuid);
    }

    private static void delete(String trackSerial, String UUID) {
        deleteAll(CloudTrackerPoint.class,
                String.format("%s=? and %s=?", SERIAL_FIELD, UUID_FIELD), trackSerial, UUID);
    }

    // ------

    static List<CloudTrackerPoint> listAll(String trackerMsisdn) {

        // Ascending order returns the oldest point first.
        final String OrderingByDateAsc = String.format("%s ASC", TIMESTAMP_FIELD);
        return Select.from(CloudTrackerPoint.class)
                .where(Condition.prop(SERIAL_FIELD).eq(trackerMsisdn)) // Partition column
                .orderBy(OrderingByDateAsc)
                .list();
    }

    // --------------- LOCATION POINTS CACHING

    /**
     * @return the last location point received, that is the location with the greatest date.
     * If no tracker point is found, returns null.
     */
    static CloudTrackerPoint last(String trackerMsisdn) {
        final String FiltersOnMsisdn = String.format("%s=?", SERIAL_FIELD);
        final String SortByTimestampDesc = String.format("%s DESC", TIMESTAMP_FIELD);
        // The last argument limits the query to one row. With descending order, that row is the
        // newest point for the serial, or null when the table has none.
        final List<CloudTrackerPoint> result = find(CloudTrackerPoint.class,
                FiltersOnMsisdn, new String[]{trackerMsisdn}, null, SortByTimestampDesc, "1");
        return result.isEmpty() ? null : result.get(0);
    }

    static CloudTrackerPoint first(String trackerMsisdn) {
        final String FiltersOnMsisdn = String.format("%s=?", SERIAL_FIELD);
        final String SortByTimestampAsc = String.format("%s ASC", TIMESTAMP_FIELD);
        // Same query as last but ascending, so it returns the oldest point.
        final List<CloudTrackerPoint> result = find(CloudTrackerPoint.class,
                FiltersOnMsisdn, new String[]{trackerMsisdn}, null, SortByTimestampAsc, "1");
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Checks if this point is already in cache
     * It requires tracker is set
     *
     * @return true if found, false otherwise.
     */
    boolean isInCache() {
        // Needs tracker_serial set, because it matches the stored row on both serial and uuid.
        return !find(CloudTrackerPoint.class, String.format("%s=? and %s=?", SERIAL_FIELD, UUID_FIELD), tracker_serial, uuid).isEmpty();
    }

    static void createIndexes() {

        final String table = NamingHelper.toSQLName(CloudTrackerPoint.class);
        // Builds an index on (serial, datetime), matching the serial filter and datetime ordering
        // used by the queries above.
        final StringBuilder sql = new StringBuilder()
                .append("CREATE INDEX ").append(table).append("_INDEXES ")
                .append("ON ").append(table)
                .append("(").append(SERIAL_FIELD).append(", ").append(TIMESTAMP_FIELD).append(");");

        // CREATE INDEX has no IF NOT EXISTS clause, so a repeated call fails once the index
        // exists. Every Throwable is swallowed, which makes the call harmless to repeat.
        try {
            executeQuery(sql.toString());
        } catch (Throwable ignored) {

        }
    }
}
