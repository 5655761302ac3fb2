/*
 * Decodes an activity-reports TLV buffer into a start time and a list of 6-byte
 * TrackerActivityReport entries, each stamped 30 minutes after the previous one. The constructor
 * tries three layouts in order: a full header with reports, a header only, and a shorter form with
 * type 7 at byte 1. Anything else gives a start time of epoch zero and no reports. The report
 * list, the partial flag and the string form are all fixed at construction, and the query methods
 * only read them.
 */
package com.lanvalio.ble.track;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;

/**
 * Valid structure:
 * <ul>
 * <li>Byte 0: command</li>
 * <li>Byte 2: TLV type 7, followed at byte 4 by the start timestamp
 * (seconds, 4 bytes, little endian)</li>
 * <li>Byte 8: TLV type 9, followed from byte 10 by 6-byte reports,
 * each one covering 30 minutes</li>
 * </ul>
 */
public class TrackerTlvActivityReports extends TrackerTlvCore
                                        implements Iterable<TrackerActivityReport> {

    private static final String DTAG = "TrackerActivityReportsData";

    /**
     * Matches a null report, or one whose run, walk, eat, other, not-on-pet and duration values
     * are all zero.
     */
    private static final Predicate<TrackerActivityReport> mPartialReportsDataFilter
            = new Predicate<TrackerActivityReport>() {
        /**
         * @see Predicate(Object)
         */
        @SuppressWarnings({"RedundantIfStatement", "EmptyMethod"})
        @Override
        public boolean apply(@NullableDecl final TrackerActivityReport input) {

            if (input == null) {
                return true;
            }

            if (input.getRun() != 0 ||
                    input.getWalk() != 0 ||
                    input.getEat() != 0 ||
                    input.getOther() != 0 ||
                    input.getNotOnPet() != 0 ||
                    input.getDuration() != 0 ) {
                return false;
            } else {
                return true;
            }
        }
    };


    /**
     * Filled once in the constructor, so toString returns the same text on every call.
     */
    private final MoreObjects.ToStringHelper mToStringHelper
            = MoreObjects.toStringHelper("ActivityReports");

    /**
     * True only when the list is non-empty and at least one report is null or all-zero.
     */
    private final boolean mIsPartial;
    private final DateTime mStartTimestamp;
    private final FluentIterable<TrackerActivityReport> mReports;

    TrackerTlvActivityReports(byte[] data) {

        super(data);

        final ImmutableList.Builder<TrackerActivityReport> builder = ImmutableList.builder();

        /* Data sanity check */
        final boolean isTLVFormatValid = data != null &&
                (data.length >= 16) &&
                ((data[0] & 0x3f) == 12) &&
                (data[2] == 7) &&
                (data[8] == 9);

        // The first layout needs at least 16 bytes: a 10-byte header plus one 6-byte report.
        if (isTLVFormatValid) {

            // The start is a little-endian 32-bit seconds count at bytes 4 to 7, multiplied by
            // 1000L for milliseconds; getInt() is signed, so a raw value above 0x7FFFFFFF becomes
            // a negative time.
            long timestamp = ByteBuffer.wrap(data, 4, 4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt() * 1000L;

            mStartTimestamp = new DateTime(timestamp);

            /* We have at least one report */
            int offset = 10;
            // Counts reports so each one is stamped at start plus 1800 s times its index; for
            // example, index 2 gets start + 3,600,000 ms.
            int reportOffset = 0;
            do {
                // ByteBuffer.wrap throws when fewer than 6 bytes remain, and the catch ends the
                // loop; for example, a 20-byte buffer yields one report, from bytes 10 to 15, and
                // bytes 16 to 19 are ignored.
                try {
                    /* 1. Prepare the report buffer */
                    ByteBuffer buffer = ByteBuffer.wrap(data, offset, 6);
                    /* 2. parse the report */
                    TrackerActivityReport report = new TrackerActivityReport(
                            timestamp + (1800 * 1000L * reportOffset), buffer);
                    /* 3. Add it to the list*/
                    builder.add(report);
                    offset += 6;
                    reportOffset++;
                } catch (Throwable e) {
                    /* Very likely a end of data notification. Stop loop. */
                    offset = data.length;
                }
            } while (offset < data.length);
        } else if (data != null &&
                  (data.length >= 9) &&
                  ((data[0] & 0x3f) == 12) &&
                  (data[2] == 7) &&
                  (data[8] == 9)) {

            // Header-only layout of 9 to 15 bytes: the timestamp sits at the same position, and no
            // reports are read.
            long timestamp = ByteBuffer.wrap(data, 4, 4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt() * 1000L;

            mStartTimestamp = new DateTime(timestamp);
        } else if (data != null &&
                   (data.length >= 7) &&
                    data[1] == 7) {


            // With the type at byte 1 instead of 2, the timestamp is read one byte earlier, from
            // bytes 3 to 6.
            long timestamp = ByteBuffer.wrap(data, 3, 4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt() * 1000L;

            mStartTimestamp = new DateTime(timestamp);
        } else {
            // Null or unrecognised input falls back to epoch zero, so mStartTimestamp is never
            // null.
            mStartTimestamp = new DateTime(0L);
        }

        mReports = FluentIterable.from(builder.build()); /* Unmodifiable copy */
        mIsPartial = !(mReports.isEmpty()) && mReports.anyMatch(mPartialReportsDataFilter);

        mToStringHelper.add("Timestamp", mStartTimestamp);

        // Without reports, the raw data is printed instead of a count.
        if (mReports.isEmpty()) {
            mToStringHelper.add("data", super.toString());
        } else {
            mToStringHelper.add("Count", mReports.size()).add("Reports", mReports);
        }
    }

    @Nonnull
    @Override
    public String toString() {

        return mToStringHelper.toString();
    }

    public final FluentIterable<TrackerActivityReport> filter(
            Predicate<? super TrackerActivityReport> predicate) {

        // filter returns a lazy view, so the lock covers only creating the view, not its later
        // iteration.
        synchronized (mReports) {
            return mReports.filter(predicate);
        }
    }

    public final <T> FluentIterable<T> transform(Function<? super TrackerActivityReport, T> fn) {

        synchronized (mReports) {
            // transform is lazy as well: fn runs on each report while the result is iterated, not
            // inside this block.
            return mReports.transform(fn);
        }
    }

    @SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter", "unused"})
    public boolean anyMatch(Predicate<? super TrackerActivityReport> predicate) {

        synchronized (mReports) {
            return mReports.anyMatch(predicate);
        }
    }

    @SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter", "unused"})
    public boolean allMatch(Predicate<? super TrackerActivityReport> predicate) {

        synchronized (mReports) {
            return mReports.allMatch(predicate);
        }
    }

    /**
     * count() and size() return the same value.
     */
    @SuppressWarnings("unused")
    public int count() { return mReports.size(); }

    @SuppressWarnings("unused")
    public int size() { return mReports.size(); }

    @Override
    public boolean hasNext() {

        return super.hasNext();
    }

    @SuppressWarnings("unused")
    public boolean isPartial() {
        return mIsPartial;
    }

    @SuppressWarnings("unused")
    public boolean isEmpty() { return mReports.isEmpty(); }

    /**
     * Milliseconds since the epoch, or 0 when no layout matched.
     */
    public long getStartTimestamp() {
        return mStartTimestamp.getMillis();
    }

    public DateTime getStartDatetime() {
        return mStartTimestamp;
    }

    @SuppressWarnings("NullableProblems")
    @Nonnull
    @Override
    public Iterator<TrackerActivityReport> iterator() {

        return mReports.iterator();
    }
}
