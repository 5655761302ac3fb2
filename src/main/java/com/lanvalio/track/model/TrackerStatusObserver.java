/*
 * Observer type for tracker status values wrapped in CacheDataStatus, as delivered by LiveData.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackerStatus;

public interface TrackerStatusObserver extends Observer<CacheDataStatus<CloudTrackerStatus>> {
}
