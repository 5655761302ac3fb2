/*
 * Runs the phone-side onboarding of one BLE tracker, from scanning and connecting through cloud
 * signing, key fetch, provisioning, mode choice, an optional firmware update and secure writes, to
 * cloud registration, a time write, a battery read and completion. Bluetooth callbacks, cloud
 * listeners and LiveData observers each handle one step and start the next, often by posting onto
 * a single Handler so the chain continues on that thread. TrackerSetupModel holds the shared
 * progress: discovered MAC, hardware, version and build, sign, keys, country, mode, listening
 * flags and network write attempts. The host drives it in order: lifecycle resume registers
 * listeners, discover finds a device, setup starts onboarding once discovery is complete, and
 * cancel or lifecycle destroy tears it down.
 */
package com.lanvalio.track.setup;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.PhoneAudioManager;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleEventListener;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.ble.track.TrackerSecureData;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.R;
import com.lanvalio.track.UISettingsFeedback;
import com.lanvalio.track.Util.BinaryUtil;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackerCountry;
import com.lanvalio.track.cloud.CloudTrackerKeys;
import com.lanvalio.track.cloud.CloudTrackerMode;
import com.lanvalio.track.cloud.CloudTrackerModes;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackerSign;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackerUsageVehicle;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.model.TrackerConfigObserver;
import com.lanvalio.track.model.TrackerSetupModel;
import com.lanvalio.track.model.TrackerUpdateModel;
import com.lanvalio.track.model.TrackerUpdateState;
import com.lanvalio.track.model.TrackerUpdateStateObserver;
import com.lanvalio.track.model.TrackingModesObserver;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Runs as a lifecycle observer, so the annotated onResume and onDestroy follow the owner's resume
 * and destroy events.
 */
public final class TrackerSetupController implements LifecycleObserver {

    private static final String DTAG = "TrackerSetupController";

    /**
     * Limit checked in onTrackerNetworkConfigFailed against the model's write counter; once
     * reached, the failure goes into the support map and the country error state is set instead of
     * another retry.
     */
    private static final int NETWORK_WRITE_ATTEMPTS_MAX = 5;

    private final Context mContext;

    private final LifecycleOwner mOwner;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this controller, and posting to it moves callback work onto that thread.
     * onDisconnected clears every pending post, including delayed retries and delayed setup
     * starts.
     */
    private final Handler mHandler = new Handler();

    private final APPSettings mSettings;

    private final BleManager mBleManager;

    private final CloudTrackersManager mTrackersManager;

    private final PermissionUtils mPermissionUtils;

    private final PhoneAudioManager mPhoneAudioManager;

    private final TrackerSetupModel mTrackerSetupModel;

    private final TrackerUpdateModel mTrackerUpdateModel;

    private final TrackerController mTrackerController;

    /**
     * Non-null only while a firmware update runs. startUpdateFor creates it after calling
     * resetUpdate, which detaches, destroys and nulls any previous one, so at most one exists at a
     * time.
     */
    private TrackerUpdateManager mTrackerUpdateManager = null;

    /**
     * Key-value hints for a support report: tracker info, the latest Bluetooth error kind, network
     * failure details and a conflicting serial. Keys are overwritten, so only the most recent
     * BluetoothError value is kept, and nothing in this class removes entries.
     */
    private final Map<String, String> mSupportKeywords = new HashMap<>();

    /**
     * Cloud registry events are filtered to the tracker being set up, by MAC for tracker objects
     * and by a serial derived from the discovered MAC for provisioning events.
     */
    private final CloudTrackersListener mCloudTrackersListeners = new CloudTrackersListener() {

        @Override
        public void onTrackerAdded(final int id, final CloudTracker tracker) {
            if (isCurrentTracker(tracker)) {
                // Registration handling runs on the handler thread instead of the listener's
                // calling thread.
                mHandler.post(() -> onTrackerRegistered(tracker));
            }
        }

        @Override
        public void onTrackerUpdated(final int id, final CloudTracker tracker) {
            if (isCurrentTracker(tracker)) {
                // Acts only while no mode has been chosen, so updates arriving after a mode is set
                // do not start the usage upload again.
                if (mTrackerSetupModel.hasNoMode()) {
                    onTrackerDataUpdated();
                }
            }
        }

        @Override
        public void onTrackerProvisioningReady(final CloudTrackerCountry country, final String serial) {
            // isCurrentTrackerSerial returns false while no MAC has been discovered, so
            // provisioning events before discovery are ignored.
            if (isCurrentTrackerSerial(serial)) {
                TrackerSetupController.this.onTrackerProvisioningReady(country);
            }
        }

        @Override
        public void onTrackerProvisioningAuthFailure(final String serial) {
            if (isCurrentTrackerSerial(serial)) {
                Log.i(DTAG, "Auth failure for " + serial);
                mTrackerSetupModel.setProvisioningServerAuthFailure();
            }
        }

        @Override
        public void onTrackerProvisioningTimeout(final String serial) {
            if (isCurrentTrackerSerial(serial)) {
                Log.i(DTAG, "Server timeout for " + serial);
                mTrackerSetupModel.setProvisioningServerTimeout();
            }
        }

        @Override
        public void onTrackerProvisioningExhausted(final String serial) {
            if (isCurrentTrackerSerial(serial)) {
                Log.i(DTAG, "No more credentials for " + serial);
                mTrackerSetupModel.setProvisioningServerExhausted();
            }
        }

        @Override
        public void onTrackerProvisioningServerError(final String serial) {
            if (isCurrentTrackerSerial(serial)) {
                Log.i(DTAG, "Server error for " + serial);
                mTrackerSetupModel.setProvisioningServerError();
            }
        }
    };

    /**
     * Security answers are matched by MAC. The keys and sign callbacks also require the model's
     * slot to be empty, so a repeated delivery for the same tracker is dropped.
     */
    private final CloudTrackerSecurityListener mCloudTrackerSecurityListener = new CloudTrackerSecurityListener() {

        @Override
        public void onTrackerKeysFetched(final String address, final CloudTrackerKeys keys) {
            if (isCurrentTracker(address) && mTrackerSetupModel.hasEmptyKeys()) {
                TrackerSetupController.this.onTrackerKeysFetched(address, keys);
            }
        }

        @Override
        public void onTrackerSigned(final String address, final CloudTrackerSign sign) {
            if (isCurrentTracker(address) && mTrackerSetupModel.hasEmptySign()) {
                TrackerSetupController.this.onTrackerSigned(address, sign);
            }
        }

        @Override
        public void onTrackerSignDenied(final String address) {
            // Not filtered by address: any denial reported to this listener moves the model to the
            // register-denied state.
            onTrackerRegisterDenied();
        }

        @Override
        public void onInvalidCredentials(final Object identifier) {
            Log.i(DTAG, "Auth failure for " + identifier);
        }

        @Override
        public void onServerAuthFailure(final Object object) {
            Log.i(DTAG, "Auth failure for " + object);
        }

        @Override
        public void onServerTimeout(final Object object) {
            Log.i(DTAG, "Server timeout for " + object);
            // Of the failure callbacks here, only the timeout changes model state; the others just
            // log.
            mTrackerSetupModel.setNoNetwork();
        }

        @Override
        public void onServerError(final Object object) {
            Log.i(DTAG, "Server error for " + object);
        }
    };

