package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.lanvalio.appkit.core.GenericEventListener;

/**
 * Base BLE listener providing all blocking and non-blocking callbacks
 * to the final user.
 *
 * The user has to implement {@link #onDeviceDiscovered(BleDevice)}
 *
 * All the others callbacks are optional
 *
 * The user has to ensure to set/add this listener to the BLE Manager prior
 * calling any BLE interaction methods
 */
public abstract class BleEventListener implements GenericEventListener {

    private static final String DTAG = BleEventListener.class.getSimpleName();

    /**
     * Null-safe, so null entries in a listener collection are filtered out rather than failing.
     */
    static final Predicate<BleEventListener> SCANNING_FILTER = new Predicate<BleEventListener>() {
        public boolean apply(BleEventListener listener) {
            return listener != null && listener.isScanning();
        }
    };

    private BleScanRequest mScanRequest = null;
    private final BleGattCallbackWrapper mGattCB = new BleGattCallbackWrapper(this);

    private String mOwner = null;

    private Context mContext = null;

    /**
     * The base listener never supplies a device and always returns absent.
     */
    Optional<BleDevice> getBleDevice(BluetoothDevice remote) {
        return Optional.absent();
    }

    boolean isScanning() {
        // The field is read once into a local, so the null check and the state checks see the same
        // request even if it is replaced concurrently.
        final BleScanRequest request = this.mScanRequest;
        if(request == null) {
            return false;
        }
        // Both pending and running count as scanning, so a request that was posted but not yet
        // started blocks a second start.
        return (request.isPending() || request.isRunning());
    }

    /**
     * Set the scan request associated with this listener
     */
    synchronized BleEventListener setScanRequest(BleScanRequest request) {
        mScanRequest = request;
        return this;
    }

    /**
     * Get the scan request associated with this listener
     */
    BleScanRequest getScanRequest() {
        return mScanRequest;
    }

    /**
     * Get the GATT callback wrapper for dispatching event to the owner
     */
    BleGattCallbackWrapper getGattCB() {
        return mGattCB;
    }

    /**
     * Set this listener's owner ID
     */
    public synchronized BleEventListener setOwner(String owner) {
        mOwner = owner;
        // Kept in step with the callback wrapper so events it dispatches carry the current owner.
        // A scan request copies the owner when it is created, so a later change does not reach a
        // request already made.
        mGattCB.setOwner(mOwner);
        return this;
    }

    /**
     * Get this listener's owner ID
     */
    public String getOwner() {
        return mOwner;
    }

    /**
     * Set the listener context
     */
    synchronized BleEventListener setContext(Context context) {
        mContext = context;
        // The same context is given to the callback wrapper so both share it.
        mGattCB.setContext(context);
        return this;
    }

    /**
     * Get this listener's context
     */
    protected Context getContext() {
        return mContext;
    }

    @Override
    public String toString() {
        // The identity hash tells listener instances apart, and the owner is added only when set.
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(DTAG).add("this", hashCode());
        if (mOwner != null) {
            helper.add("owner", mOwner);
        }
        return helper.toString();
    }

    /*
     * Callback methods
     */

    /**
     * Notification of the Bluetooth adapter enabled state
     */
    public void onBTEnabled() {
    }

    /**
     * Notification of Bluetooth adapter disabled state
     */
    public void onBTDisabled() {
    }

    /**
     * Notification of BLE scanning start
     *
     * @param cbk The discovery GATT callback
     */
    public void onDeviceDiscoverStarted(BluetoothGattCallback cbk) {
    }

    /**
     * Notification of a remote device just being discovered
     *
     * @param device The BLE device discovered
     */
    public boolean onDeviceDiscovered(BleDevice device) {
        // The default returns false, and a subclass has to override it to return anything else.
        return false;
    }

    /**
     * Notification of a remote device just being connected
     *
     * @param device        The BLE device connected
     * @param autoConnect   Whether a new connection is established after device loss
     */
    public void onDeviceConnected(BleDevice device, boolean autoConnect) {
    }

    /**
     * Notification of a remote device just being disconnected
     *
     * @param device The BLE device disconnected
     */
    public void onDeviceDisconnected(BleDevice device) {
    }

    /**
     * Notification of a remote device services just being discovered
     *
     * @param device The BLE device discovered
     */
    public void onDeviceServicesDiscovered(BleDevice device) {
    }

    /**
     * Default does nothing, like the other optional callbacks.
     */
    public void onDeviceServicesDiscoverFailed(BleDevice device) {
    }

    /**
     * Notification of a remote device characteristic being read
     *
     * @param device The BLE device
     * @param ch The updated characteristic
     */
    public void onCharacteristicRead(BleDevice device, BluetoothGattCharacteristic ch) {
    }

    /**
     * Notification of a remote device characteristic reading failure
     *
     * @param device The BLE device
     * @param ch The updated characteristic
     * @param status the GATT operation status
     */
    public void onCharacteristicReadFailed(BleDevice device, BluetoothGattCharacteristic ch, int status) {
    }

    /**
     * Notification of a remote device characteristic being written
     *
     * @param device The BLE device
     * @param ch The updated characteristic
     */
    public void onCharacteristicWrite(BleDevice device, BluetoothGattCharacteristic ch) {
    }

    /**
     * Notification of a remote device characteristic writing failure
     *
     * @param device The BLE device
     * @param ch The updated characteristic
     * @param status the GATT operation status
     */
    public void onCharacteristicWriteFailed(BleDevice device, BluetoothGattCharacteristic ch, int status) {
    }

    /**
     * Receive a remote device characteristic change
     *
     * @param device The BLE device
     * @param ch The updated characteristic
     */
    public void onCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic ch) {
    }

    /**
     * Receive a remote device RSSI change
     * @param device The BLE device
     */
    public void onRssiChanged(BleDevice device) {
    }

    /**
     * Receive a remote device MTU change
     * @param device The BLE device
     * @param mtu The newly negotiated MTU
     */
    public void onMtuChanged(BleDevice device, int mtu) {
    }

    /**
     * Receive a failing remote device MTU change
     * @param device The BLE device
     * @param status The failing status code
     */
    public void onMtuChangeFailed(BleDevice device, int status) {
    }
}
