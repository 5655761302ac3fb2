/*
 * Decodes a location packet: it skips the command byte, the status byte when isCmdStatus accepts
 * the command and status, and a type and length pair, then reads two little-endian floats
 * (latitude, longitude) and one unsigned uncertainty byte. All values and the string are fixed at
 * construction; a packet too short leaves zeros and a hex-only string.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;

/**
 * TLV = current location.
 *
 * [LATITUDE=4][LONGITUDE=4][UNCERTAINTY=1]
 */
final class TrackerTlvLocation extends TrackerTlvCore {

    private final float lat;
    private final float lng;
    private final int uncertainty;

    /*
     * Internal String
     */
    private final String mToStringHelper;

    /**
     * Authorized constructor
     * @param data the tlv data to be parsed
     */
    TrackerTlvLocation(final byte[] data) {
        super(data);

        // 12 bytes minimum, 13 with a status byte
        if ((null != data) && (data.length >= (isCmdStatus() ? 13 : 12))) {
            // With a status, a 13-byte packet gives offset 4 and indices 4..12 are read; without
            // one, offset 3 and indices 3..11. The type and length bytes are skipped unchecked.
            int offset = (isCmdStatus() ? 2 : 1) + 2; // cmd byte, maybe status, then T and L
            // The buffer holds exactly the 9 bytes: 4 latitude, 4 longitude, 1 uncertainty.
            final ByteBuffer buf = ByteBuffer.wrap(data, offset, 9).order(ByteOrder.LITTLE_ENDIAN);
            this.lat = buf.getFloat();
            this.lng = buf.getFloat();
            // Masked so a byte such as 0xC8 yields 200, not -56.
            this.uncertainty = buf.get() & 0xFF;

            // Build fancy string for dataObject
            mToStringHelper = MoreObjects.toStringHelper(this)
                    .add("lat",         lat)
                    .add("lng",         lng)
                    .add("uncertainty", uncertainty)
                    .add("data",        super.toString())
                    .toString();
        } else {
            // The getters cannot tell these zeros from a parsed 0,0 location with uncertainty 0.
            this.lat = 0F;
            this.lng = 0F;
            this.uncertainty = 0;
            mToStringHelper = MoreObjects.toStringHelper(this)
                    .add("data",        super.toString())
                    .toString();
        }
    }

    /**
     * The stored float is widened to double, so the value keeps float precision.
     */
    double getLatitude() {
        return lat;
    }


    double getLongitude() {
        return lng;
    }


    double getUncertainty() {
        return (double) uncertainty;
    }


    @Nonnull
    @Override
    public String toString() {
        return mToStringHelper;
    }

}
