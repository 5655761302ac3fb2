/*
 * Bottom sheet that inflates its own layout into itself and, through bindTrackerInfo, shows a
 * tracker's name, its icon and an activity avatar that depends on whether the tracker is used for
 * a cat. The three views are looked up once in the constructor and rewritten on each bind.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.appkit.view.UIBottomSheet;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.constants.TrackerIcons;

public class TrackerActivityEmptyBottomSheet extends UIBottomSheet {

    private static final String DTAG = TrackerActivityEmptyBottomSheet.class.getSimpleName();

    private final TextView mTitle;
    private final ImageView mAvatar;
    private final ImageView mActiveAvatar;

    public TrackerActivityEmptyBottomSheet(Context context) {
        this(context, null);
    }

    public TrackerActivityEmptyBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackerActivityEmptyBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's contents its children, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.tracker_activity_empty_bottomsheet, this, true);

        mTitle = findViewById(R.id.tracker_activity_bottomsheet_empty_header_title);
        mAvatar = findViewById(R.id.tracker_activity_bottomsheet_empty_avatar);
        mActiveAvatar = findViewById(R.id.tracker_activity_bottomsheet_empty_desc_active_avatar);
    }

    /**
     * Can be called again for another tracker, since every bound view is overwritten each time.
     * The cat avatar is used when hasUsageCat is true and the dog avatar otherwise; the icon comes
     * from TrackerIcons by the tracker's icon value.
     */
    public void bindTrackerInfo(final CloudTracker tracker) {

        final boolean isCatTracker = tracker.hasUsageCat();

        mTitle.setText(tracker.getName());
        mAvatar.setImageResource(TrackerIcons.getIconRes(tracker.getIcon()));
        mActiveAvatar.setImageResource(isCatTracker ? R.drawable.ic_tracker_activity_active_cat_24dp : R.drawable.ic_tracker_activity_active_dog_24dp);
    }
}
