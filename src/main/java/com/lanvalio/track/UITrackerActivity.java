/*
 * Shows one tracker's activity (active time, distance, and sleep or rest) for a chosen day, week,
 * month or year, and reads fresh activity reports from the tracker over Bluetooth when it supports
 * that. The tracker comes in through prepare or is restored from a saved serial. onCreate builds
 * the Bluetooth controller and graph data, onViewCreated binds the views and shows today's
 * summary, and onResume registers the cloud and graph listeners and starts the connect, unlock and
 * read sequence. The current data filter tag lives as a view tag on the status container, and each
 * period change posts a short delayed refresh through that same view so the newest request
 * replaces a pending one. Day views compute a summary counter at once, while week, month and year
 * views ask the graph data to compute and redraw when its ready callback fires.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.collect.ImmutableList;
import com.google.common.math.Stats;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.ble.track.TrackerTlvActivityReports;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.bluetooth.TrackerActivityReportsCounter;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerActivity;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.graph.TrackerActivityGraphData;
import com.lanvalio.track.graph.TrackerActivityGraphDataListener;
import com.lanvalio.track.graph.UIGraphUtil;
import com.lanvalio.track.view.TrackerActivityBarChart;
import com.lanvalio.track.view.TrackerActivityEmptyBottomSheet;
import com.lanvalio.track.view.TrackerActivitySoonBottomSheet;
import com.lanvalio.track.view.TrackerLocationPermission;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Needs prepare to be called with a tracker before it is created, or a saved serial to restore
 * from; with neither, onViewCreated and onResume both return to the parent screen.
 */
public class UITrackerActivity extends UIBase {

    /**
     * Used as the log tag, as the owner name given to the controller factory and as the class name
     * sent with the analytics screen event.
     */
    private final static String DTAG = "UITrackerActivity";
    private Analytics mAnalytics;
    /**
     * Built once in onCreate with whatever mTracker holds at that moment, so the tracker must
     * already be prepared or restored by then; onResume attaches the callback.
     */
    private TrackerController mTrackerController = null;

    private CloudTrackersManager mTrackersManager;
    private NetworkController mNetworkController;

    /**
     * Set by prepare or by restoreSavedKeys; while it is null the views are never bound and
     * onResume backs out to the parent.
     */
    private CloudTracker mTracker = null;

    /**
     * Shown when the tracker reports no activity at all; hidden again as soon as any activity load
     * or update arrives for this tracker.
     */
    private TrackerActivityEmptyBottomSheet mEmptyBottomSheet = null;
    /**
     * Shown instead of the empty sheet when the tracker is on Sigfox without Sigfox activity
     * support; it takes priority over the empty sheet.
     */
    private TrackerActivitySoonBottomSheet mSoonBottomSheet = null;
    private TrackerLocationPermission mPermissionsController;

    /**
     * Faded and scaled by the app bar offset listener as the toolbar collapses.
     */
    private View mToolbarExpandedAvatarContainer;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private ViewGroup mExpandedInfoContainer;
    private ImageView mToolbarExpandedAvatar;
    /**
     * Looked up from the same id as mExpandedInfoContainer. Beyond being a view, it holds the
     * current data filter tag and the pending refresh runnables as view tags, it is the handler
     * for every postDelayed call, and it supplies the Context for later bindings.
     */
    private ViewGroup mStatusContainer;

    private ViewGroup mPeriodDescriptionContainer;
    private TextView mPeriodDescription;
    private TextView mPeriodDescriptionSecondary;

    private View mBtnPeriodBefore;
    private View mBtnPeriodNext;
    private ViewGroup mBtnPeriodRangeContainer;
    private View mBtnPeriodRangeDay;
    private View mBtnPeriodRangeWeek;
    private View mBtnPeriodRangeMonth;
    private View mBtnPeriodRangeYear;

    private ImageView mActiveSectionAvatar;

    /**
     * Created in onCreate for the same tracker; it computes week, month and year data and reports
     * back through mActivityGraphDataListener, which is attached in onResume and removed in
     * onDestroy.
     */
    private TrackerActivityGraphData mGraphData = null;

    private ViewGroup mDataContainer;
    private ViewGroup mDataDetailsContainer;
    /**
     * Sized in onCreateView to fill the screen below the toolbars, then looked up again from the
     * same id in onViewCreated.
     */
    private View mDataEmptyContainer;

    private ViewGroup mActiveContainer;
    private ViewGroup mActiveSummaryContainer;
    private TextView mActiveSummaryValue;
    private TextView mActiveSummarySubtitle;
    private ViewGroup mActiveGraphContainer;
    private TextView mActiveGraphTotal;
    private TextView mActiveGraphMean;
    private TrackerActivityBarChart mActiveGraphChart;
    private ViewGroup mActiveNoDataContainer;

    private ViewGroup mDistanceContainer;
    private ViewGroup mDistanceSummaryContainer;
    private TextView mDistanceSummaryValue;
    private TextView mDistanceSummarySubtitle;
    private ViewGroup mDistanceGraphContainer;
    private TextView mDistanceGraphTotal;
    private TextView mDistanceGraphMean;
    private TrackerActivityBarChart mDistanceGraphChart;
    private ViewGroup mDistanceNoDataContainer;

    private ViewGroup mSleepContainer;
    private ViewGroup mSleepSummaryContainer;
    private TextView mSleepSummaryValue;
    private TextView mSleepSummarySubtitle;
    private ViewGroup mSleepGraphContainer;
    private TextView mSleepGraphMean;
    private TrackerActivityBarChart mSleepGraphChart;
    private ViewGroup mSleepNoDataContainer;

    /**
     * Collects the reports of one Bluetooth read sequence: start is called right before the first
     * read, update for each non-empty report and end when the tracker returns an empty one, after
     * which it is iterated as activity-to-report entries.
     */
    private final TrackerActivityReportsCounter mBleActivityReportsCounter
            = new TrackerActivityReportsCounter();

