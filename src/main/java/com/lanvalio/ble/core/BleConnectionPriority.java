/*
 * Limits int values to the three BluetoothGatt connection priority constants; with SOURCE
 * retention the check exists only at build time.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGatt;

import androidx.annotation.IntDef;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@IntDef(flag=true, value = {
        BluetoothGatt.CONNECTION_PRIORITY_HIGH,
        BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
        BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
})
@Retention(RetentionPolicy.SOURCE)
public @interface BleConnectionPriority {}
