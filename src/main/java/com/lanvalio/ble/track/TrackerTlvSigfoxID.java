/*
 * Extracts a four-byte identifier from a frame whose third and fourth bytes are 2 and 4, and
 * stores it as an uppercase hex string. hasID tells callers whether getID returns a value or null,
 * and toString adds the ID only when present.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/*
TLV format specification for Sigfox ID are :
Sigfox ID : {CMD : 1 byte } {LEN : 1 byte } {ID: 4 bytes}
*/

class TrackerTlvSigfoxID extends TrackerTlvCore {

    private final boolean hasID;
    private final String ID;

    TrackerTlvSigfoxID(byte[] data) {
        super(data);

        // All bytes from the payload offset through payload offset + 3 must exist, so a short
        // frame gives hasID false and never indexes out of range.
        hasID = (data != null && data.length > 4 && data[2] == 2 && data[3] == 4
                 && data.length >= getTLVPayloadOffset() + 4);

        if (hasID) {
            int TLVPayloadOffset = getTLVPayloadOffset();
            byte[] ID4bytes = new byte[4];
            ID4bytes[3] = data[TLVPayloadOffset + 3];
            ID4bytes[2] = data[TLVPayloadOffset + 2];
            ID4bytes[1] = data[TLVPayloadOffset + 1];
            ID4bytes[0] = data[TLVPayloadOffset];
            // ByteBuffer reads big-endian by default and %X drops leading zeros, so payload bytes
            // 00 1A 2B 3C become "1A2B3C".
            ID = String.format("%X", ByteBuffer.wrap(ID4bytes).getInt());
        } else {
            ID = null;
        }
    }

    boolean hasID() {
        return hasID;
    }

    String getID() {
        return ID;
    }

    @Override
    @Nonnull
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                                                       .add("cmd", getCmdName());
        if (hasID) helper.add("ID", ID);
        return helper.toString();
    }

    @Override
    int getTLVTypeOffset() {
        return 2;
    }
}