    private final BleEventListener mBleEventListener = new BleEventListener() {

        @Override
        public void onBTEnabled() {
            TrackerSetupController.this.onBTEnabled();
        }

        @Override
        public void onBTDisabled() {
            TrackerSetupController.this.onBTDisabled();
        }

        // Adopts the first scanned device that the cloud registry does not already know. Once the
        // controller holds a MAC, every later result returns false at once.
        @Override
        public boolean onDeviceDiscovered(final BleDevice device) {
            if (mTrackerController.hasMacAddress()) {
                return false;
            }
            final String address = device.getAddress();
            /* tracker already known, skip it */
            if (mTrackersManager.isKnownTrackerByMac(address)) {
                return true;
            }
            // The MAC is set right away, before the post, so a second device reported before
            // onTrackerDiscovered runs is not adopted.
            mTrackerController.setMacAddress(address);
            Log.i(DTAG, "Discovered " + device);
            /* stop the discover and start connection */
            mHandler.post(() -> onTrackerDiscovered(address));
            return false;
        }
    };

    private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {

        @Override
        public void onDisconnected(final BleDevice device) {
            Log.i(DTAG, "Disconnected " + device);
            // Removing all pending posts keeps queued steps, such as a delayed setup start or a
            // network-config retry, from running on a closed link. Clearing the sign makes the
            // model accept a new sign answer after reconnecting.
            mHandler.removeCallbacksAndMessages(null);
            mTrackerSetupModel.setSign(null);
        }

        @Override
        public void onConnected(final BleDevice device) {
            Log.i(DTAG, "Connected " + device);
            final String address = device.getAddress();
            // Reconnect handling: while a firmware update owns the link nothing is started; after
            // registration has marked setup critical done, the flow resumes at the time write;
            // otherwise the discovery reads begin.
            if (mTrackerSetupModel.isUpdating()) {
                Log.i(DTAG, "Update is ongoing waiting...");
            } else if (mTrackerSetupModel.hasSetupCriticalDone()) {
                Log.i(DTAG, "Configure is already in progress...");
                sendTrackerWriteTime(address);
            } else {
                mHandler.post(() -> onTrackerConnected(address));
            }
        }

        @Override
        public void onDiscoverServicesTimeout(final BleDevice device) {
            onTrackerDiscoverServicesTimeout(device.getAddress());
        }

        @Override
        public void onReadResponse(final BleDevice device, final TrackerSecureData secureData) {
            final String address = device.getAddress();
            onTrackerReadSecureAuthResponse(address, secureData);
        }

        @Override
        public void onHardwareRevision(final BleDevice device, final String hardware) {
            final String address = device.getAddress();
            // Only a successful revision read stores the hardware string; both success and failure
            // continue with the firmware info read, so discovery can finish without a hardware
            // value.
            mTrackerSetupModel.setHardware(hardware);
            mHandler.post(() -> sendTrackerReadFirmwareInfo(address));
        }

        @Override
        public void onHardwareRevisionFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            final String address = device.getAddress();
            mHandler.post(() -> sendTrackerReadFirmwareInfo(address));
        }

