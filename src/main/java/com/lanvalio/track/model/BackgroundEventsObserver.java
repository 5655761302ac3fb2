/*
 * Fixes a LiveData observer to cached background-event statuses, the type
 * BackgroundEventsModel.observe takes.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.bluetooth.BackgroundEvents;

public interface BackgroundEventsObserver
    extends Observer<CacheDataStatus<BackgroundEvents>> {
}
