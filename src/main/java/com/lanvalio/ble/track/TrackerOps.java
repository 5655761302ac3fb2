/*
 * Turns BLE controller callbacks for tracker devices into per-address protocol flows, and reports
 * their outcomes to one TrackerControllerCB listener. A read or write response goes first to a
 * started queued task bound to that characteristic. Otherwise, responses and notifications go to a
 * handler chosen by characteristic UUID. After a connection, post-connect tasks run one at a time,
 * each started by the previous one's response, before onConnected is reported and routines start.
 * Unlocking repeats this with post-unlock tasks after a signed challenge. Per-address state lives
 * in maps plus one handler tag per address, and setDisconnectedState resets it.
 */
package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.io.BaseEncoding;
import com.google.crypto.tink.subtle.Ed25519Sign;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleDeviceController;
import com.lanvalio.ble.core.BleDeviceControllerCB;
import com.lanvalio.ble.core.BleDeviceMtuProbeParams;
import com.lanvalio.ble.upuzz.FirmwareStatusCore;
import com.lanvalio.ble.upuzz.FirmwareStatusCore1;
import com.lanvalio.ble.upuzz.UpdateController;
import com.lanvalio.ble.upuzz.UpdateControllerCB;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class TrackerOps extends BleDeviceControllerCB {

    private static final String DTAG = "TrackerOps";

    /**
     * These three are standard 16-bit Bluetooth SIG identifiers expanded onto the Bluetooth base
     * UUID. Unlike the secure-service UUIDs, which come from mSettings, they are fixed here. They
     * drive the device-information reads, the routing checks and the support queries.
     */
    private static final UUID mDeviceInfoSrvUUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID mHwRevisionUUID =
            UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID mSerialNumberUUID =
            UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");

    /**
     * The four kind filters all require the pending state and split queued tasks by class and
     * routine flag. Routines are started together in a batch, while non-routine tasks are taken
     * one at a time in queue order. The instanceof test also rejects null entries.
     */
    private static final Predicate<TrackerBaseTask> PendingPostConnectRoutineFilter = new Predicate<TrackerBaseTask>() {
        @Override
        public boolean apply(@Nullable TrackerBaseTask task) {
            return (task instanceof TrackerPostConnectTask) && task.isPending() && task.isRoutine();
        }
    };
    /**
     * Pending routines of the post-unlock kind are started only by startAllPostUnlockRoutines,
     * which runs after the unlock chain has ended.
     */
    private static final Predicate<TrackerBaseTask> PendingPostUnlockRoutineFilter = new Predicate<TrackerBaseTask>() {
        @Override
        public boolean apply(@Nullable TrackerBaseTask task) {
            return (task instanceof TrackerPostUnlockedTask) && task.isPending() && task.isRoutine();
        }
    };
    /**
     * firstPendingPostConnect uses this filter to build the sequential connect chain. Routines are
     * excluded, so a routine never delays onConnected.
     */
    private static final Predicate<TrackerBaseTask> PendingPostConnectTaskFilter = new Predicate<TrackerBaseTask>() {
        @Override
        public boolean apply(@Nullable TrackerBaseTask task) {
            return (task instanceof TrackerPostConnectTask) && task.isPending() && !task.isRoutine();
        }
    };

    /**
     * This is the counterpart for the unlock chain, read by firstPendingPostUnlock after each
     * accepted unlock or post-unlock response.
     */
    private static final Predicate<TrackerBaseTask> PendingPostUnlockTaskFilter = new Predicate<TrackerBaseTask>() {
        @Override
        public boolean apply(@Nullable TrackerBaseTask task) {
            return (task instanceof TrackerPostUnlockedTask) && task.isPending() && !task.isRoutine();
        }
    };

    /**
     * Matches any pending task, routine or not, and backs the pending-task count and queries.
     * Started and done tasks are not counted, and a null entry never matches.
     */
    private static final Predicate<TrackerBaseTask> PendingTaskFilter = new Predicate<TrackerBaseTask>() {
        @Override
        public boolean apply(@Nullable TrackerBaseTask task) {
            return (task != null) && task.isPending();
        }
    };
    /**
     * This flag is read only in onTrackerConnected, so a change takes effect from the next
     * connection. When true, each connection inserts a TrackerTimeTask at the front of the
     * address's queue, and resetPostConnectTasks removes it again on disconnect.
     */
    private boolean mAutoSendTime = true;

    private final Context mContext;
    private final BleDeviceController mController;
    private final TrackerBleSettings mSettings;
    private final TrackerControllerHandler mHandler;

    /**
     * Per-address flags keyed by the MAC string. A missing key reads as false through isUnlocked
     * and isInLowPowerMode, and setDisconnectedState writes false to both.
     */
    private final Map<String, Boolean> mUnlocked;
    private final Map<String, Boolean> mConnectionLowPower;
    /**
     * A null or missing entry makes unlock, setTime, battery, activity, BSSID and packet-ack
     * requests return false before anything is sent. setUnlocked(mac, key, false) stores whatever
     * key it is given, including null.
     */
    private final Map<String, byte[]> mPrivateKeys;
    private final Map<String, TrackerBatteryStatus> mBatteryStatus;
    /**
     * Holds one UpdateController per address. Each is created on first use in
     * readFirmwareUpdateStatus and kept after disconnects; only its connections are closed. The
     * creation check and put run inside a block synchronized on this map.
     */
    private final Map<String, UpdateController> mUpdateControllers;
    /**
     * Ordered task lists per address, shared by post-connect tasks, post-unlock tasks and
     * routines. Guava's synchronized multimap guards single calls, but iterating a get() view
     * needs a block synchronized on the multimap itself, as most readers here do.
     */
    private final ListMultimap<String, TrackerBaseTask> mPostConnectTasks;

    /**
     * The owner is pushed to the device controller and to every UpdateController when it is
     * created or rechecked. toString shows it only when it is non-empty.
     */
    private String mOwner = null;
    private TrackerControllerCB mListener = null;

    /**
     * Both update outcomes first close the address's UpdateController connections, if a controller
     * exists, then pass the version and firmware id unchanged to the listener.
     */
    private final UpdateControllerCB mTrackerUpdateCB = new UpdateControllerCB() {
        @Override
        public void onUpdate(BleDevice device, String version, long firmwareID) {
            String mac = device.getAddress();
            UpdateController controller = mUpdateControllers.get(mac);
            if (controller != null) {
                controller.closeConnections();
            }
            if (mListener != null) {
                mListener.onFirmwareUpdate(device, version, firmwareID);
            }
        }

        @Override
        public void onUpdateAvailable(BleDevice device, String version, long firmwareID) {
            String mac = device.getAddress();
            UpdateController controller = mUpdateControllers.get(mac);
            if (controller != null) {
                controller.closeConnections();
            }
            if (mListener != null) {
                mListener.onFirmwareUpdateAvailable(device, version, firmwareID);
            }
        }
    };

    /**
     * Only the application context is stored, so a passed activity is not retained. The handler
     * and all maps start empty, and the two shared collections are synchronized wrappers.
     */
    TrackerOps(Context context, BleDeviceController controller, TrackerBleSettings settings) {
        mUnlocked = new HashMap<>();
        mConnectionLowPower = new HashMap<>();
        mPrivateKeys = new HashMap<>();
        mBatteryStatus = new HashMap<>();
        mHandler = new TrackerControllerHandler();
        mUpdateControllers = Collections.synchronizedMap(new HashMap<String, UpdateController>());
        mPostConnectTasks = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, TrackerBaseTask>create());

        mController = controller;
        mContext = context.getApplicationContext();
        mSettings = settings;
    }

    @Override
    @NonNull
    public String toString() {
        // The owner is added only when set and non-empty. The hex hashCode tells instances apart
        // in the many log lines that append this object.
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        if ((mOwner != null) && !mOwner.isEmpty())
            helper.add("owner", mOwner);
        helper.add("this", Integer.toHexString(hashCode()));
        return helper.toString();
    }

    /**
     * This object is registered as the controller's callback before the controller resumes, so
     * events raised while resuming reach these handlers.
     */
    synchronized void onResume() {
        mController.setListener(this).onResume();
    }

    /**
     * The callback is detached before the controller is destroyed, so no further events arrive
     * here. Every discovered address then has its state reset exactly as on a disconnect, and null
     * addresses are skipped.
     */
    synchronized void onDestroy() {
        mController.setListener(null).onDestroy();

        for (String mac : mController.getDiscoverAddresses()) {
            if (mac == null) continue;

            setDisconnectedState(mac);
        }
    }

    /**
     * Bluetooth on and off, discovery, timeout and RSSI events are not interpreted here. They pass
     * straight to the listener when one is set and are otherwise dropped.
     */
    @Override
    public void onBTDisabled() {
        if (mListener != null) {
            mListener.onBTDisabled();
        }
    }

    @Override
    public void onBTEnabled() {
        if (mListener != null) {
            mListener.onBTEnabled();
        }
    }

    @Override
    public void onDiscoverAdvertiseOnly(BleDevice device) {
        if (mListener != null) {
            mListener.onDiscoverAdvertiseOnly(device);
        }
    }

    @Override
    public void onDiscoverServicesTimeout(BleDevice device) {
        if (mListener != null) {
            mListener.onDiscoverServicesTimeout(device);
        }
    }

    @Override
    public void onConnectTimeout(BleDevice device) {
        if (mListener != null) {
            mListener.onConnectTimeout(device);
        }
    }

    /**
     * Connection events are routed to private handlers, which update per-address state before the
     * listener hears of them.
     */
    @Override
    public void onConnected(BleDevice device) {
        onTrackerConnected(device);
    }

    @Override
    public void onDisconnected(BleDevice device) {
        onTrackerDisconnected(device);
    }

    @Override
    public void onConnectionFailed(BleDevice device) {
        onTrackerConnectionFailed(device);
    }

    /**
     * A started task bound to this characteristic claims the response first. It is marked done
     * before its handler runs, so that handler's next-task lookup cannot pick it again. The
     * routine flag is tested before the class, so a routine post-unlock task goes to the routine
     * handler. Without a matching task, the UUID picks a protocol handler, and anything unmatched
     * reaches the listener unparsed.
     */
    @Override
    public void onWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        Optional<TrackerBaseTask> optional = firstStartedTask(device.getAddress(), characteristic);
        if (optional.isPresent()) {
            TrackerBaseTask task = optional.get();
            task.setDone();
            if (task.isRoutine()) {
                onTrackerPostConnectRoutineResponse(device, task, characteristic);
            } else if (task instanceof TrackerPostUnlockedTask) {
                onTrackerPostUnlockTaskResponse(device, task, characteristic);
            } else if (task instanceof TrackerPostConnectTask) {
                onTrackerPostConnectTaskResponse(device, task, characteristic);
            }
        } else if (isSecureAuth(characteristic)) {
            onTrackerSecureAuthWriteResponse(device, characteristic);
        } else if (isSecureTime(characteristic)) {
            onTrackerTimeWriteResponse(device, characteristic);
        } else if (isSecureTLVCmd(characteristic)) {
            onTrackerWriteTLVResponse(device, characteristic);
        } else if (isSecureMode(characteristic)) {
            onTrackingModeWriteResponse(device, characteristic);
        } else if (mListener != null) {
            mListener.onWriteResponse(device, characteristic);
        }
    }

    /**
     * When a started task matches, the failure goes straight to the listener and the task stays in
     * its started state. It becomes pending again only through resetPostConnectTasks on
     * disconnect. Otherwise routing follows the same UUID order as onWriteResponse.
     */
    @Override
    public void onWriteFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        if (firstStartedTask(device.getAddress(), characteristic).isPresent()) {
            if (mListener != null) {
                mListener.onWriteFailed(device, characteristic, status);
            }
        } else if (isSecureAuth(characteristic)) {
            onTrackerSecureAuthWriteFailed(device, characteristic, status);
        } else if (isSecureTime(characteristic)) {
            onTrackerTimeWriteFailed(device, characteristic, status);
        } else if (isSecureTLVCmd(characteristic)) {
            onTrackerWriteTLVFailed(device, characteristic, status);
        } else if (isSecureMode(characteristic)) {
            onTrackingModeWriteFailed(device, status);
        } else if (mListener != null) {
            mListener.onWriteFailed(device, characteristic, status);
        }
    }

    /**
     * Only auth and mode timeouts have their own handlers. Time and TLV-command timeouts fall
     * through to the listener's generic onWriteTimeout.
     */
    @Override
    public void onWriteTimeout(BleDevice device, BluetoothGattCharacteristic characteristic) {
        if (firstStartedTask(device.getAddress(), characteristic).isPresent()) {
            if (mListener != null) {
                mListener.onWriteTimeout(device, characteristic);
            }
        } else if (isSecureAuth(characteristic)) {
            onTrackerSecureAuthWriteTimeout(device, characteristic);
        } else if (isSecureMode(characteristic)) {
            onTrackingModeWriteTimeout(device);
        } else if (mListener != null) {
            mListener.onWriteTimeout(device, characteristic);
        }
    }

    /**
     * Follows the same task-first rule as onWriteResponse. The difference is that any non-routine
     * task that is not a post-unlock task goes to the post-connect handler without a class check.
     * Device-information reads match the fixed UUIDs, and an update-status read is handled as
     * firmware info.
     */
    @Override
    public void onReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        Optional<TrackerBaseTask> optional = firstStartedTask(device.getAddress(),
                                                              characteristic);
        if (optional.isPresent()) {
            TrackerBaseTask task = optional.get();
            task.setDone();
            if (task.isRoutine()) {
                onTrackerPostConnectRoutineResponse(device, task, characteristic);
            } else if (task instanceof TrackerPostUnlockedTask) {
                onTrackerPostUnlockTaskResponse(device, task, characteristic);
            } else {
                onTrackerPostConnectTaskResponse(device, task, characteristic);
            }
        } else if (isSecureAuth(characteristic)) {
            onTrackerSecureAuthReadResponse(device, characteristic);
        } else if (isSecureBattery(characteristic)) {
            onTrackerReadBatteryResponse(device, characteristic);
        } else if (isSecureTLVStatus(characteristic)) {
            onTrackerReadTLVStatusResponse(device, characteristic);
        } else if (isHwRevision(characteristic)) {
            onTrackerHwRevisionReadResponse(device, characteristic);
        } else if (isSerialNumber(characteristic)) {
            onTrackerSerialNumberReadResponse(device, characteristic);
        } else if (isUpdateStatus(characteristic)) {
            onTrackerFirmwareInfoResponse(device, characteristic);
        } else if (isSecureMode(characteristic)) {
            onTrackingModeReadResponse(device, characteristic);
        } else if (mListener != null) {
            mListener.onReadResponse(device, characteristic);
        }
    }

    /**
     * Failure routing mirrors onReadResponse. The update-status and mode failures pass on only the
     * status code, not the characteristic.
     */
    @Override
    public void onReadFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        if (firstStartedTask(device.getAddress(), characteristic).isPresent()) {
            if (mListener != null) {
                mListener.onReadFailed(device, characteristic, status);
            }
        } else if (isSecureAuth(characteristic)) {
            onTrackerSecureAuthReadFailed(device, characteristic, status);
        } else if (isSecureBattery(characteristic)) {
            onTrackerReadBatteryFailed(device, characteristic, status);
        } else if (isSecureTLVStatus(characteristic)) {
            onTrackerReadTLVStatusFailed(device, characteristic, status);
        } else if (isHwRevision(characteristic)) {
            onTrackerHwRevisionReadFailed(device, characteristic, status);
        } else if (isSerialNumber(characteristic)) {
            onTrackerSerialNumberReadFailed(device, characteristic, status);
        } else if (isUpdateStatus(characteristic)) {
            onTrackerFirmwareInfoFailed(device, status);
        } else if (isSecureMode(characteristic)) {
            onTrackingModeReadFailed(device, status);
        } else if (mListener != null) {
            mListener.onReadFailed(device, characteristic, status);
        }
    }


    /**
     * Notifications are never matched against queued tasks. Stream, location-status, journal and
     * TLV-status values each have a handler, and everything else goes to the listener.
     */
    @Override
    public void onCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
        if (isSecureStream(characteristic)) {
            onTrackerSecureStreamData(device, characteristic);
        } else if (isSecureLocationStatus(characteristic)) {
            onTrackerSecureLocationStatus(device, characteristic);
        } else if (isSecureJournal(characteristic)) {
            onTrackerSecureJournalData(device, characteristic);
        } else if (isSecureTLVStatus(characteristic)) {
            onTrackerTLVStatusNotification(device, characteristic);
        } else if (mListener != null) {
            mListener.onCharacteristicChanged(device, characteristic);
        }
    }

    @Override
    public void onRssiChanged(BleDevice device) {
        if (mListener != null) {
            mListener.onRssiChanged(device);
        }
    }

    /**
     * Sets the owner here and on the device controller together. Existing UpdateControllers take
     * the new owner only on their next readFirmwareUpdateStatus call.
     */
    synchronized TrackerOps setOwner(String owner) {
        mOwner = owner;
        mController.setOwner(owner);
        return this;
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one. Passing null silences
     * every forward guarded by the null checks in this class.
     */
    synchronized TrackerOps setListener(TrackerControllerCB listener) {
        mListener = listener;
        return this;
    }

    /**
     * Returns false when no listener is set; otherwise it returns the listener's answer.
     */
    boolean onBackgroundStarting(Context context, TrackerBackgroundController controller) {
        return (mListener != null) && mListener.onBackgroundStarting(context, controller);
    }

    boolean onBackgroundStopping(Context context, TrackerBackgroundController controller) {
        return (mListener != null) && mListener.onBackgroundStopping(context, controller);
    }

    void onBackgroundCancelled(Context context, TrackerBackgroundController controller) {
        if (mListener != null) {
            mListener.onBackgroundCancelled(context, controller);
        }
    }

    /**
     * Builds probe parameters from the secure service, its TLV command and status characteristics,
     * and the MTU already recorded in settings, then hands them to the controller for this
     * address. onTrackerConnected later records the device MTU the first time probing is supported
     * and no value is stored yet.
     */
    synchronized TrackerOps withMtuProbing(@NonNull String mac, boolean supported) {
        BleDeviceMtuProbeParams params = BleDeviceMtuProbeParams.builder()
                                                                .setMtuVerified(mSettings.getBleMtuProbed())
                                                                .setSupported(supported)
                                                                .setService(mSettings.getBleSecureServiceUUID())
                                                                .setCmdCharacteristic(mSettings.getBleSecureTLVCmdUUID())
                                                                .setStatusCharacteristic(mSettings.getBleSecureTLVStatusUUID())
                                                                .setEchoCmd(17)
                                                                .setEchoTlvType(13)
                                                                .setMtuReadCmd(16)
                                                                .setMtuReadTlvType(12)
                                                                .build();
        mController.withMtuProbing(mac, params);
        return this;
    }

    synchronized TrackerOps setAutoSendTime(boolean autoSendTime) {
        mAutoSendTime = autoSendTime;
        return this;
    }

    /**
     * Tasks are appended, so they run in insertion order, and adding the same task twice puts it
     * in the list twice. Post-connect and post-unlock tasks share this list and are told apart by
     * their class.
     */
    synchronized TrackerOps addPostConnectTask(String mac, @NonNull TrackerBaseTask task) {
        mPostConnectTasks.put(mac, task);
        return this;
    }

    /**
     * The task is marked as a routine before it is queued. The sequential filters therefore skip
     * it, and it starts with the other routines once its chain completes.
     */
    synchronized TrackerOps addPostConnectRoutine(String mac, @NonNull TrackerBaseTask task) {
        task.setRoutine();
        mPostConnectTasks.put(mac, task);
        return this;
    }

    /**
     * Removes every queued task for the address, including the time task added on connect.
     */
    synchronized TrackerOps clearPostConnectTasks(String mac) {
        mPostConnectTasks.removeAll(mac);
        return this;
    }

    /**
     * Locks this object and then the multimap, iterating the view under the multimap lock as Guava
     * requires. Returns true if any task for the address is pending.
     */
    synchronized boolean hasPendingTasks(String address) {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(address))
                                 .anyMatch(PendingTaskFilter);
        }
    }

    /**
     * Unlike hasPendingTasks, this does not lock this object, but it still holds the multimap lock
     * while counting. An unknown address gives an empty view and a count of 0.
     */
    int getPendingTaskCount(String address) {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(address))
                                 .filter(PendingTaskFilter)
                                 .size();
        }
    }

    /**
     * Checks every address's tasks and returns true if any one of them is pending.
     */
    synchronized boolean hasPendingTasks() {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.values())
                                 .anyMatch(PendingTaskFilter);
        }
    }

    <T extends TrackerBaseTask> Optional<T> getTask(String address,
                                                    final UUID characteristic,
                                                    Class<T> clazz) {
        // Returns the first task of the requested class bound to the characteristic, in queue
        // order and in any state. filter(clazz) both drops other classes and casts the rest to T.
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(address))
                                 .filter(clazz)
                                 .firstMatch(new Predicate<T>() {
                                     @Override
                                     public boolean apply(T task) {
                                         return task.isOnCharacteristic(characteristic);
                                     }
                                 });
        }
    }

    /**
     * Handler work posted under the address token is dropped first, so delayed reads and tasks
     * from the ended connection do not fire later. All tasks go back to pending so they rerun on
     * the next connect. The update controller has its connections closed but stays in the map.
     */
    synchronized TrackerOps setDisconnectedState(String mac) {
        mHandler.removeCallbacksAndMessages(mac);

        setUnlocked(mac, false);
        setConnectionLowPower(mac, false);
        resetPostConnectTasks(mac);
        mBatteryStatus.remove(mac);

        UpdateController controller = mUpdateControllers.get(mac);
        if (controller != null) {
            controller.closeConnections();
        }
        return this;
    }

    private void setConnectionLowPower(String mac, boolean lowPower) {
        mConnectionLowPower.put(mac, lowPower);
    }

    /**
     * Checks only the preconditions and schedules the secure auth read. A true return means the
     * read was scheduled, not that the unlock worked. The outcome arrives later as onUnlocked,
     * onUnlockFailed, onReadSecureAuthInvalid or onUnlockTimeout.
     */
    synchronized boolean unlock(String mac) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to unlock while not connected to " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG, "Request to unlock while keys not set for " + mac + " - " + this);
            return false;
        }
        sendTrackerReadSecureAuth(mac);
        return true;
    }

    /**
     * Writes the current epoch seconds to the secure time characteristic at once. The UTC-offset
     * command follows from onTrackerTimeWriteResponse when this write succeeds.
     */
    synchronized boolean setTime(String mac) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to set tracker time while not connected to " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG, "Request to set tracker time while keys not set for " + mac + " - " + this);
            return false;
        }
        sendTrackerCurrentTime(mac);
        return true;
    }

    /**
     * A status counts as present only with a positive voltage and a temperature other than -999.
     * That is the same value getBatteryTemperature returns when nothing is cached.
     */
    boolean hasBatteryStatus(String mac) {
        TrackerBatteryStatus status = mBatteryStatus.get(mac);
        return (status != null) && (status.getVoltage() > 0) && (status.getTemperature() != -999);
    }

    /**
     * Returns false when nothing is cached. The cache is filled by battery reads and battery
     * notifications, and cleared on disconnect.
     */
    boolean hasBatteryCharging(String mac) {
        TrackerBatteryStatus status = mBatteryStatus.get(mac);
        return (status != null) && status.isCharging();
    }

    /**
     * Returns 0 millivolts when no status is cached, which also fails the voltage test in
     * hasBatteryStatus.
     */
    int getBatteryVoltage(String mac) {
        TrackerBatteryStatus status = mBatteryStatus.get(mac);
        return (status == null) ? 0 : status.getVoltage();
    }

    int getBatteryTemperature(String mac) {
        TrackerBatteryStatus status = mBatteryStatus.get(mac);
        return (status == null) ? -999 : status.getTemperature();
    }

    /**
     * Makes the same connection and key checks as setTime. The acknowledgement is a TLV command,
     * and its confirmation arrives as onNetworkPacketAckSent.
     */
    synchronized boolean sendNetworkPacketAck(String mac, byte[] id, boolean success) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to set tracker time while not connected to " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG, "Request to set tracker time while keys not set for " + mac + " - " + this);
            return false;
        }
        sendTrackerNetworkPacketAck(mac, id, success);
        return true;
    }

    /**
     * Each predicate compares the characteristic's UUID with one configured in mSettings. Routing
     * therefore depends on the settings values and ignores which service the characteristic
     * belongs to.
     */
    boolean isSecureAuth(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureAuthUUID());
    }

    boolean isSecureBound(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureBoundUUID());
    }

    boolean isSecureMode(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureModeUUID());
    }

    boolean isSecureBattery(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureBatteryUUID());
    }

    boolean isSecureRing(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureRingUUID());
    }

    boolean isSecureTime(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureTimeUUID());
    }

    boolean isSecureTLVCmd(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureTLVCmdUUID());
    }

    boolean isSecureTLVStatus(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureTLVStatusUUID());
    }

    boolean isSecureJournal(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureJournalUUID());
    }

    private boolean isSecureStream(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureStreamUUID());
    }

    private boolean isSecureLocationStatus(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleSecureLocationStatusUUID());
    }

    boolean isUpdateStatus(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleUpdateStatusUUID());
    }

    boolean isUpdateCmd(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleUpdateCmdUUID());
    }

    boolean isConsole(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getBleConsoleLogUUID());
    }

    /**
     * These two compare against the fixed device-information UUIDs rather than against settings.
     */
    boolean isSerialNumber(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSerialNumberUUID);
    }

    boolean isHwRevision(@NonNull BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mHwRevisionUUID);
    }

    /**
     * Support checks ask the controller whether the address's discovered services include the
     * given service and characteristic pair.
     */
    boolean hasSerialNumberSupport(String mac) {
        return mController.hasSupportFor(mac, mDeviceInfoSrvUUID, mSerialNumberUUID);
    }

    boolean hasHwRevisionSupport(String mac) {
        return mController.hasSupportFor(mac, mDeviceInfoSrvUUID, mHwRevisionUUID);
    }

    boolean hasSupportFor(String mac, @NonNull UUID service, @NonNull UUID characteristic) {
        return mController.hasSupportFor(mac, service, characteristic);
    }

    boolean hasSupportFor(String mac, @NonNull UUID service) {
        return mController.hasSupportFor(mac, service);
    }

    boolean hasConsoleSupport(String mac) {
        return mController.hasSupportFor(mac, mSettings.getBleConsoleServiceUUID(), mSettings.getBleConsoleLogUUID());
    }

    /**
     * LPWAN and BSSID support both reduce to whether the secure TLV command characteristic is
     * present, so these three helpers only negate or repeat one answer per address.
     */
    private boolean hasNoLoraSupport(String macAddr) {
        return !hasTLVCmdSupport(macAddr);
    }

    private boolean hasNoSigfoxSupport(String macAddr) {
        return !hasTLVCmdSupport(macAddr);
    }

    private boolean hasBSSIDSupport(String macAddr) {
        return hasTLVCmdSupport(macAddr);
    }

    private boolean hasTLVCmdSupport(String mac) {
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID tlvCmdUUID = mSettings.getBleSecureTLVCmdUUID();
        return mController.hasSupportFor(mac, serviceUUID, tlvCmdUUID);
    }

    /**
     * Stores the key as given. A null key is stored too, which makes the later key checks fail for
     * that address.
     */
    synchronized void setPrivateKey(String mac, byte[] key) {
        mPrivateKeys.put(mac, key);
    }

    private byte[] getPrivateKey(String mac) {
        return mPrivateKeys.get(mac);
    }

    /**
     * This private variant sets only the flag and leaves the key in place. It is used on
     * disconnect and after a successful unlock.
     */
    private synchronized TrackerOps setUnlocked(String mac, boolean unlocked) {
        mUnlocked.put(mac, unlocked);
        return this;
    }

    /**
     * Refuses to mark an address unlocked with a null or empty key; it logs and leaves both the
     * flag and the key unchanged. Locking, with unlocked false, always succeeds and also replaces
     * the key, so passing null there clears it.
     */
    synchronized TrackerOps setUnlocked(String mac, byte[] key, boolean unlocked) {
        if (unlocked && ((key == null) || (key.length <= 0))) {
            Log.e(DTAG,
                    "Request to set unlocked state with invalid key for " + mac + " - " + this);
        } else {
            mUnlocked.put(mac, unlocked);
            setPrivateKey(mac, key);
        }
        return this;
    }

    /**
     * An unknown address reads as locked.
     */
    boolean isUnlocked(String mac) {
        Boolean unlocked = mUnlocked.get(mac);
        return (unlocked != null) && unlocked;
    }

    /**
     * Reads the TLV status characteristic at once, with no key check.
     * onTrackerReadTLVStatusResponse then dispatches the result by the parsed TLV type.
     */
    boolean readTLVStatus(String mac) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to send Echo while not connected to " + mac + " - " + this);
            return false;
        }
        sendTrackerReadTLVStatus(mac);
        return true;
    }

    /**
     * Checks connection, then TLV support, then the key, and writes the request command. The
     * reports come back through a TLV status read, which onTrackerWriteTLVResponse schedules for
     * response types it does not handle itself.
     */
    boolean readActivityReports(String mac, long timestamp) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request read activity reports while not connected to " + mac + " - " + this);
            return false;
        } else if (!hasTLVCmdSupport(mac)) {
            Log.e(DTAG, "Activity reports not supported by " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG, "Request read activity reports while keys not set " + mac + " - " + this);
            return false;
        }
        sendReadActivityReports(mac, timestamp);
        return true;
    }

    /**
     * Unlike readActivityReports, this sends no command. It makes the same three checks and then
     * only reads the TLV status characteristic.
     */
    boolean readActivityReportsStatus(String mac) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request read activity reports " +
                    " status while not connected to " +
                    mac +
                    " - " +
                    this);
            return false;
        } else if (!hasTLVCmdSupport(mac)) {
            Log.e(DTAG, "Activity reports not supported by " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG,
                    "Request read activity reports status while keys not set " +
                    mac +
                    " - " +
                    this);
            return false;
        }
        sendTrackerReadTLVStatus(mac);
        return true;
    }

    /**
     * Logs at error level when not connected and at warning level when unsupported. Both cases
     * return false without scheduling anything.
     */
    boolean readHwRevision(String mac) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request read HwRevision while not connected for " + mac + " - " + this);
            return false;
        } else if (!mController.hasSupportFor(mac, mDeviceInfoSrvUUID, mHwRevisionUUID)) {
            Log.w(DTAG,
                    "Request read HwRevision while not supported by " + mac + " - " + this);
            return false;
        }
        sendTrackerReadHwRevision(mac);
        return true;
    }

    boolean readSerialNumber(String mac) {
        if (!mController.isConnected(mac)) {
            Log.w(DTAG,
                    "Request read SerialNumber while not connected to " + mac + " - " + this);
            return false;
        } else if (!mController.hasSupportFor(mac, mDeviceInfoSrvUUID, mSerialNumberUUID)) {
            Log.w(DTAG,
                    "Request read SerialNumber while not supported by " + mac + " - " + this);
            return false;
        }
        sendTrackerReadSerialNumber(mac);
        return true;
    }

    /**
     * The battery read goes out at once. onTrackerReadBatteryResponse caches the parsed result
     * only when it is valid.
     */
    boolean readBattery(String mac) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to read battery status while not connected to " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG,
                    "Request to read battery status while keys not set for " + mac + " - " + this);
            return false;
        }
        sendTrackerReadBattery(mac);
        return true;
    }

    /**
     * Enables or disables notifications on the TLV status characteristic. Only a successful enable
     * schedules onStatusNotificationsEnabled, 350 ms later under the address token. The device is
     * looked up again when the runnable fires, so a device gone by then gets no callback.
     * Disabling reports nothing beyond the return value.
     */
    boolean enableStatusNotifications(final String mac, boolean enable) {
        byte[] key = getPrivateKey(mac);
        String action = (enable) ? "enable" : "disable";
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to " +
                    action +
                    " status notifications while not connected to " +
                    mac +
                    " - " +
                    this);
            return false;
        } else if (key == null) {
            Log.e(DTAG,
                    "Request to " +
                    action +
                    " status notifications while keys not set for " +
                    mac +
                    " - " +
                    this);
            return false;
        }

        UUID service = mSettings.getBleSecureServiceUUID();
        UUID statusUUID = mSettings.getBleSecureTLVStatusUUID();
        boolean success = mController.enableNotification(mac, service, statusUUID, enable);
        if (success && enable) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    BleDevice device = mController.getBleDevice(mac);
                    if ((mListener != null) && (device != null)) {
                        mListener.onStatusNotificationsEnabled(device);
                    }
                }
            };
            mHandler.postRunnableDelayed(runnable, mac, 350L);
        }
        return success;
    }

    /**
     * Creates and resumes one UpdateController per address on first use, with vibration off and
     * the shared update callback. This happens under the map's lock, so concurrent callers cannot
     * create two controllers. Every call, whether the controller is new or reused, applies the
     * current owner and firmware URL, clears earlier state and starts a check. It returns true
     * without checking the connection.
     */
    boolean readFirmwareUpdateStatus(String mac, String firmwareUrl) {
        Log.i(DTAG, "Request to read firmware status for " + mac);
        synchronized (mUpdateControllers) {
            UpdateController controller = mUpdateControllers.get(mac);
            if (controller == null) {
                TrackerUpdateSettings settings = TrackerUpdateSettings.allocate(mSettings);
                controller = new UpdateController(mContext, settings, mac, firmwareUrl, false)
                        .setOwner(mOwner)
                        .setVibrate(false)
                        .setListener(mTrackerUpdateCB)
                        .onResume();
                mUpdateControllers.put(mac, controller);
            }
            controller.setOwner(mOwner).setFirmwareUrl(firmwareUrl).clear().check();
        }
        return true;
    }

    /**
     * Reads the update-status characteristic directly. onTrackerFirmwareInfoResponse parses the
     * raw value with FirmwareStatusCore.
     */
    boolean readFirmwareInfo(String mac) {
        if (!mController.isConnected(mac)) {
            Log.w(DTAG,
                    "Request read firmware info while not connected to " + mac + " - " + this);
            return false;
        }
        sendTrackerReadFirmwareInfo(mac);
        return true;
    }

    /**
     * Stores the requested mode and parameters as the address's handler tag, then reads the
     * current mode first. onTrackingModeReadResponse finds the tag, merges the values through
     * TrackingModeTag.update and writes the result. The new tag replaces any other in-flight tag
     * for the address.
     */
    boolean setTrackingMode(String mac, int mode, byte[] params) {
        if (!mController.isConnected(mac)) {
            Log.w(DTAG,
                    "Request to set tracking mode while not connected to " + mac + " - " + this);
            return false;
        }
        TrackingModeTag tag = new TrackingModeTag(mac, mode, params);
        mHandler.seTag(mac, tag);

        return readTrackingMode(mac);
    }

    /**
     * Without a pending TrackingModeTag, the result of this read is reported as onTrackingModeRead
     * instead of being written back.
     */
    boolean readTrackingMode(String mac) {
        if (!mController.isConnected(mac)) {
            Log.w(DTAG,
                    "Request to read tracking mode while not connected to " + mac + " - " + this);
            return false;
        }
        Log.i(DTAG, "Start reading tracking mode from " + mac + " - " + this);
        return readCharacteristic(mac,
                                  mSettings.getBleSecureServiceUUID(),
                                  mSettings.getBleSecureModeUUID());
    }

    /**
     * Checks run in order: connection, TLV support, non-empty id and key, then a non-negative
     * region; datarate is not checked. Hex parsing happens in sendTrackerWriteSigfoxConfig, which
     * this method calls directly, so malformed id or key text throws out of this method instead of
     * returning false.
     */
    boolean setSigfoxConfig(String mac,
                            String id,
                            String key,
                            int region,
                            int datarate) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to set sigfox config while not connected to " + mac + " - " + this);
            return false;
        } else if (hasNoSigfoxSupport(mac)) {
            Log.e(DTAG, "sigfox not supported by " + mac + " - " + this);
            return false;
        } else if ((id == null) || id.isEmpty()) {
            Log.e(DTAG, "Invalid sigfox ID supplied: " + id + " for " + mac + " - " + this);
            return false;
        } else if ((key == null) || key.isEmpty()) {
            Log.e(DTAG, "Invalid app key supplied: " + key + " for " + mac + " - " + this);
            return false;
        } else if (region < 0) {
            Log.e(DTAG, "Invalid region supplied: " + region + " for " + mac + " - " + this);
            return false;
        }
        sendTrackerWriteSigfoxConfig(mac, id, key, region, datarate);
        return true;
    }

    /**
     * appEui may be null, in which case no AppEUI field is sent. A non-null value must pass
     * TrackerTlvLPWANConfig.isAppeui. appKey and devAddr are not validated here.
     */
    boolean setLoraConfig(String mac,
                          String appEui,
                          String appKey,
                          String devAddr,
                          int region) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to set lora while not connected to " + mac + " - " + this);
            return false;
        } else if (hasNoLoraSupport(mac)) {
            Log.e(DTAG, "Lora region not supported by " + mac + " - " + this);
            return false;
        } else if ((appEui != null) && !TrackerTlvLPWANConfig.isAppeui(appEui)) {
            Log.e(DTAG, "Invalid appeui supplied: " + appEui + " for " + mac + " - " + this);
            return false;
        } else if (region < 0) {
            Log.e(DTAG, "Invalid region supplied: " + region + " for " + mac + " - " + this);
            return false;
        }
        sendTrackerWriteLoraConfig(mac, appEui, appKey, devAddr, region);
        return true;
    }

    /**
     * The blob is hex text, and a null result from BinaryUtil.unhexlify rejects it. Valid bytes
     * are sent as a chunked stream sized to the connection's MTU.
     */
    boolean setNetworkConfig(String mac, @NonNull String blob) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to set network config while not connected to " + mac + " - " + this);
            return false;
        } else if (blob.isEmpty()) {
            Log.e(DTAG, "Invalid blob supplied: " + blob + " for " + mac + " - " + this);
            return false;
        }
        byte[] data = BinaryUtil.unhexlify(blob);
        if (data == null) {
            Log.e(DTAG, "Invalid network config hex blog supplied");
            return false;
        }

        sendTrackerWriteNetworkBlob(mac, data);
        return true;
    }

    /**
     * Both helpers reduce to the TLV-command check, so this rejects exactly the trackers without
     * the TLV command characteristic.
     */
    boolean resetNetworkConfig(String mac) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to reset network config while not connected to " + mac + " - " + this);
            return false;
        } else if (hasNoLoraSupport(mac) && hasNoSigfoxSupport(mac)) {
            Log.e(DTAG,
                    "Request to reset network config while not support by " + mac + " - " + this);
            return false;
        }
        sendTrackerResetNetworkConfig(mac);
        return true;
    }

    /**
     * Makes the same checks as readActivityReports. A since value of 0 or less leaves out the
     * timestamp field.
     */
    boolean readActivities(String mac, long since) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to read activities while not connected to " + mac + " - " + this);
            return false;
        } else if (!hasTLVCmdSupport(mac)) {
            Log.e(DTAG, "Activities not supported by " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG,
                    "Request to read activities while keys not set for " + mac + " - " + this);
            return false;
        }
        sendReadActivities(mac, since);
        return true;
    }

    /**
     * The request only starts the stream. The follow-up status read returns stream info, and
     * stream notifications then carry the data.
     */
    boolean readActivityStream(String mac, long since) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to read activity stream while not connected to " +
                    mac +
                    " - " +
                    this);
            return false;
        } else if (!hasTLVCmdSupport(mac)) {
            Log.e(DTAG, "Activity stream not supported by " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG,
                    "Request to read activity stream while keys not set for " +
                    mac +
                    " - " +
                    this);
            return false;
        }
        sendReadActivityStream(mac, since);
        return true;
    }

    /**
     * Requires the unlocked flag rather than a key. Journal data then arrives as notifications
     * until an empty one ends it and turns notifications off.
     */
    boolean readJournal(String mac) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to read journal while not connected to " + mac + " - " + this);
            return false;
        } else if (!isUnlocked(mac)) {
            Log.e(DTAG, "Request to read journal while not unlocked " + mac + " - " + this);
            return false;
        }
        return enableJournalDataNotification(mac, true);
    }


    /**
     * The key is checked before BSSID support here, unlike the activity requests. Only the length
     * of bssid is validated: 17 characters fits six colon-separated hex pairs such as
     * AA:BB:CC:DD:EE:FF. Decoding happens in sendTrackerWriteBSSID.
     */
    boolean sendBSSID(String mac, @NonNull String bssid) {
        byte[] key = getPrivateKey(mac);
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to send BSSID while not connected to " + mac + " - " + this);
            return false;
        } else if (key == null) {
            Log.e(DTAG, "Request to send BSSID while keys not set for " + mac + " - " + this);
            return false;
        } else if (!hasBSSIDSupport(mac)) {
            Log.e(DTAG, "BSSID not supported by " + mac + " - " + this);
            return false;
        } else if (bssid.length() != 17) {
            Log.e(DTAG, "Invalid BSSID supplied: " + bssid + " for " + mac + " - " + this);
            return false;
        }
        sendTrackerWriteBSSID(mac, bssid);
        return true;
    }

    /**
     * No key is required. The echo payload is sized from the current MTU in sendTrackerEcho.
     */
    boolean sendEcho(String mac) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to send Echo while not connected to " + mac + " - " + this);
            return false;
        }
        sendTrackerEcho(mac);
        return true;
    }

    /**
     * The cached low-power flag is not changed here. It changes only when the tracker's TLV
     * response to this command arrives.
     */
    boolean setConnectionPowerMode(String mac, boolean shouldLowPower) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to set connection power mode while not connected to " +
                    mac +
                    " - " +
                    this);
            return false;
        }
        sendConnectionPowerMode(mac, shouldLowPower);
        return true;
    }

    boolean isInLowPowerMode(String mac) {
        Boolean lowPower = mConnectionLowPower.get(mac);
        return (lowPower != null) && lowPower;
    }

    /**
     * Uncertainty must lie in 0..6 inclusive. Out-of-range values are logged at info level and
     * rejected. The timestamp is only kept in the tag for the later onLocationSent callback and is
     * never written to the tracker.
     */
    boolean sendLocation(String mac, long epochMs, double latitude, double longitude, int uncertainty) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG, "Request to send location while not connected to " + mac + " - " + this);
            return false;
        } else if ((uncertainty < 0) || (uncertainty > 6)) {
            Log.i(DTAG,
                    "Invalid Location uncertainty: " +
                    uncertainty +
                    " for " +
                    mac +
                    " - " +
                    this);
            return false;
        }

        TrackerLocationTag tag = new TrackerLocationTag(epochMs, latitude, longitude, uncertainty);
        sendTrackerLocation(mac, tag);
        return true;
    }

    /**
     * Status must lie in 0..3. The tag stored by sendTrackerLocationStatus lets the shared
     * location TLV response be reported as onLocationStatusSent.
     */
    boolean sendLocationStatus(String mac, int status) {
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to send location status while not connected to " + mac + " - " + this);
            return false;
        } else if ((status < 0) || (status > 3)) {
            Log.i(DTAG, "Invalid location status: " + status + " for " + mac + " - " + this);
            return false;
        }

        sendTrackerLocationStatus(mac, new TrackerLocationStatusTag(status));
        return true;
    }

    /**
     * Toggles notifications on the location-status characteristic. onTrackerSecureLocationStatus
     * parses the incoming values.
     */
    boolean enableLocationStatusNotification(String mac, boolean enable) {
        String action = (enable) ? "Enable" : "Disable";
        if (!mController.isConnected(mac)) {
            Log.e(DTAG,
                    "Request to " +
                    action +
                    " location status notify while not connected to" +
                    mac +
                    " - " +
                    this);
            return false;
        }
        Log.i(DTAG, "Set location notify to " + action + " for " + mac + " - " + this);

        UUID service = mSettings.getBleSecureServiceUUID();
        UUID statusUUID = mSettings.getBleSecureLocationStatusUUID();
        return mController.enableNotification(mac, service, statusUUID, enable);
    }

    /**
     * Returns the first byte of the mode value as an unsigned number, so a byte of 0xFF gives 255.
     * The result is absent for another characteristic or for a null or empty value.
     */
    Optional<Integer> parseTrackingMode(BluetoothGattCharacteristic characteristic) {
        if (!isSecureMode(characteristic)) {
            return Optional.absent();
        }
        byte[] data = characteristic.getValue();
        if ((data == null) || data.length < 1) {
            return Optional.absent();
        }
        return Optional.of(data[0] & 0xFF);
    }

    /**
     * The parameters are every byte after the mode byte. A one-byte value has no parameters and
     * gives absent rather than an empty array.
     */
    Optional<byte[]> parseTrackingModeParams(BluetoothGattCharacteristic characteristic) {
        return (isSecureMode(characteristic)) ? parseTrackingModeParams(characteristic.getValue())
                                              : Optional.<byte[]>absent();
    }

    private Optional<byte[]> parseTrackingModeParams(byte[] data) {
        if ((data != null) && (data.length > 1)) {
            return Optional.of(Arrays.copyOfRange(data, 1, data.length));
        }
        return Optional.absent();
    }

    /**
     * Parses the raw value with TrackerTlvCore and keeps it only when it is the expected subclass.
     * Any other parse result becomes absent.
     */
    Optional<TrackerTlvActivityReports> parseActivityReportsData(BluetoothGattCharacteristic characteristic) {
        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        return (data instanceof TrackerTlvActivityReports) ? Optional
                .of((TrackerTlvActivityReports) data) : Optional
                .<TrackerTlvActivityReports>absent();
    }

    Optional<TrackerTlvEcho> parseEchoData(BluetoothGattCharacteristic characteristic) {
        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        return (data instanceof TrackerTlvEcho) ? Optional.of((TrackerTlvEcho) data)
                                                : Optional.<TrackerTlvEcho>absent();
    }

    /**
     * These are thin pass-throughs to the device controller, with no connection or key checks.
     */
    boolean readCharacteristic(String mac, UUID service, UUID characteristic) {
        return mController.readCharacteristic(mac, service, characteristic);
    }

    boolean writeCharacteristic(String mac, UUID service,
                                UUID characteristic, ByteBuffer value) {
        return mController.writeCharacteristic(mac, service, characteristic, value);
    }

    boolean writeCharacteristic(String mac, UUID service,
                                UUID characteristic, byte[] value) {
        return mController.writeCharacteristic(mac, service, characteristic, value);
    }

    /**
     * The order matters. The MTU is recorded first, then the time routine is inserted at the
     * front, and only then is the first non-routine post-connect task looked up. When such a task
     * exists, onConnected waits until the chain ends in onTrackerPostConnectTaskResponse. With
     * none, the listener hears onConnected now and the routines start.
     */
    private void onTrackerConnected(BleDevice device) {
        String mac = device.getAddress();

        Log.i(DTAG, "Connected to " + mac + " - " + this);

        Optional<BleDeviceMtuProbeParams> optional = mController.getMtuProbing(mac);
        if (optional.isPresent() && optional.get().hasProbingSupported()) {
            // A negative stored MTU means none has been recorded, so the device's MTU is saved
            // only once and kept across connections.
            if (mSettings.getBleMtuProbed() < 0) {
                int mtu = device.getMtu();
                Log.i(DTAG, "Recording Probed MTU: " + mtu);
                mSettings.setBleMtuProbed(mtu);
            }
        }

        if (mAutoSendTime) {
            addTimeTask(mac);
        }

        Optional<TrackerBaseTask> optionalTask = firstPendingPostConnect(mac);
        if (optionalTask.isPresent()) {
            TrackerBaseTask task = optionalTask.get();
            task.setStarted();
            Log.i(DTAG, "Starting " + task + " - " + this);
            // Tasks are Runnables posted with zero delay under the address token. They run on the
            // handler and are dropped by setDisconnectedState.
            mHandler.postRunnableDelayed(task, mac, 0L);
        } else {
            Log.i(DTAG, "No post connect task for " + mac + " - " + this);
            if (mListener != null) {
                mListener.onConnected(device);
            }

            startAllPostConnectRoutines(mac);
        }
    }

    /**
     * State is cleared before the listener is told. The device passed on is looked up again from
     * the controller rather than taken from the callback.
     */
    private void onTrackerDisconnected(BleDevice device) {
        String mac = device.getAddress();

        Log.i(DTAG, "Disconnected to " + mac + " - " + this);

        setDisconnectedState(mac);
        if (mListener != null) {
            mListener.onDisconnected(mController.getBleDevice(mac));
        }
    }

    private void onTrackerConnectionFailed(BleDevice device) {
        Log.i(DTAG, "Failed to Connect to " + device.getAddress() + " - " + this);
        if (mListener != null) {
            mListener.onConnectionFailed(device);
        }
    }

    /**
     * Both device-information reads are posted 350 ms later under the address token, so a
     * disconnect before then cancels them.
     */
    private void sendTrackerReadHwRevision(final String mac) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(DTAG, "Reading HwRevision for " + mac + " - " + TrackerOps.this);
                mController.readCharacteristic(mac, mDeviceInfoSrvUUID, mHwRevisionUUID);
            }
        };
        mHandler.postRunnableDelayed(runnable, mac, 350L);
    }

    /**
     * The value is decoded as UTF-8 and trimmed. Any exception, such as a null value, leaves
     * revision null, and the listener still receives that null.
     */
    private void onTrackerHwRevisionReadResponse(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        String revision = null;
        try {
            byte[] value = characteristic.getValue();
            revision = new String(value, StandardCharsets.UTF_8).trim();
        } catch (Throwable ignored) {
        }
        Log.i(DTAG, "HwRevision: " + revision + " for " + mac + " - " + TrackerOps.this);

        if (mListener != null) {
            mListener.onHardwareRevision(device, revision);
        }
    }

    private void onTrackerHwRevisionReadFailed(BleDevice device,
            BluetoothGattCharacteristic characteristic, int status) {
        Log.i(DTAG,
                "Failed to read HwRevision - Status: " +
                status +
                " for " +
                device.getAddress() +
                " - " +
                this);
        if (mListener != null) {
            mListener.onHardwareRevisionFailed(device, characteristic, status);
        }
    }

    private void sendTrackerReadSerialNumber(final String mac) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(DTAG, "Reading SerialNumber for " + mac + " - " + TrackerOps.this);
                mController.readCharacteristic(mac, mDeviceInfoSrvUUID, mSerialNumberUUID);
            }
        };
        mHandler.postRunnableDelayed(runnable, mac, 350L);
    }

    /**
     * Decoded the same way as the hardware revision: UTF-8, trimmed, and null on any exception.
     */
    private void onTrackerSerialNumberReadResponse(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        String serialNumber = null;
        try {
            byte[] value = characteristic.getValue();
            serialNumber = new String(value, StandardCharsets.UTF_8).trim();
        } catch (Throwable ignored) {
        }
        Log.i(DTAG, "SerialNumber: " + serialNumber + " for " + mac + " - " + TrackerOps.this);

        if (mListener != null) {
            mListener.onSerialNumber(device, serialNumber);
        }
    }

    private void onTrackerSerialNumberReadFailed(BleDevice device,
            BluetoothGattCharacteristic characteristic, int status) {
        Log.i(DTAG,
                "Failed to read SerialNumber - Status: " +
                status +
                " for " +
                device.getAddress() +
                " - " +
                this);
        if (mListener != null) {
            mListener.onSerialNumberFailed(device, characteristic, status);
        }
    }

    /**
     * This read goes out at once, unlike the delayed device-information reads.
     */
    private void sendTrackerReadFirmwareInfo(String mac) {
        Log.i(DTAG, "Reading firmware info for " + mac + " - " + this);
        UUID serviceUUID = mSettings.getBleUpdateServiceUUID();
        UUID updateStatusUUID = mSettings.getBleUpdateStatusUUID();
        mController.readCharacteristic(mac, serviceUUID, updateStatusUUID);
    }

    /**
     * A null or empty value reports onFirmwareInfoFailed with status -1. Otherwise the firmware id
     * comes from the parsed status, and a version only when it is a FirmwareStatusCore1. On any
     * exception the id becomes 0 and the version stays empty, yet onFirmwareInfo is still called.
     */
    private void onTrackerFirmwareInfoResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String version = "";
        long firmwareID = 0L;
        String mac = device.getAddress();
        byte[] data = characteristic.getValue();

        if (data == null) {
            Log.i(DTAG, "NULL firmware info data received from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onFirmwareInfoFailed(device, -1);
            }
            return;
        } else if (data.length <= 0) {
            Log.i(DTAG, "Empty firmware info data received from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onFirmwareInfoFailed(device, -1);
            }
            return;
        }

        FirmwareStatusCore firmware = FirmwareStatusCore.parseStatus(data);
        Log.i(DTAG, "Firmware info from " + mac + " info: " + firmware + " - " + this);
        try {
            firmwareID = firmware.getFirmwareID();
            if (firmware instanceof FirmwareStatusCore1) {
                FirmwareStatusCore1 core1 = (FirmwareStatusCore1) firmware;
                version = core1.getVersion();
            }
        } catch (Throwable e) {
            firmwareID = 0L;
        }

        if (mListener != null) {
            mListener.onFirmwareInfo(device, version, firmwareID);
        }
    }

    private void onTrackerFirmwareInfoFailed(BleDevice device, int status) {
        String mac = device.getAddress();
        Log.i(DTAG,
                "Read firmware info failed for " + mac + " status: " + status + " - " + this);
        if (mListener != null) {
            mListener.onFirmwareInfoFailed(device, status);
        }
    }

    /**
     * Branches four ways on the parsed challenge. An id that does not match this address is
     * rejected. A key plus an associated tracker leads to the signed unlock write. A key without
     * association fails the unlock. Without a key, the parsed data goes to the listener as a plain
     * read. Null or empty values are forwarded unparsed.
     */
    private void onTrackerSecureAuthReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();
        byte[] key = getPrivateKey(mac);
        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null secure auth read response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onReadResponse(device, characteristic);
            }
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty secure auth read response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onReadResponse(device, characteristic);
            }
            return;
        }

        TrackerSecureData data = new TrackerSecureData(characteristic.getValue());
        // The id carried in the value must equal this connection's address, so a challenge
        // carrying another device's id is never signed.
        boolean invalidMac = !mac.equals(data.parseIDAsMac());
        Log.i(DTAG, "Read secure response " + data + " from " + mac + " - " + this);
        if (invalidMac) {
            Log.w(DTAG, "Invalid Secure Auth data received " + this);
            if (mListener != null) {
                mListener.onReadSecureAuthInvalid(device);
            }
        } else if ((key != null) && data.isAssociated()) {
            Log.i(DTAG, "Sending unlock cmd  to " + mac + " - " + this);
            sendTrackerUnlock(mac, data);
        } else if (key != null) {
            Log.i(DTAG, "Tracker not Associated " + mac + " - " + this);
            if (mListener != null) {
                mListener.onUnlockFailed(device, data);
            }
        } else if (mListener != null) {
            mListener.onReadResponse(device, data);
        }
    }

    /**
     * With a key set and an associated tracker, a failed read is reported as onUnlockFailed.
     * Otherwise it is reported as a read failure carrying the parsed data.
     */
    private void onTrackerSecureAuthReadFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        String mac = device.getAddress();
        byte[] key = getPrivateKey(mac);
        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null secure auth read response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onReadFailed(device, characteristic, status);
            }
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty secure auth read response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onReadFailed(device, characteristic, status);
            }
            return;
        }

        TrackerSecureData data = new TrackerSecureData(characteristic.getValue());
        Log.i(DTAG, "Read secure response " + data + " from " + mac + " - " + this);
        if (((key != null) && data.isAssociated())) {
            Log.i(DTAG, "Tracker unlock failed - " + this);
            if (mListener != null) {
                mListener.onUnlockFailed(device, data);
            }
        } else if (mListener != null) {
            mListener.onReadFailed(device, data, status);
        }
    }

    /**
     * An associated response while a key is set means the unlock was accepted. Post-unlock tasks
     * then run one at a time before onTrackerUnlocked sets the flag and tells the listener. With
     * no such task, that happens at once.
     */
    private void onTrackerSecureAuthWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null auth write response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onWriteResponse(device, characteristic);
            }
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty auth write response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onWriteResponse(device, characteristic);
            }
            return;
        }

        TrackerSecureData data = new TrackerSecureData(characteristic.getValue());
        Log.i(DTAG, "Write secure response " + data + " from " + mac + " - " + this);
        if ((getPrivateKey(mac) != null) && data.isAssociated()) {
            Log.i(DTAG, "Tracker unlock succeeded for " + mac + " - " + this);

            Optional<TrackerBaseTask> optional = firstPendingPostUnlock(mac);
            if (optional.isPresent()) {
                TrackerBaseTask task = optional.get();
                task.setStarted();
                Log.i(DTAG, "Starting post unlock " + task + " - " + this);
                mHandler.postRunnableDelayed(task, mac, 0L);
            } else {
                Log.i(DTAG, "No post unlock task for " + mac + " - " + this);
                onTrackerUnlocked(device);
            }
        } else if (mListener != null) {
            mListener.onWriteResponse(device, data);
        }
    }

    /**
     * Uses the same split as the read-failure handler: with a key set and association, the failure
     * becomes onUnlockFailed.
     */
    private void onTrackerSecureAuthWriteFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        String mac = device.getAddress();
        byte[] key = getPrivateKey(mac);

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null write auth response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onWriteFailed(device, characteristic, status);
            }
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty write auth response from " + mac + " - " + this);
            if (mListener != null) {
                mListener.onWriteFailed(device, characteristic, status);
            }
            return;
        }

        TrackerSecureData data = new TrackerSecureData(characteristic.getValue());
        Log.i(DTAG, "Write secure response " + data + " from " + mac + " - " + this);
        if (((key != null) && data.isAssociated())) {
            Log.i(DTAG, "Tracker unlock failed for " + mac + " - " + this);
            if (mListener != null) {
                mListener.onUnlockFailed(device, data);
            }
        } else if (mListener != null) {
            mListener.onWriteFailed(device, data, status);
        }
    }

    /**
     * With a key set, a timeout is treated as an unlock timeout; without one, it is a generic
     * write timeout. Nothing is reported when no listener is set.
     */
    private void onTrackerSecureAuthWriteTimeout(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();
        Log.w(DTAG, "Write secure auth timeout for " + mac + " - " + this);

        byte[] key = getPrivateKey(mac);
        if (mListener == null) {
            return;
        } else if (key != null) {
            Log.w(DTAG, "Unlock timeout for " + mac + " - " + this);
            mListener.onUnlockTimeout(device);
        } else {
            mListener.onWriteTimeout(device, characteristic);
        }
    }

    /**
     * The flag is set before the listener hears onUnlocked, so isUnlocked already returns true
     * inside that callback. Post-unlock routines start afterwards.
     */
    private void onTrackerUnlocked(BleDevice device) {
        String mac = device.getAddress();

        setUnlocked(mac, true);
        if (mListener != null) {
            mListener.onUnlocked(device);
        }
        // Start unlocked post routines
        startAllPostUnlockRoutines(mac);
    }

    /**
     * Posted 500 ms later under the address token. When it runs, the device must still be
     * connected; otherwise onUnlockFailed is sent with null data and possibly a null device.
     */
    private void sendTrackerReadSecureAuth(final String mac) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BleDevice device = mController.getBleDevice(mac);
                if ((device != null) && device.isConnected()) {
                    UUID serviceUUID = mSettings.getBleSecureServiceUUID();
                    UUID authUUID = mSettings.getBleSecureAuthUUID();
                    mController.readCharacteristic(mac, serviceUUID, authUUID);
                } else {
                    Log.w(DTAG,
                            "[BUG] Not connected while reading secure auth for " +
                            device +
                            " - " +
                            this);
                    if (mListener != null) {
                        mListener.onUnlockFailed(device, null);
                    }
                }
            }
        };
        mHandler.postRunnableDelayed(runnable, mac, 500L);
    }

    /**
     * The first SECRET_KEY_LEN bytes of the stored key form the Ed25519 seed. The signed message
     * is the challenge value with one 0x01 byte appended. The value written is 0x01 followed by
     * the signature: for a 16-byte challenge, 17 bytes are signed and 65 bytes (1 + 64) are
     * written. A key shorter than the seed, a null key, or any other exception is only logged, and
     * no write or callback follows.
     */
    private void sendTrackerUnlock(String mac, TrackerSecureData secureData) {
        byte[] key = getPrivateKey(mac);
        try {
            ByteBuffer keyBuff = ByteBuffer.wrap(key);
            byte[] seed = new byte[Ed25519Sign.SECRET_KEY_LEN];
            keyBuff.get(seed, 0, Ed25519Sign.SECRET_KEY_LEN);

            Ed25519Sign signer = new Ed25519Sign(seed);

            ByteBuffer buff = ByteBuffer.allocate(secureData.getValue().length + 1);
            buff.put(secureData.getValue()).put((byte) 0x01);

            byte[] signature = signer.sign(buff.array());

            buff = ByteBuffer.allocate(signature.length + 1);
            buff.put((byte) 0x01).put(signature);

            UUID serviceUUID = mSettings.getBleSecureServiceUUID();
            UUID authUUID = mSettings.getBleSecureAuthUUID();
            mController.writeCharacteristic(mac, serviceUUID, authUUID, buff);

        } catch (Throwable e) {
            Log.e(DTAG, "Exception while trying to unlock", e);
        }
    }


    /**
     * Takes the current time in whole seconds since the epoch, cut to a 32-bit int and written
     * little-endian in 4 bytes. For example, 305419896 (0x12345678) goes out as 78 56 34 12. No
     * key check is made here, so callers such as setTime do it.
     */
    void sendTrackerCurrentTime(String mac) {
        long epochSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        ByteBuffer timeBuff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN);
        timeBuff.putInt((int) epochSec);
        Log.i(DTAG, "Sending current UTC Time: " + (int) epochSec + " to " + mac + " - " + this);

        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID timeUUID = mSettings.getBleSecureTimeUUID();
        mController.writeCharacteristic(mac, serviceUUID, timeUUID, timeBuff);
    }

    /**
     * Builds one TLV command holding the current UTC offset in minutes. For zones with
     * transitions, it adds the next transition time in epoch seconds and the offset that applies
     * from then. The result is written to the TLV command characteristic, and its response parses
     * as a UTC delta that reports onTimeSent.
     */
    void sendTrackerCurrentTimeUtcDelta(final String mac) {
        // Check Daylight Saving Time
        DateTimeZone zone = DateTimeZone.getDefault();

        DateTime tsNow = DateTime.now();
        long offsetCurrentMin = TimeUnit.MILLISECONDS.toMinutes(zone.getOffset(tsNow.getMillis()));

        // Joda's nextTransition returns its input for a fixed zone. Those values are then only
        // logged and never sent.
        DateTime tsNextDst = new DateTime(zone.nextTransition(tsNow.getMillis()));
        long nextDstEpochSec = TimeUnit.MILLISECONDS.toSeconds(tsNextDst.getMillis());
        long offsetNextDstMin = TimeUnit.MILLISECONDS.toMinutes(zone.getOffset(tsNextDst.getMillis()));
        Log.i(DTAG, "DateTimeZone       : " + zone);
        Log.i(DTAG, "Current UTC Delta  : " + offsetCurrentMin + " minutes");
        Log.i(DTAG, "Next DST           : " + tsNextDst);
        Log.i(DTAG, "Next UTC Delta     : " + offsetNextDstMin + " minutes");
        Log.i(DTAG, "Zone has transition: " + !zone.isFixed());

        // The header is 1 byte and each offset field is type, length 2 and a 16-bit value, which
        // is 4 bytes. The timestamp field is type, length 4 and an int, which is 6 bytes. A fixed
        // zone gives 5 bytes, otherwise 5 + 6 + 4 = 15. A zone one hour ahead sends its first
        // offset as 3C 00.
        int datalen = 5 +
                      /* next DST time */(zone.isFixed() ? 0 : 6) +
                      /* next UTC Delta */(zone.isFixed() ? 0 : 4);
        ByteBuffer buff = ByteBuffer.allocate(datalen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -53);
        buff.put((byte) TrackerTlvCore.TLV_TYPE_UTC_DELTA).put((byte) 2).putShort((short) offsetCurrentMin);
        if (!zone.isFixed()) {
            buff.put((byte) TrackerTlvCore.TLV_TYPE_TIMESTAMP).put((byte) 4).putInt((int) nextDstEpochSec);
            buff.put((byte) TrackerTlvCore.TLV_TYPE_UTC_DELTA)
                .put((byte) 2)
                .putShort((short) offsetNextDstMin);
        }

        // Builds a hex dump for the log only; the buffer is not changed.
        StringBuilder strBuff = new StringBuilder();
        strBuff.append("[");
        byte[] array = buff.array();
        for (byte c : array) {
            strBuff.append(String.format("%02X ", c));
        }
        strBuff.append("]");
        Log.i(DTAG, "UTC Delta DATA: " + strBuff.toString());
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * A successful time write always leads to the UTC-offset write, whatever the response value.
     * The listener hears onTimeSent only later, when that TLV response arrives.
     */
    private void onTrackerTimeWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        Log.i(DTAG, "Successfully sent time to " + mac + " - " + this);
        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on time write " + this);
        } else if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on time write " + this);
        }

        // Check DST
        sendTrackerCurrentTimeUtcDelta(mac);
    }

    private void onTrackerTimeWriteFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(DTAG, "Failed to send time to " + device + " - " + this);
        if (mListener != null) {
            mListener.onTimeFailed(device, characteristic, status);
        }
    }

    /**
     * No key check is made here, because readBattery makes it before calling.
     */
    private void sendTrackerReadBattery(String mac) {
        Log.i(DTAG, "Sending read battery for " + mac + " - " + this);
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID batteryUUID = mSettings.getBleSecureBatteryUUID();
        mController.readCharacteristic(mac, serviceUUID, batteryUUID);
    }

    /**
     * Null or empty values are dropped without any callback. A valid status is cached before the
     * listener is called. When charging, only onBatteryStatusCharging is reported, without a
     * percentage. When not charging, the listener gets percentage, millivolts and temperature.
     */
    private void onTrackerReadBatteryResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on battery read from " + mac + " - " + this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on battery read from " + mac + " - " + this);
            return;
        }

        TrackerBatteryStatus batteryStatus = new TrackerBatteryStatus(characteristic.getValue());
        Log.i(DTAG,
                "Battery status response " + batteryStatus + " from " + mac + " - " + this);
        if (batteryStatus.isValid()) {
            int millivolts = batteryStatus.getVoltage();
            int temperatureC = batteryStatus.getTemperature();
            boolean isCharging = batteryStatus.isCharging();

            mBatteryStatus.put(mac, batteryStatus);

            if (mListener != null) {
                if (isCharging) {
                    mListener.onBatteryStatusCharging(device);
                } else {
                    int percentage = batteryStatus.getPercent();
                    mListener.onBatteryStatus(device, percentage, millivolts, temperatureC);
                }
            }
        } else if (mListener != null) {
            mListener.onBatteryStatusInvalid(device);
        }
    }

    private void onTrackerReadBatteryFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(DTAG, "Failed to read battery from " + device + " - " + this);
        if (mListener != null) {
            mListener.onBatteryStatusFailed(device, characteristic, status);
        }
    }

    /**
     * The echo payload is sized to the MTU minus the 3-byte ATT write header, so the whole echo
     * fits one write. A null result from generate is logged and nothing is sent.
     */
    private void sendTrackerEcho(String mac) {
        BleDevice device = mController.getBleDevice(mac);
        TrackerTlvEcho data = TrackerTlvEcho.generate(device.getMtu() - 3);
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID tlvUUID = mSettings.getBleSecureTLVCmdUUID();
        if (data != null) {
            mController.writeCharacteristic(mac, serviceUUID, tlvUUID, data.getData());
        } else {
            Log.e(DTAG, "Failed to generate echo data for " + mac);
        }
    }

    /**
     * Colons are removed and the 12 hex digits are decoded by Guava base16, which accepts only
     * upper-case letters; lower-case input throws IllegalArgumentException out of sendBSSID. The
     * command is a header byte, the BSSID type, the length and the bytes. For AA:BB:CC:DD:EE:FF
     * that is 6 data bytes in a 9-byte buffer.
     */
    private void sendTrackerWriteBSSID(String mac, String bssid) {
        Log.i(DTAG, "Start write BSSID " + bssid + " for tracker " + mac + " - " + this);

        bssid = bssid.replace(":", "");
        byte[] bssidBytes = BaseEncoding.base16().decode(bssid);
        ByteBuffer buff = ByteBuffer.allocate(bssidBytes.length + 3).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -63).put((byte) TrackerTlvCore.TLV_TYPE_BSSID);
        buff.put((byte) bssidBytes.length).put(bssidBytes);
        sendTrackerWriteCmd(mac, buff);
    }

    private void sendTrackerWriteLoraConfig(String mac,
                                            String appEUI,
                                            String appKey,
                                            String devAddr,
                                            int region) {
        Log.i(DTAG, "Start sending lora config for tracker " + mac + " - " + this);

        ByteBuffer appEUIBuff = null;
        if (appEUI != null) {
            appEUIBuff = TrackerTlvLPWANConfig.getAppeuiBytes(appEUI);
        }
        // The size is counted in advance from the optional fields present: header 1, mode 3,
        // region 3, then 3 each for appKey and devAddr, and the AppEUI length plus 2. With every
        // field and an 8-byte AppEUI, that is 1 + 3 + 3 + 3 + 3 + 10 = 23 bytes.
        int dataLen = 1 +
                      /* lpwan type */3 +
                      /* region */3 +
                      /* appKey */ ((appKey == null) || appKey.isEmpty() ? 0 : 3) +
                      /* devAddr */ ((devAddr == null) || devAddr.isEmpty() ? 0 : 3) +
                      /* appEUI */ ((appEUIBuff == null) ? 0 : (appEUIBuff.capacity() + 2));
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -57);
        // Fields are written in the order mode, region, AppEUI, devAddr, appKey. The mode field's
        // value is 0x01 here and 0x02 in the Sigfox command.
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_MODE).put((byte) 1).put((byte) 0x01);
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_LORA_REGION).put((byte) 1).put((byte) region);
        if (appEUIBuff != null) {
            buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_LORA_APPEUI)
                .put((byte) appEUIBuff.capacity())
                .put(appEUIBuff.array());
        }
        if ((devAddr != null) && !devAddr.isEmpty()) {
            try {
                // devAddr and appKey are parsed as decimal integers and written as one byte each
                // under the ADR and datarate types. (byte) val keeps only the low 8 bits, so 300
                // becomes 44. A parse failure is logged, and the three reserved bytes stay zero in
                // the buffer sent.
                int val = Integer.parseInt(devAddr);
                buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_LORA_ADR).put((byte) 1).put((byte) val);
            } catch (Throwable e) {
                Log.e(DTAG, "Exception while setting datarate", e);
            }
        }
        if ((appKey != null) && !appKey.isEmpty()) {
            try {
                int val = Integer.parseInt(appKey);
                buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_LORA_DATARATE).put((byte) 1).put((byte) val);
            } catch (Throwable e) {
                Log.e(DTAG, "Exception while setting datarate", e);
            }
        }
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * The mode characteristic takes the mode byte followed by the raw parameter bytes. Null or
     * empty params send the mode byte alone.
     */
    private void sendTrackingMode(String mac, int mode, byte[] params) {
        Log.i(DTAG, "Start sending tracking mode to " + mac + " - " + this);

        boolean hasParams = (params != null) && (params.length > 0);
        int dataLen = 1 + (hasParams ? params.length : 0);
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) mode);
        if (hasParams) {
            buff.put(params);
        }
        writeCharacteristic(mac,
                            mSettings.getBleSecureServiceUUID(),
                            mSettings.getBleSecureModeUUID(),
                            buff);
    }

    /**
     * The layout is a header, the packet-id type, the id length, the id bytes, then a status field
     * whose value is 0 for success and 3 otherwise. A 4-byte id gives 1 + 2 + 4 + 3 = 10 bytes.
     */
    private void sendTrackerNetworkPacketAck(String mac, byte[] id, boolean success) {
        Log.i(DTAG,
                "Sending network packet " +
                ((success) ? "SUCCEEDED" : "FAILED") +
                " to " +
                mac +
                " - " +
                this);

        int dataLen = 1 +
                      /* ack id header */2 +
                      /* ack status */3 +
                      /* ack id */ id.length;
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -25);
        buff.put((byte) TrackerTlvCore.TLV_TYPE_NETWORK_PKT_ID)
            .put((byte) id.length)
            .put(id);
        byte errorCode = (success) ? (byte) 0 : (byte) 3;
        buff.put((byte) TrackerTlvCore.TLV_TYPE_STATUS).put((byte) 1).put(errorCode);
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * The write response holds the mode value. It is split into the mode byte and params as on the
     * read path, then reported as onTrackingModeChanged. Null or empty responses produce no
     * callback.
     */
    private void onTrackingModeWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG,
                    "Received null write response on tracking mode from " + mac + " - " + this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG,
                    "Received empty write response on tracking mode from " + mac + " - " + this);
            return;
        }

        byte[] data = characteristic.getValue();
        int mode = data[0] & 0xFF;
        byte[] params = null;
        if (data.length > 1) {
            params = Arrays.copyOfRange(data, 1, data.length);
        }
        Log.i(DTAG,
                "Successfully set for " +
                mac +
                " Mode: " +
                mode +
                " params: " +
                BinaryUtil.prettyStringFrom(params));

        if (mListener != null) {
            mListener.onTrackingModeChanged(device, mode, params);
        }
    }

    private void onTrackingModeWriteFailed(BleDevice device, int status) {
        Log.w(DTAG,
                "Failed to write tracking mode for " + device.getAddress() + " - " + this);
        if (mListener != null) {
            mListener.onTrackingModeChangeFailed(device, status);
        }
    }

    private void onTrackingModeWriteTimeout(BleDevice device) {
        Log.w(DTAG,
                "Tracking mode write timeout for " + device.getAddress() + " - " + this);
        if (mListener != null) {
            mListener.onTrackingModeChangeTimeout(device);
        }
    }

    /**
     * A pending TrackingModeTag turns this read into the second step of setTrackingMode. The tag
     * is cleared before the write, so a later plain read is reported normally, and
     * TrackingModeTag.update merges the current values with the requested ones.
     */
    private void onTrackingModeReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG,
                    "Received null read response on tracking mode from " +
                    mac +
                    " - " +
                    this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG,
                    "Received empty read response on tracking mode from " +
                    mac +
                    " - " +
                    this);
            return;
        }

        byte[] data = characteristic.getValue();
        int mode = data[0] & 0xFF;
        Optional<byte[]> params = parseTrackingModeParams(data);
        Log.i(DTAG,
                "Successfully read tracking Mode: " +
                mode +
                " Params" +
                BinaryUtil.prettyStringFrom(params.orNull()) +
                " from " +
                mac +
                " - " +
                this);

        Object info = mHandler.getTag(mac);
        if (info instanceof TrackingModeTag) {
            mHandler.seTag(mac, null);

            TrackingModeTag tag = (TrackingModeTag) info;
            tag.update(mode, params.orNull());
            sendTrackingMode(mac, tag.getMode(), tag.getParams());
        } else if (mListener != null) {
            mListener.onTrackingModeRead(device, mode, params.orNull());
        }
    }

    /**
     * A failed read during setTrackingMode clears the tag and is reported as a failed mode change.
     * Otherwise it is reported as a failed read.
     */
    private void onTrackingModeReadFailed(BleDevice device, int status) {
        String mac = device.getAddress();

        Object info = mHandler.getTag(mac);
        if (info instanceof TrackingModeTag) {
            mHandler.seTag(mac, null);
            Log.w(DTAG, "Failed to set tracking mode for " + device + " - " + this);
            if (mListener != null) {
                mListener.onTrackingModeChangeFailed(device, status);
            }
        } else {
            Log.w(DTAG, "Failed to read tracking mode for " + device + " - " + this);
            if (mListener != null) {
                mListener.onTrackingModeReadFailed(device, status);
            }
        }
    }

    /**
     * The key text is upper-cased before Guava base16 decoding, so either case works, but an odd
     * number of digits throws. The id is parsed as unsigned hex and written as a little-endian
     * int: 1A2B3C4D goes out as 4D 3C 2B 1A, and more than 8 digits throws. The last field uses
     * type 67 with a 2-byte datarate.
     */
    private void sendTrackerWriteSigfoxConfig(String mac,
                                              String id,
                                              String key,
                                              int region,
                                              int datarate) {
        Log.i(DTAG,
                "Start sending Sigfox config for tracker " + mac + " - " + this);

        ByteBuffer tmp = ByteBuffer.wrap(BaseEncoding.base16().decode(key.toUpperCase(Locale.ROOT)));

        // A 16-byte key gives 1 + 3 + 6 + 18 + 3 + 4 = 35 bytes. Each fixed field is counted as
        // type, length and value.
        int dataLen = 1 +
                      /* lpwan type */3 +
                      /* sigfox id */6 +
                      /* sigfox key */ (tmp.capacity() + 2) +
                      /* sigfox region */3 +
                      /* sigfox datarate */4;
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -57);
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_MODE).put((byte) 1).put((byte) 0x02);
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_SIGFOX_ID)
            .put((byte) 4)
            .putInt(Integer.parseUnsignedInt(id, 16));
        // put(tmp) copies from tmp's position to its limit. Since wrap starts at position 0, that
        // is every decoded key byte.
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_SIGFOX_KEY).put((byte) tmp.capacity()).put(tmp);
        buff.put((byte) TrackerTlvLPWANConfig.TLV_TYPE_SIGFOX_REGION).put((byte) 1).put((byte) region);
        buff.put((byte) 67).put((byte) 2).putShort((short) datarate);

        // The payload carries the device key, so only its size is logged
        Log.i(DTAG, "Sending DATA: " + buff.capacity() + " bytes");

        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * The usable payload is the MTU less 3 bytes, never below 20. An MTU of 185 gives 182, while
     * 23 or an unknown 0 gives 20. The stream is stored as the address's tag and only its first
     * chunk is written here; onTrackerWriteNetworkTLVResponse sends the rest as each write is
     * acknowledged.
     */
    private void sendTrackerWriteNetworkBlob(String mac, byte[] blob) {
        Log.i(DTAG, "Start sending config blob for tracker " + mac + " - " + this);

        int mtu = mController.getMtu(mac);
        mtu = Math.max(mtu - 3, 20);  // sanitize the mtu to make sure we don't use an invalid mtu

        String name = String.format("LPWAN.%s", mac);
        TlvDataStream config = new TlvDataStream.Builder(name, 7, blob, mtu).build();
        mHandler.seTag(mac, config);

        Log.i(DTAG, "Config -> " + config);
        config.setStartTime(System.currentTimeMillis());
        sendTrackerWriteCmd(mac, config.get());
    }

    /**
     * A reset is the LPWAN header byte alone, with no TLV fields.
     */
    private void sendTrackerResetNetworkConfig(String mac) {
        Log.i(DTAG,
                "Start sending network config reset for tracker " + mac + " - " + this);

        int dataLen = 1;
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -57);
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * The request is a header byte, plus a 4-byte seconds timestamp field only when epochMs > 0. A
     * value of 0 gives a 1-byte request, and 90000 ms gives 7 bytes carrying 90. The seconds are
     * cast to int.
     */
    private void sendReadActivityReports(String mac, long epochMs) {
        Log.i(DTAG, "Start reading activity report for " + mac + " - " + this);

        int dataLen = 1 +
                      /* since */ (epochMs > 0 ? 6 : 0);
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -52);
        if (epochMs > 0) {
            buff.put((byte) TrackerTlvCore.TLV_TYPE_TIMESTAMP)
                .put((byte) 4)
                .putInt((int) TimeUnit.MILLISECONDS.toSeconds(epochMs));
        }
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * Uses the same layout as the activity-report request with a different header byte.
     */
    private void sendReadActivities(String mac, long epochMs) {
        Log.i(DTAG, "Start reading activities for tracker " + mac + " - " + this);

        int dataLen = 1 + /* since */((epochMs > 0) ? 6 : 0);
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -54);
        if (epochMs > 0) {
            buff.put((byte) TrackerTlvCore.TLV_TYPE_TIMESTAMP)
                .put((byte) 4)
                .putInt((int) TimeUnit.MILLISECONDS.toSeconds(epochMs));
        }
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * Uses the same layout again. The stream data itself arrives later through stream
     * notifications.
     */
    private void sendReadActivityStream(String mac, long epochMs) {
        Log.i(DTAG,
                "Start reading activity stream from tracker " + mac + " - " + this);

        int dataLen = 1 +
                      (epochMs > 0 ? 6 : 0);
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -40);
        if (epochMs > 0) {
            buff.put((byte) TrackerTlvCore.TLV_TYPE_TIMESTAMP)
                .put((byte) 4)
                .putInt((int) TimeUnit.MILLISECONDS.toSeconds(epochMs));
        }
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * Stream notifications are enabled only after a status read confirms a stream with activities.
     * They are disabled when an empty notification arrives.
     */
    private void enableActivityStreamNotification(String mac, boolean enable) {
        mController.enableNotification(mac,
                                       mSettings.getBleSecureServiceUUID(),
                                       mSettings.getBleSecureStreamUUID(),
                                       enable);
    }

    private boolean enableJournalDataNotification(String mac, boolean enable) {
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID journalUUID = mSettings.getBleSecureJournalUUID();
        return mController.enableNotification(mac, serviceUUID, journalUUID, enable);
    }

    /**
     * Sends one boolean TLV in a 4-byte command: value 1 requests low power and 2 requests normal
     * power.
     */
    private void sendConnectionPowerMode(String mac, boolean shouldLowPower) {
        Log.i(DTAG, "Set " +
                    ((shouldLowPower) ? "Low" : "Normal") +
                    " connection power " +
                    "mode for " +
                    mac +
                    " - " +
                    this);

        int dataLen = 1 + /* connection power mode */3;
        ByteBuffer buff = ByteBuffer.allocate(dataLen).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -37);
        buff.put((byte) TrackerTlvCore.TLV_TYPE_BOOLEAN)
            .put((byte) 1)
            .put((byte) ((!shouldLowPower) ? 2 : 1));
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * Latitude and longitude are narrowed from double to float, which keeps about 7 significant
     * digits, then written little-endian after the location type and length 9. The whole command
     * is 12 bytes. The tag set before the write lets the response report the full-precision values
     * and the timestamp kept in TrackerLocationTag.
     */
    private void sendTrackerLocation(String mac, TrackerLocationTag location) {
        Log.i(DTAG, "Sending location to " + mac);
        int tlvSize = 3 +
                      /* location lat, lng, unc. */9;
        ByteBuffer buff = ByteBuffer.allocate(tlvSize).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -35);
        buff.put((byte) TrackerTlvCore.TLV_TYPE_LOCATION)
            .put((byte) 9)
            .putFloat((float) location.getLatitude())
            .putFloat((float) location.getLongitude())
            .put((byte) location.getUncertainty());
        mHandler.seTag(mac, location);
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * Sends a 4-byte command. Storing the status tag makes the shared location response report
     * onLocationStatusSent instead of onLocationSent.
     */
    private void sendTrackerLocationStatus(String mac, TrackerLocationStatusTag status) {
        Log.i(DTAG, "Sending location status: " + status + " to " + mac);
        int tlvSize = 3 +
                      /* location status */1;
        ByteBuffer buff = ByteBuffer.allocate(tlvSize).order(ByteOrder.LITTLE_ENDIAN);
        buff.put((byte) -35);
        buff.put((byte) TrackerTlvCore.TLV_TYPE_LOCATION_STATUS).put((byte) 1).put((byte) status.getStatus());
        mHandler.seTag(mac, status);
        sendTrackerWriteCmd(mac, buff);
    }

    /**
     * An acknowledgement for command 7, the number the chunk stream is built with, continues the
     * stream while a TlvDataStream tag is held. Other responses are parsed and mapped to one
     * listener event per type. Types without a mapping, such as the activity requests, trigger a
     * TLV status read 350 ms later to fetch the result.
     */
    private void onTrackerWriteTLVResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        final String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on TLV write from " + mac + " - " + this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on TLV write from " + mac + " - " + this);
            return;
        }

        Object tag = mHandler.getTag(mac);
        byte[] response = characteristic.getValue();
        boolean isConfigData = TrackerTlvCore.isForCmd(response, 7);
        if (isConfigData && (tag instanceof TlvDataStream)) {
            onTrackerWriteNetworkTLVResponse(device);
            return;
        }

        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        Log.i(DTAG, "TLV write response " + data + " from " + mac + " - " + this);
        // With no listener, the response is dropped entirely, including the follow-up status read.
        if (mListener == null) {
            return;
        }

        if (data instanceof TrackerTlvBSSID) {
            TrackerTlvBSSID bssidData = (TrackerTlvBSSID) data;
            String bssid = bssidData.getBSSID();
            if (data.isCmdAddBSSID()) {
                mListener.onBSSIDSent(device, bssid);
            } else if (data.isCmdDelBSSID()) {
                mListener.onBSSIDDeleted(device, bssid);
            }
        } else if (data instanceof TrackerTlvLPWANConfig) {
            mListener.onNetworkConfigSent(device);
        } else if (data instanceof TrackerTlvUtcDelta) {
            mListener.onTimeSent(device);
        } else if (data instanceof TrackerTlvPowerMode) {
            TrackerTlvPowerMode connectionPower = (TrackerTlvPowerMode) data;

            // The cached low-power flag comes from the tracker's reply, so isInLowPowerMode
            // reflects what the tracker confirmed.
            boolean connectionLowPower = connectionPower.isCmdEnable();
            setConnectionLowPower(mac, connectionLowPower);
            mListener.onConnectionPowerModeChanged(device, connectionLowPower);
        } else if (data instanceof TrackerTlvLocation) {
            // Location and location-status writes share this TLV type. The handler tag set by the
            // sender decides which event is reported, and with neither tag nothing is.
            if (tag instanceof TrackerLocationTag) {
                TrackerLocationTag location = (TrackerLocationTag) tag;
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                int uncertainty = location.getUncertainty();
                long epochMs = location.getTimestamp();

                mListener.onLocationSent(device, epochMs, latitude, longitude, uncertainty);
            } else if (tag instanceof TrackerLocationStatusTag) {
                mListener.onLocationStatusSent(device);
            }
        } else if (data instanceof TrackerTlvNetworkPacketAck) {
            TrackerTlvNetworkPacketAck packetAck = (TrackerTlvNetworkPacketAck) data;
            // An invalid acknowledgement is only logged, and the listener gets no callback.
            if (packetAck.isValid()) {
                byte[] id = packetAck.getId();
                mListener.onNetworkPacketAckSent(device, id);
            } else {
                Log.e(DTAG, "Invalid network packet ack!");
            }
        } else {
            mHandler.postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTrackerReadTLVStatus(mac);
                }
            }, mac, 350L);
        }
    }

    /**
     * Each acknowledged chunk pulls the next one from the stream stored as the tag. When
     * stream.get() returns null, the duration is logged, the tag is cleared and
     * onNetworkConfigSent is reported. A missing stream is treated the same as a finished one.
     */
    private void onTrackerWriteNetworkTLVResponse(BleDevice device) {
        String mac = device.getAddress();

        TlvDataStream stream = (TlvDataStream) mHandler.getTag(mac);
        TlvDataChunk data = (stream == null) ? null : stream.get();
        int packetSent = (data == null) ? 0 : stream.getAddDataCount();
        if (data == null) {
            Log.i(DTAG, "No more network data chunk to send for " + mac);

            if (stream != null) {
                stream.setEndTime(System.currentTimeMillis());
                Log.i(DTAG, "Stream sending duration(ms): " + stream.getDuration());
            }
            mHandler.seTag(mac, null);

            if (mListener != null) {
                mListener.onNetworkConfigSent(device);
            }
        } else if ((data.getIndex() % 2 == 0) || (packetSent == data.getIndex() + 1)) {
            Log.i(DTAG, "Sending next " + data);

            sendTrackerWriteCmd(mac, data);
        } else {
            sendTrackerWriteCmd(mac, data);
        }
    }

    /**
     * Null or empty values give no callback. A chunk failure during a network-config stream ends
     * the stream. Other failures are mapped by parsed type, and unmapped types are only logged.
     */
    private void onTrackerWriteTLVFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
        String mac = device.getAddress();
        Log.i(DTAG, "Failed to write TLV to " + device + " - " + this);
        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on TLV write...");
            return;
        } else if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on TLV write...");
            return;
        }

        Object tag = mHandler.getTag(mac);
        boolean isConfigData = TrackerTlvCore.isForCmd(characteristic.getValue(), 7);
        if (isConfigData && (tag instanceof TlvDataStream)) {
            onTrackerWriteNetworkTLVFailed(device, characteristic, status);
            return;
        }

        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        Log.i(DTAG, "TLV write failed " + data + " to " + device + " - " + this);
        if (mListener == null) {
            return;
        }
        if (data instanceof TrackerTlvBSSID) {
            TrackerTlvBSSID bssidData = (TrackerTlvBSSID) data;
            String bssid = bssidData.getBSSID();
            if (data.isCmdAddBSSID()) {
                mListener.onBSSIDSendFailed(device, bssid, status);
            } else if (data.isCmdDelBSSID()) {
                mListener.onBSSIDDeleteFailed(device, bssid, status);
            }
        } else if (data instanceof TrackerTlvLPWANConfig) {
            mListener.onNetworkConfigFailed(device, characteristic, status);
        } else if (data instanceof TrackerActivityStreamInfo) {
            mListener.onActivityStreamFailed(device, status);
        }
    }

    /**
     * Clearing the tag stops the stream, because later command-7 responses no longer find a
     * TlvDataStream.
     */
    private void onTrackerWriteNetworkTLVFailed(BleDevice device,
            BluetoothGattCharacteristic characteristic, int code) {
        String mac = device.getAddress();
        mHandler.seTag(mac, null);
        if (mListener != null) {
            mListener.onNetworkConfigFailed(device, characteristic, code);
        }
    }

    /**
     * Every TLV command goes to the secure TLV command characteristic. This overload writes the
     * chunk's bytes.
     */
    private void sendTrackerWriteCmd(String mac, TlvDataChunk data) {
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID tlvUUID = mSettings.getBleSecureTLVCmdUUID();
        mController.writeCharacteristic(mac, serviceUUID, tlvUUID, data.getData());
    }


    private void sendTrackerWriteCmd(String mac, ByteBuffer data) {
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID tlvUUID = mSettings.getBleSecureTLVCmdUUID();
        mController.writeCharacteristic(mac, serviceUUID, tlvUUID, data);
    }

    /**
     * Results of TLV commands are fetched by reading the TLV status characteristic.
     */
    private void sendTrackerReadTLVStatus(String mac) {
        UUID serviceUUID = mSettings.getBleSecureServiceUUID();
        UUID tlvUUID = mSettings.getBleSecureTLVStatusUUID();
        mController.readCharacteristic(mac, serviceUUID, tlvUUID);
    }

    /**
     * Activity and activity-report pages that have more data schedule another status read 350 ms
     * later, skipped if the connection is gone, before handing the page to the listener. This
     * repeats until a page has no next one. A valid stream-info reply with OK status starts the
     * stream.
     */
    private void onTrackerReadTLVStatusResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
        final String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on read Tracker TLV data from " + mac + " - " + this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on read Tracker TLV data from " + mac + " - " + this);
            return;
        }

        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        if (mListener == null) {
            return;
        }
        if (data instanceof TrackerTlvActivity) {
            TrackerTlvActivity activity = (TrackerTlvActivity) data;
            if (data.hasNext()) {
                mHandler.postRunnableDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mController.isConnected(mac)) {
                            sendTrackerReadTLVStatus(mac);
                        }
                    }
                }, mac, 350L);
            }
            mListener.onActivityData(device, activity);
        } else if (data instanceof TrackerTlvActivityReports) {
            TrackerTlvActivityReports activityReports = (TrackerTlvActivityReports) data;
            if (data.hasNext()) {
                mHandler.postRunnableDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mController.isConnected(mac)) {
                            sendTrackerReadTLVStatus(mac);
                        }
                    }
                }, mac, 350L);
            }
            mListener.onActivityReportsData(device, activityReports);
        } else if (data instanceof TrackerActivityStreamInfo) {
            TrackerActivityStreamInfo stream = (TrackerActivityStreamInfo) data;
            Log.i(DTAG, "Tracker Activity stream status: " + stream);
            if (stream.isValid() && stream.isCmdStatusOK()) {
                mListener.onActivityStreamStarted(device,
                                                  stream.getStartTime(),
                                                  stream.getActivityCount());

                if (stream.hasActivity()) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            enableActivityStreamNotification(mac, true);
                        }
                    };
                    // seTag returns the handler, so the tag is set at once and the notification
                    // enable follows 350 ms later under the address token.
                    mHandler.seTag(mac, stream).postRunnableDelayed(runnable, mac, 350L);
                }
            } else {
                mListener.onActivityStreamFailed(device, -1);
            }
        } else if (data.isCmdUnknownStatus()) {
            Log.w(DTAG,
                    "Unknown cmd Status received: " +
                    data +
                    " from " +
                    mac +
                    " - " +
                    this);
            mListener.onTLVStatusCmdUnknown(device, data.getCmd());
        } else {
            Log.w(DTAG,
                    "Unknown TLV Status response: " + data + " from " + mac + " - " + this);
        }
    }

    private void onTrackerReadTLVStatusFailed(BleDevice device,
            BluetoothGattCharacteristic characteristic, int status) {
        Log.i(DTAG, "Failed to read TLV data for " + device + " - " + this);
        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null response on TLV data read...");
            return;
        } else if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty response on TLV data read...");
            return;
        }

        TrackerTlvCore data = TrackerTlvCore.parse(characteristic.getValue());
        Log.i(DTAG, "TLV Status failed data " + data + " - " + this);
        if (mListener == null) {
            return;
        }
        if (data instanceof TrackerTlvActivity) {
            mListener.onActivityDataFailed(device, status);
        } else if (data instanceof TrackerTlvActivityReports) {
            mListener.onActivityReportsDataFailed(device, status);
        } else if (data instanceof TrackerActivityStreamInfo) {
            mListener.onActivityStreamFailed(device, status);
        }
    }

    /**
     * Stream notifications count only while a TrackerActivityStreamInfo tag is held. Non-empty
     * data is forwarded, and the first empty notification turns notifications off and reports the
     * end. The tag itself is not cleared here.
     */
    private void onTrackerSecureStreamData(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        Object status = mHandler.getTag(mac);
        if (status instanceof TrackerActivityStreamInfo) {
            byte[] data = characteristic.getValue();
            if ((data != null) && (data.length > 0)) {
                if (mListener != null) {
                    mListener.onActivityStreamData(device, data);
                }
            } else {
                enableActivityStreamNotification(mac, false);
                if (mListener != null) {
                    mListener.onActivityStreamEnded(device);
                }
            }
        }
    }

    /**
     * A null or empty notification ends the journal. Notifications are disabled even when no
     * listener is set, and then onJournalDataEnded is reported.
     */
    private void onTrackerSecureJournalData(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();

        byte[] data = characteristic.getValue();
        boolean noData = (data == null) || (data.length <= 0);

        if (noData) {
            enableJournalDataNotification(mac, false);
        }

        if (mListener == null) {
            return;
        } else if (noData) {
            mListener.onJournalDataEnded(device);
        } else {
            mListener.onJournalData(device, data);
        }
    }

    /**
     * The value needs at least 5 bytes: byte 0 equals 1 when a location is scheduled, followed by
     * a little-endian int of seconds until it. For 01 3C 00 00 00 the listener gets scheduled true
     * and now plus 60 seconds, in epoch milliseconds. Extra bytes are ignored.
     */
    private void onTrackerSecureLocationStatus(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if ((data == null) || (data.length < 5)) {
            Log.e(DTAG, "Invalid location status received for " + device);
            return;
        }

        String mac = device.getAddress();

        ByteBuffer buff = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        boolean scheduled = (buff.get() == 1);
        int seconds = buff.getInt();

        DateTime nextTs = DateTime.now().plusSeconds(seconds);
        Log.i(DTAG,
                "New location scheduler status - Planned: " +
                scheduled +
                " time: " +
                nextTs +
                " for " +
                mac +
                " - " +
                this);
        if (mListener != null) {
            mListener.onLocationSchedulerChanged(device, scheduled, nextTs.getMillis());
        }
    }

    /**
     * Handles unprompted TLV status notifications. A valid battery status replaces the cached one
     * and is reported with its charging flag. A valid network packet is forwarded with its link
     * type, id and payload. Anything else, or an invalid one, is only logged.
     */
    private void onTrackerTLVStatusNotification(BleDevice device,
            BluetoothGattCharacteristic characteristic) {
        final String mac = device.getAddress();

        if (characteristic.getValue() == null) {
            Log.i(DTAG, "Received null data in Tracker TLV status from " + mac + " - " + this);
            return;
        }
        if (characteristic.getValue().length <= 0) {
            Log.i(DTAG, "Received empty data in Tracker TLV status from " + mac + " - " + this);
            return;
        }

        TrackerTlvCore core = TrackerTlvCore.parse(characteristic.getValue());
        Log.i(DTAG, "Received status notification : " + core);

        if (mListener == null) {
            Log.i(DTAG, "No listener to handle this message...");
        } else if (core instanceof TrackerTlvBatteryStatus) {
            TrackerTlvBatteryStatus battery = (TrackerTlvBatteryStatus) core;
            if (battery.isValid()) {
                int voltage = battery.getVoltage();
                int temperature = battery.getTemperature();
                int percent = battery.getPercent();
                boolean isCharging = battery.isCharging();

                mBatteryStatus.put(mac,
                        new TrackerBatteryStatus(voltage, temperature, isCharging, percent));
                mListener.onBatteryStatusNotification(device,
                                                      percent,
                                                      voltage,
                                                      isCharging,
                                                      temperature);
            } else {
                Log.w(DTAG, "Invalid battery status from " + device + " - " + this);
            }
        } else if (core instanceof TrackerTlvNetworkPacket) {
            TrackerTlvNetworkPacket packet = (TrackerTlvNetworkPacket) core;
            if (packet.isValid()) {
                int linkType = packet.getLink();
                byte[] id = packet.getId();
                byte[] payload = packet.getPayload();
                mListener.onNetworkPacketNotification(device, linkType, id, payload);
            } else {
                Log.w(DTAG, "Invalid network packet received from " + device + " - " + this);
            }
        } else {
            Log.w(DTAG, "Notification not handled from " + device + " - " + this);
        }
    }

    /**
     * Calls task.onSuccess, then starts the next pending non-routine post-connect task. When none
     * is left, the connect sequence is over: onConnected is reported and routines start, the same
     * end as a connect with no tasks.
     */
    private void onTrackerPostConnectTaskResponse(BleDevice device, TrackerBaseTask task,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();
        Log.i(DTAG, "Handled post connect " + task + " - " + this);
        task.onSuccess(characteristic);

        Optional<TrackerBaseTask> optionalTask = firstPendingPostConnect(mac);
        if (optionalTask.isPresent()) {
            TrackerBaseTask next = optionalTask.get();

            next.setStarted();
            Log.i(DTAG, "Starting " + next + " - " + this);
            mHandler.postRunnableDelayed(next, mac, 0L);
        } else {
            Log.i(DTAG, "No more post connect tasks for " + mac + " - " + this);
            if (mListener != null) {
                mListener.onConnected(device);
            }

            startAllPostConnectRoutines(mac);
        }
    }

    /**
     * Runs the same chain for post-unlock tasks. The last response leads to onTrackerUnlocked.
     */
    private void onTrackerPostUnlockTaskResponse(BleDevice device, TrackerBaseTask task,
            BluetoothGattCharacteristic characteristic) {
        String mac = device.getAddress();
        Log.i(DTAG, "Handled post unlock " + task + " - " + this);
        task.onSuccess(characteristic);

        Optional<TrackerBaseTask> optionalTask = firstPendingPostUnlock(mac);
        if (optionalTask.isPresent()) {
            TrackerBaseTask next = optionalTask.get();
            next.setStarted();
            Log.i(DTAG, "Starting " + next + " - " + this);
            mHandler.postRunnableDelayed(next, mac, 0L);
        } else {
            Log.i(DTAG, "No more post unlock tasks for " + mac + " - " + this);
            onTrackerUnlocked(device);
        }
    }

    /**
     * Routines run directly on the calling thread, not through the handler. Because the task was
     * marked done before this call, a routine runs again only if its onSuccess made it pending
     * again.
     */
    private void onTrackerPostConnectRoutineResponse(BleDevice device, TrackerBaseTask task,
            BluetoothGattCharacteristic characteristic) {
        Log.i(DTAG, "Handled post connect routine " + task + " - " + this);
        task.onSuccess(characteristic);

        if (task.isPending()) {
            task.setStarted();
            task.run();
        }
    }

    /**
     * Tasks become pending again so the whole sequence reruns on the next connection. The time
     * task is removed so onTrackerConnected can insert a fresh one.
     */
    private void resetPostConnectTasks(String mac) {
        synchronized (mPostConnectTasks) {
            for (TrackerBaseTask task : mPostConnectTasks.get(mac)) {
                task.setPending();
            }
        }
        removeTimeTask(mac);
    }

    /**
     * Inserted at index 0 through the multimap's live list view, under the multimap lock, so it
     * comes before tasks added earlier. On a missing key, get() returns an empty view whose add
     * creates the entry.
     */
    private void addTimeTask(String mac) {
        TrackerTimeTask task = new TrackerTimeTask(this, mSettings, mac);
        task.setRoutine();

        synchronized (mPostConnectTasks) {
            mPostConnectTasks.get(mac).add(0, task);
        }
    }

    /**
     * Removes only the first TrackerTimeTask found for the address.
     */
    private void removeTimeTask(String mac) {
        synchronized (mPostConnectTasks) {
            List<TrackerBaseTask> items = mPostConnectTasks.get(mac);
            Optional<TrackerTimeTask> optional = FluentIterable.from(items)
                                                               .filter(TrackerTimeTask.class)
                                                               .first();
            if (optional.isPresent()) {
                items.remove(optional.get());
            }
        }
    }

    /**
     * The matching tasks are copied under the lock and run after releasing it. A task's run() can
     * then add or remove queue entries without disturbing this iteration.
     */
    private void startAllPostConnectRoutines(String mac) {
        ImmutableList<TrackerBaseTask> toStart;
        synchronized (mPostConnectTasks) {
            toStart = FluentIterable.from(mPostConnectTasks.get(mac))
                                    .filter(PendingPostConnectRoutineFilter)
                                    .toList();
        }
        startAll(toStart);
    }

    private void startAllPostUnlockRoutines(String mac) {
        ImmutableList<TrackerBaseTask> toStart;
        synchronized (mPostConnectTasks) {
            toStart = FluentIterable.from(mPostConnectTasks.get(mac))
                                    .filter(PendingPostUnlockRoutineFilter)
                                    .toList();
        }
        Log.i(DTAG, "Post unlock routines " + toStart);
        startAll(toStart);
    }

    /**
     * Each task is marked started before run(), so a response to its request finds it through
     * firstStartedTask.
     */
    private void startAll(List<TrackerBaseTask> toStart) {
        for (TrackerBaseTask task : toStart) {
            task.setStarted();
            Log.i(DTAG, "Starting " + task + " - " + this);
            task.run();
        }
    }

    /**
     * Queue order decides which task runs next, so a task added earlier runs first.
     */
    private Optional<TrackerBaseTask> firstPendingPostConnect(String mac) {
        return FluentIterable.from(mPostConnectTasks.get(mac))
                             .firstMatch(PendingPostConnectTaskFilter);
    }

    private Optional<TrackerBaseTask> firstPendingPostUnlock(String mac) {
        return FluentIterable.from(mPostConnectTasks.get(mac))
                             .firstMatch(PendingPostUnlockTaskFilter);
    }

    /**
     * The first started task bound to the characteristic claims a response. When two started tasks
     * share a characteristic, the earlier one in the queue wins.
     */
    private Optional<TrackerBaseTask> firstStartedTask(final String address,
            final BluetoothGattCharacteristic characteristic) {
        return FluentIterable.from(mPostConnectTasks.get(address))
                             .firstMatch(new Predicate<TrackerBaseTask>() {
                                 @Override
                                 public boolean apply(@Nullable TrackerBaseTask task) {
                                     return (task != null) &&
                                            task.isStarted() &&
                                            task.isOnCharacteristic(characteristic);
                                 }
                             });
    }
}
