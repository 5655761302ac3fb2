package com.lanvalio.ble.upuzz;

import com.lanvalio.ble.core.BleDevice;

/**
 * This class is used as callback placeholder. It simplifies callback usage
 * by implementing all the callbacks with no action by default. So it allows
 * to register a callback for a single event.
 */
public abstract class UpdateControllerCB {
    /**
     * Called when firmware update is available
     *
     * @param device    Device for which firmware update is available
     * @param version   Firmware version
     * @param versionId Firmware version ID
     */
    public void onUpdateAvailable(final BleDevice device, final String version, final long versionId) {
    }

    /**
     * Called when firmware update has failed
     *
     * @param device    Device for which firmware update has failed
     * @param version   Firmware version
     * @param versionId Firmware version ID
     */
    public void onUpdateFailure(final BleDevice device, final String version, final long versionId) {
    }

    /**
     * Called when the firmware update starts
     *
     * @param device    BLE device
     * @param version   Firmware version
     * @param versionId Firmware version ID
     */
    public void onUpdating(final BleDevice device, final String version, final long versionId) {
    }

    /**
     * Called when the firmware downloading starts
     *
     * @param version Firmware version
     */
    public void onDownloading(final String version) {
    }

    /**
     * Called when the firmware has been downloaded
     *
     * @param version Firmware version
     */
    public void onDownloadComplete(final String version) {
    }

    /**
     * Called when the firmware download failed
     *
     * @param version   Firmware version
     * @param versionId Firmware version ID
     */
    public void onDownloadFailed(final String version, final int versionId) {
    }

    /**
     * Called when the firmware update call has started
     *
     * @param device    BLE device
     * @param version   Firmware version
     * @param versionId Firmware version ID
     */
    public void onUpdate(final BleDevice device, final String version, final long versionId) {
    }

    /**
     * Called when waiting for the device status
     *
     * @param device    BLE device
     */
    public void onUpdateStatusPolling(final BleDevice device) {
    }

    /**
     * Called when the firmware update progress has changed
     *
     * @param device   BLE device
     * @param progress Progress of firmware update
     */
    public void onUpdateProgressChanged(final BleDevice device, final float progress) {
    }

    /**
     * Called while the device is updating
     *
     * @param device BLE device
     */
    public void onUpdating(final BleDevice device) {
    }

    /**
     * Called when the BLE has been enabled
     */
    public void onBTEnabled() {
    }

    /**
     * Called when the BLE has been disabled
     */
    public void onBTDisabled() {
    }

    /**
     * Called when the BLE device is trying to connect
     *
     * @param address Mac address of the device
     */
    public void onConnecting(final String address) {
    }

    /**
     * Called when the BLE device has connected
     *
     * @param device Connected BLE device
     */
    public void onConnected(final BleDevice device) {
    }

    /**
     * Called when the BLE device has disconnected
     *
     * @param device    Disconnected BLE device
     * @param userTaken Indicates whether or not the user has taken the device
     */
    public void onDisconnected(final BleDevice device, final boolean userTaken) {
    }
}
