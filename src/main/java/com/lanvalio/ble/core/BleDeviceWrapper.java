/*
 * Keeps a per-device record for a discovered or connected Bluetooth device: its command queue, a
 * connection flag, a rolling window of RSSI readings and an MTU shared among registered observers.
 * Mutators are synchronized and return this, so calls can be chained. Equality and hash come from
 * the wrapped BluetoothDevice alone, so two wrappers for one device are equal whatever their RSSI,
 * MTU or state.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.MoreObjects;
import com.google.common.collect.EvictingQueue;
import com.google.common.math.Stats;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class BleDeviceWrapper {

    private static final String DTAG = "BleDeviceWrapper";

    /**
     * At most 10 samples are kept, oldest dropped first; 5 are needed before hasMinRssiSamples
     * reports true.
     */
    private static final int    maxRssiSamples = 10;
    private static final int    minRssiSamples = 5;

    /**
     * Returned by getRssi when no samples are held; readings at or below it are never stored.
     */
    static final int            invalidRssi = -999;
    static final int            connectedGuessedRssi = -75;

    private final BluetoothDevice       mDevice;
    private final BleCmdQueue           mCmdQueue;

    private final AtomicInteger         mMtu = new AtomicInteger(-1);
    /**
     * UUIDs of the callers that set an MTU; the value is reset only after the last of them
     * withdraws.
     */
    private final Set<UUID>             mMtuObservers = new HashSet<>();
    private final AtomicBoolean         mConnected = new AtomicBoolean();
    private final EvictingQueue<Integer> mRssiSamples;

    private String                      mAdvUUID; // May not always be present

    /**
     * device must be non-null, as its address names the queue. An invalid initial rssi leaves the
     * window empty.
     */
    BleDeviceWrapper(final BluetoothDevice device,
                     final String advUUID,
                     final int rssi) {

        mDevice = device;
        mAdvUUID = advUUID;
        mRssiSamples = EvictingQueue.create(maxRssiSamples);
        mCmdQueue = new BleCmdQueue(device.getAddress());

        if (rssi > invalidRssi) {
            mRssiSamples.add(rssi);
        }
    }

    /**
     * Connecting reactivates the command queue; disconnecting marks it inactive.
     */
    synchronized BleDeviceWrapper setConnected(final boolean isConnected) {
        mConnected.set(isConnected);
        mCmdQueue.setInaActive(!isConnected);
        return this;
    }

    boolean isConnected() {
        return mConnected.get();
    }

    /**
     * An invalid reading empties the window, so getRssi returns invalidRssi until new samples
     * arrive.
     */
    synchronized BleDeviceWrapper setRssi(final int rssi) {
        if (rssi > invalidRssi) {
            mRssiSamples.add(rssi);
        } else {
            mRssiSamples.clear();
        }
        return this;
    }

    synchronized BleDeviceWrapper clearRssi() {
        mRssiSamples.clear();
        return this;
    }

    /**
     * Mean of the samples rounded to the nearest int, with halves rounding up; e.g. -60 and -61
     * average -60.5 and give -60.
     */
    int getRssi() {
        return mRssiSamples.isEmpty() ? invalidRssi : Math.round((float)Stats.meanOf(mRssiSamples));
    }

    BluetoothDevice getDevice() {
        return mDevice;
    }

    String getAddress()  {
        return mDevice != null ? mDevice.getAddress() : null;
    }

    String getAdvertisedUUID() {
        return mAdvUUID;
    }

    synchronized BleDeviceWrapper setAdvertisedUUID(final String advUUID) {
        mAdvUUID = advUUID;
        return this;
    }

    boolean hasMinRssiSamples() {
        return mRssiSamples.size() >= minRssiSamples;
    }

    /**
     * A non-negative mtu registers the observer and overwrites the shared value; 0 is used by
     * setMtuNegotiating to mark negotiation in progress. A negative mtu withdraws the observer.
     * The value drops to -1 only if that observer was registered and was the last one.
     */
    synchronized BleDeviceWrapper setMtu(final UUID mtuObserver, final int mtu) {
        if (mtu >= 0) {
            mMtuObservers.add(mtuObserver);
            mMtu.set(mtu);
        } else {
            if (mMtuObservers.remove(mtuObserver)) {
                if (mMtuObservers.isEmpty()) {
                    mMtu.set(-1);
                }
            }
        }
        return this;
    }

    /**
     * Returns the live counter, not a copy, so callers see later updates.
     */
    AtomicInteger getMtu() {
        return mMtu;
    }

    BleCmdQueue getQueue() {
        return mCmdQueue;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("name", mDevice.getName())
                          .add("mac", mDevice.getAddress())
                          .add("rssi", getRssi())
                          .add("samples", mRssiSamples.size())
                          .add("connected", mConnected)
                          .add("device", Integer.toHexString(mDevice.hashCode()))
                          .add("mtu", mMtu)
                          .add("adv", mAdvUUID)
                          .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDeviceWrapper)) return false;

        final BleDeviceWrapper other = (BleDeviceWrapper) o;

        return mDevice.equals(other.mDevice);
    }

    @Override
    public int hashCode() {
        return mDevice.hashCode();
    }
}
