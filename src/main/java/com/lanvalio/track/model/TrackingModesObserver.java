/*
 * Names an observer type for cache-status-wrapped cloud tracker mode data.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackerModes;

public interface TrackingModesObserver extends Observer<CacheDataStatus<CloudTrackerModes>> {
}