    /**
     * OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first so that getContext and the saved-state helpers used by
        // restoreSavedKeys are available.
        super.onCreate(savedInstanceState);

        Log.i(DTAG, "onCreate()");

        Context context = getContext();

        mAnalytics = Analytics.getInstance(context);

        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);

        // After a recreate, prepare may not have been called again, so the tracker is looked up
        // from the saved serial before the controller and graph data below capture it.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }

        // Initialize the TrackerController
        mTrackerController = TrackerControllerFactory.builder()
                .setOwner(DTAG)
                .setContext(context)
                .setAutoSendTime(true)
                .setTracker(mTracker)
                .build();

        // Receives the tracker as it stands now; if it is still null here, onViewCreated returns
        // before any graph computation is requested.
        mGraphData = new TrackerActivityGraphData(context, mTracker);
    }

    /**
     * Create the UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the fragment UI layout
        View root = inflater.inflate(R.layout.tracker_activity, container, false);

        Context context = root.getContext();

        // Toolbar and display sizes feed the height of the empty-data container below.
        int toolbarHeight = UIUtils.getActionBarHeight(context);

        int displayHeight = UIUtils.getDisplayHeightPixels();
        int displayWidth = UIUtils.getDisplayWidthPixels();

        View toolbarContainer = root.findViewById(R.id.tracker_activity_toolbar_container);
        // Pushes the app bar below the status bar before measuring it, so the measured height
        // below includes that offset.
        offsetStatusBar(toolbarContainer);

        // Reserve appbarlayout specifications, for a better start rendering...
        toolbarContainer.measure(displayWidth, displayHeight);

        // Toolbars
        mCollapsingToolbar = (CollapsingToolbarLayout) root.findViewById(R.id.tracker_activity_toolbar_collapsing);

        mExpandedInfoContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_toolbar_expanded_info_container);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mExpandedInfoContainer.getLayoutParams();
        // Aligns the expanded info block with the collapsing toolbar's expanded title, so the
        // avatar and status line up with the title text.
        lp.topMargin = mCollapsingToolbar.getExpandedTitleMarginTop();
        mExpandedInfoContainer.setLayoutParams(lp);

        int controlHeight = UIUtils.getDimensionPixelSize(context,
                R.dimen.tracker_activity_toolbar_bottom_height);

        mDataEmptyContainer = root.findViewById(R.id.tracker_activity_data_empty_container);
        ViewGroup.LayoutParams emptyLp = mDataEmptyContainer.getLayoutParams();
        // The empty container takes the screen height left after the action bar, the measured app
        // bar and the range control bar; for example 2000 - 150 - 600 - 120 gives 1130 pixels. The
        // measured height is only valid because measure was called above, where the plain pixel
        // counts act as measure specs with the UNSPECIFIED mode.
        emptyLp.height = displayHeight
                - toolbarHeight
                - toolbarContainer.getMeasuredHeight()
                - controlHeight;

        mDataEmptyContainer.setLayoutParams(emptyLp);

        return root;
    }

    /**
     * Bind the controls once the view is created
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {

        Log.i(DTAG, "onViewCreated()");

        Context context = root.getContext();

        // The first view is always today, keyed on the current instant.
        DateTime timeStamp = DateTime.now();
        TrackerDataFilterTag dataFilterTag = new TrackerDataFilterTodayTag(context, timeStamp);

        setStatusBarColor(R.color.colorStatusBarLight);

        // Load the tracker details
        if (mTracker == null && savedInstanceState != null) {
            // Repeats the restore in case onCreate ran without a saved state but the view is being
            // rebuilt with one.
            restoreSavedKeys();
        }

        // No tracker means nothing can be bound, so the screen closes itself instead of showing
        // empty controls.
        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // Chooses between the rest-based and sleep-based wording for the third section below.
        boolean usageCat = mTracker.hasUsageCat();

        AppBarLayout appbarContainer = (AppBarLayout) root.findViewById(R.id.tracker_activity_toolbar_container);
        // Drives the avatar fade, scale and toolbar elevation as the app bar scrolls.
        appbarContainer.addOnOffsetChangedListener(mOnOffsetChangedListener);

        // Toolbar
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            // This option is activated from the button close the left of the toolbar...
            @Override
            public void onClick(View view) {
                // Leaves this screen the same way as the OK buttons on the bottom sheets.
                onUIBaseBackToParent();
            }
        });

        mCollapsingToolbar.setTitle(mTracker.getName());

        mToolbarExpandedAvatarContainer = root.findViewById(R.id.tracker_activity_toolbar_expanded_avatar_container);
        mToolbarExpandedAvatar = (ImageView) root.findViewById(R.id.tracker_activity_toolbar_expanded_avatar);
        mStatusContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_toolbar_expanded_info_container);

        mEmptyBottomSheet = (TrackerActivityEmptyBottomSheet) root.findViewById(R.id.tracker_activity_empty_bottomsheet_container);
        // The sheets cannot be dismissed by the user; only the OK button below, which leaves the
        // screen, or the code's hide calls close them.
        mEmptyBottomSheet.setFragment(this)
                .offsetStatusBar()
                .setUserHideable(false)
                .setExpandedStatusBarColor(R.color.colorStatusBarLight)
                .setDefaultStatusBarColor(R.color.colorStatusBarLight);

        // Close button
        View btnEmpty = mEmptyBottomSheet.findViewById(
                R.id.tracker_activity_bottomsheet_empty_btn_ok_container);
        btnEmpty.setOnClickListener(mOnClickListener);

        mSoonBottomSheet = (TrackerActivitySoonBottomSheet) root.findViewById(R.id.tracker_activity_soon_bottomsheet_container);
        mSoonBottomSheet.setFragment(this)
                .offsetStatusBar()
                .setUserHideable(false)
                .setExpandedStatusBarColor(R.color.colorStatusBarLight)
                .setDefaultStatusBarColor(R.color.colorStatusBarLight);

        // Close button...
        View btnSoon = mSoonBottomSheet.findViewById(
                R.id.tracker_activity_soon_bottomsheet_btn_ok_container);
        btnSoon.setOnClickListener(mOnClickListener);

        // Period
        mPeriodDescriptionContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_period_desc_container);
        mPeriodDescription = (TextView) root.findViewById(R.id.tracker_activity_period_description);
        mPeriodDescriptionSecondary = (TextView) root.findViewById(R.id.tracker_activity_period_description_secondary);

        mBtnPeriodBefore = root.findViewById(R.id.tracker_activity_period_previous);
        // Previous and next share one handler, which derives the direction from the view id.
        mBtnPeriodBefore.setOnClickListener(mOnClickListener);
        mBtnPeriodNext = root.findViewById(R.id.tracker_activity_period_next);
        mBtnPeriodNext.setOnClickListener(mOnClickListener);

        mBtnPeriodRangeContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_toolbar_bottom_container);
        mBtnPeriodRangeDay = root.findViewById(R.id.tracker_activity_toolbar_bottom_day_container);
        // Each range button switches the filter to that range starting from now; pressing the
        // range already shown does nothing.
        mBtnPeriodRangeDay.setOnClickListener(mOnClickListener);
        mBtnPeriodRangeWeek = root.findViewById(R.id.tracker_activity_toolbar_bottom_week_container);
        mBtnPeriodRangeWeek.setOnClickListener(mOnClickListener);
        mBtnPeriodRangeMonth = root.findViewById(R.id.tracker_activity_toolbar_bottom_month_container);
        mBtnPeriodRangeMonth.setOnClickListener(mOnClickListener);
        mBtnPeriodRangeYear = root.findViewById(R.id.tracker_activity_toolbar_bottom_year_container);
        mBtnPeriodRangeYear.setOnClickListener(mOnClickListener);

        // Location permission controller
        mPermissionsController = (TrackerLocationPermission) root.findViewById(R.id.settings_tracker_location_permissions);
        // Its request result gates the Bluetooth part of onResume.
        mPermissionsController.setFragment(this)
                .setStatusBarDefaultColor(R.color.colorStatusBarLight)
                .offsetStatusBar();

        // Active
        mDataContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_data_container);
        mDataDetailsContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_data_details_container);
        mDataEmptyContainer = root.findViewById(R.id.tracker_activity_data_empty_container);

        mActiveSectionAvatar = (ImageView) root.findViewById(R.id.tracker_activity_section_active_avatar);
        mActiveContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_active_container);

        mActiveSummaryContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_active_summary_container);
        mActiveSummaryValue = (TextView) root.findViewById(R.id.tracker_activity_section_active_summary_value);
        mActiveSummarySubtitle = (TextView) root.findViewById(R.id.tracker_activity_section_active_summary_subtitle);

        mActiveGraphContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_active_graph_container);
        mActiveGraphTotal = (TextView) root.findViewById(R.id.tracker_activity_section_active_graph_legend_total_value);
        mActiveGraphMean = (TextView) root.findViewById(R.id.tracker_activity_section_active_graph_legend_mean_value);

        mActiveGraphChart = (TrackerActivityBarChart) root.findViewById(R.id.tracker_activity_section_active_graph_chart);
        // The active and distance charts get fixed value types here; the sleep chart's type is set
        // in bindActivityGraphData because it depends on hasUsageCat.
        mActiveGraphChart.setTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE, TrackerActivityGraphData.GRAPH_DATA_TYPE_DURATION);

        mActiveNoDataContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_active_nodata_container);

        // Distance
        mDistanceContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_distance_container);

        mDistanceSummaryContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_distance_summary_container);
        mDistanceSummaryValue = (TextView) root.findViewById(R.id.tracker_activity_section_distance_summary_value);
        mDistanceSummarySubtitle = (TextView) root.findViewById(R.id.tracker_activity_section_distance_summary_subtitle);

        mDistanceGraphContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_distance_graph_container);
        mDistanceGraphTotal = (TextView) root.findViewById(R.id.tracker_activity_section_distance_graph_legend_total_value);
        mDistanceGraphMean = (TextView) root.findViewById(R.id.tracker_activity_section_distance_graph_legend_mean_value);

        mDistanceGraphChart = (TrackerActivityBarChart) root.findViewById(R.id.tracker_activity_section_distance_graph_chart);
        mDistanceGraphChart.setTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE, TrackerActivityGraphData.GRAPH_DATA_TYPE_DISTANCE);

        mDistanceNoDataContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_distance_nodata_container);

        // Sleep/Rest
        TextView sleepTitle = (TextView) root.findViewById(R.id.tracker_activity_section_sleep_title);
        // With hasUsageCat the third section is labelled as rest, otherwise as a sleep index.
        sleepTitle.setText(usageCat ? R.string.ACT_REST : R.string.SLEEP_INDEX);

        mSleepContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_sleep_container);

        mSleepSummaryContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_sleep_summary_container);
        mSleepSummaryValue = (TextView) root.findViewById(R.id.tracker_activity_section_sleep_summary_value);
        mSleepSummarySubtitle = (TextView) root.findViewById(R.id.tracker_activity_section_sleep_summary_subtitle);

        mSleepGraphContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_sleep_graph_container);
        mSleepGraphMean = (TextView) root.findViewById(R.id.tracker_activity_section_sleep_graph_legend_mean_value);

        mSleepGraphChart = (TrackerActivityBarChart) root.findViewById(R.id.tracker_activity_section_sleep_graph_chart);

        mSleepNoDataContainer = (ViewGroup) root.findViewById(R.id.tracker_activity_section_sleep_nodata_container);

        // Use latest data
        binTrackerInfo();

        // Initialize the data.
        CloudTrackerActivityCounter counter = mTracker.getActivities().computeDaySummary(dataFilterTag.getMillis());

        // The counter must be stored on the tag before the tag is bound, because
        // bindPeriodDescription casts the tag's object to a counter and reads it for today and
        // single-day tags.
        dataFilterTag.setObject(counter);

        // Set data filter for all control containers...
        setDataFilterTag(dataFilterTag);

        // Bind data to controls.
        bindActivityDataFilterControls();

        // Update grid...
        showTrackerActivitySummary(counter);
    }

    /**
     * Update the UI
     */
    @Override
    public void onResume() {

        // Logged before the base class runs; the rest of the method depends on onCreate and
        // onViewCreated having set the controller, graph data and views.
        Log.i(DTAG, "onResume()");

        super.onResume();

        // Reports this screen to analytics on every resume.
        mAnalytics.setCurrentScreen(requireActivity(), "TrackerActivity", DTAG);

        // Mirrors the check in onViewCreated, since the views used below are bound only when a
        // tracker exists.
        if (mTracker == null) {
            Log.i(DTAG, "Null CloudTracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // Test if BLE is supported
        boolean bleSupport = mTracker.hasActivityOverBleSupport();

        // Marks the tracker's TLV channel busy before any listener or connection work starts;
        // onDestroy clears the flag.
        if (bleSupport) {
            // Set the Ble busy before all...
            mTracker.setBleTLVBusy(true);
        }

        // Switch on the cloud activity reports
        CloudTrackersManager.register(mTrackerActivitiesListener);

        // Listen for the tracker exchange keys
        CloudTrackersManager.registerCloudTrackerSecurityListener(mTrackerSecurityListener);

        // Register the graph data
        mGraphData.setListener(mActivityGraphDataListener);

        // Without location permission the method returns here, after the listeners were registered
        // but before the sheets, connection and cloud fetch steps run.
        if (bleSupport) {
            if (!mPermissionsController.request()) {
                Log.i(DTAG, "Location permission not yet granted");
                return;
            } else {
                Log.i(DTAG, "Location permission granted...");
            }
        } else {
            Log.i(DTAG, "Activity over Ble not supported");
        }

        // Check for "soon" bottom sheet has priority
        if (mTracker.isOnSigfox() && !mTracker.hasActivitySigfoxSupport()) {
            // The soon sheet wins when the tracker is on Sigfox without Sigfox activity support;
            // otherwise the empty sheet shows only when the tracker has no activity.
            mEmptyBottomSheet.hide();
            mSoonBottomSheet.expand();
        } else if (mTracker.hasActivityEmpty()) {
            mEmptyBottomSheet.expand();
        } else {
            mEmptyBottomSheet.hide();
            mSoonBottomSheet.hide();
        }

        // Test for tracker connectivity

        String macAddress = mTracker.computeMacAddress();
        // Bluetooth state picks the entry point: adapter off, not connected, connected but locked,
        // or already unlocked.
        if (bleSupport) {

            // Resumes the controller before any isConnected or isUnlocked query, and routes its
            // events into mTrackerControllerCB.
            mTrackerController.onResume().setListener(mTrackerControllerCB);

            if (!BleManager.isBTEnabled()) {
                bindBTAdapterOff();
            } else if (!mTrackerController.isConnected(macAddress)) {
                // The connection attempt is posted 700 ms later on the status container, so it
                // runs on the main thread after this resume has finished.
                bindConnectingHelp();
                mStatusContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTrackerController.openConnection();
                    }
                }, 700 );
            } else if (!mTrackerController.isUnlocked(macAddress)) {
                // Already connected but still locked: calling onTrackerConnected directly replays
                // the key and unlock step that a fresh connection would trigger.
                bindConnectingHelp();
                onTrackerConnected();
            } else {
                Log.i(DTAG, "Already connected and unlocked " + mTracker);
                // Already unlocked, so the report reading starts straight away.
                onTrackerUnlocked();
            }
        }

