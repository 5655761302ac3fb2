/*
 * Shows a full-screen radar that places a tracker's avatar in one of four proximity bands
 * (unknown, far, near, immediate), based on the Bluetooth signal strength of a connected tracker.
 * The tracker comes from prepare or, after recreation, from a serial saved in the instance state.
 * onCreate builds the Bluetooth controller with it, onViewCreated binds the views, and onResume
 * checks location permission, registers listeners and opens or reuses the connection. Controller
 * callbacks then drive connect, unlock with the tracker's signing keys (fetched through the
 * trackers manager when absent), and RSSI samples that pass through calibration steps, a filter
 * and a distance estimator before they move and tint the avatar. View tags on the avatar and on
 * the location container remember the installed icon and the last range the user was vibrated for,
 * so repeated samples only redraw.
 */
package com.lanvalio.track;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.PhoneAudioManager;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.bluetooth.TrackerDistanceEstimator;
import com.lanvalio.track.bluetooth.TrackerRssiFilter;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.view.TrackerLocationPermission;
import com.lanvalio.track.view.TrackerRadarCalibrationListener;
import com.lanvalio.track.view.UISettingsTrackerRadarInitializer;

public class UISettingsTrackerRadar extends UIBase {

    /**
     * Used as the log tag, as the owner name given to the tracker controller and as the screen
     * class reported to analytics.
     */
    private static final String DTAG = "UISettingsTrackerRadar";

    /**
     * Length of a ring command in seconds, and also the delay (times 1000, so 15000 ms) after
     * which bindTrackerRinging resets the button back to its start text.
     */
    private static final int mRingDurationSeconds = 15;

    private Analytics mAnalytics;

    private APPSettings mSettings;

    private PhoneAudioManager mAudioManager;

    private CloudTrackersManager mTrackersManager;

    private NetworkController mNetworkController;

    private TrackerLocationPermission mPermissionsController;

    private TrackerController mTrackerController;


    /**
     * Set by prepare or by restoreSavedKeys; while it stays null, onViewCreated and onResume leave
     * the screen through onUIBaseBackToParent.
     */
    private CloudTracker mTracker = null;

    /**
     * Computed in prepare: false for trackers with bike usage, which keeps the ring controls
     * hidden in every proximity branch.
     */
    private boolean hasRingSupport = false;

    /**
     * String resource shown on the ring button when not ringing; prepare switches it to the
     * blinking text for LWT2 trackers.
     */
    private int mStartRingText = R.string.PROXIMITY_START_RINGING;

    /**
     * Local flag only: set from the last ring command sent by onTrackerRing and cleared by the
     * timer in bindTrackerRinging, not read back from the device.
     */
    private boolean isRinging = false;

    /**
     * Smooths raw RSSI samples; until its queue is filled, onTrackerRssiChanged returns before any
     * distance is shown.
     */
    private final TrackerRssiFilter mRssiFilter = new TrackerRssiFilter();

    /**
     * Gets its reference from the first filtered RSSI, then maps each filtered value to a
     * proximity string resource and to a vertical bias inside that range's band.
     */
    private final TrackerDistanceEstimator mDistanceEstimator = new TrackerDistanceEstimator();

    /**
     * Blends between the unknown and immediate radar colours at a fixed fraction per range in
     * bindTrackerAvatar.
     */
    private final ArgbEvaluator mProximityColorEvaluator = new ArgbEvaluator();


    private View mView = null;

    private UISettingsTrackerRadarInitializer mRadarInitializer = null;

    private ViewGroup mControlsHelpContainer = null;

    private TextView mControlsBtnRing = null;

    private ViewGroup mRadarContainer = null;

    private ConstraintLayout mRadarLocationContainer = null;

    /**
     * Reused for every reposition: each time it clones the location container's current
     * constraints, re-centres only the avatar container on one band, and applies the result back.
     */
    private final ConstraintSet mRadarLocationConstraints = new ConstraintSet();

    private View mProximityUnknownContainer = null;

    private TextView mProximityUnknownText = null;

    private View mProximityFarContainer = null;

    private TextView mProximityFarText = null;

    private View mProximityNearContainer = null;

    private TextView mProximityNearText = null;

    private View mProximityImmediateContainer = null;

    private TextView mProximityImmediateText = null;

    /**
     * Shows the radar LayerDrawable once a range is known, or the connecting Bluetooth drawable
     * otherwise; its tag records which of the two is installed.
     */
    private ImageView mAvatar = null;

    /**
     * Pulse effect behind the avatar, visible and animated only while the radar icon is installed.
     */
    private ImageView mAvatarUnderlay = null;

