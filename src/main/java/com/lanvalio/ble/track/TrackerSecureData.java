package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

/**
 * Defines the Access to the Data secure service, which is used to store
 * authentication information.<br>
 *
 * <ul>
 * Fields are:
 * <li>Associated: 1 byte  (offset 0)</li>
 * <li>Random number: 8 bytes (offset 1)</li>
 * <li>Id: 6 bytes (offset 9)</li>
 * </ul>
 *
 */
public class TrackerSecureData {

    private final byte[] mData;

    /**
     * The array is kept as passed, not copied. It needs at least 15 bytes or the ID accessors
     * throw ArrayIndexOutOfBoundsException.
     */
    public TrackerSecureData(byte[] mData) {
        this.mData = mData;
    }

    /* Field accessor */

    /** Return the association mode as an integer */
    @SuppressWarnings("WeakerAccess")
    public int parseAssociated() {
        // Bytes are signed, so a stored 0xFF reads back as -1.
        return mData[0];
    }

    /* Field accessor */

    /** Return true if the device is associated. Else return false. */
    @SuppressWarnings("unused")
    public boolean isAssociated() {
        return mData[0] == 1;
    }

    /**
     * Bytes 9 to 14 holding 01 02 03 04 05 06 format as "06:05:04:03:02:01". Negative bytes still
     * print as two hex digits.
     */
    public String parseIDAsMac() {

        /* ID is stored in bytes 9 to 14, least significant byte first. */
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                             mData[14],
                             mData[13],
                             mData[12],
                             mData[11],
                             mData[10],
                             mData[9]);
    }

    /**
     * A literal "fff0" goes between the upper and lower three bytes, in lowercase. For example, 01
     * 02 03 04 05 06 gives "060504fff0030201".
     */
    public String parseIDAsSerial() {

        /* ID is stored in bytes 9 to 14, least significant byte first. */
        return String.format("%02x%02x%02xfff0%02x%02x%02x",
                             mData[14],
                             mData[13],
                             mData[12],
                             mData[11],
                             mData[10],
                             mData[9]);
    }

    /**
     * Bytes 1 to 8 are printed in reverse order as 16 uppercase hex characters.
     */
    public String parseRandomAsString() {

        return String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                             mData[8],
                             mData[7],
                             mData[6],
                             mData[5],
                             mData[4],
                             mData[3],
                             mData[2],
                             mData[1]);
    }

    /**
     * Return the raw data.<br>
     * <b>Note</b>: the data array is mutable. A user should use it only for read
     * access.
     */
    public byte[] getValue() {

        return mData;
    }

    /**
     * This writes into the shared array, so it also changes what getValue returned earlier.
     */
    @SuppressWarnings("unused")
    TrackerSecureData setAssociated(final boolean enable) {

        mData[0] = enable ? (byte) 1 : (byte) 0;

        return this;
    }

    /**
     * Only the low 8 bits of flag are kept, so 257 is stored as 1 and isAssociated then returns
     * true.
     */
    @SuppressWarnings("WeakerAccess")
    public TrackerSecureData setFlag(final int flag) {

        mData[0] = (byte) flag;

        return this;
    }

    @Override
    public String toString() {

        // The ID accessors run here too, so toString throws on arrays shorter than 15 bytes.
        return MoreObjects.toStringHelper(this)
                          .add("ID", parseIDAsMac())
                          .add("serial", parseIDAsSerial())
                          .add("Associated", parseAssociated() == 1)
                          .toString();
    }

}
