/*
 * Stores the RSSI interval in the inherited timestamp slot, read back by getInterval.
 */
package com.lanvalio.ble.core;

class BleTimeoutReadRssi extends BleTimeoutOp {
    BleTimeoutReadRssi(BleDevice device, long interval) {
        super(device, interval, null, null);
    }

    long getInterval() {
        return getTimestamp();
    }
}
