/*
 * Marks a timed read on one characteristic, timestamped at construction.
 */
package com.lanvalio.ble.core;

import java.util.UUID;

final class BleTimeoutRead extends BleTimeoutOp {
    BleTimeoutRead(BleDevice device, UUID service, UUID characteristic) {
        super(device, service, characteristic);
    }
}
