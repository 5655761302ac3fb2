/*
 * Mutable per-address state for one BLE peripheral: connection state, connect attempt count, MTU
 * values, MTU probing parameters, connection priority and a vibration throttle. Setters are
 * synchronized and return this so calls can be chained, while getters read fields without taking
 * the lock. Equality and hashing use only the MAC address, so two instances for the same address
 * are interchangeable as map keys or set members.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGatt;
import android.text.format.DateUtils;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.UUID;

import static com.lanvalio.ble.core.IBleDeviceConnState.BLE_CONN_STATE_CONNECTED;
import static com.lanvalio.ble.core.IBleDeviceConnState.BLE_CONN_STATE_CONNECTING;
import static com.lanvalio.ble.core.IBleDeviceConnState.BLE_CONN_STATE_DISCONNECTED;
import static com.lanvalio.ble.core.IBleDeviceConnState.BLE_CONN_STATE_DISCOVERING;

class IBleDevice {

    /**
     * Minimum gap of ten seconds between vibrations, checked by shouldVibrate.
     */
    private static final long SHOULD_VIBRATE_DELAY = 10 * DateUtils.SECOND_IN_MILLIS;
    private final String mMacAddress;
    /**
     * Null until setDevice is called; setRssi dereferences it, so calling setRssi first throws
     * NullPointerException.
     */
    private BleDevice mBleDevice = null;
    /**
     * Starts at -1; shouldNegotiateMtu is true only once this has been set to exactly 0.
     */
    private int mMtu = -1;
    /**
     * Default parameters from the builder; every MTU probing getter below delegates to whichever
     * object is set here.
     */
    private BleDeviceMtuProbeParams mMtuProbing = BleDeviceMtuProbeParams.builder().build();
    private int mMtuRequested = -1;
    private int mConnectAttempts = 0;
    private IBleDeviceConnState mConnState = BLE_CONN_STATE_DISCONNECTED;
    private int mConnectionPriority = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
    /**
     * Zero makes the first shouldVibrate call return true, since the current time minus zero
     * exceeds the delay.
     */
    private long mLastVibrateTime = 0;

    IBleDevice(String address) {
        mMacAddress = address;
    }

    String getAddress() {
        return mMacAddress;
    }

    synchronized IBleDevice setDevice(BleDevice device) {
        mBleDevice = device;
        return this;
    }

    BleDevice getDevice() {
        return mBleDevice;
    }

    /**
     * Counts attempts until clearConnectionAttempts resets the counter to zero.
     */
    synchronized IBleDevice addConnectionAttempt() {
        ++mConnectAttempts;
        return this;
    }

    synchronized IBleDevice clearConnectionAttempts() {
        mConnectAttempts = 0;
        return this;
    }

    int getConnectAttempts() {
        return mConnectAttempts;
    }

    /**
     * Forwards to the wrapped BleDevice while holding this object's lock.
     */
    synchronized IBleDevice setRssi(int rssi) {
        mBleDevice.setRssi(rssi);
        return this;
    }

    boolean shouldNegotiateMtu() {
        return mMtu == 0;
    }

    synchronized IBleDevice setMtuRequested(int mtu) {
        mMtuRequested = mtu;
        return this;
    }

    int getMtuRequested() {
        return mMtuRequested;
    }

    synchronized IBleDevice setMtu(int mtu) {
        mMtu = mtu;
        return this;
    }

    int getMtu() {
        return mMtu;
    }

    int getMtuVerified() {
        return this.mMtuProbing.getMtuVerified();
    }

    boolean hasMtuProbingSupported() {
        return this.mMtuProbing.hasProbingSupported();
    }

    int getMtuProbingEchoCmd() {
        return this.mMtuProbing.getEchoCmd();
    }

    int getMtuReadTlvType() {
        return this.mMtuProbing.getMtuReadTlvType();
    }

    int getMtuReadCmd() {
        return this.mMtuProbing.getMtuReadCmd();
    }

    int getMtuProbingEchoTlvType() {
        return this.mMtuProbing.getEchoTlvType();
    }

    BleDeviceMtuProbeParams getMtuProbing() {
        return mMtuProbing;
    }

    UUID getMtuProbingService() {
        return this.mMtuProbing.getService();
    }

    UUID getMtuProbingCmdCharacteristic() {
        return this.mMtuProbing.getCmdCharacteristic();
    }

    UUID getMtuProbingStatusCharacteristic() {
        return this.mMtuProbing.getStatusCharacteristic();
    }

    synchronized IBleDevice setMtuProbing(BleDeviceMtuProbeParams probing) {
        mMtuProbing = probing;
        return this;
    }

    synchronized IBleDevice setConnectionPriority(int priority) {
        mConnectionPriority = priority;
        return this;
    }

    int getConnectionPriority() {
        return mConnectionPriority;
    }

    /**
     * Each state setter overwrites the single mConnState field, so the states are mutually
     * exclusive.
     */
    synchronized IBleDevice setDiscovering() {
        mConnState = BLE_CONN_STATE_DISCOVERING;
        return this;
    }

    boolean isDiscovering() {
        return (mConnState == BLE_CONN_STATE_DISCOVERING);
    }

    synchronized IBleDevice setConnecting() {
        mConnState = BLE_CONN_STATE_CONNECTING;
        return this;
    }

    boolean isConnecting() {
        return (mConnState == BLE_CONN_STATE_CONNECTING);
    }

    synchronized IBleDevice setConnected() {
        mConnState = BLE_CONN_STATE_CONNECTED;
        return this;
    }

    boolean isConnected() {
        return (mConnState == BLE_CONN_STATE_CONNECTED);
    }

    synchronized IBleDevice setDisconnected() {
        mConnState = BLE_CONN_STATE_DISCONNECTED;
        return this;
    }

    boolean isDisconnected() {
        return (mConnState == BLE_CONN_STATE_DISCONNECTED);
    }

    /**
     * True while connecting, discovering or connected.
     */
    boolean isNotDisconnected() {
        return (mConnState != BLE_CONN_STATE_DISCONNECTED);
    }

    boolean isCurrent(String device) {
        return mMacAddress.equals(device);
    }

    /**
     * Throws NullPointerException if device or its address is null, whereas the String overload
     * returns false for null.
     */
    boolean isCurrent(BleDevice device) {
        return device.getAddress().equals(mMacAddress);
    }

    IBleDevice setVibrated() {
        mLastVibrateTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Example: after setVibrated at time T, a call at T+9999 ms returns false and one at T+10000
     * returns true.
     */
    boolean shouldVibrate() {
        return System.currentTimeMillis() - mLastVibrateTime >= SHOULD_VIBRATE_DELAY;
    }

    /**
     * Discovering has no case here and is reported as unknown.
     */
    private String toStringConnectionState() {
        String s;
        switch (mConnState) {
            case BLE_CONN_STATE_DISCONNECTED:
                s = "disconnected";
                break;
            case BLE_CONN_STATE_CONNECTING:
                s = "connecting";
                break;
            case BLE_CONN_STATE_CONNECTED:
                s = "connected";
                break;
            default:
                s = "unknown";
                break;
        }
        return s;
    }

    @Override
    public String toString() {
        // The "this" entry prints hashCode, which is derived from the MAC address rather than
        // object identity.
        MoreObjects.ToStringHelper tsh = MoreObjects.toStringHelper(this)
                .add("mac", mMacAddress)
                .add("state", toStringConnectionState())
                .add("mtu", mMtu)
                .add("mtu_requested", mMtuRequested)
                .add("this", this.hashCode());

        // The wrapped platform device hash appears only when both the BleDevice and its inner
        // device are present.
        if (mBleDevice != null && mBleDevice.getDevice() != null) {
            tsh.add("device", Integer.toHexString(mBleDevice.getDevice().hashCode()));
        }

        return tsh.toString();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null and accepts subclasses, which then compare by MAC alone.
        if (!(other instanceof IBleDevice)) {
            return false;
        }

        IBleDevice that = (IBleDevice) other;
        return Objects.equal(mMacAddress, that.mMacAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mMacAddress);
    }
}
