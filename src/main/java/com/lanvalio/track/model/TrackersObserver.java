/*
 * Names the observer type for cache-status-wrapped cloud tracker data used by TrackersModel.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackers;

public interface TrackersObserver extends Observer<CacheDataStatus<CloudTrackers>> {
}
