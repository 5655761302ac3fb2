/*
 * Holds discovered Bluetooth devices in a ManagedList. It overrides add, remove and clear only to
 * make them synchronized on the list instance, and its package-private constructor keeps creation
 * inside this package.
 */
package com.lanvalio.ble.track;

import android.bluetooth.BluetoothDevice;

import com.lanvalio.appkit.core.collect.ManagedList;

/**
 * List of Bluetooth devices discovered by scanner on Android host.
 */
public final class TrackersDiscovered extends ManagedList<BluetoothDevice> {

    TrackersDiscovered() {
    }

    @Override
    protected synchronized boolean remove(BluetoothDevice object) {
        return super.remove(object);
    }

    @Override
    protected synchronized boolean add(BluetoothDevice object) {
        return super.add(object);
    }

    @Override
    protected synchronized void clear() {
        super.clear();
    }
}
