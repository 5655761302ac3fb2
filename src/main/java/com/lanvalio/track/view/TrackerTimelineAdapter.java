package com.lanvalio.track.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.FluentIterable;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTrackerTimeline;
import com.lanvalio.track.cloud.CloudTrackerTimelineItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.Duration;

/**
 * Adapter for {@link RecyclerView}. Supporting filtering a clouded
 * {@link CloudTrackerTimeline}.
 */
public final class TrackerTimelineAdapter extends
        RecyclerView.Adapter<TrackerTimelineItemHolder> {

    private static final String DTAG = "TrackerTimelineAdapter";
    /**
     * References the timeline filtered with the current filter in order to maximize rebuilds
     * performance.
     */
    private FluentIterable<CloudTrackerTimelineItem> mTimelineFiltered;
    private CloudTrackerTimeline mTimeline;
    private CloudTrackerTimelineItem.Filter mFilter;
    /**
     * References the total duration of the filtered element.
     */
    private Duration mDuration;
    /**
     * References the total traveled distance of the filtered elements.
     */
    private int mDistance;

    /**
     * Starts with no timeline and an empty filtered list, so getItemCount is 0 until
     * onDataSetUpdated; the default filter is today's.
     */
    public TrackerTimelineAdapter() {
        // private fields init
        mTimeline = null;
        mFilter = CloudTrackerTimelineItem.filterForToday();
        mTimelineFiltered = FluentIterable.of();
        // null marks the total duration as not yet computed.
        mDuration = null;
        // -1 marks the distance as not yet computed, since 0 is a valid total.
        mDistance = -1;
    }

    @Override
    public TrackerTimelineItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context ctx = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.tracker_timeline_item, parent, false);
        return new TrackerTimelineItemHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackerTimelineItemHolder holder, int position) {
        // position indexes the filtered list, not the whole timeline.
        final CloudTrackerTimelineItem item = mTimelineFiltered.get(position);
        holder.bind(mTimeline, mFilter, item);
    }

    @Override
    public int getItemCount() {
        return mTimelineFiltered.size();
    }

    public boolean isEmpty() {
        return mTimelineFiltered.isEmpty();
    }

    /**
     * Applies a new filter on the timeline items. Call {@link #notifyDataSetChanged()} at the end
     * of the filtering.<br/>
     * No-op if the filter is the same as the one already set on this adapter.
     *
     * @param newFilter Not {@code null} filter to set
     * @param observer  The observer to be registered on success
     */
    public void filter(@Nonnull CloudTrackerTimelineItem.Filter newFilter,
                       @Nullable RecyclerView.AdapterDataObserver observer) {
        // Reference comparison: an equal but distinct filter instance still triggers a refilter.
        if (newFilter == mFilter) {
            return;
        }
        mFilter = newFilter;
        resetComputed();
        // Without a timeline only the filter is stored; the observer is neither registered nor
        // notified, and the next onDataSetUpdated applies the filter.
        if (mTimeline != null) {
            mTimelineFiltered = mTimeline.filter(mFilter);
            if (observer != null) {
                // Registered before notifyDataSetChanged so it receives this very change;
                // TrackerTimelineAdapterOnceObserver then unregisters itself.
                registerAdapterDataObserver(observer);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Updates the data model with the specified new timeline and keeps the specified filter. So if
     * different timelines are loaded with the same filter, the callee will not have to apply the
     * same filter each time.
     *
     * @param newTimeline End point timeline, can be {@code null} which means an empty list of items
     * @param newFilter   A filter, if different than the member one, the adapter will use it
     * @param observer    An optional observer notified when data is updated, in order to update UI
     */
    public void onDataSetUpdated(CloudTrackerTimeline newTimeline,
                                 @Nonnull CloudTrackerTimelineItem.Filter newFilter,
                                 @Nullable RecyclerView.AdapterDataObserver observer) {

        if (mFilter != newFilter) {
            mFilter = newFilter;
        }
        mTimeline = newTimeline;
        // A null timeline becomes an empty list, so getItemCount and onBindViewHolder never see
        // null.
        mTimelineFiltered = mTimeline == null
                ? FluentIterable.<CloudTrackerTimelineItem>of()
                : mTimeline.filter(mFilter);
        // Drops totals cached for the previous data; the getters recompute them on next call.
        resetComputed();
        if (observer != null) {
            registerAdapterDataObserver(observer);
        }
        notifyDataSetChanged();
    }

    /**
     * Calls {@link #onDataSetUpdated(CloudTrackerTimeline, CloudTrackerTimelineItem.Filter,
     * RecyclerView.AdapterDataObserver)} with the same filter used before.
     */
    public void onDataSetUpdated(CloudTrackerTimeline newTimeline,
                                 @Nullable RecyclerView.AdapterDataObserver observer) {
        onDataSetUpdated(newTimeline, mFilter, observer);
    }

    /**
     * Lazily computes the total duration for the filtered elements.
     *
     * @return The computed duration (never {@code null})
     */
    public Duration getDuration() {
        // Computed once per data or filter change; 10 min and 25 min items give 35 min, and an
        // empty list gives Duration.ZERO.
        if (mDuration == null) {
            mDuration = Duration.ZERO;
            for (Duration duration : mTimelineFiltered.transform(CloudTrackerTimelineItem.TransformDuration)) {
                mDuration = mDuration.plus(duration);
            }
        }
        return mDuration;
    }

    /**
     * Lazily computes the total traveled distance in meters for the filtered elements.
     *
     * @return The computed distance
     */
    public int getDistance() {
        // Negative means not computed; items of 120 m and 80 m give 200, and an empty list caches
        // 0.
        if (mDistance < 0) {
            mDistance = 0;
            for (Integer distance : mTimelineFiltered.transform(CloudTrackerTimelineItem.TransformDistance)) {
                mDistance += distance;
            }
        }
        return mDistance;
    }

    /**
     * Resets the computed values, namely the total duration and distance.
     */
    private void resetComputed() {
        mDuration = null;
        mDistance = -1;
    }
}
