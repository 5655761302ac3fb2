package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;
import com.lanvalio.appkit.core.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Tracking Mode with its Params.
 * Params consist of concatenated TLV with the structure:
 * {TYPE : 1 byte } {LEN : 1 byte } {VALUE : LEN bytes}.
 */

class TrackingModeTag {

    private static final String DTAG = "TrackingModeTag";

    /**
     * Holds one parsed TLV entry while update merges parameter lists; toString supports logging.
     */
    private static final class Tlv {
        private final int type;
        private final int len;
        private final byte[] value;

        Tlv(int type, int len, byte[] value) {
            this.type = type;
            this.len = len;
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            return MoreObjects.toStringHelper(this).add("type", type)
                                       .add("len", len)
                                       .add("value", BinaryUtil.prettyStringFrom(value))
                                       .toString();
        }
    }

    /**
     * Appears only in log messages.
     */
    private String mac;
    private final int mode;
    /**
     * Replaced by update; getParams hands out this exact array rather than a copy.
     */
    private byte[] params;

    TrackingModeTag(String mac, int mode, byte[] params) {
        this.mac = mac;
        this.mode = mode;
        this.params = params;
    }

    int getMode() {
        return mode;
    }

    byte[] getParams() {
        return params;
    }

    /**
     * Only this.params can change; this.mode is final, and the mode argument is used only when
     * there is no usable stored list. A null or empty argument leaves the stored params as they
     * are.
     */
    void update(int mode, byte[] params) {

        Log.i(DTAG, "Old Tracking Mode params: " + BinaryUtil.prettyStringFrom(params));

        if (params != null && params.length > 0) {
            // An argument shorter than three bytes cannot hold a TLV with a value, so it is logged
            // and the stored params are kept.
            if(params.length< 3){
                String paramsString= BinaryUtil.prettyStringFrom(params);
                Log.w(DTAG, "Invalid old Tracking mode params for " + mac + " params " + paramsString );
            } else if (this.params != null && this.params.length >= 3) {
                // merge both TLV lists, entries of the current params win on equal types
                Map<Integer, Tlv> tlvMap = new LinkedHashMap<>();

                // Type and length are read as unsigned (0 to 255), and the loop needs two header
                // bytes left. The step of len + 2 moves to the next entry's header.
                for (int i = 0, type, len; i + 1 < params.length; i += len + 2) {
                    type = ((int) params[i]) & 0xFF;
                    len = ((int) params[i + 1]) & 0xFF;
                    // A truncated last entry ends the parse, and its bytes are dropped from the
                    // merged result.
                    if (i + 2 + len > params.length) break;
                    byte[] value = new byte[len];
                    ByteBuffer.wrap(params, i + 2, len).get(value, 0, len);
                    Tlv tlv = new Tlv(type, len, value);
                    tlvMap.put(type, tlv);
                }

                // Putting stored entries after incoming ones lets them replace values of the same
                // type. The LinkedHashMap keeps the key's first insertion position, so order
                // follows the incoming list first.
                for (int j = 0, type, len; j + 1 < this.params.length; j += len + 2) {
                    type = ((int) this.params[j]) & 0xFF;
                    len = ((int) this.params[j + 1]) & 0xFF;
                    if (j + 2 + len > this.params.length) break;
                    byte[] value = new byte[len];
                    ByteBuffer.wrap(this.params, j + 2, len).get(value, 0, len);
                    Tlv tlv = new Tlv(type, len, value);
                    tlvMap.put(type, tlv);
                }

                // Worked example: incoming {01 01 AA 02 01 BB} and stored {02 01 CC 03 00} give
                // the map 1→AA, 2→CC, 3→empty. totalSize is 3+3+2 = 8, and the result is {01 01 AA
                // 02 01 CC 03 00}.
                int totalSize = 0;
                for (Map.Entry<Integer, Tlv> entry : tlvMap.entrySet()) {
                    totalSize += entry.getValue().len;
                    totalSize += 2;
                }

                // The byte order has no effect here, because only single bytes and byte arrays are
                // written.
                ByteBuffer bb = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
                for (Map.Entry<Integer, Tlv> entry : tlvMap.entrySet()) {
                    Tlv tlv = entry.getValue();
                    bb.put((byte) tlv.type)
                      .put((byte) tlv.len)
                      .put(tlv.value);
                }

                this.params = bb.array();
            } else {
                // With no usable stored list, the argument is adopted only when its mode matches
                // the stored mode; otherwise the params are cleared to null.
                this.params = (this.mode == mode ? params : null);
            }
        } else {
            Log.i(DTAG, "Empty old Tracking mode params for " + mac);
        }

        Log.i(DTAG, "New Tracking Mode params: " + BinaryUtil.prettyStringFrom(this.params));
    }


}