        // Runs for trackers with or without Bluetooth support, as long as the permission step
        // above did not return early.
        performEnterForegroundTask();
    }

    /**
     * Drop UI
     */
    @Override
    public void onDestroy() {

        Log.i(DTAG, "onDestroy()");

        // Releases the busy flag set in onResume.
        if (mTracker != null) {
            mTracker.setBleTLVBusy(false);
        }

        // Undoes the registrations made in onResume.
        CloudTrackersManager.unregister(mTrackerActivitiesListener);
        CloudTrackersManager.unregisterCloudTrackerSecurityListener(mTrackerSecurityListener);
        // The listener is cleared before the graph data is destroyed, so this screen receives no
        // more ready callbacks.
        mGraphData.setListener(null).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStop() {

        Log.i(DTAG, "onStop()");

        // Only logs; no listener or connection is released here.
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        // Save the useful tracker keys
        if (mTracker != null) {
            Log.i(DTAG, "Saving serial for " + mTracker);
            // Stores the serial under the same key restoreSavedKeys reads, so a recreated screen
            // can find the tracker again.
            putString("com.lanvalio.track.serial", mTracker.getSerial());
        }

    }

    /**
     * Must be called before onCreate: the controller and graph data take the tracker at creation
     * time.
     */
    public void prepare(CloudTracker tracker) {
        mTracker = tracker;
    }

    private final AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener
            = new AppBarLayout.OnOffsetChangedListener() {

        // Set up on the first callback, when the app bar has been laid out and its total scroll
        // range is known.
        private boolean notInitialized = true;
        private float scrollRange = -1;
        private float toolbarElevation = -1;
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (notInitialized) {
                Context context = appBarLayout.getContext();
                scrollRange = appBarLayout.getTotalScrollRange();
                toolbarElevation = UIUtils.getDimensionPixelSize(context, R.dimen.toolbar_elevation);
                notInitialized = false;
            }

            // Maps the offset to a fraction from 1 (expanded) to 0 (collapsed); with a range of
            // 300, an offset of -150 gives 0.5. Elevation is removed only at exactly 1, and the
            // fraction is also used as the avatar's alpha.
            float offset = verticalOffset / (scrollRange) + 1;

            // Remove elevation/shadow if we are expanded, add it if we aren't
            appBarLayout.setElevation(offset != 1.0f ? toolbarElevation : 0f);

            // Set the alpha of the avatar
            mToolbarExpandedAvatarContainer.setAlpha(offset);

            // Set the scale of the avatar if we need to, since the dimensions are set the same
            // it's just the scale that used...
            if (offset >= 0.5f) {
                // Scaling stops below one half, so the avatar keeps about half size while its
                // alpha keeps fading to zero.
                mToolbarExpandedAvatarContainer.setScaleX(offset);
                mToolbarExpandedAvatarContainer.setScaleY(offset);
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the period arrows, the two sheet OK buttons and the four range
            // buttons; any other id is ignored.
            switch (v.getId()) {
                case R.id.tracker_activity_period_previous:
                case R.id.tracker_activity_period_next:
                    // The next arrow means forward; the previous arrow means backward.
                    boolean forward = (v.getId() == R.id.tracker_activity_period_next);
                    onShowPreviousNextPeriod(forward);
                    break;
                // Both sheet buttons leave the screen, as the sheets cannot be hidden by the user.
                case R.id.tracker_activity_bottomsheet_empty_btn_ok_container:
                case R.id.tracker_activity_soon_bottomsheet_btn_ok_container:
                    onUIBaseBackToParent();
                    break;
                case R.id.tracker_activity_toolbar_bottom_day_container:
                    onShowDayData();
                    break;
                case R.id.tracker_activity_toolbar_bottom_week_container:
                    onShowWeekData();
                    break;
                case R.id.tracker_activity_toolbar_bottom_month_container:
                    onShowMonthData();
                    break;
                case R.id.tracker_activity_toolbar_bottom_year_container:
                    onShowYearData();
                    break;
            }
        }
    };

    /**
     * Key fetches for other trackers are ignored; only the shown tracker continues its unlock.
     */
    private final CloudTrackerSecurityListener mTrackerSecurityListener = new CloudTrackerSecurityListener() {
        @Override
        public void onTrackerKeysFetched(CloudTracker tracker) {
            // Test current tracker
            if (isCurrentTracker(tracker)) {
                UITrackerActivity.this.onTrackerKeysFetched();
            }
        }
    };

    /**
     * A first load and a later update of this tracker's activity both rebuild the current view.
     */
    private final CloudTrackersListener mTrackerActivitiesListener = new CloudTrackersListener() {
        @Override
        public void onTrackerActivityLoaded(CloudTracker tracker) {
            Log.i(DTAG, "Loaded activity for " + tracker);
            if (isCurrentTracker(tracker)) {
                UITrackerActivity.this.onTrackerActivityUpdated();
            }
        }
        @Override
        public void onTrackerActivityUpdated(CloudTracker tracker) {
            Log.i(DTAG, "Updated activity for " + tracker);
            if (isCurrentTracker(tracker)) {
                UITrackerActivity.this.onTrackerActivityUpdated();
            }
        }
    };

    /**
     * Graph computation is asynchronous; the ready callback redraws the charts or the empty state.
     */
    private final TrackerActivityGraphDataListener mActivityGraphDataListener
            = new TrackerActivityGraphDataListener() {
        @Override
        public void onActivityGraphDataComputing() {
            // Only logged; the previous content stays on screen while the new data is computed.
            Log.i(DTAG, "Activity graph data computing...");
        }

        @Override
        public void onActivityGraphDataReady() {
            showTrackerActivityGraph();
        }
    };

    /**
     * Forwards each controller event to the matching screen method; only connect, unlock and
     * report data lead to further work.
     */
    private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {

        @Override
        public void onBTEnabled() {
            UITrackerActivity.this.onBTEnabled();
        }

        @Override
        public void onBTDisabled() {
            UITrackerActivity.this.onBTDisabled();
        }

        @Override
        public void onConnected(BleDevice device) {
            UITrackerActivity.this.onTrackerConnected();
        }

        @Override
        public void onDisconnected(BleDevice device) {
            UITrackerActivity.this.onTrackerDisconnected();
        }

        @Override
        public void onUnlocked(BleDevice device) {
            UITrackerActivity.this.onTrackerUnlocked();
        }

        @Override
        public void onActivityReportsData(BleDevice device,
                TrackerTlvActivityReports activityReports) {
            UITrackerActivity.this.onTrackerActivityReportsData(activityReports);
        }
    };

    /**
     * Re-renders the current filter from the tracker's latest activities.
     */
    private void onTrackerActivityUpdated() {
        // Activity data has arrived, so the empty sheet no longer applies.
        mEmptyBottomSheet.hide();

        TrackerDataFilterTag dataFilterTag = getDataFilterTag();
        long timeStamp = dataFilterTag.getMillis();

        // Day filters recompute the summary at once; range filters request new graph data, which
        // shows up later through onActivityGraphDataReady.
        if (dataFilterTag instanceof TrackerDataFilterTodayTag
                || dataFilterTag instanceof TrackerDataFilterOneDayTag) {

            CloudTrackerActivityCounter counter = mTracker
                    .getActivities()
                    .computeDaySummary(timeStamp);

            showTrackerActivitySummary(counter);
        } else if (dataFilterTag instanceof TrackerDataFilterWeekTag) {
            mGraphData.computeWeekData(timeStamp);
        } else if (dataFilterTag instanceof TrackerDataFilterMonthTag) {
            mGraphData.computeMonthData(timeStamp);
        } else if (dataFilterTag instanceof TrackerDataFilterYearTag) {
            mGraphData.computeYearData(timeStamp);
        }
    }

    /**
     * Runs after a fresh connection, or from onResume when already connected but still locked.
     */
    private void onTrackerConnected() {
        Log.i(DTAG, "Connected " + mTrackerController);

        if (mTracker == null) {
            Log.i(DTAG, "Null CloudTracker object...");
            return;
        }

        // With stored signing keys the tracker is unlocked at once; otherwise the keys are fetched
        // and the unlock continues in onTrackerKeysFetched when the security listener fires.
        if (mTracker.hasSignKeys()) {
            mTrackerController.setPrivateKey(mTracker.getSignKeys().getPrivateKey());
            mTrackerController.unlock();
        } else if (mNetworkController.networkAvailable()) {
            mTrackersManager.fetchTrackerKeys(mTracker);
        } else {
            // No keys and no network: the unlock cannot go on, so the user is told to connect.
            UIUtil.showToastNoNetwork(mStatusContainer.getContext());
        }
    }

    private void onTrackerDisconnected() {
        Log.i(DTAG, "Disconnected " + mTrackerController);
    }

    /**
     * Only after an unlock does the report reading begin.
     */
    private void onTrackerUnlocked() {
        Log.i(DTAG, "Successfully unlocked " + mTrackerController);
        bindConnectedHelp();
        startReadActivityReports();
    }

    /**
     * Each non-empty report leads to another read starting 12 hours earlier, so the tracker is
     * walked backwards until it answers with an empty report.
     */
    private void onTrackerActivityReportsData(TrackerTlvActivityReports activityReports) {
        final DateTime startDatetime = activityReports.getStartDatetime();

        // An empty report ends the sequence and triggers the cloud sync of what was collected.
        if (activityReports.isEmpty()) {
            onTrackerActivityReportsDataComplete(startDatetime);
        } else {
            // Stored before the next read is requested, so the counter holds every report received
            // so far.
            mBleActivityReportsCounter.update(activityReports);

            // Keep reading older reports, 12 hours further back each time,
            // until the tracker returns an empty one...
            final DateTime start = activityReports.getStartDatetime().minusHours(12);
            // For example, a report starting at 12:00 today leads to a read from 00:00 today, then
            // 12:00 yesterday, and so on.
            Runnable readReports = new Runnable() {
                @Override
                public void run() {
                    Log.i(DTAG, "Reading activity reports starting from " + start);
                    mTrackerController.readActivityReports(mTracker.computeMacAddress(),
                            start.getMillis());
                }
            };

            // Posted 350 ms later on the main thread rather than read from inside the callback.
            mStatusContainer.postDelayed(readReports, 350);
        }
    }

    /**
     * Closes the collected set and sends it to the cloud.
     */
    private void onTrackerActivityReportsDataComplete(DateTime startDatetime) {
        Log.i(DTAG, "No activity reports before " + startDatetime);
        // Marks the read sequence as finished before its entries are iterated.
        mBleActivityReportsCounter.end();
        Log.i(DTAG, "Received " + mBleActivityReportsCounter);

        boolean shouldFetchActivities = false;
        for (Map.Entry<CloudTrackerActivity, TrackerTlvActivityReports> entry
                : mBleActivityReportsCounter) {

            CloudTrackerActivity activity = entry.getKey();

            // A partial report is sent right away even if the activity is already known.
            if (entry.getValue().isPartial()) {

                // This is an incomplete report need to sync with cloud immediately
                Log.i(DTAG, "Partial activity reports received: " + activity);
                // The false flag is the only difference from the complete-report path, and partial
                // sends do not set shouldFetchActivities.
                mTrackersManager.sendTrackerActivity(mTracker, activity, false);

            } else  {

                // Complete reports are sent only for activities the tracker's activity list does
                // not contain yet, so known days are not resent.
                if (!mTracker.getActivities().contains(activity)) {

                    Log.i(DTAG, "Sync to cloud: " + activity);
                    // Sent with the true flag; at least one such send makes the method fetch the
                    // activity list once at the end.
                    mTrackersManager.sendTrackerActivity(mTracker, activity, true);
                    shouldFetchActivities = true;

                } else {
                    Log.i(DTAG, "Already known: " + activity);
                }
            }
        }

        // One fetch covers all the new activities sent above.
        if (shouldFetchActivities) {
            mTrackersManager.fetchTrackerActivities(mTracker);
        }
    }

    private void onBTEnabled() {
        // Only logged; a new connection attempt waits for the next onResume.
        Log.i(DTAG, "BT enabled...");
    }

    private void onBTDisabled() {
        Log.i(DTAG, "BT disabled...");
    }

    /**
     * Runs when the shown tracker's keys have arrived from the cloud; it sets the key for this MAC
     * address and unlocks it, which leads to onUnlocked and the report reading.
     */
    private void onTrackerKeysFetched() {
        Log.i(DTAG, "Tracker keys fetched - unlocking tracker...");
        String macAddress = mTracker.computeMacAddress();
        mTrackerController
                .setPrivateKey(macAddress, mTracker.getSignKeys().getPrivateKey())
                .unlock(macAddress);
    }

    /**
     * Looks the tracker up by the serial saved in onSaveInstanceState; when none was saved,
     * mTracker stays as it was.
     */
    private void restoreSavedKeys() {
        String serial = getString("com.lanvalio.track.serial");
        if (serial != null) {
            mTracker = mTrackersManager.getTrackerBySerial(serial);
        }
        Log.i(DTAG, "Restoring saved " + mTracker);
    }

    private void bindConnectingHelp() {
    }

    private void bindConnectedHelp() {
    }

    private void bindBTAdapterOff() {
    }

    /**
     * A null current tracker never matches, so listener events that arrive before a tracker is set
     * are ignored.
     */
    private boolean isCurrentTracker(CloudTracker tracker) {
        return mTracker != null && mTracker.equals(tracker);
    }

    /**
     * Reads start at the most recent half-day boundary; at 15:00 the start is 12:00 today, at
     * 09:00 it is 00:00 today.
     */
    private void startReadActivityReports() {
        final DateTime now = DateTime.now();
        final DateTime startOfDay = now.withTimeAtStartOfDay();
        final DateTime noonOfDay = startOfDay.plusHours(12);
        Runnable readReports = new Runnable() {
            @Override
            public void run() {
                // Decided from the instant captured when this method ran, not when the runnable
                // runs one second later.
                DateTime start = now.isAfter(noonOfDay) ?
                        noonOfDay : startOfDay;

                Log.i(DTAG, "Reading activity reports starting from " + start);
                // The counter is reset just before the first read, so reports from an earlier
                // sequence are dropped.
                mBleActivityReportsCounter.start();
                mTrackerController.readActivityReports(mTracker.computeMacAddress(),
                        start.getMillis());
            }
        };

        // Waits one second after the unlock before the first read.
        mStatusContainer.postDelayed(readReports, 1000);
    }

    /**
     * Binds the tracker's name, icons and sheet texts; it must run after the views are looked up
     * in onViewCreated.
     */
    private void binTrackerInfo() {
        boolean usageCat = mTracker.hasUsageCat();

        mCollapsingToolbar.setTitle(mTracker.getName());

        mActiveSectionAvatar.setImageResource(
                usageCat ?
                        R.drawable.ic_tracker_activity_active_cat_24dp :
                        R.drawable.ic_tracker_activity_active_dog_24dp);

        // The tracker's icon value is mapped to a drawable resource through TrackerIcons.
        int iconResId = TrackerIcons.getIconRes(mTracker.getIcon());
        mToolbarExpandedAvatar.setImageResource(iconResId);

        mEmptyBottomSheet.bindTrackerInfo(mTracker);
        mSoonBottomSheet.bindTrackerInfo(mTracker);
    }

    /**
     * Fills the three summary tiles from one day's counter; showTrackerActivitySummary decides
     * which tiles are visible.
     */
    private void bindActivityData(CloudTrackerActivityCounter counter) {

        Context context = mStatusContainer.getContext();

        boolean usageCat = mTracker.hasUsageCat();
        String htmlValue;

        // Active
        Period activePeriod = counter.getActive().toPeriod();
        // The active period is rendered as HTML markup before it is set on the view.
        htmlValue = UIUtil.getPeriodHtmlValue(context, activePeriod);
        mActiveSummaryValue.setText(Html.fromHtml(htmlValue));

        // Active summary
        Period runPeriod = counter.getRun().toPeriod();

        String subtitle;
        // A run of 1 h 25 min uses the hours-and-minutes format with 1 and 25; a run of 45 min
        // uses the minutes-only format with 45.
        if (runPeriod.getHours() > 0) {
            subtitle = context.getString(R.string.TRACKER_ACTIVITY_SUBTITLE_DURATION_HOURS_MINUTES_FMT,
                    runPeriod.getHours(),
                    runPeriod.getMinutes());
        } else {
            subtitle = context.getString(R.string.TRACKER_ACTIVITY_SUBTITLE_DURATION_MINUTES_FMT,
                    runPeriod.getMinutes());

        }

        // The duration text is then wrapped in the run format string, and the combined string is
        // parsed as HTML.
        subtitle = context.getString(R.string.RUN_FMT,subtitle);
        mActiveSummarySubtitle.setText(Html.fromHtml(subtitle));

        // Bind distance
        htmlValue = UIUtil.getDistanceHtmlValue(context, counter.getDistance());
        mDistanceSummaryValue.setText(Html.fromHtml(htmlValue));

        // Bind sleep/rest
        if (usageCat) {
            // With hasUsageCat the tile shows rest time with no subtitle.
            mSleepSummarySubtitle.setVisibility(View.INVISIBLE);
            htmlValue = UIUtil.getPeriodHtmlValue(context, counter.getRest());
            mSleepSummaryValue.setText(Html.fromHtml(htmlValue));
        } else if (counter.hasSleepData()) {
            // Otherwise a sleep score label and a percentage are shown when sleep data exists.
            mSleepSummarySubtitle.setText(counter.getSleepScore(context));
            mSleepSummarySubtitle.setVisibility(View.VISIBLE);
            htmlValue = UIGraphUtil.getPercentStringValue(context, counter.getSleep());
            mSleepSummaryValue.setText(Html.fromHtml(htmlValue));
        } else {
            // Without sleep data only the subtitle is hidden; showTrackerActivitySummary switches
            // the section to its no-data child in that case.
            mSleepSummarySubtitle.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fills the totals, means and charts from the last computed graph data; it is called only when
     * that data is not empty.
     */
    private void bindActivityGraphData() {

        Context context = mStatusContainer.getContext();

        boolean usageCat = mTracker.hasUsageCat();

        String htmlValue;

        // Bind active graph
        htmlValue = UIUtil.getPeriodHtmlValue(context, mGraphData.getActiveTotal());
        // The active total and mean are periods rendered as HTML, like the day summary.
        mActiveGraphTotal.setText(Html.fromHtml(htmlValue));
        htmlValue = UIUtil.getPeriodHtmlValue(context, mGraphData.getActiveMean());
        mActiveGraphMean.setText(Html.fromHtml(htmlValue));

        // Each chart is cleared before new data is set, so no entries remain from the previous
        // range.
        mActiveGraphChart.clear();
        mActiveGraphChart.setData(mGraphData.getActiveDataSet());

        // Bind distance graph
        Stats stats = mGraphData.getDistanceStats();
        // The distance total and mean come from one Guava Stats summary of the range.
        double total = stats.sum();
        htmlValue = UIUtil.getDistanceHtmlValue(context, total);
        mDistanceGraphTotal.setText(Html.fromHtml(htmlValue));

        double mean = stats.mean();
        htmlValue = UIUtil.getDistanceHtmlValue(context, mean);
        mDistanceGraphMean.setText(Html.fromHtml(htmlValue));

        mDistanceGraphChart.clear();
        mDistanceGraphChart.setData(mGraphData.getDistanceDataSet());

        // Bind sleep or rest

        mSleepGraphChart.clear();
        // With hasUsageCat the third chart shows rest durations; otherwise it shows sleep
        // percentages, and the chart's value type tag is switched to match.
        if (usageCat) {
            htmlValue = UIUtil.getPeriodHtmlValue(context, mGraphData.getRestMean());
            mSleepGraphChart.setData(mGraphData.getRestDataSet());
            mSleepGraphChart.setTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE, TrackerActivityGraphData.GRAPH_DATA_TYPE_DURATION);
        } else {
            stats = mGraphData.getSleepStats();
            // Guava's Stats.mean fails on an empty set, so without sleep data the mean shown is 0.
            double percentMean = (mGraphData.hasSleepData()) ? stats.mean() : 0d;
            htmlValue = UIGraphUtil.getPercentStringValue(context, percentMean);
            mSleepGraphChart.setData(mGraphData.getSleepDataSet());
            mSleepGraphChart.setTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE, TrackerActivityGraphData.GRAPH_DATA_TYPE_PERCENT);
        }

        // Whichever branch ran, htmlValue now holds the rest or sleep mean.
        mSleepGraphMean.setText(Html.fromHtml(htmlValue));
    }

    /**
     * Sets the arrows and the highlighted range button from the current tag, then updates the
     * period text.
     */
    private void bindActivityDataFilterControls() {

        DateTime today = DateTime.now();
        TrackerDataFilterTag dataFilterTag = getDataFilterTag();

        // Both arrows are reset to visible first, because an earlier mode may have hidden them.
        mBtnPeriodNext.setVisibility(View.VISIBLE);
        mBtnPeriodBefore.setVisibility(View.VISIBLE);

        if (dataFilterTag instanceof TrackerDataFilterTodayTag) {
            // Today has no next day to show, so the next arrow is hidden rather than disabled.
            mBtnPeriodNext.setVisibility(View.INVISIBLE);
            UIUtils.toggleViewGroupChild(mBtnPeriodRangeContainer,
                    mBtnPeriodRangeDay, ImmutableList.of(mBtnPeriodRangeWeek,
                            mBtnPeriodRangeMonth, mBtnPeriodRangeYear));
        } else if (dataFilterTag instanceof TrackerDataFilterOneDayTag) {
            // Next is enabled only when the tag's instant plus one day is before now; a tag at
            // 18:00 yesterday with the time now 09:00 gives 18:00 today, which is not before now,
            // so next is disabled.
            DateTime nextDate = dataFilterTag.getTimestamp().plusDays(1);
            boolean enabled = nextDate.isBefore(today);
            UIUtils.setBtnEnabled(mBtnPeriodNext, enabled);
            UIUtils.toggleViewGroupChild(mBtnPeriodRangeContainer,
                    mBtnPeriodRangeDay, ImmutableList.of(mBtnPeriodRangeWeek,
                            mBtnPeriodRangeMonth, mBtnPeriodRangeYear));
        } else if (dataFilterTag instanceof TrackerDataFilterWeekTag) {
            DateTime nextDate = dataFilterTag.getTimestamp().plusWeeks(1);
            boolean enabled = nextDate.isBefore(today);
            UIUtils.setBtnEnabled(mBtnPeriodNext, enabled);
            UIUtils.toggleViewGroupChild(mBtnPeriodRangeContainer,
                    mBtnPeriodRangeWeek, ImmutableList.of(mBtnPeriodRangeDay,
                            mBtnPeriodRangeMonth, mBtnPeriodRangeYear));
        } else if (dataFilterTag instanceof TrackerDataFilterMonthTag) {
            DateTime nextDate = dataFilterTag.getTimestamp().plusMonths(1);
            boolean enabled = nextDate.isBefore(today);
            UIUtils.setBtnEnabled(mBtnPeriodNext, enabled);
            UIUtils.toggleViewGroupChild(mBtnPeriodRangeContainer,
                    mBtnPeriodRangeMonth, ImmutableList.of(mBtnPeriodRangeDay,
                            mBtnPeriodRangeWeek, mBtnPeriodRangeYear));
        } else if (dataFilterTag instanceof TrackerDataFilterYearTag) {
            // A year step is twelve months, the same step used by onShowPreviousNextPeriod.
            DateTime nextDate = dataFilterTag.getTimestamp().plusMonths(12);
            boolean enabled = nextDate.isBefore(today);
            UIUtils.setBtnEnabled(mBtnPeriodNext, enabled);
            UIUtils.toggleViewGroupChild(mBtnPeriodRangeContainer,
                    mBtnPeriodRangeYear, ImmutableList.of(mBtnPeriodRangeDay,
                            mBtnPeriodRangeWeek, mBtnPeriodRangeMonth));
        } else {
            // Any other tag, including null, hides both arrows.
            mBtnPeriodNext.setVisibility(View.INVISIBLE);
            mBtnPeriodBefore.setVisibility(View.INVISIBLE);
        }

        // The period description uses the same tag as the controls.
        bindPeriodDescription(dataFilterTag);
    }

    /**
     * The tag is written on the status container, which getDataFilterTag reads, and on each chart,
     * so all of them carry the same filter.
     */
    private void setDataFilterTag(TrackerDataFilterTag tag) {
        mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG, tag);
        mActiveGraphChart.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG, tag);
        mDistanceGraphChart.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG, tag);
        mSleepGraphChart.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG, tag);
    }

    private TrackerDataFilterTag getDataFilterTag() {
        // Returns null until setDataFilterTag has been called once.
        return (TrackerDataFilterTag) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG);
    }

    private void bindPeriodDescription(TrackerDataFilterTag dataFilterTag) {

        // Animates the text and visibility changes below.
        TransitionManager.beginDelayedTransition(mPeriodDescriptionContainer);

        if (dataFilterTag instanceof TrackerDataFilterTodayTag) {

            // For today's tag the object must already be a counter; setting it happens before each
            // call path reaches here.
            CloudTrackerActivityCounter counter =
                    (CloudTrackerActivityCounter) dataFilterTag.getObject();

            // Show an info if we have a missing datafilter info
            if (counter.hasOnlyFirstDailyReport()) {
                // When only the first daily report is there, today's view notes that the data
                // covers up to noon.
                mPeriodDescriptionSecondary.setText(R.string.AT_NOON);
                mPeriodDescriptionSecondary.setVisibility(View.VISIBLE);
            } else {
                mPeriodDescriptionSecondary.setVisibility(View.GONE);
            }

        } else if (dataFilterTag instanceof TrackerDataFilterOneDayTag) {

            CloudTrackerActivityCounter counter =
                    (CloudTrackerActivityCounter) dataFilterTag.getObject();

            // Show an info if we have a missing datafilter info
            if (counter.hasOnlyFirstDailyReport()) {
                // For past days the note names the missing half: no second report means the
                // afternoon is missing, no first report means the morning.
                mPeriodDescriptionSecondary.setText(R.string.DAILY_ACTIVITY_SUBTITLE_MISSING_AFTERNOON);
                mPeriodDescriptionSecondary.setVisibility(View.VISIBLE);
            } else if (counter.hasOnlyLastDailyReport()) {
                mPeriodDescriptionSecondary.setText(R.string.DAILY_ACTIVITY_SUBTITLE_MISSING_MORNING);
                mPeriodDescriptionSecondary.setVisibility(View.VISIBLE);
            } else {
                mPeriodDescriptionSecondary.setVisibility(View.GONE);
            }
        } else {
            mPeriodDescriptionSecondary.setVisibility(View.GONE);
        }

        // A null tag shows an empty description.
        mPeriodDescription.setText(dataFilterTag == null ? "" : dataFilterTag.getDescription());
    }

    /**
     * Steps the current filter one unit back or forward and posts a refresh for the new period.
     */
    private void onShowPreviousNextPeriod(boolean forward) {
        Context context = mStatusContainer.getContext();
        DateTime today = DateTime.now();
        TrackerDataFilterTag tag = getDataFilterTag();

        Runnable refresh = null;

        if (tag instanceof TrackerDataFilterOneDayTag
                || tag instanceof TrackerDataFilterTodayTag) {

            // If moving forward this will be impossible
            if (forward && (tag instanceof TrackerDataFilterTodayTag)) {
                // Today is the latest day, so a forward step from it is refused.
                Log.w(DTAG, "[BUG] trying to navigate to future...");
                return;
            }

            // Stepping back from today gives yesterday as a single-day tag; stepping forward from
            // yesterday lands on today's date and becomes a today tag again.
            DateTime dt = forward ? tag.getTimestamp().plusDays(1) :
                    tag.getTimestamp().minusDays(1);

            // Only the calendar date is compared, so any time on today's date counts as today.
            boolean todayMode = dt.toLocalDate().equals(today.toLocalDate());
            final long timeStamp = dt.getMillis();
            final TrackerDataFilterTag dataFilterTag = todayMode ?
                    new TrackerDataFilterTodayTag(context, dt) :
                    new TrackerDataFilterOneDayTag(context, dt);

            // The new tag is set at once, but its counter is attached only in the runnable, so the
            // controls are bound there rather than here.
            setDataFilterTag(dataFilterTag);

            // Update the grid summary
            refresh = new Runnable() {
                @Override
                public void run() {

                    // Update the data when period finished layout
                    CloudTrackerActivityCounter counter = mTracker.getActivities().computeDaySummary(timeStamp);
                    // The counter is attached before the controls are bound, as
                    // bindPeriodDescription reads it.
                    dataFilterTag.setObject(counter);

                    // Bind data to controls.
                    bindActivityDataFilterControls();
                    // Draws the summary for the new day.
                    showTrackerActivitySummary(counter);
                }
            };

        } else if (tag instanceof TrackerDataFilterWeekTag) {
            DateTime dt = forward ? tag.getTimestamp().plusWeeks(1) :
                    tag.getTimestamp().minusWeeks(1);

            final long timeStamp = dt.getMillis();
            setDataFilterTag(new TrackerDataFilterWeekTag(context, dt, true));

            // Range tags carry no counter, so the controls can be bound immediately while the
            // graph data is computed later.
            bindActivityDataFilterControls();

            refresh = new Runnable() {
                @Override
                public void run() {
                    mGraphData.computeWeekData(timeStamp);
                }
            };
        } else if (tag instanceof TrackerDataFilterMonthTag) {
            DateTime dt = forward ? tag.getTimestamp().plusMonths(1) :
                    tag.getTimestamp().minusMonths(1);
            final long timeStamp = dt.getMillis();
            setDataFilterTag(new TrackerDataFilterMonthTag(context, dt, true));

            bindActivityDataFilterControls();

            refresh = new Runnable() {
                @Override
                public void run() {
                    mGraphData.computeMonthData(timeStamp);
                }
            };
        } else if (tag instanceof TrackerDataFilterYearTag) {
            DateTime dt = forward ? tag.getTimestamp().plusMonths(12) :
                    tag.getTimestamp().minusMonths(12);

            // Range tags keep the instant shifted from the previous tag, not the start of the
            // period.
            final long timeStamp = dt.getMillis();

            setDataFilterTag(new TrackerDataFilterYearTag(context, dt, true));
            bindActivityDataFilterControls();

            refresh = new Runnable() {
                @Override
                public void run() {
                    mGraphData.computeYearData(timeStamp);
                }
            };
        }

        // A refresh is posted only when one of the four tag types matched.
        if (refresh != null) {
            Runnable runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE);
            if (runnable != null) {
                // Cancels a refresh still waiting from an earlier tap, so rapid taps within 100 ms
                // lead to one computation for the last period.
                mStatusContainer.removeCallbacks(runnable);
            }

            runnable = refresh;
            mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE, runnable);
            // Posted 100 ms later, after the period text transition has started.
            mStatusContainer.postDelayed(runnable, 100);
        }
    }

    /**
     * Switches to today's single-day view, unless a day view is already shown.
     */
    private void onShowDayData() {

        // Are we already in "day" mode ?
        TrackerDataFilterTag tag = getDataFilterTag();

        // Both single-day tag types count as day mode, so a past day stays selected.
        if (tag instanceof TrackerDataFilterOneDayTag
                || tag instanceof TrackerDataFilterTodayTag) {
            return;
        }

        Context context = mStatusContainer.getContext();
        DateTime today = DateTime.now();
        // Today is keyed on the current instant, like the first view in onViewCreated.
        final long timeStamp = today.getMillis();

        final TrackerDataFilterTag dataFilterTag = new TrackerDataFilterTodayTag(context, today);

        // Save the current data filter tag
        setDataFilterTag(dataFilterTag);

        // Draw the period width animation and update the grid summary
        Runnable refresh = new Runnable() {
            @Override
            public void run() {

                // Update the data when period finished layout
                CloudTrackerActivityCounter counter = mTracker.getActivities().computeDaySummary(timeStamp);
                dataFilterTag.setObject(counter);

                // Bind data to controls.
                bindActivityDataFilterControls();
                showTrackerActivitySummary(counter);
            }
        };

        // A pending refresh under either key is cancelled, whether it came from an arrow tap or
        // from another range switch.
        Runnable runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = refresh;
        // Stored under the width key, which all four range switches use and cancel.
        mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE, runnable);
        mStatusContainer.postDelayed(runnable, 100);
    }

    /**
     * Switches to the week containing now, unless a week is already shown.
     */
    private void onShowWeekData() {
        // Are we already in "Week" mode ?
        if (getDataFilterTag() instanceof TrackerDataFilterWeekTag) {
            return;
        }

        Context context = mStatusContainer.getContext();
        DateTime today = DateTime.now();
        final long timeStamp = today.getMillis();

        final TrackerDataFilterTag dataFilterTag
                = new TrackerDataFilterWeekTag(context, today, true);

        // Save the current data filter tag
        setDataFilterTag(dataFilterTag);

        // The controls are bound at once, as week tags carry no counter; the data follows in the
        // delayed refresh.
        bindActivityDataFilterControls();

        // Draw the period width animation and update the grid summary
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                mGraphData.computeWeekData(timeStamp);
            }
        };

        // Cancels any pending arrow refresh and any pending range refresh before posting the new
        // one.
        Runnable runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = refresh;
        mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE, runnable);
        mStatusContainer.postDelayed(runnable, 100);
    }

    /**
     * Same flow as onShowWeekData, with a month tag and the month computation.
     */
    private void onShowMonthData() {
        // Are we already in "Month" mode ?
        if (getDataFilterTag() instanceof TrackerDataFilterMonthTag) {
            return;
        }

        Context context = mStatusContainer.getContext();
        DateTime today = DateTime.now();
        final long timeStamp = today.getMillis();

        final TrackerDataFilterTag dataFilterTag
                = new TrackerDataFilterMonthTag(context, today, true);

        // Save the current data filter tag
        setDataFilterTag(dataFilterTag);

        // The month button becomes the highlighted range right away.
        bindActivityDataFilterControls();

        // Draw the period width animation and update the grid summary
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                mGraphData.computeMonthData(timeStamp);
            }
        };

        // Cancels pending refreshes under both keys.
        Runnable runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = refresh;
        mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE, runnable);
        mStatusContainer.postDelayed(runnable, 100);
    }

    /**
     * Same flow as onShowWeekData, with a year tag and the year computation.
     */
    private void onShowYearData() {
        // Are we already in "Year" mode ?
        if (getDataFilterTag() instanceof TrackerDataFilterYearTag) {
            return;
        }

        Context context = mStatusContainer.getContext();
        DateTime today = DateTime.now();
        final long timeStamp = today.getMillis();

        final TrackerDataFilterTag dataFilterTag
                = new TrackerDataFilterYearTag(context, today, true);

        // Save the current data filter tag
        setDataFilterTag(dataFilterTag);

        // The year button becomes the highlighted range right away.
        bindActivityDataFilterControls();

        // Draw the period width animation and update the grid summary
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                mGraphData.computeYearData(timeStamp);
            }
        };

        // Cancels pending refreshes under both keys.
        Runnable runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = (Runnable) mStatusContainer.getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE);
        if (runnable != null) {
            mStatusContainer.removeCallbacks(runnable);
        }

        runnable = refresh;
        mStatusContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_PERIOD_WIDTH_RUNNABLE, runnable);
        mStatusContainer.postDelayed(runnable, 100);
    }

    /**
     * Swaps the details container for the empty container inside the data container.
     */
    private void showTrackerActivityDataEmpty() {

        // Bring to front, then request layout + invalidate to reorder view traversal...
        mDataEmptyContainer.bringToFront();
        // bringToFront changes the child drawing order, and the layout and invalidate calls apply
        // that order.
        mDataContainer.requestLayout();
        mDataContainer.invalidate();

        mDataDetailsContainer.setVisibility(View.GONE);
        mDataEmptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showTrackerActivityDataEmpty, showing the details container.
     */
    private void showTrackerActivityDataDetails() {

        // Bring to front, then request layout + invalidate to reorder view traversal...
        mDataDetailsContainer.bringToFront();
        mDataContainer.requestLayout();
        mDataContainer.invalidate();

        mDataEmptyContainer.setVisibility(View.GONE);
        mDataDetailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the day summary tiles, or the empty state when the counter has no activity.
     */
    private void showTrackerActivitySummary(CloudTrackerActivityCounter counter) {

        // Binding happens only when there is activity; the empty branch leaves the old texts in
        // place behind the empty state.
        if (counter.hasActivity()) {
            boolean usageCat = mTracker.hasUsageCat();

            // Update summary...
            bindActivityData(counter);
            showTrackerActivityDataDetails();

            // Started before the children change, so the switch to the summary tiles is animated.
            TransitionManager.beginDelayedTransition(mDataDetailsContainer);

            showViewGroupChild(mActiveContainer,
                    mActiveSummaryContainer,
                    ImmutableList.of(mActiveGraphContainer, mActiveNoDataContainer),
                    false);

            showViewGroupChild(mDistanceContainer,
                    mDistanceSummaryContainer,
                    ImmutableList.of(mDistanceGraphContainer, mDistanceNoDataContainer),
                    false);

            // The sleep tile is shown when hasUsageCat is true, since rest is always shown, or
            // when sleep data exists; otherwise that section shows its no-data child.
            if (usageCat || counter.hasSleepData()) {
                showViewGroupChild(mSleepContainer,
                        mSleepSummaryContainer,
                        ImmutableList.of(mSleepGraphContainer, mSleepNoDataContainer),
                        false);

            } else {

                showViewGroupChild(mSleepContainer,
                        mSleepNoDataContainer,
                        ImmutableList.of(mSleepGraphContainer, mSleepSummaryContainer),
                        false);
            }
        } else {

            // Box empty
            TransitionManager.beginDelayedTransition(mDataDetailsContainer);
            // The transition above animates the swap to the empty container.
            showTrackerActivityDataEmpty();
        }
    }

    /**
     * Called when range data is ready; it shows the charts, or the empty state when the range has
     * no data.
     */
    private void showTrackerActivityGraph() {

        if (mGraphData.isEmpty()) {
            // Show empty layout
            TransitionManager.beginDelayedTransition(mDataDetailsContainer);
            showTrackerActivityDataEmpty();

        } else {
            // Update chart...
            boolean usageCat = mTracker.hasUsageCat();
            // Chart data is bound before the containers are switched, so the transition shows the
            // new values.
            bindActivityGraphData();
            showTrackerActivityDataDetails();

            // Make this animation after the layout
            Transition transition = new AutoTransition();
            // The chart draw animations wait for the layout transition to end, so they play on
            // charts that are already in place.
            transition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Each chart animates both axes over 700 ms.
                    mActiveGraphChart.animateXY(700, 700);
                    mDistanceGraphChart.animateXY(700, 700);
                    mSleepGraphChart.animateXY(700, 700);
                }
            });

            TransitionManager.beginDelayedTransition(mDataDetailsContainer, transition);

            showViewGroupChild(mActiveContainer,
                    mActiveGraphContainer,
                    ImmutableList.of(mActiveNoDataContainer, mActiveSummaryContainer),
                    false);

            showViewGroupChild(mDistanceContainer,
                    mDistanceGraphContainer,
                    ImmutableList.of(mDistanceNoDataContainer, mDistanceSummaryContainer),
                    false);

            // Same rule as the summary: rest is always charted with hasUsageCat, sleep only when
            // the range has sleep data.
            if (usageCat || mGraphData.hasSleepData()) {
                showViewGroupChild(mSleepContainer,
                        mSleepGraphContainer,
                        ImmutableList.of(mSleepNoDataContainer, mSleepSummaryContainer),
                        false);

            } else {

                showViewGroupChild(mSleepContainer,
                        mSleepNoDataContainer,
                        ImmutableList.of(mSleepGraphContainer, mSleepSummaryContainer),
                        false);
            }
        }
    }

    /**
     * Refreshes this tracker's activity list from the cloud shortly after each resume that got
     * past the permission step.
     */
    private void performEnterForegroundTask() {
        // Check cloud sync activities
        Log.i(DTAG, "Performing enter foreground task...");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Network availability is checked when the runnable runs, one second later, not
                // when it is posted.
                if (mNetworkController.networkAvailable()) {
                    mTrackersManager.fetchTrackerActivities(mTracker);
                }
            }
        };

        // Delayed by one second on the status container's handler.
        mStatusContainer.postDelayed(runnable, 1000);
    }
}
