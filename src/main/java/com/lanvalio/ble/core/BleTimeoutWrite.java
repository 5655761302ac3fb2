/*
 * Marks a timed write on one characteristic, timestamped at construction.
 */
package com.lanvalio.ble.core;

import java.util.UUID;

final class BleTimeoutWrite extends BleTimeoutOp {
    BleTimeoutWrite(BleDevice device, UUID service, UUID characteristic) {
        super(device, service, characteristic);
    }
}
