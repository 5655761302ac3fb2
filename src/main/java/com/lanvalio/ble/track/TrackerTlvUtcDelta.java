/*
 * Holds a raw TLV frame and adds nothing to the inherited TrackerTlvCore behaviour.
 */
package com.lanvalio.ble.track;

class TrackerTlvUtcDelta extends TrackerTlvCore {

    TrackerTlvUtcDelta(byte[] data) {
        super(data);
    }

}
