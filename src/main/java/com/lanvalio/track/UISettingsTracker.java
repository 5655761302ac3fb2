/*
 * Shows and edits the settings of one cloud-linked tracker, joining cloud data with a live
 * Bluetooth session to the device. prepare() must supply the tracker before the screen is created,
 * or it is found again from saved state. onCreate builds the per-tracker models and the BLE
 * controller, onViewCreated binds the views and starts observing the models, and onResume
 * refreshes cloud data and opens the connection. Controller callbacks and model observers call the
 * bind methods, which set which views are visible and enabled. User changes either send tracking
 * parameters to the cloud and wait for the computed mode, or write a BLE tracking mode directly.
 */
package com.lanvalio.track;

import static com.lanvalio.appkit.Log.e;
import static com.lanvalio.appkit.Log.i;
import static com.lanvalio.appkit.Log.w;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.ble.track.TrackerSecureData;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.BinaryUtil;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.bluetooth.TrackerSecurityInitializerListener;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackerMode;
import com.lanvalio.track.cloud.CloudTrackerModes;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackerStatus;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackers;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerConfigObserver;
import com.lanvalio.track.model.TrackerModel;
import com.lanvalio.track.model.TrackerStatusObserver;
import com.lanvalio.track.model.TrackerUpdateModel;
import com.lanvalio.track.model.TrackerUpdateStateObserver;
import com.lanvalio.track.model.TrackersModel;
import com.lanvalio.track.model.TrackersObserver;
import com.lanvalio.track.model.TrackingModesObserver;
import com.lanvalio.track.setup.TrackerSecurityInitializer;
import com.lanvalio.track.view.TrackerBottomSheetDialog;
import com.lanvalio.track.view.TrackerLocationPermission;
import com.lanvalio.track.view.TrackerModesBottomSheet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Settings screen for a single tracker. It acts as a proxy, so child screens can read the
 * connection state, set a BLE mode or reset the network config through this screen's controller.
 * It also receives the result of the usage editing screen.
 */
public class UISettingsTracker extends UIBase implements UITrackerControllerProxy, UISettingsTrackerUsageListener {

    /**
     * Sixty seconds. A cached config, status or mode list older than this is fetched again in
     * checkConfigRefresh, checkStatusRefresh and onTrackingModesChanged.
     */
    private static final long REFRESH_TIME_MS = 60 * 1000L;
    private static final String DTAG = "UISettingsTracker";

    /**
     * Keys for the ring values. saveKeys writes them and restoreSavedKeys reads them back,
     * together with the other literal keys used there.
     */
    private static final String TRACKER_RING_SUPPORT = "com.lanvalio.track.settings.ring_support";
    private static final String TRACKER_RING_LABEL = "com.lanvalio.track.settings.ring_label";
    private static final String TRACKER_RING_IMAGE = "com.lanvalio.track.settings.ring.image";

    /**
     * Tag values stored on the shared bottom sheet, so onBottomsheetDialogBtnAccept can tell
     * whether the user confirmed lost mode or standby.
     */
    private static final int BOTTOMSHEET_COMMON_LOST = 0;
    private static final int BOTTOMSHEET_COMMON_STANDBY = 1;

    /**
     * Used only by hideKeyboard, to close the soft keyboard opened by the mode testing input.
     */
    private InputMethodManager imm = null;

    private Analytics mAnalytics = null;
    private APPSettings mSettings = null;
    private PermissionUtils mPermissionUtils = null;
    private CloudTrackersManager mTrackersManager = null;
    private NetworkController mNetworkController = null;

    private TrackerLocationPermission mPermissionsController = null;
    /**
     * Built in onCreate for mTracker and connected through checkAndOpenConnection.
     * mTrackerControllerCB receives its callbacks from onResume until onDestroy detaches the
     * listener and destroys it.
     */
    private TrackerController mTrackerController = null;
    /**
     * Stays null until an unlock fails with secure data. onTrackerUnlockFailed then creates it
     * once and reuses it for later failures. onResume resumes it only if it exists.
     */
    private TrackerSecurityInitializer mTrackerSecurityInitializer = null;

    private View mView = null;
    private TrackerBottomSheetDialog mBottomSheetDialog = null;
    private TrackerModesBottomSheet mTrackingModesBottomSheet = null;

    private CollapsingToolbarLayout mToolbarCollapsing;
    private ViewGroup mToolbarSubtitleContainer;
    private ImageView mToolbarExpandedAvatar;
    private ImageView mToolbarExpandedBatteryAvatar;
    private TextView mToolbarSubtitleType;
    private View mToolbarExpandedAvatarContainer;
    private View mToolbarVersionBadgeContainer;
    private View mToolbarLostBadgeContainer;

    private Switch mMoveNotifySwitch;
    private TextView mModeTesting;
    private Switch mTrackerModeVehicleSwitch;
    private Switch mTrackerSmartModeSwitch;

    private ViewGroup mBleSettingsNotificationsContainer;
    private ViewGroup mFrequencyChangeContainer;

    private View mLostModeContainer;
    private View mFooterContainer;
    private View mBtnAdvanceSettings;
    private View mBtnFrequencyChange;
    private View mBtnModeTesting;
    private View mConnectionStatusContainer;
    private View mTrackerModeVehicleContainer;
    private View mTrackerSmartModeContainer;
    private View mFrequencyLowPower;
    private View mLocationEnabledContainer;

    private TextView mTrackerModeLabel;
    private TextView mFooterSerial;
    private TextView mFooterVersion;
    private TextView mConnectionStatusHelp;
    private TextView mLocationEnabledHelp;
    private TextView mLocationEnabledHelpMore;

    private Group mBleSettingsGroup;
    private ImageView mConnectionStatus;
    private ImageView mLocationEnabledAvatar;

    /**
     * Set by prepare() or by restoreSavedKeys from the saved serial. onViewCreated and onResume
     * return to the parent screen when it is null, and the handlers that run after them read it
     * without a null check.
     */
    private CloudTracker mTracker = null;
    private TrackerUpdateModel mTrackerUpdateModel = null;
    private TrackerModel mTrackerModel = null;
    private TrackersModel mTrackerListModel = null;

    private Dialog mModeTestingDialog;
    private TextInputLayout mModeTestingInputWrapper;
    private TextInputEditText mModeTestingInput;

    /**
     * Counts reconnect attempts in bindReconnecting, where every third attempt shows a retry
     * toast. Nothing in this class resets it.
     */
    private long failedConnectionCount = 0L;
    /**
     * Set by setUpdateAvailable, or by checkAndOpenConnection while an update runs. Cleared by
     * onTrackerUpdated. bindTrackerInfo uses it to show the version badge unless the tracker is in
     * lost mode.
     */
    private boolean hasFirmwareUpdate = false;
    private boolean hasActivitySupport = false;
    private boolean hasRingSupport = false;
    /**
     * Default ring label and icon. prepare replaces them with the blinking label and LED icon for
     * LWT2 trackers. They survive recreation through saveKeys and restoreSavedKeys.
     */
    private int mRingStartLabel = R.string.PROXIMITY_START_RINGING;
    private int mRingImageRes = R.drawable.ic_bell_ring_settings_24dp;
    /**
     * True after tracking parameters are sent to the cloud for computing. The config observer then
     * calls onTrackingModeComputed on a successful fetch, which clears the flag only once a mode
     * can be read.
     */
    private boolean isWaitingTrackingModeComputed = false;
    /**
     * Set by onDiscoverAdvertiseOnly and cleared by the connect, failure, timeout and adapter
     * callbacks. While it is true, checkAndOpenConnection shows the already-connected notice
     * instead of opening a connection.
     */
    private boolean isAlreadyRemotelyConnected = false;

