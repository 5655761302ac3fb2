/*
 * Models one circular zone of a tracker, given by lat, lng and radius. It also holds an alert mode
 * string, an activation flag and the ids of the devices attached to it. Request classes fill
 * instances from server JSON and merge them into a cached copy with updateFrom; SugarRecord stores
 * them locally, and queries find rows by tracker serial plus zone id. Zones also move between
 * Android components as parcels. Ordering follows the created timestamp, while equality and
 * hashing use only the zone id, so two zones with the same timestamp compare as 0 even when their
 * ids differ.
 */
package com.lanvalio.track.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

@SuppressWarnings("unused")
public class CloudTrackerZone extends SugarRecord implements Comparable<CloudTrackerZone>, Parcelable {

    /**
     * Keeps only zones whose activation flag is set; null elements are rejected rather than
     * dereferenced, so the predicate can run over lists that contain nulls.
     */
    static final transient Predicate<CloudTrackerZone> ActivatedFilter = new Predicate<CloudTrackerZone>() {
        @Override
        public boolean apply(@NullableDecl CloudTrackerZone trackerZone) {
            return trackerZone != null && trackerZone.isActivated();
        }
    };

    /**
     * Values stored in mode; hasInAlertMode, hasOutAlertMode and hasInOutAlertMode compare against
     * these exact strings, so a zone in "zoneinout" answers false to hasInAlertMode, and any other
     * text, including the default "unknown", matches none of them.
     */
    public static final transient String ALERT_MODE_IN = "zonein";
    public static final transient String ALERT_MODE_OUT = "zoneout";
    public static final transient String ALERT_MODE_INOUT = "zoneinout";

    /**
     * Marker for the alert mode parameter; with SOURCE retention it is dropped at compile time and
     * checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlertMode {}

    /**
     * Android needs this to rebuild zones from parcels; it delegates to the private Parcel
     * constructor.
     */
    public static final transient Parcelable.Creator<CloudTrackerZone> CREATOR = new Parcelable.Creator<CloudTrackerZone>() {
        @Override
        public CloudTrackerZone createFromParcel(Parcel in) {
            return new CloudTrackerZone(in);
        }

        @Override
        public CloudTrackerZone[] newArray(int size) {
            return new CloudTrackerZone[size];
        }
    };

    /**
     * Device ids linked to this zone on the server side. They are not written to the parcel, so a
     * zone rebuilt from a parcel starts with an empty list; addDeviceId appends to it and
     * updateFrom replaces it wholesale.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private transient final List<Long> devices = new ArrayList<>();

    private String name = "unknown";
    private String mode = "unknown";
    private double lat = 0;
    private double lng = 0;
    private double radius = 0;

    private long created = 0;
    /**
     * Equality and hashing use only this id, so two zones that both still hold -1 are equal.
     */
    private long zone_id = -1;

    /**
     * Set through setTracker; the tracker-scoped database queries below filter on this column.
     */
    private String tracker_serial = null;

    private boolean activated = false;

    public CloudTrackerZone() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Neither the Sugar row id nor devices is carried.
     */
    private CloudTrackerZone(Parcel in) {
        name = in.readString();
        mode = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        radius = in.readDouble();
        created = in.readLong();
        zone_id = in.readLong();
        tracker_serial = in.readString();
        // activated travels as a byte, so any non-zero value reads back as true.
        activated = in.readByte() != 0;
    }

    /**
     * The create request calls this before serializing the zone, so that the request body carries
     * the tracker serial.
     */
    CloudTrackerZone setTracker(String tracker) {
        tracker_serial = tracker;
        return this;
    }

    public double getLongitude() {
        return lng;
    }

    public CloudTrackerZone setLongitude(double longitude) {
        lng = longitude;
        return this;
    }

    public double getLatitude() {
        return lat;
    }

    public CloudTrackerZone setLatitude(double latitude) {
        lat = latitude;
        return this;
    }

    public double getRadius() {
        return radius;
    }

    public CloudTrackerZone setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public String getName() {
        return name;
    }

    public CloudTrackerZone setName(String name) {
        this.name = name;
        return this;
    }

    public String getAlertMode() {
        return mode;
    }

    public CloudTrackerZone setAlertMode(@AlertMode String alertMode) {
        this.mode = alertMode;
        return this;
    }

    public CloudTrackerZone setInAlertMode() {
        mode = ALERT_MODE_IN;
        return this;
    }

    public boolean hasInAlertMode() {
        return ALERT_MODE_IN.equals(mode);
    }

    public CloudTrackerZone setOutAlertMode() {
        mode = ALERT_MODE_OUT;
        return this;
    }

    public boolean hasOutAlertMode() {
        return ALERT_MODE_OUT.equals(mode);
    }

    public CloudTrackerZone setInOutAlertMode() {
        mode = ALERT_MODE_INOUT;
        return this;
    }

    public boolean hasInOutAlertMode() {
        return ALERT_MODE_INOUT.equals(mode);
    }

    public long getZoneId() {
        return zone_id;
    }

    long getTimestamp() {
        return created;
    }

    public CloudTrackerZone setActivated(boolean activated) {
        this.activated = activated;
        return this;
    }

