/*
 * Holds one CloudTracker for a screen and republishes that tracker's config, status and
 * tracking-mode LiveData through fixed fields. Observers can therefore subscribe before any
 * tracker is set. Each of the three streams is a switchMap over the tracker holder, so once
 * setTracker stores a tracker, observers receive values from that tracker's own LiveData. The
 * synchronous getters read current values and wrap them in Guava Optionals.
 */
package com.lanvalio.track.model;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.google.common.base.Optional;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackerModes;
import com.lanvalio.track.cloud.CloudTrackerStatus;

import javax.annotation.Nonnull;

public final class TrackerModel extends ViewModel {

// ------------------------------------------------------------------------------------------------

    private final MutableLiveData<CloudTracker> mTracker = new MutableLiveData<>();

    /**
     * switchMap only follows the tracker holder while this result has an active observer, so
     * getConfigStatus stays absent until observe is called with a started owner. Returning null
     * for a null tracker leaves the stream without a source.
     */
    private final LiveData<CacheDataStatus<CloudTrackerConfig>> mConfig =
        Transformations.switchMap(mTracker,
            new Function<CloudTracker, LiveData<CacheDataStatus<CloudTrackerConfig>>>() {
                @Override
                public LiveData<CacheDataStatus<CloudTrackerConfig>> apply(CloudTracker tracker) {
                    return tracker == null ? null : tracker.getConfigLiveData();
                }
            });

    /**
     * Same mapping as the config stream, applied to the tracker's status LiveData.
     */
    private final LiveData<CacheDataStatus<CloudTrackerStatus>> mStatus =
        Transformations.switchMap(mTracker,
            new Function<CloudTracker, LiveData<CacheDataStatus<CloudTrackerStatus>>>() {
                @Override
                public LiveData<CacheDataStatus<CloudTrackerStatus>> apply(CloudTracker tracker) {
                    return tracker == null ? null : tracker.getStatusLiveData();
                }
            });

    /**
     * Same mapping for tracking modes, which are exposed only through the TrackingModesObserver
     * overload and have no getter.
     */
    private final LiveData<CacheDataStatus<CloudTrackerModes>> mModes =
        Transformations.switchMap(mTracker,
            new Function<CloudTracker, LiveData<CacheDataStatus<CloudTrackerModes>>>() {
                @Override
                public LiveData<CacheDataStatus<CloudTrackerModes>> apply(CloudTracker tracker) {
                    return tracker == null ? null : tracker.getTrackingModesLiveData();
                }
            });

// ------------------------------------------------------------------------------------------------

    TrackerModel() {}

// ------------------------------------------------------------------------------------------------

    public void setTracker(CloudTracker tracker) {
        // Only the first non-null tracker is kept, and later calls with another tracker are
        // ignored. A model bound to one tracker therefore never switches, and its streams keep
        // their sources.
        if (mTracker.getValue() == null && tracker != null) {
            mTracker.setValue(tracker);
        }
    }

// Tracker Config -------------------------------------------------------------------------------

    public Optional<CacheDataStatus<CloudTrackerConfig>> getConfigStatus() {
        return Optional.fromNullable(mConfig.getValue());
    }

    public Optional<CloudTrackerConfig> getConfig() {
        final CloudTracker tracker = mTracker.getValue();
        // Reads the tracker directly rather than the config stream, so it works without an
        // observer; Optional.of requires getConfig to return a non-null value.
        return tracker == null ? Optional.absent() : Optional.of(tracker.getConfig());
    }

    /**
     * The observe overloads differ only in observer type, which selects the stream;
     * TrackerConfigObserver gets the config stream.
     */
    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerConfigObserver observer) {
        mConfig.observe(lifecycleOwner, observer);
    }

// Tracker Tracking Modes ---------------------------------------------------------------------

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackingModesObserver observer) {
        mModes.observe(lifecycleOwner, observer);
    }

// Tracker Status -----------------------------------------------------------------------------

    public Optional<CacheDataStatus<CloudTrackerStatus>> getStatusInfo() {
        return Optional.fromNullable(mStatus.getValue());
    }

    public Optional<CloudTrackerStatus> getStatus() {
        final CloudTracker tracker = mTracker.getValue();
        // Like getConfig, this needs tracker.getStatus to be non-null, because Optional.of rejects
        // null.
        return tracker == null ? Optional.absent() : Optional.of(tracker.getStatus());
    }

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerStatusObserver observer) {
        mStatus.observe(lifecycleOwner, observer);
    }
}
