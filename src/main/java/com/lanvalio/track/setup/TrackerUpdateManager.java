/*
 * Drives an update for one tracker, identified by the MAC and URL held in the given
 * TrackerUpdateModel, and turns the controller's callbacks into state changes on that shared
 * model. The constructor builds a TrackerUpdateController with auto-update and vibration on, and
 * takes the write-acknowledge flag from the model. As a lifecycle observer it attaches its
 * callback on resume, but only when location is allowed and enabled. On destroy it detaches the
 * callback and closes the connection. start() checks Bluetooth and network before asking the
 * controller to check, and failed downloads are retried after a growing delay until a limit is
 * passed.
 */
package com.lanvalio.track.setup;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerUpdateController;
import com.lanvalio.ble.track.TrackerUpdateControllerCB;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.model.TrackerUpdateModel;

public class TrackerUpdateManager  implements LifecycleObserver {
    private static final String DTAG = "TrackerUpdateManager";

    private final TrackerUpdateController mTrackerUpdateController;

    private final TrackerUpdateModel mTrackerUpdateModel;
    private final NetworkController mNetworkController;

    private final PermissionUtils mPermissionUtils;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * delayed retries run on that thread.
     */
    private final Handler mHandler = new Handler();

    public TrackerUpdateManager(Context context,
                                TrackerUpdateModel trackerUpdateModel) {
        // Swaps in the application context before the singletons and the controller receive it, so
        // none of them keep the caller's context.
        context = context.getApplicationContext();
        mTrackerUpdateModel = trackerUpdateModel;

        APPSettings appSettings = APPSettingsManager.getInstance(context).getSettings();

        mPermissionUtils = PermissionUtils.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);

        String url = trackerUpdateModel.getUrl();
        String mac = trackerUpdateModel.getMac();
        boolean requiresWritesAck = trackerUpdateModel.requiresWritesAck();

        mTrackerUpdateController = new TrackerUpdateController(
                context, appSettings, mac, url);
        // Each setter returns the controller, which lets the configuration chain; the owner tag is
        // this class's simple name.
        mTrackerUpdateController
                .setOwner(TrackerUpdateManager.class.getSimpleName())
                .setAutoUpdate(true)
                .setVibrate(true)
                .setAcknowledgeWrites(requiresWritesAck);
    }


    /**
     * starts the update.
     */
    public void start() {
        Log.i(DTAG, "Request to start update...");
        // Bluetooth is checked before network, and each failure sets one model state and returns
        // without calling check(). The listener is attached only in onResume, so controller events
        // reach the model only after a resume that passed connectionNotPossible().
        if (!BleManager.isBTEnabled()) {
            Log.i(DTAG, "Bluetooth is disabled...");
            mTrackerUpdateModel.setStateBluetoothDisabled();
            return;
        }

        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network error...");
            mTrackerUpdateModel.setStateNoNetwork();
            return;
        }

        mTrackerUpdateController.check();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        Log.i(DTAG, "onResume()");
        // With location permission or location services missing, this returns before the listener
        // is set and before any Bluetooth or network state is written to the model.
        if (connectionNotPossible()) return;
        mTrackerUpdateController.setListener(mTrackerUpdateControllerCB);
        if (!BleManager.isBTEnabled()) {
            Log.i(DTAG, "Bluetooth is disabled...");
            mTrackerUpdateModel.setStateBluetoothDisabled();
            return;
        }

        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network error...");
            mTrackerUpdateModel.setStateNoNetwork();
            return;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // setListener returns the controller, so the callback is cleared first and then the
        // connection is closed on the same object.
        mTrackerUpdateController.setListener(null).closeConnection();
    }


    private void onBTDisabled() {
        Log.i(DTAG, "BTAdapter disabled!");
        // The connection is closed before the model is told Bluetooth is off.
        mTrackerUpdateController.closeConnection();
        mTrackerUpdateModel.setStateBluetoothDisabled();
    }

    private void onBTEnabled() {
        Log.i(DTAG, "BTAdapter enabled!");
        mTrackerUpdateModel.setStateBluetoothEnabled();
    }

    /**
     * The attempt number comes from the controller's failure callback. Attempts 1 to 3 re-run
     * check() after attempt × 5 seconds (5000, 10000, 15000 ms). Attempt 4 or higher sets the
     * download error state and schedules nothing.
     */
    private void onDownloadFailed(int attempt) {
        if (attempt > 3) {
            mTrackerUpdateModel.setStateDownloadError();
        } else {
            //retry attempt
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTrackerUpdateController.check();
                }
            }, attempt * 5 * 1000);
        }
    }

    /**
     * Maps each controller event to one model setter; Bluetooth and download-failure events go
     * through the outer methods, which add closing the connection or the retry schedule.
     */
    private final TrackerUpdateControllerCB mTrackerUpdateControllerCB =
            new TrackerUpdateControllerCB() {

                @Override
                public void onBTDisabled() {
                    TrackerUpdateManager.this.onBTDisabled();
                }

                @Override
                public void onBTEnabled() {
                    TrackerUpdateManager.this.onBTEnabled();
                }

                @Override
                public void onDownloading(String s) {
                    mTrackerUpdateModel.setStateDownloading();
                }

                @Override
                public void onDownloadComplete(String s) {
                    mTrackerUpdateModel.setStateDownloadCompleted();
                }

                @Override
                public void onDownloadFailed(String s, int i) {
                    TrackerUpdateManager.this.onDownloadFailed(i);
                }

                @Override
                public void onConnecting(String s) {
                    mTrackerUpdateModel.setStateConnecting();
                }

                @Override
                public void onConnected(BleDevice bleDevice) {
                    mTrackerUpdateModel.setStateConnected();
                }

                @Override
                public void onDisconnected(BleDevice bleDevice, boolean hasReconnect) {
                    // A disconnect without a pending reconnect leaves the model state unchanged.
                    if (hasReconnect) {
                        mTrackerUpdateModel.setStateRebooting();
                    }
                }

                @Override
                public void onUpdate(BleDevice bleDevice, String s, long l) {
                    mTrackerUpdateModel.setStateUpdated(s, l);
                }

                @Override
                public void onUpdating(BleDevice bleDevice, String s, long l) {
                    mTrackerUpdateModel.setStateUpdating(s, l);
                }

                @Override
                public void onUpdating(BleDevice bleDevice) {
                    mTrackerUpdateModel.setStateUpdating();
                }

                @Override
                public void onUpdateFailure(BleDevice bleDevice, String s, long l) {
                    mTrackerUpdateModel.setStateUpdateFailed(s, l);
                }

                @Override
                public void onUpdateProgressChanged(BleDevice bleDevice, float v) {
                    mTrackerUpdateModel.setStateProgressChanged(v);
                }

                @Override
                public void onUpdateStatusPolling(BleDevice bleDevice) {
                    mTrackerUpdateModel.setStatePolling();
                }
            };

    /**
     * True when fine-location permission is missing or location is turned off, checked in that
     * order and logging whichever fails first.
     */
    private boolean connectionNotPossible() {
        if (!mPermissionUtils.hasFineLocationGranted()) {
            Log.i(DTAG, "Location permission not granted...");
            return true;
        }
        if (!mPermissionUtils.isLocationEnabled()) {
            Log.i(DTAG, "Location is currently disabled...");
            return true;
        }
        return false;
    }
}
