/*
 * Keeps one BLE tracker controller for each cloud tracker and routes map requests to the right
 * controller. These requests are unlock, lost-mode exit, battery read, firmware check, status
 * notifications, network packet acks and BSSID sending. onTrackersUpdated brings the controller
 * map in line with the shared CloudTrackers collection: it builds, listens to and resumes
 * controllers for new trackers, and destroys those whose tracker has gone. The list-style
 * accessors read a live view of the map's keys, so they reflect the latest sync. Most send methods
 * first check Bluetooth, location permission, the location setting and the tracker's own busy
 * flags, and log and return instead of acting.
 */
package com.lanvalio.track.map;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.BiMap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterables;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.bluetooth.TrackerNetworkPacketHandler;
import com.lanvalio.track.cloud.CloudBSSIDPoint;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerBSSIDS;
import com.lanvalio.track.cloud.CloudTrackerKeys;
import com.lanvalio.track.cloud.CloudTrackers;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Acts as an iterable, list-like collection of the trackers that currently have a controller, and
 * as a lifecycle observer so that ON_DESTROY shuts every controller down.
 */
public class TrackerMapBleControllers implements Iterable<CloudTracker>, LifecycleObserver {
    private static final String DTAG = "TrackerMapBleControllers";
    /*=========================================================================*/

    private final Context mContext;
    /**
     * Not owned here: it is only read in onTrackersUpdated, which diffs the controller map against
     * it, so its contents decide which controllers exist.
     */
    private final CloudTrackers mTrackers;
    /**
     * Installed on each newly built controller and replaced with null before a controller is
     * destroyed.
     */
    private final TrackerControllerCB mControllerCB;
    private final PermissionUtils mPermissionUtils;
    private final NetworkController mNetworkController;
    private final TrackerNetworkPacketHandler mNetworkPacketHandler;
    /**
     * Lookups use CloudTracker equals and hashCode, so any equal tracker instance finds the
     * controller. Being a BiMap, it also rejects putting one controller under two trackers; each
     * controller put here is freshly built.
     */
    private final BiMap<CloudTracker, TrackerController> mControllers = HashBiMap.create();
    /**
     * A view over the key set, not a copy: size, get and contains always see the current map.
     * get(index) walks the iteration order, so it costs time linear in the index.
     */
    private final FluentIterable<CloudTracker> mFluentTrackers = FluentIterable.from(mControllers.keySet());
    /*=========================================================================*/

    public TrackerMapBleControllers(Context context, CloudTrackers trackers, TrackerControllerCB controllerCB) {
        mContext = context;
        mTrackers = trackers;
        mControllerCB = controllerCB;
        mPermissionUtils = PermissionUtils.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        mNetworkPacketHandler = TrackerNetworkPacketHandler.getInstance(context);
    }

    @Nonnull
    @Override
    public String toString() {
        // Reports the tracker count plus the identity hash, so logs can tell instances apart.
        return MoreObjects.toStringHelper(this)
                .add("count", mFluentTrackers.size())
                .add("this", hashCode())
                .toString();
    }

    @Nonnull
    @Override
    public Iterator<CloudTracker> iterator() {
        return mFluentTrackers.iterator();
    }

    /**
     * List related methods
     */
    public CloudTracker get(int index) {
        // Index is the position in the map's key iteration order, not in mTrackers. An index
        // outside 0..size-1 throws IndexOutOfBoundsException.
        return mFluentTrackers.get(index);
    }

    public int indexOf(@Nonnull CloudTracker tracker) {
        // Returns -1 when no equal tracker is held. The argument must be non-null because equals
        // is called on it.
        return Iterables.indexOf(mFluentTrackers, new Predicate<CloudTracker>() {
            @Override
            public boolean apply(@Nullable CloudTracker local) {
                return tracker.equals(local);
            }
        });
    }

    public int size() {
        return mFluentTrackers.size();
    }

