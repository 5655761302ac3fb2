package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Per-tracker status that is both a stored Sugar ORM row, looked up by tracker_serial, and the
 * Gson model for the status endpoint. The transient serializeX flags record which of lost,
 * begin_date and installing a caller wants sent in an update; CloudTrackerStatusReq reads them to
 * build its PATCH body. Battery defaults of -1, 0 and Integer.MAX_VALUE mean no value yet. copy()
 * merges the server-owned fields from a newer instance into this one, and the static helpers find
 * or delete rows by serial.
 */
public class CloudTrackerStatus extends SugarRecord {

    private static final transient String DTAG = "CloudTrackerStatus";

    /**
     * These flags are transient, so Gson's default settings leave them out of the JSON. They only
     * steer which fields CloudTrackerStatusReq puts into its update body.
     */
    private transient boolean serializeLost;
    private transient boolean serializeBeginDate;
    private transient boolean serializeInstalling;

    private boolean lost;
    private int battery;
    private int battery_voltage;
    private int battery_temperature;
    private long begin_date;
    private boolean installing;

    private String tracker_serial;
    private String network_operator;

    private static final transient String STATE_ONLINE = "online";
    private String state;

    private static final transient String SUBS_STATE_OFF = "off";
    private static final transient String SUBS_STATE_DISABLED = "disabled";
    /**
     * Read from and written to the JSON key "sub_state".
     */
    @SerializedName("sub_state")
    private String subscriptionState;
    private String subscriptionUrl;

    public CloudTrackerStatus() {
        serializeLost = false;
        serializeBeginDate = false;
        serializeInstalling = false;

        lost = false;

        // -1 stands for an unknown charge level.
        battery = -1;
        // A voltage of 0 and a temperature of Integer.MAX_VALUE are the no-reading markers tested
        // by hasValidRawBattery.
        battery_voltage = 0;
        battery_temperature = Integer.MAX_VALUE;

        begin_date = 0;
        installing = false;

        network_operator = null;
        // A new record counts as online until a server reply sets another state.
        state = STATE_ONLINE;
        subscriptionState = null;
    }

    synchronized CloudTrackerStatus setBattery(final int value) {
        battery = value;
        return this;
    }

    int getBattery() {
        return battery;
    }

    int getBatteryVoltage() {
        return battery_voltage;
    }

    int getBatteryTemperature() {
        return battery_temperature;
    }

    /**
     * Both readings must be present. For example, a voltage of 3700 with a temperature of 25
     * passes, while a voltage of 0 fails whatever the temperature is. These two fields have no
     * setters here, so they only change through deserialization or a database load.
     */
    boolean hasValidRawBattery() {
        return battery_voltage > 0 && battery_temperature < Integer.MAX_VALUE;
    }

    synchronized CloudTrackerStatus setTracker(final String serial) {
        tracker_serial = serial;
        return this;
    }

    String getTrackerSerial() {
        return tracker_serial;
    }

    synchronized CloudTrackerStatus setBeginDate(final long value) {
        begin_date = value;
        return this;
    }

    long getBeginDate() {
        return begin_date;
    }

    CloudTrackerStatus setSerializeBeginDate() {
        serializeBeginDate = true;
        return this;
    }

    boolean shouldSerializeBeginDate() {
        return serializeBeginDate;
    }

    boolean isOnline() {
        // Any state other than exactly "online", including null, reads as offline.
        return STATE_ONLINE.equals(state);
    }

    boolean hasSubscriptionOff() {
        return SUBS_STATE_OFF.equals(subscriptionState);
    }

    boolean hasSubscriptionDisabled() {
        return SUBS_STATE_DISABLED.equals(subscriptionState);
    }

    boolean hasSubscriptionExpired() {
        // Expired means "off" or "disabled", which are the two cases tested above. A null state is
        // not expired.
        return SUBS_STATE_OFF.equals(subscriptionState)
                || SUBS_STATE_DISABLED.equals(subscriptionState);
    }

    boolean hasNoSubscriptionUrl() {
        // Null and empty count the same, so an empty URL from the server is treated as missing.
        return subscriptionUrl == null || subscriptionUrl.isEmpty();
    }

    synchronized void setSubscriptionUrl(final String url) {
        subscriptionUrl = url;
    }

    String getSubscriptionUrl() {
        return subscriptionUrl;
    }

    /**
     * Only clears the flag; the flag can become true only through a server reply copied in by
     * copy().
     */
    synchronized CloudTrackerStatus clearLost() {
        lost = false;
        return this;
    }

    boolean isLost() {
        return lost;
    }

    synchronized CloudTrackerStatus setSerializeLost() {
        serializeLost = true;
        return this;
    }

    boolean shouldSerializeLost() {
        return serializeLost;
    }

    synchronized CloudTrackerStatus setInstalling(final boolean value) {
        installing = value;
        return this;
    }

    boolean isInstalling() {
        return installing;
    }

    synchronized CloudTrackerStatus setSerializeInstalling() {
        serializeInstalling = true;
        return this;
    }

    boolean shouldSerializeInstalling() {
        return serializeInstalling;
    }

    //region Object overrides

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("battery", battery)
                .add("begin", begin_date)
                .add("serial", tracker_serial)
                .add("state", state)
                .add("lost", lost)
                .add("subscription", subscriptionState)
                .add("installing", installing).toString();
    }

    //endregion Object overrides

    //region Merge methods

    /**
     * Copy parameters that might be altered in the remote server from another CloudTrackerStatus
     * object.
     * @param from Source object to copy settings from
     * @return Instance of CloudTrackerStatus
     */
    synchronized CloudTrackerStatus copy(@Nonnull final CloudTrackerStatus from) {
        lost = from.lost;
        state = from.state;
        battery = from.battery;
        begin_date = from.begin_date;
        installing = from.installing;
        network_operator = from.network_operator;
        subscriptionUrl = from.subscriptionUrl;
        subscriptionState = from.subscriptionState;
        return this;
    }

    //endregion Merge methods

    //region Static helpers

    static private String getSQLField(@Nonnull final String field) {
        // Maps a Java field name to the column name Sugar uses, so the queries below match the
        // stored column.
        return NamingHelper.toSQLNameDefault(field);
    }

    static void deleteAll() {
        CloudTrackerStatus.deleteAll(CloudTrackerStatus.class);
    }

    static void delete(@Nonnull final String serial) {
        // Removes every row with this serial, not just one.
        CloudTrackerStatus.deleteAll(CloudTrackerStatus.class,
                String.format("%s=?", getSQLField("tracker_serial")), serial);
    }

    @Nullable
    static CloudTrackerStatus get(@Nonnull final String serial) {
        List<CloudTrackerStatus> list = CloudTrackerStatus.find(CloudTrackerStatus.class,
                String.format("%s=?", getSQLField("tracker_serial")), serial);

        // If several rows share the serial, the first one found wins; if there are none, the
        // result is null.
        return list.isEmpty() ? null : list.get(0);
    }

    //endregion Static helpers
}