    public boolean isActivated() {
        return activated;
    }

    CloudTrackerZone addDeviceId(long deviceId) {
        devices.add(deviceId);
        return this;
    }

    boolean containsDeviceId(long deviceId) {
        return devices.contains(deviceId);
    }

    /**
     * Copies the server's view of the zone into this cached instance: geometry, timestamp, id,
     * devices, name and mode. tracker_serial and activated are left untouched, so callers set
     * activated afterwards from the device list before saving, as the request classes do.
     */
    synchronized CloudTrackerZone updateFrom(CloudTrackerZone zone) {
        this.lat = zone.lat;
        this.lng = zone.lng;
        this.radius = zone.radius;
        this.created = zone.created;
        this.zone_id = zone.zone_id;
        // Clearing and then adding replaces the device list instead of merging it; if zone is this
        // same object, clear empties the source too and the list ends up empty.
        this.devices.clear();
        this.devices.addAll(zone.devices);
        this.name = zone.name;
        this.mode = zone.mode;
        return this;
    }

    @Override
    public String toString() {
        // The output is labelled TrackerZone and leaves out zone_id and devices.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper("TrackerZone");
        builder.add("tracker", tracker_serial);
        builder.add("name", name);
        builder.add("activated", activated);
        builder.add("lat", lat);
        builder.add("lng", lng);
        builder.add("radius", radius);
        builder.add("mode", mode);
        builder.add("ts", created);
        return builder.toString();
    }

    @Override
    public int compareTo(CloudTrackerZone zone) {
        if (created == zone.created) {
            return 0;
        }
        else if (created < zone.created) {
            return -1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // instanceof rejects null and also admits subclasses.
        if (!(object instanceof CloudTrackerZone)) return false;
        CloudTrackerZone zone = (CloudTrackerZone)object;
        return Objects.equal(zone_id, zone.zone_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(zone_id);
    }


    // -- DATABASE --

    static void deleteAll() {
        SugarRecord.deleteAll(CloudTrackerZone.class);
    }

    /**
     * Removes every cached zone of one tracker. toSQLNameDefault turns the field name into the
     * column name Sugar generated, and the serial is bound as a parameter rather than spliced into
     * the SQL.
     */
    static void deleteAll(String tracker) {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        SugarRecord.deleteAll(CloudTrackerZone.class, String.format("%s=?", trackerField), tracker);
    }

    /**
     * Deletes by tracker serial and zone id rather than by Sugar row id, so it works for a zone
     * parsed from JSON that has no row id, and it removes every row sharing both values.
     */
    static void delete(CloudTrackerZone zone) {
        CloudTrackerZone.delete(zone.tracker_serial, zone.zone_id);
    }

    private static void delete(String tracker, long id) {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        final String zoneField = NamingHelper.toSQLNameDefault("zone_id");
        // zone_id is bound as its decimal string, so 42 becomes "42".
        SugarRecord.deleteAll(CloudTrackerZone.class, String.format("%s=? and %s=?", trackerField, zoneField), tracker,
                String.valueOf(id));
    }

    /**
     * Returns the cached zones of one tracker, oldest created first; an unknown tracker yields an
     * empty list.
     */
    static List<CloudTrackerZone> listAll(String tracker) {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        final String timestampField = NamingHelper.toSQLNameDefault("created");
        return find(CloudTrackerZone.class, String.format("%s=?", trackerField), new String[]{tracker}, null,
                String.format("%s ASC", timestampField), null);
    }

    /**
     * Finds the newest zone by created, sorting descending with limit "1"; it returns null when
     * the tracker has no cached zones.
     */
    static CloudTrackerZone last(String tracker) {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        final String timestampField = NamingHelper.toSQLNameDefault("created");
        List<CloudTrackerZone> zones =  find(CloudTrackerZone.class, String.format("%s=?", trackerField), new String[]{tracker},
                null, String.format("%s DESC", timestampField), "1");
        if (zones.isEmpty()) {
            return null;
        }
        return zones.get(0);
    }

    /**
     * Mirrors last with ascending order, so it returns the oldest zone or null.
     */
    static CloudTrackerZone first(String tracker) {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        final String timestampField = NamingHelper.toSQLNameDefault("created");
        List<CloudTrackerZone> zones = find(CloudTrackerZone.class, String.format("%s=?", trackerField), new String[]{tracker},
                null, String.format("%s ASC", timestampField), "1");
        if (zones.isEmpty()) {
            return null;
        }
        return zones.get(0);
    }

    /**
     * True when any row exists with this zone's tracker serial and zone id, whether or not this
     * instance itself was saved.
     */
    boolean isInCache() {
        final String trackerField = NamingHelper.toSQLNameDefault("tracker_serial");
        final String zoneField = NamingHelper.toSQLNameDefault("zone_id");
        return !find(CloudTrackerZone.class,
                String.format("%s=? and %s=?", trackerField, zoneField), tracker_serial, String.valueOf(zone_id)).isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mode);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(radius);
        dest.writeLong(created);
        dest.writeLong(zone_id);
        dest.writeString(tracker_serial);
        dest.writeByte((byte)(activated ? 1 : 0));
    }

}