    public boolean contains(CloudTracker tracker) {
        return mFluentTrackers.contains(tracker);
    }

    public boolean isEmpty() {
        return mFluentTrackers.isEmpty();
    }

    /**
     * Returns true when at least one controller was added or removed. For example, held {A,B} and
     * mTrackers {B,C}: C gets a new controller, A's is destroyed, and the result is true; held {A}
     * and mTrackers {A} gives false.
     */
    public boolean onTrackersUpdated() {
        boolean changed = false;
        // Create the new Tracker Controllers
        for (CloudTracker tracker : mTrackers) {
            // Already have it skip...
            TrackerController trackerCtrl = mControllers.get(tracker);
            // An existing controller is kept as is, and the key stays the instance first stored
            // even if an equal, newer tracker object arrives.
            if (trackerCtrl != null) {
                continue;
            }
            // Create and add the new controller
            trackerCtrl = TrackerControllerFactory.builder()
                    .setOwner(TrackerMapBleControllers.class.getSimpleName())
                    .setContext(mContext)
                    .setAutoSendTime(true)
                    .setTracker(tracker).build();
            // The listener is attached before onResume so callbacks raised while resuming reach
            // mControllerCB.
            trackerCtrl.setListener(mControllerCB).onResume();
            mControllers.put(tracker, trackerCtrl);
            changed = true;
        }
        // Remove old controllers
        List<CloudTracker> toRemoveList = mFluentTrackers.filter(new Predicate<CloudTracker>() {
            @Override
            public boolean apply(@Nullable CloudTracker local) {
                return !mTrackers.contains(local);
            }
        }).toList();
        for (CloudTracker tracker : toRemoveList) {
            final TrackerController controller = mControllers.remove(tracker);
            // Detaching the listener before onDestroy keeps a removed controller from calling back
            // into mControllerCB.
            controller.setListener(null).onDestroy();
            changed = true;
        }

        return changed;
    }

    /**
     * Matches the device address against each tracker's computed MAC with exact, case-sensitive
     * String equality. Returns null when no held tracker matches.
     */
    public CloudTracker get(@Nonnull final BleDevice device) {
        return mFluentTrackers.firstMatch(new Predicate<CloudTracker>() {
            @Override
            public boolean apply(@Nullable CloudTracker tracker) {
                return tracker != null && device.getAddress().equals(tracker.computeMacAddress());
            }
        }).orNull();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.i(DTAG, "onResume()");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // Each controller is detached and destroyed, but the entries stay in mControllers.
        closeConnections();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.i(DTAG, "onPause()");
    }

    /**
     * Unknown trackers are ignored without a log, while a tracker with missing keys or a missing
     * private key only logs a warning. Returns this so calls can be chained.
     */
    public TrackerMapBleControllers setControllerKeys(CloudTracker tracker) {
        TrackerController trackerController = mControllers.get(tracker);
        String mac = tracker.computeMacAddress();
        if (trackerController != null) {
            CloudTrackerKeys keys = tracker.getSignKeys();
            if (keys != null && keys.getPrivateKey() != null) {
                trackerController.setPrivateKey(mac, keys.getPrivateKey());
            } else {
                Log.w(DTAG, "Invalid keys received - " + keys);
            }
        }

        return this;
    }

    public void unlock(CloudTracker tracker) {
        TrackerController controller = mControllers.get(tracker);
        // Skipped without logging when there is no controller or a configuration is running on the
        // tracker.
        if (controller != null && !tracker.hasConfigureInProgress()) {
            controller.unlock(tracker.computeMacAddress());
        }
    }

