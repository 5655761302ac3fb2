/*
 * Drives the map screen for the selected location tracker. It hosts a Google MapView and a main
 * bottom sheet with the tracker header and controls, and hands the other sheet modes (trackers
 * list, zones, location details, history, timeline, zone edit) to TrackerMapControllerAlt. Model
 * observers feed the tracker set and the selection into onTrackersUpdated and onTrackerSelected.
 * These set mTracker, the current tracker that nearly every handler checks first. TrackerMapData
 * computes the filtered points and calls back so bindTrackerMapData can redraw markers, polylines
 * and circles. BLE events from TrackerMapBleControllers are kept only when their MAC matches
 * mTracker, and they drive the unlock, battery read and firmware check chain. Creating or editing
 * a zone is parked in bottom-sheet tags until the alternative sheet hides; after that the map
 * shows a circle that follows the camera center.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.track.R;
import com.lanvalio.track.TrackerDataFilterMonthTag;
import com.lanvalio.track.TrackerDataFilterOneDayTag;
import com.lanvalio.track.TrackerDataFilterSixMonthsTag;
import com.lanvalio.track.TrackerDataFilterTag;
import com.lanvalio.track.TrackerDataFilterThreeMonthsTag;
import com.lanvalio.track.TrackerDataFilterTodayTag;
import com.lanvalio.track.TrackerDataFilterWeekTag;
import com.lanvalio.track.TrackerDataFilterYearTag;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.cloud.CloudBanner;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.map.TrackerMapBleControllers;
import com.lanvalio.track.map.TrackerMapData;
import com.lanvalio.track.map.TrackerMapDataListener;
import com.lanvalio.track.map.TrackerMapPoint;
import com.lanvalio.track.model.TrackerObserver;
import com.lanvalio.track.model.TrackerSelected;
import com.lanvalio.track.model.TrackersModel;
import com.lanvalio.track.model.TrackersObserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("RedundantSuppression")
public class TrackerMapController implements OnMapReadyCallback, LifecycleObserver {

    /* TAG */
    private static final String DTAG = "TrackerMapController";

    /* Types */
    public static final String MAP_TYPE_NORMAL = "com.lanvalio.track.map.normal";
    public static final String MAP_TYPE_SATELLITE = "com.lanvalio.track.map.satellite";
    /**
     * Lint restricts setMapType arguments to these two strings. setMapType maps MAP_TYPE_SATELLITE
     * to GoogleMap.MAP_TYPE_HYBRID, not to plain satellite imagery.
     */
    @StringDef({
            MAP_TYPE_NORMAL,
            MAP_TYPE_SATELLITE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackerMapType {}

    /* Model */
    private final Context mContext;
    /**
     * Built on the application context. computeAddress uses it to reverse-geocode the last point,
     * tapped positions and the zone edit center.
     */
    private final Geocoder mGeoCoder;
    private final TrackersModel mTrackersModel;
    private final TrackerSelected mTrackerSelected;
    private final LifecycleOwner mLifecycleOwner;
    private final CloudTrackersManager mTrackersManager;
    /**
     * Holds one BLE controller per cloud tracker, built from the manager's tracker list. indexOf
     * and get return its own CloudTracker instance, which becomes mTracker. It is also a lifecycle
     * observer, registered in the constructor.
     */
    private final TrackerMapBleControllers mTrackerControllers;
    /**
     * Iterable set of TrackerMapPoint for the current tracker under the active date filter. Its
     * progress callbacks reach mTrackerMapDataListener only between onResume, which attaches the
     * listener, and onDestroy, which detaches it.
     */
    private final TrackerMapData mTrackerMapData;
    /**
     * The second sheet that shows lists, details and zone editing. Its listener is attached in
     * onResume and removed in onPause, so alternative-sheet events are not handled while the
     * screen is paused.
     */
    private final TrackerMapControllerAlt mControllerAlt;
    private final FusedLocationProviderClient mLocationClient;

    /* UI */
    private final int mMapCameraPadding;
    /**
     * Status bar height plus the top margin. It is used as the map's top padding in every padding
     * state, so map controls and camera fitting stay below the status bar.
     */
    private final int mMapTopPadding;
    private final int mDefaultPeekHeight;
    /**
     * Equal to the sheet peek height. It is the map's bottom padding while the main sheet is
     * collapsed, and onBottomSheetDragging scales it down toward zero as the sheet expands.
     */
    private final int mMapDefaultBottomPadding;
    /**
     * Circle outline width used only for the zone edit circle in onMapReadyForZoneEdit.
     */
    private final float mMapZoneCircleStroke;
    private final HProgressIndeterminateController mProgressController;

    /* Listener */
    private TrackerMapControllerListener mListener;

    /* Current tracker */
    private CloudTracker mTracker;

    /* Views */

    // Elevation view shown above the bottom sheet while tracker controls are displayed
    private View mTopElevationView;

    // GoogleMap view
    private MapView mMapView;

    // GoogleMap object, set by the onMapReady callback
    private GoogleMap mMap;

    // Main bottom sheet container view
    private View mBottomSheet;

    // BottomSheet behavior served by 'mBottomSheet'
    private MapBottomSheetBehavior<View> mBottomsheetBehavior;

    // Header container, enabled only when tracker is online
    private View mHeaderContainer;

    // Tracker title container. This include avatar, name and subtitle.
    private ViewGroup mTrackerNameContainer;

    // Controls container. It's the set of buttons/menu provided to the user.
    private View mTrackerControlsContainer;

    // Tracker name
    private TextView mTrackerName;

    // Tracker subname/serial
    private TextView mTrackerSubName;

    // Tracker avatar image
    private ImageView mTrackerAvatar;

    // Tracker status button. Visible only when tracker is offline.
    private View mBtnTrackerStatus;

    // Tracker battery status container
    private View mBtnTrackerBatteryContainer;

    // Tracker battery status image
    private ImageView mBtnTrackerBattery;

    // Tracker firmware update badge
    private ImageView mBadgeUpdate;

    // Trackers toggle button and its container
    private View mBtnTrackerToggle;
    private View mBtnTrackerToggleContainer;

    // Location address and timestamp of most recent point
    private TextView mTrackerLastAddress;
    private TextView mTrackerLastTimestamp;

    // Add tracker container, shown when there is no tracker
    private View mTrackerAddContainer;

    // Download configuration
    private View mBtnDownlink;

    // Lost mode container
    private ViewGroup mLostModeHintContainer;

    // Lost mode hint buttons
    private Group mBtnLostGroup;

    // Lost mode hint icon & text help container
    private ViewGroup mLostModeHelpTextContainer;
    private ImageView mLostModeHelpAvatar;
    private TextView mLostModeHelpText;

    // Banner container holding user notifications
    private View mBannerContainer;
    private TextView mBannerTitle;
    private TextView mBannerSubtitle;

    // Feature buttons container
    private View mBtnFeaturesContainer;
    private View mBtnFeatureActivity;
    private View mBtnFeatureActivityTimeline;

    // Map state saved on pause, restored on next view creation
    private Bundle mSavedMapState;

    /* Map state */
    private Circle mZoneEditCircle;
    private Marker mZoneEditMarker;
    /**
     * Last point drawn by bindTrackerMapData. During a location sync it is compared with the
     * newest point to decide whether a redraw can wait.
     */
    private TrackerMapPoint mMapLastPoint;
    /**
     * While true, bindTrackerMapData refits the camera to the data bounds. A user pan outside zone
     * editing sets it false, so later redraws keep the user's view. The alternative sheet's rebind
     * request sets it back to true.
     */
    private boolean mMapHasDefaultCamera = true;

    // Common Click Listener used by various views
    private final View.OnClickListener mOnClickListener = view -> {
        // One listener dispatches on view id. The tracker name container, the battery container
        // and the avatar all just expand the main sheet. Each other id opens the matching mode or
        // forwards to mListener, and any unlisted id is ignored.
        switch (view.getId()) {

            case R.id.map_bottomsheet_main_header_tracker_toggle:
                onShowTrackers();
                break;

            case R.id.map_bottomsheet_tracker_add_container:
                onTrackerAdd();
                break;

            case R.id.map_bottomsheet_tracker_zone_btn_container:
                onShowZones();
                break;

            case R.id.map_bottomsheet_main_header_tracker_name_container:
            case R.id.map_bottomsheet_main_header_tracker_battery_container:
            case R.id.map_bottomsheet_tracker_avatar:
                expand();
                break;

            case R.id.map_bottomsheet_main_header_tracker_settings_container:
                onShowTrackerSettings();
                break;

            case R.id.map_bottomsheet_main_header_tracker_update_btn:
                onShowTrackerUpdate();
                break;

            case R.id.map_bottomsheet_tracker_downlink_container:
                onTrackerDownlink();
                break;

            case R.id.map_bottomsheet_tracker_activity_btn_container:
                onShowTrackerActivity();
                break;

            case R.id.map_bottomsheet_lost_mode_hint_btn_accept:
                onTrackerLostModeRadarShow();
                break;

            case R.id.map_bottomsheet_lost_mode_hint_btn_cancel:
                onTrackerLostModeQuit();
                break;

            case R.id.map_bottomsheet_tracker_activity_timeline_btn_container:
                onShowTrackerActivityTimeline();
                break;

            case R.id.map_bottomsheet_tracker_history_btn_container:
                onShowHistoryControls();
                break;

            case R.id.map_banner_container:
                onShowBannerUrl();
                break;

            case R.id.map_bottomsheet_main_header_tracker_status_btn:
                onShowStatusHelp();
                break;

            default:
                // Ignore
                break;
        }
    };

     /* Subscription dialog related listeners */

    private final DialogInterface.OnClickListener mTrackerSubscriptionQuit = new DialogInterface.OnClickListener() {
        /**
         * This method will be invoked when a button in the dialog
         * is clicked.
         *
         * @param dialog The dialog that received the click.
         * @param which  The button that was clicked (e.g. {@link DialogInterface#BUTTON1}).
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is created non-cancelable, so this button or renew is the only way out.
            // If every subscription has expired, the user is sent to the main settings, which does
            // nothing without a listener. Otherwise the trackers list opens so another tracker can
            // be picked.
            Log.i(DTAG, "Request to quit subscription dialog...");

            if (mTrackersManager.allSubscriptionsExpired()) {
                if (mListener != null) {
                    mListener.onMainSettingsShow();
                }

            } else {
                onShowTrackers();
            }
        }
    };

    /**
     * Acts only when a listener is set; without one the button does nothing. It dismisses the
     * dialog, hides the banner and opens the current tracker's subscription URL.
     */
    private final DialogInterface.OnClickListener mTrackerSubscriptionRenew = (dialog, which) -> {
        Log.i(DTAG, "Request to renew subscription from dialog...");

        if (mListener != null) {
            dialog.dismiss();
            mBannerContainer.setVisibility(View.GONE);
            mListener.onOpenBrowser(mTracker.getSubscriptionUrl());
        }
    };

    /* Tracker Map Data Listener */
    private final TrackerMapDataListener mTrackerMapDataListener = new TrackerMapDataListener() {

        /**
         * Called when map data starts computing locations for the <code>currentTracker</code>,
         * optionally after tracker selected, received points or map filter changed.
         *
         * @param tracker The currently selected tracker.
         */
        @Override
        public void onDataComputing(CloudTracker tracker) {
            // Events for a tracker that is no longer selected are dropped, so a late computation
            // for a previous tracker cannot start the progress bar.
            if (isCurrentTracker(tracker)) {
                mProgressController.start();
            }
        }

        /**
         * Called when the most recent map data are available.
         * At this step, some locations are displayable on map,
         * but not all locations have yet been computed for the filtered tracker.
         *
         * @param tracker The related tracker locations data.
         */
        @Override
        public void onMostRecentDataAvailable(CloudTracker tracker) {
            if (TrackerMapController.this.isCurrentTracker(tracker)) {
                // A partial result with no points is ignored, so the map is not cleared between
                // the first and the final data event.
                if (mTrackerMapData.isEmpty()) {
                    Log.w(DTAG, "Skip junk most recent data event...");
                    return;
                }

                // Draws the partial data and fills the last-known address and timestamp.
                // onDataReady later reapplies the filter and redraws once all points are computed.
                bindTrackerMapData(tracker);
                bindMapDataLastKnownPlace();
            }
        }

        /**
         * Called when Map data are ready.
         * At this step, all points have been computed.
         *
         * @param tracker The related tracker locations data.
         */
        @Override
        public void onDataReady(CloudTracker tracker) {
            if (TrackerMapController.this.isCurrentTracker(tracker)) {
                // Progress stops first. onTrackerMapDataReady then recomputes the date filter and
                // redraws with the complete data.
                mProgressController.stop();
                TrackerMapController.this.onTrackerMapDataReady(tracker);
            }
        }
    };

    /* Bottom sheet standard callback events */

    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        /**
         * Called when the bottom sheet changes its state.
         *
         * @param bottomSheet The bottom sheet view.
         * @param newState    The new state.
         */
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // Only settled states are forwarded. Dragging and settling are ignored here because
            // onSlide already reports each intermediate offset.
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    TrackerMapController.this.onBottomSheetExpanded();
                    break;

                case BottomSheetBehavior.STATE_COLLAPSED:
                    TrackerMapController.this.onBottomSheetCollapsed();
                    break;

                case BottomSheetBehavior.STATE_HIDDEN:
                    TrackerMapController.this.onBottomSheetHidden();
                    break;

                default:
                    // Ignore...
                    break;
            }
        }

        /**
         * Called when the bottom sheet is being dragged.
         *
         * @param bottomSheet The bottom sheet view.
         * @param slideOffset The new offset of this bottom sheet within its range or
         *                    {@code -1} if the view is hidden
         */
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Scales the controls, forwards the offset and adjusts map padding while the main
            // sheet moves.
            TrackerMapController.this.onBottomSheetDragging(bottomSheet, slideOffset);
        }
    };

    /* Alternative bottom sheet callback */

    private final TrackerMapControllerAltListener mControllerAltListener = new TrackerMapControllerAltListener() {

        @Override
        public void onDragging(View bottomSheet, float slideOffset) {
            // onBottomSheetAltDragging turns offsets of exactly 0 and 1 into collapsed and fully
            // expanded events for mListener.
            TrackerMapController.this.onBottomSheetAltDragging(slideOffset);
        }

        @Override
        public void onCollapsed(View bottomSheet) {
            TrackerMapController.this.onBottomSheetAltCollapsed();
        }

        @Override
        public void onExpanded(View bottomSheet) {
            TrackerMapController.this.onBottomSheetAltExpanded();
        }

        @Override
        public void onHidden(View bottomSheet) {
            TrackerMapController.this.onBottomSheetAltHidden();
        }

        /**
         * Called when the user request to delete an existing zone.
         *
         * @param tracker The zone tracker owner
         * @param zone    The <code>CloudTrackerZone</code> to delete
         */
        @Override
        public void onTrackerZoneDelete(CloudTracker tracker, CloudTrackerZone zone) {
            if (mListener != null) {
                mListener.onTrackerZoneDelete(tracker, zone);
            }
        }

        /**
         * Called when the user is requesting changes on an existing zone.
         *
         * @param tracker The zone tracker owner.
         * @param zone    The zone to update.
         */
        @Override
        public void onTrackerZoneUpdate(CloudTracker tracker, CloudTrackerZone zone) {
            if (mListener != null) {
                mListener.onTrackerZoneUpdate(tracker, zone);
            }
        }

        /**
         * Called when zone changes are ready and a new zone must be registered.
         *
         * @param tracker The zone tracker owner
         * @param zone    The zone to register
         */
        @Override
        public void onTrackerZoneCreate(CloudTracker tracker, CloudTrackerZone zone) {
            if (mListener != null) {
                mListener.onTrackerZoneCreate(tracker, zone);
            }
        }

        /**
         * Called when user ask to create a zone from map location details.
         *
         * @param from The map data point hosting the location where the zone should be created
         */
        @Override
        public void onTrackerZoneCreateFromLocation(Object from) {
            // Only stores the origin and hides the alternative sheet. The zone editor starts
            // later, from onBottomSheetAltHidden.
            onPrepareTrackerZoneCreate(from);
        }

        /**
         * Called when user ask to edit an existing zone.
         *
         * @param zone The <code>CloudTrackerZone</code> to edit.
         */
        @Override
        public void onTrackerZoneEdit(CloudTrackerZone zone) {
            // Like creation, the zone is parked in a tag and editing starts once the alternative
            // sheet reports it is hidden.
            TrackerMapController.this.onPrepareTrackerZoneEdit(zone);
        }

        /**
         * Called when user change radius configuration for the current zone.
         *
         * @param zone The <code>CloudTrackerZone</code> with a parent <code>CloudTracker</code>.
         */
        @Override
        public void onTrackerZoneEditRadius(CloudTrackerZone zone) {
            TrackerMapController.this.onTrackerZoneEditRadius(zone);
        }

        /**
         * Called when zone edit ends
         */
        @Override
        public void onTrackerZoneEditEnd() {
            TrackerMapController.this.onTrackerZoneEditEnd();
        }

        /**
         * Called when map data should be rebind.
         */
        @Override
        public void onBindTrackerMapData() {
            // Restore default camera so the map is fitted on the tracker data again
            mMapHasDefaultCamera = true;
            // bindTrackerMapData clears the map when mTracker is null, so this is harmless with no
            // selection.
            bindTrackerMapData(mTracker);
        }

        /**
         * Launch given URL using default platform browser.
         *
         * @param url The valid http URL to launch.
         */
        @Override
        public void onOpenBrowser(String url) {
            if(mListener != null)
                mListener.onOpenBrowser(url);
        }
    };

    /* Google map Location point clicked */

    private final GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        /**
         * Invoked when the given marker is clicked. Should return true if the listener has consumed the
         * event (i.e. the default behaviour should not occur), false otherwise (i.e. the default behaviour should occur).
         * The default behaviour is for the camera to move to the marker and an info window to appear.
         *
         * @param marker Point clicked
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Details are refreshed only when the alternative sheet already shows location
            // details, so tapping another marker swaps the content in place. Returning false keeps
            // the library's default behavior: the camera moves to the marker and its info window
            // opens.
            if (mControllerAlt.isInLocationDetails()) {
                onShowLocationDetails(marker.getTag());
            }
            return false;
        }
    };


    /* Google map Info window click */

    private final GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = marker -> {
        // bindTrackerMapData tags each data marker with its point. A marker with no tag yields
        // null, which onShowLocationDetails ignores because null fails both of its instanceof
        // checks.
        onShowLocationDetails((TrackerMapPoint) marker.getTag());
    };

    /* Google map camera move listener */

    private final GoogleMap.OnCameraMoveListener mOnCameraMoveListener = () -> {
        // This listener is installed only during zone edit. It keeps the center pin on the camera
        // target on every move frame, so the pin stays under the screen center while the user
        // pans.
        if (mZoneEditCircle == null)
            return;

        CameraPosition cameraPosition = mMap.getCameraPosition();

        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        LatLng currentPosition = new LatLng(lat, lng);
        mZoneEditMarker.setPosition(currentPosition);
    };

    /* Google map camera idle listener */

    private final GoogleMap.OnCameraIdleListener mOnCameraIdleListener = new GoogleMap.OnCameraIdleListener() {

        /**
         * Called when camera movement has ended, there are no pending
         * animations and the user has stopped interacting with the map.
         */
        @Override
        public void onCameraIdle() {
            // Posted to the bottom sheet so it runs on the UI thread after the current frame. It
            // recenters the hidden circle on the camera target and shows it again. It also stores
            // the new coordinates in the alternative sheet and shows the address, which
            // computeAddress looks up synchronously.
            mBottomSheet.post(() -> {
                CameraPosition cameraPosition = mMap.getCameraPosition();

                double lat = cameraPosition.target.latitude;
                double lng = cameraPosition.target.longitude;
                LatLng currentPosition = new LatLng(lat, lng);

                mZoneEditCircle.setCenter(currentPosition);
                mZoneEditCircle.setVisible(true);

                // Update UI according to current location
                mControllerAlt.setZoneLatitude(lat).setZoneLongitude(lng);
                String address = computeAddress(lat, lng);
                mControllerAlt.bindZoneEditAddress(address);
            });
        }
    };

    /* Camera move start listener */

    private final GoogleMap.OnCameraMoveStartedListener mOnCameraMoveStartedListener = reason -> {
        // A user gesture outside zone editing marks the camera as user-chosen. For example, after
        // a pan the next data redraw draws markers without calling animateCamera.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && mZoneEditCircle == null) {
            mMapHasDefaultCamera = false;
        }

        if (mListener != null) {
            mListener.onMapDragging();
        }

        if (mZoneEditCircle == null)
            return;

        // During zone edit the circle hides while the camera moves, and the idle listener shows it
        // again at the new center.
        mZoneEditCircle.setVisible(false);
    };

    /* Google Map Empty location click listener */

    private final GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // mListener gets the first chance at the click. If it consumes the click, or a zone is
            // being edited, the tapped position does not open location details.
            boolean mapClicked = false;

            if (mListener != null && mListener.onMapClick()) {
                mapClicked = true;
            }

            if (mTracker != null) {
                if (!mControllerAlt.isInZoneEditMode() && !mapClicked) {
                    onShowLocationDetails(latLng);
                }
            }
        }
    };

    /* Equipment Observer */
    private final TrackersObserver mTrackersObserver = status -> {
        // A loading status collapses the sheet and hides the controls. A successful load refreshes
        // controllers and header. Any other status is only logged.
        Log.i(DTAG, "Trackers changed: " + status);

        if (status.isLoading()) {
            showTrackersLoading();

        } else if (status.isSuccess()) {
            onTrackersUpdated();
        }
    };

    /* Equipment selected */
    private final TrackerObserver mTrackerObserver = tracker -> {
        Log.i(DTAG, "New default " + tracker);
        onTrackerSelected(tracker);
    };

    /* Trackers BLE connectors callbacks */

    private final TrackerControllerCB mBleControllerCB = new TrackerControllerCB() {

        /**
         * Called when BLE was just enabled.
         */
        @Override
        public void onBTEnabled() {
            // After Bluetooth comes back, the current tracker is reconnected only if the
            // controllers report that a connection is possible.
            if (mTracker == null) {
                return;
            }

            if (mTrackerControllers.connectionPossible()) {
                mTrackerControllers.openConnection(mTracker);
            }
        }

        /**
         * Called when BLE was just disabled.
         */
        @Override
        public void onBTDisabled() {
            if (mTracker == null) {
                return;
            }

            // With Bluetooth off, isConnected is false, so redrawing the lost-mode hint hides its
            // buttons and picks the offline or automatic help text instead.
            if (mTracker.isInLostTrackingMode()) {
                bindTrackerLostMode(mTracker);
            }
        }

        /**
         * Called when BLE Server is connected to client.
         *
         * @param device Tracker connected.
         */
        @Override
        public void onConnected(BleDevice device) {
            // Ignores other devices, trackers unknown to the controllers, and trackers busy
            // configuring or updating firmware. Otherwise it unlocks at once when signing keys
            // exist. If keys are missing, it fetches them first, and fetchedCurrentTrackerKeys
            // resumes the unlock.
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                Log.w(DTAG, "Connected on unknown " + device);
                return;
            }

            if (tracker.hasConfigureInProgress()) {
                Log.i(DTAG, "Configure in progress on " + device);
                return;
            }

            if (tracker.hasFirmwareUpdateInProgress()) {
                Log.i(DTAG, "Firmware update in progress on " + device);
                return;
            }

            Log.i(DTAG, "Connected to " + device);

            if (tracker.hasSignKeys()) {
                mTrackerControllers.setControllerKeys(tracker).unlock(tracker);

            } else {
                mTrackersManager.fetchTrackerKeys(tracker);
            }
        }

        /**
         * Called when connected peer has been unlocked successfully.
         *
         * @param device Tracker unlocked.
         */
        @Override
        public void onUnlocked(BleDevice device) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Successfully unlocked " + device);

            // In lost mode the hint is redrawn, because the connection now enables its buttons,
            // and the battery is read. Outside lost mode the battery is read only when mTracker
            // reports no BLE operation is busy.
            if (tracker.isInLostTrackingMode()) {
                bindTrackerLostMode(tracker);
                mTrackerControllers.checkBattery(tracker);

            } else if (!mTracker.hasBleBusy()) {
                mTrackerControllers.checkBattery(tracker);
            }
        }

        /**
         * Called when current client disconnected from peer.
         *
         * @param device The peer we just disconnected from.
         */
        @Override
        public void onDisconnected(BleDevice device) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Disconnected " + device);

            // With the link gone, the charging state can no longer be known, so it is reset before
            // battery and config views are redrawn.
            tracker.setBatteryCharging(false);
            bindTrackerStatus(tracker);
        }

        /**
         * Called when current client fails to connect to server.
         *
         * @param device The peer the connection failed with.
         */
        @Override
        public void onConnectionFailed(BleDevice device) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Connection failed " + device);

            bindTrackerStatus(tracker);

            // A failed connection is retried only in lost mode, where the radar and quit buttons
            // need a live BLE link.
            if (mTrackerControllers.connectionPossible() && tracker.isInLostTrackingMode()) {
                mTrackerControllers.openConnection(tracker);
            }
        }

        /**
         * Called when current client just modified tracking mode.
         *
         * @param device         The related peer.
         * @param newTrackerMode The new tracking mode changed to.
         * @param newTrackerCfg  The new tracking mode extra config bytes.
         */
        @Override
        public void onTrackingModeChanged(BleDevice device, int newTrackerMode, byte[] newTrackerCfg) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Changed Tracking mode: " + newTrackerMode);
            // A mode change confirmed by the device is uploaded to the cloud together with its
            // extra config bytes.
            TrackerControllerFactory.uploadTrackingMode(mTrackersManager, tracker, newTrackerMode, newTrackerCfg);
        }

        /**
         * Called when current client failed to change tracking mode for given tracker.
         *
         * @param device         The peer with which change failed.
         * @param newTrackerMode The new tracking mode change was tried to.
         */
        @Override
        public void onTrackingModeChangeFailed(BleDevice device, int newTrackerMode) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }
            Log.w(DTAG, "Tracking mode change failed for " + device);

            // Redraws the lost-mode hint so its buttons and text match the current connection
            // after the failed change.
            if (tracker.isInLostTrackingMode()) {
                bindTrackerLostMode(tracker);
            }
        }

        /**
         * Called when sent tracking mode change timed out.
         *
         * @param device The peer with which change timed out.
         */
        @Override
        public void onTrackingModeChangeTimeout(BleDevice device) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }
            Log.w(DTAG, "Tracking mode change timeout for " + device);

            if (tracker.isInLostTrackingMode()) {
                bindTrackerLostMode(tracker);
            }
        }

        /**
         * Called when client found out firmware is up to date.
         *
         * @param device           Related client device.
         * @param softwareRevision Current tracker software revision.
         * @param hardwareRevision Current tracker hardware revision.
         */
        @Override
        public void onFirmwareUpdate(BleDevice device, String softwareRevision, long hardwareRevision) {
            // Revisions that CloudTracker.isVersionSCT2 accepts are ignored entirely, so the badge
            // and the follow-up chain are untouched for them.
            if (CloudTracker.isVersionSCT2(softwareRevision)) {
                return;
            }

            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker != null) {
                // Marks the firmware current and refreshes the alternative sheet's tracker views.
                // The badge is hidden even if the controller lookup returns null.
                // onTrackerUpdateChecked then sends the location and continues the connection
                // chain.
                tracker.setHasLatestFirmware(true);
                mControllerAlt.onTrackersUpdated();
            }

            Log.i(DTAG, "FIRMWARE IS UPDATE for " + device);
            mBadgeUpdate.setVisibility(View.GONE);

            if (tracker != null) {
                onTrackerUpdateChecked(tracker);
            }
        }

        /**
         * Called when client found out firmware update is available.
         *
         * @param device           Related client device.
         * @param softwareRevision Current tracker software revision.
         * @param hardwareRevision Current tracker hardware revision.
         */
        @Override
        public void onFirmwareUpdateAvailable(BleDevice device, String softwareRevision, long hardwareRevision) {
            if (CloudTracker.isVersionSCT2(softwareRevision)) {
                return;
            }

            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker != null) {
                // The mirror of onFirmwareUpdate: the firmware is marked stale and the update
                // badge is shown. That badge also sends the settings button to the firmware
                // update.
                tracker.setHasLatestFirmware(false);
                mControllerAlt.onTrackersUpdated();
            }

            Log.i(DTAG, "FIRMWARE UPDATE AVAILABLE for " + device);
            mBadgeUpdate.setVisibility(View.VISIBLE);

            if (tracker != null) {
                onTrackerUpdateChecked(tracker);
            }
        }

        /**
         * Called when tracker battery status info were successfully read.
         *
         * @param device        Tracker battery status from.
         * @param level         Battery percent level.
         * @param voltage       Battery voltage.
         * @param chargingState One of charging states.
         */
        @Override
        public void onBatteryStatus(BleDevice device, int level, int voltage, int chargingState) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Battery status read for " + device);

            // A level of zero or below is treated as no reading and is neither stored nor
            // uploaded. Any chargingState above zero counts as charging. For example, level 80
            // with chargingState 2 uploads 80 with charging true. Status notifications are then
            // enabled when supported, and later updates arrive through
            // onBatteryStatusNotification.
            if (level > 0) {
                boolean isCharging = chargingState > 0;
                tracker.setBatteryCharging(isCharging);

                mTrackersManager.sendTrackerBatteryUpdate(tracker, level, voltage, isCharging);
            }

            if (tracker.hasBleStatusNotificationSupport()) {
                mTrackerControllers.enableStatusNotifications(tracker);
            }
        }

        /**
         * Called when tracker battery status info notification was just received.
         *
         * @param device        Tracker battery status from.
         * @param level         Battery percent level.
         * @param voltage       Battery voltage.
         * @param isCharging    Flag whether battery is charging or not.
         * @param flags         Additional notification flags.
         */
        @Override
        public void onBatteryStatusNotification(BleDevice device, int level, int voltage, boolean isCharging, int flags) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Battery status notification for " + device);

            // Same filtering as onBatteryStatus, but the battery icon is redrawn right away
            // because this path runs on every pushed notification.
            if (level > 0) {
                tracker.setBatteryCharging(isCharging);

                mTrackersManager.sendTrackerBatteryUpdate(tracker, level, voltage, isCharging);
            }

            bindTrackerBatteryStatus(tracker);
        }

        /**
         * Called when tracker battery is charging.
         *
         * @param device Tracker device.
         */
        @Override
        public void onBatteryStatusCharging(BleDevice device) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker == null) {
                return;
            }

            Log.i(DTAG, "Battery charging status for " + device);

            // Charging is set without a level; the battery icon is redrawn from the tracker's
            // stored state.
            tracker.setBatteryCharging(true);
            bindTrackerBatteryStatus(tracker);
        }

        /**
         * Network packet char value has changed.
         *
         * @param device     Related client device.
         * @param size       Network packet size.
         * @param ack        Network packet.
         * @param bssidsMD5  Optional BSSIDs list MD5.
         */
        @Override
        public void onNetworkPacketNotification(BleDevice device, int size, byte[] ack, byte[] bssidsMD5) {
            // Unlike the other callbacks, this one is not filtered by current tracker. Packets
            // from any device go to the controllers.
            Log.i(DTAG, "Network packet notification from " + device);

            mTrackerControllers.handleNetworkPacket(device, size, ack, bssidsMD5);
        }

        /**
         * BSSIDs Sent
         *
         * @param device Related client device.
         * @param md5    BSSID list MD5
         */
        @Override
        public void onBSSIDSent(BleDevice device, String md5) {
            if (isNotCurrentTracker(device)) {
                return;
            }

            CloudTracker tracker = mTrackerControllers.get(device);
            if (tracker != null) {
                // Each acknowledged BSSID chunk triggers the next send. trackerBSSIDSUpdated
                // starts the chain with sendBSSIDS.
                mTrackerControllers.sendNextBSSID(tracker, md5);
            }
        }
    };

    /* Construction */

    /**
     * Creates Map Controller.
     *
     * @param context        Android Application Environment<code>Context</code>
     * @param lifecycleOwner Lifecycle provider able to propagate lifecycleOwner events on components
     * @param trackerModel   Application model for the current selected <code>CloudTracker</code>
     * @param trackersModel  Application <code>TrackersModel</code> for the full trackers list
     */
    public TrackerMapController(Context context, LifecycleOwner lifecycleOwner, TrackerSelected trackerModel, TrackersModel trackersModel) {
        // Long-lived helpers take the application context. The subscription dialog instead uses
        // mBottomSheet.getContext().
        mContext = context.getApplicationContext();
        mGeoCoder = new Geocoder(mContext);
        mTrackersModel = trackersModel;
        mTrackerSelected = trackerModel;
        mLifecycleOwner = lifecycleOwner;

        // Generated objects
        mTrackersManager = CloudTrackersManager.getInstance(mContext);
        Resources resources = mContext.getResources();

        TypedValue tv = new TypedValue();

        // Initializes the Maps SDK so factories such as BitmapDescriptorFactory and
        // CameraUpdateFactory work before any map is ready.
        MapsInitializer.initialize(mContext);

        // Controllers are built from the manager's trackers at construction. onTrackersUpdated
        // later reconciles them with the model's list.
        mTrackerControllers = new TrackerMapBleControllers(mContext, mTrackersManager.getTrackers(), mBleControllerCB);
        mTrackerMapData = new TrackerMapData(mContext);
        mControllerAlt = new TrackerMapControllerAlt(mContext, mTrackerMapData, lifecycleOwner, trackerModel);
        mLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        mMapCameraPadding = UIUtils.getDimensionPixelSize(mContext, R.dimen.marginStart);
        mMapTopPadding = UIUtils.getStatusBarHeight(mContext) + UIUtils.getDimensionPixelSize(mContext, R.dimen.marginTop);
        mDefaultPeekHeight = UIUtils.getDimensionPixelSize(mContext, R.dimen.map_bottomsheet_peek_height);
        mMapDefaultBottomPadding = mDefaultPeekHeight;

        // Map zone circle
        resources.getValue(R.dimen.map_zone_circle_stroke, tv, true);
        mMapZoneCircleStroke = tv.getFloat();

        // Progress controller
        mProgressController = new MapDrawingProgress(mContext);

        // Initial map data filter
        DateTime now = DateTime.now();
        // The first filter is "today" at construction time. initTrackerMapData resets to it
        // whenever a different tracker is selected.
        TrackerDataFilterTodayTag filterTag = new TrackerDataFilterTodayTag(mContext, now);
        mTrackerMapData.setOneDayFilter(now.getMillis(), filterTag);

        // Trackers controllers
        lifecycleOwner.getLifecycle().addObserver(mTrackerControllers);
    }

    /* Entry points */

    public MapView onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        /* Bottom sheet configuration */

        int displayHeight = UIUtils.getDisplayHeightPixels();
        int displayWidth = UIUtils.getDisplayWidthPixels();

        /* Retrieve views */
        mTopElevationView = view.findViewById(R.id.map_bottomsheet_main_elevation);

        mBottomSheet = view.findViewById(R.id.map_bottomsheet_main_container);
        // The sheet is measured against the display size, and the measured height is then pinned
        // into its layout params, so the sheet keeps a fixed height equal to its content.
        mBottomSheet.measure(displayWidth, displayHeight);

        ViewGroup.LayoutParams params = mBottomSheet.getLayoutParams();
        params.height = mBottomSheet.getMeasuredHeight();
        mBottomSheet.setLayoutParams(params);

        // The cast requires the layout to attach MapBottomSheetBehavior to this view. That
        // subclass provides setDraggingEnabled, which is used by the show* methods.
        mBottomsheetBehavior = (MapBottomSheetBehavior<View>) BottomSheetBehavior.from(mBottomSheet);

        // The main sheet cannot be hidden, so it moves only between collapsed and expanded.
        // onBottomSheetHidden is just a log.
        mBottomsheetBehavior.setHideable(false);
        mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);

        // Title layout
        mTrackerAvatar = mBottomSheet.findViewById(R.id.map_bottomsheet_tracker_avatar);
        mTrackerAvatar.setOnClickListener(mOnClickListener);

        mTrackerName = mBottomSheet.findViewById(R.id.map_bottomsheet_tracker_name);
        mTrackerNameContainer = view.findViewById(R.id.map_bottomsheet_main_header_tracker_name_container);
        mTrackerNameContainer.setOnClickListener(mOnClickListener);

        mTrackerSubName = mBottomSheet.findViewById(R.id.map_bottomsheet_tracker_subname);

        mBtnTrackerBatteryContainer = mBottomSheet.findViewById(R.id.map_bottomsheet_main_header_tracker_battery_container);
        mBtnTrackerBatteryContainer.setOnClickListener(mOnClickListener);
        mBtnTrackerBattery = mBottomSheet.findViewById(R.id.map_bottomsheet_main_header_tracker_battery_avatar);

        mBtnTrackerToggle = mBottomSheet.findViewById(R.id.map_bottomsheet_main_header_tracker_toggle);
        mBtnTrackerToggle.setOnClickListener(mOnClickListener);
        mBtnTrackerToggleContainer = mBottomSheet.findViewById(R.id.map_bottomsheet_main_header_tracker_toggle_container);

        mHeaderContainer = view.findViewById(R.id.map_bottomsheet_main_header_container);
        mTrackerControlsContainer = view.findViewById(R.id.map_bottomsheet_tracker_controls_container);

        // Settings / update icon
        mBadgeUpdate = view.findViewById(R.id.map_bottomsheet_main_header_tracker_update_btn);
        mBadgeUpdate.setOnClickListener(mOnClickListener);
        // The badge starts hidden. Only onFirmwareUpdateAvailable or setUpdateAvailable shows it,
        // and the settings and update clicks check its visibility.
        mBadgeUpdate.setVisibility(View.GONE);

        mBottomSheet.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container)
                .setOnClickListener(mOnClickListener);

        // Status button
        mBtnTrackerStatus = view.findViewById(R.id.map_bottomsheet_main_header_tracker_status_btn);
        mBtnTrackerStatus.setOnClickListener(mOnClickListener);
        mBtnTrackerStatus.setVisibility(View.GONE);

        // Banner container
        mBannerContainer = view.findViewById(R.id.map_banner_container);
        mBannerContainer.setOnClickListener(mOnClickListener);
        mBannerTitle = mBannerContainer.findViewById(R.id.map_banner_title);
        mBannerSubtitle = mBannerContainer.findViewById(R.id.map_banner_subtitle);

        // Controls container
        mBtnDownlink = view.findViewById(R.id.map_bottomsheet_tracker_downlink_container);
        mBtnDownlink.setOnClickListener(mOnClickListener);

        // Lost mode hint container
        mLostModeHintContainer = view.findViewById(R.id.map_bottomsheet_lost_mode_hint_container);
        mBtnLostGroup = mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_buttons_group);
        mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_btn_accept).setOnClickListener(mOnClickListener);
        mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_btn_cancel).setOnClickListener(mOnClickListener);
        mLostModeHelpText = mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_help_text);
        mLostModeHelpAvatar = mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_help_avatar);
        mLostModeHelpTextContainer = mLostModeHintContainer.findViewById(R.id.map_bottomsheet_lost_mode_hint_help_container);

        // Controls container
        mTrackerAddContainer = view.findViewById(R.id.map_bottomsheet_tracker_add_container);
        mTrackerAddContainer.setOnClickListener(mOnClickListener);

        mBtnFeaturesContainer = view.findViewById(R.id.map_bottomsheet_tracker_features_container);
        mBtnFeatureActivity = mBtnFeaturesContainer.findViewById(R.id.map_bottomsheet_tracker_activity_btn_container);
        mBtnFeatureActivity.setOnClickListener(mOnClickListener);

        mBtnFeatureActivityTimeline = mBtnFeaturesContainer.findViewById(R.id.map_bottomsheet_tracker_activity_timeline_btn_container);
        mBtnFeatureActivityTimeline.setOnClickListener(mOnClickListener);

        view.findViewById(R.id.map_bottomsheet_tracker_zone_btn_container).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.map_bottomsheet_tracker_history_btn_container).setOnClickListener(mOnClickListener);

        // Map desc
        mTrackerLastAddress = view.findViewById(R.id.map_bottomsheet_tracker_place_desc_address);
        mTrackerLastTimestamp = view.findViewById(R.id.map_bottomsheet_tracker_place_desc_timestamp);

        // Map group
        mMapView = view.findViewById(R.id.mapView);

        // The map state saved in onPause is used only when the system supplied none, and it is
        // consumed once. For example, if the view is recreated with a null savedInstanceState
        // after a pause, the camera is restored from mSavedMapState.
        if (savedInstanceState == null && mSavedMapState != null) {
            mMapView.onCreate(mSavedMapState);
            mSavedMapState = null;

        } else {
            mMapView.onCreate(savedInstanceState);
        }

        // onMapReady runs later. Until then mMap is null, and bindTrackerMapData, setMapType and
        // onShowMyLocation return early.
        mMapView.getMapAsync(this);
        mControllerAlt.onViewCreated(view, savedInstanceState);
        mProgressController.onViewCreated(view, savedInstanceState);

        // Observers registration from Model
        mTrackersModel.observe(mLifecycleOwner, mTrackersObserver);
        mTrackerSelected.observe(mLifecycleOwner, mTrackerObserver);

        return mMapView;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @SuppressWarnings("unused")
    public void onStart() {
        Log.i(DTAG, "onStart()");

        // mMapView is null until onViewCreated, so lifecycle events that come before it are
        // skipped.
        if (mMapView != null)
            mMapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @SuppressWarnings("unused")
    public void onResume() {
        Log.i(DTAG, "onResume()");

        // Assumes onViewCreated has already run, because mMapView is used without a null check.
        mMapView.onResume();

        // Views listener registration
        mControllerAlt.setListener(mControllerAltListener);

        // Data listener
        mTrackerMapData.setListener(mTrackerMapDataListener);

        mProgressController.onResume();

        // Re-sends the fully-expanded state so the host can restore its own UI when resuming with
        // the alternative sheet open.
        if (mControllerAlt.isExpanded()) {
            if (mListener != null) {
                mListener.onFullyExpanded();
            }
        }

        // Nothing else as long as equipment observer will be triggered
        if (mTracker == null) {
            Log.i(DTAG, "No tracker currently selected...");
            return;
        }

        // Header and banner are refreshed on each resume because the tracker count or the banner
        // may have changed while paused.
        bindHeaderContainer();
        bindTrackerBanner(mTracker);

        // A running computation is not restarted; its onDataReady callback will bind the result.
        if (mTrackerMapData.isComputing()) {
            Log.i(DTAG, "Tracker map data computing - Skip update...");
            return;
        }

        // Stale data is recomputed for mTracker. If the data is current but no filter is set, the
        // ready path runs to apply the filter and redraw.
        if (mTrackerMapData.isNotSynchronizedWith(mTracker)) {
            Log.i(DTAG, "Tracker map data are out of date - updating...");
            mTrackerMapData.updateData(mTracker);

        } else if (!mTrackerMapData.hasFilter()) {
            Log.i(DTAG, "Tracker map data filter out of date - updating...");
            onTrackerMapDataReady(mTracker);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @SuppressWarnings("unused")
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        mProgressController.onDestroy();
        // The data listener is removed before TrackerMapData is destroyed, so no late callback
        // reaches views that are being torn down.
        mTrackerMapData.setListener(null).onDestroy();

        if (mMapView != null)
            mMapView.onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @SuppressWarnings("unused")
    public void onPause() {
        Log.i(DTAG, "onPause()");

        // Views listener removal
        mControllerAlt.setListener(null);

        // A fresh bundle on each pause captures the current map state for the next onViewCreated.
        mSavedMapState = new Bundle();

        if (mMapView != null) {
            mMapView.onSaveInstanceState(mSavedMapState);
            mMapView.onPause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @SuppressWarnings("unused")
    public void onStop() {
        Log.i(DTAG, "onStop()");

        if (mMapView != null)
            mMapView.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");

        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    public void onLowMemory() {
        Log.i(DTAG, "onLowMemory()");

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /* BACK key handler */

    public boolean onBackPressed() {
        // Back closes the alternative sheet first, then collapses an expanded main sheet.
        // Returning false lets the host handle the key.
        if (mControllerAlt.isVisible()) {
            mControllerAlt.hide();
            return true;

        } else if (isExpanded()) {
            collapse();
            return true;
        }

        return false;
    }

    /* External API */

    public void onTrackerBleDataSend(CloudTracker tracker, byte[] data, boolean status) {
        // Passes the cloud upload result for a relayed BLE packet back to that tracker's
        // controller.
        mTrackerControllers.handleNetworkPacketUploadResponse(tracker, data, status);
    }

    /**
     * Called to hook on current displayed keyboard height.
     *
     * @param keyboardHeight Current displayed keyboard pixel height.
     */
    public void onKeyboardHeightChanged(int keyboardHeight) {
        mControllerAlt.onKeyboardHeightChanged(keyboardHeight);
    }

    /* Controlled */

    public TrackerMapController setListener(TrackerMapControllerListener listener) {
        mListener = listener;
        return this;
    }

    /* Callbacks */

    private void onTrackersUpdated() {
        // onTrackersUpdated reports whether the tracker set changed. On a change, the empty or
        // controls state is shown, the alternative sheet is refreshed and the listener is told. An
        // unchanged set only rechecks emptiness.
        if (mTrackerControllers.onTrackersUpdated()) {
            Log.i(DTAG, "Trackers set changed...");

            if (mTrackerControllers.isEmpty()) {
                bindTrackerSetEmpty();

            } else {
                Log.i(DTAG, "Current Tracker " + mTracker);
                bindHeaderContainer();
                showTrackerControls();
            }

            mControllerAlt.onTrackersUpdated();

            if (mListener != null) {
                mListener.onTrackersLoaded();
            }

        } else {
            Log.i(DTAG, "Trackers set unchanged...");

            if (mTrackerControllers.isEmpty()) {
                bindTrackerSetEmpty();
            }
        }
    }

    /**
     * Called when keys have just been successfully fetched for the current tracker.
     */
    public void fetchedCurrentTrackerKeys() {
        Log.i(DTAG, "Signed keys fetched for " + mTracker);

        // Keys are installed first. A connected tracker is unlocked at once; otherwise a
        // connection opens, and onConnected unlocks it with the keys just set.
        mTrackerControllers.setControllerKeys(mTracker);

        if (mTrackerControllers.isConnected(mTracker)) {
            mTrackerControllers.unlock(mTracker);

        } else {
            mTrackerControllers.openConnection(mTracker);
        }
    }

    /**
     * Tells whether current tracker is the same as given as parameter.
     *
     * @param tracker Local cloud tracker instance.
     */
    public boolean isCurrentTracker(CloudTracker tracker) {
        // Uses CloudTracker.equals, so another instance that is equal to the selected tracker
        // counts as current.
        return mTracker != null && mTracker.equals(tracker);
    }

    public boolean isCurrentTracker(String macAddress) {
        // The argument must be non-null because equals is called on it.
        return mTracker != null && macAddress.equals(mTracker.computeMacAddress());
    }

    /**
     * Called to update bottom sheet displayed tracker info without updating map data.
     *
     * @param tracker The <code>CloudTracker</code> whose info changed.
     */
    public void updateTrackerInfo(CloudTracker tracker) {
        Log.i(DTAG, "Request to update displayed tracker info...");

        // Same guard in each update* method: trackers unknown to the controllers, and trackers
        // that are not current, are only logged. The bind then uses the held mTracker instance,
        // not the argument.
        if (mTrackerControllers == null || !mTrackerControllers.contains(tracker)) {
            Log.e(DTAG, "Unknown " + tracker);
            return;
        }

        if (tracker.equals(mTracker)) {
            bindTrackerInfo(mTracker);

        } else {
            Log.e(DTAG, "Not current tracker " + tracker);
        }
    }

    /**
     * Called to update bottom sheet displayed tracker status without updating
     * map data and/or name, icon, etc.
     *
     * @param tracker The tracker whose status changed.
     */
    public void updateTrackerStatus(CloudTracker tracker) {
        Log.i(DTAG, "Request to update displayed tracker status...");

        if (mTrackerControllers == null || !mTrackerControllers.contains(tracker)) {
            Log.e(DTAG, "Unknown " + tracker);
            return;
        }

        if (tracker.equals(mTracker)) {
            bindTrackerStatus(mTracker);

        } else {
            Log.e(DTAG, "Not current tracker " + tracker);
        }
    }

    /**
     * Called to update bottom sheet displayed tracker config status without updating
     * map data and/or name, icon, etc.
     *
     * @param tracker The tracker whose config changed.
     */
    public void updateTrackerConfig(CloudTracker tracker) {
        Log.i(DTAG, "Request to update displayed tracker config...");

        if (mTrackerControllers == null || !mTrackerControllers.contains(tracker)) {
            Log.e(DTAG, "Unknown " + tracker);
            return;
        }

        if (tracker.equals(mTracker)) {
            bindTrackerConfig(mTracker);

        } else {
            Log.e(DTAG, "Not current tracker " + tracker);
        }
    }

    /**
     * Called to update bottom sheet displayed tracker banner.
     *
     * @param tracker The tracker whose banner changed.
     */
    public void updateTrackerBanner(CloudTracker tracker) {
        Log.i(DTAG, "Request to update displayed tracker banner...");

        if (mTrackerControllers == null || !mTrackerControllers.contains(tracker)) {
            Log.e(DTAG, "Unknown " + tracker);
            return;
        }

        if (tracker.equals(mTracker)) {
            bindTrackerBanner(mTracker);

        } else {
            Log.e(DTAG, "Not current tracker " + tracker);
        }
    }

    /**
     * Check for given tracker firmware status update
     *
     * @param tracker Tracker instance to check for
     */
    public void checkTrackerUpdate(CloudTracker tracker) {
        if (mTrackerControllers == null || !mTrackerControllers.contains(tracker)) {
            Log.e(DTAG, "Unknown " + tracker);
            return;
        }

        if (tracker.equals(mTracker)) {
            // Starts a firmware check. The result arrives in onFirmwareUpdate or
            // onFirmwareUpdateAvailable.
            mTrackerControllers.checkUpdate(mTracker);
        } else {
            Log.e(DTAG, "Not current tracker " + tracker);
        }
    }

    /**
     * Called to set displayed update available badge whatever tracker status is.
     */
    public void setUpdateAvailable() {
        // Shows the badge whatever the BLE status is. That also sends the settings button to the
        // firmware update flow.
        mBadgeUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Called to refresh map data for the <code>CloudTracker</code> currently being displayed.
     */
    public void updateTrackerPoints() {
        // This check only controls logging; the update below runs either way.
        if (mTracker != null && !mTracker.hasLocationsSyncInProgress()) {
            Log.i(DTAG, "Request to update current tracker points...");
        }

        // Swaps mTracker for the controllers' instance of the same tracker so the recomputation
        // reads its latest state. If it is not found, the index is -1 and mTracker is kept.
        int index = mTrackerControllers != null ? mTrackerControllers.indexOf(mTracker) : -1;
        if (index != -1) {
            mTracker = mTrackerControllers.get(index);
        }

        mTrackerMapData.updateData(mTracker);
    }

    /**
     * Called to update displayed tracker zones.
     */
    public void updateTrackerZones() {
        Log.i(DTAG, "Request to update tracker zones info...");

        mControllerAlt.updateTrackerZones();
    }

    /**
     * Called when a <code>tracker</code> zone delete complete.
     *
     * @param statusCode Status code of the delete request.
     * @param zone       The <code>CloudTrackerZone</code> related to delete.
     */
    public void trackerZoneDeleted(int statusCode, CloudTrackerZone zone) {
        mControllerAlt.trackerZoneDeleted(statusCode, zone);
    }

    /**
     * Called when a <code>tracker</code> zone update complete.
     *
     * @param statusCode Status code of the update request.
     * @param zone       The <code>CloudTrackerZone</code> related to update.
     */
    public void trackerZoneUpdated(int statusCode, CloudTrackerZone zone) {
        mControllerAlt.trackerZoneUpdated(statusCode, zone);
    }

    /**
     * Called when a new zone creation completes.
     *
     * @param statusCode Status code of the create request.
     * @param zone       The new <code>CloudTrackerZone</code> related to the online operation.
     */
    public void trackerZoneCreated(int statusCode, CloudTrackerZone zone) {
        mControllerAlt.trackerZoneCreated(statusCode, zone);
    }

    /**
     * Called when a new tracker BSSIDS fetch is done.
     */
    public void trackerBSSIDSUpdated() {
        // Starts sending BSSIDs to the current tracker; onBSSIDSent continues the chain chunk by
        // chunk.
        if (mTracker != null) {
            mTrackerControllers.sendBSSIDS(mTracker);
        }
    }

    /**
     * Allows user to switch between supported map view types.
     *
     * @param type The map view type to display.
     */
    public void setMapType(@TrackerMapType String type) {
        if (mMap == null) {
            Log.i(DTAG, "MAP not yet ready");
            return;
        }

        // The type is set only when it differs from the current one. A string other than the two
        // constants changes nothing.
        int currentMapType = mMap.getMapType();

        switch (type) {
            case MAP_TYPE_NORMAL:
                if (currentMapType != GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;

            case MAP_TYPE_SATELLITE:
                if (currentMapType != GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
        }
    }

    /**
     * Called when user request to move the map on its current location.
     */
    public void onShowMyLocation() {
        if (mMap == null) {
            Log.w(DTAG, "Request to show current location while map not ready");
            return;
        }

        // Turns on the map's my-location layer before the last known location is fetched.
        mMap.setMyLocationEnabled(true);
        Task<Location> task = mLocationClient.getLastLocation();

        if (task == null) {
            Log.i(DTAG, "Last location unknown...");
            return;
        }

        task.addOnCompleteListener(task2 -> {
            try {
                if (!task2.isSuccessful()) {
                    Log.i(DTAG, "Location task failed...");
                    return;
                }

                Location location = task2.getResult();
                Log.i(DTAG, "Last location: " + location);

                if (location == null) {
                    return;
                }

                // Locations with an accuracy radius over 100 metres are skipped. For example, 35 m
                // animates the camera to zoom 11.4 while keeping bearing and tilt copied from the
                // current camera; 250 m leaves it unchanged.
                if (location.getAccuracy() > 100f) {
                    Log.i(DTAG, "Skipping inaccurate location...");
                    return;
                }

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition());
                CameraPosition cameraPosition = builder.target(new LatLng(latitude, longitude)).zoom(11.4f).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } catch (Throwable ignored) {
                // Ignore
            }
        });
    }

    /* Google map */

    /**
     * Called when the map is ready to be used.
     *
     * @param googleMap A non-null instance of a GoogleMap associated with the MapFragment or MapView
     *                  that defines the callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(DTAG, "onMapReady()");

        // Map initialization
        mMap = googleMap;
        // The first padding is applied here because earlier calls to resetMapPadding return while
        // mMap is null.
        resetMapPadding();

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);

        // The built-in button is off; the camera moves to the device position only through
        // onShowMyLocation.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        mMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mMap.setOnMapClickListener(mOnMapClickListener);
        // Camera idle and move listeners are not installed here. They exist only during zone edit,
        // set in onMapReadyForZoneEdit and removed in onTrackerZoneEditEnd.
        mMap.setOnCameraMoveStartedListener(mOnCameraMoveStartedListener);

        // Bind the tracker selected before the map was ready
        bindCurrentTracker(mTracker);

        // Optional listener for application
        if (mListener != null)
            mListener.onMapReady();
    }

    /* Generic display state */

    private void showAddTracker() {
        // The empty state locks the sheet collapsed and swaps the controls for the "add tracker"
        // container. showTrackerControls reverses each step.
        mBottomsheetBehavior.setDraggingEnabled(mBottomSheet, false);
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        mTopElevationView.setVisibility(View.GONE);

        mTrackerAddContainer.bringToFront();
        mBottomSheet.requestLayout();
        mBottomSheet.invalidate();

        mTrackerControlsContainer.setVisibility(View.GONE);
        mTrackerAddContainer.setVisibility(View.VISIBLE);
    }

    private void showTrackerControls() {
        mBottomsheetBehavior.setDraggingEnabled(mBottomSheet, true);

        mTopElevationView.setVisibility(View.VISIBLE);

        mTrackerControlsContainer.bringToFront();
        mBottomSheet.requestLayout();
        mBottomSheet.invalidate();

        mTrackerAddContainer.setVisibility(View.GONE);
        mTrackerControlsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The loading state locks and collapses the sheet without showing the add container, so
     * neither panel is visible until loading ends.
     */
    private void showTrackersLoading() {
        mBottomsheetBehavior.setDraggingEnabled(mBottomSheet, false);
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        mTopElevationView.setVisibility(View.GONE);

        mTrackerControlsContainer.setVisibility(View.GONE);
    }

    private void computeCurrentTrackerMapDataFilter() {
        // Reapplies the current kind of filter at the current time. A period the user chose keeps
        // its timestamp, taken from the tag when it is a TrackerDataFilterTag; otherwise "now" is
        // used.
        Object filterTag = mTrackerMapData.getFilterTag();
        DateTime now = DateTime.now();
        long timestamp = now.getMillis();
        // a period that the user chose stays chosen
        DateTime chosen = filterTag instanceof TrackerDataFilterTag ? ((TrackerDataFilterTag) filterTag).getTimestamp() : now;

        // "Today" is tested first and has its own rule. If the newest point is not from today, the
        // filter moves to that point's day. For example, when the newest point is from 23:10
        // yesterday and it is now past midnight, yesterday is shown instead of an empty today.
        if (filterTag instanceof TrackerDataFilterTodayTag) {
            TrackerMapPoint lastPoint = mTrackerMapData.last();

            if (lastPoint == null) {
                // Data was cleared - use default today filter
                mTrackerMapData.applyOneDayFilter(timestamp, new TrackerDataFilterTodayTag(mContext, now));

            } else if (lastPoint.isToday()) {
                // Same day - keep today filter
                mTrackerMapData.applyOneDayFilter(timestamp, new TrackerDataFilterTodayTag(mContext, now));

            } else {
                // Day changed since last point - filter on the last point day
                DateTime selectedDay = new DateTime(lastPoint.getDatetime());
                TrackerDataFilterOneDayTag dayTag = new TrackerDataFilterOneDayTag(mContext, selectedDay);
                mTrackerMapData.applyOneDayFilter(lastPoint.getDatetime(), dayTag);
            }

        } else if (filterTag instanceof TrackerDataFilterOneDayTag) {
            mTrackerMapData.applyOneDayFilter(chosen.getMillis(), new TrackerDataFilterOneDayTag(mContext, chosen));

        } else if (filterTag instanceof TrackerDataFilterWeekTag) {
            mTrackerMapData.applyOneWeekFilter(chosen.getMillis(), new TrackerDataFilterWeekTag(mContext, chosen));

        } else if (filterTag instanceof TrackerDataFilterMonthTag) {
            // Month-based tags differ only in the month count: 1, 3, 6 or 12.
            mTrackerMapData.applyMonthsFilter(chosen.getMillis(), 1, new TrackerDataFilterMonthTag(mContext, chosen));

        } else if (filterTag instanceof TrackerDataFilterThreeMonthsTag) {
            mTrackerMapData.applyMonthsFilter(chosen.getMillis(), 3, new TrackerDataFilterThreeMonthsTag(mContext, chosen));

        } else if (filterTag instanceof TrackerDataFilterSixMonthsTag) {
            mTrackerMapData.applyMonthsFilter(chosen.getMillis(), 6, new TrackerDataFilterSixMonthsTag(mContext, chosen));

        } else if (filterTag instanceof TrackerDataFilterYearTag) {
            mTrackerMapData.applyMonthsFilter(chosen.getMillis(), 12, new TrackerDataFilterYearTag(mContext, chosen));

        } else {
            // A missing or unrecognised tag falls back to today.
            mTrackerMapData.applyOneDayFilter(timestamp, new TrackerDataFilterTodayTag(mContext, now));
        }
    }

    /* Tracker controller callbacks */

    /**
     * Called when a <code>CloudTracker</code> new <code>TrackerMapData</code>
     * has completed its computation.
     *
     * @param tracker The related tracker locations data.
     */
    private void onTrackerMapDataReady(CloudTracker tracker) {

        if (tracker != null && !tracker.hasLocationsSyncInProgress()) {
            Log.i(DTAG, "Map data ready for " + tracker);
        }

        // The order matters: the filter is recomputed, then the alternative sheet's history filter
        // view, then the map, so all three show the same period.
        computeCurrentTrackerMapDataFilter();
        mControllerAlt.bindHistoryDataFilter();
        bindTrackerMapData(tracker);
    }

    /* Specific display state */

    private void bindTrackerSetEmpty() {
        Log.i(DTAG, "Binding Tracker empty state...");
        // Clearing mTracker makes every mTracker-guarded handler do nothing until a new selection
        // arrives.
        mTracker = null;
        mTrackerMapData.clear();
        showAddTracker();

        if (mListener != null) {
            mListener.onTrackersEmptied();
        }
    }

    /**
     * Redraw elements related to current Hosted Tracker.
     */
    private void bindCurrentTracker(CloudTracker tracker) {

        if (tracker != null && !tracker.hasLocationsSyncInProgress()) {
            Log.i(DTAG, "Binding " + tracker);
        }

        // Redraws the header, status and config views, then the history filter and the map, and
        // finally the last-place line. Binds that need the map return early until onMapReady calls
        // this again.
        bindTrackerInfo(tracker);
        bindTrackerStatus(tracker);
        bindTrackerConfig(tracker);

        mControllerAlt.bindHistoryDataFilter();
        bindTrackerMapData(tracker);

        bindMapDataLastKnownPlace();
    }

    private void bindTrackerInfo(CloudTracker tracker) {
        Log.i(DTAG, "Binding info for " + tracker);

        // A null tracker shows the icon for -1 and empty text.
        int resId = TrackerIcons.getIconRes(tracker == null ? -1 : tracker.getIcon());
        mTrackerAvatar.setImageResource(resId);

        String name = tracker == null ? "" : tracker.getName();
        String subname = tracker == null ? "" : tracker.getPrettySerial();

        mTrackerName.setText(name);
        mTrackerSubName.setText(subname);
    }

    private void bindTrackerBanner(CloudTracker tracker) {
        Log.i(DTAG, "Binding banner...");

        // The tag is set even when the banner is hidden, so onShowBannerUrl reads the banner of
        // the last bound tracker. In lost mode the banner stays hidden.
        CloudBanner banner = tracker.getBanner();

        if (!tracker.isInLostTrackingMode() && !banner.isEmpty()) {

            mBannerTitle.setText(banner.getTitle());

            if (banner.hasSubtitle()) {
                mBannerSubtitle.setText(banner.getSubtitle());

            } else {
                mBannerSubtitle.setVisibility(View.GONE);
            }

            mBannerContainer.setVisibility(View.VISIBLE);
            mBannerContainer.setEnabled(true);

        } else {
            mBannerContainer.setVisibility(View.GONE);
        }

        mBannerContainer.setTag(banner);
    }

    private void bindTrackerStatus(CloudTracker tracker) {

        // The expiry dialog is shown from a status bind only while the alternative sheet is
        // hidden; otherwise onBottomSheetAltHidden shows it later.
        if (tracker != null && tracker.hasSubscriptionExpired() && mControllerAlt.isHidden()) {
            showSubscriptionDialog();
        }

        bindTrackerBatteryStatus(tracker);
        bindTrackerConfig(tracker);
    }

    private void bindTrackerBatteryStatus(CloudTracker tracker) {
        // An offline tracker shows the status help button and disables the header container. The
        // battery icon is drawn by UIUtil whatever the status.
        boolean isOffline = tracker != null && tracker.isOffline();

        UIUtil.setTrackerBattery(tracker, mBtnTrackerBattery);

        mBtnTrackerStatus.setVisibility(isOffline ? View.VISIBLE : View.GONE);
        mHeaderContainer.setEnabled(!isOffline);
    }

    private void bindTrackerConfig(CloudTracker tracker) {

        // Download configuration is offered only in keep-alive mode and when tracking is not
        // disabled.
        boolean isKeepAlive = tracker != null
                && tracker.isInKeepAliveTrackingMode()
                && !tracker.isInDisableTrackingMode();
        int visibility = isKeepAlive ? View.VISIBLE : View.GONE;

        mBtnDownlink.setVisibility(visibility);

        boolean isLostMode = tracker != null && tracker.isInLostTrackingMode();
        if (isLostMode) {
            bindTrackerLostMode(tracker);
        }

        visibility = isLostMode ? View.VISIBLE : View.GONE;
        mLostModeHintContainer.setVisibility(visibility);

        mBtnFeatureActivity.setVisibility(tracker != null && tracker.hasActivitySupport() ? View.VISIBLE : View.GONE);
        mBtnFeatureActivityTimeline.setVisibility(tracker != null && tracker.hasActivityStreamOverBleSupport() ? View.VISIBLE : View.GONE);
        mBtnFeaturesContainer.requestLayout();
        mBtnFeaturesContainer.invalidate();
    }

    private void bindTrackerLostMode(CloudTracker tracker) {
        // "isBluetoothOn" means the controllers report a live connection to this tracker, and only
        // then are the radar and quit buttons shown. Help text priority: connected, then offline,
        // then automatic lost mode, then none.
        boolean isBluetoothOn = mTrackerControllers.isConnected(tracker);
        mBtnLostGroup.setVisibility(isBluetoothOn ? View.VISIBLE : View.GONE);

        if (isBluetoothOn) {
            mLostModeHelpText.setText(R.string.LOST_QUIT_DETECTION_MESSAGE);
            mLostModeHelpAvatar.setImageResource(R.drawable.ic_bluetooth_connecting_accent);
            mLostModeHelpTextContainer.setVisibility(View.VISIBLE);

        } else if (tracker.isOffline()) {
            Optional<CloudTrackerPoint> optional = tracker.getLastPoint();
            // With no last point, "???" fills the offline timestamp.
            String timestamp = optional.isPresent() ? TimeUtil.getTimestampAsText(mContext, optional.get().getDatetime()) : "???";
            String text = mContext.getString(R.string.LOST_MODE_TRACKER_OFFLINE_FMT, timestamp);
            mLostModeHelpText.setText(text);
            mLostModeHelpAvatar.setImageResource(R.drawable.ic_warning_alt_red_24dp);
            mLostModeHelpTextContainer.setVisibility(View.VISIBLE);

        } else if (tracker.hasLostTrackingModeAutomatic()) {
            String text = mContext.getString(R.string.TRK_SMART_ALARM_LOST_MESSAGE_FMT, "Android", "Android");
            mLostModeHelpText.setText(text);
            mLostModeHelpAvatar.setImageResource(R.drawable.ic_warning_alt_orange_24dp);
            mLostModeHelpTextContainer.setVisibility(View.VISIBLE);

        } else {
            mLostModeHelpTextContainer.setVisibility(View.GONE);
        }

        // Re-enables the hint container that onTrackerLostModeQuit disabled.
        mLostModeHintContainer.setEnabled(true);
    }

    private void bindTrackerMapData(CloudTracker tracker) {

        // Guards run in order: zone editing owns the map, then the map must exist. A null tracker
        // clears the map.
        if (mControllerAlt.isInZoneEditMode()) {
            Log.i(DTAG, "Skip Map data bind - in zone edit mode...");
            return;
        }

        if (mMap == null) {
            Log.i(DTAG, "Map not ready yet...");
            return;
        }

        if (tracker == null) {
            Log.i(DTAG, "No tracker selected - Clearing Map...");
            mMap.clear();
            return;
        }

        // Empty data clears the map except during a location sync, when the previous drawing stays
        // visible until points arrive.
        if (mTrackerMapData.isEmpty()) {
            if (!tracker.hasLocationsSyncInProgress()) {
                Log.i(DTAG, "Empty Tracker data - Clearing Map...");
                mMap.clear();
            }

            return;
        }

        TrackerMapPoint lastPoint = mTrackerMapData.last();

        if (lastPoint == null) {
            Log.i(DTAG, "Most recent location empty - Clearing Map...");
            mMap.clear();
            return;
        }

        if (tracker.hasLocationsSyncInProgress() && mMapLastPoint != null) {

            // While syncing, a newest point within 50.00 (as computeDistanceBetween measures it)
            // of the drawn one postpones the redraw by 2500 ms. The delayed run rechecks that the
            // tracker is still current and repeats this test, so it can reschedule while the sync
            // stays near one place. A point farther away redraws at once.
            if (mMapLastPoint.computeDistanceBetween(lastPoint) <= 50.00) {
                // Locations still syncing around the same place - rebind later
                Runnable bindRunnable = () -> {
                    if (isCurrentTracker(tracker)) {
                        bindTrackerMapData(tracker);
                    }
                };

                mBottomSheet.setTag(R.id.MAP_TRACKER_BIND_RUNNABLE, bindRunnable);
                mBottomSheet.postDelayed(bindRunnable, 2500L);
                return;
            }
        }

        // Each bind redraws from scratch: everything on the map is cleared, then every point is
        // added again.
        mMap.clear();

        mMapLastPoint = lastPoint;

        // Fit camera on data bounds unless the user moved the map
        if (mMapHasDefaultCamera) {
            LatLngBounds bounds = mTrackerMapData.getBounds();

            int boundsWidth = UIUtils.getDisplayWidthPixels();
            int boundsHeight = UIUtils.getDisplayHeightPixels();

            // The newLatLngBounds overload with explicit width and height can run before the map
            // view has been laid out. The display size is used as that area.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsWidth, boundsHeight, mMapCameraPadding));
        }

        // Each marker is tagged with its point for the click listeners, and each point keeps its
        // marker. The data set supplies a polyline per point, null when there is none, and each
        // point supplies an optional accuracy circle.
        for (TrackerMapPoint point : mTrackerMapData) {
            Marker pointMarker = mMap.addMarker(point.getMarkerOptions());
            pointMarker.setTag(point);
            point.setMarker(pointMarker);

            PolylineOptions polylineOptions = mTrackerMapData.getPolylineOptions(point);
            if (polylineOptions != null) {
                mMap.addPolyline(polylineOptions);
            }

            CircleOptions circleOptions = point.getCircleOptions();
            if (circleOptions != null)
                mMap.addCircle(circleOptions);
        }
    }

    private void bindMapDataLastKnownPlace() {
        // With no points, both texts are cleared. Otherwise the timestamp and a reverse-geocoded
        // address of the newest point are shown.
        TrackerMapPoint lastPoint = mTrackerMapData.last();
        if (lastPoint == null) {
            mTrackerLastAddress.setText("");
            mTrackerLastTimestamp.setText("");

        } else {
            String timestamp = TimeUtil.getTimestampAsText(mContext, lastPoint.getDatetime());
            mTrackerLastTimestamp.setText(timestamp);

            String address = computeAddress(lastPoint.getLatitude(), lastPoint.getLongitude());
            mTrackerLastAddress.setText(address);
        }
    }

    /**
     * Compute an address from given latitude/longitude
     */
    private String computeAddress(double latitude, double longitude) {
        // Asks the Geocoder synchronously for at most one result and returns its first address
        // line. Any exception or an empty result gives an empty string.
        List<Address> addresses = null;

        try {
            addresses = mGeoCoder.getFromLocation(latitude, longitude, 1);

        } catch (Throwable ignore) {
            // Geocoder unavailable or failed - no address
        }

        if (addresses == null || addresses.isEmpty()) {
            return "";
        }

        return addresses.get(0).getAddressLine(0);
    }

    private void onTrackerSelected(CloudTracker tracker) {
        Log.i(DTAG, "Handle Selected: " + tracker);

        // With no trackers the empty state wins, whatever selection arrived.
        if (mTrackerControllers.size() <= 0) {
            bindTrackerSetEmpty();

        } else if (tracker == null) {
            Log.w(DTAG, "Null Tracker received!");

        } else if (tracker.equals(mTracker)) {
            // Already current
            Log.i(DTAG, "Already current " + tracker);

            // Selecting the tracker that is already current only shows the expiry dialog again
            // when its subscription has expired.
            if (mTracker.hasSubscriptionExpired()) {
                showSubscriptionDialog();
            }

        } else {
            // mTracker takes the controllers' instance, not the model's object, so later BLE
            // lookups and equality checks use the same instance.
            int index = mTrackerControllers.indexOf(tracker);
            mTracker = mTrackerControllers.get(index);
            Log.i(DTAG, "Now Selected " + mTracker);

            // Filter and computation start before binding. The first bind draws whatever data is
            // ready, and the data listener redraws as results arrive.
            initTrackerMapData();

            bindCurrentTracker(mTracker);

            if (mListener != null) {
                mListener.onTrackerSelected(mTracker);
            }
        }

        // Every selection event, including a null or empty one, closes the alternative sheet.
        mControllerAlt.hide();
    }

    /**
     * Init map point filter for a new tracker selected
     */
    private void initTrackerMapData() {
        // A newly selected tracker starts on today's filter, so any period chosen for the previous
        // tracker is dropped.
        DateTime now = DateTime.now();
        TrackerDataFilterTodayTag filterTag = new TrackerDataFilterTodayTag(mContext, now);

        mTrackerMapData.computeData(mTracker, now.getMillis(), filterTag);
    }

    private void onTrackerAdd() {
        // Users with sub-user options get a "contact admin" toast instead of the add flow.
        if (mTrackersManager.hasOptionsSubUser()) {
            UIUtil.showToastContactAdmin(mContext);

        } else if (mListener != null) {
            mListener.onTrackerAdd();
        }
    }

    private void onTrackerDownlink() {
        if (mListener != null) {
            mListener.onTrackerDownlink(mTracker);
        }
    }

    private void bindHeaderContainer() {

        // No trackers makes the header invisible but keeps its space. One tracker hides the
        // toggle. Two or more show the toggle and enable it.
        if (mTrackerControllers.isEmpty()) {
            mHeaderContainer.setVisibility(View.INVISIBLE);

        } else if (mTrackerControllers.size() == 1) {
            mHeaderContainer.setVisibility(View.VISIBLE);
            mBtnTrackerToggleContainer.setVisibility(View.GONE);

        } else {
            mHeaderContainer.setVisibility(View.VISIBLE);
            mBtnTrackerToggleContainer.setVisibility(View.VISIBLE);
            UIUtils.setBtnEnabled(mBtnTrackerToggle, true);
        }
    }

    private void expand() {
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapse() {
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isExpanded() {
        return mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private boolean isCollapsed() {
        return mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    private void onBottomSheetHidden() {
        Log.i(DTAG, "Hidden...");
    }

    private void onBottomSheetCollapsed() {

        // Once the main sheet is collapsed, show the alternative sheet for the prepared mode
        if (mControllerAlt.isInZoneEditMode()) {
            Log.i(DTAG, "In Zone Edit Mode...");
            mBottomSheet.post(mControllerAlt::collapse);

        } else if (mControllerAlt.isInZonesListMode()) {
            Log.i(DTAG, "In Zones List Mode...");
            mBottomSheet.post(mControllerAlt::expand);

        } else if (mControllerAlt.isInLocationDetails()) {
            Log.i(DTAG, "In Location details Mode...");
            mBottomSheet.post(mControllerAlt::collapse);

        } else if (mControllerAlt.isInHistoryControlsMode()) {
            Log.i(DTAG, "In History controls Mode...");
            mBottomSheet.post(mControllerAlt::collapse);

        } else if (mControllerAlt.isInTrackersList()) {
            Log.i(DTAG, "In trackers list Mode...");
            mBottomSheet.post(mControllerAlt::expand);

        } else if (mControllerAlt.isInTimeline()) {
            Log.i(DTAG, "In Timeline Mode...");
            mBottomSheet.post(mControllerAlt::expand);
        }
    }

    private void onBottomSheetDragging(@NonNull View bottomSheet, float slideOffset) {
        if (mMap == null)
            return;

        // Scaling applies only when the event comes from the main sheet view.
        boolean trackerControls = bottomSheet.getId() == mBottomSheet.getId();

        // Animate buttons resize during dragging
        if (trackerControls) {
            // The downlink button and the lost-mode hint shrink as the sheet opens. For example,
            // slideOffset 0.25 scales both to 0.75.
            float invOffset = 1.0f - slideOffset;

            mBtnDownlink.animate()
                    .scaleX(invOffset)
                    .scaleY(invOffset);

            mLostModeHintContainer.animate()
                    .scaleX(invOffset)
                    .scaleY(invOffset);
        }

        // Forward event to optional listener
        if (mListener != null) {
            mListener.onDragging(slideOffset);
        }

        // Allow bottom sheet to layout then perform map padding computing
        mBottomSheet.post(() -> {
            // Posted so the sheet is laid out first. For example, with a 200 px peek and an offset
            // of 0.5, the map's bottom padding becomes 100 and the MapView's bottom padding
            // becomes half the sheet height. stopAnimation keeps a running camera animation from
            // fighting the new padding.
            int paddingBottom = Math.round(bottomSheet.getHeight() * slideOffset);

            int paddingBottomFactor = mMapDefaultBottomPadding - Math.round(mMapDefaultBottomPadding * slideOffset);
            mMap.setPadding(0, mMapTopPadding, 0, paddingBottomFactor);
            mMap.stopAnimation();

            mMapView.setPadding(0, 0, 0, paddingBottom);
            mMap.stopAnimation();
        });
    }

    private void onBottomSheetExpanded() {
        Log.i(DTAG, "Expanded...");
    }

    private void resetMapPadding() {
        if (mMap == null || mMapView == null)
            return;

        // Expanded: the whole MapView is padded above the sheet and the map has no bottom padding.
        // Collapsed: the reverse, with the peek height as map padding.
        if (isExpanded()) {
            mMap.setPadding(0, mMapTopPadding, 0, 0);
            mMapView.setPadding(0, 0, 0, mBottomSheet.getHeight());

        } else {
            mMap.setPadding(0, mMapTopPadding, 0, mMapDefaultBottomPadding);
            mMapView.setPadding(0, 0, 0, 0);
        }
    }

    private void onBottomSheetAltDragging(float offset) {
        if (mListener == null)
            return;

        // Only exact offsets of 0 and 1 count as collapsed and fully expanded; anything between is
        // reported as dragging.
        if (offset == 0) {
            mListener.onCollapsed();

        } else if (offset == 1) {
            mListener.onFullyExpanded();

        } else {
            mListener.onDragging(offset);
        }
    }

    private void onBottomSheetAltCollapsed() {
        Log.i(DTAG, "Alt collapsed...");

        if (mControllerAlt.isInZoneEditMode()) {
            // Once the alternative sheet is collapsed, the map is set up for zone edit. The
            // pending tags are then cleared because they have already been acted on in
            // onBottomSheetAltHidden.
            mBottomSheet.post(this::onMapReadyForZoneEdit);

        } else if (mControllerAlt.isInLocationDetails()) {
            mBottomSheet.post(this::onMapReadyForLocationDetails);
        }

        // Clear pending zone create / edit requests
        mBottomSheet.setTag(R.id.MAP_LOCATION_CREATE_ZONE, null);
        mBottomSheet.setTag(R.id.MAP_TRACKER_ZONE_EDIT, null);
    }

    private void onBottomSheetAltExpanded() {
        Log.i(DTAG, "Alt expanded...");
    }

    private void onBottomSheetAltHidden() {
        Log.i(DTAG, "Alt hidden...");
        // Hiding the sheet acts on at most one pending request. A zone creation origin, a
        // TrackerMapPoint or LatLng, comes first, then a zone to edit. Only when neither is
        // pending does an expired subscription show its dialog.
        Object from = mBottomSheet.getTag(R.id.MAP_LOCATION_CREATE_ZONE);
        CloudTrackerZone zone = (CloudTrackerZone) mBottomSheet.getTag(R.id.MAP_TRACKER_ZONE_EDIT);

        if (from instanceof TrackerMapPoint || from instanceof LatLng) {
            mBottomSheet.post(() -> onTrackerZoneCreate(from));

        } else if (zone != null) {
            mBottomSheet.post(() -> onTrackerZoneEdit(zone));

        } else if (mTracker != null && mTracker.hasSubscriptionExpired()) {
            showSubscriptionDialog();
        }

        if (mTracker != null) {
            bindTrackerBanner(mTracker);
        }
    }

    private void onShowHistoryControls() {
        if (mTracker == null) {
            return;
        }

        // Prepares history mode on the alternative sheet. If the main sheet is already collapsed,
        // the alternative sheet expands at once. Otherwise the main sheet collapses first and
        // onBottomSheetCollapsed opens the prepared mode. The timeline, trackers and zones methods
        // follow the same pattern.
        mControllerAlt.bindTracker(mTracker).prepareHistoryControlsMode();

        boolean lastCollapsed = isCollapsed();
        mBannerContainer.setVisibility(View.GONE);

        mBottomSheet.post(() -> {
            if (lastCollapsed) {
                mControllerAlt.expand();

            } else {
                collapse();
            }
        });
    }

    private void onShowTrackerActivityTimeline() {
        if (mTracker == null) {
            return;
        }

        mControllerAlt.bindTracker(mTracker).prepareTimeline();
        mBannerContainer.setVisibility(View.GONE);

        boolean collapsed = isCollapsed();
        mBottomSheet.post(() -> {
            if (collapsed) {
                mControllerAlt.expand();
            } else {
                collapse();
            }
        });
    }

    private void onShowTrackers() {
        // The trackers list needs no current tracker, so it opens even in an empty selection
        // state.
        mControllerAlt.prepareTrackersList();
        mBannerContainer.setVisibility(View.GONE);

        boolean lastCollapsed = isCollapsed();
        mBottomSheet.post(() -> {
            if (lastCollapsed) {
                mControllerAlt.expand();

            } else {
                collapse();
            }
        });
    }

    private void onShowZones() {
        if (mTracker == null) {
            // Unknown equipment
            return;

        } else if (mTrackersManager.hasOptionsSubUser()) {
            UIUtil.showToastContactAdmin(mContext);
            return;
        }

        // Relies on onMapReady having run, since mMap is used without a check. The zones list
        // receives the current camera target.
        CameraPosition cameraPosition = mMap.getCameraPosition();
        mControllerAlt.bindTracker(mTracker).prepareZonesList(cameraPosition.target);
        mBannerContainer.setVisibility(View.GONE);

        boolean lastCollapsed = isCollapsed();
        mBottomSheet.post(() -> {
            if (lastCollapsed) {
                mControllerAlt.expand();

            } else {
                collapse();
            }
        });
    }

    private void onShowLocationDetails(Object from) {
        Log.i(DTAG, "Show info for " + from);

        if (mTracker == null) {
            return;
        }

        String address;

        // Only a data point or a raw LatLng is accepted; any other object returns before the sheet
        // changes.
        if (from instanceof TrackerMapPoint) {
            TrackerMapPoint point = (TrackerMapPoint) from;
            address = computeAddress(point.getLatitude(), point.getLongitude());

        } else if (from instanceof LatLng) {
            LatLng position = (LatLng) from;
            address = computeAddress(position.latitude, position.longitude);

        } else {
            return;
        }

        mControllerAlt.bindTracker(mTracker).prepareLocationDetails(from, address);

        // Alternative sheet already showing - contents were just updated
        if (mControllerAlt.isVisible()) {
            return;
        }

        boolean collapsed = isCollapsed();
        mBannerContainer.setVisibility(View.GONE);

        mBottomSheet.post(() -> {
            if (collapsed) {
                mControllerAlt.collapse();

            } else {
                collapse();
            }
        });
    }

    private void onPrepareTrackerZoneCreate(Object from) {
        Log.i(DTAG, "Request to prepare zone create from " + from);

        if (mTracker == null) {
            return;
        }

        if (mTrackersManager.hasOptionsSubUser()) {
            UIUtil.showToastContactAdmin(mContext);
            return;
        }

        // The origin waits in the sheet tag until onBottomSheetAltHidden reads it and starts
        // onTrackerZoneCreate.
        mBottomSheet.setTag(R.id.MAP_LOCATION_CREATE_ZONE, from);
        mControllerAlt.hide();
    }

    private void onTrackerZoneCreate(Object from) {
        if (mTracker == null) {
            return;
        }

        if (from instanceof TrackerMapPoint) {
            TrackerMapPoint point = (TrackerMapPoint) from;
            mControllerAlt.bindTracker(mTracker).prepareZoneEdit(point);

        } else if (from instanceof LatLng) {
            LatLng position = (LatLng) from;
            mControllerAlt.bindTracker(mTracker).prepareZoneEdit(position);

        } else {
            return;
        }

        Log.i(DTAG, "Creating zone from " + from);

        // Zone edit opens the alternative sheet collapsed. It does so at once if the main sheet is
        // already collapsed; otherwise the main sheet collapses first and onBottomSheetCollapsed
        // finishes the hand-off.
        boolean collpaseToExpand = isCollapsed();
        mBannerContainer.setVisibility(View.GONE);

        mBottomSheet.post(() -> {

            if (collpaseToExpand) {
                mControllerAlt.collapse();

            } else {
                collapse();
            }
        });
    }

    private void onPrepareTrackerZoneEdit(CloudTrackerZone zone) {
        Log.i(DTAG, "Request to prepare edition for " + zone);

        if (mTracker == null) {
            return;
        }

        if (mTrackersManager.hasOptionsSubUser()) {
            UIUtil.showToastContactAdmin(mContext);

            return;
        }

        // The zone waits in the tag until the alternative sheet is hidden, then onTrackerZoneEdit
        // prepares the editor.
        mBottomSheet.setTag(R.id.MAP_TRACKER_ZONE_EDIT, zone);
        mControllerAlt.hide();
    }

    private void onTrackerZoneEdit(CloudTrackerZone zone) {
        if (mTracker == null) {
            return;
        }

        mControllerAlt.bindTracker(mTracker).prepareZoneEdit(zone);

        Log.i(DTAG, "Zone Edit configured for " + zone);

        boolean editFromCollapsed = isCollapsed();
        mBottomSheet.post(() -> {
            if (editFromCollapsed) {
                mControllerAlt.collapse();

            } else {
                collapse();
            }
        });
    }

    private void onMapReadyForLocationDetails() {
        Log.i(DTAG, "Map ready for location details...");

    }

    private void onMapReadyForZoneEdit() {
        Log.i(DTAG, "Map ready for zone edit...");

        // Data markers are cleared so only the zone is drawn. The MapView is padded by the
        // alternative sheet's peek height, so the camera target, and with it the zone center, sits
        // in the visible area.
        mMap.clear();

        int mapPadding = mControllerAlt.getPeekHeight();

        // No map padding, the map view itself is padded above the alternative sheet
        mMap.setPadding(0, 0, 0, 0);
        mMapView.setPadding(0, 0, 0, mapPadding);

        // Requires the alternative sheet to hold a zone being edited; its center and radius seed
        // the circle and the pin.
        CloudTrackerZone zone = mControllerAlt.getZoneEdit();
        LatLng position = new LatLng(zone.getLatitude(), zone.getLongitude());

        // Zone circle, shown once the camera is idle
        int accent = UIUtils.getColor(mContext, R.color.colorMapZoneCircle);

        CircleOptions circleOptions = new CircleOptions()
                .center(position)
                .strokeColor(accent)
                .strokeWidth(mMapZoneCircleStroke)
                .zIndex(0.0f)
                .fillColor(ColorUtils.setAlphaComponent(accent, 77))
                .radius(zone.getRadius());

        mZoneEditCircle = mMap.addCircle(circleOptions);
        mZoneEditCircle.setVisible(false);

        // Zone center marker
        Bitmap bmp = UIUtils.getBitmap(mContext, R.drawable.ic_map_zone_pin_purlpe_48dp);

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .zIndex(2.0f)
                .position(position);

        mZoneEditMarker = mMap.addMarker(markerOptions);

        // Move camera on the zone center
        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition());
        CameraPosition cameraPosition = builder.target(position).zoom(15.4f).build();

        // Installing these two listeners turns on the pan-to-place behavior. The camera then
        // animates to the zone center at zoom 15.4, keeping bearing and tilt.
        mMap.setOnCameraIdleListener(mOnCameraIdleListener);
        mMap.setOnCameraMoveListener(mOnCameraMoveListener);
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void onTrackerZoneEditRadius(CloudTrackerZone zone) {
        if (mZoneEditCircle == null) {
            Log.w(DTAG, "Edit zone circle is null...");
            return;
        }

        // Radius changes from the editor apply to the live circle immediately.
        mZoneEditCircle.setRadius(zone.getRadius());
    }

    private void onTrackerZoneEditEnd() {
        Log.i(DTAG, "Tracker zone edit end!");
        // Nulling the circle ends the camera listeners' zone work. Padding reset and the data
        // redraw are posted so they run after the sheet transition.
        mZoneEditCircle = null;
        mZoneEditMarker = null;
        mMap.setOnCameraIdleListener(null);
        mMap.setOnCameraMoveListener(null);

        mBottomSheet.post(() -> {
           resetMapPadding();
           bindTrackerMapData(mTracker);
        });
    }

    private void onShowStatusHelp() {
        String url = mContext.getString(R.string.TRACKER_STATUS_HELP_URL);

        if (mListener != null) {
            mListener.onOpenBrowser(url);
        }
    }

    private void onShowBannerUrl() {
        Log.i(DTAG, "Request to show subscription UI...");

        // Reads the banner stored by bindTrackerBanner. A banner with no URL, or an empty one,
        // does nothing.
        CloudBanner banner = (CloudBanner) mBannerContainer.getTag();
        String url = banner == null ? null : banner.getUrl();

        if (mListener != null && url != null && !url.isEmpty()) {
            mBannerContainer.setVisibility(View.GONE);
            mListener.onOpenBrowser(banner.getUrl());
        }
    }

    /* UI actions */

    @SuppressWarnings("DanglingJavadoc")
    private void onTrackerUpdateChecked(@NonNull CloudTracker tracker) {

        // After a firmware check, the phone's location is sent unless tracking is disabled. The
        // BLE chain then continues: busy trackers are skipped, missing keys are fetched, a
        // connected tracker is unlocked, and otherwise a connection opens.
        if (tracker.isInDisableTrackingMode()) {
            Log.i(DTAG, "Tracking disabled - Skip location sending...");

        } else {
            sendTrackerLocation(tracker);
        }

        if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Skip battery check - Configure in progress...");

        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Skip battery check - Update in progress...");

        } else if (!tracker.hasSignKeys()) {
            mTrackersManager.fetchTrackerKeys(tracker);

        } else if (mTrackerControllers.isConnected(tracker)) {
            mTrackerControllers.setControllerKeys(tracker).unlock(tracker);

        } else {
            mTrackerControllers.openConnection(tracker);
        }
    }

    private void sendTrackerLocation(CloudTracker tracker) {
        if (tracker == null) {
            return;
        }

        mTrackersManager.sendTrackerLocation(tracker);
    }

    @SuppressWarnings("DanglingJavadoc")
    private void onShowTrackerUpdate() {
        // The update action runs only while the badge is shown.
        if (mBadgeUpdate.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mTracker != null && mListener != null) {
            mListener.onTrackerFirmwareUpdate(mTracker);
        }
    }

    @SuppressWarnings("DanglingJavadoc")
    private void onShowTrackerSettings() {
        if (mTracker == null || mListener == null) {
            return;
        }

        // Priority order: an expired subscription shows the dialog, sub-users and SCT2 trackers
        // get a toast, a visible badge opens the firmware update, and otherwise settings open.
        if (mTracker.hasSubscriptionExpired()) {
            showSubscriptionDialog();

        } else if (mTrackersManager.hasOptionsSubUser() || mTracker.isSCT2()) {
            UIUtil.showToastContactAdmin(mContext);

        } else if (mBadgeUpdate.getVisibility() == View.VISIBLE) {
            mListener.onTrackerFirmwareUpdate(mTracker);

        } else {
            mListener.onTrackerSettingsShow(mTracker);
        }
    }

    private void showSubscriptionDialog() {
        // The dialog is built on first use, stored as a tag on the bottom sheet and reused on
        // later calls. It is created with this view's context, not the application context.
        AlertDialog dialog = (AlertDialog) mBottomSheet.getTag(R.id.MAP_TRACKER_SUBSCRIPTION_DIALOG);

        if (dialog == null) {
            Context context = mBottomSheet.getContext();

            dialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.TRK_SUBSCRIPTION_BANNER_FINISHED)
                    .setMessage(mContext.getString(R.string.TRK_SUBSCRIPTION_DIALOG_CONTENT_FMT, mTracker.getName()))
                    .setNegativeButton(R.string.TRK_SUBSCRIPTION_DIALOG_QUIT, mTrackerSubscriptionQuit)
                    .setPositiveButton(R.string.TRK_SUBSCRIPTION_DIALOG_RENEW, mTrackerSubscriptionRenew)
                    .setCancelable(false)
                    .create();

            mBottomSheet.setTag(R.id.MAP_TRACKER_SUBSCRIPTION_DIALOG, dialog);
        }

        dialog.show();
    }

    private void onShowTrackerActivity() {
        if (mTracker != null && mListener != null) {
            mListener.onTrackerActivityShow(mTracker);
        }
    }

    private void onTrackerLostModeRadarShow() {
        if (mTracker != null && mListener != null) {
            mListener.onTrackerRadarShow(mTracker);
        }
    }

    private void onTrackerLostModeQuit() {
        Log.i(DTAG, "Request to quit lost mode...");

        // Trackers with extended tracking-mode support leave lost mode through the cloud; the
        // others leave it through a BLE command.
        if (mTracker.hasTrackingModeExtendedSupport()) {
            mTrackersManager.sendTrackerStatusLostClear(mTracker);

        } else {
            mTrackerControllers.quitLostMode(mTracker);
        }

        // Prevent clicking/flooding
        mLostModeHintContainer.setEnabled(false);
    }

    private boolean isNotCurrentTracker(BleDevice device) {
        // A null device, or no current tracker, counts as "not current". Otherwise the device
        // address is compared with the MAC computed from mTracker.
        return !(mTracker != null && device != null && device.getAddress().equals(mTracker.computeMacAddress()));
    }
}
