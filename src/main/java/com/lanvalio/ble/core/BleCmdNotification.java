/*
 * A queued command that turns notifications for one characteristic on or off. It writes the
 * matching value to the descriptor identified by CLIENT_CHAR_CONFIG_UUID when the characteristic
 * has one, then changes the local notification setting and reports the outcome to the callback
 * wrapper.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Wrapper for notification.
 */
class BleCmdNotification extends BleCmd {

    private static final String DTAG = "BleCmdNotification";

    private static final UUID CLIENT_CHAR_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleGattCallbackWrapper mGattCb;
    private final BluetoothGatt mGatt;
    private final BluetoothGattCharacteristic mChar;
    private final boolean mEnabled;

    BleCmdNotification(
            @NonNull final String origin,
            @NonNull final String address,
            @NonNull final BleGattCallbackWrapper gattCb,
            @NonNull final BluetoothGatt gatt,
            @NonNull final BluetoothGattCharacteristic characteristic,
            final boolean enabled,
            final int priority) {
        super(origin, address, priority);
        this.mChar = characteristic;
        this.mGatt = gatt;
        this.mGattCb = gattCb;
        this.mEnabled = enabled;
    }

    @Override
    void run() {
        // Only the first matching descriptor is written because of the break; with none, no
        // descriptor is written and the local setting still changes.
        for (final BluetoothGattDescriptor desc : this.mChar.getDescriptors()) {
            if (!CLIENT_CHAR_CONFIG_UUID.equals(desc.getUuid())) {
                continue;
            }
            BluetoothGattDescriptor descriptor = this.mChar.getDescriptor(desc.getUuid());
            byte[] value = (this.mEnabled)
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            descriptor.setValue(value);
            // The return value of writeDescriptor is not checked; success or failure is reported
            // from setCharacteristicNotification alone.
            this.mGatt.writeDescriptor(descriptor);
            break;
        }
        // Success here means only that the local call returned true, not that the descriptor write
        // above has finished.
        if (this.mGatt.setCharacteristicNotification(this.mChar, this.mEnabled)) {
            this.mGattCb.onQueueNotificationSuccess(this.mGatt, this.mChar);
        } else {
            this.mGattCb.onQueueNotificationFailed(this.mGatt, this.mChar);
        }
    }

    @Override
    String getOwner() {
        return this.mGattCb.getOwner();
    }
}
