/*
 * Lists the recorded points of one tracker, lets the user open a point on a map, and lets them
 * delete every point older than a chosen one. The tracker is handed over through the static
 * prepareTrackerSettings before the page is created, or rebuilt from its saved serial. onCreate
 * builds the adapter, onViewCreated wires toolbar, dialog and list, and onResume registers for
 * point updates and asks the manager to fetch points. Checking a row enters select mode, the
 * toolbar delete button opens a confirmation dialog, and confirming sends that point's date as the
 * tracker's new begin date.
 */
package com.lanvalio.track;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.HorizontalDividerItemDecoration;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.cloud.CloudTrackerPointsListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.TrackerPointAdapter;
import com.lanvalio.track.view.TrackerRawPointTouchListener;

import java.util.Locale;

public class UISettingsTrackerRawPoints extends UIBase {

    private static final String DTAG = "UISettingsTrackerRawPoints";

    /**
     * Static so it can be set before any instance exists; onDestroy clears it, which is why the
     * serial is saved and read back from the instance state.
     */
    private static CloudTracker mTracker;
    private CloudTrackersManager mTrackersManager;
    /**
     * Created in onCreate; the listeners and toolbar handler dereference it, so they must not fire
     * before then.
     */
    private TrackerPointAdapter mAdapter = null;

