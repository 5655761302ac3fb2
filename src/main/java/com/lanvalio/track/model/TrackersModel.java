/*
 * Exposes cloud tracker data, wrapped in a cache status, from a LiveData handed to its
 * package-private constructor; views subscribe through observe, bound to their lifecycle.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.cloud.CloudTrackers;

import javax.annotation.Nonnull;

public class TrackersModel extends ViewModel {

  private final LiveData<CacheDataStatus<CloudTrackers>> mTrackers;

  TrackersModel(LiveData<CacheDataStatus<CloudTrackers>> trackers) {
    mTrackers = trackers;
  }

  public void observe(@Nonnull LifecycleOwner owner, @Nonnull TrackersObserver observer) {
    mTrackers.observe(owner, observer);
  }
}
