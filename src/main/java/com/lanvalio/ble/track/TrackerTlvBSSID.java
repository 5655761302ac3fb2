/*
 * Reads six bytes from the parent's payload offset and formats them as a colon-separated
 * upper-case hex BSSID, for example 0A:1B:2C:3D:4E:5F.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;
import com.google.common.io.BaseEncoding;

import javax.annotation.Nonnull;

class TrackerTlvBSSID extends TrackerTlvCore {

    TrackerTlvBSSID(byte[] data) {
        super(data);
    }

    String getBSSID () {
        StringBuilder value = new StringBuilder();

        byte[] data = getData();
        int start = getTLVPayloadOffset();
        int end = start + 6;
        // When fewer than six payload bytes are present, an empty string is returned instead of a
        // partial address.
        if (data.length < end) {
            return value.toString();
        }
        do {
            value.append(BaseEncoding.base16().encode(data, start, 1));
            start++;
            // No colon follows the last byte, so six bytes give five separators.
            if (start != end) {
                value.append(":");
            }
        } while (start < end);
        return value.toString();
    }


    @Nonnull
    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this)
                          .add("cmd", getCmdName())
                          .add("bssid", getBSSID())
                          .toString();
    }
}
