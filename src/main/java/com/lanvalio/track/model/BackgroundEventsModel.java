/*
 * Wraps one BackgroundEventsManager per view model instance. It forwards load requests to the
 * manager and exposes the manager's events LiveData to lifecycle-bound observers. The manager is
 * shut down when the model is cleared.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.bluetooth.BackgroundEvents;
import com.lanvalio.track.bluetooth.BackgroundEventsManager;

import javax.annotation.Nonnull;

public class BackgroundEventsModel extends ViewModel {

    private final BackgroundEventsManager mManager = new BackgroundEventsManager();
    private final LiveData<CacheDataStatus<BackgroundEvents>> mStatus = mManager.getEventsLiveData();

// ViewModel ---------------------------------------------------------------------------------------

    @Override
    protected void onCleared() {
        // Runs when the owning store clears this model, so the manager is released along with the
        // model.
        mManager.onDestroy();
    }

// ------------------------------------------------------------------------------------------------

    public void loadFor(final String ...ids) {
        mManager.loadFor(ids);
    }

    public BackgroundEvents getEvents() {
        return mManager.getEvents();
    }

    public void observe(@Nonnull final LifecycleOwner lifecycleOwner,
                        @Nonnull final BackgroundEventsObserver observer) {
        mStatus.observe(lifecycleOwner, observer);
    }

    public boolean isNotLoading() {
        final CacheDataStatus<BackgroundEvents> dataStatus = mStatus.getValue();
        // No status yet counts as not loading, so callers may start a first load before any value
        // arrives.
        return dataStatus == null || !dataStatus.isLoading();
    }
}
