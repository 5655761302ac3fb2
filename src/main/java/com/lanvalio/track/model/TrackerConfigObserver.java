/*
 * Observer type for cached tracker config statuses, taken by TrackerModel and TrackerSelected.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackerConfig;

public interface TrackerConfigObserver
    extends Observer<CacheDataStatus<CloudTrackerConfig>> {
}