    public void quitLostMode(CloudTracker tracker) {
        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.w(DTAG, "Request to quit lost mode on unknown " + tracker);
        } else {
            // Leaving lost mode means writing the tracker's default BLE tracking mode back to the
            // device.
            controller.setTrackingMode(tracker.computeMacAddress(), tracker.getBleTrackingModeDefault());
        }
    }

    public void openConnection(CloudTracker tracker) {
        TrackerController controller = mControllers.get(tracker);
        if (controller != null && !tracker.hasConfigureInProgress()) {
            // Unlike the other commands, this passes no MAC; the controller opens its own
            // connections.
            controller.openConnections();
        }
    }

    public boolean isConnected(CloudTracker tracker) {
        TrackerController controller = mControllers.get(tracker);
        String mac = tracker.computeMacAddress();
        // False for a tracker with no controller as well as for one that is not connected.
        return controller != null && controller.isConnected(mac);
    }

    public void checkUpdate(CloudTracker tracker) {
        // Network is checked before Bluetooth, so with both unavailable only the network message
        // is logged.
        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available to check update...");
            return;
        } else if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible update checking...");
            return;
        }

        // The controller may be null here; the private overload checks for that and logs it.
        checkUpdate(tracker, mControllers.get(tracker));
    }

    public void checkBattery(CloudTracker tracker) {
        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available to check battery...");
            return;
        } else if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible for battery check...");
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (!tracker.hasSignKeys()) {
            Log.i(DTAG, "No sign keys for " + tracker);
            return;
        }

        String mac = tracker.computeMacAddress();
        Log.i(DTAG, "Checking battery with " + mac);
        // Reached only when network, Bluetooth, location, a controller, no configure or firmware
        // update, and sign keys are all present.
        controller.readBattery(mac);
    }

    public void enableStatusNotifications(CloudTracker tracker) {
        if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible for status notifications...");
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (!tracker.hasSignKeys()) {
            Log.i(DTAG, "No sign keys for " + tracker);
            return;
        }

        String mac = tracker.computeMacAddress();
        Log.i(DTAG, "Enabling status notifications for " + mac);
        controller.enableStatusNotifications(mac, true);
    }

    public void handleNetworkPacketUploadResponse(CloudTracker tracker, byte[] packetID, boolean bufferFull) {
        if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible for status notifications...");
            return;
        } else if (packetID == null || packetID.length == 0) {
            Log.e(DTAG, "Request to ack invalid ble packet id...");
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (!tracker.hasSignKeys()) {
            Log.i(DTAG, "No sign keys for " + tracker);
            return;
        }

        String mac = tracker.computeMacAddress();
        Log.i(DTAG, "Sending network packet ack to " + mac);
        // The ack itself is built and sent by the shared packet handler through this tracker's
        // controller.
        mNetworkPacketHandler.handleUploadResponse(controller, mac, packetID, bufferFull);
    }

    /**
     * Resolves the tracker from the sender's MAC. Unlike the send methods, it checks neither
     * Bluetooth, location nor the tracker's busy flags before handing the packet on.
     */
    public void handleNetworkPacket(BleDevice device, int status, byte[] packetID, byte[] packetData) {
        CloudTracker tracker = get(device);
        if (tracker == null) {
            Log.i(DTAG, "Unknown " + device);
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        }

        mNetworkPacketHandler.handleReceived(controller, tracker, status, packetID, packetData);
    }

    public void sendBSSIDS(CloudTracker tracker) {
        if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible for BSSIDS sending...");
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (tracker.hasBleTLVBusy()) {
            Log.i(DTAG, "TLV channel busy for " + tracker);
            return;
        } else if (!tracker.hasSignKeys()) {
            Log.i(DTAG, "No sign keys for " + tracker);
            return;
        }

        CloudTrackerBSSIDS bssids = tracker.getBSSIDS();
        if (bssids.isEmpty()) {
            Log.i(DTAG, "BSSIDS empty - skip sending...");
            return;
        }

        String mac = tracker.computeMacAddress();
        Log.i(DTAG, "Sending BSSIDS to " + mac);
        // Only the first BSSID is sent here; sendNextBSSID continues from a BSSID already sent.
        controller.sendBSSID(mac, bssids.first().getBssid());
    }

    public void sendNextBSSID(CloudTracker tracker, String bssid) {
        if (connectionNotPossible()) {
            Log.i(DTAG, "BT connection not possible for next BSSIDS sending...");
            return;
        }

        TrackerController controller = mControllers.get(tracker);
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (tracker.hasBleTLVBusy()) {
            Log.i(DTAG, "TLV channel busy for " + tracker);
            return;
        } else if (!tracker.hasSignKeys()) {
            Log.i(DTAG, "No sign keys for " + tracker);
            return;
        }

        CloudTrackerBSSIDS bssids = tracker.getBSSIDS();
        if (bssids.isEmpty()) {
            Log.i(DTAG, "BSSIDS empty - skip next sending...");
            return;
        }

        // The BSSID passed in must still be in the tracker's list; if the list changed and dropped
        // it, the chain stops.
        CloudBSSIDPoint currentSent = bssids.getByBSSID(bssid);
        if (currentSent == null) {
            Log.i(DTAG, "BSSIDS no longer valid - Skip next sending...");
            return;
        }

        // higher returns the point after the current one in the list's ordering, or null when the
        // current one is last.
        CloudBSSIDPoint nextSent = bssids.higher(currentSent);
        if (nextSent == null) {
            Log.i(DTAG, "No more BSSID to send - Skip next sending...");
        } else if (bssids.indexOf(nextSent) >= 4) {
            Log.i(DTAG, "Max BSSID to send reached - Skip next sending...");
        } else {
            Log.i(DTAG, "Sending next BSSID to " + controller);
            String mac = tracker.computeMacAddress();
            controller.sendBSSID(mac, nextSent.getBssid());
        }
    }

    /*=========================================================================*/

    private void checkUpdate(CloudTracker tracker, TrackerController controller) {
        // Performs the per-tracker checks for a firmware check. It skips SCT2 trackers and, unlike
        // the other commands, does not require sign keys.
        if (controller == null) {
            Log.i(DTAG, "No controller for " + tracker);
            return;
        } else if (tracker.hasConfigureInProgress()) {
            Log.i(DTAG, "Configure in progress for " + tracker);
            return;
        } else if (tracker.hasFirmwareUpdateInProgress()) {
            Log.i(DTAG, "Firmware update in progress for " + tracker);
            return;
        } else if (tracker.isSCT2()) {
            Log.i(DTAG, "Tracker is SCT2 skip firmware update check...");
            return;
        }

        String firmWareUrl = tracker.getFirmwareUrl();
        String mac = tracker.computeMacAddress();
        Log.i(DTAG, "Checking update for " + tracker);
        // The controller receives the tracker's firmware URL together with its MAC.
        controller.readFirmwareUpdateStatus(mac, firmWareUrl);
    }

    /**
     * Uses the same three conditions as connectionNotPossible, negated, but without logging which
     * one failed.
     */
    public boolean connectionPossible() {
        return BleManager.isBTEnabled() &&
                mPermissionUtils.hasFineLocationGranted() &&
                mPermissionUtils.isLocationEnabled();
    }

    private void closeConnections() {
        for (TrackerController controller : mControllers.values()) {
            controller.setListener(null).onDestroy();
        }
    }

    /**
     * Tells if connection between a tracker and phone is not possible.
     */
    private boolean connectionNotPossible() {
        // Checks run in order: Bluetooth, then the fine-location permission, then the location
        // setting. Only the first one that fails is logged.
        if (!BleManager.isBTEnabled()) {
            Log.i(DTAG, "BT not available...");
            return true;
        } else if (!mPermissionUtils.hasFineLocationGranted()) {
            Log.i(DTAG, "Location permission not granted...");
            return true;
        } else if (!mPermissionUtils.isLocationEnabled()) {
            Log.i(DTAG, "Location is currently disabled...");
            return true;
        }

        return false;
    }
}
