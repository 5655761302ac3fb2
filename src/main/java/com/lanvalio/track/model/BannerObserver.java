/*
 * Observer type for cached banner statuses, taken by TrackerSelected's banner observe overload.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudBanner;

public interface BannerObserver
    extends Observer<CacheDataStatus<CloudBanner>> {
}
