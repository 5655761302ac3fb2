/*
 * Shows the zones of one CloudTracker as rows in a RecyclerView and lets the user delete a zone by
 * swiping its row either way. setTracker stores the tracker and calls updateDataSet, which
 * re-reads getZones() and refreshes every row. Each holder is given mInternalListener, which
 * passes edit and delete events to the outer TrackerZoneItemListener with only the zone, whether
 * they come from a tap or a swipe. Swipes only start once attachItemTouchHelper has been called
 * and setSwipeEnabled(true) is set. While a row is being swiped, only its content view moves, and
 * the delete hint is pinned to the edge that the content uncovers.
 */
package com.lanvalio.track.view;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackerZones;

final class TrackerZoneAdapter extends RecyclerView.Adapter<TrackerZoneHolder> {
    private static final String DTAG = "TrackerZoneAdapter";

    /**
     * Set by attachItemTouchHelper and only stored; no other member reads it.
     */
    private RecyclerView mRecyclerView = null;

    private CloudTracker mTracker = null;
    /**
     * The list returned by the tracker's getZones(), or null when no tracker is set; with null,
     * getItemCount returns 0, so onBindViewHolder is never asked for a row.
     */
    private CloudTrackerZones mList = null;
    private final TrackerZoneItemListener mListener;
    /**
     * isItemViewSwipeEnabled reads this at the start of each gesture, so a change takes effect on
     * the next swipe without attaching the helper again.
     */
    private boolean isSwipeEnabled = false;

