/*
 * Runs the map screen: it connects the selected tracker's cached data, cloud tracker events and
 * several bottom-sheet dialogs to a TrackerMapController that draws the map. onCreate gets the
 * shared managers and models and builds the controller. onViewCreated sets up the dialogs and
 * toolbar buttons, hands the view to the controller and attaches three observers to the selected
 * tracker. Each onResume registers the cloud listeners, shows at most one startup prompt and
 * starts a foreground refresh, and onPause unregisters those listeners. Dialog tags carry the
 * tracker, or the notification action, from the moment a dialog is shown to the handler of its
 * buttons.
 */
package com.lanvalio.track;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.TransitionManager;

import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.UIBottomSheetDialog;
import com.lanvalio.appkit.view.UIBottomSheetDialogListener;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.cloud.RemoteConfig;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudBanner;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerBSSIDSListener;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackerStatus;
import com.lanvalio.track.cloud.CloudTrackerUsageBike;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.BundleKeys;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.model.BannerObserver;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerConfigObserver;
import com.lanvalio.track.model.TrackerSelected;
import com.lanvalio.track.model.TrackerStatusObserver;
import com.lanvalio.track.model.TrackersModel;
import com.lanvalio.track.view.KeyboardHeightObserver;
import com.lanvalio.track.view.KeyboardHeightProvider;
import com.lanvalio.track.view.MapLocationPermission;
import com.lanvalio.track.view.TrackerBottomSheetBackgroundLocation;
import com.lanvalio.track.view.TrackerBottomSheetDialog;
import com.lanvalio.track.view.TrackerMapController;
import com.lanvalio.track.view.TrackerMapControllerListener;

public class UIMap extends UIBase
{
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String DTAG = "UIMap";

    /**
     * Freshness limit of 10 000 ms. The three observers and the check*Refresh methods request a
     * new fetch once a cached status reports a lifetime longer than this.
     */
    private static final long REFRESH_TIME_MS = 10 * 1000;

    /**
     * Built in onCreate and called without null checks by every listener below, so no listener may
     * fire before onCreate has run.
     */
    private TrackerMapController mMapController;
    /**
     * Source of the current tracker and of its cached banner, config and status. The same instance
     * is given to the controller and observed here.
     */
    private TrackerSelected mTrackerSelected;
    private CloudTrackersManager mTrackersManager;
    private NetworkController mNetworkController;
    private APPSettings mAppSettings;
    private RemoteConfig mRemoteConfig;
    private Analytics mAnalytics;
    private View mView;
    private Group mLostModeGroup;
    private TextView mToolbarNativeText;
    private View mToolbarNative;
    private ViewGroup mToolbar;
    /**
     * The dialog fields start as null and are assigned in onViewCreated. onBackPressed, bindTopBar
     * and the click handlers use them directly, so they must not run before the view exists.
     */
    private MapLocationPermission mLocationPermissionDialog = null;
    private TrackerBottomSheetBackgroundLocation mBackgroundLocationDialog = null;
    private TrackerBottomSheetDialog mNotificationDialog = null;
    private UIBottomSheetDialog mUIPrivacyPolicy = null;
    private UIBottomSheetDialog mUILowPowerMode = null;
    /**
     * Plain confirmation dialog for a downlink request. Its confirm button's view tag holds the
     * tracker to act on.
     */
    private Dialog mTrackerDownlinkDialog;
    /**
     * Panel whose visibility also serves as its open or closed state (see haveMapLayersExpanded).
     */
    private View mMapLayers;
    private View mBtnMapTypeDefault;
    private View mBtnMapTypeSatellite;
    private View mBtnPhoneLocation;
    /**
     * Created in onCreate, started once the view is posted, closed in onDestroy. It only has an
     * observer between onResume and onPause.
     */
    private KeyboardHeightProvider mKeyboardProvider = null;

    /**
     * Passes every keyboard height change to the controller. A height of 0 is logged as a closed
     * keyboard.
     */
    private final KeyboardHeightObserver mKeyboardObserver = new KeyboardHeightObserver()
    {
        @Override
        public void onKeyboardHeightChanged(final int keyboardHeight, final int orientation)
        {
            final boolean closed = (keyboardHeight == 0);
            final String status = new StringBuilder()
                    .append("Keyboard closed: ").append(closed).append(" - ")
                    .append("height: ").append(keyboardHeight).toString();
            Log.i(DTAG, status);
            mMapController.onKeyboardHeightChanged(keyboardHeight);
        }
    };