    /**
     * Mutated copy of the tracker icon, so setTint in bindTrackerAvatar changes only this screen's
     * copy and not other users of the same drawable.
     */
    private Drawable mAvatarDrawable = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Context context = getContext();
        mAnalytics = Analytics.getInstance(context);
        mSettings = APPSettingsManager.getInstance(context).getSettings();
        mAudioManager = PhoneAudioManager.getInstance(context);
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        // prepare may already have set mTracker before onCreate; the saved serial is used only
        // when it did not. This must run before the builder, because the controller is built with
        // whatever mTracker holds at this point.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }
        // RSSI notifications are enabled so onRssiChanged keeps feeding onTrackerRssiChanged once
        // connected.
        mTrackerController = TrackerControllerFactory.builder()
                .setContext(context)
                .setTracker(mTracker)
                .setRssiNotify(true)
                .setOwner(DTAG)
                .setDiscoverRssi(-90)
                .setRssiNotifyInterval(100L)
                .build();
    }

    /**
     * Must be called before the screen is shown, or restoreSavedKeys must find the tracker, so
     * that the controller and views have a tracker; returns this for chaining.
     */
    public UISettingsTrackerRadar prepare(@NonNull CloudTracker tracker) {
        mTracker = tracker;
        mStartRingText = mTracker.isLWT2() ?
                R.string.PROXIMITY_START_BLINKING :
                R.string.PROXIMITY_START_RINGING;
        // Bike-usage trackers get no ring support, so the ring controls stay gone for them.
        hasRingSupport = !mTracker.hasUsageBike();
        return this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        mView = inflater.inflate(R.layout.settings_tracker_radar, parent, false);

        // Offset UI
        View toolbar =
                mView.findViewById(R.id.settings_tracker_radar_toolbar);
        View container =
                mView.findViewById(R.id.settings_tracker_radar_container);
        // Toolbar and radar container are both pushed down by the status bar height so their
        // content starts below the status bar.
        int statusBarHeight = UIUtils.getStatusBarHeight(mView.getContext());
        UIUtils.offsetMarginTop(toolbar, statusBarHeight);
        UIUtils.offsetMarginTop(container, statusBarHeight);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        // Second chance to restore the tracker, for when onCreate ran without it; without a
        // tracker the screen goes back to its parent and binds nothing.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }
        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        setStatusBarColor(R.color.colorStatusBarDefault);
        Context context = view.getContext();

        mControlsHelpContainer =
                view.findViewById(R.id.settings_tracker_radar_controls_container);
        // Initial visibility from ring support; bindTrackerProximitySensing at the end of this
        // method hides the controls again until a connected, unlocked range is shown.
        mControlsHelpContainer.setVisibility(
                hasRingSupport ?
                        View.VISIBLE :
                        View.GONE);
        mControlsBtnRing =
                view.findViewById(R.id.settings_tracker_radar_controls_btn_ring);
        mControlsBtnRing.setOnClickListener(mOnClickListener);

        mRadarContainer =
                view.findViewById(R.id.settings_tracker_radar_container);
        mRadarLocationContainer =
                view.findViewById(R.id.settings_tracker_radar_location_container);

        mProximityUnknownContainer =
                view.findViewById(R.id.settings_tracker_radar_location_unknown);
        mProximityUnknownText =
                view.findViewById(R.id.settings_tracker_radar_location_unknown_text);

        mProximityFarContainer =
                view.findViewById(R.id.settings_tracker_radar_location_far);
        mProximityFarText =
                view.findViewById(R.id.settings_tracker_radar_location_far_text);

        mProximityNearContainer =
                view.findViewById(R.id.settings_tracker_radar_location_near);
        mProximityNearText =
                view.findViewById(R.id.settings_tracker_radar_location_near_text);

        mProximityImmediateContainer =
                view.findViewById(R.id.settings_tracker_radar_location_immediate);
        mProximityImmediateText =
                view.findViewById(R.id.settings_tracker_radar_location_immediate_text);

        Toolbar toolbar =
                view.findViewById(R.id.settings_tracker_radar_toolbar);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        toolbar.setNavigationOnClickListener(v -> onUIBaseBackToParent());
        toolbar.setTitle(mTracker.getName());
        toolbar.setTitleTextColor(UIUtils.getColor(context, R.color.colorToolbarText));
        toolbar.setBackgroundColor(UIUtils.getColor(context, R.color.colorToolbar));

        mPermissionsController =
                view.findViewById(R.id.settings_tracker_radar_location_permission);
        // The permission view is driven by this fragment; onResume calls its request() and stops
        // there until it reports the permission as granted.
        mPermissionsController
                .setFragment(this)
                .setStatusBarDefaultColor(R.color.colorStatusBarLight)
                .offsetStatusBar();

        mRadarInitializer =
                view.findViewById(R.id.settings_tracker_radar_steps_container);
        // Calibration steps view; its listener forwards start, end and quit back to this screen,
        // and the end avatar uses the tracker's icon resource.
        mRadarInitializer
                .setFragment(this)
                .setCalibrationEndAvatar(TrackerIcons.getIconRes(mTracker.getIcon()))
                .onViewCreated(view, savedInstanceState)
                .setListener(mRadarStepListener);

        mAvatarDrawable =
                TrackerIcons.getIcon(context, mTracker.getIcon()).mutate();
        mAvatarUnderlay =
                view.findViewById(R.id.settings_tracker_radar_location_avatar_underlay);
        mAvatar =
                view.findViewById(R.id.settings_tracker_radar_location_avatar);
        // The layout's avatar drawable must be a LayerDrawable, or this cast throws; the tracker
        // icon is placed in its overlay layer.
        LayerDrawable drawable = (LayerDrawable) mAvatar.getDrawable();
        drawable.setDrawableByLayerId(R.id.ic_tracker_radar_proximity_overlay, mAvatarDrawable);

        // Starts in the unknown, connecting state until the controller reports a connection and
        // RSSI.
        bindTrackerProximitySensing();
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();

        mAnalytics.setCurrentScreen(requireActivity(), "TrackerRadar", DTAG);

        // Tracker not provided, so the screen leaves at once.
        if (mTracker == null) {
            // Tracker not provided, returning as nothing to do
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // Keep screen ON while the radar is shown
        keepScreenStateOn();

        // Location permission is required before going on
        if (!mPermissionsController.request()) {
            // On this path none of the listeners below are registered, so no connection is opened
            // until a later onResume passes the permission check.
            Log.i(DTAG, "Location permission not yet granted");
            return;
        }

        // Registering listeners
        CloudTrackersManager.register(mTrackerSecurityListener);
        // onResume returns the controller, so the listener is attached in the same chain;
        // mRadarInitializer is resumed only after that.
        mTrackerController.onResume().setListener(mTrackerControllerCB);
        mRadarInitializer.onResume();

        // With no reference RSSI yet, the calibration steps are expanded so the user goes through
        // discovery and calibration first.
        if (mDistanceEstimator.isNotInitialized()) {
            Log.i(DTAG, "Distance estimator not yet ready...");
            mRadarInitializer.expand();
        }

        // At this point we are fully ready, check BTE status...
        if (mTrackerController.isConnected()) {
            // The MAC address is derived from the tracker and checked against the controller's
            // unlock state for that address.
            String macAddress = mTracker.computeMacAddress();
            if (mTrackerController.isUnlocked(macAddress)) {
                Log.i(DTAG, "Already connected and unlocked...");
                // Already unlocked, so the current RSSI is pushed straight into the radar.
                bindConnected();
            } else {
                // Connected but locked
                Log.i(DTAG, "Already connected...");
                // Connected but locked: reuses the connection path, which sends the unlock or
                // fetches the keys first.
                onTrackerConnected(mTrackerController.getBleDevice());
            }
        } else if (!BleManager.isBTEnabled()) {
            onBTDisabled();
        } else {
            // Shows the connecting state at once, then opens the connection 700 ms later on the
            // view's message queue.
            bindTrackerProximitySensing();
            mView.postDelayed(() -> mTrackerController.openConnection(), 700L);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        if (mTracker != null) {
            // Save serial to reuse it at onRestore
            Log.i(DTAG, "Saving serial for " + mTracker);
            // The key must match the one read in restoreSavedKeys, which looks the tracker up
            // again by this serial.
            putString("com.lanvalio.track.serial", mTracker.getSerial());
        }
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        releaseScreenStateOn();
        // The security listener is removed and the controller's listener is cleared before the
        // controller is destroyed, so neither callback path targets this screen afterwards.
        CloudTrackersManager.unregister(mTrackerSecurityListener);
        mTrackerController.
                setListener(null).
                onDestroy();

        super.onDestroy();
    }

    private void bindConnected() {
        // Feeds the device's current RSSI through the same path as a live notification, so the
        // radar updates without waiting for the next sample.
        int rssi = mTrackerController.getBleDevice().getRssi();
        onTrackerRssiChanged(rssi);
    }

    private void bindDisconnected() {

        // Animates the changes below. Clearing the range tag means the first range reached after a
        // reconnect passes the proximityDifferent check and vibrates again.
        TransitionManager.beginDelayedTransition(mRadarContainer);

        // The help view is linked to the ringing mode
        mControlsHelpContainer.setVisibility(View.GONE);

        // Discovered range is set to null
        mRadarLocationContainer.setTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE, null);

        // Notice user of the disconnected state by vibrating once
        mAudioManager.vibrateOnce();

    }

    @UiThread
    private void bindTrackerProximitySensing() {

        // Bluetooth state is read once and decides both the connecting animation and the text
        // under the unknown band.
        boolean btEnabled = BleManager.isBTEnabled();

        // Any running animation on the current avatar and underlay is stopped before the drawable
        // is replaced.
        Drawable avatar = mAvatar.getDrawable();
        if (avatar instanceof Animatable) {
            ((Animatable) avatar).stop();
        }
        Drawable background = mAvatarUnderlay.getDrawable();
        if (background instanceof Animatable) {
            ((Animatable) background).stop();
        }

        // Display unknown proximity state with animation only if bluetooth is enabled
        mAvatarUnderlay.setVisibility(View.INVISIBLE);
        mAvatar.setImageResource(R.drawable.ic_bluetooth_connecting_accent);
        // Clearing the tag forces bindTrackerAvatar to reinstall the radar icon and restart the
        // pulse on the next known range.
        mAvatar.setTag(R.id.TRACKER_RADAR_PROXIMITY_AVATAR, null);
        mAvatar.setEnabled(btEnabled);

        // getCurrent() reaches the active frame of a state or level drawable, which is the one
        // that may be animatable.
        Drawable drawable = mAvatar.getDrawable().getCurrent();
        if (drawable instanceof Animatable) {
            if (btEnabled) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }

        // Unknown location
        mProximityUnknownContainer.setVisibility(View.VISIBLE);
        // With Bluetooth on, the band text is hidden while connecting; with it off, the text tells
        // the user Bluetooth is deactivated.
        if (btEnabled) {
            // Not showing text
            mProximityUnknownText.setVisibility(View.INVISIBLE);
        } else {
            // Notice user of the BT state
            mProximityUnknownText.setText(R.string.BLE_DEACTIVATED_BOTTOM);
            mProximityUnknownText.setVisibility(View.VISIBLE);
        }

        // Relative to the unknown distance
        mRadarLocationConstraints.clone(mRadarLocationContainer);
        // A bias of .5 centres the avatar container vertically between the top and bottom of the
        // unknown band.
        mRadarLocationConstraints
                .center(R.id.settings_tracker_radar_location_avatar_container,
                        R.id.settings_tracker_radar_location_unknown, ConstraintSet.TOP,
                        0,
                        R.id.settings_tracker_radar_location_unknown, ConstraintSet.BOTTOM,
                        0,
                        .5f);
        mRadarLocationConstraints.applyTo(mRadarLocationContainer);

        // Hidden as locking not yet requested...
        mControlsHelpContainer.setVisibility(View.GONE);

    }

    @UiThread
    private void bindTrackerAvatar(int tintColorResource) {
        Context context = mAvatar.getContext();

        // The tag caches the installed icon resource so repeated samples in a known range only
        // re-tint, without reloading the image or restarting the pulse.
        Integer radarIcon = (Integer) mAvatar.getTag(R.id.TRACKER_RADAR_PROXIMITY_AVATAR);
        // The Integer is unboxed for the comparison, so this compares resource ids by value.
        boolean radarIconRequired =
                radarIcon == null || radarIcon != R.drawable.ic_tracker_radar_proximity;
        if (radarIconRequired) {
            Drawable avatar = mAvatar.getDrawable();
            if (avatar instanceof Animatable) {
                ((Animatable) avatar).stop();
            }
            mAvatar.setTag(R.id.TRACKER_RADAR_PROXIMITY_AVATAR,
                    R.drawable.ic_tracker_radar_proximity);
            mAvatar.setImageResource(R.drawable.ic_tracker_radar_proximity);
            // Re-enabled because bindTrackerProximitySensing disables the avatar while Bluetooth
            // is off.
            mAvatar.setEnabled(true);

            // Avatar underlay (pulse effect)
            mAvatarUnderlay.setVisibility(View.VISIBLE);
            Drawable background = mAvatarUnderlay.getDrawable();
            if (background instanceof Animatable) {
                ((Animatable) background).start();
            }
        }

        // Color filter and re-tint
        int color;
        // Fraction from the unknown colour to the immediate colour: immediate 1, near .75, far .5,
        // anything else (unknown) .25; for example, near is three quarters of the way to the
        // immediate colour.
        if (tintColorResource == R.string.BLE_PROXIMITY_IMMEDIATE) {
            color = (int) mProximityColorEvaluator.evaluate(
                    1.f,
                    UIUtils.getColor(context, R.color.colorRadarDistanceUnknown),
                    UIUtils.getColor(context, R.color.colorRadarDistanceImmediate));
        } else if (tintColorResource == R.string.BLE_PROXIMITY_NEAR) {
            color = (int) mProximityColorEvaluator.evaluate(
                    .75f,
                    UIUtils.getColor(context, R.color.colorRadarDistanceUnknown),
                    UIUtils.getColor(context, R.color.colorRadarDistanceImmediate));
        } else if (tintColorResource == R.string.BLE_PROXIMITY_FAR) {
            color = (int) mProximityColorEvaluator.evaluate(
                    .50f,
                    UIUtils.getColor(context, R.color.colorRadarDistanceUnknown),
                    UIUtils.getColor(context, R.color.colorRadarDistanceImmediate));
        } else {
            color = (int) mProximityColorEvaluator.evaluate(
                    .25f,
                    UIUtils.getColor(context, R.color.colorRadarDistanceUnknown),
                    UIUtils.getColor(context, R.color.colorRadarDistanceImmediate));
        }
        // Any colour filter is dropped first so that only the tint decides the final colour.
        mAvatarDrawable.clearColorFilter();
        mAvatarDrawable.setTint(color);
        // Notifying the layer drawable
        LayerDrawable drawable = (LayerDrawable) mAvatar.getDrawable();
        // The layer lookup succeeds only if the installed drawable has the overlay id; the
        // drawable is invalidated only then, so the new tint is drawn.
        if (drawable.setDrawableByLayerId(R.id.ic_tracker_radar_proximity_overlay,
                mAvatarDrawable)) {
            drawable.invalidateSelf();
        }
    }

    @UiThread
    private void bindTrackerRinging() {

        // Animates the button text change inside the controls container.
        TransitionManager.beginDelayedTransition(mControlsHelpContainer);

        // The button shows Stop while ringing, else the start text chosen in prepare.
        mControlsBtnRing.setText(isRinging ? R.string.Stop : mStartRingText);
        if (isRinging) {
            // After mRingDurationSeconds the flag is cleared and the method runs again, which puts
            // the start text back; each start of ringing posts its own reset.
            mControlsBtnRing.postDelayed(() -> {
                isRinging = false;
                bindTrackerRinging();
            }, mRingDurationSeconds * 1000L);
        }

    }

    @UiThread
    private void onBTEnabled() {
        Log.i(DTAG, "BTAdapter enabled!");

        // Bind disconnected state
        bindTrackerProximitySensing();

        // The calibration steps show the Bluetooth state only while the distance estimator still
        // has no reference.
        if (mDistanceEstimator.isNotInitialized()) {
            mRadarInitializer.showBluetooth(true);
        }

        // After BT ON, simply request connection
        mTrackerController.openConnection();

    }

    @UiThread
    private void onBTDisabled() {
        Log.i(DTAG, "BTAdapter disabled!");

        // Bind disconnected state
        bindTrackerProximitySensing();

        // Closing connection
        mTrackerController.closeConnection();

        // The calibration steps are told Bluetooth is off only while the distance estimator still
        // has no reference.
        if (mDistanceEstimator.isNotInitialized()) {
            mRadarInitializer.showBluetooth(false);
        }

    }


    @UiThread
    private void onTrackerRadarCalibrationStart() {
        Log.i(DTAG, "Request to start calibration...");

        // The connection is opened only when it is neither connecting nor connected, so repeated
        // calibration starts do not open it twice.
        if (mTrackerController.isConnecting()) {

            Log.i(DTAG, "Already connecting...");
        } else if (mTrackerController.isConnected()) {

            Log.i(DTAG, "Already connected...");
        } else {

            // Tracker not connected, need to open connection...
            if (BleManager.isBTEnabled()) {
                // If BT enabled, sending open connection as sequence...
                mTrackerController.openConnection();
            } else {
                // BTAdapter disabled, returning...
                onBTDisabled();
            }
        }
    }

    @UiThread
    private void onTrackerRadarCalibrationEnd() {

        // Hiding the steps lets onTrackerRssiChanged pass its discovery and calibration checks and
        // set the estimator reference.
        Log.i(DTAG, "Calibration end...");

        // Hiding radar to let the RSSI be computed
        mRadarInitializer.hide();
    }

    @WorkerThread
    private void onTrackerRemotelyConnected() {
        Log.i(DTAG, "Tracker already remotely connected...");

        // Vibrates once and shows the name of the tracker that is connected elsewhere in the
        // calibration steps.
        mAudioManager.vibrateOnce();
        mRadarInitializer.showTrackerRemotelyConnected(mTracker.getName());
    }

    @UiThread
    private void onTrackerConnected(@NonNull BleDevice device) {
        Log.i(DTAG, "Connected " + device);
        String macAddress = device.getAddress();

        // Bind connected - this make sure the connecting ui of the radar status is set
        bindConnected();

        Context context = mView.getContext();
        if (mTracker == null) {
            Log.i(DTAG, "Null CloudTracker object...");
        } else if (mTracker.hasSignKeys()) {

            // Tracker keys are available, just need to unlock it!
            byte[] trackerKeys = mTracker.getSignKeys().getPrivateKey();
            // The key is registered for this address before any unlock, because the unlock needs
            // it.
            mTrackerController.setPrivateKey(macAddress, trackerKeys);

            // No unlock is sent while a firmware update is in progress; when keys are missing they
            // are fetched, and the unlock happens later in onTrackerKeysFetched through the
            // security listener.
            if (!mTracker.hasFirmwareUpdateInProgress()) {

                // No update in progress, unlocking tracker
                Log.i(DTAG, "Sending unlock cmd to " + mTracker);
                mTrackerController.unlock(macAddress);

            } else {

                // Update in progress, not sending unlock
                Log.i(DTAG, "Update in progress for " + device);
            }

        } else {

            // Tracker keys to be fetched, network required for it...then unlocking...
            if (mNetworkController.networkAvailable()) {
                // Network available, launching the fetching request
                mTrackersManager.fetchTrackerKeys(mTracker);
            } else {
                // Network not available, notifying user
                UIUtil.showToastNoNetwork(context);
            }
        }

    }

    @UiThread
    private void onTrackerUnlocked() {
        Log.i(DTAG, "Successfully unlocked " + mTrackerController);
    }

    @UiThread
    private void onTrackerDisconnected(@NonNull BleDevice device) {
        Log.i(DTAG, "Disconnected " + device);

        // Bind disconnected state
        bindDisconnected();

    }

    @UiThread
    private void onTrackerConnectionFailed(@NonNull BleDevice device) {
        Log.i(DTAG, "Connection failed " + device);

        // After a failed attempt the connecting state is shown again and a new connection is
        // requested 700 ms later, so failures keep retrying while the screen is up.
        TransitionManager.beginDelayedTransition(mRadarContainer);

        // Bind disconnected state
        bindTrackerProximitySensing();

        // Requesting a new connection to the controller
        mView.postDelayed(() -> mTrackerController.openConnection(), 700L);

    }

    @UiThread
    private void onTrackerRssiChanged(int rssi) {

        // Samples below -99 are dropped before any filtering: -127 is rejected, while -99 goes on.
        if (rssi < -99) {
            // Invalid RSSI value (avoid -127 as N/A)
            Log.i(DTAG, "Received invalid RSSI: " + rssi);
            return;
        }

        // First valid sample while discovering: the step moves to discovered and the phone
        // vibrates. Later samples are ignored until a user action moves the step on.
        if (mRadarInitializer.isOnDiscovering()) {
            mRadarInitializer.showDiscovered();

            // Giving clue to user that a tracker is near...
            mAudioManager.vibrateOnce();

            return;
        } else if (mRadarInitializer.isOnDiscovered()) {

            // Discovered, ignoring until an user action is made
            return;
        }

        // Every valid sample goes through the filter; when the filter's data count is a multiple
        // of 50, the raw and filter state are logged.
        int filtered = mRssiFilter.filter(rssi);

        // Debug, logged every 50 samples
        if (mRssiFilter.getDataCount() % 50 == 0) {
            Log.i(DTAG, "Raw: " + rssi + " Filter: " + mRssiFilter);
        }

        // While the filter is still filling its queue, nothing below runs, so calibration cannot
        // end and the estimator gets no reference.
        if (mRssiFilter.isFillingQueue()) {

            // Not yet started or filtering in progress
            return;
        }

        // The first filtered value seen during calibration with the steps expanded ends
        // calibration for the user.
        if (mRadarInitializer.isExpanded() && mRadarInitializer.isOnCalibration()) {
            // Calibration end, notifying the user...
            mRadarInitializer.showCalibrationEnd();
        }

        // Set distance estimator as initialized when first value is provided
        if (mDistanceEstimator.isNotInitialized()) {
            // Only the first filtered value sets the estimator's reference; later values are
            // mapped relative to it.
            mDistanceEstimator.setInitialRssi(filtered);
            Log.i(DTAG, "Raw : " + rssi + " - State of " + mRssiFilter);
        }

        // Getting the probable distance in time
        final int proximityStringRes = mDistanceEstimator.getProximityRange(filtered);

        // Making a transition due on different proximity or unknown proximity which imply UI change
        TransitionManager.beginDelayedTransition(mRadarContainer);

        // Texts of the ranges farther than the current one stay visible
        if (proximityStringRes == R.string.BLE_PROXIMITY_UNKNOWN) {

            // Unknown range: the unknown band stays, and the labels of the nearer bands are
            // hidden.
            mProximityUnknownContainer.setVisibility(View.VISIBLE);
            mProximityFarText.setVisibility(View.INVISIBLE);
            mProximityNearText.setVisibility(View.INVISIBLE);
            mProximityImmediateText.setVisibility(View.INVISIBLE);

            onTrackerProximityUnknown(filtered);

        } else if (proximityStringRes == R.string.BLE_PROXIMITY_FAR) {

            // Far range: the unknown band and its label stay visible, and the near and immediate
            // labels are hidden.
            mProximityUnknownContainer.setVisibility(View.VISIBLE);
            mProximityUnknownText.setVisibility(View.VISIBLE);

            mProximityNearText.setVisibility(View.INVISIBLE);
            mProximityImmediateText.setVisibility(View.INVISIBLE);

            onTrackerProximityFar(filtered);

        } else if (proximityStringRes == R.string.BLE_PROXIMITY_NEAR) {

            // Near range: the unknown band is removed from the layout, and the unknown and far
            // labels are shown as passed ranges.
            mProximityUnknownContainer.setVisibility(View.GONE);
            mProximityUnknownText.setVisibility(View.VISIBLE);
            mProximityFarText.setVisibility(View.VISIBLE);

            mProximityImmediateText.setVisibility(View.INVISIBLE);

            onTrackerProximityNear(filtered);

        } else if (proximityStringRes == R.string.BLE_PROXIMITY_IMMEDIATE) {

            // Immediate range: every farther label is shown and the unknown band is removed.
            mProximityUnknownContainer.setVisibility(View.GONE);
            mProximityUnknownText.setVisibility(View.VISIBLE);
            mProximityFarText.setVisibility(View.VISIBLE);
            mProximityNearText.setVisibility(View.VISIBLE);

            onTrackerProximityImmediate(filtered);

        }

    }

    @UiThread
    private void onTrackerProximityUnknown(int rssi) {

        String macAddress = mTracker.computeMacAddress();

        // Text bottom as a fraction of band height; for example, a 400 px band with text ending at
        // 80 px gives .2.
        int containerHeight = mProximityUnknownContainer.getHeight();
        float biasText = mProximityUnknownText.getBottom() / (float) containerHeight;
        float biasEst = mDistanceEstimator.getProximityUnknownBias(rssi);
        // The larger of the two biases keeps the avatar at or below the label: with a text bias of
        // .2 and an estimator bias of .1, the avatar is placed at .2.
        float bias = Math.max(biasText, biasEst);

        bindTrackerAvatar(R.string.BLE_PROXIMITY_UNKNOWN);

        mProximityUnknownText.setText(R.string.BLE_PROXIMITY_UNKNOWN);
        mProximityUnknownText.setVisibility(View.VISIBLE);

        // Re-centres only the avatar container within the unknown band, at the computed bias from
        // its top.
        mRadarLocationConstraints.clone(mRadarLocationContainer);
        mRadarLocationConstraints
                .center(R.id.settings_tracker_radar_location_avatar_container,
                        R.id.settings_tracker_radar_location_unknown, ConstraintSet.TOP,
                        0,
                        R.id.settings_tracker_radar_location_unknown, ConstraintSet.BOTTOM,
                        0,
                        bias);
        mRadarLocationConstraints.applyTo(mRadarLocationContainer);

        // Ring controls appear only when ringing is supported and the tracker is both connected
        // and unlocked; otherwise they stay gone.
        if (hasRingSupport
                && mTrackerController.isConnected()
                && mTrackerController.isUnlocked(macAddress)) {

            mControlsBtnRing.setText(isRinging ? R.string.Stop : mStartRingText);
            mControlsHelpContainer.setVisibility(View.VISIBLE);

        } else {

            // Hide as even if tracker available for smartphone some conditions failed
            // (can be reconnection or no-network or bty not available...)
            mControlsHelpContainer.setVisibility(View.GONE);
        }

        // Checking if the UNKNOWN state was already notified the user
        Integer proximity = (Integer)
                mRadarLocationContainer.getTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE);
        // The tag holds the last range the user was vibrated for; null after a disconnect or
        // before the first notice.
        boolean proximityDifferent = proximity == null ||
                proximity != R.string.BLE_PROXIMITY_UNKNOWN;

        // Vibrates once per range change, and only once the bias reaches .1, so a position at the
        // very top of the band does not notify.
        if (bias >= .1f && proximityDifferent) {

            mRadarLocationContainer
                    .setTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE, R.string.BLE_PROXIMITY_UNKNOWN);

            // Notice user that the nearest value has a new proximity level
            mAudioManager.vibrateOnce();
        }

    }

    @UiThread
    private void onTrackerProximityFar(int rssi) {

        String macAddress = mTracker.computeMacAddress();

        // Position within the far band, taken from the estimator.
        float bias = mDistanceEstimator.getProximityFarBias(rssi);

        bindTrackerAvatar(R.string.BLE_PROXIMITY_FAR);

        // The label is shown only when the bias is past the label's bottom: with a 300 px band and
        // text ending at 60 px, a bias of .35 shows it and .15 hides it.
        int containerHeight = mProximityFarContainer.getHeight();
        int textBottom = mProximityFarText.getBottom();

        // Check if bias should show proximity description for item
        mProximityFarText.setVisibility(bias > (float) textBottom / containerHeight ?
                View.VISIBLE : View.INVISIBLE);

        // Re-centres the avatar container within the far band at the estimator's bias.
        mRadarLocationConstraints.clone(mRadarLocationContainer);
        mRadarLocationConstraints
                .center(R.id.settings_tracker_radar_location_avatar_container,
                        R.id.settings_tracker_radar_location_far, ConstraintSet.TOP,
                        0,
                        R.id.settings_tracker_radar_location_far, ConstraintSet.BOTTOM,
                        0,
                        bias);
        mRadarLocationConstraints.applyTo(mRadarLocationContainer);
        // Same ring-control rule as in the unknown range.
        if (hasRingSupport
                && mTrackerController.isConnected()
                && mTrackerController.isUnlocked(macAddress)) {

            mControlsBtnRing.setText(isRinging ? R.string.Stop : mStartRingText);
            mControlsHelpContainer.setVisibility(View.VISIBLE);

        } else {

            // Hide as even if tracker available for smartphone some conditions failed
            // (can be reconnection or no-network or bty not available...)
            mControlsHelpContainer.setVisibility(View.GONE);
        }

        // Checking if the FAR state was already notified the user
        Integer proximity = (Integer)
                mRadarLocationContainer.getTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE);
        // Vibrates when entering far from any other or no recorded range, once the bias reaches
        // .1.
        boolean proximityDifferent = proximity == null ||
                proximity != R.string.BLE_PROXIMITY_FAR;

        if (bias >= .1f && proximityDifferent) {

            mRadarLocationContainer
                    .setTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE, R.string.BLE_PROXIMITY_FAR);

            // Notice user that the nearest value has a new proximity level
            mAudioManager.vibrateOnce();
        }

    }

    @UiThread
    private void onTrackerProximityNear(int rssi) {

        String macAddress = mTracker.computeMacAddress();

        // Position within the near band, taken from the estimator.
        float bias = mDistanceEstimator.getProximityNearBias(rssi);

        bindTrackerAvatar(R.string.BLE_PROXIMITY_NEAR);

        // The label is shown only when the bias is past the label's bottom as a fraction of band
        // height.
        int containerHeight = mProximityNearContainer.getHeight();
        int textBottom = mProximityNearText.getBottom();

        // Check if bias should show proximity description for item
        mProximityNearText.setVisibility(bias > (float) textBottom / containerHeight ?
                View.VISIBLE : View.INVISIBLE);

        // Re-centres the avatar container within the near band.
        mRadarLocationConstraints.clone(mRadarLocationContainer);
        mRadarLocationConstraints
                .center(R.id.settings_tracker_radar_location_avatar_container,
                        R.id.settings_tracker_radar_location_near, ConstraintSet.TOP,
                        0,
                        R.id.settings_tracker_radar_location_near, ConstraintSet.BOTTOM,
                        0,
                        bias);
        mRadarLocationConstraints.applyTo(mRadarLocationContainer);
        if (hasRingSupport
                && mTrackerController.isConnected()
                && mTrackerController.isUnlocked(macAddress)) {

            mControlsBtnRing.setText(isRinging ? R.string.Stop : mStartRingText);
            mControlsHelpContainer.setVisibility(View.VISIBLE);

        } else {

            // Hide as even if tracker available for smartphone some conditions failed
            // (can be reconnection or no-network or bty not available...)
            mControlsHelpContainer.setVisibility(View.GONE);
        }

        // Checking if the NEAR state was already notified the user
        Integer proximity = (Integer)
                mRadarLocationContainer.getTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE);
        // Vibrates when entering near from any other or no recorded range, once the bias reaches
        // .1.
        boolean proximityDifferent = proximity == null ||
                proximity != R.string.BLE_PROXIMITY_NEAR;

        if (bias >= .1f && proximityDifferent) {

            mRadarLocationContainer
                    .setTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE, R.string.BLE_PROXIMITY_NEAR);

            // Notice user that the nearest value has a new proximity level
            mAudioManager.vibrateOnce();
        }

    }

    @UiThread
    private void onTrackerProximityImmediate(int rssi) {

        String macAddress = mTracker.computeMacAddress();

        // Position within the immediate band, taken from the estimator.
        float bias = mDistanceEstimator.getProximityImmediateBias(rssi);

        bindTrackerAvatar(R.string.BLE_PROXIMITY_IMMEDIATE);

        // The label is shown only when the bias is past the label's bottom as a fraction of band
        // height.
        int containerHeight = mProximityImmediateContainer.getHeight();
        int textBottom = mProximityImmediateText.getBottom();

        // Check if bias should show proximity description for item
        mProximityImmediateText
                .setVisibility(bias > (float) textBottom / containerHeight ?
                        View.VISIBLE : View.INVISIBLE);

        // Re-centres the avatar container within the immediate band.
        mRadarLocationConstraints.clone(mRadarLocationContainer);
        mRadarLocationConstraints
                .center(R.id.settings_tracker_radar_location_avatar_container,
                        R.id.settings_tracker_radar_location_immediate, ConstraintSet.TOP,
                        0,
                        R.id.settings_tracker_radar_location_immediate, ConstraintSet.BOTTOM,
                        0,
                        bias);
        mRadarLocationConstraints.applyTo(mRadarLocationContainer);
        if (hasRingSupport
                && mTrackerController.isConnected()
                && mTrackerController.isUnlocked(macAddress)) {

            mControlsBtnRing.setText(isRinging ? R.string.Stop : mStartRingText);
            mControlsHelpContainer.setVisibility(View.VISIBLE);

        } else {

            // Hide as even if tracker available for smartphone some conditions failed
            // (can be reconnection or no-network or bty not available...)
            mControlsHelpContainer.setVisibility(View.GONE);
        }

        // Checking if the IMMEDIATE state was already notified the user
        Integer proximity = (Integer)
                mRadarLocationContainer.getTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE);
        // Vibrates when entering immediate from any other or no recorded range, once the bias
        // reaches .1.
        boolean proximityDifferent = proximity == null ||
                proximity != R.string.BLE_PROXIMITY_IMMEDIATE;

        if (bias >= .1f && proximityDifferent) {

            mRadarLocationContainer
                    .setTag(R.id.TRACKER_RADAR_PROXIMITY_RANGE, R.string.BLE_PROXIMITY_IMMEDIATE);
            mAudioManager.vibrateOnce();
        }

    }

    @WorkerThread
    private void onTrackerRing() {
        Log.i(DTAG, "Ring start/stop while ringing: " + isRinging);

        // Toggle: while ringing, a 0-second command is sent to stop; otherwise a 15-second ring is
        // sent.
        int secondsToRing = isRinging ? 0 : mRingDurationSeconds;
        TrackerControllerFactory
                .sendRingCmd(mTrackerController, mTracker.computeMacAddress(),
                        secondsToRing, mSettings);

        // The flag follows the command just sent, so a stop clears it; then the button text is
        // rebound.
        isRinging = secondsToRing > 0;
        bindTrackerRinging();
    }

    @WorkerThread
    private void onTrackerKeysFetched() {
        Log.i(DTAG, "Tracker keys fetched - unlocking tracker...");

        // Reached only for the current tracker. The fetched private key is stored on the
        // controller, and the unlock is chained right after it.
        String macAddress = mTracker.computeMacAddress();

        // Setting up controller private key
        byte[] privateKey = mTracker.getSignKeys().getPrivateKey();
        mTrackerController.setPrivateKey(macAddress, privateKey).unlock(macAddress);

    }

    private void restoreSavedKeys() {

        // Search serial from saved state and restore the tracker from it
        String serial = getString("com.lanvalio.track.serial");

        // Without a saved serial, or when the manager no longer knows the serial, mTracker is left
        // as it was.
        if (serial != null) {

            // Tracker is found back from its serial
            mTracker = mTrackersManager.getTrackerBySerial(serial);
            if (mTracker != null) {
                // prepare recomputes the ring text and ring support for the restored tracker.
                prepare(mTracker);
            }
        }

        Log.i(DTAG, "Restoring saved " + mTracker);
    }

    /**
     * Key-fetch events for other trackers are ignored, so only this tracker's fetch triggers an
     * unlock.
     */
    private boolean isCurrentTracker(@NonNull CloudTracker tracker) {
        // Check if the current tracker is the one passed in parameter
        return mTracker != null && mTracker.equals(tracker);
    }

    private final TrackerRadarCalibrationListener mRadarStepListener =
            new TrackerRadarCalibrationListener() {

                @Override
                public void onTrackerRadarCalibrationStart() {
                    UISettingsTrackerRadar.this.onTrackerRadarCalibrationStart();
                }

                @Override
                public void onTrackerRadarCalibrationEnd() {
                    UISettingsTrackerRadar.this.onTrackerRadarCalibrationEnd();
                }

                // Leaving is posted 350 ms later on the view's message queue, not done inside the
                // callback.
                @Override
                public void onTrackerRadarQuit() {

                    // Delay the back to parent
                    mView.postDelayed(UISettingsTrackerRadar.this::onUIBaseBackToParent, 350L);
                }
            };

    private final CloudTrackerSecurityListener mTrackerSecurityListener =
            new CloudTrackerSecurityListener() {

                @Override
                public void onTrackerKeysFetched(@NonNull CloudTracker tracker) {

                    // Only fetches for the shown tracker lead to an unlock.
                    if (isCurrentTracker(tracker)) {
                        UISettingsTrackerRadar.this.onTrackerKeysFetched();
                    }

                }
            };

    /**
     * Bridges every controller callback to this screen's handlers; it is set in onResume and
     * cleared in onDestroy.
     */
    private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {

        @Override
        public void onDiscoverAdvertiseOnly(@NonNull BleDevice device) {

            // Advertising seen without a connection is shown as the tracker being connected
            // elsewhere.
            UISettingsTrackerRadar.this.onTrackerRemotelyConnected();

        }

        @Override
        public void onBTEnabled() {

            UISettingsTrackerRadar.this.onBTEnabled();

        }

        @Override
        public void onBTDisabled() {

            UISettingsTrackerRadar.this.onBTDisabled();

        }

        @Override
        public void onConnected(@NonNull BleDevice device) {

            UISettingsTrackerRadar.this.onTrackerConnected(device);

        }

        @Override
        public void onDisconnected(@NonNull BleDevice device) {

            UISettingsTrackerRadar.this.onTrackerDisconnected(device);

        }

        @Override
        public void onUnlocked(@NonNull BleDevice device) {

            UISettingsTrackerRadar.this.onTrackerUnlocked();

        }

        @Override
        public void onConnectionFailed(@NonNull BleDevice device) {

            UISettingsTrackerRadar.this.onTrackerConnectionFailed(device);

        }

        @Override
        public void onRssiChanged(@NonNull BleDevice device) {

            // Only the RSSI value is forwarded; all range logic runs in onTrackerRssiChanged.
            UISettingsTrackerRadar.this.onTrackerRssiChanged(device.getRssi());

        }
    };

    /**
     * Shared click listener; only the ring button's id starts or stops ringing.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.settings_tracker_radar_controls_btn_ring) {
            onTrackerRing();
        }
    };

}
