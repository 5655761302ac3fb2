/*
 * Feeds a RecyclerView with every distinct tracker icon drawable found in
 * TrackerIcons.TrackerIconsMap. Each row is bound to one drawable id, and that id is also stored
 * in the holder as its tag. When the row is tapped, TrackerIconHolder passes the id to the
 * listener.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.FluentIterable;
import com.lanvalio.track.R;
import com.lanvalio.track.constants.TrackerIcons;

import java.util.List;

/**
 * Associates tracker icons to a {@link RecyclerView}.
 */
public class TrackerIconAdapter extends RecyclerView.Adapter<TrackerIconHolder> {

    private final TrackerIconItemListener mListener;
    private final List<Integer> mImages;

    /**
     * @param listener a listener to call when items have been clicked.
     */
    public TrackerIconAdapter(final TrackerIconItemListener listener) {
        this.mListener = listener;
        // Copying the map's values into a set drops duplicates, so two keys sharing one drawable
        // give a single row. The list then allows lookup by position, in the set's iteration
        // order.
        this.mImages = FluentIterable.from(
                FluentIterable.from(TrackerIcons.TrackerIconsMap.values()).toSet()).toList();
    }

    @Override
    public int getItemCount() {
        return this.mImages.size();
    }

    @Override
    public void onBindViewHolder(final TrackerIconHolder holder,
            final int position) {
        final Integer imageRes = mImages.get(position);
        final int image = imageRes != null ? imageRes : R.drawable.empty;
        // The holder keeps the same id as its tag, so a click reports exactly the drawable shown
        // in that row.
        holder.bind(image).setTag(image);
    }

    @Override
    public TrackerIconHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still yields its layout params.
        final View view = inflater.inflate(R.layout.tracker_icon_entry, parent, false);
        return new TrackerIconHolder(view, this.mListener);
    }
}
