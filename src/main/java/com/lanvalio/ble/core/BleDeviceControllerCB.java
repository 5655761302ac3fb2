/*
 * Receives controller events about Bluetooth state, discovery, connection, RSSI and characteristic
 * reads, writes and changes. Each method has an empty body, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The annotation silences the empty-method inspection that these empty default bodies would
 * otherwise trigger.
 */
@SuppressWarnings("EmptyMethod")
public abstract class BleDeviceControllerCB {

    public void onBTEnabled() {
    }

    public void onBTDisabled() {
    }

    public void onDiscoverStarted() {
    }

    public void onDiscoverAdvertiseOnly(BleDevice device) {
    }

    public void onConnected(BleDevice device) {
    }

    public void onDisconnected(BleDevice device) {
    }

    public void onConnectionFailed(BleDevice device) {
    }

    public void onConnectTimeout(BleDevice device) {
    }

    public void onDiscoverServicesTimeout(BleDevice device) {
    }

    public void onRssiChanged(BleDevice device) {
    }

    public void onReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onReadFailed(BleDevice device,
                             BluetoothGattCharacteristic characteristic,
                             int status) {
    }

    public void onWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onWriteFailed(BleDevice device,
                              BluetoothGattCharacteristic characteristic,
                              int status) {
    }

    public void onWriteTimeout(BleDevice device, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
    }

}
