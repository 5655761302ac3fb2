/*
 * Records one BLE operation by device, optional service and optional characteristic, plus a time
 * in milliseconds taken at construction unless given explicitly. Subclasses mark the kind of
 * operation. Equality and hashing ignore the timestamp but require the exact same runtime class,
 * so a read and a write on the same characteristic stay distinct, while two writes on it made at
 * different times compare equal.
 */
package com.lanvalio.ble.core;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.UUID;

class BleTimeoutOp {
    private final long ts;
    private final BleDevice device;
    private final UUID service;
    private final UUID characteristic;

    /**
     * Stores ts exactly as given; BleTimeoutReadRssi passes an interval here instead of a clock
     * time.
     */
    BleTimeoutOp(BleDevice device, long ts, UUID service, UUID characteristic) {
        this.ts = ts;
        this.device = device;
        this.service = service;
        this.characteristic = characteristic;
    }

    BleTimeoutOp(BleDevice device, UUID service, UUID characteristic) {
        this(device, System.currentTimeMillis(), service, characteristic);
    }

    UUID getService() {
        return service;
    }

    UUID getCharacteristic() {
        return characteristic;
    }

    BleDevice getDevice() {
        return device;
    }

    long getTimestamp() {
        return ts;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        // Comparing getClass rather than using instanceof keeps different subclasses unequal even
        // when their fields match.
        if (other == null || other.getClass() != getClass())
            return false;

        BleTimeoutOp that = (BleTimeoutOp) other;
        return Objects.equal(device, that.device) &&
                Objects.equal(service, that.service) &&
                Objects.equal(characteristic, that.characteristic);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device, service, characteristic);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("device", device)
                .add("service", service)
                .add("characteristic", characteristic)
                .toString();
    }
}
