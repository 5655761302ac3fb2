/*
 * Wraps one Android BluetoothDevice with its GATT connection, RSSI, MTU holder and command queue.
 * connect() opens the GATT with the supplied callback wrapper. The read, write and notification
 * methods look up the service and characteristic on that GATT and push a command onto the queue
 * rather than calling the GATT directly, returning true once it is queued. Each command is tagged
 * with this instance's random id, which disconnect() uses to cancel what is still queued before
 * dropping the GATT. Connection state is set from outside through setConnected.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvalio.appkit.core.Log;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("MissingPermission")
public class BleDevice {

    private static final String DTAG = "BleDevice";

    static final int MTU_DEFAULT = 180;
    static final int MTU_MAX = 517;
    /**
     * Captures the GATT so a delayed close still reaches the right object after disconnect() has
     * set mGatt to null.
     */
    private static class CloseRunnable implements Runnable {
        private final BluetoothGatt mGatt;
        CloseRunnable(BluetoothGatt gatt) {
            mGatt = gatt;
        }

        @Override
        public void run() {
            if (null != mGatt) {
                mGatt.close();
            }
        }
    }

    private final BleCmdQueue mCmdQueue;
    private final BluetoothDevice mDevice;
    /**
     * Holder supplied by the creator and read live on each call: -1 means default MTU, 0 means
     * negotiation in progress, and any other value is the MTU in bytes.
     */
    private final AtomicInteger mMtu;
    private final Context mContext;
    private final BleGattCallbackWrapper mGattCallback;

    private BluetoothGatt mGatt = null;
    private int mRssi;
    /**
     * Set only through setConnected; disconnect() reads it to decide whether to schedule a close.
     */
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);

    /**
     * Random per instance and not part of equals; its string tags every queued command so
     * disconnect can cancel them.
     */
    private final UUID mId = UUID.randomUUID();
    private final String mAdvUUID;
    private final String mMacAddress;

    BleDevice(Context context,
              BleGattCallbackWrapper gattCB,
              BluetoothDevice device,
              String advUUID,
              int rssi,
              AtomicInteger mtu,
              BleCmdQueue queue) {
        mDevice = device;
        mMtu = mtu;
        mRssi = rssi;
        mAdvUUID = advUUID;
        mContext = context;
        mCmdQueue = queue;

        // Cached once from the device and passed into every queued command.
        mMacAddress = device.getAddress();
        mGattCallback = gattCB;
    }


    public String getName() {
        return mDevice.getName();
    }

    public String getAddress() {
        return mDevice.getAddress();
    }


    BleCmdQueue getQueue() {
        return mCmdQueue;
    }


    BluetoothDevice getDevice() {
        return mDevice;
    }

    UUID getId() {
        return mId;
    }

    public String getAdvertisedUuid() {
        return mAdvUUID;
    }

    /**
     * Set Rssi value.
     */
    synchronized BleDevice setRssi(int rssi) {
        mRssi = rssi;
        return this;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean hasValidRssi() {
        // disconnect() assigns invalidRssi, so this is false after a disconnect until setRssi
        // stores a new reading.
        return BleDeviceWrapper.invalidRssi != mRssi;
    }

    public boolean hasDefaultMtu() {
        return -1 == mMtu.get();
    }

    public boolean isNegotiatingMtu() {
        return 0 == mMtu.get();
    }

    public int getMtu() {
        return mMtu.get();
    }

    /**
     * Subtracts 3 from the MTU, so an MTU of 185 gives 182 bytes. The sentinels give -4 for
     * default and -3 while negotiating, so check hasDefaultMtu and isNegotiatingMtu first.
     */
    public int getMaxPayloadSize() {
        return mMtu.get() - 3;
    }


    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public boolean hasGatt() {
        return null != mGatt;
    }

    /**
     * Lets a callback tell whether its GATT is this device's current one; false when the argument
     * is null or after disconnect() cleared mGatt.
     */
    boolean isCurrent(BluetoothGatt gatt) {
        return (gatt != null) && gatt.equals(mGatt);
    }

    /**
     * Like requestMtu, the priority requests and readRssi below, this calls mGatt directly, so it
     * needs a GATT from connect() that disconnect() has not cleared.
     */
    public boolean discoverServices() {
        return mGatt.discoverServices();
    }

    /**
     * On Android M and later the LE transport is forced; earlier versions use the three-argument
     * form. The returned GATT becomes mGatt and routes its events to mGattCallback.
     */
    public synchronized void connect(boolean autoConnect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = mDevice.connectGatt(
                    mContext,
                    autoConnect,
                    mGattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = mDevice.connectGatt(mContext, autoConnect, mGattCallback);
        }
    }

    /**
     * Calling disconnect before connected will cancel pending connection
     */
    public synchronized void disconnect() {
        // Remove any queued commands linked to this device
        mCmdQueue.cancel(mId.toString());

        // With no GATT, only the queue is cleared and RSSI keeps its value.
        if (null == mGatt) {
            return;
        }

        // Any throwable from the disconnect or from scheduling the close is swallowed, so RSSI is
        // still invalidated and mGatt cleared below.
        try {
            mGatt.disconnect();
            // When the device is still marked connected, this method disconnects the GATT but does
            // not close it.
            if (!mIsConnected.get()) {
                // Close the GATT shortly after the disconnect, in a later handler cycle,
                // to avoid conflicting with the disconnection in progress
                new Handler().postDelayed(new CloseRunnable(mGatt), 100);
            }
        } catch (Throwable t) {
            // Ignored: the device may already be disconnected
        }

        mRssi = BleDeviceWrapper.invalidRssi;
        mGatt = null;
    }

    /**
     * Returns this for chaining.
     */
    synchronized BleDevice setConnected(boolean connected) {
        mIsConnected.set(connected);
        return this;
    }

    /**
     * Needs both a GATT and the flag, so it is false right after disconnect() even if
     * setConnected(false) has not been called yet.
     */
    public boolean isConnected() {
        return (null != mGatt) && mIsConnected.get();
    }

    public void requestMtu(int length) {
        mGatt.requestMtu(length);
    }

    public void requestDefaultPriorityConnection() {
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    public void requestLowPowerPriorityConnection() {
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
    }

    public void requestHighPriorityConnection() {
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    public void readRssi() {
        mGatt.readRemoteRssi();
    }

    // Helper methods to communicate between clients and servers

    public synchronized boolean enableNotification(UUID serviceId,
                                                   UUID charId,
                                                   boolean enable) {
        // Priority 0 is the default for every convenience overload here and is passed unchanged to
        // the command.
        return enableNotification(serviceId, charId, enable, 0);
    }

    public synchronized boolean enableNotification(UUID serviceId,
                                                   UUID charId,
                                                   boolean enable,
                                                   int priority) {
        // Returns false without queuing when there is no GATT, or when the service or
        // characteristic is missing; a missing characteristic also logs each characteristic the
        // service does offer, which shows a wrong UUID.
        if (null == mGatt) {
            return false;
        }

        BluetoothGattService service = mGatt.getService(serviceId);
        if (null == service) {
            Log.e(DTAG, "NO SERVICE: " + serviceId);
            return false;
        }

        BluetoothGattCharacteristic chr = service.getCharacteristic(charId);
        if (null == chr) {
            Log.e(DTAG, "NO CHARACTERISTIC: " + charId);
            for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
                Log.e(DTAG, "Only C: " + c.getUuid());
            }
            return false;
        }

        // Pushing both setNotification and writeDescriptor operations into queue
        // so that they can be completed in single cycle/transaction
        BleCmdNotification cmd =
                new BleCmdNotification(mId.toString(),
                        mMacAddress,
                        mGattCallback,
                        mGatt,
                        chr,
                        enable,
                        priority);
        // true means only that the command is queued; its result arrives later through the
        // callback wrapper.
        mCmdQueue.push(cmd);
        return true;
    }

    /**
     * Same lookups and failure returns as enableNotification, then queues a read command.
     */
    public synchronized boolean readCharacteristic(UUID serviceId,
                                      UUID charId,
                                      int priority) {
        if (null == mGatt) {
            return false;
        }

        BluetoothGattService service = mGatt.getService(serviceId);
        if (null == service) {
            Log.e(DTAG, "NO SERVICE: " + serviceId);
            return false;
        }

        BluetoothGattCharacteristic chr = service.getCharacteristic(charId);
        if (null == chr) {
            Log.e(DTAG, "NO CHARACTERISTIC: " + charId);
            for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
                Log.e(DTAG, "Only C: " + c.getUuid());
            }
            return false;
        }

        BleCmdRead cmd =
                new BleCmdRead(mId.toString(),
                                mMacAddress,
                                mGattCallback,
                                mGatt,
                                chr,
                                priority);
        mCmdQueue.push(cmd);
        return true;
    }

    public boolean readCharacteristic(UUID serviceId, UUID charId) {
        return readCharacteristic(serviceId, charId, 0);
    }

    /**
     * Same lookups and failure returns as the read, but the characteristic is prepared before it
     * is queued.
     */
    public synchronized boolean writeCharacteristic(UUID serviceId,
                                       UUID charId,
                                       byte[] value,
                                       int writeType,
                                       int priority) {
        if (null == mGatt) {
            return false;
        }

        BluetoothGattService service = mGatt.getService(serviceId);
        if (null == service) {
            Log.e(DTAG, "NO SERVICE: " + serviceId);
            return false;
        }

        BluetoothGattCharacteristic chr = service.getCharacteristic(charId);
        if (null != chr) {
            // -1 keeps the characteristic's current write type
            if (-1 != writeType) {
                if (writeType != chr.getWriteType()) {
                    chr.setWriteType(writeType);
                }
            }
            // The value is stored on the characteristic object now, at queue time, not when the
            // command runs.
            chr.setValue(value);

            BleCmdWrite cmd =
                    new BleCmdWrite(mId.toString(),
                                    mMacAddress,
                                    mGattCallback,
                                    mGatt,
                                    chr,
                                    priority);
            mCmdQueue.push(cmd);

        } else {
            Log.e(DTAG, "NO CHARACTERISTIC: " + charId);
            for(BluetoothGattCharacteristic c : service.getCharacteristics()) {
                Log.e(DTAG, "Only C: " + c.getUuid());
            }
            return false;
        }

        return true;
    }

    public boolean writeCharacteristic(UUID serviceId,
                                       UUID charId,
                                       byte[] value,
                                       int writeType) {
        return writeCharacteristic(serviceId, charId, value, writeType, 0);
    }

    public boolean writeCharacteristic(UUID serviceId,
                                       UUID charId,
                                       byte[] value) {
        // -1 keeps the characteristic's current write type, and priority is 0.
        return writeCharacteristic(serviceId, charId, value, -1);
    }

    public boolean writeCharacteristic(UUID serviceId,
                                       UUID charId,
                                       ByteBuffer buffer) {
        // array() hands over the whole backing array, ignoring position and limit; a read-only or
        // non-array buffer makes it throw.
        return writeCharacteristic(serviceId, charId, buffer.array(), -1);
    }

    @Override
    public String toString() {
        // The GATT shows as its hash in hex, or "0x0" when there is none.
        return MoreObjects.toStringHelper(this)
                .add("owner", mGattCallback.getOwner())
                .add("name", mDevice.getName())
                .add("mac", mMacAddress)
                .add("rssi", mRssi)
                .add("mtu", mMtu)
                .add("connected", mIsConnected)
                .add("gatt", (null != mGatt) ? Integer.toHexString(mGatt.hashCode()) : "0x0")
                .add("device", Integer.toHexString(mDevice.hashCode()))
                .add("hashCode", Integer.toHexString(hashCode()))
                .toString();
    }

    @Override
    public boolean equals(Object peer) {
        if (this == peer) return true;

        // Equality delegates to the wrapped BluetoothDevice, so two instances for the same device
        // are equal even with different ids, GATTs or callbacks.
        if(peer instanceof BleDevice) {
            BleDevice b = (BleDevice) peer;
            return Objects.equal(mDevice, b.mDevice);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the wrapped device.
        return Objects.hashCode(mDevice);
    }

}
