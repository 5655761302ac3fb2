/*
 * RecyclerView adapter that creates one holder per row from a shared layout and listener and binds
 * each position to the tracker at that index. It also supplies divider margins: the left margin
 * follows the x position of a holder's name, measured once and cached for all rows, and the right
 * margin is always zero.
 */
package com.lanvalio.track.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.appkit.view.HorizontalDividerItemDecoration;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTrackers;

public class TrackerAdapter extends RecyclerView.Adapter<TrackerHolder> implements HorizontalDividerItemDecoration.MarginProvider {

    private final CloudTrackers mTrackers;
    private final TrackerEntryItemListener mListener;
    /**
     * -1 means not measured yet; once a holder has been found its value is kept for every later
     * divider.
     */
    private int marginStart = -1;

    TrackerAdapter(CloudTrackers trackers, TrackerEntryItemListener listener) {
        mTrackers = trackers;
        mListener = listener;
    }

    @NonNull
    @Override
    public TrackerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.tracker_entry, parent, false);
        return new TrackerHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackerHolder holder, int position) {
        holder.bind(mTrackers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null tracker list counts as empty.
        return mTrackers != null ? mTrackers.size() : 0;
    }

    @Override
    public int dividerLeftMargin(final int position, final RecyclerView parent) {

        if (marginStart != -1) {
            return marginStart;
        }

        // Until a holder for the position is laid out this returns 0 through the max below and
        // tries again on the next call; once a name x of, say, 72 is measured, 72 is returned for
        // every row.
        final TrackerHolder holder = (TrackerHolder) parent.findViewHolderForAdapterPosition(position);

        if (holder != null) {
            marginStart = holder.getNameX();
        }

        return Math.max(marginStart, 0);
    }

    @Override
    public int dividerRightMargin(int position, RecyclerView parent) {
        return 0;
    }
}
