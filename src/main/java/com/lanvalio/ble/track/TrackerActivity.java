package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * One activity of an activity dump (TLV type 6): its start time (seconds, 4 bytes, little
 * endian) followed by the activity data. Activities sort by start time.
 */
public class TrackerActivity implements Comparable<TrackerActivity> {

    private final long mTimestamp;
    private final byte[] mData;

    /**
     * @param buffer the activity TLV value, little endian, at its start
     */
    TrackerActivity(ByteBuffer buffer) {
        // The seconds are an unsigned 32-bit value, masked into a long before scaling to ms. Fewer
        // than 4 bytes give time 0, and those bytes all become data.
        mTimestamp = (buffer.remaining() >= 4) ? (buffer.getInt() & 0xFFFFFFFFL) * 1000L : 0L;
        // The rest of the buffer is the data; the buffer is left at its limit.
        mData = new byte[buffer.remaining()];
        buffer.get(mData);
    }

    @Override
    public int compareTo(@Nonnull TrackerActivity other) {
        return Long.compare(mTimestamp, other.mTimestamp);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Activity")
                          .add("ts", new DateTime(mTimestamp))
                          .add("data", TrackerTlvCore.toStringData(mData))
                          .toString();
    }
}
