/*
 * A queued command that starts a read of one characteristic. Only a refused start is reported
 * here, through onQueueReadFailed; the read result itself comes back through the GATT callback.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;

/**
 * Class to wrap READ command in order to be scheduled.
 */
class BleCmdRead extends BleCmd {

    private static final String DTAG = "BleCmdWrite";

    private final BleGattCallbackWrapper mGattCb;
    private final BluetoothGatt mGatt;
    private final BluetoothGattCharacteristic mChar;

    BleCmdRead(
            @NonNull final String origin,
            @NonNull final String address,
            @NonNull final BleGattCallbackWrapper gattCallback,
            @NonNull final BluetoothGatt gatt,
            @NonNull final BluetoothGattCharacteristic characteristic,
            final int priority) {
        super(origin, address, priority);
        this.mChar = characteristic;
        this.mGatt = gatt;
        this.mGattCb = gattCallback;
    }

    @Override
    String getOwner() {
        return this.mGattCb.getOwner();
    }

    @Override
    void run() {
        // false means the Bluetooth stack did not accept the read request.
        if (!this.mGatt.readCharacteristic(this.mChar)) {
            this.mGattCb.onQueueReadFailed(this.mGatt, this.mChar);
        }
    }
}
