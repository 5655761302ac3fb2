package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Status of a streamed activity dump (CMD_ACTIVITY_DUMP_STREAMED), read from the TLV status:
 * <ul>
 * <li>Byte 0: command, byte 1: status</li>
 * <li>TLV type 7: start time of the stream (seconds, 4 bytes, little endian)</li>
 * <li>TLV type 20: number of activity samples that will be streamed (little endian)</li>
 * </ul>
 * The samples then come as notifications on the stream characteristic, ended by an empty one.
 */
class TrackerActivityStreamInfo extends TrackerTlvCore {

    private final boolean isValid;
    private long mStartTime = 0L;
    private int mActivityCount = 0;

    TrackerActivityStreamInfo(byte[] data) {
        super(data);

        boolean hasStartTime = false;
        if (isCmdStatus()) {
            // Entries start after the command and status bytes. Each is a type byte, a length
            // byte, then the value.
            int offset = 2;
            // Both header bytes must be present; a lone trailing byte is ignored.
            while (offset + 1 < data.length) {
                final int type = data[offset] & 0xFF;
                final int length = data[offset + 1] & 0xFF;
                offset += 2;
                // A value running past the end stops parsing; values read before it are kept.
                if (offset + length > data.length) {
                    break;
                }
                long value = 0L;
                // Little endian: bytes 10 27 00 00 give 0x2710 = 10000. A length of 0 gives 0.
                for (int i = length - 1; i >= 0; i--) {
                    value = (value << 8) | (data[offset + i] & 0xFF);
                }
                // A repeated type overwrites the earlier value; unknown types are skipped.
                if (type == TLV_TYPE_TIMESTAMP) {
                    mStartTime = value * 1000L;
                    hasStartTime = true;
                } else if (type == TLV_TYPE_ACTIVITY_COUNT) {
                    mActivityCount = (int) value;
                }
                offset += length;
            }
        }
        // Only the start time decides validity; a missing count stays 0, meaning no activity.
        isValid = hasStartTime;
    }

    boolean isValid() {
        return isValid;
    }

    /**
     * @return the start time of the stream (ms)
     */
    long getStartTime() {
        return mStartTime;
    }

    int getActivityCount() {
        return mActivityCount;
    }

    boolean hasActivity() {
        return mActivityCount > 0;
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("ActivityStream")
                          .add("status", getStatusName())
                          .add("start", mStartTime)
                          .add("count", mActivityCount)
                          .toString();
    }
}
