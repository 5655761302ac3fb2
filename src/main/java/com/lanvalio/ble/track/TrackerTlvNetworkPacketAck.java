/*
 * Reads an acknowledgement frame. The constructor walks the TLV entries that follow a one- or
 * two-byte header and keeps two values: the bytes of a type 33 entry as the packet id, and whether
 * a type 35 entry starts with a zero byte. The description is built once here and returned by
 * toString. isValid reports whether an id was found, and only then can getId be called.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

class TrackerTlvNetworkPacketAck extends TrackerTlvCore {

    private ByteBuffer id = null;
    private final String toStringHelper;

    TrackerTlvNetworkPacketAck(byte[] data) {
        super(data);

        // Frames of six bytes or fewer are not parsed, so id stays null and isValid returns false.
        if(data.length <= 6) {

            toStringHelper= MoreObjects.toStringHelper(this)
                                       .add("data", super.toString())
                                       .toString();
        } else {

            int TLVOffset = (isCmdStatus() ? 2 : 1);

            int TLVType, TLVLength, TLVPayloadOffset;

            boolean status = false;

            do {
                TLVType = ((int) data[TLVOffset]) & 0xFF;
                TLVLength = ((int) data[TLVOffset + 1]) & 0xFF;
                TLVPayloadOffset = TLVOffset + 2;

                // An entry whose declared length runs past the end stops the scan, and the values
                // found so far are kept.
                if (TLVPayloadOffset + TLVLength > data.length) break;

                switch (TLVType) {
                    case 33: // packet id
                        try {
                            id = ByteBuffer.allocate(TLVLength);
                            id.put(data, TLVPayloadOffset, TLVLength);
                        } catch (Throwable e) {
                            id = null;
                        }
                        break;
                    case 35: // acquisition status, 0 means success
                        status = (TLVLength > 0 && data[TLVPayloadOffset] == 0);
                        break;
                }

                // Worked example: for bytes {c, s, 33, 2, a, b, 35, 1, 0} with isCmdStatus true,
                // the scan reads the id {a, b} at offset 2, then the status at offset 6 (payload
                // 0, so succeeded), then stops at offset 9.
                TLVOffset += 2 + TLVLength;

            } while (TLVOffset + 1 < data.length);

            MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                                                           .add("succeeded", status);

            if (id != null) helper.add("id", toStringData(id.array()));

            toStringHelper = helper.toString();
        }
    }

    boolean isValid() {
       return id != null;
    }

    /**
     * This throws NullPointerException when no id was parsed, so check isValid first; the buffer's
     * own backing array is returned.
     */
    byte[] getId() {
        return id.array();
    }

    @Override
    @Nonnull
    public String toString() {
        return toStringHelper;
    }
}
