/*
 * Runs a secondary bottom sheet on the map screen that switches between six panels: a tracker's
 * zone list, a zone editor, location details, history period controls, a trackers list and a
 * timeline. onViewCreated finds every view, attaches one shared click listener and hides all
 * panels. Each prepare method then sizes the sheet and calls showContainer, which hides the other
 * panels and saves the shown panel's id through the sheet behavior. On ON_RESUME the saved tracker
 * serial, edited zone and panel id are read back, and the matching restore method repeats its
 * prepare path. Zone edits, filter changes and sheet state changes go out through the optional
 * listener, zone uploads go to the trackers manager, and onViewCreated must run before the first
 * resume because the resume handler reads the behavior it assigns.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.HorizontalDividerItemDecoration;
import com.lanvalio.track.R;
import com.lanvalio.track.TrackerDataFilterMonthTag;
import com.lanvalio.track.TrackerDataFilterOneDayTag;
import com.lanvalio.track.TrackerDataFilterSixMonthsTag;
import com.lanvalio.track.TrackerDataFilterTag;
import com.lanvalio.track.TrackerDataFilterThreeMonthsTag;
import com.lanvalio.track.TrackerDataFilterTodayTag;
import com.lanvalio.track.TrackerDataFilterWeekTag;
import com.lanvalio.track.TrackerDataFilterYearTag;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.map.TrackerMapData;
import com.lanvalio.track.map.TrackerMapPoint;
import com.lanvalio.track.model.TrackerSelected;

import java.lang.annotation.Documented;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Added as a lifecycle observer in its constructor, so onResume and onPause below run on the
 * owner's resume and pause events instead of being called directly.
 */
