package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;
import com.lanvalio.appkit.core.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * TLV = Data blob, echoed back to the host.
 * Includes the SHA-1 hash of the data blob
 *
 * The method {@code #generate} can be called to create a formatted generator that
 * matches the required.
 *
 * Request : A3010E 2D [2D{ 0D{hash(20)+data}] CB
 *
 * 0d : data TLV {
 * [0-19]   Data hash 160-bits
 * [20...]  Random data
 *            - 0d + 2d = 3bytes
 *            - 2d actual size = 20 + random data size
 *            - header = 25
 * total size = 2d
 */
public class TrackerTlvEcho extends TrackerTlvCore {

    /* Tag */
    private static final String DTAG = "TLVDataEcho";

    /**
     * Size expected for the hash: 20 is the default response size expected
     * for the hash : SHA-1(data) so in our case 160 bits
     */
    private static final int HASH_SIZE = 20;

    /**
     * Whether the echoed hash matches the echoed random data
     */
    private final boolean isValid;

    /*
     * Internal String
     */
    private final String mToStringHelper;

    /**
     * Constructor for dataTLV
     *
     * @param data the tlvData to be parsed  e.g.
     * - no error: A3[010E(TLV.T)][2D(TLV.L)][0D(data TLV.T)0A(data TLV.L)...]CB(CRC8)]  : OR
     * - error: A3 010E 02 [01 00 01] CB(CRC8)
     */
    TrackerTlvEcho(final byte[] data) {
        super(data);

        boolean isValid = false;
        // Five bytes cover the command byte, an optional status byte, the type byte and the two
        // length bytes.
        if (data != null && data.length >= 5) {
            // A known status byte after the command shifts the inner TLV by one.
            int offset = isCmdStatus() ? 2 : 1;
            final int t = data[offset] & 0xFF;
            // Unlike other TLVs here, this length is 16 bits little-endian. getShort is signed, so
            // values above 32767 turn negative and fail the check below.
            final ByteBuffer dataBuffer = ByteBuffer.wrap(data, offset + 1, 2).order(ByteOrder.LITTLE_ENDIAN);
            final short l = dataBuffer.getShort();
            // The blob needs the 20 hash bytes plus at least one data byte, and must fit in the
            // bytes after the header. Example: l = 0x2D (45) is 20 hash bytes followed by 25 data
            // bytes.
            if ((t == TLV_TYPE_DATA_BLOB) && (l >= HASH_SIZE + 1) && (l <= data.length - (offset + 3))) {
                offset += 3;
                final ByteBuffer dataBuf = ByteBuffer.wrap(data, offset, l);
                final byte[] hash = new byte[HASH_SIZE];
                final byte[] randomData = new byte[l - HASH_SIZE];
                dataBuf.get(hash, 0, HASH_SIZE);
                dataBuf.get(randomData, 0, l - HASH_SIZE);

                // Build Hash value as string
                final StringBuilder hashValue = new StringBuilder();
                hashValue.append("[");
                for (int i = 0; i < HASH_SIZE; i++) {
                    hashValue.append(String.format("%02x", hash[i]));
                }
                hashValue.append("]");

                // Build Data value as string
                final StringBuilder dataValue = new StringBuilder();
                dataValue.append("[");
                for (int i = 0; i < randomData.length; i++) {
                    dataValue.append(String.format("%02x", randomData[i]));
                }
                dataValue.append("]");

                // Check if the hash is correct; a digest failure leaves the data invalid
                try {
                    // Any digest failure, including a missing SHA-1 provider, leaves isValid
                    // false.
                    isValid = Arrays.equals(MessageDigest.getInstance("SHA-1").digest(randomData), hash);
                } catch (Throwable t2) {
                }
                this.isValid = isValid;

                // Build fancy string for dataObject
                mToStringHelper = MoreObjects.toStringHelper(this)
                        .add("ok", isValid)
                        .add("hash",  hashValue.toString())
                        .add("random", dataValue.toString())
                        .toString();
            } else {
                this.isValid = false;
                mToStringHelper = MoreObjects.toStringHelper(this)
                        .add("data", super.toString())
                        .toString();
            }
        } else {
            this.isValid = false;
            mToStringHelper = MoreObjects.toStringHelper(this)
                    .add("data", super.toString())
                    .toString();
        }
    }


    public boolean isValid() {
        return isValid;
    }

    /**
     * Generates an echo request whose whole packet has the given size.
     * @param size the total packet size
     * @return the request, or {@code null} if the size is too small or hashing failed
     */
    static TrackerTlvEcho generate(final int size) {

        // Generate a seed of a given size,
        final int seedSize = size - (1 + 3 + HASH_SIZE + 1);
        if (seedSize <= 0) {
            Log.e(DTAG, "Request to generate invalid data size: " + size);
            return null;
        }
        final byte[] seed = new SecureRandom().generateSeed(seedSize);

        // Create the hash for that seed
        final byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-1").digest(seed);
        } catch (Throwable t) {
            Log.e(DTAG, "Exception while trying to generate digest", t);
            return null;
        }

        // Generate the object with tlvData field first
        final ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 2 + seedSize + HASH_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // 0xD1 has high bits 11 and command 17 (CMD_DATA_ECHO). Its second byte is type 13, which
        // is not a listed status, so the constructor reads the TLV from offset 1. Hash comes
        // before seed, the order the parser expects.
        buffer
                .put((byte) 0xD1)
                .put((byte) TLV_TYPE_DATA_BLOB)
                .putShort((short) (seedSize + HASH_SIZE))
                .put(hash)
                .put(seed);

        // Create & return a dataObject with the generated data
        return new TrackerTlvEcho(buffer.array());
    }

    @NonNull
    @Override
    public String toString() {
        return mToStringHelper;
    }
}
