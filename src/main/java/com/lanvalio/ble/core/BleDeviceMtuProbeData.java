/*
 * Builds and checks echo probe packets laid out as a command byte, a type byte, a 16-bit
 * little-endian length, then a value made of a 20-byte SHA-1 digest followed by the random bytes
 * it was computed from. generate fills such a packet with fresh random bytes and hands it to the
 * constructor. The constructor parses a packet, including an echoed reply that may carry an extra
 * status byte after the command. It marks the packet valid only when the command, type and length
 * match what is expected and the digest matches the random bytes. The text returned by toString is
 * fixed once, at construction.
 */
package com.lanvalio.ble.core;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableBiMap;
import com.lanvalio.appkit.core.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

class BleDeviceMtuProbeData {
    private static final String  DTAG          = "BleDeviceMtuProbeData";

    /**
     * Length of a SHA-1 digest, which leads the TLV value.
     */
    private static final int     HASH_SIZE     = 20;
    private static final int     TLV_STATUS_OK = 0x00;

    private final byte[]         mData;
    private final String         mToStringHelper;
    private final boolean        isValid;

    /**
     * Status codes that may sit in byte 1 of a reply, between the command and type bytes; only the
     * keys are consulted, to detect that byte.
     */
    private static final ImmutableBiMap<Integer, String> mCmdStatusMap = ImmutableBiMap
                    .<Integer, String>builder()
                    .put(TLV_STATUS_OK, "STATUS_OK")
                    .put(0x01, "STATUS_BAD_PARAM")
                    .put(0x02, "STATUS_CMD_UNKNOWN")
                    .put(0x03, "STATUS_CMD_NOP")
                    .put(0xFF, "STATUS_CMD_ERROR_UNKNOWN")
                    .build();

    boolean isValid() {
        return isValid;
    }

    byte[] getPayload() {
        return mData;
    }

    int getSize() {
        return mData != null ? mData.length : 0;
    }