    /**
     * Shrinks and fades the expanded avatar as the app bar collapses. The scroll range and target
     * elevation are read once, on the first offset callback, when the layout has been measured.
     */
    private final AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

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
            // verticalOffset runs from 0 when expanded down to minus the scroll range when
            // collapsed, so this maps it to 1 down to 0. For example, with a range of 200 and an
            // offset of -60 the value is 0.7.
            final float percentage = (verticalOffset / scrollRange) + 1f;
            // Elevation is applied only at exactly 0, when fully collapsed. At any other offset
            // the bar stays flat.
            appBarLayout.setElevation(percentage == 0 ? toolbarElevation : 0);
            // Scaling stops below half. At offset -150 of 200 the value is 0.25, so the avatar
            // keeps its last scale of 0.5 or more while the alpha keeps falling to 0.25.
            if (percentage >= 0.5f) {
                mToolbarExpandedAvatarContainer.setScaleX(percentage);
                mToolbarExpandedAvatarContainer.setScaleY(percentage);
            }
            mToolbarExpandedAvatarContainer.setAlpha(percentage);
        }

    };

    /**
     * Routes switch changes by view id. bindTrackingMode and the revert in onMoveNotifyToggle
     * detach this listener before calling setChecked, so changes made in code do not send requests
     * again.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = (buttonView, isChecked) -> {
        final int viewId = buttonView.getId();
        if (viewId == R.id.settings_tracker_move_notify_switch) {
            onMoveNotifyToggle(isChecked);
        } else if (viewId == R.id.settings_tracker_mode_vehicle_switch) {
            // Extended tracking feature...
            if (mTracker.hasTrackingModeExtendedSupport()) {
                // Trackers with extended support send the alarm flag to the cloud and wait for the
                // computed mode. Others look up a matching local mode and write it over BLE at
                // once.
                onTrackingModeExtendedVehicleAlarmToggle(isChecked);
            } else {
                onTrackingModeVehicleAlarmToggle(isChecked);
            }
        } else if (viewId == R.id.settings_tracker_mode_smart_switch) {
            onTrackingModeStartAlarmToggle(isChecked);
        }
    };

    /**
     * A period chosen in the modes bottom sheet goes straight to onTrackingPeriodApply.
     */
    private final TrackerModesBottomSheet.TrackingModeSelectedListener mTrackingModeSelectedListener = this::onTrackingPeriodApply;

    /**
     * Registered in onResume and unregistered in onDestroy. Updates for other trackers are
     * ignored, and only the header and footer are rebound for this one.
     */
    private final CloudTrackersListener mCloudTrackersListener = new CloudTrackersListener() {
        public void onTrackerUpdated(int result, CloudTracker tracker) {
            if (isCurrentTracker(tracker)) {
                i(DTAG, "Updated " + tracker);
                bindTrackerInfo();
            }
        }
    };

    /**
     * Leaves the screen, after a short delay, when the observed list is missing or no longer
     * contains this tracker. Membership uses contains, and so the tracker's equals.
     */
    private final TrackersObserver mTrackersObserver = trackersModelStatus -> {
        i(DTAG, "Trackers changed: " + trackersModelStatus);

        final CloudTrackers trackers = trackersModelStatus.getData();
        // A null list is treated the same as a removed tracker.
        if (trackers == null || !trackers.contains(mTracker)) {
            i(DTAG, "Removed " + mTracker);
            onTrackerRemoved();
        }
    };

    /**
     * Single click router for the screen, the bottom sheet buttons and the mode testing dialog,
     * dispatched by view id.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        final int viewId = view.getId();
        if (viewId == R.id.settings_tracker_rawpoints_entry) {
            onShowTrackerRawPoints();
        } else if (viewId == R.id.settings_tracker_radar_entry) {
            onShowTrackerRadar();
        } else if (viewId == R.id.settings_tracker_advanced_entry) {
            onShowAdvancedSettings();
        } else if (viewId == R.id.settings_tracker_mode_testing_container) {
            onShowTrackerModeTestingDialog(mTracker);
        } else if (viewId == R.id.settings_tracker_mode_testing_dialog_change) {
            // The tracker is read from the button's tag, set when the dialog was opened in
            // onShowTrackerModeTestingDialog.
            onChangeTrackerModeTesting((CloudTracker) view.getTag());
        } else if (viewId == R.id.settings_tracker_subtitle_version_new) {
            onStartUpdate();
        } else if (viewId == R.id.settings_tracker_toolbar_collapsing || viewId == R.id.settings_tracker_toolbar_expanded_info_container) {
            onShowTrackerUsage(view);
        } else if (viewId == R.id.settings_tracker_background_events_entry) {
            onShowBackgroundEvents();
        } else if (viewId == R.id.tracker_bottomsheet_dialog_footer_btn_cancel) {
            onBottomsheetDialogBtnCancel();
        } else if (viewId == R.id.tracker_bottomsheet_dialog_footer_btn_accept) {
            onBottomsheetDialogBtnAccept();
        } else if (viewId == R.id.settings_tracker_frequency_change_entry) {
            onShowTrackingModesBottomSheet();
        } else if (viewId == R.id.settings_tracker_location_enabled_container) {
            // Turning location off needs confirmation through the standby bottom sheet. When
            // tracking is already disabled, the click turns it back on with no confirmation.
            if (!mTracker.isInDisableTrackingMode()) {
                onTrackerLocationOffApply();
            } else {
                onTrackerLocationStandbyToggle(false);
            }
        } else if (viewId == R.id.settings_tracker_lost_entry_container) {
            onTrackerLostModeApply();
        }
    };

    /**
     * Clears the error shown by onChangeTrackerModeTesting as soon as the user starts editing the
     * focused field.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The focus check skips changes made by setText in onShowTrackerModeTestingDialog,
            // while the field is not focused.
            if (mModeTestingInput.isFocused()) {
                mModeTestingInputWrapper.setError(null);
                mModeTestingInputWrapper.setErrorEnabled(false);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attached to the root view so a touch outside the input closes the keyboard. Returning false
     * leaves the touch unconsumed.
     */
    private final View.OnTouchListener mEditTextTouchListenerHack = (view, motionEvent) -> {
        hideKeyboard();
        return false;
    };

    /**
     * Fires when cloud keys arrive. Requested by onTrackerConnected when the tracker had no sign
     * keys, this completes the unlock for the current tracker.
     */
    private final CloudTrackerSecurityListener mTrackerSecurityListener = new CloudTrackerSecurityListener() {
        @Override
        public void onTrackerKeysFetched(CloudTracker tracker) {
            if (isCurrentTracker(tracker)) {
                UISettingsTracker.this.onTrackerKeysFetched();
            }
        }
    };

    /**
     * Receives keys from the security repair. It marks the connection unlocked with the new
     * private key and binds the unlocked state without sending another unlock command.
     */
    private final TrackerSecurityInitializerListener mTrackerSecurityInitializerListener = keys -> {
        final String macAddress = mTracker.computeMacAddress();
        mTrackerController.setUnlocked(macAddress, keys.getPrivateKey(), true);
        onTrackerUnlocked();
    };

    /**
     * Bridges controller events to the screen. Each connection event except disconnect and unlock
     * first updates isAlreadyRemotelyConnected, so checkAndOpenConnection sees the latest state.
     */
    private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {

        @Override
        public void onConnectionFailed(BleDevice bleDevice) {
            isAlreadyRemotelyConnected = false;
            onTrackerConnectionFailed();
        }

        @Override
        public void onConnectTimeout(BleDevice bleDevice) {
            isAlreadyRemotelyConnected = false;
            onTrackerConnectionTimeout();
        }

        @Override
        public void onBTDisabled() {
            isAlreadyRemotelyConnected = false;
            UISettingsTracker.this.onBTDisabled();
        }

        @Override
        public void onBTEnabled() {
            isAlreadyRemotelyConnected = false;
            UISettingsTracker.this.onBTEnabled();
        }

        @Override
        public void onDiscoverAdvertiseOnly(BleDevice bleDevice) {
            // Advertising is seen but no connection is made. The remote-connection flag is set,
            // and the screen shows that another device holds the tracker.
            isAlreadyRemotelyConnected = true;
            bindTrackerAlreadyRemotelyConnected();
        }

        @Override
        public void onConnected(BleDevice bleDevice) {
            isAlreadyRemotelyConnected = false;
            UISettingsTracker.this.onTrackerConnected(bleDevice);
        }

        @Override
        public void onDisconnected(BleDevice bleDevice) {
            // The remote flag is left as it is on disconnect.
            UISettingsTracker.this.onTrackerDisconnected(bleDevice);
        }

        @Override
        public void onUnlocked(BleDevice bleDevice) {
            onTrackerUnlocked();
        }

        @Override
        public void onUnlockFailed(BleDevice bleDevice, TrackerSecureData info) {
            onTrackerUnlockFailed(info);
        }

        @Override
        public void onTrackingModeChanged(BleDevice bleDevice, int mode, byte[] params) {
            // The mode and params reported back are not used. Success rebinds the screen and syncs
            // the config to the cloud.
            onTrackerModeSucceeded();
        }

        @Override
        public void onTrackingModeChangeFailed(BleDevice bleDevice, int status) {
            UISettingsTracker.this.onTrackerModeFailed(status);
        }

        @Override
        public void onTrackingModeChangeTimeout(BleDevice bleDevice) {
            // A timeout reuses the failure path with a status of -1.
            UISettingsTracker.this.onTrackerModeFailed(-1);
        }

        @Override
        public void onConnectionPowerModeChanged(BleDevice bleDevice, boolean lowPower) {
            if (mTracker != null) {
                // Records the power mode the link reports. onTrackerUnlocked and
                // checkAndOpenConnection read it later to switch the link back to normal power.
                mTracker.setInBleConnectionLowPower(lowPower);
            }
        }

        @Override
        public void onTLVStatusCmdUnknown(BleDevice bleDevice, int hwType) {
            w(DTAG, "Unknown TLV CMD " + hwType);
        }

    };

    /**
     * Acts only when the update model has info for this tracker's MAC. A finished update records
     * the new version. A failed one clears the in-progress flag, so checkAndOpenConnection no
     * longer skips connecting.
     */
    private final TrackerUpdateStateObserver mTrackerUpdateObserver = trackerUpdateState -> {
        if (!mTrackerUpdateModel.hasNoInfo() && isCurrentTracker(mTrackerUpdateModel.getMac())) {
            i(DTAG, "Tracker update " + trackerUpdateState);
            switch (trackerUpdateState) {
                case STATE_UPDATED:
                    onTrackerUpdated(mTrackerUpdateModel.getVersion(), mTrackerUpdateModel.getBuild());
                    break;
                case STATE_UPDATE_FAILED:
                    mTracker.setFirmwareUpdateInProgress(false);
                    break;
            }
        }
    };

    /**
     * A successful status fetch rebinds the screen the same way a config update does.
     */
    private final TrackerStatusObserver mStatusObserver = trackerStatus -> {
        i(DTAG, "Status changed -> " + trackerStatus);
        if (trackerStatus.isSuccess()) {
            onTrackerConfigUpdated();
        }
    };

    /**
     * The branches are exclusive. A successful fetch while a computed mode is awaited only applies
     * that mode and does not rebind the screen in the same call.
     */
    private final TrackerConfigObserver mConfigObserver = trackerConfig -> {
        i(DTAG, "Config changed -> " + trackerConfig);

        // Apply the computed tracking mode once fetched
        if (trackerConfig.isFetchSuccess() && isWaitingTrackingModeComputed) {
            onTrackingModeComputed();
        }
        // Bind remote config changes
        else if (trackerConfig.isSuccess()) {
            onTrackerConfigUpdated();
        }
        // Report config errors
        else if (trackerConfig.isError()) {
            onTrackerConfigError();
        }
    };

    /**
     * Only the success status is handled, and onTrackingModesChanged decides whether to fetch
     * again. Loading and error statuses are ignored.
     */
    private final TrackingModesObserver mTrackingModesObserver = trackerModes -> {
        i(DTAG, "Tracking modes changed: " + trackerModes);
        switch (trackerModes.getStatus()) {
            case STATUS_SUCCESS:
                onTrackingModesChanged(trackerModes);
                break;
        }
    };

    /**
     * Resolves the shared managers, gets the tracker back from saved state if none was prepared,
     * then creates the per-tracker models and the BLE controller. The models exist only when a
     * tracker is known. When it is not, onViewCreated returns before it observes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final Context context = requireContext();
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        mSettings = APPSettingsManager.getInstance(context).getSettings();
        mPermissionUtils = PermissionUtils.getInstance(context);
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        mAnalytics = Analytics.getInstance(context);

        // A tracker given through prepare takes priority over saved state.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }

        if (mTracker != null) {
            final String macAddress = mTracker.computeMacAddress();
            // Models are looked up by MAC address, so config and update state are per tracker. The
            // tracker list model is shared.
            mTrackerModel = Providers.of(this).get(macAddress, TrackerModel.class);
            mTrackerModel.setTracker(mTracker);
            mTrackerListModel = Providers.of(this).get(TrackersModel.class);
            mTrackerUpdateModel = Providers.of(this).get(macAddress, TrackerUpdateModel.class);
        }

        // Vibration is switched on in onResume and off in onPause. The listener is attached later,
        // in onResume.
        mTrackerController = TrackerControllerFactory.builder()
                .setOwner(DTAG)
                .setContext(context)
                .setAutoSendTime(true)
                .setVibrate(true)
                .setTracker(mTracker)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        i(DTAG, "onCreateView()");
        // The layout is inflated without attaching to the container, and the toolbar container is
        // offset by the base class helper before return.
        mView = inflater.inflate(R.layout.settings_tracker, container, false);
        final View toolbarContainer = mView.findViewById(R.id.settings_tracker_toolbar_container);
        offsetStatusBar(toolbarContainer);
        return mView;
    }

    /**
     * Binds the views, listeners and the mode testing dialog, fills in tracker info, and only then
     * starts observing the models. This way observer callbacks find their views ready.
     */
    @Override
    public void onViewCreated(@Nonnull View view, @Nullable Bundle savedInstanceState) {
        i(DTAG, "onViewCreated()");
        final Context context = view.getContext();

        // Same guarded restore as in onCreate. It runs only while there is still no tracker and
        // saved state exists.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }

        if (mTracker == null) {
            e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        final boolean hasUsageDogOrCat = mTracker.hasUsageDogOrCat();
        final boolean hasActivitySupport = mTracker.hasActivitySupport();

        setStatusBarColor(R.color.colorStatusBarLight);

        // Configure permissions container
        mPermissionsController = view.findViewById(R.id.settings_tracker_location_permissions);
        // Permission UI on this screen. onResume calls request() on it before any connection
        // attempt.
        mPermissionsController.setFragment(this)
                .setStatusBarDefaultColor(R.color.colorStatusBarLight)
                .offsetStatusBar();

        // Configure bottomsheet fragment
        mBottomSheetDialog = view.findViewById(R.id.settings_tracker_bottomsheet_dialog_container);
        // One bottom sheet serves both the lost mode and standby confirmations. All its buttons go
        // to the click router, and it cannot be swiped away, so it closes only through those
        // buttons. It starts hidden.
        mBottomSheetDialog.setBtnClickListener(mOnClickListener)
                .setCloseClickListener(mOnClickListener)
                .setToolbarCloseListener(v -> onBottomsheetDialogBtnCancel())
                .setFragment(this)
                .offsetStatusBar()
                .setUserHideable(false)
                .setExpandedStatusBarColor(R.color.colorStatusBarLight)
                .setDefaultStatusBarColor(R.color.colorStatusBarLight);
        mBottomSheetDialog.hide();

        // Configure Toolbar and AppBarLayout
        view.setOnTouchListener(mEditTextTouchListenerHack);

        final AppBarLayout appBarLayout = view.findViewById(R.id.settings_tracker_toolbar_container);
        appBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);

        // Bind toolbar
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
        toolbar.setNavigationOnClickListener(v -> onUIBaseBackToParent());

        // Header value and listener
        mToolbarCollapsing = view.findViewById(R.id.settings_tracker_toolbar_collapsing);
        mToolbarCollapsing.setTitle(mTracker.getName());
        mToolbarCollapsing.setOnClickListener(mOnClickListener);

        mToolbarExpandedBatteryAvatar = view.findViewById(R.id.settings_tracker_toolbar_expanded_battery_avatar);

        mToolbarSubtitleType = view.findViewById(R.id.settings_tracker_subtitle_type);
        mToolbarSubtitleContainer = view.findViewById(R.id.settings_tracker_subtitle_container);
        mToolbarVersionBadgeContainer = view.findViewById(R.id.settings_tracker_subtitle_version_new);
        mToolbarLostBadgeContainer = view.findViewById(R.id.settings_tracker_subtitle_lost_mode);

        view.findViewById(R.id.settings_tracker_subtitle_version_new).setOnClickListener(mOnClickListener);

        mToolbarExpandedAvatarContainer = view.findViewById(R.id.settings_tracker_toolbar_expanded_avatar_container);
        mToolbarExpandedAvatar = view.findViewById(R.id.settings_tracker_toolbar_expanded_avatar);

        final View expandedContainer = view.findViewById(R.id.settings_tracker_toolbar_expanded_info_container);
        expandedContainer.setOnClickListener(mOnClickListener);

        // Move notify
        mMoveNotifySwitch = view.findViewById(R.id.settings_tracker_move_notify_switch);
        // The initial state is set before the listener is attached, so it sends no config update.
        mMoveNotifySwitch.setChecked(mTracker.hasNotifyPosition());
        mMoveNotifySwitch.setOnCheckedChangeListener(mOnCheckChangeListener);

        // Dog or cat usage with activity support gives the pet walk title. Any other combination
        // gives the significant displacement title.
        final int moveNotifyTitle = hasUsageDogOrCat && hasActivitySupport ? R.string.ACTIVITY_PETWALK : R.string.TRK_SIGNIFICANT_DISPLACEMENT;
        final TextView moveNotifyTextView = view.findViewById(R.id.settings_tracker_move_notify);
        moveNotifyTextView.setText(moveNotifyTitle);

        // Lost tracker
        mLostModeContainer = view.findViewById(R.id.settings_tracker_lost_entry_container);
        mLostModeContainer.setOnClickListener(mOnClickListener);

        // Bluetooth connection status
        mConnectionStatusContainer = view.findViewById(R.id.settings_tracker_bluetooth_status_container);
        mConnectionStatus = view.findViewById(R.id.settings_tracker_bluetooth_connection_status);
        mConnectionStatusHelp = view.findViewById(R.id.settings_tracker_bluetooth_connection_help);
        mBleSettingsGroup = view.findViewById(R.id.settings_tracker_bluetooth_group);

        // Location ON/OFF
        mLocationEnabledContainer = view.findViewById(R.id.settings_tracker_location_enabled_container);
        mLocationEnabledHelp = view.findViewById(R.id.settings_tracker_location_enabled_help);
        mLocationEnabledHelpMore = view.findViewById(R.id.settings_tracker_location_enabled_help_more);
        mLocationEnabledAvatar = view.findViewById(R.id.settings_tracker_location_enabled_avatar);
        mLocationEnabledContainer.setOnClickListener(mOnClickListener);

        mBleSettingsNotificationsContainer = view.findViewById(R.id.settings_tracker_bluetooth_notifications_container);

        // Mode Testing
        mModeTesting = view.findViewById(R.id.settings_tracker_mode_testing);
        mBtnModeTesting = view.findViewById(R.id.settings_tracker_mode_testing_container);
        mBtnModeTesting.setOnClickListener(mOnClickListener);

        // Mode Testing Dialog
        final View modeTestingContainer = LayoutInflater.from(context).inflate(R.layout.settings_tracker_mode_testing_dialog, null);
        mModeTestingDialog = new Dialog(context, R.style.APPKITDialog);
        mModeTestingDialog.setContentView(modeTestingContainer);
        // The keyboard is hidden before dismiss, because hideKeyboard acts only while the input
        // still has focus.
        mModeTestingDialog.findViewById(R.id.settings_tracker_mode_testing_dialog_cancel).setOnClickListener(v -> {
            hideKeyboard();
            mModeTestingDialog.dismiss();
        });
        mModeTestingDialog.findViewById(R.id.settings_tracker_mode_testing_dialog_change).setOnClickListener(mOnClickListener);
        mModeTestingInputWrapper = mModeTestingDialog.findViewById(R.id.settings_tracker_mode_testing_wrapper);
        mModeTestingInput = mModeTestingDialog.findViewById(R.id.settings_tracker_mode_testing);
        mModeTestingInput.addTextChangedListener(mEditTextWatcher);

        // Vehicle Mode
        mTrackerModeVehicleContainer = view.findViewById(R.id.settings_tracker_mode_vehicle_container);
        mTrackerModeVehicleSwitch = view.findViewById(R.id.settings_tracker_mode_vehicle_switch);
        mTrackerModeVehicleSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);

        // Smart Mode
        mTrackerSmartModeContainer = view.findViewById(R.id.settings_tracker_mode_smart_container);
        mTrackerSmartModeSwitch = view.findViewById(R.id.settings_tracker_mode_smart_switch);
        mTrackerSmartModeSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);

        // Frequency change
        mTrackerModeLabel = view.findViewById(R.id.settings_tracker_frequency_change_current_label);

        // Also supplies the period labels used in bindTrackingMode.
        mTrackingModesBottomSheet = new TrackerModesBottomSheet(context, mTrackingModeSelectedListener);
        mFrequencyChangeContainer = view.findViewById(R.id.settings_tracker_frequency_change_container);
        mFrequencyLowPower = view.findViewById(R.id.settings_tracker_frequency_change_low_power_container);
        mBtnFrequencyChange = view.findViewById(R.id.settings_tracker_frequency_change_entry);
        mBtnFrequencyChange.setOnClickListener(mOnClickListener);

        // Tracker radar page
        final View radarEntry = view.findViewById(R.id.settings_tracker_radar_entry);
        radarEntry.setOnClickListener(mOnClickListener);

        // Tracker advanced settings page
        mBtnAdvanceSettings = view.findViewById(R.id.settings_tracker_advanced_entry);
        mBtnAdvanceSettings.setOnClickListener(mOnClickListener);

        // Tracker raw points page
        final View rawPointsEntry = view.findViewById(R.id.settings_tracker_rawpoints_entry);
        rawPointsEntry.setOnClickListener(mOnClickListener);

        // Tracker background events page
        final View eventsEntry = view.findViewById(R.id.settings_tracker_background_events_entry);
        eventsEntry.setOnClickListener(mOnClickListener);
        // Shown only when internal features are on in the app settings.
        eventsEntry.setVisibility(!mSettings.hasFeaturesInternal() ? View.GONE : View.VISIBLE);

        // Footer values
        mFooterContainer = view.findViewById(R.id.settings_tracker_footer_container);
        mFooterSerial = view.findViewById(R.id.settings_tracker_footer_serial);
        mFooterVersion = view.findViewById(R.id.settings_tracker_footer_version);

        // Bind tracker info
        bindTrackerInfo();

        // Models
        mTrackerUpdateModel.observe(this, mTrackerUpdateObserver);
        // Three observers watch the same tracker model. Config drives the computed mode and
        // rebinding, status only rebinds, and the modes observer only decides on a refetch.
        mTrackerModel.observe(this, mConfigObserver);
        mTrackerModel.observe(this, mStatusObserver);
        mTrackerModel.observe(this, mTrackingModesObserver);
        mTrackerListModel.observe(this, mTrackersObserver);
    }

    /**
     * Sets the analytics screen, marks the tracker's BLE TLV channel busy until onDestroy, and
     * stops if location permission is still missing. Otherwise it registers the cloud listeners,
     * refreshes data, attaches the controller listener and checks the connection. Registration and
     * connection happen only on a resume where permission is granted.
     */
    @Override
    public void onResume() {
        i(DTAG, "onResume()");
        super.onResume();

        // Set current screen for analytics
        mAnalytics.setCurrentScreen(requireActivity(), "TrackerSettings", DTAG);

        setStatusBarColor(R.color.colorStatusBarLight);

        if (mTracker == null) {
            e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // Mark the tracker BLE TLV channel as busy while settings are shown
        mTracker.setBleTLVBusy(true);

        // Check permissions before trying to connect the tracker
        if (!mPermissionsController.request()) {
            i(DTAG, "Location permission not yet granted");
            return;
        }

        // Set TrackerController settings
        mTrackerController.setVibrate(true);

        CloudTrackersManager.registerCloudTrackersListener(mCloudTrackersListener);
        CloudTrackersManager.registerCloudTrackerSecurityListener(mTrackerSecurityListener);

        // Cloud refresh runs only online and when no removal is pending. Cached config and status
        // go through the age checks, and missing ones are fetched at once.
        if (mNetworkController.networkAvailable() && !mTracker.hasRemovalInProgress()) {
            final Optional<CacheDataStatus<CloudTrackerConfig>> config = mTrackerModel.getConfigStatus();
            if (config.isPresent()) {
                checkConfigRefresh(config.get());
            } else {
                mTrackersManager.fetchTrackerConfig(mTracker);
            }
            final Optional<CacheDataStatus<CloudTrackerStatus>> status = mTrackerModel.getStatusInfo();
            if (status.isPresent()) {
                checkStatusRefresh(status.get());
            } else {
                mTrackersManager.fetchTrackerStatus(mTracker);
            }
        }

        // The listener is attached before checkAndOpenConnection, so no connection callback is
        // missed.
        mTrackerController.setListener(mTrackerControllerCB).onResume();

        // Present only after an earlier unlock failure. Its listener is attached again on each
        // resume.
        if (mTrackerSecurityInitializer != null) {
            mTrackerSecurityInitializer.onResume().setListener(mTrackerSecurityInitializerListener);
        }

        checkAndOpenConnection();
    }

    /**
     * The base class put helpers store the values in saveKeys after the superclass has saved its
     * own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        saveKeys();
    }

    /**
     * Only vibration is turned off. The BLE connection stays open until onDestroy.
     */
    @Override
    public void onPause() {
        i(DTAG, "OnPause()");

        if (mTrackerController != null) {
            mTrackerController.setVibrate(false);
        }

        super.onPause();
    }

    /**
     * Listeners are detached before the controller and the security initializer are destroyed, so
     * no callback reaches the screen after it is gone. The tracker is released from the TLV busy
     * flag and the update-in-progress flag.
     */
    @Override
    public void onDestroy() {
        i(DTAG, "onDestroy()");

        CloudTrackersManager.unregisterCloudTrackersListener(mCloudTrackersListener);
        CloudTrackersManager.unregisterCloudTrackerSecurityListener(mTrackerSecurityListener);

        mTrackerController.setListener(null).onDestroy();

        if (mTrackerSecurityInitializer != null) {
            mTrackerSecurityInitializer.setListener(null).onDestroy();
        }

        if (mTracker != null) {
            mTracker.setBleTLVBusy(false).setFirmwareUpdateInProgress(false);
        }

        super.onDestroy();
    }

    /**
     * Must be called before the screen is shown, and returns this for chaining. Ring support
     * covers every usage except bike. LWT2 trackers get the blinking label and LED icon, and the
     * rest keep the bell.
     */
    UISettingsTracker prepare(@Nonnull CloudTracker tracker) {
        final boolean isLWT2 = tracker.isLWT2();
        mTracker = tracker;
        hasRingSupport = !tracker.hasUsageBike();
        if (hasRingSupport) {
            mRingStartLabel = isLWT2 ? R.string.PROXIMITY_START_BLINKING : R.string.PROXIMITY_START_RINGING;
            mRingImageRes = isLWT2 ? R.drawable.ic_tracker_led_settings_24dp : R.drawable.ic_bell_ring_settings_24dp;
        }
        return this;
    }

    /**
     * Chaining setter. It makes bindTrackerInfo show the new version badge unless the tracker is
     * in lost mode.
     */
    UISettingsTracker setUpdateAvailable() {
        hasFirmwareUpdate = true;
        return this;
    }

    /**
     * Does nothing unless the mode testing input has focus.
     */
    private void hideKeyboard() {
        if (mModeTestingInput.isFocused()) {
            imm.hideSoftInputFromWindow(mModeTestingInput.getWindowToken(), 0);
        }
    }

    /**
     * Refreshes the battery, title, subtitle, icon and footer from the tracker. The subtitle is
     * pet for dog or cat usage, bike for bike usage, and the long tracker name otherwise. Values
     * are HTML-encoded before formatting, because the footer strings are rendered with
     * Html.fromHtml.
     */
    private void bindTrackerInfo() {
        final Context context = mToolbarCollapsing.getContext();

        // Set battery resource
        UIUtil.setTrackerBattery(mTracker, mToolbarExpandedBatteryAvatar);

        // Set header subtitle
        final String headerSubtitleText = mTracker.hasUsageDogOrCat() ? context.getString(R.string.TRACKER_PET_NAME_SHORT) :
                mTracker.hasUsageBike() ? context.getString(R.string.TRACKER_BIKE_NAME_SHORT) :
                        context.getString(R.string.TRACKER_NAME_LONG);

        // Set footer text values
        final String serialText = context.getString(R.string.TRACKER_TYPE_SERIAL_FMT,
                TextUtils.htmlEncode(context.getString(R.string.TRK_MAC_ADDRESS)),
                TextUtils.htmlEncode(mTracker.computeMacAddress()));

        final String versionText = context.getString(R.string.TRACKER_VERSION_LOCALIZED_FMT,
                TextUtils.htmlEncode(context.getString(R.string.TRK_FIRMWARE_VERSION)),
                TextUtils.htmlEncode(mTracker.getVersionPretty()),
                TextUtils.htmlEncode(mTracker.getBuild()));

        mToolbarCollapsing.setTitle(mTracker.getName());
        mToolbarSubtitleType.setText(headerSubtitleText);
        mToolbarExpandedAvatar.setImageResource(TrackerIcons.getIconRes(mTracker.getIcon()));

        mFooterSerial.setText(Html.fromHtml(serialText));
        mFooterVersion.setText(Html.fromHtml(versionText));

        // Depending on the context, show the lost badge, the version available or type of device
        if (mTracker.isInLostTrackingMode()) {
            // Only one subtitle child is shown. Lost mode wins over an available update, which
            // wins over the device type text. The two others are hidden.
            showViewGroupChild(mToolbarSubtitleContainer, mToolbarLostBadgeContainer, ImmutableList.of(mToolbarSubtitleType, mToolbarVersionBadgeContainer));
        } else if (hasFirmwareUpdate) {
            showViewGroupChild(mToolbarSubtitleContainer, mToolbarVersionBadgeContainer, ImmutableList.of(mToolbarSubtitleType, mToolbarLostBadgeContainer));
        } else {
            showViewGroupChild(mToolbarSubtitleContainer, mToolbarSubtitleType, ImmutableList.of(mToolbarVersionBadgeContainer, mToolbarLostBadgeContainer));
        }
    }

    /**
     * Config errors are reported only while in lost mode, as a lost mode request error toast.
     * Otherwise they are ignored.
     */
    private void onTrackerConfigError() {
        if (mTracker.isInLostTrackingMode()) {
            UIUtil.showToastRequestLostModeError(mView.getContext());
        }
    }

    /**
     * A pending removal skips binding altogether. In lost mode, bindTrackingModeLost closes the
     * BLE connections. Otherwise the screen is rebound and the connection is checked or opened.
     */
    private void onTrackerConfigUpdated() {
        if (mTracker.hasRemovalInProgress()) {
            i(DTAG, "Removal in progress - skip update...");
        } else if (mTracker.isInLostTrackingMode()) {
            i(DTAG, "Tracker config updated - binding lost mode...");
            bindTrackingModeLost();
        } else {
            i(DTAG, "Tracker config updated - binding...");
            bindTrackerInfo();
            bindTrackingMode();
            checkAndOpenConnection();
        }
    }

    /**
     * Fills the field with the current BLE mode number and tags the change button with the
     * tracker, for onChangeTrackerModeTesting.
     */
    private void onShowTrackerModeTestingDialog(CloudTracker tracker) {
        mModeTestingInput.setText(String.valueOf(tracker.getBleTrackingMode()));
        mModeTestingDialog.findViewById(R.id.settings_tracker_mode_testing_dialog_change).setTag(tracker);
        mModeTestingDialog.show();
    }

    /**
     * Network is checked before the input. Only an empty trimmed value is rejected. The text goes
     * to setCustomTrackingMode, and the mode read back from the tracker is what gets written over
     * BLE.
     */
    private void onChangeTrackerModeTesting(CloudTracker tracker) {
        i(DTAG, "Request to change tracker testing mode");

        final Context context = getContext();
        final String modeTesting = mModeTestingInput.getText().toString().trim();

        hideKeyboard();

        if (!mNetworkController.networkAvailable()) {
            i(DTAG, "No network available");
            UIUtil.showToastNoNetwork(context);
            return;
        }

        if (modeTesting.isEmpty()) {
            i(DTAG, "Empty mode value supplied");
            mModeTestingInputWrapper.setError("Invalid value");
            mModeTestingInputWrapper.setErrorEnabled(true);
            return;
        }

        mModeTestingInputWrapper.setError(null);
        mModeTestingDialog.dismiss();

        tracker.setCustomTrackingMode(modeTesting);
        setBleTrackingMode(tracker.getBleTrackingMode(), null);
    }

    /**
     * With no network, a toast is shown and the switch flips back after 350 ms with its listener
     * detached, so the revert does not call this method again. Online, the new flag is sent as a
     * config update.
     */
    private void onMoveNotifyToggle(boolean checked) {
        i(DTAG, "Request to toggle move notify state - enable: " + checked);

        final Context context = mMoveNotifySwitch.getContext();

        if (!mNetworkController.networkAvailable()) {
            i(DTAG, "No network available...");
            UIUtil.showToastNoNetwork(context);
            final boolean failedChecked = !checked;
            // Scheduled with id -1, so this revert cannot be cancelled through cancel().
            schedule(() -> {
                mMoveNotifySwitch.setOnCheckedChangeListener(null);
                mMoveNotifySwitch.setChecked(failedChecked);
                mMoveNotifySwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
            });
            return;
        }

        mTracker.setNotifyPosition(checked);

        mTrackersManager.sendTrackerConfigUpdate(mTracker);
    }

    /**
     * standby true turns tracking off, and false turns it back on. With cloud-computed setup,
     * turning on sends the parameters and waits for the computed mode. Every other case writes the
     * tracker's current BLE mode directly.
     */
    private void onTrackerLocationStandbyToggle(boolean standby) {
        i(DTAG, "Request to set Tracker location to state -> " + (standby ? "OFF" : "ON"));

        if (mTracker.hasRemovalInProgress()) {
            i(DTAG, "Removal is in progress - skip ...");
            return;
        }

        // Update model
        mTracker.setDisableTrackingMode(standby);

        // When activating the tracker we need to compute the new tracking mode from saved config settings
        if (mTracker.hasTrackingSetupFromCloud() && !standby) {
            isWaitingTrackingModeComputed = true;
            mTrackersManager.sendTrackingModeParamsUpdate(mTracker);
        } else {
            setBleTrackingMode(mTracker.getBleTrackingMode(), null);
        }

    }

    /**
     * Picks the first local mode with the current location period and an alarm flag equal to
     * checked, then stores and writes its value. For example, a period of 600 with checked true
     * selects the first mode with period 600 and the alarm on. With no match, only a warning is
     * logged.
     */
    private void onTrackingModeVehicleAlarmToggle(boolean checked) {
        i(DTAG, "Request to " + (checked ? "enable" : "disable") + " vehicle alarm...");
        final int period = mTracker.getLocationPeriod();
        final CloudTrackerModes modes = mTracker.getTrackingModes();
        final Optional<CloudTrackerMode> mode = modes.firstMatchingPeriodAndAlarm(period, checked);
        if (mode.isPresent()) {
            final int bleTrackingMode = mode.get().getValue();
            mTracker.setCustomTrackingMode(bleTrackingMode);
            setBleTrackingMode(bleTrackingMode, null);
        } else {
            w(DTAG, "Unable apply vehicle alarm settings - period: " + period + " alarm: " + checked);
        }
    }

    /**
     * The cloud computes the mode from these flags. Turning the vehicle alarm off also turns the
     * smart alarm off, since bindTrackingMode shows the smart row only while vehicle mode is on.
     */
    private void onTrackingModeExtendedVehicleAlarmToggle(boolean checked) {
        i(DTAG, "Request to " + (checked ? "enable" : "disable") + " vehicle extended alarm...");
        isWaitingTrackingModeComputed = true;
        mTracker.setTrackingModeExtendedVehicleAlarm(checked);
        if (!checked) {
            mTracker.setTrackingModeExtendedVehicleSmartAlarm(false);
        }
        mTrackersManager.sendTrackingModeParamsUpdate(mTracker);
    }

    /**
     * Only the smart alarm flag changes here. The resulting mode arrives through the config
     * observer.
     */
    private void onTrackingModeStartAlarmToggle(boolean checked) {
        i(DTAG, "Request to " + (checked ? "enable" : "disable") + " smart alarm...");
        isWaitingTrackingModeComputed = true;
        mTracker.setTrackingModeExtendedVehicleSmartAlarm(checked);
        mTrackersManager.sendTrackingModeParamsUpdate(mTracker);
    }

    /**
     * With cloud setup, the new period is stored and sent for computing. Otherwise the alarm and
     * smart flags of the current mode are kept, and the first mode with the new period and the
     * same flags is looked up. For example, alarm on, smart off and a new period of 300 selects
     * mode(300, true, false), or the chosen mode's own value when none matches.
     */
    private void onTrackingPeriodApply(CloudTrackerMode mode) {
        i(DTAG, "Request to apply -> " + mode);
        final int period = mode.getLocationPeriod();

        // Tracking setup computed from cloud params
        if (mTracker.hasTrackingSetupFromCloud()) {
            isWaitingTrackingModeComputed = true;
            mTracker.setLocationPeriod(period);
            mTrackersManager.sendTrackingModeParamsUpdate(mTracker);
        } else {
            int bleTrackingMode;
            final Optional<CloudTrackerMode> currentMode = mTracker.getTrackingMode();
            if (currentMode.isPresent()) {
                final boolean keepAlive = currentMode.get().hasAlarm();
                final boolean smart = currentMode.get().hasSmartAlarm();
                final CloudTrackerModes modes = mTracker.getTrackingModes();
                final Optional<CloudTrackerMode> nextMode = modes.firstMatching(period, keepAlive, smart);
                bleTrackingMode = nextMode.isPresent() ? nextMode.get().getValue() : mode.getValue();
            } else {
                bleTrackingMode = mode.getValue();
            }
            mTracker.setCustomTrackingMode(bleTrackingMode);
            setBleTrackingMode(bleTrackingMode, null);
        }
    }

    /**
     * Sends the computed mode with its parameters. When no mode can be read, the waiting flag
     * stays set, so the next successful config fetch tries again.
     */
    private void onTrackingModeComputed() {
        final Optional<CloudTrackerMode> trackingModeOptional = mTracker.getTrackingMode();
        if (trackingModeOptional.isPresent()) {
            isWaitingTrackingModeComputed = false;
            final CloudTrackerMode trackerMode = trackingModeOptional.get();
            i(DTAG, "Setting Tracking mode computed: " + trackerMode);
            setBleTrackingMode(trackerMode.getValue(), trackerMode.getParams());
        } else {
            w(DTAG, "Unable to retrieve tracking mode computed...");
        }
    }

    private void onShowTrackingModesBottomSheet() {
        mTrackingModesBottomSheet.show(mTracker);
    }

    /**
     * Each child screen is created with this screen as parent and given the tracker before it is
     * shown.
     */
    private void onShowBackgroundEvents() {
        final UITrackerBackgroundEvents events = Allocate(UITrackerBackgroundEvents.class, this);
        events.prepare(mTracker);
        onUIBaseShowChild(events);
    }

    /**
     * The usage screen reports back through onUISettingsTrackerUsageQuit or
     * onUISettingsTrackerUsageCancel, and its later button is relabelled as cancel.
     */
    private void onShowTrackerUsage(View view) {
        final UISettingsTrackerUsage usage = UISettingsTrackerUsage.allocate(this, mTracker.getTrackerUsageMeta());
        usage.setBtnLaterText(R.string.cancel);
        onUIBaseShowChild(usage);
    }

    /**
     * The raw points screen receives the tracker through a static prepare call before it is
     * allocated.
     */
    private void onShowTrackerRawPoints() {
        UISettingsTrackerRawPoints.prepareTrackerSettings(mTracker);
        onUIBaseShowChild(Allocate(UISettingsTrackerRawPoints.class, this));
    }

    private void onShowTrackerRadar() {
        final UISettingsTrackerRadar radar = Allocate(UISettingsTrackerRadar.class, this);
        radar.prepare(mTracker);
        onUIBaseShowChild(radar);
    }

    private void onShowAdvancedSettings() {
        final UISettingsTrackerAdvanced advanced = Allocate(UISettingsTrackerAdvanced.class, this);
        advanced.prepare(mTracker);
        onUIBaseShowChild(advanced);
    }

    /**
     * The factory may return null, and then nothing happens. Otherwise BLE is closed and the
     * tracker is flagged as updating before the screen is shown, so the connect and key paths skip
     * unlocking while the update runs.
     */
    private void onStartUpdate() {
        final UISettingsTrackerUpdate update = UISettingsTrackerUpdateFactory.allocate(this, mTracker);
        if (update != null) {
            mTrackerController.closeConnection();
            mTracker.setFirmwareUpdateInProgress(true);
            onUIBaseShowChild(update);
        }
    }

    private void onBottomsheetDialogBtnCancel() {
        mBottomSheetDialog.hide();
    }

    /**
     * The sheet is hidden first, and then the stored tag picks the action. Lost mode needs network
     * and is sent as a remote config update. Standby goes to onTrackerLocationStandbyToggle(true).
     */
    private void onBottomsheetDialogBtnAccept() {
        mBottomSheetDialog.hide();
        final Integer usageTag = (Integer) mBottomSheetDialog.getTag(R.id.TRACKER_SETTINGS_BOTTOMSHEET_COMMON_USAGE);
        if (usageTag == null) {
            w(DTAG, "Invalid common bottomsheet tag");
        } else if (usageTag == BOTTOMSHEET_COMMON_LOST) {
            if (mNetworkController.networkAvailable()) {
                mTracker.setLostTrackingMode();
                mTrackersManager.sendTrackerConfigUpdateRemotely(mTracker);
            } else {
                i(DTAG, "No network available...");
                UIUtil.showToastNoNetwork(mView.getContext());
                onBottomsheetDialogBtnCancel();
            }
        } else if (usageTag == BOTTOMSHEET_COMMON_STANDBY) {
            onTrackerLocationStandbyToggle(true);
        } else {
            w(DTAG, "Unknown common bottomsheet...");
        }
    }

    /**
     * Sets up the shared sheet as a lost mode warning, tags it so accept knows the action, and
     * expands it.
     */
    private void onTrackerLostModeApply() {
        i(DTAG, "Request to set tracker in lost mode");
        mBottomSheetDialog.setTitle(R.string.LOST_MODE_WARNING_TITLE)
                .setBtnAcceptText(R.string.ACTIVATE)
                .setBtnCancelText(R.string.cancel)
                .setBtnStyle(3, 4)
                .setContent(R.string.LOST_MODE_WARNING_MESSAGE_LORA)
                .setAvatar(R.drawable.ic_warning_alt_red_24dp);
        mBottomSheetDialog.setTag(R.id.TRACKER_SETTINGS_BOTTOMSHEET_COMMON_USAGE, BOTTOMSHEET_COMMON_LOST);
        mBottomSheetDialog.expand();
    }

    /**
     * Same sheet set up as the standby confirmation, tagged for onBottomsheetDialogBtnAccept.
     */
    private void onTrackerLocationOffApply() {
        i(DTAG, "Request to put tracker in standby");
        mBottomSheetDialog.setTitle(R.string.TRK_STANDBY_TITLE)
                .setBtnAcceptText(R.string.ACTIVATE)
                .setBtnCancelText(R.string.cancel)
                .setBtnStyle(3, 4)
                .setContent(R.string.TRK_STANDBY_MESSAGE_FMT, "Android")
                .setAvatar(R.drawable.ic_warning_alt_red_24dp);
        mBottomSheetDialog.setTag(R.id.TRACKER_SETTINGS_BOTTOMSHEET_COMMON_USAGE, BOTTOMSHEET_COMMON_STANDBY);
        mBottomSheetDialog.expand();
    }

    /**
     * Returns to the parent after 350 ms, posted on a view of this screen.
     */
    private void onTrackerRemoved() {
        mConnectionStatusHelp.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUIBaseBackToParent();
            }
        }, 350);
    }

    /**
     * Installs the fetched private key for this MAC. The unlock command is sent only when no
     * firmware update is in progress, the same rule as in onTrackerConnected.
     */
    private void onTrackerKeysFetched() {
        i(DTAG, "Tracker keys fetched - unlocking tracker...");
        String macAddress = mTracker.computeMacAddress();
        mTrackerController.setPrivateKey(macAddress, mTracker.getSignKeys().getPrivateKey());

        if (mTracker.hasFirmwareUpdateInProgress()) {
            i(DTAG, "Update in progress for " + mTracker);
        } else {
            i(DTAG, "Sending unlock cmd to " + mTracker);
            mTrackerController.unlock(macAddress);
        }
    }

    /**
     * The stored key is cleared for this MAC. Without secure data the method stops there. With it,
     * a security initializer is created once, given its listener now only if the screen is in the
     * foreground (otherwise onResume does it), and started on every such failure.
     */
    private void onTrackerUnlockFailed(@Nullable TrackerSecureData info) {
        i(DTAG, "Tracker Unlock failed - " + info);
        final String macAddress = mTracker.computeMacAddress();
        mTrackerController.setPrivateKey(macAddress, null);
        if (info == null) {
            return;
        }

        i(DTAG, "Start security repair process...");
        if (mTrackerSecurityInitializer == null) {
            Context context = mConnectionStatus.getContext();
            mTrackerSecurityInitializer = new TrackerSecurityInitializer(mTracker, context);
            if (isInForeground()) {
                mTrackerSecurityInitializer.onResume().setListener(mTrackerSecurityInitializerListener);
            }
        }
        mTrackerSecurityInitializer.initialize();
    }

    /**
     * Every third failure, for example the 3rd and 6th, shows a retry toast. Any pending mode
     * update task stored under its tag is removed from the view before the connecting state is
     * shown.
     */
    void bindReconnecting() {
        failedConnectionCount = ++failedConnectionCount;
        if (failedConnectionCount % 3 == 0) {
            UIUtil.showToastBluetoothConnectionRetrying(mView.getContext());
        }

        // Check if some update tasks are on the way
        final Runnable modeUpdateRunnable = (Runnable) mView.getTag(R.id.TRACKER_SETTINGS_MODE_UPDATE_RUNNABLE);
        if (modeUpdateRunnable != null) {
            mView.removeCallbacks(modeUpdateRunnable);
        }

        bindConnecting();
    }

    /**
     * Locks the BLE settings and starts the connecting animation. getCurrent picks the active
     * frame when the drawable is a container, and it is started only if it is Animatable.
     */
    private void bindConnecting() {
        setBleSettingsUnlocked(false);

        mConnectionStatus.setImageResource(R.drawable.ic_bluetooth_connecting_accent);
        mConnectionStatus.setEnabled(true);

        Drawable connectingDrawable = mConnectionStatus.getDrawable().getCurrent();

        if (connectingDrawable instanceof Animatable) {
            ((Animatable) connectingDrawable).start();
        }

        mConnectionStatusHelp.setText(R.string.TRK_DISCONNECTED_HEADER);
        mConnectionStatusContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Once the tracker is seen, the sheet is closed, the delayed lost mode entry is cancelled and
     * the lost entry is hidden.
     */
    private void bindDiscovered() {
        mBottomSheetDialog.hide();
        cancel(R.id.TRACKER_SETTINGS_LOST_MODE_SHOW);
        mLostModeContainer.setVisibility(View.GONE);
    }

    /**
     * Unlocks the settings, stops the animation, hides the status and lost entry rows, and rebinds
     * the info and tracking mode from the tracker's current state.
     */
    private void bindConnected() {
        setBleSettingsUnlocked(true);

        mConnectionStatus.setEnabled(true);
        Drawable connectedDrawable = mConnectionStatus.getDrawable().getCurrent();

        if (connectedDrawable instanceof Animatable) {
            ((Animatable) connectedDrawable).stop();
        }

        mConnectionStatus.setImageResource(R.drawable.ic_bluetooth_connecting_accent);

        cancel(R.id.TRACKER_SETTINGS_LOST_MODE_SHOW);
        mLostModeContainer.setVisibility(View.GONE);
        mConnectionStatusContainer.setVisibility(View.GONE);

        bindTrackerInfo();
        bindTrackingMode();
    }

    /**
     * In lost mode the lost binding is shown instead. Otherwise the settings are locked and the
     * status row shows the icon disabled with the Bluetooth-off text.
     */
    private void bindBTAdapterOff() {
        if (mTracker.isInLostTrackingMode()) {
            bindTrackingModeLost();
            return;
        }

        setBleSettingsUnlocked(false);

        mConnectionStatus.setEnabled(false);
        Drawable connectedDrawable = mConnectionStatus.getDrawable().getCurrent();

        if (connectedDrawable instanceof Animatable) {
            ((Animatable) connectedDrawable).stop();
        }

        mConnectionStatus.setImageResource(R.drawable.ic_bluetooth_connecting_accent);
        mConnectionStatusHelp.setText(R.string.BLE_DEACTIVATED_BOTTOM);
        mConnectionStatusContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Another device holds the connection. The settings stay locked, and an animated disabled icon
     * is shown with a message formatted with the tracker name.
     */
    private void bindTrackerAlreadyRemotelyConnected() {
        setBleSettingsUnlocked(false);
        bindDiscovered();

        mConnectionStatus.setImageResource(R.drawable.ic_bluetooth_connecting_animated_disabled);
        mConnectionStatus.setEnabled(true);

        final Drawable connectingDrawable = mConnectionStatus.getDrawable().getCurrent();
        if (connectingDrawable instanceof Animatable) {
            ((Animatable) connectingDrawable).start();
        }

        final Context context = mView.getContext();
        final String helpText = context.getString(R.string.TRK_ALREADY_CONNECTED_TO_UNKNOWN_FMT, mTracker.getName());
        mConnectionStatusHelp.setText(helpText);
        mConnectionStatusContainer.setVisibility(View.VISIBLE);
    }

    /**
     * All controller connections are closed and the settings locked. The status row is hidden,
     * since no connection is attempted in lost mode.
     */
    private void bindTrackingModeLost() {
        mTrackerController.closeConnections();

        setBleSettingsUnlocked(false);

        mConnectionStatusContainer.setVisibility(View.GONE);

        bindTrackerInfo();
        bindTrackingMode();
    }

    /**
     * When connected, the BLE group is shown. Mode testing also needs internal features and a
     * tracker that is not LWT3. The advanced settings and location rows follow the connection
     * state alone, while the frequency, notification, vehicle and smart controls also depend on
     * the tracker state.
     */
    private void setBleSettingsUnlocked(boolean connected) {
        mBleSettingsGroup.setVisibility(connected ? View.VISIBLE : View.GONE);
        mBtnModeTesting.setVisibility(connected && mSettings.hasFeaturesInternal() && !mTracker.isLWT3() ? View.VISIBLE : View.GONE);
        mBtnAdvanceSettings.setEnabled(connected);
        mLocationEnabledContainer.setEnabled(connected);
        mBtnModeTesting.setEnabled(connected);

        if (connected) {
            mLostModeContainer.setVisibility(View.GONE);
        }

        if (connected) {
            // For example, connected while on standby leaves frequency, notifications, vehicle and
            // smart disabled. Location stays enabled, so the user can reactivate.
            final boolean lostModeUnsupported = mTracker.isInLowPowerMode() ||
                    mTracker.isInLostTrackingMode() ||
                    mTracker.isInDisableTrackingMode();
            mBtnFrequencyChange.setEnabled(!lostModeUnsupported);
            mBleSettingsNotificationsContainer.setEnabled(!lostModeUnsupported);
            mTrackerModeVehicleSwitch.setEnabled(!lostModeUnsupported);
            mTrackerSmartModeSwitch.setEnabled(!lostModeUnsupported);
        } else {
            mBleSettingsNotificationsContainer.setEnabled(false);
            mTrackerModeVehicleSwitch.setEnabled(false);
            mTrackerSmartModeSwitch.setEnabled(false);
        }
    }

    /**
     * Listeners are detached while the switches are set in code and attached again at the end. The
     * method has no early return, so they are always restored.
     */
    private void bindTrackingMode() {
        mTrackerModeVehicleSwitch.setOnCheckedChangeListener(null);
        mTrackerSmartModeSwitch.setOnCheckedChangeListener(null);

        // Check location state to set tracker is on standby
        if (mTracker.isInDisableTrackingMode()) {
            // With tracking disabled, this row offers reactivation. Otherwise it offers standby.
            mLocationEnabledHelp.setText(R.string.TRK_REACTIVATE);
            mLocationEnabledHelpMore.setText(R.string.TRACKER_LOCATION_DISABLED_DESCRIPTION);
            mLocationEnabledAvatar.setImageResource(R.drawable.ic_location_off_settings_24dp);
        } else {
            mLocationEnabledHelp.setText(R.string.TRK_ON_STAND_BY);
            mLocationEnabledHelpMore.setText(R.string.TRACKER_LOCATION_ENABLED_DESCRIPTION);
            mLocationEnabledAvatar.setImageResource(R.drawable.ic_location_on_settings_24dp);
        }

        // Bind current tracking period label
        final String network = mTracker.getNetwork();
        final int period = mTracker.getLocationPeriod();
        // The label comes from the modes bottom sheet, for the tracker's network and location
        // period.
        final String label = mTrackingModesBottomSheet.getModeLabel(network, period);
        mTrackerModeLabel.setText(label);

        // In low power mode the low power notice replaces the frequency change entry.
        if (mTracker.isInLowPowerMode()) {
            UIUtils.showViewGroupChild(mFrequencyChangeContainer, mFrequencyLowPower, mBtnFrequencyChange);
        } else {
            UIUtils.showViewGroupChild(mFrequencyChangeContainer, mBtnFrequencyChange, mFrequencyLowPower);
        }

        // Check current mode on ble
        final String moduleTrackingMode;
        // The raw BLE mode number appears only in custom mode with tracking enabled. INVISIBLE
        // keeps its layout space when hidden.
        if (mTracker.isInCustomTrackingMode() && !mTracker.isInDisableTrackingMode()) {
            moduleTrackingMode = String.valueOf(mTracker.getBleTrackingMode());
            mModeTesting.setVisibility(View.VISIBLE);
        } else {
            moduleTrackingMode = "";
            mModeTesting.setVisibility(View.INVISIBLE);
        }
        mModeTesting.setText(moduleTrackingMode);

        // Check on vehicle status
        final boolean vehicle = mTracker.isInVehicleTrackingMode();
        mTrackerModeVehicleSwitch.setChecked(vehicle);

        // Check usages supporting vehicle mode
        final boolean hasVehicleUsage = mTracker.hasUsageVehicle() ||
                mTracker.hasUsageOther() ||
                mTracker.hasUsageNullOrEmpty() ||
                mTracker.hasUsageBike() ||
                mTracker.hasUsageMoto();

        // The vehicle row is shown for the listed usages when vehicle state is supported and
        // keep-alive mode is off. The smart row also needs smart support and vehicle mode on. For
        // example, bike usage with vehicle on shows both rows, and switching vehicle off hides the
        // smart row on the next bind.
        final boolean showVehicleMode = hasVehicleUsage &&
                mTracker.hasVehicleStateModeSupport() &&
                !mTracker.isInKeepAliveTrackingMode();
        mTrackerModeVehicleContainer.setVisibility(showVehicleMode ? View.VISIBLE : View.GONE);

        final boolean showStartMode = mTracker.hasSmartTrackingModeSupport() &&
                showVehicleMode && vehicle;
        mTrackerSmartModeSwitch.setChecked(mTracker.isInSmartTrackingMode());
        mTrackerSmartModeContainer.setVisibility(showStartMode ? View.VISIBLE : View.GONE);

        mTrackerModeVehicleSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
        mTrackerSmartModeSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
    }

    /**
     * Stores the tracker's serial, not the tracker itself, along with the screen flags. Nothing is
     * saved when no tracker is set.
     */
    private void saveKeys() {
        if (mTracker != null) {
            i(DTAG, "Saving instance state for " + mTracker);
            putString("com.lanvalio.track.serial", mTracker.getSerial());
            putBoolean("com.lanvalio.track.has_activity", hasActivitySupport);
            putBoolean("com.lanvalio.track.notification.update_available", hasFirmwareUpdate);
            putBoolean("com.lanvalio.track.bluetooth.remotely_connected", isAlreadyRemotelyConnected);
            putBoolean(TRACKER_RING_SUPPORT, hasRingSupport);
            putInt(TRACKER_RING_LABEL, mRingStartLabel);
            putInt(TRACKER_RING_IMAGE, mRingImageRes);
        }
    }

    /**
     * The tracker is looked up again by serial, and kept unchanged when no serial was saved. The
     * flags and ring values are read whether or not a serial was found.
     */
    private void restoreSavedKeys() {
        final String serial = getString("com.lanvalio.track.serial");
        mTracker = serial != null ? mTrackersManager.getTrackerBySerial(serial) : mTracker;
        i(DTAG, "Restoring saved " + mTracker);
        mRingImageRes = getInt(TRACKER_RING_IMAGE);
        hasRingSupport = getBoolean(TRACKER_RING_SUPPORT);
        mRingStartLabel = getInt(TRACKER_RING_LABEL);
        hasFirmwareUpdate = getBoolean("com.lanvalio.track.notification.update_available");
        hasActivitySupport = getBoolean("com.lanvalio.track.has_activity");
        isAlreadyRemotelyConnected = getBoolean("com.lanvalio.track.bluetooth.remotely_connected");
    }

    /**
     * Reconnects after Bluetooth comes back, except in lost mode.
     */
    private void onBTEnabled() {
        i(DTAG, "BTAdapter enabled!");

        if (!mTracker.isInLostTrackingMode()) {
            bindConnecting();
            mTrackerController.openConnection();
        }
    }

    /**
     * Shows the adapter-off state, then closes the connection.
     */
    private void onBTDisabled() {
        i(DTAG, "BTAdapter disabled!");

        bindBTAdapterOff();
        mTrackerController.closeConnection();
    }

    /**
     * All connections are closed and a new attempt opens at once.
     */
    private void onTrackerConnectionFailed() {
        i(DTAG, "Connection Failed...");
        bindReconnecting();
        mTrackerController.closeConnections();
        mTrackerController.openConnection();
    }

    /**
     * Same as a failure, but the next attempt is posted 2000 ms later on a view. It is not stored
     * under a tag, so cancel() cannot remove it.
     */
    private void onTrackerConnectionTimeout() {
        i(DTAG, "Connection timeout...");
        bindReconnecting();
        mTrackerController.closeConnections();
        final Runnable scheduledTask = () -> mTrackerController.openConnection();
        mConnectionStatusHelp.postDelayed(scheduledTask, 2000);
    }

    /**
     * With sign keys, the key is installed and the unlock sent unless an update is in progress.
     * Without keys but online, the keys are fetched and mTrackerSecurityListener finishes the
     * unlock. Offline, only a toast is shown.
     */
    private void onTrackerConnected(@Nullable BleDevice bleDevice) {
        final Context context = mView.getContext();
        final String macAddress = mTracker.computeMacAddress();

        i(DTAG, "Connected " + bleDevice);

        bindDiscovered();

        if (mTracker == null) {
            i(DTAG, "Null CloudTracker object...");
        } else if (mTracker.hasSignKeys()) {
            final byte[] privateKey = mTracker.getSignKeys().getPrivateKey();
            mTrackerController.setPrivateKey(macAddress, privateKey);
            if (mTracker.hasFirmwareUpdateInProgress()) {
                i(DTAG, "Update in progress for " + mTracker);
            } else {
                i(DTAG, "Sending unlock cmd to " + bleDevice);
                mTrackerController.unlock(macAddress);
            }
        } else if (mNetworkController.networkAvailable()) {
            mTrackersManager.fetchTrackerKeys(mTracker);
        } else {
            UIUtil.showToastNoNetwork(context);
        }
    }

    /**
     * After unlocking, a link reported as low power is switched back to normal power, and the
     * tracker flag is cleared to match.
     */
    private void onTrackerUnlocked() {
        i(DTAG, "Successfully unlocked " + mTrackerController);
        bindConnected();

        if (mTracker.isInBleConnectionLowPower()) {
            mTracker.setInBleConnectionLowPower(false);
            String macAddress = mTracker.computeMacAddress();
            mTrackerController.setConnectionPowerMode(macAddress, false);
        }
    }

    private void onTrackerDisconnected(@Nullable BleDevice bleDevice) {
        i(DTAG, "Disconnected " + bleDevice);
        bindReconnecting();
    }

    /**
     * Rebinds the unlocked state, then syncs the new mode to the cloud when online. Offline, the
     * cloud is not told.
     */
    private void onTrackerModeSucceeded() {
        i(DTAG, "Successfully set Tracker mode");
        bindConnected();

        if (!mNetworkController.networkAvailable()) {
            i(DTAG, "No network available to notify cloud...");
            return;
        }

        mTrackersManager.sendTrackerConfigUpdate(mTracker);
    }

    /**
     * The settings lock is restored from the controller's unlocked state for this MAC.
     */
    private void onTrackerModeFailed(int status) {
        i(DTAG, "Failed to set Tracker mode - status: " + status);
        String macAddress = mTracker.computeMacAddress();
        setBleSettingsUnlocked(mTrackerController.isUnlocked(macAddress));
    }

    /**
     * Non-empty params are a hex string, turned into bytes and sent with the mode. Null or empty
     * params use the mode-only call.
     */
    private void setBleTrackingMode(int bleTrackingMode, String params) {
        final String macAddress = mTracker.computeMacAddress();
        i(DTAG, "Setting tracker Ble mode: " + bleTrackingMode + " to " + macAddress);
        if (params != null && !params.isEmpty()) {
            mTrackerController.setTrackingMode(macAddress, bleTrackingMode, BinaryUtil.unhexlify(params));
        } else {
            mTrackerController.setTrackingMode(macAddress, bleTrackingMode);
        }
    }

    /**
     * The macAddress argument is not read. The result is the controller's general connection
     * state, and false when there is no controller.
     */
    @Override
    public boolean isTrackerProxyConnected(String macAddress) {
        return mTrackerController != null && mTrackerController.isConnected();
    }

    /**
     * Lets a child screen write a raw BLE mode through this screen's connection.
     */
    @Override
    public void onTrackerProxySetMode(int bleTrackingMode) {
        setBleTrackingMode(bleTrackingMode, null);
    }

    @Override
    public void onTrackerProxyResetNetworkConfig() {
        i(DTAG, "Reset Network config for " + mTrackerController);
        final String macAddress = mTracker.computeMacAddress();
        mTrackerController.resetNetworkConfig(macAddress);
    }

    /**
     * The child screen closes first. Offline, a toast is shown and nothing is stored. Online, a
     * non-empty name is saved with a tracker update, and the usage meta is always sent as a config
     * update.
     */
    @Override
    public void onUISettingsTrackerUsageQuit(UISettingsTrackerUsage fragment, CloudTrackerUsageMeta meta) {
        i(DTAG, "Modified " + meta);
        fragment.close();

        if (!mNetworkController.networkAvailable()) {
            i(DTAG, "Network not available");
            final Context context = mBleSettingsNotificationsContainer.getContext();
            UIUtil.showToastNoNetwork(context);
            return;
        }

        final String name = meta.getName();
        if (name != null && !name.isEmpty()) {
            mTracker.setName(name);
            mTrackersManager.sendTrackerUpdate(mTracker);
        }

        mTracker.setUsageMeta(meta);
        mTrackersManager.sendTrackerConfigUpdate(mTracker);
    }

    @Override
    public void onUISettingsTrackerUsageCancel(UISettingsTrackerUsage fragment, CloudTrackerUsageMeta meta) {
        i(DTAG, "Cancel " + meta);
        fragment.close();
    }

    /**
     * Logs the state of the mode list, then fetches it again when it is null or empty, when the
     * cached status counts as load success, or when it is older than sixty seconds.
     */
    private void onTrackingModesChanged(CacheDataStatus<CloudTrackerModes> modesStatus) {
        final CloudTrackerModes modes = modesStatus.getData();
        if (modes == null) {
            i(DTAG, "Current modes are null...");
        } else if (modes.isEmpty()) {
            i(DTAG, "Current modes empty...");
        } else {
            i(DTAG, "Current modes are synchronized with cloud...");
        }

        if (modes == null || modes.isEmpty() || modesStatus.isLoadSuccess() || modesStatus.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchTrackerModes(mTracker);
        }
    }

    /**
     * Clears both update flags. The new version and build are stored and sent only when online.
     * The update model is reset either way.
     */
    private void onTrackerUpdated(final String version, final String build) {
        i(DTAG, "Tracker updated version: " + version + " build: " + build);
        hasFirmwareUpdate = false;
        mTracker.setFirmwareUpdateInProgress(false);
        if (mNetworkController.networkAvailable()) {
            mTracker.setVersion(version).setBuild(build);
            mTrackersManager.sendTrackerUpdate(mTracker);
        }
        mTrackerUpdateModel.reset();
    }

    /**
     * No fetch while one is pending. Otherwise the config is fetched again on load success or
     * after sixty seconds. For example, a 30-second-old entry that is neither fetching nor load
     * success is kept.
     */
    private void checkConfigRefresh(CacheDataStatus<CloudTrackerConfig> configStatus) {
        i(DTAG, "Checking config refresh " + configStatus);

        final boolean fetchPending = configStatus.isFetching();
        final boolean fetchSuccess = configStatus.isLoadSuccess();
        if (fetchPending) {
            i(DTAG, "Config fetch already pending for " + mTracker);
        } else if (fetchSuccess || configStatus.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchTrackerConfig(mTracker);
        }
    }

    /**
     * Same rule as checkConfigRefresh, applied to the status cache.
     */
    private void checkStatusRefresh(CacheDataStatus<CloudTrackerStatus> statusStatus) {
        i(DTAG, "Checking status refresh " + statusStatus);

        final boolean fetchPending = statusStatus.isFetching();
        final boolean fetchSuccess = statusStatus.isLoadSuccess();
        if (fetchPending) {
            i(DTAG, "Status fetch already pending for " + mTracker);
        } else if (fetchSuccess || statusStatus.hasLifetimeLongerThan(REFRESH_TIME_MS)) {
            mTrackersManager.fetchTrackerStatus(mTracker);
        }
    }

    /**
     * Checks in order: permission, adapter, firmware update, lost mode, remote connection,
     * existing connection, then a pending connect. Only the last branch opens a new connection,
     * after 500 ms.
     */
    private void checkAndOpenConnection() {
        final String macAddress = mTracker.computeMacAddress();
        if (!mPermissionUtils.hasFineLocationGranted()) {
            i(DTAG, "Location permission not yet granted...");
        } else if (!BleManager.isBTEnabled()) {
            i(DTAG, "BT adapter is off...");
            bindBTAdapterOff();
        } else if (mTracker.hasFirmwareUpdateInProgress()) {
            i(DTAG, "Firmware update available...");
            hasFirmwareUpdate = true;
        } else if (mTracker.isInLostTrackingMode()) {
            i(DTAG, "Lost Tracking mode...");
            bindTrackingModeLost();
        } else if (isAlreadyRemotelyConnected) {
            i(DTAG, "Already Remotely connected from another phone...");
            bindTrackerAlreadyRemotelyConnected();
        } else if (mTrackerController.isConnected(macAddress)) {
            // Connected but not yet unlocked: the unlock callback completes the binding.
            if (mTrackerController.isUnlocked(macAddress)) {
                i(DTAG, "Already connected and unlocked " + mTracker);
                bindConnected();

                if (mTracker.isInBleConnectionLowPower()) {
                    mTracker.setInBleConnectionLowPower(false);
                    mTrackerController.setConnectionPowerMode(macAddress, false);
                }
            } else {
                bindConnecting();
            }
        } else if (mTrackerController.isConnecting(macAddress)) {
            i(DTAG, "Connection already pending...");
            bindConnecting();
        } else {
            bindConnecting();
            // Open the connection after a short delay
            schedule(-1, () -> mTrackerController.openConnection(), 500);
            // The lost mode entry appears 20500 ms later unless bindDiscovered or bindConnected
            // cancel it first, so it is offered only when the tracker is not found.
            if (mTracker.hasLostTrackingModeSupport()) {
                schedule(R.id.TRACKER_SETTINGS_LOST_MODE_SHOW, () -> mLostModeContainer.setVisibility(View.VISIBLE), 20500);
            }
        }
    }

    /**
     * Uses CloudTracker.equals, and false when no tracker is set.
     */
    private boolean isCurrentTracker(CloudTracker tracker) {
        return mTracker != null && mTracker.equals(tracker);
    }

    /**
     * Compares against the tracker's computed MAC. A null tracker or a null MAC gives false.
     */
    private boolean isCurrentTracker(String macAddress) {
        return mTracker != null && macAddress != null && macAddress.equals(mTracker.computeMacAddress());
    }

    /**
     * Default delay of 350 ms.
     */
    private void schedule(int id, Runnable runnable) {
        schedule(id, runnable, 350);
    }

    private void schedule(Runnable runnable) {
        schedule(-1, runnable, 350);
    }

    /**
     * Removes any task stored under the same id before posting, so a new task replaces the old
     * one. A non-positive id finds nothing stored and stores nothing, so that task cannot be
     * cancelled.
     */
    private void schedule(int id, Runnable runnable, long delay) {
        final Runnable scheduledTask = (Runnable) mView.getTag(id);
        if (scheduledTask != null) {
            mView.removeCallbacks(scheduledTask);
        }
        // Only positive ids keep a reference so they can be cancelled later
        if (id > 0) {
            mView.setTag(id, runnable);
        }
        mView.postDelayed(runnable, delay);
    }

    /**
     * Removes the stored task from the view's queue. The tag itself is left in place.
     */
    private void cancel(int id) {
        final Runnable scheduledTask = (Runnable) mView.getTag(id);
        if (scheduledTask != null) {
            mView.removeCallbacks(scheduledTask);
        }
    }

}
