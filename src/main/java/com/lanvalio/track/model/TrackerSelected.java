/*
 * Follows whichever tracker the shared trackers collection marks as selected and exposes that
 * tracker's timeline, config, status and banner LiveData. The constructor chains switchMaps: first
 * from the cached trackers status to the collection's selected-tracker LiveData, then from the
 * selected tracker to each of its four streams. A change of selection thus re-points every stream
 * without observers re-subscribing. The observe overloads pick a stream by observer type, and the
 * getters return current values as Guava Optionals.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.google.common.base.Optional;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudBanner;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackerStatus;
import com.lanvalio.track.cloud.CloudTrackerTimeline;
import com.lanvalio.track.cloud.CloudTrackers;

import javax.annotation.Nonnull;

public class TrackerSelected extends ViewModel {

    private static final String DTAG = "TrackerSelected";

    private final LiveData<CloudTracker> mTracker;

    private final LiveData<CacheDataStatus<CloudTrackerTimeline>> mTimeline;
    private final LiveData<CacheDataStatus<CloudTrackerConfig>> mConfig;
    private final LiveData<CacheDataStatus<CloudTrackerStatus>> mStatus;
    private final LiveData<CacheDataStatus<CloudBanner>> mBanner;

// ------------------------------------------------------------------------------------------------

    TrackerSelected(LiveData<CacheDataStatus<CloudTrackers>> trackersLiveData) {

        // A status with no data yet, or no status at all, maps to null, which leaves the tracker
        // stream without a source until cached trackers arrive.
        mTracker = Transformations.switchMap(
                trackersLiveData,
                trackers -> {
                    if (trackers == null) {
                        return null;
                    }

                    CloudTrackers cloudTrackers = trackers.getData();
                    return cloudTrackers == null ? null : cloudTrackers.getSelectedLiveData();
                });

        // When the selection changes, each derived stream drops the previous tracker's source, so
        // observers only see data for the current tracker.
        mTimeline = Transformations.switchMap(mTracker,
                                              tracker -> tracker == null ? null : tracker.getTimelineLiveData());
        mConfig = Transformations.switchMap(mTracker,
                                            tracker -> tracker == null ? null : tracker.getConfigLiveData());
        mStatus = Transformations.switchMap(mTracker,
                                            tracker -> tracker == null ? null : tracker.getStatusLiveData());
        mBanner = Transformations.switchMap(mTracker,
                                            tracker -> tracker == null ? null : tracker.getBannerLiveData());
    }

    public Optional<CloudTracker> get() {
        // Holds a value only while the tracker stream or one of the streams derived from it is
        // observed, because switchMap forwards nothing to an unobserved result.
        return Optional.fromNullable(mTracker.getValue());
    }

    public boolean isInLostMode() {
        CloudTracker tracker = mTracker.getValue();
        // No selected tracker counts as not lost.
        return tracker != null && tracker.isInLostTrackingMode();
    }

// Tracker Timeline -----------------------------------------------------------------------------

    public Optional<CacheDataStatus<CloudTrackerTimeline>> getTimelineStatus() {
        return Optional.fromNullable(mTimeline.getValue());
    }

    @Nonnull
    public Optional<CloudTrackerTimeline> getTimeline() {
        final CloudTracker tracker = mTracker.getValue();
        // Reads the timeline from the tracker itself, so it does not depend on the timeline stream
        // being observed; Optional.of needs a non-null timeline.
        return tracker == null ? Optional.absent() : Optional.of(tracker.getTimeline());
    }

// Tracker Config -------------------------------------------------------------------------------

    @Nonnull
    public Optional<CacheDataStatus<CloudTrackerConfig>> getConfigStatus() {
        return Optional.fromNullable(mConfig.getValue());
    }

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerConfigObserver observer) {
        mConfig.observe(lifecycleOwner, observer);
    }

// Tracker Status -------------------------------------------------------------------------------

    @Nonnull
    public Optional<CacheDataStatus<CloudTrackerStatus>> getStatusInfo() {
        return Optional.fromNullable(mStatus.getValue());
    }

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerStatusObserver observer) {
        mStatus.observe(lifecycleOwner, observer);
    }

// Tracker Banner -------------------------------------------------------------------------------

    @Nonnull
    public Optional<CacheDataStatus<CloudBanner>> getBannerStatus() {
        return Optional.fromNullable(mBanner.getValue());
    }

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final BannerObserver observer) {
        mBanner.observe(lifecycleOwner, observer);
    }

// ------------------------------------------------------------------------------------------------

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerObserver observer) {
        // Observing the tracker stream also keeps the selection chain live, so get() and
        // isInLostMode() return current values.
        mTracker.observe(lifecycleOwner, observer);
    }

// ------------------------------------------------------------------------------------------------

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final TrackerTimelineObserver observer) {
        // Timeline observers receive the selected tracker's timeline values and follow it when the
        // selection changes.
        mTimeline.observe(lifecycleOwner, observer);
    }
}
