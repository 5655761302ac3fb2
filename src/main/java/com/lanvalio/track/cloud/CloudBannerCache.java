package com.lanvalio.track.cloud;

import com.lanvalio.cache.CacheData;

import javax.annotation.Nonnull;

/**
 * To hold locally the user banner, this banner might be either shown or hidden depending whether
 * it contains a title or not. We cache one in local DB.
 *
 * We hold a single entry per user.
 */
class CloudBannerCache extends CacheData<CloudBanner, CloudBanner> {

    /**
     * Guards loading of the single cached banner.
     */
    private final Object mLock = new Object();
    private CloudBanner mBanner = null;

    @Override
    protected CloudBanner onLoadFromDB(@Nonnull String... params) {
        synchronized (mLock) {
            // The first parameter is taken as the owner.
            String owner = params[0];
            mBanner = CloudBanner.get(owner);
            if (null == mBanner) {
                // First access for an owner stores an empty banner, so later fetches update that
                // one row.
                mBanner = new CloudBanner().setOwner(owner);
                mBanner.save();
            }
        }
        return mBanner;
    }

    @Override
    protected CloudBanner onFetchResult(CloudBanner result) {
        // A fetch arriving before any load binds the cache to the fetched banner's owner.
        if (null == mBanner) {
            onLoadFromDB(result.getOwner());
        }
        // Copies into the cached entity instead of replacing it, so holders of the returned
        // instance see the update.
        mBanner.updateFrom(result);
        mBanner.save();
        return mBanner;                         // return cache entity in order to allow simultaneous load
    }

    @Override
    protected CloudBanner onSendResult(CloudBanner result) {
        return null;                            // mutation should not post
    }

    @Override
    protected CloudBanner onUnload() {
        return null;
    }

    /**
     * Once loaded, later calls return that banner whatever owner is passed.
     */
    CloudBanner get(String owner) {
        // load from DB on first access
        if (null == mBanner) {
            onLoadFromDB(owner);
        }
        return mBanner;
    }
}
