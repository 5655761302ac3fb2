/*
 * Receives Android GATT callbacks on the calling Bluetooth thread, resolves each BluetoothGatt to
 * a BleDevice, and re-posts the outcome as a message to a Handler on the main looper, so
 * BleEventListener methods run on the main thread. Each event travels as a GattHandlerData holding
 * its gatt and device; on delivery the handler checks device.isCurrent(gatt) and, for a gatt the
 * device no longer treats as current, logs an orphan and in most cases disconnects that gatt
 * instead of calling the listener. Read, write and notification-setup results also report to the
 * device's command queue. Connection handling closes gatts and updates connection and MTU state,
 * using BleManager when one is found for the context given to setContext. Discovery results skip
 * the message queue and are answered synchronously.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.lanvalio.appkit.core.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * {@link BluetoothGattCallback BluetoothGattCallback} wrapper implementation
 * used to protect user code running in the context of the callback.
 */
class BleGattCallbackWrapper extends BluetoothGattCallback {

    /**
     * Private TAG for logs
     */
    private static final String DTAG = "BleGattCallbackWrapper";

    /**
     * Private context instance
     */
    private Context mContext = null;

    /**
     * Private handler implementation
     */
    private final GattHandler mGattHandle;

    /**
     * Private listener implementation
     */
    private final BleEventListener mListener;

    /**
     * Owner associated with our wrapper
     */
    private String mOwner = null;

    /**
     * Constructor
     *
     * @param listener for events
     */
    BleGattCallbackWrapper(BleEventListener listener) {

        // The handler is bound to the main looper, so every posted event reaches the listener on
        // the main thread; data dumping starts switched off.
        mListener = listener;
        mGattHandle = new GattHandler(Looper.getMainLooper(), listener)
            .setDataDump(false);
    }

    /**
     * Set the context used to look up the {@link BleManager} instance.
     *
     * @param context Given context instance
     * @return with context instance
     */
    BleGattCallbackWrapper setContext(Context context) {

        // Stored for the BleManager.getInstance lookups in onConnectionStateChange and in the
        // getBleDevice fallback; until it is set, those lookups receive a null context, and both
        // callers cope with a null manager.
        mContext = context;
        return this;
    }

    /**
     * Post in destination queue that a LeScanner discovery has effectively
     * started.
     */
    void postDiscoverStarted() {

        // The handler resets its continue flag on this thread before posting, so postDiscovered
        // forwards devices again for the new scan even before the listener has handled the start
        // message.
        mGattHandle.postDiscoverStarted(this);
    }

    /**
     * Post in destination queue that a LeScanner discovery has effectively
     * stopped.
     */
    synchronized void postDiscoverStopped() {

        mGattHandle.postDiscoverStopped();
    }

    /**
     * Forward a discovered device to the listener.
     *
     * @param device Given device instance
     * @return whether the discovery should continue
     */
    boolean postDiscovered(BleDevice device) {

        // Runs on the caller's thread rather than through the handler, because the caller needs
        // the listener's answer at once; after the listener returns false, later calls skip it and
        // return false until postDiscoverStarted resets the flag.
        return mGattHandle.onDiscovered(device);
    }

    /**
     * Post associated RSSI change of a connected device.
     *
     * @param device Given device instance
     */
    void postRssiChanged(BleDevice device) {

        // Posted so the listener receives the RSSI on the main thread, the same route
        // onReadRemoteRssi uses after storing a new value on the device.
        mGattHandle.postRssiChanged(device);
    }

    /**
     * Associated owner to context if any. Not set by default, meaning no
     * association.
     *
     * @param owner Given owner
     */
    void setOwner(String owner) {

        // The handler keeps its own copy, which it uses only in its toString; passing null clears
        // the association in both places.
        mOwner = owner;
        mGattHandle.setOwner(owner);
    }

    /**
     * Get associated owner.
     *
     * @return associated owner or null if none.
     */
    String getOwner() {

        return mOwner;
    }

