/*
 * Holds one tracking mode for a tracker, both as a Gson-mapped cloud object and as a Sugar ORM row
 * tagged with the tracker serial. Flags describe the mode's state, value and the TLV text params
 * identify it, and frequency is the location period. The period drives the ordering and the
 * keep-alive test. The static helpers delete, list and fetch rows by serial, and listing sorts by
 * frequency to match the comparator.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("UnusedDeclaration")
public final class CloudTrackerMode extends SugarRecord implements Comparable<CloudTrackerMode> {

    /**
     * Column names are derived the same way Sugar ORM names the fields, so the queries below
     * address the right columns.
     */
    private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");
    private static final transient String FREQUENCY_FIELD = NamingHelper.toSQLNameDefault("frequency");

    /**
     * Orders modes by location period only, so two modes with different values but the same
     * frequency compare as 0 even though equals can be false.
     */
    static final transient Comparator<CloudTrackerMode> COMPARATOR = (tm1, tm2) ->
            Integer.compare(tm1.frequency, tm2.frequency);

    private boolean off = false;
    private boolean lost = false;
    private boolean test = false;
    private boolean alarm = false;
    private boolean preferred = false;

    @SerializedName("smart_alarm")
    private boolean smartAlarm = false;

    /**
     * Accepts either "value" or "mode" as the JSON key; when neither appears, the value stays -1.
     */
    @SerializedName(alternate = { "mode" }, value = "value")
    private int value = -1;

    @SerializedName("tlv_data")
    private String params = null;

    /**
     * Accepts "frequency" or "freq" as the JSON key; when both are absent the period stays at
     * INVALID_LOCATION_PERIOD.
     */
    @SerializedName(alternate = { "freq" }, value = "frequency")
    private int frequency = INVALID_LOCATION_PERIOD;

    private String serial = null;

    /**
     * As the default period it sorts after any smaller period in both COMPARATOR and listAll.
     */
    static final int INVALID_LOCATION_PERIOD = 9999;

    @SuppressWarnings("unused")
    /*package*/ synchronized void setTracker(final String serial) {
        this.serial = serial;
    }

    public synchronized void setSmartAlarm(final boolean triggers) {
        this.smartAlarm = triggers;
    }

    public boolean hasSmartAlarm() {
        return smartAlarm;
    }

    public synchronized void setAlarm(final boolean triggers) {
        this.alarm = triggers;
    }

    public boolean hasAlarm() {
        return alarm;
    }

    public boolean isOff() {
        return off;
    }

    public boolean isLost() {
        return lost;
    }

    public boolean isTest() {
        return test;
    }

    /**
     * Examines if current mode is NOT keep alive (keep alive uses a 120 period).
     */
    public boolean isNotKeepAlive() {
        return frequency != 120;
    }

    /**
     * Examines if current mode is keep alive (keep alive uses a 120 period).
     */
    public boolean isKeepAlive() {
        return frequency == 120;
    }

    boolean isPreferred() {
        return preferred;
    }

    /**
     * The integer value identifying the actual tracker mode.
     *
     * @return integer value of the current tracker mode (if any)
     */
    public int getValue() {
        return value;
    }

    boolean hasValue(int mode) {
        return value == mode;
    }

    /**
     * The parameters (TLV data) of the associated mode.
     *
     * @return string value of the current tracker mode parameters (if any)
     */
    @Nullable
    public String getParams() {
        return params;
    }

    /**
     * The actual tracking period.
     *
     * @return the actual tracking period
     */
    public int getLocationPeriod() {
        return frequency;
    }

    /**
     * Package-private, so only code in this package can change the period that ordering and the
     * keep-alive checks rely on.
     */
    synchronized void setLocationPeriod(int value) {
        this.frequency = value;
    }

    public boolean hasLocationPeriod(final int value) {
        return value == frequency;
    }

    /**
     * Compares with incoming values / properties.
     *
     * @param mode   value / mode to compare
     * @param params the actual mode parameters
     * @return <code>true</code> if the current mode is the same as the incoming values; <code>false</code> otherwise
     */
    boolean hasValueAndParams(int mode, String params) {
        // Objects.equal treats two nulls as equal, so a mode with no TLV data matches a null
        // params argument, e.g. value 3 with null params matches hasValueAndParams(3, null).
        return (value == mode) && Objects.equal(this.params, params);
    }

    @Override
    public int compareTo(CloudTrackerMode tm) {
        return COMPARATOR.compare(this, tm);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof CloudTrackerMode)) {
            return false;
        }
        final CloudTrackerMode another = (CloudTrackerMode) obj;
        // serial and params take no part in equality, so modes of different trackers, or with
        // different TLV data, are equal when every other field matches.
        return Objects.equal(frequency, another.frequency) &&
                Objects.equal(value, another.value) &&
                Objects.equal(off, another.off) &&
                Objects.equal(lost, another.lost) &&
                Objects.equal(test, another.test) &&
                Objects.equal(alarm, another.alarm) &&
                Objects.equal(smartAlarm, another.smartAlarm) &&
                Objects.equal(preferred, another.preferred);
    }

    @Override
    public int hashCode() {
        // preferred is left out of the hash while equals still checks it; equal objects therefore
        // always produce equal hashes.
        return Objects.hashCode(frequency, value, off, lost, test, alarm, smartAlarm);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper("TrackingMode")
                .add("tracker", serial)
                .add("value", value)
                .add("period", frequency)
                .add("preferred", preferred)
                .add("off", off)
                .add("alarm", alarm)
                .add("smart", smartAlarm)
                .add("lost", lost)
                .add("test", test)
                .add("params", params)
                .toString();
    }

    /**
     * Removes every stored mode row of the given tracker.
     */
    static void deleteAll(final String serial) {
        deleteAll(CloudTrackerMode.class,
                String.format("%s=?", SERIAL_FIELD),
                serial);
    }

    /**
     * Sorted in SQL by the frequency column in ascending order, the same order COMPARATOR gives,
     * so the smallest period comes first.
     */
    static List<CloudTrackerMode> listAll(final String serialNumber) {
        final String ORDER_BY = String.format("%s ASC", FREQUENCY_FIELD);
        return Select
                .from(CloudTrackerMode.class)
                .where(Condition.prop(SERIAL_FIELD).eq(serialNumber))
                .orderBy(ORDER_BY)
                .list();
    }

    @Nullable
    static CloudTrackerMode get(final String trackerSerial) {
        // The query sets no order, so when several modes are stored the one returned is whichever
        // the database yields first; the result is null when the tracker has none.
        final List<CloudTrackerMode> modes = Select.from(CloudTrackerMode.class)
                .where(Condition.prop(SERIAL_FIELD).eq(trackerSerial))
                .list();
        return modes.isEmpty() ? null : modes.get(0);
    }

}