    /**
     * Drag flags are 0, so rows can't be moved, and the swipe flags are START | END, so a swipe in
     * either direction deletes.
     */
    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START | ItemTouchHelper.END) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Dragging is turned off by the flags above, so a move is never accepted.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            if (!isSwipeAble(viewHolder))
                return;

            TrackerZoneHolder holder = (TrackerZoneHolder)viewHolder;
            // bind stores the zone as the holder's tag, so the tag is the zone this row last
            // showed.
            CloudTrackerZone cloudTrackerZone = (CloudTrackerZone)holder.getTag();

            // The adapter does not remove the zone itself; the outer listener decides what
            // deleting means.
            mInternalListener.onDelete(holder, cloudTrackerZone);

            // Rebinds every row from mList as it is now; it does not re-read the tracker's zones,
            // which only updateDataSet does.
            notifyDataSetChanged();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (!isSwipeAble(viewHolder))
                return;

            TrackerZoneHolder holder = (TrackerZoneHolder)viewHolder;
            View swipeHint = holder.getSwipeHint();
            RelativeLayout.LayoutParams swipeHintLayoutParam = (RelativeLayout.LayoutParams)swipeHint.getLayoutParams();

            // A positive dX means the content moved right and uncovered the start edge, so the
            // hint goes there; for example dX = 40 gives ALIGN_PARENT_START, and dX = 0 or less
            // gives ALIGN_PARENT_END.
            if (dX > 0) { // Swipe to right => Swipe from left => Delete
                // The opposite rule is removed first, because a RelativeLayout child with both
                // parent-edge rules would stretch between the two edges.
                swipeHintLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_END);
                swipeHintLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else { // Swipe to left => Swipe from right => Delete
                swipeHintLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
                swipeHintLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            }

            // Setting the params again is what makes the view lay itself out with the changed
            // rules.
            swipeHint.setLayoutParams(swipeHintLayoutParam);

            // Only the content container gets the translation, so the hint view behind it stays
            // put and shows through as the content slides away.
            getDefaultUIUtil().onDraw(c, recyclerView, holder.getSwipeAbleContent(), dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Places the hint and translates the content in the same way as onChildDraw, this time
            // in the pass drawn over the children.
            if (!isSwipeAble(viewHolder))
                return;

            TrackerZoneHolder holder = (TrackerZoneHolder)viewHolder;
            View swipeHint = holder.getSwipeHint();
            RelativeLayout.LayoutParams swipeHintLayoutParam = (RelativeLayout.LayoutParams)swipeHint.getLayoutParams();

            if (dX > 0) { // Swipe to right => Swipe from left => Delete
                swipeHintLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_END);
                swipeHintLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else { // Swipe to left => Swipe from right => Delete
                swipeHintLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
                swipeHintLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            }

            swipeHint.setLayoutParams(swipeHintLayoutParam);

            getDefaultUIUtil().onDraw(c, recyclerView, holder.getSwipeAbleContent(), dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // The holder is null when the selection is cleared, and the guard returns in that
            // case.
            if (!isSwipeAble(viewHolder))
                return;

            TrackerZoneHolder holder = (TrackerZoneHolder)viewHolder;
            // The content view, not the whole row, is passed to the default UI helper, matching
            // the view that onChildDraw translates.
            getDefaultUIUtil().onSelected(holder.getSwipeAbleContent());
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (!isSwipeAble(viewHolder))
                return;

            TrackerZoneHolder holder = (TrackerZoneHolder)viewHolder;
            // Resets the content view once the swipe ends or is cancelled, so a rebound row starts
            // from its rest position.
            getDefaultUIUtil().clearView(holder.getSwipeAbleContent());
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return isSwipeEnabled;
        }

        private boolean isSwipeAble(@Nullable RecyclerView.ViewHolder viewHolder) {
            return (viewHolder != null) && (viewHolder instanceof TrackerZoneHolder);
        }
    });

    /**
     * Adapts the holder-level callbacks to the outer zone-only listener; enable and click events
     * go no further.
     */
    private final ITrackerZoneItemListener mInternalListener = new ITrackerZoneItemListener() {
        @Override
        void onEdit(TrackerZoneHolder holder, CloudTrackerZone entry) {
            mListener.onEdit(entry);
        }

        @Override
        void onDelete(TrackerZoneHolder holder, CloudTrackerZone entry) {
            mListener.onDelete(entry);
        }

        @Override
        void onEnable(TrackerZoneHolder holder, CloudTrackerZone entry, boolean newState) {
        }

        @Override
        void onClick(TrackerZoneHolder holder, View widget, CloudTrackerZone entry) {
        }
    };


    ///////////////////
    // CONSTRUCTORS
    ///////////////////

    TrackerZoneAdapter(TrackerZoneItemListener listener) {
        mListener = listener;
    }


    ////////////////////////////
    // IMPLEMENTS RVAdapter<>
    ////////////////////////////

    @Override
    public TrackerZoneHolder onCreateViewHolder(ViewGroup parent, int pos) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.tracker_zone_entry, parent, false);
        // Every holder shares the same internal listener, so tap and swipe events take the same
        // path.
        return new TrackerZoneHolder(view, mInternalListener);
    }

    @Override
    public void onBindViewHolder(TrackerZoneHolder holder, int position) {
        // Only called for positions below getItemCount, so mList is non-null here.
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size(): 0;
    }

    ///////////////
    // PUBLIC API
    ///////////////

    TrackerZoneAdapter setTracker(CloudTracker tracker) {
        mTracker = tracker;

        // Reloading right away keeps mList in step with the tracker just set; passing null empties
        // the list.
        return updateDataSet();
    }

    TrackerZoneAdapter updateDataSet() {
        // Takes the tracker's zone list as it is now; call this again after the zones change.
        mList = (mTracker != null) ? mTracker.getZones() : null;

        // Full refresh, with no per-item animations.
        notifyDataSetChanged();

        return this;
    }

    boolean isCurrentTracker(CloudTracker tracker) {
        // Uses CloudTracker's equals; it is false when no tracker is set.
        return ((mTracker != null) && mTracker.equals(tracker));
    }

    TrackerZoneAdapter attachItemTouchHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Registers the swipe callbacks on the given list; without this call, swipes do nothing.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        return this;
    }

    TrackerZoneAdapter setSwipeEnabled(boolean swipeEnabled) {
        // Nothing is redrawn here; the flag is read when the next gesture starts.
        isSwipeEnabled = swipeEnabled;
        return this;
    }
}
