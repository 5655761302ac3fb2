/*
 * Parses a buffer of TLV records into activity entries and exposes them as an immutable list
 * sorted by TrackerActivity's natural ordering. The constructor checks the header, walks
 * type/length records from byte 2, wraps each type 6 value in a little-endian buffer for
 * TrackerActivity, and skips all other types. Invalid or truncated input gives an empty list
 * rather than an exception.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TrackerTlvActivity extends TrackerTlvCore implements Iterable<TrackerActivity> {

    private final ImmutableList<TrackerActivity> mActivities;

    TrackerTlvActivity(byte[] data) {

        super(data);

        final ImmutableList.Builder<TrackerActivity> builder = ImmutableList.builder();

        /* Sanity check */
        final boolean isTLVFormatValid = data != null &&
                (data.length > 9) &&
                ((data[0] & 0x3f) == 10) &&
                (data[2] == 6);

        // Parsing needs more than 9 bytes, the low six bits of byte 0 equal to 10, and byte 2
        // equal to 6, so the first record is an activity.
        if (isTLVFormatValid) {
            int offset = 2;

            /* TLV format */
            do {
                // Stops when no full type/length header remains; for example, with 12 bytes and
                // offset 11 the length byte would be out of range.
                if (offset + 1 >= data.length) {
                    break;
                }
                final byte type = data[offset];
                // The length is masked to read unsigned, so 0x80 means 128 and not -128.
                final int length = data[offset + 1] & 0xFF;
                offset += 2;

                // A record whose value runs past the end is dropped, along with everything after
                // it.
                if (offset + length > data.length) {
                    break;
                }

                if (type == 6) {
                    ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
                    ((Buffer) buffer.put(data, offset, length)).rewind();
                    builder.add(new TrackerActivity(buffer));
                }
                offset += length;
            } while (offset < data.length);
        }
        // Sorting happens after collection, so the order of records in the buffer does not matter.
        mActivities = FluentIterable.from(builder.build()).toSortedList(Ordering.natural());
    }

    @Nonnull
    @Override
    public String toString() {

        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        // With no parsed activities, the parent's raw-data text is shown instead.
        if (mActivities.isEmpty()) {
            helper.add("data", super.toString());
        } else {
            helper.add("Activities", mActivities);
        }

        return helper.toString();
    }

    /**
     * Return a new FluentIterable that filters out data which does respect a given predicate.
     * A user can then use this method to filter out data which are not parsable.
     *
     * @see com.google.common.collect.Iterables
     */
    public synchronized FluentIterable<TrackerActivity> filter(
            Predicate<? super TrackerActivity> predicate) {

        // Returns a lazy filtered view over the immutable sorted list; the predicate runs during
        // iteration, not here.
        return FluentIterable.from(mActivities).filter(predicate);
    }

    @SuppressWarnings("NullableProblems")
    @Nonnull
    @Override
    public Iterator<TrackerActivity> iterator() {

        return mActivities.iterator();
    }
}
