package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleDeviceControllerCB;

import javax.annotation.Nullable;

public abstract class TrackerControllerCB extends BleDeviceControllerCB {

    /**
     * Read and write failures on secure characteristics identify the characteristic as
     * TrackerSecureData, not as a BluetoothGattCharacteristic.
     */
    public void onWriteFailed(BleDevice device, TrackerSecureData characteristic, int error){}
    public void onReadFailed(BleDevice device, TrackerSecureData characteristic, int error){}

    /**
     * Success counterparts of the two failure hooks above. They carry no status.
     */
    public void onWriteResponse(BleDevice device, TrackerSecureData characteristic){}
    public void onReadResponse(BleDevice device, TrackerSecureData characteristic){}

    /**
     * Called when time has been sent to Tracker.
     */
    @SuppressWarnings("unused")
    public void onTimeSent(BleDevice device) {
    }

    /**
     * Called when setting time has failed.
     */
    @SuppressWarnings("unused")
    public void onTimeFailed(BleDevice device, @Nullable BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Called when Serial Number Characteristic has been read.
     * parameter serialNumber SerialNumber read from Sensor
     */
    public void onSerialNumber(BleDevice device, final String serialNumber) {
    }

    /**
     * Called when Serial Number characteristic has failed to be read.
     *
     * @param device the device from which the serial number read failed
     * @param characteristic the characteristic which read operation had failed
     * @param status status of the failed operation
     */
    public void onSerialNumberFailed(BleDevice device, @Nullable BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Event called when Serial Number characteristic has failed to be read and time out has been reached.
     * @param device the device that failed to read the serial number characteristic and reached timeout
     */
    @SuppressWarnings("unused")
    public void onSerialNumberTimeout(BleDevice device) {
    }

    /**
     * Called when Hw Revision Characteristic has been read. Non secured data
     * parameter hwRevision HwRevision read from Sensor
     */
    public void onHardwareRevision(BleDevice device, final String hwRevision) {
    }

    /**
     * Called when HwRevision characteristic has failed to be read. Non secured characteristic
     * @param device the device for which hw revision failed to read.
     * @param characteristic the characteristic which read operation had failed
     * @param status status of the failed operation
     */
    public void onHardwareRevisionFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Event called when HwRevision characteristic has failed to be read. Non secured data
     * @param device the device for which hw revision failed to read and reached timeout.
     */
    @SuppressWarnings({"unused","EmptyMethod"})
    public void onHardwareRevisionTimeout(BleDevice device) {
    }

    /**
     * Called when connection power mode as been updated
     * @param lowPower true if connection is in low power
     */
    @SuppressWarnings("unused")
    public void onConnectionPowerModeChanged(BleDevice device, final boolean lowPower) {
    }

    /**
     * Called when the device has been unlocked.
     * @param device the device that has been unlocked
     */
    public void onUnlocked(BleDevice device) {
    }

    /**
     * No-op by default. It receives only the device, with no characteristic or status.
     */
    @SuppressWarnings("unused")
    public void onReadSecureAuthInvalid(BleDevice device) {
    }

    /**
     * Event called when unlock has failed
     *
     * @param device the device for which unlock has failed
     * @param characteristic the security characteristic which unlock procedure could not validate
     */
    public void onUnlockFailed(BleDevice device, @Nullable TrackerSecureData characteristic) {
    }

    /**
     * Event called when unlock has timed out.
     * @param device the device for which unlock has timed out
     */
    @SuppressWarnings({"unused", "EmptyMethod"})
    public void onUnlockTimeout(BleDevice device) {
    }

    /**
     * Called when Battery Status has been read.
     *
     * @param device the device from which battery status has been read
     * @param level  Battery in Percentage
     */
    @SuppressWarnings("unused")
    public void onBatteryStatus(BleDevice device, int level, int voltage, int temperatureC) {
    }

    /**
     * Called when Battery Status has been read, but the device is charging so battery reading is
     * not relevant.
     */
    @SuppressWarnings("unused")
    public void onBatteryStatusCharging(BleDevice device) {
    }

    /**
     * Called when Battery Status has been read, but the value is invalid.
     */
    @SuppressWarnings("unused")
    public void onBatteryStatusInvalid(BleDevice device) {
    }

    /**
     * Called when Battery Status has failed to be read.
     *
     * @param device the device for which the battery status failed to refresh
     * @param characteristic the characteristic applied to the read operation
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onBatteryStatusFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Called when a Battery Status notification has been received.
     *
     * @param device the device from which battery status notification has been sent
     * @param level  Battery in Percentage
     * @param charging true if battery is charging
     */
    @SuppressWarnings("unused")
    public void onBatteryStatusNotification(BleDevice device, int level, int voltageMv, boolean charging, int temperatureC) {
    }

    /**
     * Called when Firmware update information is given
     * @param device the device from which firmware notification has been sent
     * @param gitTag Git Tag for the TAGConsole
     * @param gitHeadInt Size of the firmware
     */
    public void onFirmwareUpdateAvailable(BleDevice device, String gitTag, long gitHeadInt) {
    }

    /**
     * Called when Firmware version is given
     * @param device the device from which firmware notification has been sent
     * @param firmwareVersion firmware version
     * @param firmwareSize Size of the firmware
     */
    public void onFirmwareUpdate(BleDevice device, String firmwareVersion, long firmwareSize) {
    }

    /**
     * Called when Current Firmware infos are given
     * @param device the device from which firmware Info has been sent
     * @param firmwareVersion firmware version
     * @param firmwareSize Size of the firmware
     */
    public void onFirmwareInfo(BleDevice device, String firmwareVersion, long firmwareSize) {
    }

    /**
     * Called when Firmware Info/Update Status characteristic has failed to be read.
     * @param device the device from which firmware notification has been sent
     * @param status status of the failed operation
     */
    public void onFirmwareInfoFailed(BleDevice device, int status) {
    }

    /**
     * Called when data from ActivityStream.
     *
     * @param device the device
     * @param data Data containing activity stream.
     */
    @SuppressWarnings("unused")
    public void onActivityStreamData(BleDevice device, byte[] data) {
    }

    /**
     * Called when ActivityStream has failed.
     *
     * @param device the device
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onActivityStreamFailed(BleDevice device, int status) {
    }

    /**
     * Called when activity stream has started. This mean an `ActivityStartedStatus` TLV with valid parameters has been
     * received.
     *
     * @param device the device
     * @param startedAt Timestamp from when activity stream has started.
     * @param batteryLevel Battery Level at the start of activity stream.
     */
    @SuppressWarnings("unused")
    public void onActivityStreamStarted(BleDevice device, long startedAt, int batteryLevel) {
    }

    /**
     * Called when activity stream has ended.
     *
     * @param device the device
     */
    @SuppressWarnings("unused")
    public void onActivityStreamEnded(BleDevice device) {
    }

    /**
     * Called when data from ActivityReports is read.
     *
     * @param device the device
     * @param tlvActivityReports Data containing activity reports.
     */
    @SuppressWarnings("unused")
    public void onActivityReportsData(BleDevice device, TrackerTlvActivityReports tlvActivityReports) {
    }

    /**
     * Called when ActivityReports failed to be read.
     *
     * @param device the device
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onActivityReportsDataFailed(BleDevice device, int status) {
    }

    /**
     * Called when data from ActivityReportsStatus is read.
     *
     * @param device the device
     * @param tlvActivityReports Data containing activity reports.
     */
    @SuppressWarnings("unused")
    public void onActivityData(BleDevice device, TrackerTlvActivity tlvActivityReports) {
    }

    /**
     * Called when ActivityReportsStatus failed to be read.
     *
     * @param device the device
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onActivityDataFailed(BleDevice device, int status) {
    }

    /**
     * Called when data from journal is read.
     *
     * @param device the device
     * @param data Data containing journal data.
     */
    @SuppressWarnings("unused")
    public void onJournalData(BleDevice device, byte[] data) {
    }

    /**
     * Called when Journal stream has ended.
     *
     * @param device the device
     */
    @SuppressWarnings("unused")
    public void onJournalDataEnded(BleDevice device) {
    }

    /**
     * Called a new tracking mode has been set.
     *
     * @param device the device
     * @param updatedTrackingMode: the new tracking mode
     * @param params: the tracking mode params
     */
    @SuppressWarnings("unused")
    public void onTrackingModeChanged(BleDevice device, int updatedTrackingMode, byte[] params){
    }

    /**
     * Called a new tracking mode has been read.
     * @param device the device
     * @param trackingMode: the new tracking mode
     * @param params: the tracking mode params
     */
    @SuppressWarnings("unused")
    public void onTrackingModeRead(BleDevice device, int trackingMode, byte[] params){
    }

    /**
     * Called when tracking mode read has failed.
     *
     * @param device the device
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onTrackingModeReadFailed(BleDevice device, int status){
    }

    /**
     * Called when tracking mode set has failed.
     *
     * @param device the device
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onTrackingModeChangeFailed(BleDevice device, int status){
    }

    /**
     * Called when tracking mode set has timed out.
     *
     * @param device the device
     */
    @SuppressWarnings("unused")
    public void onTrackingModeChangeTimeout(BleDevice device){
    }

    /**
     * Called when an unknown TLV status command has been received.
     *
     * @param device the device
     * @param command the received command
     */
    @SuppressWarnings("unused")
    public void onTLVStatusCmdUnknown(BleDevice device, int command){
    }

    /**
     * Called when a network packet notification has been received from Tracker.
     *
     * @param device the device
     * @param transport The type of the transport module
     * @param packet A network packet received by the Track
     * @param CRC CRC of the packet
     */
    @SuppressWarnings("unused")
    public void onNetworkPacketNotification(BleDevice device, int transport, byte[] packet, byte[] CRC){
    }

    /**
     * This is called when a network packet acknowledgment has been sent to Tracker.
     *
     * @param device the device
     * @param packetCRC CRC of the packet which acknowledgment has been sent
     */
    @SuppressWarnings("unused")
    public void onNetworkPacketAckSent(BleDevice device, byte[] packetCRC){
    }

    /**
     * This is called when a location has been sent to Tracker.
     *
     * @param device the device
     * @param gpsLat: latitude sent to Tracker
     * @param gpsLon: longitude sent to Tracker
     * @param gpsAccuracy: gps accuracy in meter sent to Tracker
     * @param gpsTimeStamp: Time stamp sent to Tracker
     */
    @SuppressWarnings("unused")
    public void onLocationSent(BleDevice device, long gpsTimeStamp, double gpsLon, double gpsLat, double gpsAccuracy){
    }

    /**
     * This is called when a location status has been sent to Tracker.
     *
     * @param device the device
     */
    @SuppressWarnings("unused")
    public void onLocationStatusSent(BleDevice device){
    }

    /**
     * Called when GPS Scheduler has been set
     *
     * @param device the device to which the update has been made
     * @param enabled true if the scheduler is enabled
     * @param gpsIntervalMin GPS Interval in minutes (!=0 if enabled == true)
     */
    @SuppressWarnings("unused")
    public void onLocationSchedulerChanged(BleDevice device, boolean enabled, long gpsIntervalMin){
    }

    /**
     * Called when Sigfox/LoRa network config has been sent successfully.
     *
     * @param device the device
     */
    @SuppressWarnings("unused")
    public void onNetworkConfigSent(BleDevice device){
    }

    /**
     * Called when Sigfox/LoRa network config sending has failed.
     *
     * @param device the device
     * @param characteristic the characteristic for which operation failed
     * @param status status of the failed operation
     */
    @SuppressWarnings("unused")
    public void onNetworkConfigFailed(BleDevice device, @Nullable BluetoothGattCharacteristic characteristic, int status){
    }

    /**
     * Called when status notifications have been enabled.
     */
    @SuppressWarnings("unused")
    public void onStatusNotificationsEnabled(BleDevice device){
    }

    /**
     * BSSID hooks report the same bssid string for success and failure. Only the failure variants
     * carry a status.
     */
    public void onBSSIDSent(BleDevice device, String bssid){
    }

    public void onBSSIDSendFailed(BleDevice device, String bssid, int status){
    }

    /**
     * The delete hooks pair with the send hooks above and follow the same pattern: a status only
     * on failure.
     */
    public void onBSSIDDeleted(BleDevice device, String bssid){
    }

    public void onBSSIDDeleteFailed(BleDevice device, String bssid, int status){
    }

    /**
     * The background hooks take a Context and the TrackerBackgroundController rather than a
     * BleDevice, so they are not tied to one device.
     */
    public boolean onBackgroundStarting(Context context, TrackerBackgroundController controller){
        // False unless overridden. The value goes back to whoever invokes the hook.
        return false;
    }
    /**
     * Cancellation has no return value, unlike the starting and stopping hooks.
     */
    public void onBackgroundCancelled(Context context, TrackerBackgroundController controller){
    }
    public boolean onBackgroundStopping(Context context, TrackerBackgroundController controller){
        // False unless overridden, as with onBackgroundStarting.
        return false;
    }
}
