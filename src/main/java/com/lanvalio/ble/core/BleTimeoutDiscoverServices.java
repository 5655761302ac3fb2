/*
 * Marks a timed service discovery for a device, with no service or characteristic.
 */
package com.lanvalio.ble.core;

final class BleTimeoutDiscoverServices extends BleTimeoutOp {
    BleTimeoutDiscoverServices(BleDevice device) {
        super(device, null, null);
    }
}
