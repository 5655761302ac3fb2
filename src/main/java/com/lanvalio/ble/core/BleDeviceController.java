/*
 * Tracks a fixed list of BLE peripherals by MAC address and drives each one through scan, connect,
 * service discovery and an MTU step before it is reported connected to a single
 * BleDeviceControllerCB. BleManager scan, adapter and GATT events arrive through
 * mBleEventListener. It maps each BleDevice back to its IBleDevice entry with the firstMatch
 * helpers and calls the private on* handlers. BleControllerHandler runs delayed runnables and
 * connect, service and write timeouts, whose expiries come back through mWriteTimeoutListener. The
 * device list is a synchronized list that is iterated under its own lock, and post-connect tasks
 * are kept per MAC under a separate lock.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.appkit.core.utils.AudioUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Public methods that take a MAC act on the matching entry and return false, -1 or null when none
 * matches. The Deprecated overloads without a MAC act on the first entry of the list and ignore
 * the rest.
 */
public class BleDeviceController implements BleControllerImplementer {

    private static final String DTAG = "BleDeviceController";

    /**
     * Matches entries in the connecting state; a null entry never matches. Scanning and handler
     * messages are kept while any entry matches.
     */
    private static final Predicate<IBleDevice> ConnectingFilter = new Predicate<IBleDevice>() {
        @Override
        public boolean apply(IBleDevice bleDevice) {
            return bleDevice != null && bleDevice.isConnecting();
        }
    };

    /**
     * Matches connected entries; endMtuProbing stops the scan once every entry matches.
     */
    private static final Predicate<IBleDevice> ConnectedFilter = new Predicate<IBleDevice>() {
        @Override
        public boolean apply(IBleDevice bleDevice) {
            return bleDevice != null && bleDevice.isConnected();
        }
    };

    /**
     * Matches entries already bound to a discovered BleDevice; onDeviceDiscovered keeps the scan
     * going while any entry fails this test.
     */
    private static final Predicate<IBleDevice> HasBleDeviceFilter = new Predicate<IBleDevice>() {
        @Override
        public boolean apply(IBleDevice bleDevice) {
            return bleDevice != null && bleDevice.getDevice() != null;
        }
    };

    /**
     * Matches entries in the disconnected state. Together with ConnectingFilter it selects the
     * entries that a passive scan restarts.
     */
    private static final Predicate<IBleDevice> DisconnectedFilter = new Predicate<IBleDevice>() {
        @Override
        public boolean apply(IBleDevice bleDevice) {
            return bleDevice != null && bleDevice.isDisconnected();
        }
    };

    /**
     * Maps entries to their MAC for the scan address filter; a null entry yields null.
     */
    private static final Function<IBleDevice, String> MacAddressTransform =
            new Function<IBleDevice, String>() {
                @Override
                public String apply(IBleDevice bleDevice) {
                    return bleDevice != null ? bleDevice.getAddress() : null;
                }
            };

    /**
     * Limits consecutive connection attempts per device. onDeviceDiscovered counts one per attempt
     * and onDeviceConnected clears the count. When onDeviceDisconnected finds the count at five,
     * it gives up instead of retrying.
     */
    private static final int MAX_CONNECT_ATTEMPTS = 5;

    /**
     * Selects non-null tasks that are still pending; firstPendingPostConnect uses it.
     */
    private static final Predicate<BleDevicePostConnectTask> PendingPostConnectTaskFilter =
            new Predicate<BleDevicePostConnectTask>() {
                @Override
                public boolean apply(BleDevicePostConnectTask task) {
                    return task != null && task.isPending();
                }
            };

    /**
     * Holds post-connect tasks keyed by MAC, with several per MAC kept in insertion order; every
     * access locks on this multimap. setDisconnectedState flips each task of a MAC back to pending
     * when that device is reset.
     */
    private final Multimap<String, BleDevicePostConnectTask> mPostConnectTasks =
            ArrayListMultimap.create();

    /**
     * Applies the same pending test, used by both hasPendingTasks queries.
     */
    private static final Predicate<BleDevicePostConnectTask> PendingTaskFilter =
            new Predicate<BleDevicePostConnectTask>() {
                @Override
                public boolean apply(BleDevicePostConnectTask task) {
                    return task != null && task.isPending();
                }
            };

    /**
     * Holds one entry per configured MAC; list order decides which entry the first-entry and
     * firstMatch lookups return. Iteration must hold the list's own lock, as the loops here do.
     */
    private final List<IBleDevice> mDevices = Collections.synchronizedList(new ArrayList<IBleDevice>());
    /**
     * Gives a live view over mDevices rather than a copy, so each traversal through it also needs
     * the mDevices lock.
     */
    private final FluentIterable<IBleDevice> mFluentDevices = FluentIterable.from(mDevices);

    private final BleManager mBleManager;
    private final PersistableBundle mBundle = new PersistableBundle();
    /**
     * Runs delayed runnables and timeouts keyed by device or MAC; their expiries are delivered to
     * mWriteTimeoutListener.
     */
    private final BleControllerHandler mHandler = new BleControllerHandler();
    private final AudioUtils mPhoneAudioManager;

    private String mOwner = null;
    private BleDeviceControllerCB mListener = null;
    /**
     * Maps advertised service UUIDs to a flag that decides what a match does: true starts a
     * connection, false only reports onDiscoverAdvertiseOnly. Every key goes into the scan filter,
     * whatever its value.
     */
    private final Map<String, Boolean> mAdvertisedUUID = Collections.synchronizedMap(
            new HashMap<String, Boolean>());
    /**
     * Sets the signal-strength threshold passed to every scan start, -95 by default.
     */
    private int mDiscoverRssi = -95;
    /**
     * When set, and BleManager recorded a connect UUID for the device, a disconnect leads straight
     * to another connect instead of a new scan.
     */
    private boolean mAutoReconnect = true;
    private boolean mVibrate = false;
    private boolean mRssiNotify = false;
    /**
     * Sets the RSSI polling period started on each discovery; withRssiNotifyInterval keeps it at
     * 50 ms or more.
     */
    private long mRssiNotifyInterval = 1000L;

