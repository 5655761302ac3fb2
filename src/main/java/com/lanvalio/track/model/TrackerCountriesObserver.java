/*
 * Fixes a LiveData observer to cached country-list statuses, giving that payload its own named
 * observer type.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackerCountries;

public interface TrackerCountriesObserver
    extends Observer<CacheDataStatus<CloudTrackerCountries>> {
}
