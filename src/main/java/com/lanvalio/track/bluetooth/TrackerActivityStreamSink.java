/*
 * Data sink for one tracker's activity stream, whose file is named from the stream start time and
 * the tracker's compact MAC address. start(timestamp, samplesCount) records the stream's start and
 * sample count and derives the file name before delegating to the base sink, so getFileName()
 * returns null until then. A pending flag, true from construction, lets callers pick out finished
 * streams with NotPendingFilter.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.Predicate;
import com.lanvalio.track.cloud.CloudTracker;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrackerActivityStreamSink extends DataSink {
    private static final String DTAG = TrackerActivityStreamSink.class.getSimpleName();

    private static final DateTimeFormatter JOURNAL_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd-HHmmss");
    private static final String JOURNAL_FILENAME_FMT = "%s-%s-%s";
    private static final String JOURNAL_FILENAME_PREFIX = "activity-stream";

    private final CloudTracker mTracker;
    private final String mAddress;
    private String mFileName = null;
    private DateTime mStartTime = new DateTime(0);
    private int mSamplesCount = 0;
    /**
     * Starts true, and only setPending changes it.
     */
    private boolean isPending = true;

    public static final Predicate<TrackerActivityStreamSink> NotPendingFilter =
        new Predicate<TrackerActivityStreamSink>() {
            @Override
            public boolean apply(@Nullable TrackerActivityStreamSink input) {
                return input != null && !input.isPending;
            }
        };

    public TrackerActivityStreamSink(final CloudTracker tracker) {
        super(DTAG);
        mTracker = tracker;
        // Colons are removed and letters lowercased, so "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff". This is the form used both in file names and in matching.
        mAddress = tracker.computeMacAddress().replace(":", "").toLowerCase();
    }

    public boolean start(long timestamp, int samplesCount) {
        mStartTime = new DateTime(timestamp);
        mSamplesCount = samplesCount;
        mFileName = formatFileName(mAddress, timestamp);
        return super.start();
    }

    public DateTime getStartTime() {
        return mStartTime;
    }

    public int getSamplesCount() {
        return mSamplesCount;
    }

    public CloudTracker getTracker() {
        return mTracker;
    }

    public synchronized TrackerActivityStreamSink setPending(boolean value) {
        isPending = value;
        return this;
    }

    public boolean isPending() {
        return isPending;
    }

    @Nonnull
    @Override
    String getFileName() {
        return mFileName;
    }

    @Override
    boolean isFileName(String fileName) {
        return (fileName != null &&
                !fileName.isEmpty() &&
                fileName.contains(JOURNAL_FILENAME_PREFIX) &&
                fileName.contains(mAddress));
    }

    private String formatFileName(final String address, long timestamp) {
        // Joins the prefix, the start time as yyyy-MM-dd-HHmmss in Joda's default time zone and
        // the address with dashes, and adds no extension.
        return String.format(JOURNAL_FILENAME_FMT, JOURNAL_FILENAME_PREFIX, JOURNAL_DATE_FORMAT.print(timestamp), address);
    }
}
