package com.lanvalio.track.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Data observer of the timeline adapter, notified once and then unregistered.
 */
public abstract class TrackerTimelineAdapterOnceObserver extends RecyclerView.AdapterDataObserver {

    private final TrackerTimelineAdapter mAdapter;

    TrackerTimelineAdapterOnceObserver(TrackerTimelineAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public final void onChanged() {
        // Unregistering before the callback keeps a notification raised inside onTimelineChanged
        // from reaching this observer again. Only onChanged triggers it.
        mAdapter.unregisterAdapterDataObserver(this);
        onTimelineChanged();
    }

    /**
     * Callback called when the timeline data of the adapter has changed.<br/>
     * This is a one-shot callback.
     */
    public abstract void onTimelineChanged();

}