        @Override
        public void onReadFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            // Only failures on the update-status characteristic are handled; other read failures
            // are ignored here.
            if (mTrackerController.isUpdateStatus(characteristic)) {
                onReadUpdateStatusFailed(status);
            }
        }

        @Override
        public void onReadSecureAuthInvalid(final BleDevice device) {
            onTrackerReadSecureAuthInvalid(device.getAddress());
        }

        // This overload receives secure data and continues after the secure-auth write. The
        // overload below that takes a characteristic handles the secure-bound write.
        @Override
        public void onWriteResponse(final BleDevice device, final TrackerSecureData secureData) {
            onTrackerWriteSecureAuthResponse(device);
        }

        @Override
        public void onTrackingModeChanged(final BleDevice device, final int mode, final byte[] params) {
            final String address = device.getAddress();
            // A confirmed mode change moves on to the network configuration write, posted to the
            // handler thread.
            mHandler.post(() -> onTrackerWriteSecureModeResponse(address));
        }

        @Override
        public void onTrackingModeChangeTimeout(final BleDevice device) {
            final String address = device.getAddress();
            // Timeout and failure of the mode change both end in a Bluetooth error; this step is
            // never retried.
            onTrackerWriteModeFailed(address);
        }


        @Override
        public void onTrackingModeChangeFailed(final BleDevice device, final int status) {
            final String address = device.getAddress();
            onTrackerWriteModeFailed(address);
        }

        @Override
        public void onWriteFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            Log.i(DTAG, "Write failed - " + device + "- status: " + status);
        }

        @Override
        public void onWriteTimeout(final BleDevice device, final BluetoothGattCharacteristic characteristic) {
            final String address = device.getAddress();
            // Only a timeout on the secure-auth characteristic is reported; timeouts on other
            // characteristics are ignored.
            if (mTrackerController.isSecureAuth(characteristic)) {
                onTrackerWriteSecureAuthTimeout(address);
            }
        }

        @Override
        public void onWriteResponse(final BleDevice device, final BluetoothGattCharacteristic characteristic) {
            final String address = device.getAddress();
            if (mTrackerController.isSecureBound(characteristic)) {
                mHandler.post(() -> onTrackerWriteSecureBoundResponse(address));
            }
        }

        @Override
        public void onFirmwareInfo(final BleDevice device, final String version, final long build) {
            onTrackerFirmwareInfoResponse(device.getAddress(), version, build);
        }

        @Override
        public void onFirmwareInfoFailed(final BleDevice device, final int status) {
            onReadUpdateStatusFailed(status);
        }

        @Override
        public void onBatteryStatus(final BleDevice device, final int level, final int detail, final int status) {
            // Any positive status counts as discharging; zero or a negative value counts as not
            // discharging.
            final boolean discharging = status > 0;
            onTrackerBattery(level, detail, discharging);
        }

        @Override
        public void onBatteryStatusCharging(final BleDevice device) {
            // Percentage 0 makes onTrackerBattery skip the cloud battery upload and go straight to
            // completion, so the -9999 detail and null flag never reach the cloud.
            onTrackerBattery(0, -9999, null);
        }


        @Override
        public void onBatteryStatusFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            // Battery read errors still complete the setup; the battery read is the last step and
            // does not block completion.
            onTrackerBatteryFailed();
        }

        @Override
        public void onBatteryStatusInvalid(final BleDevice device) {
            onTrackerBatteryFailed();
        }

        @Override
        public void onTimeSent(final BleDevice device) {
            final String address = device.getAddress();
            // After the time write the battery read follows; onTimeFailed skips the battery read
            // and completes the setup directly.
            onTrackerTimeSent(address);
        }

        @Override
        public void onTimeFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            onTrackerTimeFailed();
        }

        @Override
        public void onNetworkConfigSent(final BleDevice device) {
            final String address = device.getAddress();
            // A confirmed network config leads to the cloud registration lookup; a failure goes
            // through the bounded retry in onTrackerNetworkConfigFailed.
            onTrackerNetworkConfigSent(address);
        }

        @Override
        public void onNetworkConfigFailed(final BleDevice device, final BluetoothGattCharacteristic characteristic,
            final int status) {
            final String address = device.getAddress();
            onTrackerNetworkConfigFailed(address);
        }
    };

    /**
     * Attached with observeForever in onTrackerSigned. Acts only when the listening-modes flag is
     * on and no mode has been chosen; a status without fetch success is ignored and waits for the
     * next change.
     */
    private final TrackingModesObserver mTrackingModesObserver = new TrackingModesObserver() {

        @Override
        public void onChanged(final CacheDataStatus<CloudTrackerModes> modes) {
            Log.i(DTAG, "Tracking modes " + modes);
            if (mTrackerSetupModel.isNotListeningModes()) {
                Log.i(DTAG, "Current not listening modes changes...");
            } else if (mTrackerSetupModel.hasMode()) {
                Log.i(DTAG, "Mode already computed...");
            } else {
                if (modes.isFetchSuccess()) {
                    onTrackerModesFetched(modes.getData());
                }
            }
        }
    };

    /**
     * Same gating as the modes observer, but for config. A successful send is checked before a
     * successful fetch, so send success takes precedence.
     */
    private final TrackerConfigObserver mTrackerConfigObserver = new TrackerConfigObserver() {

        @Override
        public void onChanged(final CacheDataStatus<CloudTrackerConfig> config) {
            Log.i(DTAG, "Config changed -> " + config);
            if (mTrackerSetupModel.isNotListeningConfig()) {
                Log.i(DTAG, "Current not listening config changes...");
            } else if (mTrackerSetupModel.hasMode()) {
                Log.i(DTAG, "Mode already computed...");
            } else if (config.isSendSuccess()) {
                onTrackerConfigSent();
            } else if (config.isFetchSuccess()) {
                onTrackerConfigFetched();
            }
        }
    };

    private final TrackerUpdateStateObserver mTrackerUpdateObserver = new TrackerUpdateStateObserver() {

        @Override
        public void onChanged(final TrackerUpdateState state) {
            // Progress changes arrive often and are not logged; every other state is.
            if (state != TrackerUpdateState.STATE_PROGRESS_CHANGED) {
                Log.i(DTAG, "Tracker update " + state);
            }
            // Ignored when no update target is set or the model already recorded the update as
            // done, so events that arrive after onTrackerUpdated has reset the update model are
            // not handled.
            if (mTrackerUpdateModel.hasNoInfo() || mTrackerSetupModel.hasUpdateDone()) {
                return;
            }

            final String mac = mTrackerUpdateModel.getMac();
            final String build = mTrackerUpdateModel.getBuild();
            final String version = mTrackerUpdateModel.getVersion();

            // Updates for any MAC other than the discovered one are dropped.
            if (mTrackerSetupModel.isNotDiscoveredMac(mac)) {
                /* not the tracker we are currently operating with */
                return;
            }

            switch (state) {

                // Both network-side failures map to the no-network state; only STATE_UPDATE_FAILED
                // sets the update error.
                case STATE_NO_NETWORK:
                case STATE_DOWNLOAD_ERROR: {
                    mTrackerSetupModel.setNoNetwork();
                    break;
                }
                case STATE_UPDATE_FAILED: {
                    onTrackerUpdateFailed(mac);
                    break;
                }
                case STATE_DOWNLOADING: {
                    mTrackerSetupModel.setUpdateDownloading();
                    break;
                }
                case STATE_DOWNLOAD_COMPLETE: {
                    mTrackerSetupModel.setUpdateDownloadComplete();
                    break;
                }
                case STATE_CONNECTING: {
                    mTrackerSetupModel.setUpdateConnecting();
                    break;
                }
                case STATE_CONNECTED: {
                    mTrackerSetupModel.setUpdateConnected();
                    break;
                }
                case STATE_REBOOTING: {
                    mTrackerSetupModel.setUpdateRebooting();
                    break;
                }
                case STATE_POLLING: {
                    mTrackerSetupModel.setUpdatePolling();
                    break;
                }
                case STATE_UPDATING: {
                    // STATE_UPDATING and STATE_UPDATED pass version and build to the model;
                    // STATE_UPDATED also resumes the setup.
                    onTrackerUpdating(mac, version, build);
                    break;
                }
                case STATE_PROGRESS_CHANGED: {
                    mTrackerSetupModel.setUpdateProgressChanged();
                    break;
                }
                case STATE_UPDATED: {
                    onTrackerUpdated(mac, version, build);
                    break;
                }
            }
        }
    };

    /**
     * Keeps only the application context of the given context. Settings and the BLE, cloud,
     * permission and audio singletons are fetched once. The controller vibrates, tags itself with
     * DTAG and does not send the time on its own; sendTrackerWriteTime writes it at the end of
     * registration or on reconnection after it.
     */
    public TrackerSetupController(final Context owner, final LifecycleOwner lifecycleOwner, final TrackerSetupModel model,
        final TrackerUpdateModel updateModel) {
        mContext = owner.getApplicationContext();
        mOwner = lifecycleOwner;
        mSettings = APPSettingsManager.getInstance(mContext).getSettings();
        mBleManager = BleManager.getInstance(mContext);
        mTrackersManager = CloudTrackersManager.getInstance(mContext);
        mPermissionUtils = PermissionUtils.getInstance(mContext);
        mPhoneAudioManager = PhoneAudioManager.getInstance(mContext);
        mTrackerSetupModel = model;
        mTrackerUpdateModel = updateModel;
        mTrackerController = new TrackerController(mContext, mSettings).setVibrate(true).setOwner(DTAG).setAutoSendTime(
            false);
    }

    /**
     * Detaches the LiveData observers first so no cloud answer can resume the flow. It then drops
     * the pending cloud registration, stops scanning, closes the link and clears the controller's
     * MAC so onDeviceDiscovered will adopt a device again, and finally resets the model state and
     * any firmware update.
     */
    public final void cancel() {
        Log.i(DTAG, "Request to cancel setup...");
        // cleaning old Tracker from cloud list.
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        if (tracker != null) {
            tracker.getTrackingModesLiveData().removeObserver(mTrackingModesObserver);
            tracker.getConfigLiveData().removeObserver(mTrackerConfigObserver);
        }
        mTrackersManager.purgeTrackerRegistering();
        stopTrackerDiscover();
        mTrackerController.closeConnection().setMacAddress(null);
        mTrackerSetupModel.setStateUnknown();
        resetUpdate();
    }

    /**
     * Scanning is filtered by the service UUIDs and RSSI threshold from settings; results arrive
     * in mBleEventListener.onDeviceDiscovered.
     */
    public final void discover() {
        Log.i(DTAG, "Starting Tracker discovering...");
        mTrackerSetupModel.setDiscovering();
        final int requestedRSSI = mSettings.getBleDiscoverRSSI();
        final List<String> services = mSettings.getBleServiceUUIDS();
        mBleManager.startScan(mBleEventListener, services, requestedRSSI);
    }

    /**
     * Needs discovery to have stored the MAC and build. Builds below 19108668 go to a firmware
     * update first, which resumes through startSetupAfterUpdate; newer builds start the secure
     * setup after one second. Example: build 19108000 updates first, while build 19108668 goes
     * directly to startSetupFor.
     */
    public final void setup() {
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        final long build = mTrackerSetupModel.getBuildValue();
        /* now that the Tracker has been identified, start boarding process */
        Log.i(DTAG, "Starting Tracker install process with Tracker " + mac);
        if (build < 19108668L) {
            startUpdateFor(mac);
        } else {
            mHandler.postDelayed(() -> startSetupFor(mac), 1000L);
        }
    }

    /**
     * Reuses startUpdateFor, which first tears down any previous update manager and observer.
     */
    public final void restartUpdate() {
        Log.i(DTAG, "Request to restart update...");
        startUpdateFor(mTrackerSetupModel.getDiscoveredMac());
    }

    /**
     * Returns the live map, not a copy, so entries added after this call are visible to the
     * caller.
     */
    public final Map<String, String> getSupportMap() {
        return mSupportKeywords;
    }

    /**
     * Uses the usage name when one is set; otherwise the TRACKER_NAME_SHORT string, a dash and the
     * short MAC.
     */
    public final String getTrackerName() {
        return computeTrackerName(mTrackerSetupModel.getDiscoveredMac());
    }

    /**
     * True only when the hardware string starts with "LWT2"; false while the hardware is still
     * null.
     */
    public final boolean isLWT2() {
        return isLWT2(mTrackerSetupModel.getHardware());
    }

    public final boolean isLWT3() {
        return isLWT3(mTrackerSetupModel.getHardware());
    }

    /**
     * Returns the flag stored in onTrackerModesFetched from whether the cloud modes contain the
     * smart alarm.
     */
    public final boolean hasStartAlarm() {
        return mTrackerSetupModel.hasSmartAlarmSupported();
    }

    public final String getTrackerShortMac() {
        return computeTrackerShortMac(mTrackerSetupModel.getDiscoveredMac());
    }

    public final String getTrackerSerial() {
        return computeTrackerSerial(mTrackerSetupModel.getDiscoveredMac());
    }

    public final String getTrackerHardware() {
        return mTrackerSetupModel.getHardware();
    }

    public final boolean isCurrentTracker(final String mac) {
        return mTrackerController.isCurrent(mac);
    }

    public final float getUpdateProgress() {
        return mTrackerUpdateModel.getProgress();
    }

    public final String getVersion() {
        return mTrackerSetupModel.getVersion();
    }

    public final String getBuild() {
        return mTrackerSetupModel.getBuild();
    }

    /**
     * Returns early, with no listeners registered and the controller not resumed, unless fine
     * location is granted and location services are on. If Bluetooth is off, the model is put in
     * the disabled state. An existing connection or connection attempt is only logged, so resuming
     * does not restart a setup already in progress.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        Log.i(DTAG, "onResume()");
        // if permissions are not granted
        if (connectionNotPossible()) {
            return;
        }
        // registering components
        BleManager.register(mBleEventListener);
        CloudTrackersManager.registerCloudTrackersListener(mCloudTrackersListeners);
        CloudTrackersManager.registerCloudTrackerSecurityListener(mCloudTrackerSecurityListener);
        // starting
        mTrackerController.setListener(mTrackerControllerCB).onResume();
        if (!BleManager.isBTEnabled()) {
            mTrackerSetupModel.setBluetoothDisabled();
        } else {
            if (mTrackerController.isConnected()) {
                Log.i(DTAG, "Already connected...");
            } else if (mTrackerController.isConnecting()) {
                Log.i(DTAG, "Already connecting...");
            }
        }
    }

    /**
     * Unregisters the three listeners registered in onResume and detaches the controller callback
     * before the controller's own onDestroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // unregistering
        BleManager.unregister(mBleEventListener);
        CloudTrackersManager.unregisterCloudTrackersListener(mCloudTrackersListeners);
        CloudTrackersManager.unregisterCloudTrackerSecurityListener(mCloudTrackerSecurityListener);
        // closing Bluetooth
        mTrackerController.setListener(null).onDestroy();
    }

    /**
     * The manager is removed from the lifecycle before its onDestroy, so lifecycle events no
     * longer reach it. The observer is detached before the reset, so any state the reset publishes
     * is not handled here.
     */
    private void resetUpdate() {
        if (null != mTrackerUpdateManager) {
            mOwner.getLifecycle().removeObserver(mTrackerUpdateManager);
            mTrackerUpdateManager.onDestroy();
            mTrackerUpdateManager = null;
        }
        mTrackerUpdateModel.removeObserver(mTrackerUpdateObserver);
        mTrackerUpdateModel.reset();
    }

    private void onTrackerUpdating(final String mac, final String version, final String build) {
        Log.i(DTAG, "Update in progress for " + mac);
        // Stores the version and build the update reports while it is running.
        mTrackerSetupModel.setUpdating(version, build);
    }

    /**
     * Stores the new version and build, refreshes the support info, releases the update manager,
     * then after one second re-reads secure auth through startSetupAfterUpdate to get a fresh
     * sign.
     */
    private void onTrackerUpdated(final String mac, final String version, final String build) {
        Log.i(DTAG, "Updated Tracker " + mac + " version: " + version + " - build: " + build);
        mTrackerSetupModel.setUpdated(version, build);
        addSupportTrackerInfo(mac);
        resetUpdate();
        /* continue setup, mac should be the same here */
        mHandler.postDelayed(() -> startSetupAfterUpdate(mac), TimeUnit.SECONDS.toMillis(1));
    }

    private void onTrackerUpdateFailed(final String mac) {
        Log.e(DTAG, "Update failed for " + mac);
        mTrackerSetupModel.setUpdateError();
    }

    private void onBTEnabled() {
        Log.i(DTAG, "BT adapter is enabled...");
        mTrackerSetupModel.setBluetoothEnabled();
    }

    private void onBTDisabled() {
        Log.i(DTAG, "BT adapter is disabled...");
        // Same teardown of scan and link as cancel, so a device can be adopted again once
        // Bluetooth returns; the model and the cloud registration are left as they are.
        stopTrackerDiscover();
        mTrackerController.closeConnection().setMacAddress(null);
        mTrackerSetupModel.setBluetoothDisabled();
    }

    private void stopTrackerDiscover() {
        Log.i(DTAG, "Stop Tracker discovering...");
        mBleManager.stopScan(mBleEventListener);
    }

    /**
     * Starts the secure chain: read secure auth, ask the cloud to sign, then either fetch keys
     * (first pass) or write the secure characteristics.
     */
    private void startSetupFor(final String mac) {
        Log.i(DTAG, "Starting setup for " + mac);
        mTrackerSetupModel.setSetupStarted();
        mTrackerSetupModel.clearSecurity();
        sendTrackerReadSecureAuth(mac);

    }

    /**
     * Unlike startSetupFor, the model's security data is not cleared; only the sign is dropped. If
     * the keys from the first pass are still held, onTrackerSigned goes straight to
     * startSetupSecurityFor.
     */
    private void startSetupAfterUpdate(final String mac) {
        Log.i(DTAG, "Setup after update for " + mac);
        mTrackerSetupModel.setSetupSecuritySigning();
        mTrackerSetupModel.setSign(null);
        sendTrackerReadSecureAuth(mac);
    }

    private void startSetupSecurityFor(final String mac) {
        Log.i(DTAG, "Starting security setup for " + mac);
        // Writes secure auth with the stored sign and mode value 2; success arrives in
        // onWriteResponse(device, secureData) and a timeout in onWriteTimeout.
        sendTrackerWriteSecureAuth(mac, mTrackerSetupModel.getSign(), 2);
    }

    private void startUpdateFor(final String mac) {
        Log.i(DTAG, "Initiating update for " + mac);
        // The firmware URL is read from the model's country before anything else, so a country
        // must already be set in the model.
        final String firmwareUrl = mTrackerSetupModel.getCountry().getFirmwareUrl();
        resetUpdate();
        // The target is the given MAC plus whether the hardware string starts with LWT3; the
        // observer filters later states by this MAC.
        mTrackerUpdateModel.setInfo(mac, firmwareUrl, isLWT3());
        mTrackerUpdateManager = new TrackerUpdateManager(mContext, mTrackerUpdateModel);
        mOwner.getLifecycle().addObserver(mTrackerUpdateManager);
        mTrackerUpdateModel.observe(mOwner, mTrackerUpdateObserver);
        mTrackerUpdateManager.start();
    }

    /**
     * Final step on every completion path: battery read, battery failure or time failure.
     * Observers are detached before the flag is cleared and saved, then the link is closed, the
     * cloud is told installing has ended and the model is marked complete.
     */
    private void onTrackerSetupComplete() {
        Log.i(DTAG, "Tracker setup done...");
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        tracker.getConfigLiveData().removeObserver(mTrackerConfigObserver);
        tracker.getTrackingModesLiveData().removeObserver(mTrackingModesObserver);
        tracker.setConfigureInProgress(false).save();
        mTrackerController.closeConnection().setMacAddress(null);
        mTrackersManager.sendTrackerStatusInstalling(tracker, false);
        mTrackerSetupModel.setSetupComplete();
    }

    private void onTrackerDiscovered(final String mac) {
        Log.i(DTAG, "Start reading info about " + mac);
        // Scanning stops before the connection opens; the connection result comes back through
        // mTrackerControllerCB.onConnected.
        stopTrackerDiscover();
        mTrackerSetupModel.setDiscovered(mac);
        mTrackerController.openConnections();
    }

    private void onTrackerConnected(final String mac) {
        /* first read hardware, fallback read firmware info */
        if (!mTrackerController.readHardwareRevision(mac)) {
            mTrackerController.readFirmwareInfo(mac);
        }
    }

    /**
     * End of discovery: the phone vibrates once, support info gets the current name, serial,
     * version and hardware, and the model is marked fully discovered, which setup() relies on.
     */
    private void onTrackerDiscoveredFully(final String mac) {
        Log.i(DTAG, "Full retrieved info for " + mac);
        mPhoneAudioManager.vibrateOnce();
        addSupportTrackerInfo(mac);
        mTrackerSetupModel.setDiscoveredFully();
    }

    private void onTrackerFirmwareInfoResponse(final String mac, final String version, final long build) {
        Log.i(DTAG, "Firmware info for " + mac + " version: " + version + " build: " + build);
        // The build stored here is what setup() compares with its threshold.
        mTrackerSetupModel.setVersion(version);
        mTrackerSetupModel.setBuild(build);
        onTrackerDiscoveredFully(mac);
    }

    private void onReadUpdateStatusFailed(int status) {
        Log.i(DTAG, "Read update status failed - status : " + status);
    }

    private void onTrackerWriteSecureAuthResponse(final BleDevice device) {
        final String mac = device.getAddress();
        Log.i(DTAG, "Successfully unlocked " + device);
        // After the secure-auth write succeeds, the public key from the fetched keys is written to
        // the bound characteristic; the model must already hold keys.
        sendTrackerWriteSecureBound(mac, mTrackerSetupModel.getKeys());
    }

    private void onTrackerWriteSecureBoundResponse(final String mac) {
        Log.i(DTAG, "Successfully write bound keys for " + mac);
        // Keys are marked written before the mode write; the mode comes from the model and must
        // already be set.
        mTrackerSetupModel.setKeysWritten();
        final CloudTrackerKeys keys = mTrackerSetupModel.getKeys();
        // store the private key in the controller
        mTrackerController.setPrivateKey(mac, keys.getPrivateKey());
        sendTrackerWriteSecureMode(mac);
    }

    private void onTrackerReadSecureAuthResponse(final String mac, final TrackerSecureData secureData) {
        Log.i(DTAG, "Received secure auth: " + secureData);
        // The payload is the read value plus one byte set to 2. Example: a 16-byte value gives a
        // 17-byte array. The answer comes back as onTrackerSigned or onTrackerSignDenied.
        final ByteBuffer buffer = ByteBuffer.allocate(secureData.getValue().length + 1);
        buffer.put(secureData.getValue()).put((byte) 2);
        final String hardware = mTrackerSetupModel.getHardware();
        mTrackersManager.sendTrackerSign(mac, buffer.array(), hardware);
    }

    private void onTrackerWriteSecureModeResponse(final String mac) {
        Log.i(DTAG, "Successfully set default mode for " + mac);
        sendTrackerWriteNetworkConfig(mac);
    }

    private void onTrackerTimeSent(final String mac) {
        Log.i(DTAG, "Successfully sent current time...");
        // The battery read is posted to the handler thread instead of running inside the BLE
        // callback.
        mHandler.post(() -> mTrackerController.readBattery(mac));
    }

    private void onTrackerTimeFailed() {
        Log.w(DTAG, "Failed to send current time...");
        onTrackerSetupComplete();
    }

    private void onTrackerNetworkConfigSent(final String mac) {
        Log.i(DTAG, "Successfully sent network config for " + mac);
        fetchTrackerRegistered(mac);
    }

    private void onTrackerNetworkConfigFailed(final String mac) {
        // Each write the controller accepted raised the counter in sendTrackerWriteNetworkConfig.
        // If it starts at 0, the fifth accepted write that fails finds 5 and ends in the country
        // error; the first four failures each retry after one second.
        final int attemps = mTrackerSetupModel.getCountryWriteAttempts();
        Log.i(DTAG, "Failed to set network config for " + mac + " - attempts: " + attemps);
        if (attemps >= NETWORK_WRITE_ATTEMPTS_MAX) {
            final CloudTrackerCountry country = mTrackerSetupModel.getCountry();
            addSupportTrackerNetworkError(mac, country, attemps);
            mTrackerSetupModel.setCountryError();
        } else {
            final Runnable runnable = () -> sendTrackerWriteNetworkConfig(mac);
            mHandler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
        }
    }

    private void onTrackerBattery(final int percentage, final int state, final Boolean discharging) {
        Log.i(DTAG, "Successfully read battery status...");
        // Only a positive percentage is uploaded; the charging callback's 0 skips the upload.
        if (percentage > 0) {
            final CloudTracker tracker = mTrackerSetupModel.getTracker();
            mTrackersManager.sendTrackerBatteryUpdate(tracker, percentage, state, discharging);
        }
        onTrackerSetupComplete();
    }

    private void onTrackerBatteryFailed() {
        Log.w(DTAG, "Failed to retrieve battery status...");
        onTrackerSetupComplete();
    }

    private void onTrackerWriteModeFailed(final String mac) {
        Log.w(DTAG, "Failed while setting default mode for " + mac);
        // Unlike the other Bluetooth error handlers, this one also closes the connection.
        mTrackerController.closeConnection();
        mSupportKeywords.put("BluetoothError", "SecureModeFailed");
        mTrackerSetupModel.setBluetoothError();
    }

    private void onTrackerWriteSecureAuthTimeout(final String mac) {
        Log.w(DTAG, "Timeout while writing secure auth for " + mac);
        mSupportKeywords.put("BluetoothError", "SecureAuthTimeout");
        mTrackerSetupModel.setBluetoothError();
    }

    private void onTrackerReadSecureAuthInvalid(final String mac) {
        Log.w(DTAG, "Read invalid secure auth " + mac);
        mSupportKeywords.put("BluetoothError", "SecureAuthInvalid");
        mTrackerSetupModel.setBluetoothError();
    }

    /**
     * Records the discover-services timeout as the latest BluetoothError support entry and sets
     * the model's Bluetooth error.
     */
    private void onTrackerDiscoverServicesTimeout(final String mac) {
        Log.w(DTAG, "Timeout while discovering services for " + mac);
        mSupportKeywords.put("BluetoothError", "DiscoverServicesTimeout");
        mTrackerSetupModel.setBluetoothError();
    }

    private void sendTrackerReadFirmwareInfo(final String mac) {
        Log.i(DTAG, "Reading firmware info status for " + mac);
        mTrackerController.readFirmwareInfo(mac);
    }

    private void sendTrackerReadSecureAuth(final String mac) {
        Log.i(DTAG, "Reading secure auth for Tracker " + mac);
        // Service and characteristic UUIDs come from settings; the value read arrives in
        // onReadResponse.
        final UUID service = mSettings.getBleSecureServiceUUID();
        final UUID secret = mSettings.getBleSecureAuthUUID();
        mTrackerController.readCharacteristic(mac, service, secret);
    }

    @SuppressWarnings("SameParameterValue")
    private void sendTrackerWriteSecureAuth(final String mac, final CloudTrackerSign sign, final int mode) {
        Log.i(DTAG, "Writing secure auth for " + mac);
        TrackerControllerFactory.sendWriteSecureAuth(mTrackerController, mac, mSettings, sign, mode);
    }

    private void sendTrackerWriteSecureBound(final String mac, final CloudTrackerKeys keys) {
        Log.i(DTAG, "Writing bound keys for Tracker " + mac);
        final UUID service = mSettings.getBleSecureServiceUUID();
        final UUID bound = mSettings.getBleSecureBoundUUID();
        // Only the public key is written to the tracker; the private key is kept in the controller
        // once the write is confirmed.
        mTrackerController.writeCharacteristic(mac, service, bound, keys.getPublicKey());
    }

    private void sendTrackerWriteSecureMode(final String mac) {
        final CloudTrackerMode mode = mTrackerSetupModel.getMode();
        final int value = mode.getValue();
        // Mode params are stored as a hex string and turned into bytes; a mode without params
        // sends null.
        final byte[] params = mode.getParams() != null ? BinaryUtil.unhexlify(mode.getParams()) : null;
        Log.i(DTAG,
              "Set default tracker mode to -> " + value + " params" + BinaryUtil.prettyStringFrom(params) + " for " + mac);
        mTrackerController.setTrackingMode(mac, value, params);
    }

    /**
     * The first matching option wins: extended blob, plain blob, then the two region-based network
     * types. If none match, result stays false.
     */
    private void sendTrackerWriteNetworkConfig(final String mac) {
        boolean result = false;
        final CloudTrackerCountry country = mTrackerSetupModel.getCountry();
        if (country.hasNetworkConfigExtendedBlob()) {
            Log.i(DTAG, "Setup network using extended config blob for " + mac);
            final String networkConfigBlob = country.getNetworkConfigExtendedBlob();
            result = mTrackerController.setNetworkConfig(mac, networkConfigBlob);
        } else if (country.hasNetworkConfigBlob()) {
            Log.i(DTAG, "Setup network using config blob for " + mac);
            final String networkConfigBlob = country.getNetworkConfigBlob();
            result = mTrackerController.setNetworkConfig(mac, networkConfigBlob);
        } else if (country.hasSigfoxNetwork()) {
            Log.i(DTAG, "Setup network using sigfox for " + mac);
            final int hardware = country.getNetworkRegionBle();
            final int seqnb = country.getNetworkSeqNumber();
            final String key = country.getNetNetworkAppKey();
            final String id = country.getNetNetworkID();
            result = mTrackerController.setSigfoxConfig(mac, id, key, hardware, seqnb);
        } else if (country.hasLoraNetwork()) {
            Log.i(DTAG, "Setup network using Lora for " + mac);
            final int mask = country.getNetworkRegionBle();
            final String eui = country.getNetNetworkAppeui();
            final String ctrl = country.getNetNetworkAdrControl();
            final String datarate = country.getNetNetworkDatarate();
            result = mTrackerController.setLoraConfig(mac, eui, datarate, ctrl, mask);
        } else {
            Log.e(DTAG, "Unable to setup network config for " + mac);
        }


        // A write is treated as failed at once only when it was not accepted while still
        // connected. Otherwise the counter goes up, both after an accepted write and after a call
        // made while disconnected.
        if (!result && mTrackerController.isConnected()) {
            final int attempts = mTrackerSetupModel.getCountryWriteAttempts();
            addSupportTrackerNetworkError(mac, country, attempts);
            mTrackerSetupModel.setCountryError();
        } else {
            mTrackerSetupModel.incCountryWriteAttempts();
        }
    }

    private void sendTrackerWriteTime(final String mac) {
        /* write time */
        mHandler.post(() -> mTrackerController.setTime(mac));
    }

    private void onTrackerProvisioningReady(final CloudTrackerCountry country) {
        Log.i(DTAG, "Country Provisioning ready " + country);
        // The provisioned country is stored before the tracker is saved, since later steps read it
        // for the firmware URL, network write and registration.
        mTrackerSetupModel.setProvisioning(country);

        final String build = mTrackerSetupModel.getBuild();
        final String version = mTrackerSetupModel.getVersion();
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        final CloudTrackerUsageMeta usage = mTrackerSetupModel.getUsage();

        // Usage metadata must be present, since its name is read without a null check; the update
        // sent next leads to onTrackerDataUpdated while no mode is set.
        tracker.setConfigureInProgress(true).setName(usage.getName()).setVersion(version).setBuild(build).save();
        mTrackersManager.sendTrackerUpdate(tracker);
    }

    private void onTrackerDataUpdated() {
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        Log.i(DTAG, "Data updated for " + tracker);
        // Usage is attached, tracking mode re-enabled and any custom mode cleared. Config
        // listening is switched on before the upload so the config observer accepts its result.
        tracker.setUsageMeta(mTrackerSetupModel.getUsage()).setDisableTrackingMode(false).setCustomTrackingMode(null);
        mTrackerSetupModel.setListeningConfig(true);
        mTrackersManager.sendTrackerConfigUsageUpdate(tracker);
    }

    private void onTrackerConfigSent() {
        Log.i(DTAG, "Tracker config sent...");
        // Config listening stops and modes listening starts before the fetch, so only the modes
        // observer reacts to the next step.
        mTrackerSetupModel.setListeningConfig(false);
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        mTrackerSetupModel.setListeningModes(true); // now try fetching the modes
        mTrackersManager.fetchTrackerModes(tracker);
    }

    private void onTrackerModesFetched(final CloudTrackerModes modes) {
        mTrackerSetupModel.setListeningModes(false);
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        final CloudTracker tracker = mTrackerSetupModel.getTracker();

        // With no preferred mode the flow stops here: no mode is set and no update or write
        // follows.
        final Optional<CloudTrackerMode> optional = modes.getPreferred();
        if (!optional.isPresent()) {
            Log.e(DTAG, "No preferred mode fetched from cloud...");
            return;
        }

        final boolean supportStart = modes.containSmartAlarm();
        CloudTrackerMode preferred = optional.get();

        mTrackerSetupModel.setSmartAlarmSupported(supportStart);
        Log.i(DTAG, "PREFERRED MODE " + preferred);

        // Trackers with extended mode support get their mode parameters from the cloud; the config
        // observer later delivers the result to onTrackerConfigFetched. Others use the preferred
        // value directly and go on to the firmware update.
        if (tracker.hasTrackingModeExtendedSupport()) {

            Log.i(DTAG, "Requesting tracking mode params compute to cloud...");

            final CloudTrackerUsageMeta meta = mTrackerSetupModel.getUsage();
            if (meta instanceof CloudTrackerUsageVehicle) {
                final CloudTrackerUsageVehicle vehicle = (CloudTrackerUsageVehicle) meta;
                /* update alarm flags of the tracking mode */
                preferred.setAlarm(vehicle.hasAlarm());
                // Since && binds tighter than ||, smart alarm is on when the vehicle has it, or
                // when the modes support it and the vehicle has any alarm. Example: alarm true,
                // smart false, supported true gives smart alarm true.
                preferred.setSmartAlarm(vehicle.hasAlarmSmart() || supportStart && vehicle.hasAlarm());
            }
            /* setup initial mode we prefer */
            tracker.setTrackingMode(preferred);
            mTrackerSetupModel.setListeningConfig(true);
            mTrackersManager.sendTrackingModeParamsUpdate(tracker);
        } else {
            tracker.setCustomTrackingMode(preferred.getValue());
            mTrackerSetupModel.setMode(preferred);
            startUpdateFor(mac);
        }
    }

    private void onTrackerConfigFetched() {
        mTrackerSetupModel.setListeningConfig(false);
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        final CloudTracker tracker = mTrackerSetupModel.getTracker();
        // The mode comes from the tracker's extended mode as the cloud computed it, and starting
        // the update follows, as in the non-extended branch of onTrackerModesFetched.
        final CloudTrackerMode preferred = tracker.getTrackingModeExtended();
        Log.i(DTAG, "Computed by cloud -> " + preferred);
        mTrackerSetupModel.setMode(preferred);
        startUpdateFor(mac);
    }

    private void onTrackerRegistered(final CloudTracker tracker) {
        Log.i(DTAG, "Registered to cloud " + tracker);
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        final CloudTrackerUsageMeta meta = mTrackerSetupModel.getUsage();
        final String build = mTrackerSetupModel.getBuild();
        final String version = mTrackerSetupModel.getVersion();
        final CloudTrackerCountry country = mTrackerSetupModel.getCountry();

        mTrackerSetupModel.setTracker(tracker);
        // Once setup is marked critical done, a reconnect in onConnected goes straight to the time
        // write instead of restarting discovery.
        mTrackerSetupModel.setSetupCriticalDone();

        tracker.setConfigureInProgress(true).setName(meta.getName()).setVersion(version).setBuild(build).save();
        mTrackersManager.sendTrackerUpdate(tracker);
        /* complete device setup */
        Log.i(DTAG, "Completing setup of registered " + tracker);
        final CloudTrackerMode mode = mTrackerSetupModel.getMode();
        // Trackers with extended support store the full mode; others only its numeric value,
        // matching the split in onTrackerModesFetched.
        if (tracker.hasTrackingModeExtendedSupport()) {
            tracker.setTrackingMode(mode);
        } else {
            tracker.setCustomTrackingMode(mode.getValue());
        }
        // Usage, tracking mode and the country's network type and region are saved before the
        // config upload, so the upload carries them.
        tracker.setUsageMeta(meta)
            .setDisableTrackingMode(false)
            .setNetwork(country.getNetworkType(), country.getNetworkRegion())
            .save();
        mTrackersManager.sendTrackerConfigUpdate(tracker);
        /* send initial location */
        mTrackersManager.sendTrackerLocation(tracker);
        /* write current time to Tracker */
        sendTrackerWriteTime(mac);
    }

    private void onTrackerSigned(final String mac, final CloudTrackerSign sign) {
        Log.i(DTAG, "Sign request succeeded for " + mac);
        // The sign is stored first because both branches use it: the key fetch sends its device ID
        // and the secure-auth write sends the whole sign.
        mTrackerSetupModel.setSign(sign);
        if (mTrackerSetupModel.hasEmptyKeys()) {
            /* no keys yet: record the tracker and fetch them */
            final long id = mTrackerSetupModel.getTrackerID();
            final String hardware = mTrackerSetupModel.getHardware();
            final String name = computeTrackerName(mac);
            final String build = mTrackerSetupModel.getBuild();
            final String serial = computeTrackerSerial(mac);
            final String version = mTrackerSetupModel.getVersion();
            final CloudTracker tracker = mTrackersManager.recordTrackerRegistering(name, serial, hardware, version, build, id);
            tracker.setConfigureInProgress(true);
            mTrackerSetupModel.setListeningConfig(false);
            mTrackerSetupModel.setListeningModes(false);
            tracker.getTrackingModesLiveData().observeForever(mTrackingModesObserver);
            tracker.getConfigLiveData().observeForever(mTrackerConfigObserver);
            mTrackerSetupModel.setTracker(tracker);
            mTrackersManager.sendTrackerStatusInstalling(tracker, true);
            mTrackersManager.fetchTrackerKeys(mac, sign.getDeviceID());
        } else {
            // old Tracker still have keys
            startSetupSecurityFor(mac);
        }
    }

    private void onTrackerKeysFetched(final String mac, final CloudTrackerKeys keys) {
        Log.i(DTAG, "Security keys fetched for " + mac);
        // After the keys are stored, provisioning is requested with the country, serial and
        // hardware; the answer arrives through the cloud listener's provisioning callbacks,
        // matched by serial.
        mTrackerSetupModel.setKeys(keys);
        final String serial = computeTrackerSerial(mac);
        final String hardware = mTrackerSetupModel.getHardware();
        final CloudTrackerCountry country = mTrackerSetupModel.getCountry();
        mTrackersManager.getTrackerProvisioning(country, serial, hardware);
    }

    private void onTrackerRegisterDenied() {
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        Log.i(DTAG, "Tracker Register Denied for " + mac);
        final String serial = computeTrackerSerial(mac);
        // The serial computed from the discovered MAC is recorded as the conflicting device for
        // support, and scanning is stopped.
        mSupportKeywords.put("conflicting_device_serial", serial);
        stopTrackerDiscover();
        mTrackerSetupModel.setRegisterDenied();
    }

    private void fetchTrackerRegistered(final String mac) {
        Log.i(DTAG, "fetching registered tracker during sign request...");
        // Sends the same name, serial, hardware, version, build and ID as the first-pass
        // registration in onTrackerSigned, so the cloud lookup matches that entry.
        final long id = mTrackerSetupModel.getTrackerID();
        final String hardware = mTrackerSetupModel.getHardware();
        final String name = computeTrackerName(mac);
        final String build = mTrackerSetupModel.getBuild();
        final String serial = computeTrackerSerial(mac);
        final String version = mTrackerSetupModel.getVersion();
        mTrackersManager.fetchTrackerRegistered(name, serial, hardware, version, build, id);
    }

    private String computeTrackerName(final String mac) {
        final CloudTrackerUsageMeta meta = mTrackerSetupModel.getUsage();
        if (meta != null && meta.hasName()) {
            return meta.getName();
        }
        // Example: MAC AA:BB:CC:DD:EE:FF with no usage name gives the TRACKER_NAME_SHORT string
        // followed by -DDEEFF.
        return String.format("%s-%s", mContext.getString(R.string.TRACKER_NAME_SHORT), computeTrackerShortMac(mac));
    }

    private String computeTrackerSerial(final String mac) {
        return CloudTracker.computeSerial(mac);
    }

    private void addSupportTrackerInfo(final String mac) {
        final String tag = mContext.getString(R.string.TRACKER_NAME_SHORT);
        final String hardware = mTrackerSetupModel.getHardware();
        final String name = computeTrackerName(mac);
        final String serial = computeTrackerSerial(mac);
        final String version = mTrackerSetupModel.getVersion();
        // The entry is stored under the TRACKER_NAME_SHORT string as key, so a second call
        // replaces the earlier info.
        final String formatted = UISettingsFeedback.formatTrackerFieldValue(name, serial, version, hardware);
        mSupportKeywords.put(tag, formatted);
    }

    private void addSupportTrackerNetworkError(final String mac, final CloudTrackerCountry country, final int attempts) {
        final String serial = computeTrackerSerial(mac);
        // The serial, country ISO code, network type and attempt count are stored under fixed
        // keys, so a later failure replaces these values.
        mSupportKeywords.put("unsupported_device_serial", serial);
        mSupportKeywords.put("unsupported_country", country.getIso());
        mSupportKeywords.put("unsupported_network", country.getNetworkType());
        mSupportKeywords.put("unsupported_network_write_attempts", String.valueOf(attempts));
    }

    private boolean isCurrentTracker(final CloudTracker tracker) {
        // The MAC is taken from the cloud tracker and compared by the controller, the same test
        // the public isCurrentTracker uses.
        final String mac = tracker.computeMacAddress();
        return mTrackerController.isCurrent(mac);
    }

    private boolean isCurrentTrackerSerial(final String serial) {
        final String mac = mTrackerSetupModel.getDiscoveredMac();
        // Compares against the serial derived from the discovered MAC; null until discovery has
        // stored a MAC.
        return mac != null && computeTrackerSerial(mac).equals(serial);
    }

    private boolean isLWT2(final String hardware) {
        return hardware != null && hardware.startsWith("LWT2");
    }

    private boolean isLWT3(final String hardware) {
        return hardware != null && hardware.startsWith("LWT3");
    }

    private String computeTrackerShortMac(final String mac) {
        // Needs at least 8 characters, or substring throws. The last 8 characters hold the last
        // three octets with colons, e.g. "DD:EE:FF" becomes "DDEEFF".
        final String short8 = mac.substring(mac.length() - 8);
        return short8.replace(":", "");
    }

    private boolean connectionNotPossible() {
        // if permissions are not granted
        if (!mPermissionUtils.hasFineLocationGranted()) {
            Log.i(DTAG, "Location permission not granted...");
            return true;
        }
        // location disabled
        if (!mPermissionUtils.isLocationEnabled()) {
            Log.i(DTAG, "Location is currently disabled...");
            return true;
        }
        return false;
    }
}