class TrackerMapControllerAlt
    implements LifecycleObserver
{
    /**
     * Log tag shared by every Log.i call in this class.
     */
    private static final String DTAG = "TrackerMapControllerAlt";

    @Documented
    private @interface AltContainer {}

    /**
     * The panel ids are also the saved-state values: showContainer saves the shown panel's view id
     * and onResume switches on these constants, so each constant must equal the id that
     * onViewCreated uses to find that panel.
     */
    private static final int TRACKER_HISTORY_CONTROLS_CONTAINER = R.id.map_bottomsheet_main_history_controls_container;
    private static final int TRACKER_ZONES_LIST_CONTAINER       = R.id.map_bottomsheet_alt_zones_container;
    private static final int TRACKER_ZONE_EDITOR_CONTAINER      = R.id.map_bottomsheet_alt_zone_edit_container;
    private static final int TRACKERS_LIST_CONTAINER            = R.id.map_bottomsheet_alt_trackers_container;
    private static final int TRACKER_TIMELINE_CONTAINER         = R.id.tracker_timeline_root;
    private static final int LOCATIONS_DETAILS_CONTAINER        = R.id.map_bottomsheet_alt_location_container;

    /**
     * Key for the shown panel's id; whether it holds a value also tells onViewCreated whether the
     * sheet has been set up before.
     */
    private static final String SAVED_CONTAINER_KEY =
        "com.lanvalio.track.view.TrackerMapController.container";

    /**
     * Key for the address shown in the location panel, read again by restoreLocationDetails.
     */
    private static final String SAVED_CONTAINER_ADDRESS_KEY =
        "com.lanvalio.track.view.TrackerMapController.container.address";

    /**
     * The tracker is saved as its serial and looked up again on resume, while the zone being
     * edited is saved as a parcelable object.
     */
    private static final String SAVED_TRACKER_SERIAL_KEY = "com.lanvalio.track.view.TrackerMapController.tracker.serial";
    private static final String SAVED_TRACKER_ZONE_KEY   = "com.lanvalio.track.view.TrackerMapController.tracker.zone";

    private final Context mContext;
    private final InputMethodManager imm;
    /**
     * Holds the active history filter tag, which the period buttons read and replace.
     */
    private final TrackerMapData mTrackerMapData;

    /**
     * Filled with the six panels at the end of onViewCreated and empty until then, so
     * showContainer and onBottomSheetHidden act on no panels before the view exists.
     */
    private FluentIterable<View> mBottomsheetContainers = FluentIterable.of();
    /**
     * Scrolling views that enableNestedScrollView switches so that one of them at a time has
     * nested scrolling on.
     */
    private FluentIterable<View> mNestedScrollViews = FluentIterable.of();
    private MapBottomSheetBehavior<ViewGroup> mBottomSheetBehavior = null;
    private CloudTracker mTracker = null;

    private TrackerMapControllerAltListener mListener = null;

    private CloudTrackerZone mTrackerZoneEdit = null;
    /**
     * Last location given to prepareZonesList or prepareLocationDetails; unlike the saved keys it
     * lives only in this instance, and it is passed to the listener when a zone is created from
     * it.
     */
    private Object mLocation = null;

    /**
     * Sizes come from the real display metrics, system bars included; they serve as measure
     * arguments and as the base of full-height panels.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final int mMarginBottom;
    /**
     * Stays zero when hasSoftNavigationBar finds no gap between the real and usable display sizes.
     */
    private final int mNavBarHeight;
    private final int mStatusBarHeight;

    /*
     * Alt bottomsheet container
     */

    private ViewGroup mBottomSheet;

    /*
     * Zones list layout
     */

    private View mZonesContainer;
    private RecyclerView mZonesRecyclerView;
    private ImageView mTrackerZonesHeaderAvatar;
    private TextView mTrackerName;

    /*
     * Location layout
     */

    private View mLocationContainer;

    private TextView mLocationTackerSubName;
    private TextView mLocationTrackerName;
    private TextView mLocationAddress;

    /*
     * History controls layout
     */

    private ViewGroup mHistoryControlsContainer;

    private TextView mHistoryTackerSubName;
    private TextView mHistoryTrackerName;

    private View mBtnToday;
    private View mBtnOneDay;
    private View mBtnOneWeek;
    private View mBtnOneMonth;
    private View mBtnThreeMonths;
    private View mBtnSixMonths;
    private View mBtnOneYear;
    private TextView mTrackerDataFilterDesc;
    private View mBtnPeriodBefore;
    private View mBtnPeriodNext;

    /*
     * Zone Editor layout
     */

    private View mZoneEditorContainer;

    private TextInputEditText mZoneName;
    private TextInputLayout mZoneNameWrapper;
    private RadioButton mZoneInSwitch;
    private RadioButton mZoneOutSwitch;
    private RadioButton mZoneBothSwitch;
    private SeekBar mZoneRadiusSeekBar;
    private TextView mZoneRadius;
    private TextView mZoneAddress;

    /*
     * Trackers list layout
     */

    private ViewGroup mTrackersContainer;
    private ViewGroup mTrackersSummaryContainer;
    private TextView mTrackersOnline;
    private TextView mTrackersOffline;
    private TextView mTrackersUpdatePercent;
    private ProgressBar mTrackerUpdateProgress;
    private RecyclerView mTrackersRecyclerView;

    /*
     * Recycler
     */

    private final CloudTrackersManager mTrackersManager;
    private final NetworkController mNetworkController;

    private final TrackerZoneAdapter mZoneAdapter;
    private final TrackerAdapter mTrackerAdapter;

    /*
     * Tracker Timeline
     */

    private View mTimelineContainer;
    /**
     * Owns the timeline panel's content; this class only shows that panel and switches its nested
     * scroll view.
     */
    private final TrackerTimelineController mTimelineController;

    /**
     * Java runs field initialisers before the constructor body, so the item, zone and timeline
     * listener fields declared further down already exist when the adapters and timeline
     * controller receive them. The observer is added before the timeline controller is created.
     */
    TrackerMapControllerAlt(@Nonnull Context context, @Nonnull TrackerMapData trackerMapData, @Nonnull LifecycleOwner lifecycleOwner, @Nonnull TrackerSelected trackerSelected)
    {
        mContext      = context;
        imm           = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mTrackerMapData = trackerMapData;

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the status and navigation bar areas, so later height sums subtract
        // those bars by hand.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        mScreenWidth       = displayMetrics.widthPixels;
        mScreenHeight      = displayMetrics.heightPixels;
        mMarginBottom      = UIUtils.getDimensionPixelSize(context, R.dimen.marginBottom);
        // Counts the navigation bar only when the usable display is smaller than the real one, so
        // height sums on devices without a soft bar subtract nothing for it.
        mNavBarHeight      = hasSoftNavigationBar(windowManager) ? UIUtils.getNavigationBarHeight(context) : 0;
        mStatusBarHeight   = UIUtils.getStatusBarHeight(mContext);

        mTrackersManager   = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);

        mZoneAdapter     = new TrackerZoneAdapter(mTrackerZoneItemListener);
        mTrackerAdapter  = new TrackerAdapter(mTrackersManager.getTrackers(), mTrackerItemListener);

        lifecycleOwner.getLifecycle().addObserver(this);
        mTimelineController = new TrackerTimelineController(context, lifecycleOwner, trackerSelected, mTrackerTimelineListener);
    }

    /**
     * Binds views and listeners for all six panels, then hides every panel and fixes the panel and
     * scroll view lists. Must receive the layout that holds the sheet, and must run before the
     * lifecycle owner reaches ON_RESUME.
     */
    void onViewCreated(@Nonnull View view, @Nullable Bundle savedInstanceState)
    {
        Log.i(DTAG, "onViewCreated()");

        final ImmutableList.Builder<View> containersBuilder = new ImmutableList.Builder<>();
        final ImmutableList.Builder<View> nestedScrollViewsBuilder = new ImmutableList.Builder<>();

        mBottomSheet =  view.findViewById(R.id.map_bottomsheet_alt_container);
        mBottomSheet.setNestedScrollingEnabled(true);

        // BottomSheet behavior
        mBottomSheetBehavior = (MapBottomSheetBehavior<ViewGroup>)BottomSheetBehavior.from(mBottomSheet);

        // True on first usage only
        if(mBottomSheetBehavior.getSaved(SAVED_CONTAINER_KEY) == null)
        {
            mBottomSheetBehavior.setPeekHeight(0);
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setSkipCollapsed(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        // The callback passes collapsed, expanded, hidden and slide events to the handlers near
        // the end of the class.
        mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetCallback);

        /*
         * Zones list layout
         */

        mTrackerName = view.findViewById(R.id.map_bottomsheet_alt_tracker_name);
        mTrackerZonesHeaderAvatar = view.findViewById(R.id.map_bottomsheet_alt_header_avatar);

        mZonesRecyclerView = view.findViewById(R.id.map_bottomsheet_alt_zones_list);
        final LinearLayoutManager zonesLayoutManager = new LinearLayoutManager(mContext);
        mZonesRecyclerView.setLayoutManager(zonesLayoutManager);
        mZonesRecyclerView.setAdapter(mZoneAdapter);
        mZonesRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
            .marginResId(R.dimen.list_item_divider_marginStart, R.dimen.list_item_divider_marginEnd)
            .build());
        // Swiping a zone row goes through the adapter's item touch helper, and delete requests
        // come back through onDelete in mTrackerZoneItemListener.
        mZoneAdapter.setSwipeEnabled(true)
                    .attachItemTouchHelper(mZonesRecyclerView);

        // The create-zone button uses the same click case as the location panel's define-zone row;
        // both ask the listener to create a zone from mLocation.
        view.findViewById(R.id.map_bottomsheet_alt_zone_create).setOnClickListener(mOnClickListener);
        nestedScrollViewsBuilder.add(mZonesRecyclerView);

        mZonesContainer = view.findViewById(R.id.map_bottomsheet_alt_zones_container);
        mTimelineContainer = view.findViewById(R.id.tracker_timeline_root);
        mTrackersContainer = view.findViewById(R.id.map_bottomsheet_alt_trackers_container);
        mLocationContainer = view.findViewById(R.id.map_bottomsheet_alt_location_container);
        mZoneEditorContainer = view.findViewById(R.id.map_bottomsheet_alt_zone_edit_container);
        mHistoryControlsContainer = view.findViewById(R.id.map_bottomsheet_main_history_controls_container);

        // This order only fixes the order of mBottomsheetContainers; showContainer and
        // enableNestedScrollView pick views by id, not by position.
        containersBuilder
            .add(mZonesContainer)
            .add(mTimelineContainer)
            .add(mTrackersContainer)
            .add(mLocationContainer)
            .add(mZoneEditorContainer)
            .add(mHistoryControlsContainer)
        ;

        // Both headers' close buttons share one view id, so a single case in the click listener
        // closes the sheet from either panel.
        mZonesContainer.findViewById(R.id.map_bottomsheet_alt_header_close).setOnClickListener(mOnClickListener);
        mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_header_close).setOnClickListener(mOnClickListener);

        /*
         * Zone Editor layout
         */

        mZoneName = view.findViewById(R.id.map_bottomsheet_alt_zone_edit_name);
        mZoneName.addTextChangedListener(mEditTextWatcher);
        mZoneNameWrapper = view.findViewById(R.id.map_bottomsheet_alt_zone_edit_name_wrapper);

        mZoneInSwitch = view.findViewById(R.id.map_bottomsheet_alt_zone_in_switch);
        mZoneInSwitch.setOnClickListener(mOnClickListener);
        mZoneOutSwitch = view.findViewById(R.id.map_bottomsheet_alt_zone_out_switch);
        mZoneOutSwitch.setOnClickListener(mOnClickListener);
        mZoneBothSwitch = view.findViewById(R.id.map_bottomsheet_alt_zone_both_switch);
        mZoneBothSwitch.setOnClickListener(mOnClickListener);

        mZoneRadiusSeekBar = view.findViewById(R.id.map_bottomsheet_alt_zone_radius_seekbar);
        mZoneRadiusSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mZoneRadius = view.findViewById(R.id.map_bottomsheet_alt_zone_radius_value);

        mZoneAddress = view.findViewById(R.id.map_bottomsheet_alt_zone_edit_address);

        view.findViewById(R.id.map_bottomsheet_alt_zone_edit_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.map_bottomsheet_alt_zone_edit_finish).setOnClickListener(mOnClickListener);

        /*
         * Location layout
         */

        mLocationTrackerName = view.findViewById(R.id.map_bottomsheet_alt_location_tracker_name);
        mLocationTackerSubName = view.findViewById(R.id.map_bottomsheet_alt_location_tracker_subname);
        mLocationAddress = view.findViewById(R.id.map_bottomsheet_alt_location_address);

        view.findViewById(R.id.map_bottomsheet_alt_location_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.map_bottomsheet_alt_location_define_zone_container).setOnClickListener(mOnClickListener);

        /*
         * History controls layout
         */

        view.findViewById(R.id.map_bottomsheet_alt_history_controls_cancel).setOnClickListener(mOnClickListener);

        mHistoryTrackerName = view.findViewById(R.id.map_bottomsheet_alt_history_controls_tracker_name);
        mHistoryTackerSubName = view.findViewById(R.id.map_bottomsheet_alt_history_controls_tracker_subname);

        // Today button
        mBtnToday = view.findViewById(R.id.map_bottomsheet_tracker_period_today);
        mBtnToday.setOnClickListener(mOnClickListener);

        // 1 day button
        mBtnOneDay = view.findViewById(R.id.map_bottomsheet_tracker_period_1d);
        mBtnOneDay.setOnClickListener(mOnClickListener);

        // 1 week button
        mBtnOneWeek = view.findViewById(R.id.map_bottomsheet_tracker_period_1w);
        mBtnOneWeek.setOnClickListener(mOnClickListener);

        // 1 month button
        mBtnOneMonth = view.findViewById(R.id.map_bottomsheet_tracker_period_1m);
        mBtnOneMonth.setOnClickListener(mOnClickListener);

        // 3 months button
        mBtnThreeMonths = view.findViewById(R.id.map_bottomsheet_tracker_period_3m);
        mBtnThreeMonths.setOnClickListener(mOnClickListener);

        // 6 months button
        mBtnSixMonths = view.findViewById(R.id.map_bottomsheet_tracker_period_6m);
        mBtnSixMonths.setOnClickListener(mOnClickListener);

        // 1 year button
        mBtnOneYear = view.findViewById(R.id.map_bottomsheet_tracker_period_1y);
        mBtnOneYear.setOnClickListener(mOnClickListener);

        // Data filter description
        mTrackerDataFilterDesc = view.findViewById(R.id.map_bottomsheet_tracker_period_description);

        // Previous period button
        mBtnPeriodBefore = view.findViewById(R.id.map_bottomsheet_tracker_period_previous);
        mBtnPeriodBefore.setOnClickListener(mOnClickListener);

        // Next period button
        mBtnPeriodNext = view.findViewById(R.id.map_bottomsheet_tracker_period_next);
        mBtnPeriodNext.setOnClickListener(mOnClickListener);

        // Sets the previous and next buttons for whatever filter tag the map data already holds,
        // before any period button is pressed.
        updatePreviousNextPeriodState();

        /*
         * Trackers list layout
         */

        mTrackersSummaryContainer = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_summary);

        mTrackerUpdateProgress = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_summary_update_percent_progress);
        mTrackersUpdatePercent = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_summary_update_percent);

        mTrackersOnline = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_summary_online);
        mTrackersOffline = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_summary_offline);

        mTrackersRecyclerView = mTrackersContainer.findViewById(R.id.map_bottomsheet_alt_trackers_list);
        mTrackersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mTrackersRecyclerView.setAdapter(mTrackerAdapter);

        final View trackerEntry = LayoutInflater.from(mContext).inflate(R.layout.tracker_entry, null);
        trackerEntry.measure(mScreenWidth, mScreenHeight);
        final TextView trackerName = trackerEntry.findViewById(R.id.tracker_entry_name);
        trackerName.measure(trackerEntry.getMeasuredWidth(), trackerEntry.getHeight());

        // Per-row divider margins come from the tracker adapter, which serves as the margin
        // provider.
        mTrackersRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
            .marginProvider(mTrackerAdapter)
            .build());

        nestedScrollViewsBuilder.add(mTrackersRecyclerView);

        // The timeline controller binds its own views; its nested scroll view then joins the list
        // that enableNestedScrollView manages.
        mTimelineController.onViewCreated(view, savedInstanceState);
        nestedScrollViewsBuilder.add(mTimelineController.getNestedScrollView());

        // hide all containers
        mBottomsheetContainers = FluentIterable.from(containersBuilder.build());
        // Every panel starts GONE, so nothing shows until a prepare method or the resume restore
        // picks one.
        for(View container : mBottomsheetContainers)
        {
            container.setVisibility(View.GONE);
        }

        mNestedScrollViews = FluentIterable.from(nestedScrollViewsBuilder.build());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        Log.i(DTAG, "onResume()");
        hideKeyboard();

        // launched from previous saved instance
        final String trackerSerial = mBottomSheetBehavior.getSavedString(SAVED_TRACKER_SERIAL_KEY);
        // When no serial was saved, mTracker keeps its current value.
        if(trackerSerial != null)
        {
            mTracker = mTrackersManager.getTrackerBySerial(trackerSerial);
        }

        // mTrackerZoneEdit is replaced by the saved zone on every resume, so restoreZoneEdit
        // reopens the editor on that saved object.
        mTrackerZoneEdit = (CloudTrackerZone)mBottomSheetBehavior.getSavedParcelable(SAVED_TRACKER_ZONE_KEY);

        // restore saved container
        switch(mBottomSheetBehavior.getSavedInt(SAVED_CONTAINER_KEY))
        {
            case TRACKER_ZONES_LIST_CONTAINER:
                restoreZonesList();
                break;

            case LOCATIONS_DETAILS_CONTAINER:
                restoreLocationDetails();
                break;

            case TRACKER_HISTORY_CONTROLS_CONTAINER:
                restoreHistoryControlsMode();
                break;

            case TRACKER_ZONE_EDITOR_CONTAINER:
                restoreZoneEdit();
                break;

            case TRACKERS_LIST_CONTAINER:
                restoreTrackersList();
                break;

            case TRACKER_TIMELINE_CONTAINER:
                restoreTimeline();
                break;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {
        Log.i(DTAG, "onPause()");
        hideKeyboard();
    }

    /**
     * The listener may stay null; every place that calls it checks for null first.
     */
    TrackerMapControllerAlt setListener(TrackerMapControllerAltListener listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Panel visibility is the only mode flag; all the is-in methods read it this way.
     */
    boolean isInZoneEditMode()
    {
        return mZoneEditorContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs a zone edit in progress, since mTrackerZoneEdit is set only by onTrackerZoneEdit or by
     * the resume restore.
     */
    TrackerMapControllerAlt setZoneLatitude(double l)
    {
        mTrackerZoneEdit.setLatitude(l);
        return this;
    }

    TrackerMapControllerAlt setZoneLongitude(double l)
    {
        mTrackerZoneEdit.setLongitude(l);
        return this;
    }

    CloudTrackerZone getZoneEdit()
    {
        return mTrackerZoneEdit;
    }

    /**
     * Convenience overload that forwards the point's latitude and longitude to the private builder
     * below.
     */
    void prepareZoneEdit(@Nonnull LatLng l)
    {
        prepareZoneEdit(l.latitude, l.longitude);
    }

    void prepareZoneEdit(@Nonnull TrackerMapPoint p)
    {
        prepareZoneEdit(p.getLatitude(), p.getLongitude());
    }

    /**
     * Needs a bound tracker. The new zone is named from the tracker's active zone count, so 2
     * active zones give "Zone 3", and it starts in in-alert mode with radius 200. The editor is
     * shown first, then onTrackerZoneEdit saves the zone, fills the fields and sizes the sheet.
     */
    private void prepareZoneEdit(double latitude, double longitude)
    {
        /*
         * prepare this zone
         */
        final String zoneName = String.format("Zone %s", mTracker.getZonesActiveCount() + 1);
        CloudTrackerZone zone = new CloudTrackerZone()
            .setLatitude(latitude)
            .setLongitude(longitude)
            .setName(zoneName)
            .setInAlertMode()
            .setRadius(200D);

        // show editor
        showZoneEditorLayout();
        // set zone as current zone edit and notify listener
        onTrackerZoneEdit(zone);
    }

    /**
     * Opens the editor on a zone object passed in; sendTrackerZoneUpdate later uses its getZoneId
     * value to choose between update and create.
     */
    void prepareZoneEdit(@Nonnull CloudTrackerZone zone)
    {
        // show editor
        showZoneEditorLayout();
        onTrackerZoneEdit(zone);
    }

    /**
     * Uses the zone that onResume read back through the behavior.
     */
    private void restoreZoneEdit()
    {
        prepareZoneEdit(mTrackerZoneEdit);
    }

    boolean isInZonesListMode()
    {
        return mZonesContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the location, gives the zone list nested scrolling, and sets the sheet to the screen
     * height minus the status and navigation bars, e.g. 2280 - 63 - 126 = 2091 pixels. The peek
     * height is left unchanged here.
     */
    void prepareZonesList(@Nonnull LatLng l)
    {
        Log.i(DTAG, "Request to prepare defined zones...");
        mLocation = l;

        enableNestedScrollView(mZonesRecyclerView);

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        final int height = mScreenHeight - mStatusBarHeight - mNavBarHeight;
        clp.height = height;
        mBottomSheet.setLayoutParams(clp);

        showZonesLayout();
    }

    /**
     * mLocation is not saved through the behavior, so this reuses the value still held by this
     * instance; the cast expects the LatLng stored by prepareZonesList.
     */
    private void restoreZonesList()
    {
        // current trackers LatLng
        final LatLng l = (LatLng)mLocation;
        prepareZonesList(l);
    }

    boolean isInLocationDetails()
    {
        return mLocationContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * With no bound tracker the sheet is closed instead. Otherwise the location panel is measured
     * and its height becomes both the sheet height and the peek, so the collapsed sheet shows the
     * whole panel. The address is saved so restoreLocationDetails can show it again.
     */
    void prepareLocationDetails(@Nonnull Object trackerMapLocation, @Nullable String address)
    {
        if(mTracker == null)
        {
            onClose();
            return;
        }

        mLocation = trackerMapLocation;

        // Raw pixel counts carry no MeasureSpec mode bits, which the framework reads as
        // UNSPECIFIED, so the measured height is the panel's natural content height.
        mLocationContainer.measure(mScreenWidth, mScreenHeight);
        final int height = mLocationContainer.getMeasuredHeight();

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        clp.height = height;
        mBottomSheet.setLayoutParams(clp);
        mBottomSheetBehavior.setPeekHeight(height);

        mLocationTrackerName.setText(mTracker.getName());
        mLocationTackerSubName.setText(mTracker.getPrettySerial());
        mLocationAddress.setText(address);
        mBottomSheetBehavior.save(SAVED_CONTAINER_ADDRESS_KEY, address);

        showLocationLayout();
    }

    /**
     * The address comes from the behavior, while the location comes from this instance's field.
     */
    private void restoreLocationDetails()
    {
        final String address = mBottomSheetBehavior.getSavedString(SAVED_CONTAINER_ADDRESS_KEY);
        prepareLocationDetails(mLocation, address);
    }

    boolean isInHistoryControlsMode()
    {
        return mHistoryControlsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Same sizing as the location panel: with no bound tracker it closes; otherwise sheet height
     * and peek both equal the measured controls panel, and the header shows the tracker's name and
     * readable serial.
     */
    void prepareHistoryControlsMode()
    {
        if(mTracker == null)
        {
            onClose();
            return;
        }

        mHistoryControlsContainer.measure(mScreenWidth, mScreenHeight);
        final int height = mHistoryControlsContainer.getMeasuredHeight();

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        clp.height = height;
        mBottomSheet.setLayoutParams(clp);
        mBottomSheetBehavior.setPeekHeight(height);

        mHistoryTrackerName.setText(mTracker.getName());
        mHistoryTackerSubName.setText(mTracker.getPrettySerial());

        showHistoryControlsLayout();
    }

    private void restoreHistoryControlsMode()
    {
        prepareHistoryControlsMode();
    }

    boolean isInTrackersList()
    {
        return mTrackersContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Full-height sheet like the zone list. showTrackersList enables the same nested scroll view
     * again and fills the summary without animation.
     */
    void prepareTrackersList()
    {
        Log.i(DTAG, "Request to prepare trackers list...");

        enableNestedScrollView(mTrackersRecyclerView);

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        final int height = mScreenHeight - mStatusBarHeight - mNavBarHeight;
        clp.height = height;
        mBottomSheet.setLayoutParams(clp);

        showTrackersList();
    }

    private void restoreTrackersList()
    {
        prepareTrackersList();
    }

    boolean isInTimeline()
    {
        return mTimelineContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Gives the timeline's scroll view nested scrolling and sets the sheet to full usable height
     * before showing the panel.
     */
    void prepareTimeline()
    {
        Log.i(DTAG, "Request to prepare Timeline...");

        enableNestedScrollView(mTimelineController.getNestedScrollView());

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        final int height = mScreenHeight - mStatusBarHeight - mNavBarHeight;
        clp.height = height;
        mBottomSheet.setLayoutParams(clp);

        showTimeline();
    }

    private void restoreTimeline()
    {
        prepareTimeline();
    }

    /*
     * API: Trackers list layout
     */

    void onTrackersUpdated()
    {
        bindTrackersListSummary(true);
        mTrackerAdapter.notifyDataSetChanged();
    }

    /*
     * API: BottomSheet behavior
     */

    void expand()
    {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    void collapse()
    {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    void hide()
    {
        // Hideable is turned on first because onBottomSheetCollapsed turns it off, and the
        // behavior does not accept the hidden state for a sheet that is not hideable.
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    boolean isVisible()
    {
        // Dragging and settling states count as neither collapsed nor expanded, so the sheet reads
        // as not visible while it moves.
        return isCollapsed() || isExpanded();
    }

    boolean isExpanded()
    {
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    boolean isCollapsed()
    {
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    boolean isHidden()
    {
        return mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    /*
     * Binders
     */

    TrackerMapControllerAlt bindTracker(@Nonnull CloudTracker t)
    {
        mTracker = t;
        mBottomSheetBehavior.save(SAVED_TRACKER_SERIAL_KEY, mTracker.getSerial());

        mTrackerName.setText(mTracker.getName());
        mTrackerZonesHeaderAvatar.setImageResource(TrackerIcons.getIconRes(mTracker.getIcon()));
        mZoneAdapter.setTracker(mTracker);

        return this;
    }

    /**
     * Refreshes the period buttons, description and previous/next state from the map data's
     * current tag.
     */
    TrackerMapControllerAlt bindHistoryDataFilter()
    {
        bindTrackerMapDataFilter();
        return this;
    }

    /**
     * bindZoneEdit clears the address field, so this must come after the editor has been bound.
     */
    TrackerMapControllerAlt bindZoneEditAddress(@Nullable String address)
    {
        mZoneAddress.setText(address);
        return this;
    }

    // Update recycler items
    TrackerMapControllerAlt updateTrackerZones()
    {
        mZoneAdapter.updateDataSet();
        bindZonesRecyclerView(mTracker == null || mTracker.hasZonesEmpty());
        return this;
    }

    /**
     * The position must be the adapter position the zone had before removal, so the list animates
     * the right row.
     */
    TrackerMapControllerAlt trackerZoneDeleted(int position, CloudTrackerZone zone)
    {
        Log.i(DTAG, "Zone delete " + zone);
        mZoneAdapter.notifyItemRemoved(position);
        bindZonesRecyclerView(mTracker == null || mTracker.hasZonesEmpty());
        return this;
    }

    /**
     * The editor is refilled from mTrackerZoneEdit, so a zone edit must have been started. The
     * name field comes from that object, which receives typed text only in sendTrackerZoneUpdate.
     */
    TrackerMapControllerAlt trackerZoneUpdated(int position, CloudTrackerZone zone)
    {
        Log.i(DTAG, "Updated " + zone);
        mZoneAdapter.notifyItemChanged(position);
        bindZonesRecyclerView(mTracker == null || mTracker.hasZonesEmpty());
        // if this zone is currently edited
        bindZoneEdit(mTrackerZoneEdit);
        return this;
    }

    /**
     * Same refresh as an update, with an inserted row at the given position.
     */
    TrackerMapControllerAlt trackerZoneCreated(int position, CloudTrackerZone zone)
    {
        Log.i(DTAG, "Created " + zone);
        mZoneAdapter.notifyItemInserted(position);
        bindZonesRecyclerView(mTracker == null || mTracker.hasZonesEmpty());
        // if this zone is currently edited
        bindZoneEdit(mTrackerZoneEdit);
        return this;
    }

    int getPeekHeight()
    {
        return mBottomSheetBehavior.getPeekHeight();
    }

    /**
     * Acts only in zone edit mode; in other modes it just hides the keyboard. With the keyboard
     * open and leaving no more space above it than the name wrapper plus two bottom margins, the
     * sheet grows by the missing amount. For example, peek 600, keyboard 700 and wrapper space 150
     * give freeH -100 and a new height of 600 + 100 + 150 = 850. Otherwise the editor is measured
     * again with the error hidden.
     */
    void onKeyboardHeightChanged(int height)
    {
        if(!isInZoneEditMode())
        {
            hideKeyboard();
            return;
        }

        // if keyboard is open
        final boolean isOpen = height > 0;

        final ViewGroup.LayoutParams clp = mBottomSheet.getLayoutParams();
        final int peekHeight = mBottomSheetBehavior.getPeekHeight();
        final int freeH = peekHeight - height;
        // Space for the name field with its error line, plus one bottom margin above and one
        // below.
        final int wrapperH = mZoneNameWrapper.getHeight() + (mMarginBottom * 2);

        // The error is read before the else branch clears it so that it can be put back after the
        // resize.
        final boolean hasError = mZoneNameWrapper.isErrorEnabled();
        final CharSequence errorMsg = mZoneNameWrapper.getError();
        int newHeight;
        if(isOpen &&
            (freeH <= 0 ||
             freeH <= wrapperH))
        {
            /*
             * keyboard is open
             * and there is insufficient space
             * for the error wrapper
             */
            newHeight = (peekHeight - freeH + wrapperH);
        }
        else
        {
            /*
             * there is always space for the error wrapper
             * when the keyboard is closed
             */
            // remove errors in case of keyboard opening/closing
            mZoneNameWrapper.setErrorEnabled(false);
            // The error is cleared before measuring so that the new height is taken without the
            // error line.
            mZoneNameWrapper.setError(null);

            mZoneEditorContainer.measure(mScreenWidth, mScreenHeight);
            newHeight = mZoneEditorContainer.getMeasuredHeight();
        }
        clp.height = newHeight;
        mBottomSheet.setLayoutParams(clp);
        mBottomSheetBehavior.setPeekHeight(newHeight);

        // in case of keyboard closing with existing error
        // restore previous state
        if(hasError)
        {
            mZoneNameWrapper.setError(errorMsg);
            mZoneNameWrapper.setErrorEnabled(true);
        }

        // Expanding shows the full enlarged height above the keyboard; collapsing returns the
        // sheet to its new peek.
        if(isOpen)
        {
            expand();
        }
        else
        {
            collapse();
        }
    }

    /**
     * Sets the peek to zero before hiding; the hidden callback then hides every panel and informs
     * the listener.
     */
    private void onClose()
    {
        Log.i(DTAG, "Closing...");
        mBottomSheetBehavior.setPeekHeight(0);
        hideKeyboard();
        hide();
    }

    private void hideKeyboard()
    {
        // Acts only when the zone name field has focus, which is the only text input this class
        // handles.
        if(mZoneName.isFocused())
        {
            imm.hideSoftInputFromWindow(mZoneName.getWindowToken(), 0);
        }
    }

    /*
     * Zone edit container
     */

    private void onTrackerZoneEdit(CloudTrackerZone zone)
    {
        mTrackerZoneEdit = zone;
        mBottomSheetBehavior.save(SAVED_TRACKER_ZONE_KEY, mTrackerZoneEdit);

        bindZoneEdit(mTrackerZoneEdit);

        mZoneEditorContainer.measure(mScreenWidth, mScreenHeight);
        final int height =  mZoneEditorContainer.getMeasuredHeight();
        mBottomSheet.getLayoutParams().height = height;
        mBottomSheetBehavior.setPeekHeight(height);

        if(mListener != null)
        {
            mListener.onTrackerZoneEdit(mTrackerZoneEdit);
        }
    }

    private void onTrackerZoneCreateFromLocation()
    {
        // Passes mLocation as stored, which is null if neither the zone list nor the location
        // panel has been prepared.
        if(mListener != null)
        {
            mListener.onTrackerZoneCreateFromLocation(mLocation);
        }
    }

    /**
     * Clears the name error when an edit starts while the field has focus; edits made by
     * bindZoneEdit while the field has no focus keep the error.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            if(mZoneName.isFocused())
            {
                mZoneNameWrapper.setErrorEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * One listener for every button in all panels, chosen by view id; clicks from ids not listed
     * do nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch(view.getId())
            {
                case R.id.map_bottomsheet_alt_location_define_zone_container:
                case R.id.map_bottomsheet_alt_zone_create:
                    onTrackerZoneCreateFromLocation();
                    break;

                case R.id.map_bottomsheet_alt_zone_in_switch:
                    // The three mode buttons write their mode string into the zone under edit.
                    setTrackerZoneMode("zonein");
                    break;

                case R.id.map_bottomsheet_alt_zone_out_switch:
                    setTrackerZoneMode("zoneout");
                    break;

                case R.id.map_bottomsheet_alt_zone_both_switch:
                    setTrackerZoneMode("zoneinout");
                    break;

                case R.id.map_bottomsheet_alt_zone_edit_finish:
                    sendTrackerZoneUpdate();
                    break;

                case R.id.map_bottomsheet_alt_zone_edit_cancel:
                case R.id.map_bottomsheet_alt_location_cancel:
                case R.id.map_bottomsheet_alt_history_controls_cancel:
                case R.id.map_bottomsheet_alt_header_close:
                    onClose();
                    break;

                case R.id.map_bottomsheet_tracker_period_today:
                    onShowTodayData();
                    break;

                case R.id.map_bottomsheet_tracker_period_1d:
                    onShowOneDayData();
                    break;

                case R.id.map_bottomsheet_tracker_period_1w:
                    onShowOneWeekData();
                    break;

                case R.id.map_bottomsheet_tracker_period_1m:
                    onShowOneMonthData();
                    break;

                case R.id.map_bottomsheet_tracker_period_3m:
                    onShowThreeMonthsData();
                    break;

                case R.id.map_bottomsheet_tracker_period_6m:
                    onShowSixMonthsData();
                    break;

                case R.id.map_bottomsheet_tracker_period_1y:
                    onShowOneYearData();
                    break;

                case R.id.map_bottomsheet_tracker_period_previous:
                    onShowPreviousNextPeriod(false);
                    break;

                case R.id.map_bottomsheet_tracker_period_next:
                    onShowPreviousNextPeriod(true);
                    break;
            }
        }

    };

    /**
     * Maps the slider to a radius of 100 + 9 * progress, so progress 0 gives 100 and progress 50
     * gives 550. Changes not made by the user are ignored, so the setProgress call in bindZoneEdit
     * does not overwrite the zone's radius.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if(!fromUser)return;

            // slider radius
            double radius = 100 + (9 * progress);
            mTrackerZoneEdit.setRadius(radius);
            final Spanned value = UIUtil.getDistanceStyledValue(mContext, Math.round(radius));
            mZoneRadius.setText(value);
            if(mListener != null)
            {
                mListener.onTrackerZoneEditRadius(mTrackerZoneEdit);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    /**
     * Needs a zone edit in progress, since it writes straight into mTrackerZoneEdit.
     */
    private void setTrackerZoneMode(String alertMode)
    {
        mTrackerZoneEdit.setAlertMode(alertMode);
    }

    /**
     * Hides the keyboard, then checks for network and a name. Both failures return without
     * closing, so the user can retry. The name is trimmed, so "  Home " is stored as "Home" and a
     * name of only spaces shows the placeholder error.
     */
    private void sendTrackerZoneUpdate()
    {
        hideKeyboard();

        if(!mNetworkController.networkAvailable())
        {
            Log.i(DTAG, "No network available to send zone");
            UIUtil.showToastNoNetwork(mContext);
            return;
        }

        final String zoneName = mZoneName.getText().toString().trim();
        if(zoneName.isEmpty())
        {
            mZoneNameWrapper.setError(mContext.getString(R.string.TRACKER_ZONE_NAME_PLACEHOLDER));
            mZoneNameWrapper.setErrorEnabled(true);
            return;
        }
        mZoneNameWrapper.setError(null);

        mTrackerZoneEdit.setName(zoneName);

        // A positive zone id means the zone already exists and is updated; zero or a negative id
        // creates a new one.
        if(mTrackerZoneEdit.getZoneId() > 0)
        {
            mTrackersManager.sendTrackerZoneUpdate(mTracker, mTrackerZoneEdit);
        }
        else
        {
            mTrackersManager.sendTrackerZoneCreate(mTracker, mTrackerZoneEdit);
        }
        onClose();
    }

    /**
     * Reverses the slider formula: radius 200 gives round(100 / 9) = 11. The radius label is built
     * from the zone's own rounded radius, not from the slider. The address field is cleared until
     * bindZoneEditAddress fills it.
     */
    private void bindZoneEdit(CloudTrackerZone zone)
    {
        mZoneName.setText(zone.getName());
        mZoneAddress.setText("");
        mZoneInSwitch.setChecked(zone.hasInAlertMode());
        mZoneOutSwitch.setChecked(zone.hasOutAlertMode());
        mZoneBothSwitch.setChecked(zone.hasInOutAlertMode());
        int progress = Math.round(((float)zone.getRadius() - 100F) / 9F);
        mZoneRadiusSeekBar.setProgress(progress);
        final Spanned value = UIUtil.getDistanceStyledValue(mContext, Math.round(zone.getRadius()));
        mZoneRadius.setText(value);
    }

    /*
     * Zones list layout
     */

    private void bindZonesRecyclerView(boolean isEmpty)
    {
        // INVISIBLE rather than GONE keeps the list's space in the layout when there are no zones.
        mZonesRecyclerView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    private void showZonesLayout()
    {
        Log.i(DTAG, "Showing zones list layout");
        // The empty check runs before showing, so the panel appears with the list already hidden
        // or shown.
        bindZonesRecyclerView(mTracker == null || mTracker.hasZonesEmpty());
        showContainer(mZonesContainer);
    }

    private void showLocationLayout()
    {
        Log.i(DTAG, "Showing location layout");
        showContainer(mLocationContainer);
    }

    private void showHistoryControlsLayout()
    {
        Log.i(DTAG, "Showing history controls layout");
        showContainer(mHistoryControlsContainer);
    }

    private void showZoneEditorLayout()
    {
        Log.i(DTAG, "Showing zone editor layout...");

        showContainer(mZoneEditorContainer);
    }

    private void showTrackersList()
    {
        Log.i(DTAG, "Showing trackers list layout...");

        // The trackers list is given nested scrolling here too, so this panel scrolls even when
        // shown without prepareTrackersList.
        enableNestedScrollView(mTrackersRecyclerView);
        bindTrackersListSummary(false);

        showContainer(mTrackersContainer);
    }

    private void showTimeline()
    {
        Log.i(DTAG, "Showing timeline layout...");

        showContainer(mTimelineContainer);
    }

    /**
     * Shows the up-to-date count as text and its share of all trackers on the progress bar: 3 of 4
     * give round(0.75 * 100) = 75, and zero trackers give 0 without dividing. Only the summary
     * container animates, and only when asked.
     */
    private void bindTrackersListSummary(boolean animate)
    {
        if(animate)
        {
            TransitionManager.beginDelayedTransition(mTrackersSummaryContainer);
        }

        final int trackersCount = mTrackersManager.getTrackersCount();
        final int uptodate = mTrackersManager.getTrackersUpToDateCount();
        final int percent = trackersCount > 0
            ? Math.round((uptodate / (float)trackersCount) * 100f)
            : 0;

        final int online = mTrackersManager.getTrackersOnlineCount();
        final int offline = mTrackersManager.getTrackersOfflineCount();

        mTrackersUpdatePercent.setText(String.valueOf(uptodate));
        mTrackerUpdateProgress.setProgress(percent);

        mTrackersOnline.setText(String.valueOf(online));
        mTrackersOffline.setText(String.valueOf(offline));
    }

    /*
     * Tracker Map Data
     */

    private void updatePreviousNextPeriodState()
    {
        final DateTime now = DateTime.now();
        final TrackerDataFilterTag filterTag = (TrackerDataFilterTag)mTrackerMapData.getFilterTag();
        if(filterTag instanceof TrackerDataFilterTodayTag)
        {
            mBtnPeriodNext.setVisibility(View.INVISIBLE);
            mBtnPeriodBefore.setVisibility(View.INVISIBLE);
        }
        else if(filterTag instanceof TrackerDataFilterOneDayTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next day has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            final DateTime startOfNextDay = startDateTime.plusDays(1);
            setCtlBtnEnabled(mBtnPeriodNext, startOfNextDay.isBefore(now));
        }
        else if(filterTag instanceof TrackerDataFilterWeekTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next week has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            final DateTime startDateTimeNextWeek = startDateTime.plusWeeks(1);
            setCtlBtnEnabled(mBtnPeriodNext, startDateTimeNextWeek.isBefore(now));
        }
        else if(filterTag instanceof TrackerDataFilterMonthTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next month has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            final DateTime startDateTimeNextMonth = startDateTime.plusMonths(1);
            setCtlBtnEnabled(mBtnPeriodNext, startDateTimeNextMonth.isBefore(now));
        }
        else if(filterTag instanceof TrackerDataFilterThreeMonthsTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next 3 months period has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            final DateTime startDateTime3Months = startDateTime.plusMonths(3);
            setCtlBtnEnabled(mBtnPeriodNext, startDateTime3Months.isBefore(now));
        }
        else if(filterTag instanceof TrackerDataFilterSixMonthsTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next 6 months period has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            final DateTime startDateTime3Months = startDateTime.plusMonths(6);
            setCtlBtnEnabled(mBtnPeriodNext, startDateTime3Months.isBefore(now));
        }
        else if(filterTag instanceof TrackerDataFilterYearTag)
        {
            mBtnPeriodNext.setVisibility(View.VISIBLE);
            mBtnPeriodBefore.setVisibility(View.VISIBLE);

            // next only enabled when the next year has already begun
            final DateTime startDateTime = filterTag.getTimestamp();
            // A year is stepped as twelve months, matching the previous/next handler below.
            final DateTime startDateTimeNextYear = startDateTime.plusMonths(12);
            setCtlBtnEnabled(mBtnPeriodNext, startDateTimeNextYear.isBefore(now));
        }
        else
        {
            mBtnPeriodNext.setVisibility(View.INVISIBLE);
            mBtnPeriodBefore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null description clears the text.
     */
    private void setDataFilterDescription(@Nullable String desc)
    {
        mTrackerDataFilterDesc.setText(desc);
    }

    /**
     * Clears every period button's selection, selects the one matching the current tag, and sets
     * the description, which is null when there is no tag. The previous/next state is updated last
     * because it reads the same tag.
     */
    private void bindTrackerMapDataFilter()
    {
        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);

        TrackerDataFilterTag filterTag = (TrackerDataFilterTag)mTrackerMapData.getFilterTag();
        if(filterTag instanceof TrackerDataFilterTodayTag)
        {
            setCtlBtnSelected(mBtnToday, true);
        }
        else if(filterTag instanceof TrackerDataFilterOneDayTag)
        {
            setCtlBtnSelected(mBtnOneDay, true);
        }
        else if(filterTag instanceof TrackerDataFilterWeekTag)
        {
            setCtlBtnSelected(mBtnOneWeek, true);
        }
        else if(filterTag instanceof TrackerDataFilterMonthTag)
        {
            setCtlBtnSelected(mBtnOneMonth, true);
        }
        else if(filterTag instanceof TrackerDataFilterThreeMonthsTag)
        {
            setCtlBtnSelected(mBtnThreeMonths, true);
        }
        else if(filterTag instanceof TrackerDataFilterSixMonthsTag)
        {
            setCtlBtnSelected(mBtnSixMonths, true);
        }
        else if(filterTag instanceof TrackerDataFilterYearTag)
        {
            setCtlBtnSelected(mBtnOneYear, true);
        }

        if(filterTag != null)
        {
            setDataFilterDescription(filterTag.getDescription());
        }
        else
        {
            setDataFilterDescription(null);
        }

        updatePreviousNextPeriodState();
    }

    /**
     * Does nothing if today's data is already shown. The selection and description change at once,
     * and the filter is applied 100 ms later on the button's queue. These posts are not tracked,
     * so quick presses on different period buttons each run in turn and the last one applied wins.
     */
    private void onShowTodayData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterTodayTag)
            return;

        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnToday, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterTodayTag tag = new TrackerDataFilterTodayTag(mContext, start);
        setDataFilterDescription(tag.getDescription());
        // The previous/next state is read only after the new tag has been applied, because it
        // reads the tag from the map data.
        mBtnToday.postDelayed(() -> {
            // The today tag uses the one-day filter anchored at now; only the tag type tells it
            // apart from the 1 day button.
            mTrackerMapData.applyOneDayFilter(date, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * Like the today handler, but with a one-day tag, which lets the previous and next buttons
     * step day by day.
     */
    private void onShowOneDayData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterOneDayTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnOneDay, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterOneDayTag tag = new TrackerDataFilterOneDayTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnOneDay.postDelayed(() -> {
            mTrackerMapData.applyOneDayFilter(date, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * Applies a one-week filter anchored at now after the same 100 ms post.
     */
    private void onShowOneWeekData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterWeekTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnOneWeek, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterWeekTag tag = new TrackerDataFilterWeekTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnOneWeek.postDelayed(() -> {
            mTrackerMapData.applyOneWeekFilter(date, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * The month-based filters share applyMonthsFilter; the count passed is 1, 3, 6 or 12 to match
     * the tag.
     */
    private void onShowOneMonthData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterMonthTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnOneMonth, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterMonthTag tag = new TrackerDataFilterMonthTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnOneMonth.postDelayed(() -> {
            mTrackerMapData.applyMonthsFilter(date, 1, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * Three-month variant; the count 3 must agree with the tag type, since stepping reads the tag
     * and not the count.
     */
    private void onShowThreeMonthsData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterThreeMonthsTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnThreeMonths, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterThreeMonthsTag tag = new TrackerDataFilterThreeMonthsTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnThreeMonths.postDelayed(() -> {
            mTrackerMapData.applyMonthsFilter(date, 3, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * Six-month variant, applied through applyMonthsFilter with a count of 6.
     */
    private void onShowSixMonthsData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterSixMonthsTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnOneYear, false);
        setCtlBtnSelected(mBtnSixMonths, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterSixMonthsTag tag = new TrackerDataFilterSixMonthsTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnSixMonths.postDelayed(() -> {
            mTrackerMapData.applyMonthsFilter(date, 6, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * One-year variant, expressed as a twelve-month filter.
     */
    private void onShowOneYearData()
    {
        if(mTrackerMapData.getFilterTag() instanceof TrackerDataFilterYearTag)
            return;

        setCtlBtnSelected(mBtnToday, false);
        setCtlBtnSelected(mBtnOneDay, false);
        setCtlBtnSelected(mBtnOneWeek, false);
        setCtlBtnSelected(mBtnOneMonth, false);
        setCtlBtnSelected(mBtnThreeMonths, false);
        setCtlBtnSelected(mBtnSixMonths, false);
        setCtlBtnSelected(mBtnOneYear, true);

        final DateTime start = DateTime.now();
        final long date = start.getMillis();
        final TrackerDataFilterYearTag tag = new TrackerDataFilterYearTag(mContext, start);
        setDataFilterDescription(tag.getDescription());

        mBtnOneYear.postDelayed(() -> {
            mTrackerMapData.applyMonthsFilter(date, 12, tag);
            updatePreviousNextPeriodState();
            if(mListener != null)
            {
                mListener.onBindTrackerMapData();
            }
        }, 100);
    }

    /**
     * Moves the current tag's timestamp one period forward or back, keeping the time of day; a
     * week tag stepped back, for example, lands seven days earlier. The pending runnable is kept
     * as a tag on the sheet view, and each press removes it before posting a new one, so within
     * 100 ms only the latest press is applied. A today tag or any other tag leaves the filter as
     * it is.
     */
    private void onShowPreviousNextPeriod(boolean next)
    {
        final TrackerDataFilterTag filterTag = (TrackerDataFilterTag)mTrackerMapData.getFilterTag();
        if(filterTag instanceof TrackerDataFilterOneDayTag)
        {
            // same time 1 day after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusDays(1)
                : filterTag.getTimestamp().minusDays(1);

            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterOneDayTag tag = new TrackerDataFilterOneDayTag(mContext, nextFilterTimestamp);
            setDataFilterDescription(tag.getDescription());
            // Finds the runnable from an earlier press that may still be waiting to run.
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyOneDayFilter(newFilterTime, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            // Stored on the sheet so that the next press, whatever period it uses, can cancel it.
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
        else if(filterTag instanceof TrackerDataFilterWeekTag)
        {
            // same time 1 week after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusWeeks(1)
                : filterTag.getTimestamp().minusWeeks(1);

            // Week step: the new tag and the filter use the same shifted time.
            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterWeekTag tag = new TrackerDataFilterWeekTag(mContext, nextFilterTimestamp);
            setDataFilterDescription(tag.getDescription());
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyOneWeekFilter(newFilterTime, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
        else if(filterTag instanceof TrackerDataFilterMonthTag)
        {
            // same time 1 month after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusMonths(1)
                : filterTag.getTimestamp().minusMonths(1);

            // Month steps use calendar months, so the length in days depends on the month crossed.
            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterMonthTag tag = new TrackerDataFilterMonthTag(mContext, nextFilterTimestamp);

            setDataFilterDescription(tag.getDescription());
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyMonthsFilter(newFilterTime, 1, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
        else if(filterTag instanceof TrackerDataFilterThreeMonthsTag)
        {
            // same time 3 months after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusMonths(3)
                : filterTag.getTimestamp().minusMonths(3);

            // Three-month step; the count 3 passed to applyMonthsFilter matches the three-month
            // shift above.
            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterThreeMonthsTag tag = new TrackerDataFilterThreeMonthsTag(mContext, nextFilterTimestamp);

            setDataFilterDescription(tag.getDescription());
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyMonthsFilter(newFilterTime, 3, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
        else if(filterTag instanceof TrackerDataFilterSixMonthsTag)
        {
            // same time 6 months after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusMonths(6)
                : filterTag.getTimestamp().minusMonths(6);

            // Six-month step; the count 6 matches the shift.
            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterSixMonthsTag tag = new TrackerDataFilterSixMonthsTag(mContext, nextFilterTimestamp);

            setDataFilterDescription(tag.getDescription());
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyMonthsFilter(newFilterTime, 6, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
        else if(filterTag instanceof TrackerDataFilterYearTag)
        {
            // same time 1 year after or before
            final DateTime nextFilterTimestamp = next
                ? filterTag.getTimestamp().plusMonths(12)
                : filterTag.getTimestamp().minusMonths(12);

            // Year step expressed as twelve months, as in updatePreviousNextPeriodState.
            final long newFilterTime = nextFilterTimestamp.getMillis();
            final TrackerDataFilterYearTag tag = new TrackerDataFilterYearTag(mContext, nextFilterTimestamp);

            setDataFilterDescription(tag.getDescription());
            Runnable r = (Runnable)mBottomSheet.getTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE);
            if(r != null)
            {
                mBottomSheet.removeCallbacks(r);
            }
            r = () -> {
                mTrackerMapData.applyMonthsFilter(newFilterTime, 12, tag);
                updatePreviousNextPeriodState();
                if(mListener != null)
                {
                    mListener.onBindTrackerMapData();
                }
            };
            mBottomSheet.setTag(R.id.MAP_TRACKER_PERIOD_RUNNABLE, r);
            mBottomSheet.postDelayed(r, 100);
        }
    }

    /**
     * Clickable follows enabled, so a disabled button also ignores taps.
     */
    private void setCtlBtnEnabled(View ctl, boolean enabled)
    {
        ctl.setEnabled(enabled);
        ctl.setClickable(enabled);
    }

    /**
     * The onShow handlers and bindTrackerMapDataFilter clear the other period buttons before
     * setting one, so at most one stays selected.
     */
    private void setCtlBtnSelected(View ctl, boolean selected)
    {
        ctl.setSelected(selected);
    }

    /*
     * BottomSheet behavior callbacks
     */

    @SuppressWarnings("ConstantConditions")
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        // Dragging and settling states are ignored here; sheet movement reaches the listener
        // through onSlide instead.
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            switch(newState)
            {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    onBottomSheetCollapsed(bottomSheet);
                    break;

                case BottomSheetBehavior.STATE_EXPANDED:
                    onBottomSheetExpanded(bottomSheet);
                    break;

                case BottomSheetBehavior.STATE_HIDDEN:
                    onBottomSheetHidden(bottomSheet);
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {
            onBottomSheetDragging(bottomSheet, slideOffset);
        }
    };

    /**
     * Which panel was showing is read before every panel is hidden. Leaving history mode resets
     * the filter to today, which does nothing if today is already shown. The end of a zone edit is
     * reported only when the editor was showing, and onHidden follows.
     */
    private void onBottomSheetHidden(View bottomSheet)
    {
        Log.i(DTAG, "Hidden...");

        hideKeyboard();

        boolean editingZone = false;
        if(mZoneEditorContainer.getVisibility() == View.VISIBLE)
            editingZone = true;

        boolean historyMode = false;
        if(mHistoryControlsContainer.getVisibility() == View.VISIBLE)
            historyMode = true;

        for(View child : mBottomsheetContainers)
        {
            child.setVisibility(View.GONE);
        }

        if(historyMode)
        {
            onShowTodayData();
        }

        if(mListener == null)
        {
            return;
        }

        if(editingZone)
        {
            mListener.onTrackerZoneEditEnd();
        }

        mListener.onHidden(bottomSheet);
    }

    private void onBottomSheetCollapsed(View bottomSheet)
    {
        Log.i(DTAG, "Collapsed...");

        // Once collapsed, the sheet can no longer be swiped hidden; hide() turns hideable back on
        // before hiding.
        mBottomSheetBehavior.setHideable(false);

        if(mListener == null)
        {
            return;
        }

        mListener.onCollapsed(bottomSheet);
    }

    private void onBottomSheetDragging(@NonNull View bottomSheet, float slideOffset)
    {
        if(mListener == null)
        {
            return;
        }

        // The slide offset is passed to the listener unchanged.
        mListener.onDragging(bottomSheet, slideOffset);
    }

    private void onBottomSheetExpanded(View bottomSheet)
    {
        Log.i(DTAG, "Expanded...");

        if(mListener == null)
        {
            return;
        }

        mListener.onExpanded(bottomSheet);
    }

    /**
     * Panels are matched by view id. A fade runs only when the sheet is expanded. The chosen panel
     * is brought to the front, the others are set to GONE before it is shown, and its id is saved
     * for onResume.
     */
    private void showContainer(@Nonnull View candidate)
    {
        Predicate<View> visibleContainer = v -> v.getId() != candidate.getId();
        final FluentIterable<View> containers = mBottomsheetContainers.filter(visibleContainer);

        if(isExpanded())
        {
            Transition transitionSet = new Fade()
                .setDuration(250);
            TransitionManager.beginDelayedTransition(mBottomSheet, transitionSet);
        }

        candidate.bringToFront();
        mBottomSheet.requestLayout();
        mBottomSheet.invalidate();

        for(View v : containers)
        {
            v.setVisibility(View.GONE);
        }
        candidate.setVisibility(View.VISIBLE);

        mBottomSheetBehavior.save(SAVED_CONTAINER_KEY, candidate.getId());
    }

    /*
     * Recyclers
     */
    private final TrackerZoneItemListener mTrackerZoneItemListener = new TrackerZoneItemListener()
    {
        @Override
        public void onClick(@Nonnull View view)
        {
        }

        @Override
        public boolean onLongClick(@Nonnull View view)
        {
            return false;
        }

        @Override
        void onEnable(@Nonnull CloudTrackerZone zone, boolean enable)
        {
        }

        @Override
        void onEdit(@Nonnull CloudTrackerZone zone)
        {
            if(mListener != null)
            {
                mListener.onTrackerZoneEdit(zone);
            }
        }

        @Override
        void onDelete(@Nonnull CloudTrackerZone zone)
        {
            if(mListener != null)
            {
                // Delete passes the bound tracker with the zone, which may be null if no tracker
                // was bound.
                mListener.onTrackerZoneDelete(mTracker, zone);
            }
        }
    };

    /**
     * The timeline's only callback closes the whole sheet.
     */
    private final TrackerTimelineListener mTrackerTimelineListener = () -> onClose();

    private final TrackerEntryItemListener mTrackerItemListener = new TrackerEntryItemListener()
    {
        @Override
        void onClick(TrackerHolder holder, View v, @Nonnull CloudTracker tracker)
        {
            // The status button opens a help link when a listener is set; any other tap, or a
            // status tap with no listener, makes that tracker the default.
            if(v.getId() == R.id.tracker_entry_status_btn &&
               mListener != null)
            {
                final String statusUrl = mContext.getString(R.string.TRACKER_STATUS_HELP_URL);
                mListener.onOpenBrowser(statusUrl);
            }
            else
            {
                mTrackersManager.setDefault(tracker);
            }
        }
    };

    /**
     * Turns nested scrolling off on every managed view whose id differs from the given one, then
     * on for the given view, even if that view is not in the list.
     */
    private void enableNestedScrollView(View view)
    {
        Predicate<View> excluded = v -> v.getId() != view.getId();
        for(View nsv : mNestedScrollViews.filter(excluded))
        {
            nsv.setNestedScrollingEnabled(false);
        }

        view.setNestedScrollingEnabled(true);
    }

    /**
     * Compares the real display size with the size reported to the app; any gap on either axis
     * counts as a soft bar. For example, real 1080 x 2280 against usable 1080 x 2154 returns true.
     */
    private static boolean hasSoftNavigationBar(@NonNull WindowManager windowManager)
    {
        final Display d = windowManager.getDefaultDisplay();

        final DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        final int realHeight = realDisplayMetrics.heightPixels;
        final int realWidth = realDisplayMetrics.widthPixels;

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        final int displayHeight = displayMetrics.heightPixels;
        final int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
