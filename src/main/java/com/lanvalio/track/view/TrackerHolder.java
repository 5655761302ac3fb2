/*
 * A RecyclerView row for one tracker. bind copies the tracker's name, icon, firmware and online
 * state and battery level into the row's views, then keeps the tracker. A tap on the row or on its
 * status button hands the holder, the tapped view and that kept tracker to the
 * TrackerEntryItemListener.
 */
package com.lanvalio.track.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.constants.TrackerIcons;

/**
 * A ViewHolder describing a tracker entry view.
 */
public class TrackerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView mName;
    private final ImageView mAvatar;
    private final ImageView mBattery;
    private final View mBtnUpdate;
    private final View mBtnStatus;
    private final TrackerEntryItemListener mListener;

    /**
     * Stays null until the first bind, so a click before binding reports a null tracker.
     */
    private CloudTracker mTracker = null;

    TrackerHolder(final View view, final TrackerEntryItemListener mListener) {
        super(view);
        this.mName = view.findViewById(R.id.tracker_entry_name);
        this.mAvatar = view.findViewById(R.id.tracker_entry_avatar);
        this.mBattery = view.findViewById(R.id.tracker_entry_battery);
        this.mBtnUpdate = view.findViewById(R.id.tracker_entry_update_btn);
        this.mBtnStatus = view.findViewById(R.id.tracker_entry_status_btn);
        this.mListener = mListener;

        view.setOnClickListener(this);
        this.mBtnStatus.setOnClickListener(this);
    }

    TrackerHolder bind(final CloudTracker tracker) {
        final boolean isOffline = tracker.isOffline();

        // Avatar
        final Drawable trackerIcon = TrackerIcons.getIcon(this.mAvatar.getContext(),
                tracker.getIcon(), R.color.colorMapBlue);
        this.mName.setText(tracker.getName());
        // An offline tracker shows a disabled name and, below, a visible status button.
        this.mName.setEnabled(!isOffline);
        this.mAvatar.setImageDrawable(trackerIcon);

        // Show update/status button if appropriate
        this.mBtnUpdate.setVisibility(tracker.hasLatestFirmware() ? View.GONE : View.VISIBLE);
        this.mBtnStatus.setVisibility(isOffline ? View.VISIBLE : View.GONE);

        // Battery
        UIUtil.setTrackerBattery(tracker, this.mBattery);

        this.mTracker = tracker;
        return this;
    }

    int getNameX() {
        // The name's x position relative to its parent, rounded to whole pixels, e.g. 12.5f
        // becomes 13.
        return Math.round(this.mName.getX());
    }

    @Override
    public void onClick(final View view) {
        final TrackerEntryItemListener listener = this.mListener;
        if (listener == null) {
            return;
        }

        // Also expose the bound tracker through the clicked view's tag.
        view.setTag(this.mTracker);
        listener.onClick(this, view, this.mTracker);
    }
}
