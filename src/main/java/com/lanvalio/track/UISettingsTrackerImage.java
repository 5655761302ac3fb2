/*
 * Lets the user pick an icon for a tracker usage object that is handed in through prepare(), which
 * must run before onViewCreated because the avatar preview is read from that object there. The
 * icons sit in a horizontally scrolling grid whose row count can only be worked out from the
 * grid's measured height, so the grid is set up in a one-shot global layout listener. The enter
 * transition is postponed in onCreate and started only once that setup is done. Tapping an icon
 * stores its icon ID on the usage object and shows it in the preview, and several shared-element
 * names all map onto the avatar container.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.databinding.SettingsTrackerImageBinding;
import com.lanvalio.track.view.GridOffsetItemDecoration;
import com.lanvalio.track.view.TrackerIconAdapter;
import com.lanvalio.track.view.TrackerIconItemListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UISettingsTrackerImage extends UIBase {

    private static final String DTAG = "UISettingsTrackerImage";

    /**
     * View binding set in onCreateView; it is null before then, and the click listener and layout
     * listener both use it.
     */
    private SettingsTrackerImageBinding ui = null;

    /**
     * The tracker object storing the information we have modification on.
     */
    private CloudTrackerUsageMeta mTrackerUsage = null;

    /**
     * Shared-element names mapped to views, filled by bindSharedElementsMapping and read by
     * onMapSharedElements.
     */
    private final Map<String, View> mSharedElements = new HashMap<>();

    private TrackerIconAdapter mTrackerIconAdapter = null;
    private final TrackerIconItemListener mTrackerIconItemListener = new TrackerIconItemListener() {
        @Override
        public void onClick(View view) {
            // The cast assumes each item view's tag holds its drawable resource id as an Integer.
            int drawableRes = (int) view.getTag();
            int iconID = TrackerIcons.getIconID(drawableRes);
            // Only the icon ID is stored on the usage object; the preview is given the drawable
            // directly.
            mTrackerUsage.setIconID(iconID);
            ui.avatar.setImageResource(drawableRes);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves long clicks unconsumed.
            return false;
        }
    };

    public UISettingsTrackerImage() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
        // Created here so the adapter already exists when the layout listener attaches it to the
        // grid.
        mTrackerIconAdapter = new TrackerIconAdapter(mTrackerIconItemListener);
        // Held back until the grid is configured; the matching start call is at the end of the
        // layout listener.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        ui = SettingsTrackerImageBinding.inflate(inflater, container, false);
        View view = ui.getRoot();
        offsetStatusBar(view.findViewById(R.id.headerContainer));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        final Context mContext = view.getContext();
        ui.closeBtn.setOnClickListener(v -> onUIBaseBackToParent());
        // Needs prepare() to have been called, since mTrackerUsage starts out null.
        ui.avatar.setImageResource(mTrackerUsage.getIconRes());

        // The grid's height is 0 until layout, so the row count and grid setup wait for the first
        // global layout pass.
        ui.imageCollectionContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the setup run once; otherwise each later
                // layout would add another item decoration and a new layout manager.
                ui.imageCollectionContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int spacing = UIUtils.getDimensionPixelSize(mContext, R.dimen.settings_tracker_image_collection_item_spacing);
                int itemSize = UIUtils.getDimensionPixelSize(mContext, R.dimen.settings_tracker_image_collection_item_size);
                int padding = UIUtils.getDimensionPixelSize(mContext, R.dimen.settings_tracker_image_collection_padding);
                // Padding is removed from both top and bottom, so a 600 px grid with 20 px padding
                // leaves 560 px for rows.
                int collectionHeight = ui.imageCollection.getHeight() - padding * 2;
                int numberOfRows = computeNumberOfRows(collectionHeight, itemSize, spacing);

                final GridOffsetItemDecoration itemDecoration = new GridOffsetItemDecoration(spacing);
                ui.imageCollection.addItemDecoration(itemDecoration);

                // In a horizontal GridLayoutManager the span count is the number of rows, and
                // items fill each column before moving sideways.
                final GridLayoutManager manager = new GridLayoutManager(mContext, numberOfRows, GridLayoutManager.HORIZONTAL, false);
                ui.imageCollection.setLayoutManager(manager);
                ui.imageCollection.setAdapter(mTrackerIconAdapter);

                final LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(ui.imageCollection);

                // Ends the postponement from onCreate now that the grid has its layout manager and
                // adapter.
                startPostponedEnterTransition();
            }
        });

        // Runs after the view exists, because the mapping needs the avatar container found in it.
        bindSharedElementsMapping(view);
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");
        super.onStop();
    }

    /**
     * Must be called before the view is created; the same object is then changed in place by icon
     * taps.
     */
    public void prepare(final CloudTrackerUsageMeta trackerUsageMeta) {
        mTrackerUsage = trackerUsageMeta;
    }

    /**
     * Maps the requested shared element names to the views registered for them.
     */
    public void onMapSharedElements(@NonNull final List<String> names, @NonNull final Map<String, View> shared) {
        // With null or empty names the shared map is left as is; names with no registered view are
        // skipped.
        if ((names == null) || names.isEmpty()) {
            return;
        }
        for (String name : names) {
            View view = mSharedElements.get(name);
            if (view != null) {
                shared.put(name, view);
            }
        }
    }

    /**
     * All six names point to the same avatar container, so any of these transitions lands on it.
     */
    private void bindSharedElementsMapping(@NonNull final View view) {
        final View container = view.findViewById(R.id.avatarContainer);
        mSharedElements.put(getString(R.string.UISettingsTrackerAvatarFull), container);
        mSharedElements.put(getString(R.string.UISettingsTrackerUsageOtherAvatar), container);
        mSharedElements.put(getString(R.string.UISettingsTrackerUsageVehicleAvatar), container);
        mSharedElements.put(getString(R.string.UISettingsTrackerUsageCatAvatar), container);
        mSharedElements.put(getString(R.string.UISettingsTrackerUsageDogAvatar), container);
        mSharedElements.put(getString(R.string.UISettingsTrackerUsagePersonAvatar), container);
    }

    /**
     * Starts from two rows of minimum-height items and adds rows while the leftover height still
     * holds another item. Example: height 500, item 100, spacing 10 gives free 500-30-200=270;
     * three rows leave 500-40-300=160, four rows leave 500-50-400=50, which is below 100, so the
     * item grows by 50/4=12 to 112 and 4 is returned.
     */
    private int computeNumberOfRows(int availableHeight, int minItemHeight, int spacing) {

        final int MIN_ROWS = 2;
        int numberOfRows = MIN_ROWS;
        int freeHeight = availableHeight - (numberOfRows + 1) * spacing - MIN_ROWS * minItemHeight;
        int itemHeight = minItemHeight;

        Log.i(DTAG, "Available Height : " + availableHeight);
        Log.i(DTAG, "Min item height  : " + minItemHeight);
        Log.i(DTAG, "Spacing          : " + spacing);
        Log.i(DTAG, "Initial Nr Rows  : " + numberOfRows);
        Log.i(DTAG, "Initial extra spacing: " + freeHeight);

        // A negative free height keeps the two rows even though they do not fit.
        if (freeHeight < 0) {
            //the available height is smaller than the view already, we won't be able to place all nor could we make the items smaller
            Log.i(DTAG, "No space left");
        } else if (freeHeight < (spacing + itemHeight)) {
            //no room for another row: share the free height with the items
            itemHeight += freeHeight / 2;
        } else {
            //add rows until the free height can no longer hold another item
            while (true) {
                numberOfRows++;
                // itemHeight is still minItemHeight in this branch, so each pass tests one more
                // minimum-size row.
                freeHeight = availableHeight - (numberOfRows + 1) * spacing - numberOfRows * itemHeight;
                // The free height may go negative here, which is why stretching only happens when
                // it is positive.
                if (freeHeight < (minItemHeight)) {
                    //stretch the elements according to the free height available
                    if (freeHeight > 0) {
                        itemHeight += freeHeight / numberOfRows;
                    }
                    break;
                }
            }
        }

        Log.i(DTAG, "Final Item Width : " + itemHeight);
        Log.i(DTAG, "Number of Rows   : " + numberOfRows);

        // Only the row count is returned; the stretched itemHeight is logged and nowhere applied.
        return numberOfRows;
    }
}
