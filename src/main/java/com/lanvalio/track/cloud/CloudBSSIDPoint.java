package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * We persist a bunch of BSSID in the cloud. This class hosts the POJO sent over HTTP but
 * also acts as a local cache of the sent points.
 */
public final class CloudBSSIDPoint extends SugarRecord implements Comparable<CloudBSSIDPoint> {

    /** SSID mapping. In order to match web api naming. */
    @SerializedName("name")
    private final String ssid;
    /** BSSID physical id. */
    private final String bssid;
    /** The rssi. */
    private final int rssi;
    /** The latitude. */
    private final double latitude;
    /** The longitude. */
    private final double longitude;
    /** The timestamp. */
    private final long timestamp;
    /** A real DateTime (instead of just epoch millis as we have JodaTime). */
    private transient DateTime mDatetime = null;

    /**
     * The level argument is stored as rssi.
     */
    CloudBSSIDPoint(String ssid, String bssid, int level, double latitude, double longitude, long time) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = level;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = time;
    }

    /** Dummy cache constructor. */
    public CloudBSSIDPoint() {
        // Placeholder values; SugarRecord builds loaded rows through this no-arg constructor.
        this("Unknown", "00:00:00:00:00:00", -999, 0d, 0d, 0L);
    }

    /** Internally we rely on bssid. */
    public String getBssid() {
        return bssid;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    long getTimestamp() {
        return timestamp;
    }

    /**
     * Built lazily from epoch millis in UTC and memoized; the field is transient, so Gson skips
     * it.
     */
    DateTime getTime() {
        if(null == mDatetime)
            mDatetime = new DateTime(timestamp, DateTimeZone.UTC);
        return mDatetime;
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("ssid", ssid)
                .add("bssid", bssid)
                .add("lat", latitude)
                .add("lng", longitude)
                .add("rssi", rssi)
                .add("ts", getTime())
                .toString();
    }

    @Override
    public boolean equals(Object other) {
        // Identity rests on bssid alone, so two scans of the same access point are equal whatever
        // their rssi, position or time; hashCode matches.
        if (!(other instanceof CloudBSSIDPoint))
            return false;
        CloudBSSIDPoint bssid = (CloudBSSIDPoint)other;
        return this.bssid.equals(bssid.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(bssid);
    }

    /** Natural ordering is descending based on RSSI. */
    @Override
    public int compareTo(CloudBSSIDPoint other) {
        // Stronger signal first, e.g. -40 sorts before -70; equal rssi compares as 0 even for
        // different bssids.
        return (this.rssi == other.rssi) ? 0 : (this.rssi > other.rssi ? -1 : 1);
    }

    //==============================================================================================

    /** Delegate to ORM. */
    static long count() {
        return count(CloudBSSIDPoint.class);
    }

    //==============================================================================================
    // Cache management
    //==============================================================================================

    /** Loads the cached point with the same bssid, if any. */
    CloudBSSIDPoint getCache() {
        // available only if we have already sent this point
        List<CloudBSSIDPoint> cached = find(CloudBSSIDPoint.class, String.format("%s=?", NamingHelper.toSQLNameDefault("bssid")), this.bssid);
        // Only the first row is returned when several share the bssid.
        return cached.isEmpty() ? null : cached.get(0);
    }

    static void deleteAll() {
        CloudBSSIDPoint.deleteAll(CloudBSSIDPoint.class);
    }

    /** All cached points, newest first. */
    static List<CloudBSSIDPoint> listAll() {
        return listAll(true, -1L);
    }

    /**
     * Cached points ordered by timestamp, limited to {@code limit} items when it is positive.
     */
    static List<CloudBSSIDPoint> listAll(boolean desc, long limit) {
        // Column names go through NamingHelper so they match the ORM's column naming.
        String orderBy = String.format("%s %s", NamingHelper.toSQLNameDefault("timestamp"), desc ? "DESC" : "ASC");
        // A zero or negative limit adds no LIMIT clause.
        String dbLimit = limit <= 0L ? null : String.valueOf(limit);
        return find(CloudBSSIDPoint.class, null, null, null, orderBy, dbLimit);
    }
}
