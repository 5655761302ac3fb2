/*
 * Common base for per-tracker background jobs. Each subclass reports and sets whether it still has
 * work pending, starts that work and releases its resources on close, while the base keeps the
 * tracker and the MAC address computed once at construction for toString.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.MoreObjects;
import com.lanvalio.track.cloud.CloudTracker;

import javax.annotation.Nonnull;

abstract class BackgroundTask
{
    abstract boolean isPending();

    abstract void setPending(boolean pending);

    abstract void start();

    abstract @Nonnull
    String getName();

    abstract void close();

    private final String mMacAddress;
    private final CloudTracker mTracker;

    BackgroundTask(CloudTracker tracker)
    {
        mTracker = tracker;
        mMacAddress = tracker.computeMacAddress();
    }

    CloudTracker getTracker()
    {
        return mTracker;
    }

    @Override
    @Nonnull
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("Name", getName())
                          .add("Tracker", mMacAddress)
                          .toString();
    }
}
