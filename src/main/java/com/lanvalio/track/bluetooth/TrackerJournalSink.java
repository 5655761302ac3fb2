/*
 * Data sink for a tracker journal log, with one file per start() call. start(macAddress) records
 * the address and names the file from it and the current time before delegating to the base sink.
 * isFileName then matches any journal name that contains that address.
 */
package com.lanvalio.track.bluetooth;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrackerJournalSink extends DataSink {
    private static final String DTAG = TrackerJournalSink.class.getSimpleName();

    private static final DateTimeFormatter JOURNAL_DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd-HHmmss");
    private static final String JOURNAL_NAME_FORMAT = "%s-%s-%s.log";
    private static final String JOURNAL_NAME_PREFIX = "TrackerJournal";

    private String mAddress = null;
    private String mFileName = null;

    public TrackerJournalSink() {
        super(DTAG);
    }

    @Nonnull
    @Override
    String getFileName() {
        return mFileName;
    }

    @Override
    boolean isFileName(String fileName) {
        // Relies on start() having set mAddress. The timestamp part is ignored, so older journals
        // for the same address match too.
        return !(fileName == null || fileName.isEmpty())
                && fileName.contains(JOURNAL_NAME_PREFIX)
                && fileName.contains(mAddress);
    }

    synchronized public boolean start(final String macAddress) {
        mAddress = macAddress;
        mFileName = formatFileName(macAddress);
        return super.start();
    }

    private String formatFileName(final String address) {
        final DateTime now = DateTime.now();
        // The name is the prefix, the address exactly as passed and the local time as
        // yyyy-MM-dd-HHmmss, joined by dashes with a .log extension.
        return String.format(JOURNAL_NAME_FORMAT, JOURNAL_NAME_PREFIX, address, JOURNAL_DATE_FORMAT.print(now));
    }
}
