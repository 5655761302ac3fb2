/*
 * Observer type for tracker timeline values wrapped in CacheDataStatus, as delivered by LiveData.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackerTimeline;

public interface TrackerTimelineObserver extends Observer<CacheDataStatus<CloudTrackerTimeline>> {
}
