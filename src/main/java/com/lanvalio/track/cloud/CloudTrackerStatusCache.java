package com.lanvalio.track.cloud;

import com.lanvalio.cache.CacheData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the status of one tracker on top of CacheData. On first use it loads the stored row by
 * serial, and creates and saves a default record if none exists. Results from both send and fetch
 * are merged into that single held instance and saved, so callers that keep a reference see the
 * updates. When a reply reports an expired subscription without a URL, the previously known URL is
 * kept. Once a status is held, get() returns it whatever serial is passed.
 */
final class CloudTrackerStatusCache extends CacheData<CloudTrackerStatus, CloudTrackerStatus> {

    //region Private members

    private final Object mLock = new Object();
    @Nullable
    private CloudTrackerStatus mStatus = null;

    //endregion Private members

    //region CacheData overrides

    @Override
    protected CloudTrackerStatus onLoadFromDB(@Nonnull final String... args) {
        synchronized (mLock) {
            // Only the first argument is used, and it is taken to be the tracker serial.
            String serial = args[0];
            mStatus =  CloudTrackerStatus.get(serial);
            if (mStatus == null) {
                // The new record is saved at once, so later copy().save() calls update an existing
                // row.
                mStatus = new CloudTrackerStatus().setTracker(serial);
                mStatus.save();
            }
        }

        return mStatus;
    }

    @Override
    protected CloudTrackerStatus onUnload() {
        return mStatus;
    }

    @Override
    protected CloudTrackerStatus onSendResult(@Nonnull final CloudTrackerStatus status) {
        if (mStatus == null) {
            onLoadFromDB(status.getTrackerSerial());
        }

        // Example: the server reports sub_state "off" with no URL. The held URL is copied onto the
        // incoming status first, so copy() below does not erase it.
        if (status.hasSubscriptionExpired() && status.hasNoSubscriptionUrl()) {
            status.setSubscriptionUrl(mStatus.getSubscriptionUrl());
        }

        // The merge mutates the held instance and then saves it; the incoming object is not the
        // one stored.
        mStatus.copy(status).save();
        return mStatus;
    }

    @Override
    protected CloudTrackerStatus onFetchResult(@Nonnull final CloudTrackerStatus status) {
        if (mStatus == null) {
            onLoadFromDB(status.getTrackerSerial());
        }

        if (status.hasSubscriptionExpired() && status.hasNoSubscriptionUrl()) {
            status.setSubscriptionUrl(mStatus.getSubscriptionUrl());
        }

        mStatus.copy(status).save();
        return mStatus;
    }

    //endregion CacheData overrides

    //region Accessors

    @Nullable
    CloudTrackerStatus get(@Nonnull final String trackerSerial) {
        // The serial is only used when nothing has been loaded yet.
        if (mStatus == null) {
            onLoadFromDB(trackerSerial);
        }

        return mStatus;
    }

    //endregion Accessors
}
