package com.lanvalio.ble.core;

/**
 * Non public class that represents the configuration for a connection
 * timeout.
 *
 */
final class BleTimeoutConnect extends BleTimeoutOp {
    /**
     * Connect timeouts carry only the device. The other two BleTimeoutOp arguments stay null.
     */
    BleTimeoutConnect(final BleDevice device) {
        super(device, null, null);
    }
}