    private Analytics mAnalytics;
    private NetworkController mNetworkController;
    private Toolbar mToolbar;
    private View mDeleteBtn;
    private Dialog mDeleteDialog;
    private TextView mDialogMsg;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.raw_points_delete) {
                onShowDeleteDialog();
            }
        }
    };

    /**
     * Both callbacks refresh the list only when the event concerns the tracker the adapter shows,
     * so updates for other trackers are ignored.
     */
    private final @NonNull CloudTrackerPointsListener mCloudTrackerPointsListener = new CloudTrackerPointsListener() {
        @Override
        public void onTrackerPointsLoaded(@NonNull CloudTracker tracker) {
            if (mAdapter.isCurrentTracker(tracker)) {
                mAdapter.updateDataSet();
            }
        }

        @Override
        public void onTrackerPointsUpdated(@NonNull CloudTracker tracker) {
            if (mAdapter.isCurrentTracker(tracker)) {
                mAdapter.updateDataSet();
            }
        }
    };

    private final @NonNull TrackerRawPointTouchListener mTrackerRawPointTouchListener = new TrackerRawPointTouchListener() {
        @Override
        public boolean onLongClick(@NonNull View view) {
            return false;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Each row view carries its CloudTrackerPoint as its tag.
            final CloudTrackerPoint trackerPoint = (CloudTrackerPoint) view.getTag();
            onLaunchMap(trackerPoint);
        }

        @Override
        public void onChecked(@NonNull View view, boolean checked) {
            final CloudTrackerPoint trackerPoint = (CloudTrackerPoint) view.getTag();
            // Checking a row, or any toggle while already selecting, selects from that point; only
            // unchecking outside select mode cancels.
            if (checked || mAdapter.isInSelectMode()) {
                onDeleteSelect(trackerPoint);
            } else {
                onDeleteCancel();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        APPSettings settings = APPSettingsManager.getInstance(context).getSettings();

        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        mAnalytics = Analytics.getInstance(context);

        // Available data set from business model
        if (mTracker == null && savedInstanceState != null) {
            final String serial = savedInstanceState.getString(CloudTracker.class.getName());
            if (serial != null) {
                mTracker = mTrackersManager.getTrackerBySerial(serial);
            }
            Log.i(DTAG, "Restoring saved " + mTracker);
        }

        // The MAC address is shown only when BLE debug mode is on for this tracker's computed
        // address; debugMode is also true for non-release builds or the employee flag.
        final boolean showMacAddr = mTracker != null && settings.isInBleDebugMode(mTracker.computeMacAddress());
        final boolean debugMode = showMacAddr || !settings.isReleaseVersion() || settings.forLanvalioEmployee();
        // Private precision can be edited only when the account has no sub-user options.
        final boolean editPrivatePrecision = !mTrackersManager.hasOptionsSubUser();

        // Build adapter including trackers' status history.
        mAdapter = new TrackerPointAdapter(mTrackerRawPointTouchListener, debugMode, editPrivatePrecision)
                .setTracker(mTracker);
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater,
                             final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");

        final View view = inflater.inflate(R.layout.settings_tracker_rawpoints, container, false);

        final View toolbarView = view.findViewById(R.id.toolbar);
        final View bodyView = view.findViewById(R.id.rawpoints_list);

        // Toolbar and list are both pushed down by the status bar height so neither is drawn under
        // it.
        final int statusbarSz = UIUtils.getStatusBarHeight(getContext());

        UIUtils.offsetMarginTop(toolbarView, statusbarSz);
        UIUtils.offsetMarginTop(bodyView, statusbarSz);

        return view;
    }

    @Override
    public void onViewCreated(final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        // At this point, the activity and the view hierarchy are created.
        Log.i(DTAG, "onViewCreated()");

        // In case static mTracker has been cleared but activity restored
        if (mTracker == null && savedInstanceState != null) {
            final String serial = savedInstanceState.getString(CloudTracker.class.getName());
            if (serial != null) {
                mTracker = mTrackersManager.getTrackerBySerial(serial);
            }
            Log.i(DTAG, "Restoring saved " + mTracker);
        }

        // With no tracker, the toolbar, delete button, dialog and list are never set up; onResume
        // then leaves the page.
        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            return;
        }

        final Context context = view.getContext();

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitle(mTracker.getName());
        mToolbar.inflateMenu(R.menu.raw_points);
        mToolbar.setNavigationContentDescription(R.string.dismiss);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
        // The back arrow doubles as the cancel button while points are selected.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.isInSelectMode()) {
                    onDeleteCancel();
                } else {
                    onUIBaseBackToParent();
                }
            }
        });
        mToolbar.setTitleTextColor(UIUtils.getColor(context, R.color.colorToolbarText));
        mToolbar.setBackgroundColor(UIUtils.getColor(context, R.color.colorToolbar));

        mDeleteBtn = mToolbar.findViewById(R.id.raw_points_delete);
        // Hidden until onDeleteSelect shows it; onDeleteCancel hides it again.
        mDeleteBtn.setVisibility(View.INVISIBLE);
        mDeleteBtn.setOnClickListener(mOnClickListener);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The dialog is built once per view and reused; onShowDeleteDialog only changes its
        // message.
        final View dialogView = inflater.inflate(R.layout.appkit_dialog_noyes, null);
        mDeleteDialog = new Dialog(context, R.style.APPKITDialog);
        mDeleteDialog.setContentView(dialogView);

        final TextView dialogTitle = dialogView.findViewById(R.id.appkit_dialog_noyes_title);
        dialogTitle.setText(R.string.menu_delete);

        mDialogMsg = dialogView.findViewById(R.id.appkit_dialog_noyes_content);

        final TextView deleteBtn = dialogView.findViewById(R.id.appkit_dialog_noyes_action_confirm);
        deleteBtn.setText(R.string.menu_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteSelected();
            }
        });

        final TextView cancelBtn = dialogView.findViewById(R.id.appkit_dialog_noyes_action_cancel);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteDialog.dismiss();
            }
        });

        // The same view that onCreateView offset below the status bar.
        final RecyclerView recyclerView = view.findViewById(R.id.rawpoints_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .marginResId(R.dimen.list_item_divider_marginStart, R.dimen.list_item_divider_marginEnd)
                .build());
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();

        mAnalytics.setCurrentScreen(requireActivity(), "TrackerRawPoints", "UISettingsTrackerRawPoints");

        UIUtils.setStatusBarColor(this, R.color.colorStatusBarLight);

        // Leaving before registration means no listener or fetch exists for a page with no
        // tracker.
        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // Check the previous history to see if there is something new.
        CloudTrackersManager.registerCloudTrackerPointsListener(mCloudTrackerPointsListener);
        if (mNetworkController.networkAvailable()) {
            mTrackersManager.fetchTrackerPoints(mTracker);
        }
    }

    @Override
    public void onSaveInstanceState(final @NonNull Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        // Keep the tracker serial so it can be restored if the page is recreated.
        if (mTracker != null) {
            Log.i(DTAG, "Saving serial for " + mTracker);
            // The key is CloudTracker's class name, matching the reads in onCreate and
            // onViewCreated.
            outState.putString(CloudTracker.class.getName(), mTracker.getSerial());
        }
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // After this, a new instance needs prepareTrackerSettings or a saved serial to show
        // anything.
        CloudTrackersManager.unregisterCloudTrackerPointsListener(mCloudTrackerPointsListener);
        mTracker = null;
        super.onDestroy();
    }

    /**
     * Use this method to store the 'Tracker Business Model' to display or edit.
     *
     * @param tracker   the supplied tracker business model
     */
    public static void prepareTrackerSettings(final CloudTracker tracker) {
        mTracker = tracker;
    }

    private void onShowDeleteDialog() {
        // With nothing selected the adapter returns null and no dialog appears.
        CloudTrackerPoint olderUnselected = mAdapter.getOlderUnselected();
        if (olderUnselected == null) {
            return;
        }

        final Context context = mDeleteDialog.getContext();
        // The message names the tracker and the date of that point, which marks where deletion
        // stops.
        final String msg = context.getString(R.string.TRACKER_HISTORY_DATE_FMT,
                mTracker.getName(),
                TimeUtil.getTimestampAsText(context, olderUnselected.getDatetime()));
        mDialogMsg.setText(msg);

        mDeleteDialog.show();
    }

    private void onDeleteSelect(CloudTrackerPoint from) {
        // The title shows the number of selected points after this call.
        mAdapter.selectFrom(from);

        TransitionManager.beginDelayedTransition(mToolbar);
        mToolbar.setTitle(String.valueOf(mAdapter.getSelectItemCount()));
        mToolbar.setNavigationContentDescription(R.string.dismiss);
        mToolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    private void onDeleteCancel() {
        // Animates the toolbar changes made below.
        TransitionManager.beginDelayedTransition(mToolbar);
        mToolbar.setTitle(mTracker.getName());
        mToolbar.setNavigationContentDescription(R.string.cancel);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
        mDeleteBtn.setVisibility(View.INVISIBLE);
        // The selection is cleared after the toolbar is reset.
        mAdapter.clearSelection();
    }

    /**
     * Request deletion to the back-end.
     */
    private void onDeleteSelected() {
        final Context context = mToolbar.getContext();
        // Read before onDeleteCancel, which clears the selection this value depends on.
        final CloudTrackerPoint olderUnselected = mAdapter.getOlderUnselected();

        mDeleteDialog.dismiss();

        Log.i(DTAG, "Request to delete locations older than " + olderUnselected);
        if (olderUnselected == null) {
            return;
        }

        // The selection is dropped even when offline, so the user has to select again.
        onDeleteCancel();

        // Network operation, may take time.
        if (!mNetworkController.networkAvailable()) {
            UIUtil.showToastNoNetwork(context);
            return;
        }

        // That point's datetime becomes the tracker's new begin date, which is the request to drop
        // locations older than it.
        mTrackersManager.sendTrackerStatusBeginDate(mTracker, olderUnselected.getDatetime());
    }

    /**
     * Opens the given point in Google Maps.
     */
    private void onLaunchMap(CloudTrackerPoint trackerPoint) {
        // Locale.US forces a dot decimal separator, which the geo URI needs; for example 48.8566,
        // 2.3522 becomes geo:48.856600,2.352200?q=48.856600,2.352200&z=13.
        final Uri locationUri = Uri.parse(String.format(Locale.US,
                "geo:%f,%f?q=%f,%f&z=13",
                trackerPoint.getLatitude(), trackerPoint.getLongitude(),
                trackerPoint.getLatitude(), trackerPoint.getLongitude()));
        final Intent mapsIntent = new Intent(Intent.ACTION_VIEW, locationUri);
        // Limited to the Maps package; if it is not installed, startActivity throws, the error is
        // logged and nothing opens.
        mapsIntent.setPackage("com.google.android.apps.maps");

        try {
            startActivity(mapsIntent);
        } catch (Throwable t) {
            Log.e(DTAG, "Exception while starting Google MAPS", t);
        }
    }
}