    /**
     * Bad input never throws: every rejection sets isValid false and records the raw bytes in the
     * description. At least 5 bytes are required, and the command in the low six bits of byte 0
     * must equal expectedCmd; a null array reads as command 0.
     */
    BleDeviceMtuProbeData(final int expectedCmd, final int expectedType, final byte[] data) {
        mData = data;

        final int cmd = getCmd(data);

        if ((data == null) || (data.length < 5) || (expectedCmd != cmd)) {
            isValid = false;
            mToStringHelper = MoreObjects.toStringHelper(this)
                            .add("cmd", cmd)
                            .add("ok", false)
                            .add("size", data != null ? data.length : 0)
                            .add("data", toStringData(data))
                            .toString();
            return;
        }

        // Byte 1 counts as a status byte only if it is a known status code and the packet does not
        // also parse cleanly without one. So type 0x01 with a length field equal to length - 4 is
        // read as the type, not as STATUS_BAD_PARAM.
        final boolean isCmdStatus = isCmdStatus(expectedCmd, data)
                        && !(((data[1] & 0xFF) == expectedType)
                        && (ByteBuffer.wrap(data, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == (data.length - 4)));

        final int iType = isCmdStatus ? 2 : 1;
        final int type = data[iType] & 0xFF;
        final int iSize = iType + 1;
        // Read as a signed short, so a length field above 32767 becomes negative and fails the
        // size check below.
        final int size = ByteBuffer.wrap(data, iSize, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

        // The header is 4 bytes, or 5 with a status byte; e.g. a 50-byte packet without status
        // must declare 46.
        final int sizeMax = data.length - (isCmdStatus ? 5 : 4);

        // The value must hold the full digest plus at least one random byte.
        if ((type != expectedType) || (size != sizeMax) || (size < (HASH_SIZE + 1))) {
            isValid = false;
            mToStringHelper = MoreObjects.toStringHelper(this)
                            .add("cmd", cmd)
                            .add("ok", false)
                            .add("size", data.length)
                            .add("data", toStringData(data))
                            .toString();
            return;
        }

        final int iData = iSize + 2;
        final ByteBuffer bb = ByteBuffer.wrap(data, iData, size);
        final byte[] hash = new byte[HASH_SIZE];
        // With size 46 this gives 20 digest bytes and 26 random bytes.
        final byte[] random = new byte[size - HASH_SIZE];

        bb.get(hash, 0, HASH_SIZE);
        bb.get(random, 0, size - HASH_SIZE);

        final StringBuilder sbHash = new StringBuilder();

        sbHash.append("[");
        for (int i = 0; i < HASH_SIZE; i++) {
            sbHash.append(String.format("%02x", hash[i]));
        }
        sbHash.append("]");

        final StringBuilder sbRandom = new StringBuilder();

        sbRandom.append("[");
        for (int i = 0; i < random.length; i++) {
            sbRandom.append(String.format("%02x", random[i]));
        }
        sbRandom.append("]");

        // Any failure to obtain or run the digest leaves the packet invalid instead of
        // propagating.
        boolean ok = false;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            final byte[] sha1str = md.digest(random);
            ok = Arrays.equals(sha1str, hash);
        } catch (Throwable e) {
            ok = false;
        }

        isValid = ok;
        mToStringHelper = MoreObjects.toStringHelper(this)
                        .add("cmd", cmd)
                        .add("ok", ok)
                        .add("size", data.length)
                        .add("hash", sbHash.toString())
                        .add("random", sbRandom.toString())
                        .toString();
    }

    /**
     * size is the whole packet including room for a status byte, so the value gets size - 25
     * random bytes and the array is size - 1 bytes long. For example, size 100 gives 75 random
     * bytes, a 95-byte TLV value and a 99-byte array. Returns null when size is 25 or less or the
     * digest cannot be computed.
     */
    static BleDeviceMtuProbeData generate(final int cmd, final int type, final int size) {

        final int tlvSizeMinHead = 4;
        final int tlvSizeMaxHead = 5; // Room for an optional status byte
        final int tlvSizeHead = tlvSizeMaxHead + HASH_SIZE;

        final int tlvDataSize = size - tlvSizeHead;

        if (tlvDataSize <= 0) {
            Log.e(DTAG, "Request to generate invalid data size: " + size);
            return null;
        }

        final byte[] init = new SecureRandom().generateSeed(tlvDataSize);

        final byte[] hash;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            hash = md.digest(init);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while trying to generate digest", e);
            return null;
        }

        final int tlvSize = tlvDataSize + HASH_SIZE;

        final ByteBuffer bb = ByteBuffer.allocate(tlvSize + tlvSizeMinHead).order(ByteOrder.LITTLE_ENDIAN);
        // The top two bits are set here; parsing masks them off with 0x3F, so cmd must fit in six
        // bits for the packet to pass its own check.
        bb.put((byte)(cmd | 0xC0));
        bb.put((byte) type);
        bb.putShort((short) tlvSize);
        bb.put(hash);
        bb.put(init);

        // Passing the bytes through the constructor gives the result the same validation and
        // description as a received packet.
        return new BleDeviceMtuProbeData(cmd, type, bb.array());
    }

    /**
     * Compares only the low six bits of byte 0; null or empty data never matches.
     */
    static boolean isCmd(final int cmd, final byte[] data) {
        return (data != null) && (data.length > 0) && ((data[0] & 0x3F) == cmd);
    }

    static int getCmd(final byte[] data) {
        return (data != null) && (data.length > 0) ? data[0] & 0x3F : 0;
    }

    private boolean isCmdStatus(final int cmd, final byte[] data) {
        if ((data == null) || (data.length < 2)) {
            return false;
        }

        final int iCmd = data[0] & 0x3F;
        final int status = data[1] & 0xFF;

        return (iCmd == cmd) && mCmdStatusMap.containsKey(status);
    }

    /**
     * Formats each byte as uppercase hex followed by a space, then drops the trailing space; null
     * or empty data gives [].
     */
    private static String toStringData(final byte[] data) {
        final StringBuilder sb = new StringBuilder();

        sb.append("[");
        if (data != null && data.length > 0) {
            final int len = data.length;
            for (int i = 0; i < len; i++) {
                sb.append(String.format("%02X ", data[i]));
            }

            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public String toString() {
        return mToStringHelper;
    }
}
