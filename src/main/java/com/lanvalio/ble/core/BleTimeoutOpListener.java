/*
 * Callbacks for the three kinds of operation timeout: write, connect and service discovery.
 */
package com.lanvalio.ble.core;

import java.util.UUID;

interface BleTimeoutOpListener {

    void onBleWriteTimeout(BleDevice device, UUID service, UUID characteristic);

    void onBleConnectTimeout(BleDevice device);

    void onBleDiscoverServicesTimeout(BleDevice device);

}