    /**
     * Runs when the selected tracker's config status changes. A successful status pushes the
     * config into the map, checks whether the tracker needs an update and redraws the top bar. The
     * refetch test is separate, so one call can both apply data and request a new fetch. Example:
     * a successful status with a lifetime of 12 000 ms updates the map and, because 12 000 > 10
     * 000, also calls fetchTrackerConfig.
     */
    private final TrackerConfigObserver mTrackerConfigObserver = status ->
    {
        Log.i(DTAG, "Tracker config changed -> " + status);
        final Optional<CloudTracker> tracker = mTrackerSelected.get();
        // With no tracker selected there is nothing to update or fetch, so neither branch runs.
        if (!tracker.isPresent()) {
            Log.i(DTAG, "No Tracker currently selected...");
            return;
        }
        final CloudTracker current = tracker.get();
        if (status.isSuccess()) {
            mMapController.updateTrackerConfig(current);
            mMapController.checkTrackerUpdate(current);
            bindTopBar();
        }

        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            Log.i(DTAG, "Fetching current Tracker config");
            mTrackersManager.fetchTrackerConfig(current);
        }
    };

    /**
     * Same pattern as the config observer, applied to the tracker status, without the firmware
     * update check.
     */
    private final TrackerStatusObserver mTrackerStatusObserver = status ->
    {
        Log.i(DTAG, "Tracker status changed -> " + status);
        final Optional<CloudTracker> tracker = mTrackerSelected.get();
        if (!tracker.isPresent()) {
            Log.i(DTAG, "No Tracker currently selected...");
            return;
        }
        final CloudTracker current = tracker.get();
        if (status.isSuccess()) {
            mMapController.updateTrackerStatus(current);
            bindTopBar();
        }
        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            Log.i(DTAG, "Fetching current Tracker status");
            mTrackersManager.fetchTrackerStatus(current);
        }

    };

    /**
     * Same pattern again, applied to the tracker banner.
     */
    private final BannerObserver mTrackerBannerObserver = status ->
    {
        Log.i(DTAG, "Tracker banner changed -> " + status);
        final Optional<CloudTracker> tracker = mTrackerSelected.get();
        if (!tracker.isPresent()) {
            Log.i(DTAG, "No Tracker currently selected...");
            return;
        }
        final CloudTracker current = tracker.get();
        if (status.isSuccess()) {
            mMapController.updateTrackerBanner(current);
            bindTopBar();
        }
        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            Log.i(DTAG, "Fetching current Tracker banner");
            mTrackersManager.fetchBanner(current);
        }
    };

    /**
     * One listener serves both the terms sheet and the low-power sheet. The dialog's view id
     * decides which handler runs. Any other id is ignored.
     */
    private final UIBottomSheetDialogListener mBottomSheetDialogListener = new UIBottomSheetDialogListener()
    {
        @Override
        public void onDialogAccept(final UIBottomSheetDialog dialog)
        {
            final int id = dialog.getId();
            if (id == R.id.privacy_policy_container) {
                onPrivacyPolicyAccepted();
            } else if (id == R.id.map_bottomsheet_low_power_container) {
                onTrackerLowPowerModeAck();
            }
        }

        @Override
        public void onDialogDismiss(final UIBottomSheetDialog dialog)
        {
            // The sheet is hidden for every id. Dismissing the terms sheet also finishes the
            // hosting activity, so the map cannot be used without accepting the terms.
            // getActivity() can be null once the fragment is detached, hence the check.
            dialog.hide();
            final int id = dialog.getId();
            if (id == R.id.privacy_policy_container) {
                final FragmentActivity activity = getActivity();
                if (null != activity) {
                    activity.finishAfterTransition();
                }
            }
        }
    };

    /**
     * Receives cloud tracker events while this screen is resumed. Nearly every callback first
     * checks that the event belongs to the tracker the controller is showing, and drops it
     * otherwise. The two BLE callbacks pass any tracker through.
     */
    private final CloudTrackersListener mCloudTrackerListener = new CloudTrackersListener()
    {
        @Override
        public void onTrackerUpdated(final int position, final CloudTracker tracker)
        {
            Log.i(DTAG, "Updated " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.updateTrackerInfo(tracker);
            }
        }

        @Override
        public void onTrackerDownlinkError(final CloudTracker tracker)
        {
            Log.i(DTAG, "Downlink error for " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                UIMap.this.onTrackerDownlinkError();
            }
        }

        @Override
        public void onTrackerZonesUpdated(final CloudTracker tracker)
        {
            Log.i(DTAG, "Update zones for " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.updateTrackerZones();
            }
        }

        @Override
        public void onTrackerZoneDeleted(final int position, final CloudTracker tracker, final CloudTrackerZone zone)
        {
            Log.i(DTAG, "Deleted " + zone);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.trackerZoneDeleted(position, zone);
            }
        }

        @Override
        public void onTrackerZoneUpdated(final int position, final CloudTracker tracker, final CloudTrackerZone zone)
        {
            Log.i(DTAG, "Updated " + zone);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.trackerZoneUpdated(position, zone);
            }
        }

        @Override
        public void onTrackerZoneCreated(final int position, final CloudTracker tracker, final CloudTrackerZone zone)
        {
            Log.i(DTAG, "Created " + zone);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.trackerZoneCreated(position, zone);
            }
        }

        @Override
        public void onTrackerPointsLoaded(final CloudTracker tracker)
        {
            Log.i(DTAG, "Points loaded for " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.updateTrackerPoints();
            }
        }

        @Override
        public void onTrackerPointsUpdated(final CloudTracker tracker)
        {
            // Logging is skipped while a location sync is in progress, but the map update below
            // still runs for the current tracker.
            if (!tracker.hasLocationsSyncInProgress()) {
                Log.i(DTAG, "Updated Points for " + tracker);
            }
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.updateTrackerPoints();
            }
        }

        @Override
        public void onTrackerBleDataSent(final CloudTracker tracker, final CloudTrackerNetworkPacketRecord record)
        {
            // The boolean tells the controller whether the packet with this id was sent (true) or
            // failed (false, below).
            mMapController.onTrackerBleDataSend(tracker, record.getPacketId(), true);
        }

        @Override
        public void onTrackerBleDataSendError(final CloudTracker tracker, final CloudTrackerNetworkPacketRecord record)
        {
            mMapController.onTrackerBleDataSend(tracker, record.getPacketId(), false);
        }
    };

    private final CloudTrackerBSSIDSListener mTrackerBSSIDSListener = new CloudTrackerBSSIDSListener()
    {
        @Override
        public void onTrackerBSSIDSUpdated(final CloudTracker tracker)
        {
            Log.i(DTAG, "BSSIDS update for " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.trackerBSSIDSUpdated();
            }
        }
    };

    /**
     * Turns map and bottom-sheet events from the controller into navigation, cloud writes or
     * top-bar changes on this fragment.
     */
    private final TrackerMapControllerListener mTrackerMapControllerListener = new TrackerMapControllerListener()
    {
        @Override
        public void onTrackersLoaded()
        {
            UIMap.this.onTrackersLoaded();
        }

        @Override
        public void onTrackerSelected(final CloudTracker tracker)
        {
            UIMap.this.onTrackerSelected(tracker);
        }

        @Override
        public void onTrackersEmptied()
        {
            Log.i(DTAG, "Trackers emptied");
        }

        @Override
        public void onTrackerAdd()
        {
            UIMap.this.onTrackerAdd();
        }

        @Override
        public void onTrackerFirmwareUpdate(final CloudTracker tracker)
        {
            UIMap.this.onTrackerFirmwareUpdate(tracker);
        }

        @Override
        public void onTrackerSettingsShow(final CloudTracker tracker)
        {
            // Each child screen is allocated with this fragment as parent, prepared with the
            // tracker and then shown.
            final UISettingsTracker f = UIBase.Allocate(UISettingsTracker.class, UIMap.this);
            f.prepare(tracker);
            UIMap.this.onUIBaseShowChild(f);
        }

        @Override
        public void onTrackerActivityShow(final CloudTracker tracker)
        {
            final UITrackerActivity f = UIBase.Allocate(UITrackerActivity.class, UIMap.this);
            f.prepare(tracker);
            UIMap.this.onUIBaseShowChild(f);
        }

        @Override
        public void onTrackerRadarShow(final CloudTracker tracker)
        {
            UIMap.this.onShowTrackerRadar(tracker);
        }

        @Override
        public void onTrackerDownlink(final CloudTracker tracker)
        {
            // The downlink and zone edits check the network first. When offline, nothing is sent
            // and a "no network" toast appears.
            if (mNetworkController.networkAvailable()) {
                UIMap.this.onShowTrackerDownlinkDialog(tracker);
            } else {
                Log.i(DTAG, "No network available - skip downlink...");
                UIUtil.showToastNoNetwork(UIMap.this.getContext());
            }
        }

        @Override
        public void onTrackerZoneDelete(final CloudTracker tracker, final CloudTrackerZone zone)
        {
            if (mNetworkController.networkAvailable()) {
                mTrackersManager.sendTrackerZoneDelete(tracker, zone);
            } else {
                Log.i(DTAG, "No network available - skip zone delete...");
                UIUtil.showToastNoNetwork(UIMap.this.getContext());
            }
        }

        @Override
        public void onTrackerZoneUpdate(final CloudTracker tracker, final CloudTrackerZone zone)
        {
            if (mNetworkController.networkAvailable()) {
                mTrackersManager.sendTrackerZoneUpdate(tracker, zone);
            } else {
                Log.i(DTAG, "No network available - skip zone update...");
                UIUtil.showToastNoNetwork(UIMap.this.getContext());
            }
        }

        @Override
        public void onTrackerZoneCreate(final CloudTracker tracker, final CloudTrackerZone zone)
        {
            if (mNetworkController.networkAvailable()) {
                mTrackersManager.sendTrackerZoneCreate(tracker, zone);
            } else {
                Log.i(DTAG, "No network available - skip zone create...");
                UIUtil.showToastNoNetwork(UIMap.this.getContext());
            }
        }

        @Override
        public void onFullyExpanded()
        {
            // A fully expanded sheet forces the light status bar and hides the lost-mode group
            // whatever the tracker's state. Collapsing goes through the no-argument bindTopBar,
            // which checks the dialogs again.
            bindTopBar(true);
        }

        @Override
        public void onCollapsed()
        {
            bindTopBar();
        }

        @Override
        public void onDragging(final float slideOffset)
        {
            // Dragging the sheet or the map closes an open layers panel without animation.
            if (haveMapLayersExpanded()) {
                closeMapLayers(false);
            }
        }

        @Override
        public void onMapDragging()
        {
            if (haveMapLayersExpanded()) {
                closeMapLayers(false);
            }
        }

        @Override
        public boolean onMapClick()
        {
            // Returns true only when the click was used to close an open layers panel; in that
            // case the panel closes with animation.
            final boolean handled = haveMapLayersExpanded();
            if (handled) {
                closeMapLayers(true);
            }
            return handled;
        }

        @Override
        public void onMapReady()
        {
            // The my-location button starts INVISIBLE in onViewCreated and is shown only once the
            // map reports it is ready.
            bindBtnMyLocation();
        }

        @Override
        public void onOpenBrowser(String url)
        {
            Context ctx = mView.getContext();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The URL is opened only if some activity can handle the view intent. Otherwise the
            // request is dropped without a message.
            if (browserIntent.resolveActivity(ctx.getPackageManager()) != null ) {
                startActivity(browserIntent);
            }
        }

        @Override
        public void onMainSettingsShow()
        {
            UIMap.this.onShowSettings();
        }
    };

    private final CloudTrackerSecurityListener mCloudTrackerSecurityListener = new CloudTrackerSecurityListener()
    {
        @Override
        public void onTrackerKeysFetched(final CloudTracker tracker)
        {
            Log.i(DTAG, "Sign keys fetched for " + tracker);
            if (mMapController.isCurrentTracker(tracker)) {
                mMapController.fetchedCurrentTrackerKeys();
            }
        }
    };

    /**
     * Shared click handler for the toolbar buttons, the terms link and the notification dialog's
     * buttons, chosen by view id. The cancel button only hides the notification dialog and leaves
     * its tags in place.
     */
    private final View.OnClickListener mOnClickListener = view ->
    {
        final int id = view.getId();
        if (id == R.id.map_settings_btn) {
            onShowSettings();
        } else if (id == R.id.map_phone_location_btn) {
            onShowMyLocation();
        } else if (id == R.id.privacy_policy_illustrator_terms_of_use) {
            onShowTermsOfUse();
        } else  if (id == R.id.map_layers_btn) {
            onShowMapLayers();
        } else if (id == R.id.map_type_btn_default) {
            // These map type strings must match the cases in onSetMapType, which sets the selected
            // state of the buttons.
            onSetMapType("com.lanvalio.track.map.normal");
        } else if (id == R.id.map_type_btn_satellite) {
            onSetMapType("com.lanvalio.track.map.satellite");
        } else if (id == R.id.tracker_bottomsheet_dialog_footer_btn_cancel) {
            mNotificationDialog.hide();
        } else if (id == R.id.tracker_bottomsheet_dialog_footer_btn_accept) {
            onTrackerNotificationBtnAccept();
        } else if (id == R.id.map_radar_btn) {
            onShowTrackerRadar();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // requireActivity() throws if the fragment is not attached. The managers below are all
        // taken from the same activity.
        final FragmentActivity activity = requireActivity();

        mTrackersManager = CloudTrackersManager.getInstance(activity);
        mNetworkController = NetworkController.getInstance(activity);
        mAppSettings = APPSettingsManager.getInstance(activity).getSettings();
        mRemoteConfig = RemoteConfig.getInstance();
        mAnalytics = Analytics.getInstance(activity);

        // Both models come from Providers.of(this). The TrackerSelected passed to the controller
        // is the one this fragment observes in onViewCreated.
        final TrackersModel trackers = Providers.of(this).get(TrackersModel.class);
        mTrackerSelected = Providers.of(this).get(TrackerSelected.class);

        mMapController = new TrackerMapController(activity, this, mTrackerSelected, trackers);
        // As a lifecycle observer, the controller receives this fragment's lifecycle events
        // without further forwarding.
        getLifecycle().addObserver(mMapController);

        // Only created here; it is started after the view exists and gets its observer in
        // onResume.
        mKeyboardProvider = new KeyboardHeightProvider(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.map, parent, false);
        final View toolbar = mView.findViewById(R.id.map_toolbar);
        // Moves the toolbar down by the status bar height before the view is returned.
        offsetStatusBar(toolbar);
        return mView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        Log.i(DTAG, "onViewCreated()");
        final Context ctx = view.getContext();

        // Posting delays start() until the view has been attached and the current message is done.
        view.post(mKeyboardProvider::start);

        mUIPrivacyPolicy = view.findViewById(R.id.privacy_policy_container);
        // The terms sheet cannot be cancelled. Its accept and dismiss both go through
        // mBottomSheetDialogListener.
        mUIPrivacyPolicy
                .setListener(mBottomSheetDialogListener)
                .setCancelable(false)
                .setTitle(R.string.LANVALIO_TERMS_OF_USE_TITLE)
                .setContentText(R.string.ACCEPT_TERMS_OF_USE_ALERT)
                .setContentIllustrator(R.layout.privacy_policy_illustrator)
                .setAcceptText(R.string.pref_skype_accept)
                .setDefaultStatusBarColor(R.color.colorStatusBarDefault)
                .setExpandedStatusBarColor(R.color.colorBlueLanvalioDark)
                .offsetStatusBar()
                .setFragment(UIMap.this);
        // The terms-of-use link sits in the sheet's illustrator layout. Its click opens
        // TERMS_OF_USE_URL through onShowTermsOfUse.
        final TextView termOfUse = mUIPrivacyPolicy.findViewById(R.id.privacy_policy_illustrator_terms_of_use);
        termOfUse.setOnClickListener(mOnClickListener);

        mUILowPowerMode = view.findViewById(R.id.map_bottomsheet_low_power_container);
        mUILowPowerMode
                .setListener(mBottomSheetDialogListener)
                .setCancelable(false)
                .setTitle(R.string.LOW_POWER_MODE)
                .setContentIllustrator(R.layout.map_bottomsheet_low_power_illustrator)
                .setAcceptText(R.string.ok)
                .setDefaultStatusBarColor(R.color.colorStatusBarDefault)
                .setExpandedStatusBarColor(R.color.map_bottomsheet_low_power_statusBar)
                .offsetStatusBar()
                .setFragment(UIMap.this);

        // Inflated with no parent because it becomes the content view of a separate Dialog. The
        // confirm handler reads the tracker from the button's tag, which
        // onShowTrackerDownlinkDialog sets before each show. Without a tag the handler gets null.
        final View downlinkView = LayoutInflater.from(ctx).inflate(R.layout.map_bottomsheet_downlink_dialog, null);
        mTrackerDownlinkDialog = new Dialog(ctx, R.style.APPKITDialog);
        mTrackerDownlinkDialog.setContentView(downlinkView);
        mTrackerDownlinkDialog.findViewById(R.id.map_bottomsheet_downlink_dialog_action_cancel)
                .setOnClickListener(v -> mTrackerDownlinkDialog.dismiss());
        mTrackerDownlinkDialog.findViewById(R.id.map_bottomsheet_downlink_dialog_action_confirm)
                .setOnClickListener(v -> UIMap.this
                        .onTrackerDownlinkConfirm((CloudTracker) v.getTag()));

        // Users cannot hide the notification sheet themselves; it closes through its buttons or
        // the back key.
        mNotificationDialog = view.findViewById(R.id.map_bottomsheet_notification_dialog_container);
        mNotificationDialog
                .setBtnClickListener(mOnClickListener)
                .setDefaultStatusBarColor(R.color.colorStatusBarDefault)
                .setExpandedStatusBarColor(R.color.colorStatusBarLight)
                .offsetStatusBar()
                .setUserHideable(false)
                .setFragment(UIMap.this);

        mLocationPermissionDialog = view.findViewById(R.id.map_bottomsheet_location_permission_dialog_container);
        mLocationPermissionDialog.setFragment(this);
        // The permission dialog is also registered as an observer of this fragment's lifecycle.
        getLifecycle().addObserver(mLocationPermissionDialog);

        mBackgroundLocationDialog = view.findViewById(R.id.map_bottomsheet_location_background_dialog_container);
        mBackgroundLocationDialog.setFragment(this);

        mToolbar = view.findViewById(R.id.map_toolbar);
        final View mSettingsBtn = mToolbar.findViewById(R.id.map_settings_btn);
        mSettingsBtn.setOnClickListener(mOnClickListener);

        final View mMapLayersBtn = mToolbar.findViewById(R.id.map_layers_btn);
        mMapLayersBtn.setOnClickListener(mOnClickListener);

        mToolbarNative = view.findViewById(R.id.map_native_toolbar_holder);
        mToolbarNativeText = view.findViewById(R.id.map_native_toolbar_text);

        mMapLayers = mToolbar.findViewById(R.id.map_layers_container);
        // The layers panel starts hidden. The phone-location button below is INVISIBLE, not GONE,
        // so it keeps its space in the layout until the map is ready.
        mMapLayers.setVisibility(View.GONE);

        mBtnPhoneLocation = mToolbar.findViewById(R.id.map_phone_location_btn);
        mBtnPhoneLocation.setOnClickListener(mOnClickListener);
        mBtnPhoneLocation.setVisibility(View.INVISIBLE);

        final View mRadarBtn = mToolbar.findViewById(R.id.map_radar_btn);
        mRadarBtn.setOnClickListener(mOnClickListener);

        mBtnMapTypeDefault = mToolbar.findViewById(R.id.map_type_btn_default);
        mBtnMapTypeDefault.setOnClickListener(mOnClickListener);

        mBtnMapTypeSatellite = mToolbar.findViewById(R.id.map_type_btn_satellite);
        mBtnMapTypeSatellite.setOnClickListener(mOnClickListener);

        mLostModeGroup = view.findViewById(R.id.map_toolbar_lost_mode_group);

        // The controller gets the view and saved state before its listener is set. bindTopBar then
        // needs the dialogs assigned above.
        mMapController.onViewCreated(view, savedInstanceState);
        mMapController.setListener(mTrackerMapControllerListener);

        bindTopBar();

        // The observers are bound to this fragment's lifecycle and are registered in the order
        // banner, status, config.
        mTrackerSelected.observe(this, mTrackerBannerObserver);
        mTrackerSelected.observe(this, mTrackerStatusObserver);
        mTrackerSelected.observe(this, mTrackerConfigObserver);
    }

    @Override
    public void onStart()
    {
        Log.i(DTAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Log.i(DTAG, "onResume()");
        super.onResume();

        // The screen is reported to analytics as "MAP" on each resume.
        mAnalytics.setCurrentScreen(requireActivity(), "MAP", DTAG);

        mKeyboardProvider.setKeyboardHeightObserver(mKeyboardObserver);
        // These registrations are undone in onPause, so cloud callbacks only reach this screen
        // while it is resumed.
        CloudTrackersManager.registerCloudTrackersListener(mCloudTrackerListener);
        CloudTrackersManager.registerCloudTrackerSecurityListener(mCloudTrackerSecurityListener);
        CloudTrackersManager.registerCloudTrackerBSSIDSListener(mTrackerBSSIDSListener);

        // eula is true when the terms have not been accepted yet. At most one prompt is shown per
        // resume, in this order: terms, add tracker, low-power mode, notification. Each is posted
        // with a 500 ms delay.
        final boolean eula = !mAppSettings.hasAcceptedEULA();
        final boolean install = getBoolean("com.lanvalio.track.install");
        final boolean lastLowPowerModeAlerts = mAppSettings.hasLowPowerModeAlert();
        // The low-power flag is written into the fragment's stored values before the prompt is
        // chosen, so that after the terms are accepted onPrivacyPolicyAccepted can still find it.
        // Example: terms not accepted and a low-power alert pending → the terms sheet opens after
        // 500 ms, and after acceptance the low-power sheet follows 500 ms later.
        putBoolean("com.lanvalio.track.notification.low_power", lastLowPowerModeAlerts);
        if (eula) {
            mView.postDelayed(() -> mUIPrivacyPolicy.expand(), 500);
        } else if (install) {
            // The install key is removed before the add screen is posted, so the next resume does
            // not open it again.
            removeKey("com.lanvalio.track.install");
            mView.postDelayed(this::onTrackerAdd, 500);
        } else if (lastLowPowerModeAlerts) {
            removeKey("com.lanvalio.track.notification.low_power");
            mView.postDelayed(this::onShowTrackerLowPowerMode, 500);
        } else if (BundleKeys.hasTrackerNotification(this)) {
            mView.postDelayed(this::onTrackerNotification, 500);
        } else {
            // When no prompt applies, a notification sheet left open from earlier is hidden.
            mNotificationDialog.hide();
        }

        // Runs on every resume, whichever prompt was chosen.
        performEnterForegroundTask();
    }

    @Override
    public void onDestroy()
    {
        Log.i(DTAG, "onDestroy()");
        // The keyboard provider is closed before the base class tears the fragment down.
        mKeyboardProvider.close();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.i(DTAG, "onPause()");

        // Mirrors the registrations in onResume; the keyboard observer is cleared as well.
        CloudTrackersManager.unregisterCloudTrackersListener(mCloudTrackerListener);
        CloudTrackersManager.unregisterCloudTrackerSecurityListener(mCloudTrackerSecurityListener);
        CloudTrackersManager.unregisterCloudTrackerBSSIDSListener(mTrackerBSSIDSListener);

        mKeyboardProvider.setKeyboardHeightObserver(null);

        super.onPause();
    }

    @Override
    public void onStop()
    {
        Log.i(DTAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        Log.i(DTAG, "onSaveInstanceState()");
        // The controller writes its state into the same bundle before the base class saves its
        // own.
        mMapController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        Log.i(DTAG, "onLowMemory()");
        mMapController.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Hides the first visible dialog in the order notification, location permission, background
     * location, and reports the back key as handled. If none is visible, the controller decides.
     * The terms and low-power sheets are not checked here.
     */
    boolean onBackPressed()
    {
        if (mNotificationDialog.isVisible()) {
            mNotificationDialog.hide();
            return true;
        } else if (mLocationPermissionDialog.isVisible()) {
            mLocationPermissionDialog.hide();
            return true;
        } else if (mBackgroundLocationDialog.isVisible()) {
            mBackgroundLocationDialog.hide();
            return true;
        }
        return mMapController.onBackPressed();
    }

    @Override
    public void onUIBaseEnterForeground()
    {
        Log.i(DTAG, "onEnterForeground()");
    }

    private void onShowMyLocation()
    {
        // The controller centers on the phone only when request() returns true; otherwise nothing
        // more happens here.
        if (mLocationPermissionDialog.request()) {
            mMapController.onShowMyLocation();
        }
    }

    /**
     * Saves the acceptance and then posts at most one pending prompt after 500 ms, with the
     * install prompt first. Its flag is set to false rather than removed.
     */
    private void onPrivacyPolicyAccepted()
    {
        Log.i(DTAG, "Privacy policy accepted...");
        mUIPrivacyPolicy.hide();
        mAppSettings.setHasAcceptedEULA(true);

        final boolean install = getBoolean("com.lanvalio.track.install");
        final boolean lowPowerModeAlerts = getBoolean("com.lanvalio.track.notification.low_power");
        if (install) {
            putBoolean("com.lanvalio.track.install", false);
            mView.postDelayed(this::onTrackerAdd, 500);
        } else if (lowPowerModeAlerts) {
            putBoolean("com.lanvalio.track.notification.low_power", false);
            mView.postDelayed(this::onShowTrackerLowPowerMode, 500);
        }
    }

    private void onShowSettings()
    {
        Log.i(DTAG, "Request to show settings...");
        final UIMainSettings f = UIBase.Allocate(UIMainSettings.class, UIMap.this);
        UIMap.this.onUIBaseShowChild(f);
    }

    private void onTrackerSelected(final CloudTracker tracker)
    {
        Log.i(DTAG, "Tracker Selected: " + tracker);
        // Zones, points and, when the tracker supports them, activities are fetched only when the
        // network is up and the tracker is not being configured. Config, status and banner come in
        // through the observers instead.
        if (mNetworkController.networkAvailable() && !tracker.hasConfigureInProgress()) {
            mTrackersManager.fetchTrackerZones(tracker);
            mTrackersManager.fetchTrackerPoints(tracker);
            if (tracker.hasActivitySupport()) {
                mTrackersManager.fetchTrackerActivities(tracker);
            }
        }
    }

    private void onShowTrackerDownlinkDialog(final CloudTracker tracker)
    {
        // The tag is replaced on each show, so the confirm button acts on the tracker from the
        // latest request.
        mTrackerDownlinkDialog
                .findViewById(R.id.map_bottomsheet_downlink_dialog_action_confirm)
                .setTag(tracker);
        mTrackerDownlinkDialog.show();
    }

    private void onShowTermsOfUse()
    {
        final Context ctx = mUIPrivacyPolicy.getContext();
        final String uri = ctx.getString(R.string.TERMS_OF_USE_URL);
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (browserIntent.resolveActivity(ctx.getPackageManager()) != null ) {
            startActivity(browserIntent);
        }
    }

    private void onShowMapLayers()
    {
        // The delayed transition on the toolbar animates the panel's appearance.
        TransitionManager.beginDelayedTransition(mToolbar);
        mMapLayers.setVisibility(View.VISIBLE);
    }

    private void closeMapLayers(final boolean animated)
    {
        // Callers reacting to drags pass false, so the panel disappears at once. Clicks and map
        // type changes animate.
        if (animated) {
            TransitionManager.beginDelayedTransition(mToolbar);
        }
        mMapLayers.setVisibility(View.GONE);
    }

    private void onSetMapType(final String type)
    {
        // An unknown type string leaves both buttons as they are, but the panel still closes and
        // the string still reaches the controller.
        switch (type) {
            case "com.lanvalio.track.map.normal":
                mBtnMapTypeSatellite.setSelected(false);
                mBtnMapTypeDefault.setSelected(true);
                break;
            case "com.lanvalio.track.map.satellite":
                mBtnMapTypeDefault.setSelected(false);
                mBtnMapTypeSatellite.setSelected(true);
                break;
        }
        closeMapLayers(true);
        mMapController.setMapType(type);
    }

    private void onTrackerDownlinkConfirm(final CloudTracker tracker)
    {
        // The dialog closes first. The network is checked again here because it may have dropped
        // since the dialog was opened.
        mTrackerDownlinkDialog.dismiss();
        if (mNetworkController.networkAvailable()) {
            mTrackersManager.sendTrackerLeaveKeepAlive(tracker);
        } else {
            Log.i(DTAG, "No network available - skip downlink...");
            UIUtil.showToastNoNetwork(getContext());
        }
    }

    private void onTrackerDownlinkError()
    {
        Toast.makeText(getContext(), R.string.REQUEST_POSITION_ERROR, Toast.LENGTH_LONG).show();
    }

    private void onTrackersLoaded()
    {
        Log.i(DTAG, "Trackers loaded");
        // The background location dialog is checked only when at least one tracker uses background
        // location.
        if (mTrackersManager.anyHasBackgroundLocation()) {
            mBackgroundLocationDialog.check();
        }
    }

    private void onTrackerAdd()
    {
        Log.i(DTAG, "Request to add new tracker");
        UIMap.this.onUIBaseShowChild(UISettingsTrackerAdd.allocate(UIMap.this));
    }

    private void onShowTrackerRadar()
    {
        // Does nothing when no tracker is selected.
        final Optional<CloudTracker> tracker = mTrackerSelected.get();
        if (tracker.isPresent()) {
            onShowTrackerRadar(tracker.get());
        }
    }

    private void onShowTrackerRadar(final CloudTracker tracker)
    {
        Log.i(DTAG, "Request to show radar for " + tracker);
        final UISettingsTrackerRadar f = UIBase.Allocate(UISettingsTrackerRadar.class, this);
        f.prepare(tracker);
        UIMap.this.onUIBaseShowChild(f);
    }

    /**
     * Shows the low-power sheet for the first serial returned by getFirstLowPowerModeAlert. A null
     * or empty serial, or a serial with no known tracker, shows nothing. The message depends on
     * whether the tracker is in daily tracking mode. The tracker is stored in the sheet's tag for
     * the acknowledge handler. One call shows at most one tracker.
     */
    private void onShowTrackerLowPowerMode()
    {
        Log.i(DTAG, "Handling Tracker low power mode...");
        final String serial = mAppSettings.getFirstLowPowerModeAlert();
        if (null == serial || serial.isEmpty()) {
            Log.i(DTAG, "Now more Tracker in low power mode...");
            return;
        }
        final CloudTracker tracker = mTrackersManager.getTrackerBySerial(serial);
        if (null == tracker) {
            Log.i(DTAG, "Skip unknown tracker in low power mode: " + serial);
            return;
        }
        final int lowPowerMsgRes = tracker.isInDailyTrackingMode()
                ? R.string.LOW_POWER_MESSAGE_MODERN
                : R.string.LOW_POWER_MESSAGE_REDUCE;
        final ImageView icon = mUILowPowerMode.findViewById(R.id.map_bottomsheet_low_power_illustrator_ico);
        icon.setImageResource(TrackerIcons.getIconRes(tracker.getIcon()));
        final TextView name = mUILowPowerMode.findViewById(R.id.map_bottomsheet_low_power_tracker_name);
        name.setText(tracker.getName());
        // onTrackerLowPowerModeAck reads this tag to clear the alert for this tracker's serial.
        mUILowPowerMode.setTag(tracker);
        mUILowPowerMode.setContentText(lowPowerMsgRes);
        mUILowPowerMode.expand();
    }

    private void onTrackerLowPowerModeAck()
    {
        final CloudTracker tracker = (CloudTracker) mUILowPowerMode.getTag();
        Log.i(DTAG, "User ack low power mode for " + tracker);
        // Without a tag, or with no serial, the sheet just hides and no alert is cleared.
        final String serial = null == tracker ? null : tracker.getSerial();
        if (null != serial) {
            mAppSettings.setHasLowPowerModeAlert(serial, false);
        }
        mUILowPowerMode.hide();
    }

    private void onTrackerNotification()
    {
        // The action key and its extras come from the fragment's stored values through BundleKeys.
        // Each early return below leaves the key in place.
        final String action = BundleKeys.getTrackerNotificationKey(this);
        if (null == action) {
            Log.w(DTAG, "Null notification received...");
            return;
        }

        final Bundle extras = getBundle(action);
        final Optional<String> mSerial = BundleKeys.getTrackerNotificationSerial(extras);

        if (!mSerial.isPresent()) {
            Log.w(DTAG, "Null Tracker serial received...");
            return;
        }

        final String serial = mSerial.get();
        final CloudTracker tracker = mTrackersManager.getTrackerBySerial(serial);
        if (null == tracker) {
            Log.w(DTAG, "Received notification for unknown tracker " + serial);
            return;
        }
        Log.i(DTAG, "Handling notification for " + tracker);

        // The tracker from the notification becomes the default before its dialog is shown.
        mTrackersManager.setDefault(tracker);

        final boolean isBike = (tracker.getTrackerUsageMeta() instanceof CloudTrackerUsageBike);
        // The key is removed before the dialog is filled, so a later resume does not show the same
        // notification again.
        removeKey(action);
        // The two tags carry the tracker and the action to onTrackerNotificationBtnAccept.
        mNotificationDialog.setTag(R.id.MAP_TRACKER, tracker);
        mNotificationDialog.setTag(R.id.MAP_TRACKER_NOTIFICATION, action);

        // Three action strings open the sheet. Any other action shows nothing, but the tracker has
        // already been made default and the key removed. The avatar, and for orientation also the
        // message, switch to bike versions when the tracker's usage metadata is a
        // CloudTrackerUsageBike.
        switch (action) {
            case "com.lanvalio.track.notification.vehicle_move":
                final int moveDrawable = isBike
                        ? R.drawable.ic_tracker_bike_move
                        : R.drawable.ic_tracker_vehicle_move;
                mNotificationDialog
                        .setTitle(R.string.TRACKER_ALARM_MOVE_NOTIF_TITLE)
                        .setContent(R.string.TRACKER_ALARM_MOVE_NOTIF, tracker.getName())
                        .setAvatar(moveDrawable)
                        .setBtnAcceptText(R.string.TRACKER_SEE_POSITION)
                        .setBtnCancelVisibility(View.GONE)
                        .expand();
                break;
            case "com.lanvalio.track.notification.update_available":
                // The map is told an update exists before the dialog offers the firmware update or
                // a delay.
                mMapController.setUpdateAvailable();
                mNotificationDialog
                        .setTitle(R.string.NOTIF_TRACKER_UPDATE_ALERT_TITLE)
                        .setContent(R.string.NOTIF_TRACKER_UPDATE_ALERT_MSG, tracker.getName())
                        .setAvatar(R.drawable.ic_update_alt_blue_24dp)
                        .setBtnAcceptText(R.string.pref_system_update_firmware)
                        .setBtnCancelText(R.string.DEFERRED_LATER)
                        .setBtnCancelVisibility(View.VISIBLE)
                        .expand();
                break;
            case "com.lanvalio.track.notification.vehicle_orientation":
                final int messageRes = isBike
                        ? R.string.TRACKER_ORIENTATION_CHANGE_MESSAGE_BIKE
                        : R.string.TRACKER_ORIENTATION_CHANGE_MESSAGE;
                final int avatarDrawable = isBike
                        ? R.drawable.ic_tracker_bike_orientation
                        : R.drawable.ic_tracker_vehicle_orientation;
                mNotificationDialog
                        .setTitle(R.string.TRACKER_ORIENTATION_CHANGE_TITLE)
                        .setContent(messageRes)
                        .setAvatar(avatarDrawable)
                        .setBtnAcceptText(R.string.TRACKER_SEE_POSITION)
                        .setBtnCancelVisibility(View.GONE)
                        .expand();
                break;
        }
    }

    private void onTrackerNotificationBtnAccept()
    {
        // Only the update-available action does more than hide the sheet. For the move and
        // orientation actions, the tracker was already made default in onTrackerNotification.
        mNotificationDialog.hide();
        final String action = (String) mNotificationDialog.getTag(R.id.MAP_TRACKER_NOTIFICATION);
        if (null == action) {
            return;
        }
        final CloudTracker tracker = (CloudTracker) mNotificationDialog.getTag(R.id.MAP_TRACKER);
        if (null == tracker) {
            return;
        }
        switch (action) {
            case "com.lanvalio.track.notification.update_available":
                onTrackerFirmwareUpdate(tracker);
                break;
        }
    }

    private void onTrackerFirmwareUpdate(final CloudTracker tracker)
    {
        // Opens tracker settings in update mode after 350 ms. The tracker is marked as updating
        // before the screen is prepared.
        mView.postDelayed(() ->
        {
            final UISettingsTracker f = UIBase.Allocate(UISettingsTracker.class, UIMap.this);
            tracker.setFirmwareUpdateInProgress(true);
            f.prepare(tracker).setUpdateAvailable();
            UIMap.this.onUIBaseShowChild(f);
        }, 350);
    }

    private void bindBtnMyLocation()
    {
        mBtnPhoneLocation.setVisibility(View.VISIBLE);
    }

    private void bindTopBar()
    {
        // While the location permission dialog is expanded, the top bar is left as it is.
        if (mLocationPermissionDialog.isExpanded()) {
            return;
        }
        // The bar counts as expanded when the notification or background location sheet is
        // expanded.
        bindTopBar(mNotificationDialog.isExpanded() || mBackgroundLocationDialog.isExpanded());
    }

    /**
     * Chooses one of three looks: expanded (light status bar, no lost-mode group), lost mode, or
     * default. Example: nothing expanded and the selected tracker in lost mode → lost-mode status
     * bar color, LOST_MODE text on the native toolbar and the lost-mode group shown.
     */
    private void bindTopBar(final boolean expanded)
    {
        TransitionManager.beginDelayedTransition(mToolbar);
        if (expanded) {
            UIUtils.setStatusBarColor(UIMap.this, R.color.colorStatusBarLight);
            mLostModeGroup.setVisibility(View.GONE);
        } else if (mTrackerSelected.isInLostMode()) {
            UIUtils.setStatusBarColor(UIMap.this, R.color.colorStatusBarLostMode);
            mToolbarNativeText.setText(R.string.LOST_MODE);
            mToolbarNative.setBackgroundResource(R.drawable.map_native_toolbar_lost_mode_bg);
            mLostModeGroup.setVisibility(View.VISIBLE);
        } else {
            UIUtils.setStatusBarColor(UIMap.this, R.color.colorStatusBarDefault);
            mLostModeGroup.setVisibility(View.GONE);
        }
    }

    private void performEnterForegroundTask()
    {
        Log.i(DTAG, "Performing enter foreground task...");
        // Remote config is fetched on every call, before any tracker checks.
        mRemoteConfig.fetchAll();

        // No need to perform network operation if there is no default Tracker
        if (mTrackersManager.hasNoDefaultProfile()) {
            return;
        }

        // With a selected tracker and a working network, its points, zones and supported
        // activities are fetched. Each cached banner, config or status that exists then goes
        // through its own refresh check.
        final Optional<CloudTracker> defaultTracker = mTrackerSelected.get();
        if (defaultTracker.isPresent() && mNetworkController.networkAvailable()) {
            final CloudTracker t = defaultTracker.get();

            Log.i(DTAG, "SYNC from cloud current " + t);

            mTrackersManager.fetchTrackerPoints(t);
            mTrackersManager.fetchTrackerZones(t);
            if (t.hasActivitySupport()) {
                mTrackersManager.fetchTrackerActivities(t);
            }

            final Optional<CacheDataStatus<CloudBanner>> bannerStatus = mTrackerSelected.getBannerStatus();
            if (bannerStatus.isPresent()) checkBannerRefresh(t, bannerStatus.get());

            final Optional<CacheDataStatus<CloudTrackerConfig>> configStatus = mTrackerSelected.getConfigStatus();
            if (configStatus.isPresent()) checkConfigRefresh(t, configStatus.get());

            final Optional<CacheDataStatus<CloudTrackerStatus>> statusStatus = mTrackerSelected.getStatusInfo();
            if (statusStatus.isPresent()) checkStatusRefresh(t, statusStatus.get());
        }
        // The tracker list is fetched whenever the network is up, even with no selected tracker,
        // but not after the early return above.
        if (mNetworkController.networkAvailable()) {
            mTrackersManager.fetchTrackers(2500);
        }
    }

    /**
     * Skips the fetch while a fetch or send is pending. Otherwise it uses the observers' rule.
     * Example: not pending and a lifetime of 15 000 ms → fetch; not pending, a lifetime of 4 000
     * ms and no load success → no fetch.
     */
    private void checkConfigRefresh(final CloudTracker t, final CacheDataStatus<CloudTrackerConfig> status)
    {
        Log.i(DTAG, "Checking config refresh " + status);
        if (status.isFetching() || status.isSending()) {
            Log.i(DTAG, "Config fetch/send already pending for " + t);
            return;
        }

        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchTrackerConfig(t);
        }
    }

    /**
     * Same rule as checkConfigRefresh, applied to the tracker status.
     */
    private void checkStatusRefresh(final CloudTracker t, final CacheDataStatus<CloudTrackerStatus> status)
    {
        Log.i(DTAG, "Checking status refresh " + status);
        if (status.isFetching() || status.isSending()) {
            Log.i(DTAG, "Status fetch/send already pending for " + t);
            return;
        }

        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchTrackerStatus(t);
        }
    }

    /**
     * Same rule again, applied to the banner.
     */
    private void checkBannerRefresh(final CloudTracker t, final CacheDataStatus<CloudBanner> status)
    {
        Log.i(DTAG, "Checking banner refresh " + status);
        if (status.isFetching() || status.isSending()) {
            Log.i(DTAG, "Banner fetch already pending for " + t);
            return;
        }

        if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchBanner(t);
        }
    }

    private boolean haveMapLayersExpanded()
    {
        // The layers panel counts as open only when it is VISIBLE; GONE or INVISIBLE count as
        // closed.
        return mMapLayers.getVisibility() == View.VISIBLE;
    }
}
