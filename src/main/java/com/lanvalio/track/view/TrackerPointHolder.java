package com.lanvalio.track.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.cloud.CloudTrackerPoint;

import java.util.Locale;

/**
 * View holder pointing to the view displaying an entry of the list of all
 * the tracker raw data points.
 */
class TrackerPointHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * Empty defaults let subclasses override only the callbacks they need.
     */
    private static final String DTAG = "TrackerPointHolder";

    private final TrackerRawPointTouchListener mListener;
    private final boolean mIsInDebugMode;
    private CheckBox mCheckBox;
    private ImageView mAvatar;
    private TextView mName;
    /**
     * Stash the bound tracker point for the click listener.
     */
    private Object mTag;

    TrackerPointHolder(View view, TrackerRawPointTouchListener listener, boolean isInDebugMode, boolean enabled) {
        super(view);
        mCheckBox = view.findViewById(R.id.tracker_rawpoint_entry_check);
        // A disabled check box ignores taps, so onChecked is never fired from it.
        mCheckBox.setEnabled(enabled);
        mAvatar = view.findViewById(R.id.tracker_rawpoint_entry_avatar);
        mName = view.findViewById(R.id.tracker_rawpoint_entry_name);
        mListener = listener;
        mIsInDebugMode = isInDebugMode;

        // All three views share this holder as click listener; onClick tells them apart by view
        // id.
        mName.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
    }

    /**
     * Bind the specified data to this view. The localization technique and its avatar are only
     * detailed if {@link #mIsInDebugMode} is {@code true}.
     *
     * @param trackerPoint The data to bind
     * @param isChecked    The state of the check box
     * @return This instance for chaining purpose
     */
    TrackerPointHolder bind(CloudTrackerPoint trackerPoint, boolean isChecked) {
        final Context ctx = mName.getContext();
        String title = "";
        String tech = "";
        int avatarId = R.drawable.ic_place_settings_24dp;
        // The first matching method wins, so the order of these checks matters if a point reports
        // more than one method.
        if (mIsInDebugMode) {
            if (trackerPoint.isBSSIDMethod()) {
                tech = "BSSID";
                avatarId = R.drawable.ic_wifi_settings_24dp;
            } else if (trackerPoint.isBSSID2Method()) {
                // FIXME: Do we have valid tech and avatar values?
                tech = "BSSID2";
                avatarId = R.drawable.ic_wifi_settings_24dp;
            } else if (trackerPoint.isGPSMethod()) {
                tech = "GPS";
                avatarId = R.drawable.ic_gps_fixed_settings_24dp;
            } else if (trackerPoint.isUbiscaleMethod()) {
                // FIXME: Do we have valid tech and avatar values?
                tech = "UBIScale";
                avatarId = R.drawable.ic_question_mark_settings_24dp;
            } else if (trackerPoint.isNetworkMethod()) {
                tech = "Antenna";
                avatarId = R.drawable.ic_settings_input_antenna_settings_24dp;
            } else if (trackerPoint.isPlaceMethod()) {
                tech = "Place";
                avatarId = R.drawable.ic_place_settings_24dp;
            } else if (trackerPoint.isTGUBSSIDMethod()) {
                tech = "nvxBSSID";
                avatarId = R.drawable.ic_wifi_nvxblue_24dp;
            } else if (trackerPoint.isPhoneMethod()) {
                tech = "Phone";
                avatarId = R.drawable.ic_phone_android_settings_24dp;
            } else if (trackerPoint.isServerMethod()) {
                tech = "Cloud";
                avatarId = R.drawable.ic_cloud_outline_settings_24dp;
            } else if (trackerPoint.isBackgroundBleMethod()) {
                tech = "Ble BG";
                avatarId = R.drawable.ic_bluetooth_settings_24dp;
            } else {
                tech = "?";
                avatarId = R.drawable.ic_question_mark_settings_24dp;
            }
        }
        String datetime = TimeUtil.getTimestampAsText(ctx, trackerPoint.getDatetime());
        // Locale.US keeps a dot as decimal separator on any device; precision 12.34 with tech
        // "GPS" gives "<time> GPS (12.3m)". Outside debug mode tech is empty, leaving two spaces
        // before the bracket.
        title = String.format(Locale.US, "%s %s (%.1fm)", datetime, tech, trackerPoint.getPrecision());
        mAvatar.setImageResource(avatarId);
        mName.setText(title);
        mCheckBox.setChecked(isChecked);
        // Kept so onClick can hand this point to the listener through the clicked view's tag; null
        // until the first bind.
        mTag = trackerPoint;
        return this;
    }

    // ------------------------------
    // # View.OnClickListener methods
    // ------------------------------

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // The tag is set just before the callback, so listeners read the bound point with
        // v.getTag().
        v.setTag(mTag);
        if (v.getId() == R.id.tracker_rawpoint_entry_check) {
            mListener.onChecked(v, mCheckBox.isChecked());
        } else mListener.onClick(v);
    }
}
