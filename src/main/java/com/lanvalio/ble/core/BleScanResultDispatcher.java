/*
 * Receives each device the scanner matched, with its advertised service UUID and RSSI.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothDevice;

/*package*/ interface BleScanResultDispatcher {
    void postDeviceDiscovered(final BluetoothDevice device,
                              final String adServiceUUID,
                              final int rssi);
}
