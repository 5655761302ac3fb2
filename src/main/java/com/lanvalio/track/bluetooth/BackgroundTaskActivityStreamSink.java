/*
 * Background job that hands its pending flag to a TrackerActivityStreamSink built for the tracker,
 * and when started asks the trackers manager to fetch that tracker's activity stream time.
 */
package com.lanvalio.track.bluetooth;

import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

import javax.annotation.Nonnull;

class BackgroundTaskActivityStreamSink
    extends BackgroundTask
{
    private final TrackerActivityStreamSink mSink;
    private static final String DTAG = "ActivityStreamSink";
    private final CloudTrackersManager mTrackersManager;

    BackgroundTaskActivityStreamSink(
        @Nonnull CloudTrackersManager trackersManager,
        CloudTracker tracker)
    {
        super(tracker);
        mSink = new TrackerActivityStreamSink(tracker);
        mTrackersManager = trackersManager;
    }

    TrackerActivityStreamSink getSink()
    {
        return mSink;
    }

    @Override
    void close()
    {
        // Clears pending before destroying the sink; setPending returns the sink, which is what
        // lets the call be chained.
        mSink.setPending(false).onDestroy();
    }

    @Override
    boolean isPending()
    {
        return mSink.isPending();
    }

    @Override
    void setPending(boolean pending)
    {
        mSink.setPending(pending);
    }

    @Override
    void start()
    {
        // Only issues the fetch request; the sink itself is not started here.
        mTrackersManager.fetchTrackerActivityStreamTime(getTracker());
    }

    @Nonnull
    @Override
    String getName()
    {
        return DTAG;
    }
}
