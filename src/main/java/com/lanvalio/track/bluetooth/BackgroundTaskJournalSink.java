/*
 * Background job that reads a tracker's journal into a TrackerJournalSink at most once a day per
 * tracker. Pending state is not held in memory; it is derived from the last persisted journal-sent
 * event for the MAC address. Journal packets reach the sink through update.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.Optional;
import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.track.cloud.CloudTracker;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

final class BackgroundTaskJournalSink
  extends BackgroundTask
{
    private static final String DTAG = "BackgroundJournalSink";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long JOURNAL_SEND_DELAY = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    private final TrackerJournalSink mSink;
    private final TrackerControllerImplementer mController;
    private final String mMacAddress;

    BackgroundTaskJournalSink(CloudTracker tracker, @Nonnull TrackerControllerImplementer trackerController)
    {
        super(tracker);
        mSink = new TrackerJournalSink();
        mMacAddress = tracker.computeMacAddress();
        mController = trackerController;
    }

    void update(byte[] packet)
    {
        mSink.update(packet);
    }

    boolean hasData()
    {
        return mSink.hasData();
    }

    long getDataSize()
    {
        return mSink.getDataSize();
    }

    @Override
    void close()
    {
        mSink.onDestroy();
    }

    @Override
    boolean isPending()
    {
        Optional<BackgroundEventRecord> event = BackgroundEventRecord.last(
            mMacAddress,
            "journal-sent");
        // Pending when no journal-sent event exists yet or the last one is older than a day; an
        // event recorded 23 hours ago keeps the task idle.
        return !event.isPresent() || event.get().hasLifetimeLongerThan(JOURNAL_SEND_DELAY);
    }

    @Override
    void setPending(boolean pending)
    {
        // Only clearing pending has an effect, by recording a journal-sent event; setPending(true)
        // does nothing, so the task becomes pending again only after a day has passed.
        if (!pending)
        {
            BackgroundEventRecord.recordJournalSent(mMacAddress);
        }
    }

    @Override
    void start()
    {
        // Start sink
        mSink.start(mMacAddress);
        // Start Journal controller
        mController.readJournal(mMacAddress);
    }

    @Nonnull
    @Override
    String getName()
    {
        return DTAG;
    }
}