    /**
     * Receives scan, adapter and GATT events from BleManager. Each handler first looks up the
     * owning entry and drops the event when none matches, so devices this controller does not
     * track are ignored.
     */
    private final BleEventListener mBleEventListener = new BleEventListener() {

        @Override
        Optional<BleDevice> getBleDevice(BluetoothDevice bluetoothDevice) {
            // Resolves the entry by adapter address and returns its bound BleDevice, or absent
            // when the entry has no BleDevice yet.
            final Optional<IBleDevice> match = firstMatch(bluetoothDevice.getAddress());
            return match.isPresent()
                    ? Optional.fromNullable(match.get().getDevice()) : Optional.<BleDevice>absent();
        }


        @Override
        public void onBTDisabled() {
            Log.i(DTAG, "BT adapter disabled - " + BleDeviceController.this);
            // When the adapter turns off, every connection and BleDevice binding is dropped before
            // the listener hears of it.
            onCloseConnections();
            if (mListener != null) {
                mListener.onBTDisabled();
            }
        }

        @Override
        public void onBTEnabled() {
            Log.i(DTAG, "BT adapter enabled - " + BleDeviceController.this);
            // Bindings made before the adapter restart are cleared, so each device must be found
            // by a new scan. No scan is started here.
            synchronized (mDevices) {
                for (final IBleDevice bleDevice : mDevices) {
                    bleDevice.setDevice(null);
                }
            }
            if (mListener != null) {
                mListener.onBTEnabled();
            }
        }

        @Override
        public void onDeviceDiscoverStarted(BluetoothGattCallback callback) {
            BleDeviceController.this.onDeviceDiscoverStarted(callback);
        }

        @Override
        public boolean onDeviceDiscovered(BleDevice bleDevice) {
            // Only entries waiting in the discovering state accept the result, so an entry already
            // connecting or connected is not bound twice.
            final Optional<IBleDevice> match = firstMatchDiscovering(bleDevice);
            if (match.isPresent()) {
                final String uuid = bleDevice.getAdvertisedUuid();

                // A UUID mapped to true binds the BleDevice and starts connecting. An unknown
                // UUID, or one mapped to false, only reports the advertisement and leaves the
                // entry unbound.
                if (isConnectAdvertiseUUID(uuid)) {
                    final IBleDevice device = match.get();
                    device.setDevice(bleDevice);

                    Log.i(DTAG, "Discovered " + bleDevice + " - " + BleDeviceController.this);
                    BleDeviceController.this.onDeviceDiscovered(device);
                } else {
                    Log.i(DTAG, "Discover Advertise-Only " + bleDevice + " - " + BleDeviceController.this);
                    if (mListener != null) {
                        mListener.onDiscoverAdvertiseOnly(bleDevice);
                    }
                }
            }

            synchronized (mDevices) {
                // Tells BleManager to keep scanning while any entry lacks a BleDevice. For
                // example, two MACs with one bound gives true, and both bound gives false.
                final boolean discoverMore = !mFluentDevices.allMatch(HasBleDeviceFilter);
                Log.i(DTAG, "Continue Discover: " + discoverMore + " - " + BleDeviceController.this);
                return discoverMore;
            }
        }

        @Override
        public void onDeviceConnected(BleDevice bleDevice, boolean connectionStatus) {
            // Requires the entry to already hold a BleDevice; a connect event for an unbound entry
            // is only logged.
            final Optional<IBleDevice> match = firstMatchWithBleDevice(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();
                Log.i(DTAG, "Connected " + bleDevice + " - " + BleDeviceController.this);
                BleDeviceController.this.onDeviceConnected(device, connectionStatus);
            } else {
                Log.w(DTAG, "Connected while not associated to " + bleDevice
                        + " - " + BleDeviceController.this);
            }
        }

        @Override
        public void onDeviceDisconnected(BleDevice bleDevice) {
            Log.i(DTAG, "Disconnected " + bleDevice + " - " + BleDeviceController.this);

            // Skips entries already marked disconnected, so the disconnect callbacks raised by the
            // controller's own disconnect() calls do not rerun the retry logic.
            final Optional<IBleDevice> match = firstMatchNotDisconnected(bleDevice);
            if (match.isPresent() && match.get().getDevice() != null) {
                BleDeviceController.this.onDeviceDisconnected(match.get());
            }
        }

        @Override
        public void onMtuChanged(BleDevice bleDevice, int mtu) {
            final Optional<IBleDevice> match = firstMatchWithBleDevice(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();

                // Only an MTU change this controller asked for counts: shouldNegotiateMtu must
                // hold and a size must have been requested. A value equal to the stored MTU is
                // logged as a repeat and ignored.
                if (device.shouldNegotiateMtu() && device.getMtuRequested() > 0) {
                    if (device.getMtu() == mtu) {
                        Log.w(DTAG, "Junk MTU changed: " + mtu + " received - " + bleDevice + " - " + BleDeviceController.this);
                    } else {
                        Log.i(DTAG, "MTU changed: " + mtu + " for " + bleDevice + " - " + BleDeviceController.this);
                        onDeviceMtuChanged(device, mtu);
                    }
                } else {
                    Log.w(DTAG, "Junk MTU changed: " + mtu + " while not requested for " + bleDevice + " - " + BleDeviceController.this);
                }
            } else {
                Log.w(DTAG, "Mtu changed while not associated to " + bleDevice
                        + " - " + BleDeviceController.this);
            }
        }

        @Override
        public void onMtuChangeFailed(BleDevice bleDevice, int status) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();
                Log.i(DTAG, "Failed to Change MTU -> " + status + " for " + bleDevice + " - " + BleDeviceController.this);
                // Steps the request down by 8 and asks again. For example, a failed 247 leads to a
                // request for 239; computeNextMtuRequest never goes below 23.
                final int newMtu = computeNextMtuRequest(match.get().getMtuRequested());
                device.setMtuRequested(newMtu);
                bleDevice.requestMtu(newMtu);
            }
        }

        @Override
        public void onRssiChanged(BleDevice bleDevice) {
            // Ignores RSSI updates unless withRssiNotify(true) was set.
            if (!mRssiNotify) {
                return;
            }

            final Optional<IBleDevice> match = firstMatchWithBleDevice(bleDevice);
            if (match.isPresent()) {
                final int rssi = bleDevice.getRssi();
                final IBleDevice device = match.get().setRssi(rssi);

                if (mListener != null) {
                    mListener.onRssiChanged(device.getDevice());
                }
            }
        }

        @Override
        public void onDeviceServicesDiscovered(BleDevice bleDevice) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();
                Log.i(DTAG, "Service discovered for " + bleDevice + " - " + BleDeviceController.this);
                BleDeviceController.this.onDeviceServicesDiscovered(device);
            }
        }

        @Override
        public void onDeviceServicesDiscoverFailed(BleDevice bleDevice) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();
                BleDeviceController.this.onDeviceServicesDiscoverFailed(device);
            }
        }

        @Override
        public void onCharacteristicRead(BleDevice bleDevice,
                BluetoothGattCharacteristic characteristic) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();

                // While shouldNegotiateMtu holds, every read goes to the probing handler.
                // Otherwise reads are forwarded only for entries marked connected, which in this
                // class happens only in endMtuProbing.
                if (device.shouldNegotiateMtu()) {
                    onMtuProbingReadResponse(device, characteristic);
                } else  if (!device.isConnected()) {
                    Log.w(DTAG, "Characteristic read while disconnected - " + bleDevice
                            + " - " + BleDeviceController.this);
                } else if (mListener != null) {
                    mListener.onReadResponse(bleDevice, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicReadFailed(BleDevice bleDevice,
                BluetoothGattCharacteristic characteristic, int status) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                mHandler.cancelWriteTimeout(bleDevice);

                final IBleDevice device = match.get();

                if (device.shouldNegotiateMtu()) {
                    onMtuProbingReadFailed(device, characteristic, status);
                } else if (!device.isConnected()) {
                    Log.w(DTAG, "Characteristic read failed while disconnected - " + bleDevice
                            + " - " + BleDeviceController.this);
                } else if (mListener != null) {
                    mListener.onReadFailed(bleDevice, characteristic, status);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(final BleDevice bleDevice,
                BluetoothGattCharacteristic characteristic) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                // A write answer cancels the write timeout posted by writeCharacteristic before
                // routing, so neither probing nor the listener later sees a timeout for the same
                // write.
                mHandler.cancelWriteTimeout(bleDevice);

                final IBleDevice device = match.get();
                if (device.shouldNegotiateMtu()) {
                    onMtuProbingWriteResponse(device, characteristic);
                } else if (!device.isConnected()) {
                    Log.w(DTAG, "Characteristic write while disconnected - " + bleDevice
                            + " - " + BleDeviceController.this);
                } else if (mListener != null) {
                    mListener.onWriteResponse(bleDevice, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicWriteFailed(final BleDevice bleDevice,
                BluetoothGattCharacteristic characteristic, int status) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                mHandler.cancelWriteTimeout(bleDevice);

                final IBleDevice device = match.get();

                // Probing failures move on to a retry on a new connection. Other failures reach
                // the listener only for entries marked connected.
                if (device.shouldNegotiateMtu()) {
                    onMtuProbingWriteFailed(device, characteristic, status);
                } else if (device.isConnected()) {
                    Log.i(DTAG, "Characteristic write failed " + bleDevice + " - status: "
                            + status + " - " + BleDeviceController.this);

                    if (mListener != null) {
                        mListener.onWriteFailed(bleDevice, characteristic, status);
                    }
                } else {
                    Log.w(DTAG, "Characteristic write failed while disconnected - "
                            + bleDevice + " - " + BleDeviceController.this);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BleDevice bleDevice,
                BluetoothGattCharacteristic characteristic) {
            final Optional<IBleDevice> match = firstMatch(bleDevice);
            if (match.isPresent()) {
                final IBleDevice device = match.get();

                // Notifications for entries not yet marked connected are dropped, including those
                // that arrive during service discovery or the MTU step.
                if (!device.isConnected()) {
                    Log.w(DTAG, "Characteristic changed while disconnected - " + bleDevice
                            + " - " + BleDeviceController.this);
                } else if (mListener != null) {
                    mListener.onCharacteristicChanged(bleDevice, characteristic);
                }
            }
        }
    };


    /**
     * Receives expiries posted through mHandler. Each one resolves the entry by BleDevice and does
     * nothing when the device is no longer tracked.
     */
    private final BleTimeoutOpListener mWriteTimeoutListener = new BleTimeoutOpListener() {
        @Override
        public void onBleDiscoverServicesTimeout(final BleDevice device) {
            final Optional<IBleDevice> ofNullable = firstMatch(device);

            if (ofNullable.isPresent()) {
                onDeviceDiscoverServicesTimeout(ofNullable.get());
            }
        }

        @Override
        public void onBleWriteTimeout(final BleDevice device, final UUID serviceUuid,
                final UUID characteristicUuid) {
            final Optional<IBleDevice> ofNullable = firstMatch(device);
            // The write timeout is acted on only when a listener is set and the GATT still exposes
            // the service and characteristic; any missing piece drops it silently, during probing
            // too.
            if (ofNullable.isPresent() && mListener != null) {
                final BluetoothGatt gatt = ofNullable.get().getDevice().getGatt();
                if (gatt == null) {
                    return;
                }

                final BluetoothGattService gattService = gatt.getService(serviceUuid);
                if (gattService == null) {
                    return;
                }

                final BluetoothGattCharacteristic characteristic =
                        gattService.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    return;
                }

                // A probing write that never got an answer goes to the next probe on a fresh
                // connection instead of reaching the listener.
                if (ofNullable.get().shouldNegotiateMtu()) {
                    onMtuProbingWriteTimeout(ofNullable.get());
                } else {
                    mListener.onWriteTimeout(device, characteristic);
                }
            }
        }

        @Override
        public void onBleConnectTimeout(final BleDevice device) {
            final Optional<IBleDevice> ofNullable = firstMatch(device);
            if (ofNullable.isPresent()) {
                onDeviceConnectTimeout(ofNullable.get());
            }
        }
    };

    /**
     * Builds one entry per MAC and maps every given UUID to true. A null MAC list leaves the
     * controller empty until setMacAddress. The handler and event listener are wired before
     * BleManager is fetched, and the constructor starts no scan.
     */
    public BleDeviceController(final Context context, final List<String> uuid,
            final List<String> macs) {

        final Context appContext = context.getApplicationContext();
        if (macs != null) {
            final ImmutableList.Builder<IBleDevice> builders = ImmutableList.builder();
            for (final String mac : macs) {
                builders.add(new IBleDevice(mac));
            }
            mDevices.addAll(builders.build());
        }

        if (uuid != null) {
            for (final String u : uuid) {
                mAdvertisedUUID.put(u, true);
            }
        }

        mHandler.setBleTimeoutOpsListener(mWriteTimeoutListener);
        mBleEventListener.setContext(appContext);

        mBleManager = BleManager.getInstance(appContext);
        mPhoneAudioManager = AudioUtils.getInstance(context.getApplicationContext());
    }



    public BleDeviceController(final Context context, final List<String> uuid,
            final String mac) {
        // A null or empty MAC becomes a null list, so no entry is created.
        this(context,uuid,
                mac != null && !mac.isEmpty() ? ImmutableList.of(mac) : null);
    }

    public BleDeviceController(final Context context, final String uuid,
            final String mac) {
        // ImmutableList.of rejects null, so a null uuid throws NullPointerException here.
        this(context, ImmutableList.of(uuid), mac);
    }

    public BleDeviceController(final Context context, final String uuid) {
        this(context, uuid, null);
    }

    public BleDeviceController withDiscoverRssi(final int rssi) {
        mDiscoverRssi = rssi;
        return this;
    }

    /**
     * Seeds the requested MTU that startMtuProbing and the onMtuChanged check read. Unknown MACs
     * are ignored, and the call still chains.
     */
    public BleDeviceController withInitialMtu(final String mac, final int mtu) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);

        if (ofNullable.isPresent()) {
            ofNullable.get().setMtuRequested(mtu);
        }

        return this;
    }

    /**
     * Attaches probing parameters to an existing entry only. setMacAddress and clearMacAddresses
     * create or drop entries, which discards these settings.
     */
    public final BleDeviceController withMtuProbing(
            final String mac,final BleDeviceMtuProbeParams mtuProbing) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);

        if (ofNullable.isPresent()) {
            ofNullable.get().setMtuProbing(mtuProbing);
        }

        return this;
    }

    /**
     * If the entry exists but holds null parameters, Optional.of throws NullPointerException
     * instead of returning absent.
     */
    public final Optional<BleDeviceMtuProbeParams> getMtuProbing( final String mac) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);

        return ofNullable.isPresent()
                ? Optional.of(ofNullable.get().getMtuProbing())
                : Optional.<BleDeviceMtuProbeParams>absent();
    }

    public BleDeviceController withRssiNotify(final boolean rssiNotify) {
        mRssiNotify = rssiNotify;
        return this;
    }

    public BleDeviceController withRssiNotifyInterval(long intervalMs) {
        // enforce a 50 ms minimum interval

        if (intervalMs < 50) {
            // For example, 20 is stored as 50, while 1000 is kept as is.
            intervalMs = 50;
        }

        mRssiNotifyInterval = intervalMs;
        return this;
    }

    /**
     * Stores the task only for a registered MAC. The multimap keeps duplicates, so adding the same
     * task twice stores it twice.
     */
    public final BleDeviceController addTask(final String mac, final BleDevicePostConnectTask task) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (ofNullable.isPresent()) {
            synchronized (mPostConnectTasks) {
                mPostConnectTasks.put(mac, task);
            }
        }
        return this;
    }

    public final boolean hasPendingTasks(final String mac) {
        synchronized (mPostConnectTasks) {
            // Checks only the given MAC's tasks; an unknown MAC yields an empty collection and
            // therefore false.
            return FluentIterable.from(mPostConnectTasks.get(mac)).anyMatch(PendingTaskFilter);
        }
    }

    public final synchronized boolean hasPendingTasks() {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.values()).anyMatch(PendingTaskFilter);
        }
    }

    /**
     * filter(clazz) keeps only tasks of that type, then the first one on the characteristic is
     * returned, or absent.
     */
    public final <T extends BleDevicePostConnectTask> Optional<T> getTask(final String mac,
            final UUID characteristic, Class<T> clazz) {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(mac)).filter(clazz)
                    .firstMatch(new Predicate<T>() {
                        @Override
                        public boolean apply(T task) {
                            return task.isOnCharacteristic(characteristic);
                        }
                    });
        }
    }

    public BleDeviceController setOwner(final String owner) {
        mOwner = owner;
        mBleEventListener.setOwner(mOwner);
        return this;
    }

    public String getOwner() {
        return mOwner;
    }

    public List<String> getDiscoverServices() {
        synchronized (mAdvertisedUUID) {
            // Copies the key set under the map's lock, so the caller gets a snapshot that includes
            // UUIDs mapped to false.
            return FluentIterable.from(mAdvertisedUUID.keySet()).toList();
        }
    }

    public List<String> getDiscoverAddresses() {
        synchronized (mDevices) {
            // Builds a snapshot of the MACs for the scan filter while holding the list lock.
            return mFluentDevices.transform(MacAddressTransform).toList();
        }
    }

    public int getDiscoverRssi() {
        return mDiscoverRssi;
    }

    /**
     * Ignores null or empty UUIDs. A false value keeps the UUID in the scan filter but turns its
     * matches into advertise-only reports.
     */
    public final synchronized void updateAdvertisedUUID(final String uuid, final boolean value) {
        if (uuid != null && !uuid.isEmpty()) {
            mAdvertisedUUID.put(uuid, value);
        }
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);

        if (mOwner != null && !mOwner.isEmpty()) {
            helper.add("owner", mOwner);
        }

        // The hex identity hash tells controllers apart in the log lines that append this object.
        helper.add("this", Integer.toHexString(this.hashCode()));

        return helper.toString();
    }

    //////////////////////////////////////////////////////////////////////
    // Android Lifecycle

    public synchronized BleDeviceController onResume() {
        Log.i(DTAG, "onResume() - " + this);
        // Registers mBleEventListener with BleManager; onDestroy removes it again.
        BleManager.register(mBleEventListener);
        return this;
    }

    public synchronized BleDeviceController onDestroy() {
        Log.i(DTAG, "onDestroy() - " + this);
        // Unregisters first, then disconnects and unbinds every entry and clears pending handler
        // messages.
        BleManager.unregister(mBleEventListener);
        onCloseConnections();
        return this;
    }

    //////////////////////////////////////////////////////////////////////
    // Setup

    public synchronized BleDeviceController clearMacAddresses() {
        // Drops all entries without disconnecting them; bound links and pending handler messages
        // are left as they are.
        mDevices.clear();
        return this;
    }

    public synchronized BleDeviceController setMacAddress(final String mac) {
        // Replaces all entries with one new, unbound entry; earlier entries are not disconnected.
        final IBleDevice device = new IBleDevice(mac);
        mDevices.clear();
        mDevices.add(device);
        return this;
    }

    public boolean hasMacAddress() {
        return !mFluentDevices.isEmpty();
    }

    /**
     * Checks only the first entry; with several MACs configured, the others are ignored.
     */
    @Deprecated
    public boolean isCurrent(final String mac) {
        final Optional<IBleDevice> first;
        synchronized (mDevices) {
            first = mFluentDevices.first();
        }
        return first.isPresent() && first.get().isCurrent(mac);
    }

    @Deprecated
    public boolean isCurrent(final BleDevice bleDevice) {
        final Optional<IBleDevice> first;
        synchronized (mDevices) {
            first = mFluentDevices.first();
        }
        return first.isPresent() && first.get().isCurrent(bleDevice);
    }

    //////////////////////////////////////////////////////////////////////
    // Behavior

    /**
     * @param autoReconnect      true to retry the connection directly after a disconnect instead of scanning again.
     */
    public synchronized BleDeviceController setAutoReconnect(final boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
        return this;
    }

    public synchronized BleDeviceController setVibrate(final boolean value) {
        mVibrate = value;
        return this;
    }

    public synchronized BleDeviceController setHighPriorityConnection(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
        return this;
    }

    @Deprecated
    public synchronized BleDeviceController setHighPriorityConnection() {
        final Optional<IBleDevice> device;
        synchronized (mDevices) {
            device = mFluentDevices.first();
        }
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
        return this;
    }

    public synchronized BleDeviceController setBalancedPriorityConnection(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
        return this;
    }

    @Deprecated
    public synchronized BleDeviceController setBalancedPriorityConnection() {
        final Optional<IBleDevice> device;
        synchronized (mDevices) {
            device = mFluentDevices.first();
        }
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
        return this;
    }

    public synchronized BleDeviceController setLowPowerPriorityConnection(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
        }
        return this;
    }

    @Deprecated
    public synchronized BleDeviceController setLowPowerPriorityConnection() {
        final Optional<IBleDevice> device;
        synchronized (mDevices) {
            device = mFluentDevices.first();
        }
        if (device.isPresent()) {
            setConnectionPriority(device.get(), BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
        }
        return this;
    }

    /**
     * The priority is always stored on the entry, so onDeviceConnected can apply it later. A
     * request goes out immediately only while the BleDevice reports connected; an unlisted value
     * is stored but sends nothing.
     */
    private void setConnectionPriority(final IBleDevice bleDevice, final int priority) {
        bleDevice.setConnectionPriority(priority);
        final BleDevice device = bleDevice.getDevice();

        if (device != null && device.isConnected()) {
            switch (priority) {
                case BluetoothGatt.CONNECTION_PRIORITY_BALANCED: {
                    device.requestDefaultPriorityConnection();
                    break;
                }

                case BluetoothGatt.CONNECTION_PRIORITY_HIGH: {
                    device.requestHighPriorityConnection();
                    break;
                }

                case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER: {
                    device.requestLowPowerPriorityConnection();
                    break;
                }

                // do nothing with the default option
                default:
                    break;
            }
        }
    }

    /**
     * Unknown MACs report BALANCED, the value onDeviceConnected treats as needing no request.
     */
    public int getConnectionPriority(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);

        return device.isPresent() ? device.get().getConnectionPriority()
                : BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
    }

    @Deprecated
    public int getConnectionPriority() {
        final Optional<IBleDevice> device;
        synchronized (mDevices) {
            device = mFluentDevices.first();
        }
        return device.isPresent() ? device.get().getConnectionPriority()
                : BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
    }

    public synchronized BleDeviceController setListener(BleDeviceControllerCB listener) {
        mListener = listener;
        return this;
    }

    BleDeviceControllerCB getListener() {
        return mListener;
    }

    /**
     * @return the device MTU, or -1 if the device is unknown
     */
    @Override
    public int getMtu(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (device.isPresent()) {
            return device.get().getMtu();
        }

        return -1;
    }

    @Deprecated
    public int getMtu() {
        final Optional<IBleDevice> device;
        synchronized (mDevices) {
            device = mFluentDevices.first();
        }

        if (device.isPresent()) {
            return device.get().getMtu();
        }

        return -1;
    }

    @Deprecated
    public BleDevice getBleDevice() {
        final Optional<IBleDevice> bleDevice;
        synchronized (mDevices) {
            bleDevice = mFluentDevices.first();
        }
        return bleDevice.isPresent() ? bleDevice.get().getDevice() : null;
    }

    @Override
    public BleDevice getBleDevice(final String mac) {
        final Optional<IBleDevice> bleDevice = firstMatch(mac);
        return bleDevice.isPresent() ? bleDevice.get().getDevice() : null;
    }

    @Deprecated
    public String getAddress() {
        final Optional<IBleDevice> bleDevice;
        synchronized (mDevices) {
            bleDevice = mFluentDevices.first();
        }
        return bleDevice.isPresent() ? bleDevice.get().getAddress() : null;
    }

    //////////////////////////////////////////////////////////////////////
    // Connect

    @Override
    public synchronized boolean openConnectionsPassively() {
        // Passive scanning requires Android 8.0 (VERSION_CODES.O) or later; older versions return
        // false with nothing changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.w(DTAG, "Request to open connections passively while not supported - " + this);
            return false;
        }

        Log.i(DTAG, "Request to open connections passively - " + this);

        final List<IBleDevice> devices;
        synchronized (mDevices) {
            // Restarts disconnected and still-connecting entries; connected or discovering entries
            // are left alone.
            final Predicate<IBleDevice> p = Predicates.or(DisconnectedFilter, ConnectingFilter);
            devices = mFluentDevices.filter(p).toList();
        }


        if (devices.isEmpty()) {
            Log.i(DTAG, "All devices are already connected - " + this);
            return false;
        }

        // Stops the active scan and resets each selected entry to discovering. One passive scan
        // then covers all configured UUIDs and MACs, and its result is the return value.
        mBleManager.stopScan(mBleEventListener);
        for (final IBleDevice device : devices) {
            setDisconnectedState(device);
            device.setDiscovering();
        }

        return mBleManager.startScanPassively(mBleEventListener, getDiscoverServices(),
                getDiscoverAddresses(), mDiscoverRssi);
    }

    @Override
    public synchronized void openConnections() {
        Log.i(DTAG, "Request to open connections - " + this);

        synchronized (mDevices) {
            // Skips any state other than disconnected, including discovering. The first entry that
            // passes starts the scan, and later ones find it already running.
            for (final IBleDevice device : mFluentDevices) {
                if (device.isNotDisconnected()) {
                    Log.i(DTAG, "Already connected/connecting " + device + " - " + this);
                    continue;
                }

                onOpenConnection(device);
            }
        }
    }

    @Deprecated
    public synchronized void openConnection() {
        openConnections();
    }

    @Override
    public synchronized void closeConnections() {
        Log.i(DTAG, "Request to close connection - " + this);
        onCloseConnections();
    }

    @Override
    public synchronized void closeConnection(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (device.isPresent()) {
            onCloseConnection(device.get());
        }
    }

    @Deprecated
    public synchronized void closeConnection() {
        closeConnections();
    }

    //////////////////////////////////////////////////////////////////////
    // Status

    @Override
    public boolean isConnecting(final String mac) {
        // Counts discovering as connecting, unlike the deprecated form, which checks only the
        // connecting state.
        final Optional<IBleDevice> device = firstMatch(mac);
        return device.isPresent() && (device.get().isConnecting() || device.get().isDiscovering());
    }

    @Deprecated
    public boolean isConnecting() {
        synchronized (mDevices) {
            return mFluentDevices.anyMatch(ConnectingFilter);
        }
    }

    @Override
    public boolean isConnected(final String mac) {
        final Optional<IBleDevice> device = firstMatch(mac);
        if (!device.isPresent()) {
            Log.i(DTAG, "Request to check connected on unknown device: " + mac + " - " + this);
            return false;
        }
        return device.get().isConnected();
    }

    @Override
    public boolean hasAllDisconnected() {
        synchronized (mDevices) {
            // Returns true for an empty list, because allMatch holds when there is nothing to
            // test.
            return mFluentDevices.allMatch(DisconnectedFilter);
        }
    }

    @Deprecated
    public boolean isConnected() {
        synchronized (mDevices) {
            // Returns false for an empty list here, unlike hasAllDisconnected.
            return !mFluentDevices.isEmpty() && mFluentDevices.allMatch(ConnectedFilter);
        }
    }

    /**
     * can be called pre & post connect
     */
    @Deprecated
    public boolean hasSupportFor(final UUID serviceUUID, final UUID characteristicUUID) {
        final Optional<IBleDevice> ofNullable;
        synchronized (mDevices) {
            ofNullable = mFluentDevices.first();
        }

        if (!ofNullable.isPresent()) {
            return false;
        }

        return hasSupportFor(ofNullable.get().getDevice(), serviceUUID, characteristicUUID);
    }

    /**
     * can be called pre & post connect
     */
    @Override
    public boolean hasSupportFor(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to check service/characteristic on unknown device: " + mac);
            return false;
        }

        return hasSupportFor(ofNullable.get().getDevice(), serviceUUID, characteristicUUID);
    }

    /**
     * can be called pre & post connect
     */
    @Deprecated
    public boolean hasSupportFor(final UUID serviceUUID) {
        final Optional<IBleDevice> ofNullable;
        synchronized (mDevices) {
            ofNullable = mFluentDevices.first();
        }

        if (!ofNullable.isPresent()) {
            return false;
        }

        return hasSupportFor(ofNullable.get().getDevice(), serviceUUID, null);
    }

    /**
     * can be called pre & post connect
     */
    @Override
    public boolean hasSupportFor(final String mac, final UUID serviceUUID) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to check service on unknown device: " + mac);
            return false;
        }

        return hasSupportFor(ofNullable.get().getDevice(), serviceUUID, null);
    }

    //////////////////////////////////////////////////////////////////////
    // Operations

    @Override
    public synchronized boolean enableNotification(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID, final boolean enable) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to enable/disable notification of unknown device: " + mac);
            return false;
        }

        // Needs the bound BleDevice to report connected; an unbound entry passes null and the call
        // returns false.
        return enableNotification(serviceUUID, characteristicUUID, enable,
                ofNullable.get().getDevice(), 0);
    }

    @Deprecated
    public synchronized boolean enableNotification(final UUID serviceUUID,
            final UUID characteristicUUID,
            final boolean enable) {
        final Optional<IBleDevice> ofNullable;
        synchronized (mDevices) {
            ofNullable = mFluentDevices.first();
        }

        if (!ofNullable.isPresent()) {
            return false;
        }

        return enableNotification(serviceUUID, characteristicUUID, enable,
                ofNullable.get().getDevice(), 0);
    }

    @Override
    public boolean readCharacteristic(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to read on unknown device: " + mac);
            return false;
        }

        return readCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID, 0);
    }

    @Deprecated
    public boolean readCharacteristic(final UUID serviceUUID, final UUID characteristicUUID) {
        final Optional<IBleDevice> ofNullable;
        synchronized (mDevices) {
            ofNullable = mFluentDevices.first();
        }

        if (!ofNullable.isPresent()) {
            return false;
        }

        return readCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID, 0);
    }


    public boolean writeCharacteristic(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID, final byte[] data, final int type) {

        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to write on unknown device: " + mac);
            return false;
        }

        return writeCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID,
                data, type, 0);
    }

    @Override
    public boolean writeCharacteristic(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID, final byte[] data) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to write on unknown device: " + mac);
            return false;
        }

        // Passes -1 as the type and 0 as the flow, like the other overloads without a type.
        return writeCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID,
                data, -1, 0);
    }

    @Deprecated
    public boolean writeCharacteristic(final UUID serviceUUID, final UUID characteristicUUID,
            final byte[] data) {
        final Optional<IBleDevice> ofNullable;
        synchronized (mDevices) {
            ofNullable = mFluentDevices.first();
        }

        if (!ofNullable.isPresent()) {
            return false;
        }

        return writeCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID,
                data, -1, 0);
    }

    @Override
    public boolean writeCharacteristic(final String mac, final UUID serviceUUID,
            final UUID characteristicUUID,
            final ByteBuffer data) {
        final Optional<IBleDevice> ofNullable = firstMatch(mac);
        if (!ofNullable.isPresent()) {
            Log.i(DTAG, "Request to write on unknown device: " + mac);
            return false;
        }

        // Sends the whole backing array regardless of position and limit; a buffer without an
        // accessible array makes array() throw.
        return writeCharacteristic(ofNullable.get().getDevice(), serviceUUID, characteristicUUID,
                data.array(), -1, 0);
    }

    @Deprecated
    public boolean writeCharacteristic(final UUID serviceUUID, final UUID characteristicUUID,
            final ByteBuffer data) {
        return writeCharacteristic(serviceUUID, characteristicUUID, data.array());
    }

    //////////////////////////////////////////////////////////////////////
    // Event callback.

    private boolean hasSupportFor(final BleDevice bleDevice,
            final UUID serviceUUID,
            final UUID characteristicUUID) {
        // Works from the GATT's cached services and returns false when there is no BleDevice or no
        // GATT. A null characteristic UUID checks only the service.
        if (bleDevice == null) {
            return false;
        }

        final BluetoothGatt gatt = bleDevice.getGatt();
        if (gatt == null) {
            return false;
        }

        final BluetoothGattService service = gatt.getService(serviceUUID);
        return service != null && (characteristicUUID == null ||
                service.getCharacteristic(characteristicUUID) != null);
    }

    private boolean readCharacteristic(final BleDevice bleDevice,
            final UUID serviceUUID,
            final UUID characteristicUUID,
            final int type) {
        // Reads need a BleDevice that reports connected; otherwise the method logs an error and
        // returns false.
        if (bleDevice != null && bleDevice.isConnected()) {
            return bleDevice.readCharacteristic(serviceUUID, characteristicUUID, type);
        }

        Log.e(DTAG, "Request to read characteristic while not connected");
        return false;
    }

    private boolean writeCharacteristic(final BleDevice bleDevice,
            final UUID serviceUUID,
            final UUID characteristicUUID,
            final byte[] data,
            final int type, final int flow) {
        if (bleDevice != null && bleDevice.isConnected()) {
            // Posts the write timeout before the write, so even an immediate answer finds a
            // timeout to cancel.
            mHandler.postWriteTimeout(bleDevice, serviceUUID, characteristicUUID);
            return bleDevice.writeCharacteristic(serviceUUID, characteristicUUID, data, type, flow);
        }

        Log.e(DTAG, "Request to write characteristic while not connected - " + bleDevice);
        return false;
    }

    private boolean enableNotification(final UUID serviceUUID, final UUID characteristicUUID,
            final boolean enable, final BleDevice bleDevice, final int type) {
        if (bleDevice != null && bleDevice.isConnected()) {
            return bleDevice.enableNotification(serviceUUID, characteristicUUID, enable, type);
        }

        Log.e(DTAG, "Request to enable/disable notification while not connected");
        return false;
    }

    /**
     * Marks the entry as discovering and starts a scan for all configured UUIDs and MACs unless
     * one is already running; onDeviceDiscovered later binds the entry.
     */
    private void onOpenConnection(final IBleDevice device) {
        Log.i(DTAG, "Opening connection to " + device);

        device.setVibrated();
        device.setDiscovering();

        if (!mBleEventListener.isScanning()) {
            mBleManager.startScan(mBleEventListener, getDiscoverServices(),
                    getDiscoverAddresses(), mDiscoverRssi);
        } else {
            Log.i(DTAG, "Already scanning and waiting to discover " + device + " - " + this);
        }
    }

    /**
     * Stops scanning, removes every pending handler message, then resets and unbinds every entry.
     * closeConnections, onDestroy and adapter-off all go through here.
     */
    private void onCloseConnections() {
        mBleManager.stopScan(mBleEventListener);
        mHandler.removeCallbacksAndMessages(null);
        synchronized (mDevices) {
            for (final IBleDevice device : mFluentDevices) {
                setDisconnectedState(device);
                device.setDevice(null);
            }
        }
    }

    private void onCloseConnection(final IBleDevice device) {
        Log.i(DTAG, "Closing connection - " + device + " - " + this);

        // Keeps scanning and handler messages while another entry is still connecting. For
        // example, with two devices, closing one while the other connects leaves the scan running.
        setDisconnectedState(device);
        final boolean noPending;
        synchronized (mDevices) {
            noPending = !mFluentDevices.anyMatch(ConnectingFilter);
        }

        if (!noPending) {
            return;
        }

        Log.i(DTAG, "No pending connections - " + this);
        mHandler.removeCallbacksAndMessages(null);
        mBleManager.stopScan(mBleEventListener);
    }

    private void onDeviceDiscoverStarted(final BluetoothGattCallback gatt) {
        Log.i(DTAG, "Device discover started - " + this);
        if (mListener != null) {
            mListener.onDiscoverStarted();
        }
    }

    private void onDeviceDiscovered(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        Log.i(DTAG, "Starting connection process - " + bleDevice + " - " + this);

        // Sets the state, attempt count and connect timeout before connect(false), so a fast
        // callback already finds the entry connecting and a timeout to cancel.
        device.setConnecting();
        device.addConnectionAttempt();
        mHandler.postConnectTimeout(bleDevice);
        bleDevice.connect(false);

        if (mVibrate && device.shouldVibrate()) {
            mPhoneAudioManager.vibrateOnce();
            device.setVibrated();
        }

        if (mRssiNotify) {
            Log.i(DTAG, "Schedule and notify rssi - " + bleDevice + " - " + this);
            // Polling starts on every discovery when RSSI notify is on, and a valid cached RSSI is
            // reported right away.
            mHandler.startRssiNotifying(bleDevice, mRssiNotifyInterval);

            // signal rssi if device has a valid rssi (even if the rssi request above fails)
            if (mListener != null && bleDevice.hasValidRssi()) {
                mListener.onRssiChanged(bleDevice);
            }
        }
    }

    private void onDeviceConnectTimeout(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        Log.e(DTAG, "Connect Timeout " + bleDevice + " - " + this);

        // Marks the entry disconnected before stopScanIfNotConnecting, so it no longer counts as
        // connecting.
        device.setDisconnected().setMtu(-1);

        // A true result means another entry still connects and the handler was left running, so
        // only this device's pending operation is canceled. False means all handler messages were
        // already removed.
        final boolean stopScan = stopScanIfNotConnecting();
        if (stopScan) {
            Log.i(DTAG, "Cancelling pending op - " + bleDevice + " - " + this);
            mHandler.cancelOp(bleDevice);
        }

        if (bleDevice != null) {
            mBleManager.setDeviceMtu(bleDevice, -1);
            // Because the entry is already disconnected, firstMatchNotDisconnected skips the
            // disconnect callback from this call, so this class starts no retry after a connect
            // timeout.
            bleDevice.disconnect();
        }

        if (mListener != null) {
            mListener.onConnectTimeout(bleDevice);
        }
    }

    private void onDeviceConnected(final IBleDevice device, final boolean status) {
        final String mac = device.getAddress();
        // Cancels the connect timeout by MAC first, so a late expiry cannot tear down a link that
        // has come up.
        mHandler.cancelConnectTimeout(mac);

        // Applies the priority saved by setConnectionPriority, which could not be sent while the
        // link was down; BALANCED sends nothing.
        switch (device.getConnectionPriority()) {
            case BluetoothGatt.CONNECTION_PRIORITY_HIGH: {
                Log.i(DTAG, "Requesting high priority connection - " + device + " - " + this);
                device.getDevice().requestHighPriorityConnection();
                break;
            }

            case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER: {
                Log.i(DTAG, "Requesting low power connection - " + device + " - " + this);
                device.getDevice().requestLowPowerPriorityConnection();
                break;
            }

            case BluetoothGatt.CONNECTION_PRIORITY_BALANCED:
            default:
                break;
        }

        if (mVibrate && device.shouldVibrate()) {
            mPhoneAudioManager.vibrateOnce();
            device.setVibrated();
        }

        // A successful connect restores the full budget of five attempts.
        device.clearConnectionAttempts();

        // A true status resets the stored MTU to 0, which the later MTU check reads as not yet set
        // and so negotiates again. False keeps whatever MTU the entry holds.
        if (status) {
            device.setMtu(0);
        }

        final Runnable discoverServices = new Runnable() {
            @Override
            public void run() {
                final BleDevice bd = device.getDevice();
                final boolean discovering = bd.discoverServices();

                Log.i(DTAG, "Start service discover " + (discovering ? "succeeded" : "failed")
                        + " - " + bd + " - " + BleDeviceController.this);

                mHandler.postDiscoverServicesTimeout(bd);
            }
        };

        // Starts service discovery 500 ms after connect, posted under the MAC. The discover
        // timeout is posted after the request is made, whether the request started or not.
        mHandler.postRunnableDelayed(discoverServices, mac, 500L);
    }

    private void onDeviceDiscoverServicesTimeout(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        Log.w(DTAG, "Device services discover timeout - " + bleDevice + " - " + this);

        // Handles the timeout like the connect timeout: the entry is marked disconnected first,
        // then scanning is reassessed, then the link is closed without a retry from here.
        device.setDisconnected().setMtu(-1);

        final boolean stopScan = stopScanIfNotConnecting();
        if (stopScan) {
            Log.i(DTAG, "Cancelling pending op - " + bleDevice + " - " + this);
            mHandler.cancelOp(bleDevice);
        }

        if (bleDevice != null) {
            mBleManager.setDeviceMtu(bleDevice, -1);
            bleDevice.disconnect();
        }

        if (mListener != null) {
            mListener.onDiscoverServicesTimeout(bleDevice);
        }
    }

    private void onDeviceServicesDiscoverFailed(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        Log.w(DTAG, "Device services discover failed, using disconnected logic - " + bleDevice +
                " - " + this);

        // Clears the manager's MTU, then reuses the disconnect path, so the failure counts toward
        // the attempt limit and may lead to a reconnect.
        mBleManager.setDeviceMtu(bleDevice, -1);

        onDeviceDisconnected(device);
    }

    private void onDeviceDisconnected(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        Log.i(DTAG, "Device disconnected - " + bleDevice + " - " + this);

        // Changes the state first, so stopScanIfNotConnecting ignores this entry and
        // firstMatchNotDisconnected skips the disconnect callback raised below.
        device.setDisconnected().setMtu(-1);

        final boolean stopScan = stopScanIfNotConnecting();
        if (stopScan) {
            Log.i(DTAG, "Cancelling pending op - " + bleDevice + " - " + this);
            mHandler.cancelOp(bleDevice);
        }

        // The listener hears of the disconnect before any retry decision, including one that ends
        // in onConnectionFailed.
        if (mListener != null) {
            mListener.onDisconnected(bleDevice);
        }

        if (bleDevice != null) {
            bleDevice.disconnect();
        }

        // No reconnection attempts while BT is disabled.
        if (!BleManager.isBTEnabled()) {
            Log.i(DTAG, "BT disabled - No reconnection attempts");
            device.clearConnectionAttempts();
            return;
        }

        // Only try a maximum number of times to connect.
        // If connection fails give up trying.
        if (device.getConnectAttempts() >= MAX_CONNECT_ATTEMPTS) {
            Log.i(DTAG, "Max connect attempts reached : " + MAX_CONNECT_ATTEMPTS + " - "
                    + bleDevice + " - " + this);
            device.clearConnectionAttempts();
            // After the limit, the entry is unbound, and BleManager gets an invalid RSSI and
            // forgets the device. No scan is started, so the entry stays disconnected until
            // openConnections picks it up again.
            device.setDevice(null);

            if (bleDevice != null) {
                mBleManager.setDeviceRssi(bleDevice, BleDeviceWrapper.invalidRssi);
                mBleManager.forgetDevice(bleDevice);

                if (mListener != null) {
                    mListener.onConnectionFailed(bleDevice);
                }
            }
            return;
        }

        // Marks the entry connecting before the retry choice; the scan branch below switches it to
        // discovering.
        device.setConnecting();


        /////////////////////////////////////////////////
        // Will try to reconnect

        final Optional<String> uuid;
        if (bleDevice != null) {
            uuid = mBleManager.getDeviceAdvertisingUUID(bleDevice);
        } else {
            uuid = Optional.absent();
        }

        // Reconnects without scanning only when BleManager recorded a connect UUID for the device
        // and auto-reconnect is on. This goes through onDeviceDiscovered and counts as another
        // attempt.
        if (uuid.isPresent() && isConnectAdvertiseUUID(uuid.get()) && mAutoReconnect) {
            Log.i(DTAG, "Auto reconnect, Retry connection - " + bleDevice + " - " + this);

            //try to automatically reconnect
            onDeviceDiscovered(device);
        } else {
            device.setDiscovering();

            // If a scan is already running, the entry just waits in discovering. Otherwise the
            // device is forgotten and a new scan covers all configured UUIDs and MACs.
            if (!mBleEventListener.isScanning()) {
                //start scan for bluetooth device then attempt to reconnect
                final List<String> advertisedUUIDs = getDiscoverServices();
                final List<String> macAddresses = getDiscoverAddresses();

                if (bleDevice != null) {
                    mBleManager.forgetDevice(bleDevice);
                }
                mBleManager.startScan(mBleEventListener, advertisedUUIDs, macAddresses, mDiscoverRssi);
            }
        }
    }

    private void onDeviceServicesDiscovered(final IBleDevice device) {
        final String mac = device.getAddress();
        // Service discovery answered in time, so its timeout is canceled before the MTU check is
        // scheduled.
        mHandler.cancelDiscoverServicesTimeout(mac);

        final Runnable mtuCheck = new Runnable() {
            @Override
            public void run() {
                final BleDevice bd = device.getDevice();
                if (bd == null || !bd.hasGatt()) {
                    Log.i(DTAG, "Skip MTU check, invalid BleDevice - " + bd + " - "
                            + BleDeviceController.this);
                    return;
                }

                // Branch order: a positive stored MTU is only logged, and probing-enabled devices
                // probe. A stack negotiation in progress rechecks after 1000 ms, a default MTU
                // triggers probing, and any other MTU is accepted as negotiated.
                if (device.getMtu() > 0) {
                    Log.i(DTAG, "Already set MTU -> " + bd + " - " + BleDeviceController.this);
                } else if (device.shouldNegotiateMtu()) {
                    Log.i(DTAG, "Should Negotiate MTU - " + bd + " - " + BleDeviceController.this);
                    startMtuProbing(device);
                } else if (bd.isNegotiatingMtu()) {
                    Log.i(DTAG, "Negotiate MTU ongoing - " + bd + " - " + BleDeviceController.this);
                    // Reposts this same runnable, so the check repeats every second until the
                    // stack stops negotiating.
                    mHandler.postRunnableDelayed(this, mac, 1000L);
                } else if (bd.hasDefaultMtu()) {
                    Log.i(DTAG, "Negotiate MTU - " + bd + " - " + BleDeviceController.this);
                    startMtuProbing(device);
                } else {
                    Log.i(DTAG, "MTU already negotiated - " + bd + " - " + BleDeviceController.this);
                    endMtuProbing(device, bd.getMtu());
                }
            }
        };

        // Runs the MTU check 500 ms after discovery, posted under the device's MAC.
        mHandler.postRunnableDelayed(mtuCheck, mac, 500L);
    }

    private void onDeviceMtuChanged(final IBleDevice device, final int newMtu) {
        device.getDevice();
        // Takes the smallest of the reported value, the requested value and BleDevice.MTU_MAX. For
        // example, 517 reported against 247 requested gives 247 when MTU_MAX is at least 247.
        final int mtu = Math.min(
                Math.min(newMtu, device.getMtuRequested()), BleDevice.MTU_MAX);
        // On a device with probing support, an unverified size is first tested with an echo
        // payload; otherwise the size is accepted directly.
        if (device.hasMtuProbingSupported() && device.getMtuVerified() <= 0) {
            sendMtuProbingPayload(device, mtu);
        } else {
            endMtuProbing(device, mtu);
        }
    }

    private void onMtuProbingWriteResponse(final IBleDevice device,
            final BluetoothGattCharacteristic characteristic) {
        final byte[] payload = characteristic.getValue();

        // Compares the written payload with the echo command first, then with the read command. A
        // valid echo schedules the status read; an invalid one fails the connection outright.
        if (BleDeviceMtuProbeData.isCmd(device.getMtuProbingEchoCmd(), payload)) {
            device.getAddress();
            final int cmd = device.getMtuProbingEchoCmd();
            final int tlvId = device.getMtuProbingEchoTlvType();
            final BleDeviceMtuProbeData data = new BleDeviceMtuProbeData(cmd, tlvId, payload);
            if (data.isValid()) {
                Log.i(DTAG, "Successfully sent mtu probing data to " + device + " - " + this);
                sendReadMtuProbingStatus(device);
            } else {
                Log.w(DTAG, "Invalid data for mtu probing for " + device + " - " + this);
                onMtuProbingOpFailed(device);
            }
        } else if (BleDeviceMtuProbeData.isCmd(device.getMtuReadCmd(), payload)) {
            Log.i(DTAG, "Successfully sent MTU read cmd to " + device + " - " + this);
            sendReadMtuProbingStatus(device);
        } else {
            Log.w(DTAG, "Unknown Cmd " + BleDeviceMtuProbeData.getCmd(payload));
        }
    }

    private void onMtuProbingWriteFailed(final IBleDevice device,
            final BluetoothGattCharacteristic characteristic, int status) {
        Log.w(DTAG, "Mtu probing data write failed - status : " + status
                + " for " + device + " - " + this);
        // A failed or lost probe write drops the link and reconnects to try a smaller size.
        sendNextMtuProbing(device);
    }

    private void onMtuProbingWriteTimeout(final IBleDevice device) {
        Log.w(DTAG, "Mtu probing data write timeout for " + device + " - " + this);
        sendNextMtuProbing(device);
    }

    private void onMtuProbingReadResponse(final IBleDevice device,
            final BluetoothGattCharacteristic characteristic) {
        final byte[] payload = characteristic.getValue();

        // A valid echo read back confirms the requested size, which then becomes the MTU. An
        // invalid one reconnects, and startMtuProbing on the new link then requests 8 less.
        if (BleDeviceMtuProbeData.isCmd(device.getMtuProbingEchoCmd(), payload)) {
            device.getAddress();
            final int cmd = device.getMtuProbingEchoCmd();
            final int tlvId = device.getMtuProbingEchoTlvType();
            final BleDeviceMtuProbeData data =
                    new BleDeviceMtuProbeData(cmd, tlvId, characteristic.getValue());
            if (data.isValid()) {
                final int newMtu = device.getMtuRequested();
                Log.i(DTAG, "Successfully verified mtu -> " + newMtu + " for " + device + " - "
                        + this);
                endMtuProbing(device, newMtu);
            } else {
                Log.w(DTAG, "Invalid negotiated mtu -> " + device.getMtuRequested()
                        + " for " + device + " - " + this);
                sendNextMtuProbing(device);
            }
        } else if (BleDeviceMtuProbeData.isCmd(device.getMtuReadCmd(), payload)) {
            final StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (payload.length > 0) {
                for (final byte b : payload) {
                    // Builds a hex dump for the log. For example, bytes 0x0A and 0x1B print as [0A
                    // 1B]; the trailing space is removed, and an empty payload prints [].
                    sb.append(String.format("%02X ", b));
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");

            Log.i(DTAG, "MTU READ DATA " + sb.toString());
        } else {
            Log.w(DTAG, "Unknown Cmd " + BleDeviceMtuProbeData.getCmd(payload));
        }
    }

    private void onMtuProbingReadFailed(final IBleDevice device,
            final BluetoothGattCharacteristic characteristic,
            int status) {
        Log.w(DTAG, "Mtu probing data read failed for " + device.getAddress() + " - status: "
                + status + " - " + this);
        onMtuProbingOpFailed(device);
    }

    /**
     * A read failure or a bad echo ends the attempt without a retry. The entry is closed, and the
     * listener gets onConnectionFailed if a BleDevice was bound.
     */
    private void onMtuProbingOpFailed(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        onCloseConnection(device);

        if (mListener != null && bleDevice != null) {
            mListener.onConnectionFailed(bleDevice);
        }
    }

    /**
     * Picks the size to request: a previously verified size first, MTU_DEFAULT when probing is
     * unsupported, otherwise 8 below the last request, or MTU_MAX on the first try. The MTU is
     * zeroed so it reads as unset while negotiating.
     */
    private void startMtuProbing(final IBleDevice device) {
        final BleDevice bleDevice = device.getDevice();
        final int mtu;
        device.setMtu(0);
        if (device.getMtuVerified() > 0) {
            mtu = device.getMtuVerified();
            Log.i(DTAG, "Requesting Mtu " + mtu + " previously verified for " + bleDevice
                    + " - " + this);
        } else if (!device.hasMtuProbingSupported()) {
            mtu = BleDevice.MTU_DEFAULT;
            Log.i(DTAG, "Requesting default Mtu " + mtu
                    + " as probing not supported by " + bleDevice + " - " + this);
        } else {
            if (device.getMtuRequested() > 0) {
                mtu = computeNextMtuRequest(device.getMtuRequested());
            } else {
                mtu = BleDevice.MTU_MAX;
            }
            Log.i(DTAG, "Starting Mtu " + mtu + " probing for "
                    + bleDevice + " - " + this);
        }

        // Records the request before requestMtu, so onMtuChanged sees the change as one that was
        // asked for.
        device.setMtuRequested(mtu);
        bleDevice.requestMtu(mtu);
    }

    /**
     * Retries through a full reconnect: the entry is closed, its MTU is zeroed and discovery
     * restarts. The kept request lets startMtuProbing choose the next smaller size on the new
     * link.
     */
    private void sendNextMtuProbing(final IBleDevice device) {
        computeNextMtuRequest(device.getMtuRequested());
        onCloseConnection(device);
        device.setMtu(0);
        onOpenConnection(device);
    }

    private void sendReadMtuProbingStatus(final IBleDevice device) {
        final String mac = device.getAddress();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                final UUID service = device.getMtuProbingService();
                final UUID read = device.getMtuProbingStatusCharacteristic();
                readCharacteristic(mac, service, read);
            }
        };

        // Waits 350 ms after the write answer, then reads through the public path, which refuses
        // the read if the link has dropped in the meantime.
        mHandler.postRunnableDelayed(r, mac, 350L);
    }

    /**
     * Only here does this class mark an entry connected. The final MTU is stored both on the entry
     * and in BleManager.
     */
    private void endMtuProbing(final IBleDevice device, final int mtu) {
        final BleDevice bleDevice = device.getDevice();

        device.setConnected().setMtu(mtu);
        mBleManager.setDeviceMtu(bleDevice, mtu);

        final boolean connected;
        synchronized (mDevices) {
            connected = mFluentDevices.allMatch(ConnectedFilter);
        }

        // Stops the scan once every entry is connected; while any entry is still pending, the scan
        // keeps running.
        if (connected) {
            mBleManager.stopScan(mBleEventListener);
        }

        Log.i(DTAG, "Fully connected now to " + bleDevice + " - " + this);
        if (mListener != null) {
            mListener.onConnected(device.getDevice());
        }
    }

    /**
     * Suppose bleMtu > 23
     */
    private int computeNextMtuRequest(final int bleMtu) {
        // Returns 8 below the given size but never under 23; for example, 247 gives 239 and 28
        // gives 23.
        return Math.max(23, bleMtu - 8);
    }

    private void sendMtuProbingPayload(final IBleDevice device, final int mtu) {
        final String mac = device.getAddress();
        final int cmd = device.getMtuProbingEchoCmd();
        final int type = device.getMtuProbingEchoTlvType();
        // Sets the payload size to the MTU minus three, so 185 gives 182. If the data cannot be
        // generated, the size is accepted unverified.
        final int size = mtu - 3;

        final BleDeviceMtuProbeData data = BleDeviceMtuProbeData.generate(cmd, type, size);
        final UUID service = device.getMtuProbingService();
        final UUID characteristic = device.getMtuProbingCmdCharacteristic();

        if (data != null) {
            Log.i(DTAG, "Sending " + data.getSize() + " of probing data to " + device + " - "
                    + this);
            writeCharacteristic(mac, service, characteristic, data.getPayload());
        } else {
            Log.w(DTAG, "Failed to generate mtu probe data for " + mac + " - " + this);
            endMtuProbing(device, mtu);
        }
    }

    /**
     * Builds a single-byte command from the device's read command with fixed upper bits set, and
     * writes it to the probing command characteristic.
     */
    private void sendMtuNegotiatedRead(final IBleDevice device) {
        final String mac = device.getAddress();
        final int cmd = device.getMtuReadCmd();
        final UUID service = device.getMtuProbingService();
        final UUID characteristic = device.getMtuProbingCmdCharacteristic();

        final ByteBuffer buffer = ByteBuffer.allocate(1).put((byte) (cmd | ((byte) 0xC0)));
        Log.i(DTAG, "Sending read configured mtu to " + mac + " - " + this);
        writeCharacteristic(mac, service, characteristic, buffer);
    }

    //////////////////////////////////////////////////////////////////////
    // Internals

    private void setDisconnectedState(final IBleDevice device) {
        // Cancels this MAC's handler operations and resets its tasks to pending before the state
        // changes. The entry stays bound to its BleDevice, whose link is then closed.
        mHandler.cancelOp(device.getAddress());
        resetPostConnectTasks(device.getAddress());

        device.setDisconnected().setMtu(-1);

        final BleDevice bleDevice = device.getDevice();
        if (bleDevice != null) {
            mBleManager.setDeviceMtu(bleDevice, -1);
            bleDevice.disconnect();
        }
    }

    private void resetPostConnectTasks(final String mac) {
        synchronized (mPostConnectTasks) {
            for (final BleDevicePostConnectTask task : mPostConnectTasks.get(mac)) {
                task.setPending();
            }
        }
    }

    /**
     * Returns true when some entry is still connecting and the scan was left running. When none
     * is, it stops scanning, removes all handler messages and returns false.
     */
    private boolean stopScanIfNotConnecting() {
        final boolean stopScan;
        synchronized (mDevices) {
            stopScan = !mFluentDevices.anyMatch(ConnectingFilter);
        }

        if (stopScan) {
            Log.i(DTAG, "No pending connection stopping discover - " + this);
            mHandler.removeCallbacksAndMessages(null);
            mBleManager.stopScan(mBleEventListener);
        }

        return !stopScan;
    }

    /**
     * An unknown UUID yields null, so only UUIDs explicitly mapped to true lead to a connection.
     */
    private boolean isConnectAdvertiseUUID(final String uuid) {
        final Boolean value = mAdvertisedUUID.get(uuid);
        return value != null && value;
    }

    //////////////////////////////////////////////////////////////////////
    // Find Helpers

    private Optional<IBleDevice> firstMatch(final String mac) {
        // Returns the first entry in list order for which isCurrent accepts the MAC.
        synchronized (mDevices) {
            return mFluentDevices.firstMatch(new Predicate<IBleDevice>() {
                @Override
                public boolean apply(IBleDevice bleDevice) {
                    return bleDevice != null && bleDevice.isCurrent(mac);
                }
            });
        }
    }

    private Optional<IBleDevice> firstMatch(final BleDevice device) {
        synchronized (mDevices) {
            return mFluentDevices.firstMatch(new Predicate<IBleDevice>() {
                @Override
                public boolean apply(IBleDevice bleDevice) {
                    return bleDevice != null && bleDevice.isCurrent(device);
                }
            });
        }
    }

    /**
     * Adds the discovering-state test, so only entries waiting on a scan accept a discovery.
     */
    private Optional<IBleDevice> firstMatchDiscovering(final BleDevice device) {
        synchronized (mDevices) {
            return mFluentDevices.firstMatch(new Predicate<IBleDevice>() {
                @Override
                public boolean apply(IBleDevice bleDevice) {
                    return bleDevice != null && bleDevice.isCurrent(device)
                            && bleDevice.isDiscovering();
                }
            });
        }
    }

    /**
     * Requires a bound BleDevice; used for connect, MTU and RSSI events.
     */
    private Optional<IBleDevice> firstMatchWithBleDevice(final BleDevice device) {
        synchronized (mDevices) {
            return mFluentDevices.firstMatch(new Predicate<IBleDevice>() {
                @Override
                public boolean apply(IBleDevice bleDevice) {
                    return bleDevice != null && bleDevice.isCurrent(device)
                            && bleDevice.getDevice() != null;
                }
            });
        }
    }

    /**
     * Skips disconnected entries, which is how disconnects the controller caused itself are
     * ignored.
     */
    private Optional<IBleDevice> firstMatchNotDisconnected(final BleDevice device) {
        synchronized (mDevices) {
            return mFluentDevices.firstMatch(new Predicate<IBleDevice>() {
                @Override
                public boolean apply(IBleDevice bleDevice) {
                    return bleDevice != null && bleDevice.isCurrent(device)
                            && bleDevice.isNotDisconnected();
                }
            });
        }
    }

    /**
     * Returns the first task still pending for the MAC, or absent for an unknown MAC.
     */
    private Optional<BleDevicePostConnectTask> firstPendingPostConnect(final String mac) {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(mac))
                    .firstMatch(PendingPostConnectTaskFilter);
        }
    }

    /**
     * Returns the first started task on the given characteristic for the MAC, or absent when none
     * matches.
     */
    private Optional<BleDevicePostConnectTask> firstStartedTask(final String mac,
            final BluetoothGattCharacteristic characteristic) {
        synchronized (mPostConnectTasks) {
            return FluentIterable.from(mPostConnectTasks.get(mac))
                    .firstMatch(new Predicate<BleDevicePostConnectTask>() {
                        @Override
                        public boolean apply(BleDevicePostConnectTask task) {
                            return task != null && task.isStarted()
                                    && task.isOnCharacteristic(characteristic);
                        }
                    });
        }
    }
}