    @Override
    public String toString() {

        // The identity hash in hex tells wrapper instances apart in logs; the owner is added only
        // when one is set.
        MoreObjects.ToStringHelper tsh = MoreObjects.toStringHelper("BleGattCallbackWrapper")
            .add("this", Integer.toHexString(hashCode()));

        if (mOwner != null)
            tsh.add("owner", mOwner);

        return tsh.toString();
    }

    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        // Synchronized like the queue-failure and notification entry points, so these hand events
        // to the handler one at a time. The manager may be null, and every use below checks for
        // that.
        BleManager manager = BleManager.getInstance(mContext);
        BleDevice device = getBleDevice(gatt);
        boolean firstConnect = false;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                device.setConnected(true);
                // firstConnect is true when there is no manager or when the manager grants this
                // device the MTU negotiation; the value travels to onDeviceConnected through the
                // message.
                if (manager == null || manager.acquireDeviceMtuNegotiation(device)) {
                    firstConnect = true;
                }

                // With a manager present, a connected state the manager does not also report as
                // system-connected is treated as junk: the gatt is closed and no connected event
                // is posted.
                if (manager != null && !manager.isSystemConnected(device)) {
                    Log.e(DTAG, "Junk connected status: " + status + " state: " + newState + " - " + device);
                    gatt.close();
                } else {
                    Log.i(DTAG, "Successfully connected to " + device);
                    mGattHandle.postConnected(gatt, device, firstConnect);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A clean disconnect only closes the gatt on this path and posts nothing to the
                // listener.
                Log.i(DTAG, "Successfully disconnected from " + device);
                // Release the connection
                gatt.close();

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                // Intermediate connecting and disconnecting states, and any other state code, are
                // only logged.
                Log.i(DTAG, "New connecting state from " + device);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.i(DTAG, "New disconnecting state from " + device);
            } else {
                Log.i(DTAG, "New connection status: " + status + " state: " + newState + " - " + device);
            }
        } else {
            // Any non-success status ends the link: the gatt is closed, the device is marked
            // disconnected, its stored MTU is reset to -1 through the manager, and the listener
            // hears of it after the handler's 500 ms delay.
            gatt.close();
            device.setConnected(false);
            if (manager != null) {
                manager.setDeviceMtu(device, -1);
            }
            Log.w(DTAG, "Disconnected with status: " + status + " state: " + newState + " - " + device);
            mGattHandle.postDisconnected(gatt, device);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        // The device lookup runs here on the callback thread, so the handler only receives an
        // already resolved BleDevice; the status chooses the success or failure message.
        BleDevice device = getBleDevice(gatt);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mGattHandle.postServicesDiscovered(gatt, device);

        } else {
            mGattHandle.postServicesDiscoverFailed(gatt, device);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        BleDevice device = getBleDevice(gatt);
        // The mtu reported by the stack rides in the message value in both branches, so the
        // listener also receives it on failure.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mGattHandle.postMtuChanged(gatt, device, mtu);
        } else {
            mGattHandle.postMtuChangeFailed(gatt, device, mtu);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        BleDevice device = getBleDevice(gatt);
        // A failed read passes the stack's status through to the listener; in both branches the
        // handler reports the response to the device's command queue.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mGattHandle.postCharacteristicRead(gatt, device, characteristic);
        } else {
            mGattHandle.postCharacteristicReadFailed(gatt, device, characteristic, status);
        }
    }

    /**
     * Reports a queued read as failed; the fixed GATT_FAILURE status sends it down the same
     * failed-read path, so the command queue and the listener handle it like a failure returned by
     * the stack.
     */
    synchronized void onQueueReadFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        BleDevice device = getBleDevice(gatt);
        mGattHandle.postCharacteristicReadFailed(gatt, device, characteristic, BluetoothGatt.GATT_FAILURE);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        BleDevice device = getBleDevice(gatt);
        // Mirrors the read path: success posts the characteristic, failure posts it with the
        // stack's status.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mGattHandle.postCharacteristicWrite(gatt, device, characteristic);
        } else {
            mGattHandle.postCharacteristicWriteFailed(gatt, device, characteristic, status);
        }
    }

    /**
     * Same as onQueueReadFailed for writes, using GATT_FAILURE as the status the listener
     * receives.
     */
    synchronized void onQueueWriteFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        BleDevice device = getBleDevice(gatt);
        mGattHandle.postCharacteristicWriteFailed(gatt, device, characteristic, BluetoothGatt.GATT_FAILURE);
    }

    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // Holds the handler monitor as well as the wrapper's; postCharacteristicChanged also
        // synchronizes on the handler, so the lookup, copy and post run as one step against other
        // synchronized handler calls.
        synchronized (mGattHandle) {
            BleDevice device = getBleDevice(gatt);
            // The copy snapshots uuid, properties, permissions and value, so the message keeps the
            // bytes of this notification even if the shared characteristic object receives a new
            // value before the main thread handles it.
            mGattHandle.postCharacteristicChanged(gatt, device, copy(characteristic));
        }
    }

    /**
     * Notification setup results go to the handler, which feeds only the command queue; the
     * listener is not told of them.
     */
    synchronized void onQueueNotificationSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        BleDevice device = getBleDevice(gatt);
        mGattHandle.postCharacteristicNotificationSuccess(gatt, device, characteristic);
    }

    synchronized void onQueueNotificationFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        BleDevice device = getBleDevice(gatt);
        mGattHandle.postCharacteristicNotificationFailed(gatt, device, characteristic);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only a successful read updates the device RSSI and notifies the listener; a failed
            // read is dropped without a log.
            BleDevice device = getBleDevice(gatt).setRssi(rssi);
            mGattHandle.postRssiChanged(device);
        }
    }

    /**
     * Resolves the platform device to the BleDevice the listener tracks, falling back to the
     * manager's lookup for this listener; returns null when neither knows the device or no manager
     * exists for the context.
     */
    private BleDevice getBleDevice(BluetoothGatt gatt) {

        BluetoothDevice btd = gatt.getDevice();
        Optional<BleDevice> result = mListener.getBleDevice(btd);

        if (result.isPresent())
            return result.get();

        Log.w(DTAG, "Using fallback to retrieve device " + btd.getAddress() + " for " + mListener);

        // Fall back to the manager lookup when the listener does not know the device
        BleManager manager = BleManager.getInstance(mContext);
        Optional<BleDevice> device = manager != null ?
            manager.getDevice(mListener, gatt.getDevice()) :
            Optional.<BleDevice>absent();

        return device.isPresent() ? device.get() : null;
    }

    /**
     * Builds a detached characteristic with the same uuid, properties and permissions; only the
     * value is carried over, so no descriptors or owning service come with the copy.
     */
    private BluetoothGattCharacteristic copy(BluetoothGattCharacteristic characteristic) {

        byte[] byteArray = characteristic.getValue();
        UUID uuid = characteristic.getUuid();
        int props = characteristic.getProperties();
        int perms = characteristic.getPermissions();

        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
            uuid, props, perms);

        // A null value stays null; otherwise Arrays.copyOf gives an independent array of the same
        // length, for example a 20-byte value becomes a new 20-byte array.
        byte[] value = byteArray == null ? null :
            Arrays.copyOf(byteArray, byteArray.length);

        c.setValue(value);
        return c;
    }

    /**
     * Gatt handle implementation.
     */
    private static class GattHandler extends Handler {

        /**
         * Codes for handleMessage: MSG_DISCOVER_STARTED carries the wrapper, MSG_RSSI_CHANGED
         * carries the BleDevice, and every other code carries a GattHandlerData.
         */
        private static final int MSG_DISCOVER_STARTED = 0; // Scanner callback
        private static final int MSG_CONNECTED = 2; // Gatt
        private static final int MSG_DISCONNECTED = 3; // Gatt
        private static final int MSG_MTU_CHANGED = 4;
        private static final int MSG_MTU_FAILED = 5;
        private static final int MSG_CHARACTERISTIC_READ = 6;
        private static final int MSG_CHARACTERISTIC_READ_FAILED = 7;
        private static final int MSG_CHARACTERISTIC_WRITE = 8;
        private static final int MSG_CHARACTERISTIC_WRITE_FAILED = 9;
        private static final int MSG_CHARACTERISTIC_CHANGED = 10;
        private static final int MSG_SERVICES_DISCOVERED = 11;
        private static final int MSG_SERVICES_DISCOVER_FAILED = 12;
        private static final int MSG_RSSI_CHANGED = 13;
        private static final int MSG_CHARACTERISTIC_NOTIFICATION_SUCCESS = 14;
        private static final int MSG_CHARACTERISTIC_NOTIFICATION_FAILED = 15;

        /**
         * Written by postDiscoverStarted and onDiscovered on their callers' threads; false means
         * the listener asked to stop, and later discoveries are not forwarded.
         */
        private boolean continueDeviceDiscover = true; // Can stop discover

        private final BleEventListener mListener;

        /**
         * When true, characteristic-changed posts and deliveries are logged and their payloads
         * hex-dumped; the wrapper switches it off at construction.
         */
        private boolean hasDataDump = false;
        private String mOwner = null;

        /**
         * Data dump buffer, 16 bytes per logged line.
         */
        private final StringBuilder sb = new StringBuilder();
        private final int mDataDumpColumns = 16;
        /**
         * Counts every dumped byte since this handler was created and gives each line its offset;
         * it is never reset, so offsets run on across notifications.
         */
        private long mDataCount = 0;

        /**
         * GattHandler constructor methods
         *
         * @param listener for our events
         */
        GattHandler(Looper looper, BleEventListener listener) {

            super(looper);
            mListener = listener;
        }

        /**
         * Set associated owner. No default, so default is no association.
         *
         * @param owner Given associated owner
         */
        void setOwner(String owner) {

            mOwner = owner;
        }

        /**
         * Data dump helper.
         *
         * @param dump enable data dump
         */
        GattHandler setDataDump(boolean dump) {

            hasDataDump = dump;
            return this;
        }

        @Override
        public void handleMessage(Message msg) {

            // Runs on the main looper; each case casts obj to the type its post method stored, and
            // codes without a case are ignored.
            switch (msg.what) {
                case MSG_DISCOVER_STARTED:
                    onDiscoverStarted((BleGattCallbackWrapper) msg.obj);
                    break;

                case MSG_CONNECTED:
                    onConnected((GattHandlerData) msg.obj);
                    break;

                case MSG_DISCONNECTED:
                    onDisconnected((GattHandlerData) msg.obj);
                    break;

                case MSG_SERVICES_DISCOVERED:
                    onServicesDiscovered((GattHandlerData) msg.obj);
                    break;

                case MSG_SERVICES_DISCOVER_FAILED:
                    onServicesDiscoverFailed((GattHandlerData) msg.obj);
                    break;
                case MSG_MTU_CHANGED:
                    onMtuChanged((GattHandlerData) msg.obj);
                    break;
                case MSG_MTU_FAILED:
                    onMtuChangeFailed((GattHandlerData) msg.obj);
                    break;
                case MSG_CHARACTERISTIC_READ:
                    onCharacteristicRead((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_READ_FAILED:
                    onCharacteristicReadFailed((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_WRITE:
                    onCharacteristicWrite((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_WRITE_FAILED:
                    onCharacteristicWriteFailed((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_NOTIFICATION_SUCCESS:
                    onCharacteristicNotificationSuccess((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_NOTIFICATION_FAILED:
                    onCharacteristicNotificationFailed((GattHandlerData) msg.obj);
                    break;

                case MSG_CHARACTERISTIC_CHANGED:
                    onCharacteristicChanged((GattHandlerData) msg.obj);
                    break;

                case MSG_RSSI_CHANGED:
                    onRssiCHanged((BleDevice) msg.obj);
                    break;
            }
        }

        void postDiscoverStarted(BleGattCallbackWrapper wrapper) {

            this.continueDeviceDiscover = true;
            sendMessage(obtainMessage(MSG_DISCOVER_STARTED, wrapper));
        }

        void postDiscoverStopped() {

        }

        private void onDiscoverStarted(BleGattCallbackWrapper wrapper) {

            mListener.onDeviceDiscoverStarted(wrapper);
        }

        /**
         * Process discovered device.
         *
         * @param device Given device instance
         */
        boolean onDiscovered(BleDevice device) {

            // Short-circuits once stopped: if the listener returns false for the third device, the
            // fourth call returns false without calling the listener.
            if (continueDeviceDiscover)
                continueDeviceDiscover = mListener.onDeviceDiscovered(device);

            return continueDeviceDiscover;
        }

        void postConnected(BluetoothGatt gatt, BleDevice device, boolean firstConnect) {

            sendMessage(obtainMessage(
                MSG_CONNECTED,
                new GattHandlerData(gatt, device, firstConnect)));
        }

        private void onConnected(GattHandlerData data) {

            // The Boolean stored as the message object by postConnected unboxes to firstConnect.
            boolean firstConnect = (Boolean) data.getObject();
            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            // Delivers only while the device still treats this gatt as current; a connection that
            // completes on a gatt the device has moved past is disconnected rather than reported.
            if (device.isCurrent(gatt)) {
                mListener.onDeviceConnected(device, firstConnect);

            } else {
                Log.w(DTAG, "Orphan connected state for " + device);
                gatt.disconnect();
            }
        }

        void postServicesDiscovered(BluetoothGatt gatt, BleDevice device) {

            sendMessage(obtainMessage(
                MSG_SERVICES_DISCOVERED,
                new GattHandlerData(gatt, device)));
        }

        private void onServicesDiscovered(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                mListener.onDeviceServicesDiscovered(device);

            } else {
                Log.w(DTAG, "Orphan services discovered for " + device);
                gatt.disconnect();
            }
        }

        void postServicesDiscoverFailed(BluetoothGatt gatt, BleDevice device) {

            sendMessage(obtainMessage(
                MSG_SERVICES_DISCOVER_FAILED,
                new GattHandlerData(gatt, device)));
        }

        private void onServicesDiscoverFailed(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                mListener.onDeviceServicesDiscoverFailed(device);

            } else {
                Log.w(DTAG, "Orphan services discover failed for " + device);
                gatt.disconnect();
            }
        }

        void postDisconnected(BluetoothGatt gatt, BleDevice device) {

            // Delivered 500 ms later rather than at once, so messages posted in the meantime are
            // handled before the disconnect reaches the listener.
            sendMessageDelayed(obtainMessage(
                MSG_DISCONNECTED,
                new GattHandlerData(gatt, device)),
                500);
        }

        private void onDisconnected(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            // Unlike the other orphan paths this one does not disconnect, since the wrapper closed
            // the gatt before posting.
            if (device.isCurrent(gatt)) {
                mListener.onDeviceDisconnected(device);

            } else {
                Log.w(DTAG, "Orphan disconnected state for " + device);
            }
        }

        void postMtuChanged(BluetoothGatt gatt, BleDevice device, int mtu) {

            // The mtu rides in the value slot and the object slot stays null.
            sendMessage(obtainMessage(
                MSG_MTU_CHANGED,
                new GattHandlerData(gatt, device, null, mtu)));
        }

        private void onMtuChanged(GattHandlerData data) {

            int mtu = data.getValue();
            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                mListener.onMtuChanged(device, mtu);

            } else {
                Log.w(DTAG, "Orphan MTU changed for " + device);
                gatt.disconnect();
            }
        }

        void postMtuChangeFailed(BluetoothGatt gatt, BleDevice device, int mtu) {

            sendMessage(obtainMessage(
                MSG_MTU_FAILED,
                new GattHandlerData(gatt, device, null, mtu)));
        }

        private void onMtuChangeFailed(GattHandlerData data) {

            int mtu = data.getValue();
            BleDevice device = data.getDevice();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                mListener.onMtuChangeFailed(device, mtu);

            } else {
                Log.w(DTAG, "Orphan MTU change failed for " + device);
                gatt.disconnect();
            }
        }

        void postCharacteristicRead(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_READ,
                new GattHandlerData(gatt, device, characteristic)));
        }

        private void onCharacteristicRead(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGattCharacteristic characteristic =
                (BluetoothGattCharacteristic) data.getObject();
            BluetoothGatt gatt = data.getGatt();

            // The device's command queue hears of the response before the listener runs; an
            // orphaned response reaches neither the queue nor the listener.
            if (device.isCurrent(gatt)) {
                queue.receivedResp();
                mListener.onCharacteristicRead(device, characteristic);

            } else {
                Log.w(DTAG, "Orphan characteristic read for " + device);
                gatt.disconnect();
            }
        }

        void postCharacteristicReadFailed(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic, int status) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_READ_FAILED,
                new GattHandlerData(gatt, device, characteristic, status)));
        }

        private void onCharacteristicReadFailed(GattHandlerData data) {

            // Holds the stack's status, or GATT_FAILURE for failures reported by
            // onQueueReadFailed.
            int status = data.getValue();
            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGattCharacteristic characteristic =
                (BluetoothGattCharacteristic) data.getObject();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                queue.receivedResp();
                mListener.onCharacteristicReadFailed(device, characteristic, status);

            } else {
                Log.w(DTAG, "Orphan characteristic read failed for " + device);
                gatt.disconnect();
            }
        }

        void postCharacteristicWrite(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_WRITE,
                new GattHandlerData(gatt, device, characteristic)));
        }

        private void onCharacteristicWrite(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGattCharacteristic characteristic =
                (BluetoothGattCharacteristic) data.getObject();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                queue.receivedResp();
                mListener.onCharacteristicWrite(device, characteristic);

            } else {
                Log.w(DTAG, "Orphan characteristic write for " + device);
                gatt.disconnect();
            }
        }

        void postCharacteristicWriteFailed(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic, int status) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_WRITE_FAILED,
                new GattHandlerData(gatt, device, characteristic, status)));
        }

        private void onCharacteristicWriteFailed(GattHandlerData data) {

            // Holds the stack's status, or GATT_FAILURE for failures reported by
            // onQueueWriteFailed.
            int status = data.getValue();
            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGattCharacteristic characteristic =
                (BluetoothGattCharacteristic) data.getObject();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                queue.receivedResp();
                mListener.onCharacteristicWriteFailed(device, characteristic, status);

            } else {
                Log.w(DTAG, "Orphan characteristic write failed for " + device);
                gatt.disconnect();
            }
        }

        synchronized void postCharacteristicChanged(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic) {

            // Both log lines print the same capture timestamp, which pairs a post with its
            // delivery in the log.
            GattHandlerData data = new GattHandlerData(gatt, device, characteristic);
            if (hasDataDump)
                Log.i(DTAG, "postCharacteristic changed " + data);
            sendMessage(obtainMessage(MSG_CHARACTERISTIC_CHANGED, data));
        }

        private void onCharacteristicChanged(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BluetoothGattCharacteristic characteristic =
                (BluetoothGattCharacteristic) data.getObject();
            BluetoothGatt gatt = data.getGatt();

            if (hasDataDump) {
                Log.i(DTAG, "onCharacteristic changed " + data);
                // Dumps the copied value taken by the wrapper, tagged with the time the data was
                // captured on the callback thread.
                dump(data.ts, characteristic.getValue());
            }

            // Unlike read and write results, changes leave the command queue alone and go straight
            // to the listener.
            if (device.isCurrent(gatt)) {
                mListener.onCharacteristicChanged(device, characteristic);

            } else {
                Log.w(DTAG, "Orphan characteristic changed for " + device);
                gatt.disconnect();
            }
        }

        synchronized void postCharacteristicNotificationFailed(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_NOTIFICATION_FAILED,
                new GattHandlerData(gatt, device, characteristic)));
        }

        private void onCharacteristicNotificationFailed(GattHandlerData data) {
            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGatt gatt = data.getGatt();

            // Success and failure both end in receivedResp when the gatt is current, so the queue
            // moves on either way; only the log level and text differ.
            if (device.isCurrent(gatt)) {
                Log.w(DTAG, "Characteristic notification failed for " + device);
                queue.receivedResp();

            } else {
                Log.w(DTAG, "Orphan characteristic notification failed for " + device);
                gatt.disconnect();
            }
        }

        synchronized void postCharacteristicNotificationSuccess(BluetoothGatt gatt, BleDevice device, BluetoothGattCharacteristic characteristic) {

            sendMessage(obtainMessage(
                MSG_CHARACTERISTIC_NOTIFICATION_SUCCESS,
                new GattHandlerData(gatt, device, characteristic)));
        }

        private void onCharacteristicNotificationSuccess(GattHandlerData data) {

            BleDevice device = data.getDevice();
            BleCmdQueue queue = device.getQueue();
            BluetoothGatt gatt = data.getGatt();

            if (device.isCurrent(gatt)) {
                Log.i(DTAG, "Characteristic notification success for " + device);
                queue.receivedResp();

            } else {
                Log.w(DTAG, "Orphan characteristic notification success for " + device);
                gatt.disconnect();
            }
        }

        void postRssiChanged(BleDevice device) {

            sendMessage(obtainMessage(MSG_RSSI_CHANGED, device));
        }

        /**
         * No isCurrent check: RSSI messages carry only the device, so they are delivered whatever
         * gatt it currently uses.
         */
        private void onRssiCHanged(BleDevice device) {

            mListener.onRssiChanged(device);
        }

        /**
         * Gatt handle data glue.
         */
        private static class GattHandlerData {

            /**
             * Taken when the data object is built on the posting thread, not when the main thread
             * handles it.
             */
            final long ts = System.currentTimeMillis();
            private final BleDevice device;
            private final BluetoothGatt gatt;
            /**
             * Holds the MTU or GATT status; the shorter constructors set it to -1.
             */
            private final int value;
            /**
             * Carries the characteristic, or for connects the boxed firstConnect flag; null for
             * service and disconnect events.
             */
            private final Object object;

            GattHandlerData(BluetoothGatt gatt, BleDevice device, Object object, int value) {

                this.gatt = gatt;
                this.value = value;
                this.device = device;
                this.object = object;
            }

            GattHandlerData(BluetoothGatt gatt, BleDevice device, Object object) {

                this(gatt, device, object, -1);
            }

            GattHandlerData(BluetoothGatt gatt, BleDevice device) {

                this(gatt, device, null);
            }

            BluetoothGatt getGatt() {

                return gatt;
            }

            BleDevice getDevice() {

                return device;
            }

            Object getObject() {

                return object;
            }

            int getValue() {

                return value;
            }

            @Override
            public String toString() {

                // Only the timestamp is printed, which is enough to match the post-time and
                // delivery-time log lines.
                return MoreObjects.toStringHelper("GattData")
                    .add("ts", ts)
                    .toString();
            }

            @Override
            public boolean equals(Object object) {

                if (this == object) {
                    return true;

                } else if (!(object instanceof GattHandlerData)) {
                    return false;

                } else {
                    GattHandlerData that = (GattHandlerData) object;
                    // Equality compares timestamp, gatt and device only.
                    return Objects.equal(this.ts, that.ts) &&
                        Objects.equal(this.gatt, that.gatt) &&
                        Objects.equal(this.device, that.device);
                }
            }

            @Override
            public int hashCode() {

                return Objects.hashCode(gatt, device, object, value, ts);
            }
        }

        /**
         * Appends each byte as two hex digits, opening a line every 16 bytes with the record
         * timestamp and the running offset; a line is logged and the buffer cleared once it holds
         * 16 bytes, so a short tail waits in sb for the next notification. Example: from offset 0,
         * a 20-byte value logs one line for bytes 0 to 15 prefixed 000000, then opens 000010 with
         * bytes 16 to 19, which stays buffered until 12 more bytes arrive.
         */
        private void dump(long ts, byte[] record) {

            for (byte b : record) {
                boolean startNewRecord = (mDataCount % mDataDumpColumns) == 0;
                if (startNewRecord) {
                    sb.append(String.format("[%s] %06x %02x", String.valueOf(ts), mDataCount, b));
                } else {
                    sb.append(String.format(" %02x", b));
                }
                // The pre-increment counts the byte just written: after the 16th byte mDataCount
                // is 16, 16 % 16 is 0 and the line is flushed.
                if (++mDataCount % mDataDumpColumns == 0) {
                    Log.i(DTAG, sb.toString());
                    sb.setLength(0); // clear string builder
                }
            }
        }

        @Override
        public String toString() {

            // Unlike the wrapper's toString, this one shows unknown for a missing owner and prints
            // the hash in decimal.
            MoreObjects.ToStringHelper tsh = MoreObjects.toStringHelper(this)
                .add("owner", mOwner != null ? mOwner : "unknown")
                .add("this", this.hashCode());
            return tsh.toString();
        }
    }
}
