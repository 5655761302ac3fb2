/*
 * Holds one tracker's config in memory, loading it from the database on first use and creating and
 * saving a default row when none exists for the serial. Results from the server or the tracker are
 * merged into that held instance and saved, and the merge methods return that instance.
 */
package com.lanvalio.track.cloud;

import com.lanvalio.cache.CacheData;

import javax.annotation.Nonnull;

final class CloudTrackerConfigCache extends CacheData<CloudTrackerConfig, CloudTrackerConfig> {

    private final Object mLock = new Object();
    private CloudTrackerConfig mConfig = null;

    @Override
    protected CloudTrackerConfig onLoadFromDB(@Nonnull final String... args) {
        synchronized (mLock) {
            final String serial = args[0];
            // A new row gets only the serial; every other field takes its declared default.
            if ((mConfig = CloudTrackerConfig.get(serial)) == null) {
                mConfig = new CloudTrackerConfig()
                    .setTracker(serial);
                mConfig.save();
            }
            mConfig.getModes().loadFromDB(serial);
        }
        return mConfig;
    }

    @Override
    protected CloudTrackerConfig onUnload() {
        if (mConfig != null) {
            mConfig.getModes().onUnload();
        }
        return mConfig;
    }

    @Override
    protected CloudTrackerConfig onSendResult(final CloudTrackerConfig result) {
        if (mConfig == null) {
            // Loading here sets mConfig, so the merge below runs on the stored row.
            onLoadFromDB(result.getTrackerSerial());
        }
        mConfig.updateFrom(result).save();
        return mConfig;
    }

    @Override
    protected CloudTrackerConfig onFetchResult(final CloudTrackerConfig result) {
        if (mConfig == null) {
            onLoadFromDB(result.getTrackerSerial());
        }
        mConfig.updateFrom(result).save();
        return mConfig;
    }

    synchronized void sent(final String serial, final CloudTrackerMode mode) {
        if (mConfig == null) {
            onLoadFromDB(serial);
        }
        // updateMode saves the extended mode before the config is passed on.
        mConfig.updateMode(mode);
        this.sent(mConfig);
    }

    synchronized void fetchedFromTracker(final CloudTrackerConfig config) {
        if (mConfig == null) {
            onLoadFromDB(config.getTrackerSerial());
        }
        mConfig.updateFromTracker(config).save();
        this.fetched(mConfig);
    }

    synchronized void fetched(final String serial, final CloudTrackerMode mode) {
        if (mConfig == null) {
            onLoadFromDB(serial);
        }
        mConfig.updateMode(mode);
        this.fetched(mConfig);
    }

    @SuppressWarnings("unused")
    CloudTrackerConfig get(final String serial) {
        // The serial is used only for the first load; after that, the held config is returned for
        // any serial.
        if (this.mConfig == null) {
            this.onLoadFromDB(serial);
        }
        return this.mConfig;
    }
}
