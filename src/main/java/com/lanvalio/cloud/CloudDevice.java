/*
 * Persists the account's device record through Sugar ORM; a device_id of -1 marks a record that
 * has not been filled from the cloud. Identity rests on device_id, serial and type, and name and
 * creation date are left out of equals and hashCode. getCached returns the last stored row, and
 * update copies identity and creation fields from another instance before saving.
 */
package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.orm.SugarRecord;

public class CloudDevice extends SugarRecord {

    private long device_id     = -1; // Default invalid device
    private long created;
    private String name;
    private String serial;
    private String type;

    public boolean isValid() {
        return device_id != -1;
    }

    public long getDeviceId() {
        return device_id;
    }

    public long getCreatedDate() {
        return created;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getSerial() {
        return serial;
    }

    /**
     * Type checks are exact, case-sensitive string matches; a null type makes all three return
     * false.
     */
    public boolean isTriby() {
        return (type != null) && (type.equals("triby"));
    }

    public boolean isAndroid() {
        return (type != null) && (type.equals("android"));
    }

    public boolean isIPhone() {
        return (type != null) && (type.equals("iphone"));
    }

    @Override
    public boolean equals(Object o) {
        if ( ! (o instanceof CloudDevice)) return false;
        final CloudDevice other = (CloudDevice) o;
        return Objects.equal(device_id, other.device_id) &&
               Objects.equal(serial   , other.serial   ) &&
               Objects.equal(type     , other.type     );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device_id, serial, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("created", created)
                .toString();
    }

    public static void deleteAll() {
        SugarRecord.deleteAll(CloudDevice.class);
    }

    public static CloudDevice getCached() {
        return SugarRecord.last(CloudDevice.class);
    }

    /**
     * The name is not copied, so a locally set name survives an update; a null argument leaves the
     * record unchanged and unsaved.
     */
    public void update(CloudDevice o) {
        if (o == null) return;
        device_id = o.device_id;
        created   = o.created;
        serial    = o.serial;
        type      = o.type;
        save();
    }
}
