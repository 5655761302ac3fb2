package com.lanvalio.ble.track;

/**
 * TLV power mode manager
 */

final class TrackerTlvPowerMode extends TrackerTlvBoolean {

    /**
     * All decoding is inherited from TrackerTlvBoolean.
     */
    TrackerTlvPowerMode(byte[] data) {
        super(data);
    }
}
