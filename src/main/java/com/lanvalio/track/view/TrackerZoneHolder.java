/*
 * Holds the views of one zone row and fills them from a CloudTrackerZone. bind sets the name and
 * mode text, greys out inactive zones, and keeps the zone as the holder's tag. Taps on the
 * delete-hint container and on the data container become onDelete and onEdit calls on the given
 * listener, with that tag. The swipeable content and hint views are exposed so the adapter's touch
 * helper can move and place them.
 */
package com.lanvalio.track.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTrackerZone;

class TrackerZoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String DTAG = "TrackerPointHolder";

    private ImageView mAvatar;
    private TextView mName;
    private TextView mMode;
    private View mSwipeAbleContent;
    private View mSwipeHint;
    private ITrackerZoneItemListener mListener;
    /**
     * The zone bound last, null until bind or setTag; onClick casts it to CloudTrackerZone, so any
     * other type here throws ClassCastException on a tap.
     */
    private Object mTag;

    TrackerZoneHolder(View view, ITrackerZoneItemListener listener) {
        super(view);

        mAvatar = view.findViewById(R.id.tracker_zone_entry_avatar);
        mName = view.findViewById(R.id.tracker_zone_entry_name);
        mMode = view.findViewById(R.id.tracker_zone_entry_mode);
        mSwipeHint = view.findViewById(R.id.tracker_zone_entry_data_swipe_hint_delete);
        mSwipeAbleContent = view.findViewById(R.id.tracker_zone_entry_data_container);
        mListener = listener;

        // Only these two containers get this click listener, so with this wiring each tap takes
        // one of the two named cases in onClick.
        view.findViewById(R.id.tracker_zone_entry_data_swipe_hint_delete_container).setOnClickListener(this);
        view.findViewById(R.id.tracker_zone_entry_data_container).setOnClickListener(this);
    }

    TrackerZoneHolder setListener(ITrackerZoneItemListener listener) {
        mListener = listener;

        return this;
    }

    TrackerZoneHolder setTag(Object tag) {
        mTag = tag;

        return this;
    }

    Object getTag() {
        return mTag;
    }

    View getSwipeAbleContent() {
        return mSwipeAbleContent;
    }

    View getSwipeHint() {
        return mSwipeHint;
    }

    TrackerZoneHolder bind(CloudTrackerZone entry) {
        mName.setText(entry.getName());
        // Inactive zones are greyed out by turning off the enabled state of the name, mode and
        // avatar views.
        mName.setEnabled(entry.isActivated());

        // -1 means no mode text was found and is shown as "?".
        int modeId = -1;

        if (entry.isActivated()) {
            // Only active zones show their alert mode; for example "zonein" shows the in
            // description, an unknown string leaves -1 and shows "?", and a null mode throws
            // NullPointerException, since a switch on a null String does that.
            switch (entry.getAlertMode()) {
                case "zonein":
                    modeId = R.string.TRACKER_ZONE_IN_DESCRIPTION;
                    break;
                case "zoneout":
                    modeId = R.string.TRACKER_ZONE_OUT_DESCRIPTION;
                    break;
                case "zoneinout":
                    modeId = R.string.TRACKER_ZONE_INOUT_DESCRIPTION;
                    break;
                default:
                    break;
            }
        } else {
            // An inactive zone shows the disabled text whatever its alert mode.
            modeId = R.string.TRACKER_ZONE_DISABLED;
        }

        if (modeId == -1)
            mMode.setText("?");
        else
            mMode.setText(modeId);

        mMode.setEnabled(entry.isActivated());
        mAvatar.setEnabled(entry.isActivated());

       // Keeping the zone here is what onClick and the adapter's swipe handler read later.
       mTag = entry;

        return this;
    }


    /////////////////////////////////
    // IMPLEMENTS View.OnClickListener
    /////////////////////////////////

    @Override
    public void onClick(View widget) {
        // Without a listener, taps are ignored.
        if (mListener == null)
            return;

        // For the final developer
        widget.setTag(mTag);

        switch (widget.getId()) {
            default:
                mListener.onClick(this, widget, (CloudTrackerZone) mTag);
                break;

            case R.id.tracker_zone_entry_data_swipe_hint_delete_container:
                mListener.onDelete(this, (CloudTrackerZone)mTag);
                break;

            case R.id.tracker_zone_entry_data_container:
                mListener.onEdit(this, (CloudTrackerZone)mTag);
                break;
        }
    }
}
