/*
 * Wraps a BleDeviceController and a TrackerOps built from the same TrackerBleSettings, and passes
 * its calls on to one or both of them. Connection control, address lists, notification enabling,
 * MTU and device lookup go straight to the controller. Post-connect tasks, keys and unlock state,
 * tracker reads and writes, characteristic classification and payload parsing go to TrackerOps.
 * The constructor passes mController into TrackerOps, so both act on one controller instance and
 * one set of connections. Configuration setters return this for chaining. Many request methods log
 * a line with toString before delegating, then return the delegate's boolean unchanged.
 */
package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleDeviceController;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * A complete module in charge of managing the communication to a Generic BLE device.
 * In charge of connect and disconnect to the given BLE device and get/send notification to and from this device through
 * several BLE profiles / UUID
 * <b>Should not be mixed with @link {@link com.lanvalio.ble.core.BleDeviceController} as they would interfere with each other</b>
 */

@SuppressWarnings("unused")
public class TrackerController implements TrackerControllerImplementer {

    // Members ********************************************************************************************************
    private static final String DTAG = "TrackerController";

    /**
     * Tracker-level operations object built on top of mController in the constructor; security,
     * task, tracker characteristic and parsing calls are routed here.
     */
    private final TrackerOps mTrackerOps;
    /**
     * Generic BLE connection layer, shared with mTrackerOps; connection state, addresses,
     * notification enabling and MTU queries are sent to it directly.
     */
    private final BleDeviceController mController;


    // ****************************************************************************************************************
    // Constructor
    // ****************************************************************************************************************

    public TrackerController(Context context, TrackerBleSettings settings, String macAddress) {
        // Discovery RSSI threshold from settings; it is applied to the controller below and can be
        // replaced later through setDiscoverRssi.
        final int rssi = settings.getBleDiscoverRSSI();
        // Service UUID strings from settings, handed to the controller at creation.
        final List<String> uuids = settings.getBleServiceUUIDS();

        // macAddress is null when the two-argument constructor is used; the field holds whatever
        // withDiscoverRssi returns, so the chained call must return the controller.
        mController = new BleDeviceController(context, uuids, macAddress).withDiscoverRssi(rssi);
        // Registers the no-connect UUID from settings with the flag false, before TrackerOps is
        // created.
        mController.updateAdvertisedUUID(settings.getBleNoConnectUUID(), false);
        // Must run after the controller is set up, because TrackerOps receives mController and
        // should see it with the RSSI threshold and the advertised UUID already applied.
        mTrackerOps = new TrackerOps(context, mController, settings);
    }

    /**
     * Constructor without a MAC address; it passes null, and an address can be supplied later
     * through setMacAddress.
     */
    public TrackerController(Context context, TrackerBleSettings settings) {
        this(context, settings, null);
    }


    // ****************************************************************************************************************
    // Public methods
    // ****************************************************************************************************************

    @Nonnull
    @Override
    public String toString() {
        // The result holds this instance's identity hash in hex plus the controller's own
        // toString; the log lines in this class append it, so entries from different instances can
        // be told apart.
        return MoreObjects.toStringHelper(this)
                .add("this", Integer.toHexString(hashCode()))
                .addValue(mController)
                .toString();
    }

    // ****************************************************************************************************************
    // Lifecycle Methods
    // ****************************************************************************************************************

    public TrackerController onResume() {
        // Lifecycle events go to TrackerOps only; mController is not called here or in onDestroy.
        Log.i(DTAG, "onResume() - " + this);
        mTrackerOps.onResume();
        return this;
    }

    public TrackerController onDestroy() {
        Log.i(DTAG, "onDestroy() - " + this);
        mTrackerOps.onDestroy();
        return this;
    }


    // ****************************************************************************************************************
    // Configuration Methods
    // ****************************************************************************************************************

    public synchronized TrackerController setMacAddress(final String macAddress) {
        // Null and the empty string are treated the same and clear every address, so
        // setMacAddress("") calls clearMacAddresses; any non-empty string is passed to
        // setMacAddress.
        if (macAddress == null || macAddress.isEmpty()) {
            mController.clearMacAddresses();
        }
        else {
            mController.setMacAddress(macAddress);
        }
        return this;
    }

    @Override
    public List<String> getDiscoverAddresses() {
        return mController.getDiscoverAddresses();
    }


    /**
     * Like the other synchronized setters, this one locks on this instance, so calls to these
     * setters from several threads run one at a time.
     */
    public synchronized TrackerController setAutoReconnect(boolean reconnect) {
        mController.setAutoReconnect(reconnect);
        return this;
    }

    /**
     * The automatic time-sending flag is held by TrackerOps, not by the controller.
     */
    public synchronized TrackerController setAutoSendTime(boolean autoSendTime) {
        mTrackerOps.setAutoSendTime(autoSendTime);
        return this;
    }

    /**
     * The vibrate flag goes to the controller rather than to TrackerOps.
     */
    public synchronized TrackerController setVibrate(boolean vibrate) {
        mController.setVibrate(vibrate);
        return this;
    }

    /**
     * The owner string is passed to TrackerOps unchanged, null included.
     */
    public synchronized TrackerController setOwner(final String owner) {
        mTrackerOps.setOwner(owner);
        return this;
    }


    /**
     * Not synchronized, unlike setAutoReconnect. The with-style controller call is made, its
     * return value is dropped, and this is returned instead.
     */
    public TrackerController setRssiNotify(boolean rssiNotify) {
        mController.withRssiNotify(rssiNotify);
        return this;
    }

    /**
     * The interval is passed through without any range check.
     */
    public TrackerController setRssiNotifyInterval(long rssiNotifyInterval) {
        mController.withRssiNotifyInterval(rssiNotifyInterval);
        return this;
    }

    /**
     * Replaces the threshold that the constructor read from settings.
     */
    public TrackerController setDiscoverRssi(int discoverRssi) {
        mController.withDiscoverRssi(discoverRssi);
        return this;
    }

    @Override
    public TrackerController withMtuProbing(@Nonnull final String macAddress, boolean mtuProbing) {
        // MTU probing is set per MAC address in TrackerOps, not on the controller.
        mTrackerOps.withMtuProbing(macAddress, mtuProbing);
        return this;
    }

    /**
     * The callback is registered with TrackerOps, not with mController.
     */
    public synchronized TrackerController setListener(final TrackerControllerCB callBack) {
        mTrackerOps.setListener(callBack);
        return this;
    }


    // ****************************************************************************************************************
    // Connection Methods
    // ****************************************************************************************************************

    public BleDevice getBleDevice() {
        // Returns the controller's single device; getBleDevice(String) looks one up by address.
        return mController.getBleDevice();
    }

    public boolean isCurrent(String macAddress) {
        return mController.isCurrent(macAddress);
    }

    public boolean isCurrent(@Nonnull final BleDevice device) {
        return mController.isCurrent(device);
    }

    public boolean hasMacAddress() {
        return mController.hasMacAddress();
    }

    /**
     * Post-connect tasks are queued per address through TrackerOps; hasPendingTasks and
     * getPendingTaskCount query TrackerOps about the queued work.
     */
    @Override
    public synchronized TrackerControllerImplementer addPostConnectTask(final String macAddress, @Nonnull final TrackerBaseTask postConnectTask) {
        mTrackerOps.addPostConnectTask(macAddress, postConnectTask);
        return this;
    }

    @Override
    public synchronized TrackerControllerImplementer addPostConnectRoutine(final String macAddress, @NonNull TrackerBaseTask postConnectRoutine) {
        // Uses a separate TrackerOps method from addPostConnectTask, with the same per-address
        // argument.
        mTrackerOps.addPostConnectRoutine(macAddress, postConnectRoutine);
        return this;
    }

    @Override
    public TrackerControllerImplementer clearPostConnectTasks(@Nonnull final String macAddress) {
        // Clears only the given address.
        mTrackerOps.clearPostConnectTasks(macAddress);
        return this;
    }

    @Override
    public boolean hasPendingTasks() {
        // No-argument form, not tied to one address; the overloads below take a MAC address.
        return mTrackerOps.hasPendingTasks();
    }

    @Override
    public boolean hasPendingTasks(final String macAddress) {
        return mTrackerOps.hasPendingTasks(macAddress);
    }

    @Override
    public int getPendingTaskCount(final String macAddress) {
        return mTrackerOps.getPendingTaskCount(macAddress);
    }

    @Override
    public TrackerControllerImplementer setPrivateKey(String macAddress, byte[] privateKey) {
        // Keys are handed to TrackerOps per address; unlock and isUnlocked take the same address.
        mTrackerOps.setPrivateKey(macAddress, privateKey);
        return this;
    }

    @Override
    public boolean unlock(String macAddress) {
        // The boolean comes straight from TrackerOps.
        return mTrackerOps.unlock(macAddress);
    }

    @Override
    public TrackerControllerImplementer setUnlocked(String macAddress, byte[] mBleNetKey, boolean listen) {
        // Sets the unlocked state for an address with the given key and listen flag, without going
        // through unlock.
        mTrackerOps.setUnlocked(macAddress, mBleNetKey, listen);
        return this;
    }

    @Deprecated
    public final synchronized TrackerController setPrivateKey(final byte[] privateKey) {
        // Targets the controller's current address. The cast holds because the two-argument
        // setPrivateKey in this class returns this.
        return (TrackerController) setPrivateKey(mController.getAddress(), privateKey);
    }

    /**
     * Task to start secure characteristics unlock procedure
     */
    @SuppressWarnings("UnusedReturnValue")
    @Deprecated
    public boolean unlock() {
        Log.i(DTAG, "Request to unlock secured characteristics - " + this);
        mController.getDiscoverAddresses();
        // Unlocks whichever address mController.getAddress() reports at the time of the call.
        return unlock(mController.getAddress());
    }

    @Override
    public boolean isUnlocked(String macAddress) {
        return mTrackerOps.isUnlocked(macAddress);
    }

    @Override
    public Optional<Integer> parseTrackingMode(BluetoothGattCharacteristic characteristic) {
        // The Optional from TrackerOps is returned as is; the parse methods below work the same
        // way.
        return mTrackerOps.parseTrackingMode(characteristic);
    }

    @Override
    public Optional<byte[]> parseTrackingModeParams(BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.parseTrackingModeParams(characteristic);
    }

    @Override
    public Optional<TrackerTlvActivityReports> parseActivityReportsData(BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.parseActivityReportsData(characteristic);
    }

    @Override
    public Optional<TrackerTlvEcho> parseEchoData(BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.parseEchoData(characteristic);
    }

    public boolean hasBatteryStatus(String macAddress) {
        // Not part of the implemented interface; both battery checks take an address and are
        // answered by TrackerOps.
        return mTrackerOps.hasBatteryStatus(macAddress);
    }

    public boolean hasBatteryCharging(String macAddress) {
        return mTrackerOps.hasBatteryCharging(macAddress);
    }

    @Override
    public void openConnections() {
        // Opening goes to the controller alone; TrackerOps is not told here.
        mController.openConnections();
    }

    @Override
    public boolean openConnectionsPassively() {
        // Returns the controller's boolean without logging.
        return mController.openConnectionsPassively();
    }

    /**
     * same thing as {@link #openConnections()}.
     */
    public synchronized void openConnection() {
        // Synchronized alias for openConnections.
        openConnections();
    }

    @Override
    public void closeConnections() {
        // Each address the controller is set to discover is marked disconnected in TrackerOps
        // first, and only then is the controller closed; the loop reads the address list before
        // the close call runs.
        for (String macAddress : mController.getDiscoverAddresses()) {
            mTrackerOps.setDisconnectedState(macAddress);
        }
        mController.closeConnections();
    }

    @Override
    public void closeConnection(String macAddress) {
        // Unlike closeConnections, only the controller is told; no setDisconnectedState call is
        // made for this address.
        mController.closeConnection(macAddress);
    }

    /**
     * Calls {@link #closeConnections()}
     */
    public synchronized TrackerController closeConnection() {
        // Closes every address, not just the current one, and returns this for chaining.
        closeConnections();
        return this;
    }

    @Override
    public boolean isConnecting(String macAddress) {
        return mController.isConnecting(macAddress);
    }

    public boolean isConnecting() {
        // Uses the controller's current address, so the result follows whatever setMacAddress last
        // set.
        return isConnecting(mController.getAddress());
    }

    @Override
    public boolean isConnected(String macAddress) {
        return mController.isConnected(macAddress);
    }

    @Override
    public boolean hasAllDisconnected() {
        return mController.hasAllDisconnected();
    }

    public boolean isConnected() {
        // Uses the controller's own no-argument form, rather than looking up getAddress() as
        // isConnecting() does.
        return mController.isConnected();
    }


    // ****************************************************************************************************************
    // Bluetooth Methods
    // ****************************************************************************************************************

    @Override
    public boolean hasSupportFor(String macAddress, @Nonnull UUID serviceUUID, @Nonnull UUID charVUID) {
        // Checks support for a characteristic under a service; the overload below checks only the
        // service.
        return mTrackerOps.hasSupportFor(macAddress, serviceUUID, charVUID);
    }

    @Override
    public boolean hasSupportFor(String macAddress, @Nonnull UUID serviceUUID) {
        return mTrackerOps.hasSupportFor(macAddress, serviceUUID);
    }

    /**
     * Task to enable notification on a generic characteristic.
     *
     * @param service        UUID of the service containing the characteristic to notify on.
     * @param characteristic UUID of the characteristic under the service given to notify on.
     * @param enable         True to enable notification, False to disable
     * @return True if the BLE command request was considered successful
     */
    @Override
    public boolean enableNotification(String macAddress, @Nonnull final UUID service, @Nonnull final UUID characteristic, final boolean enable) {
        // Goes straight to the controller, while readCharacteristic and writeCharacteristic go
        // through TrackerOps.
        return mController.enableNotification(macAddress, service, characteristic, enable);
    }

    @Override
    public boolean readCharacteristic(String macAddress, @Nonnull UUID service, @Nonnull UUID characteristic) {
        return mTrackerOps.readCharacteristic(macAddress, service, characteristic);
    }

    @Override
    public boolean writeCharacteristic(String macAddress, @Nonnull final UUID service, @Nonnull final UUID characteristicID, @Nonnull final ByteBuffer data) {
        // ByteBuffer form; the byte[] overload below goes to the matching TrackerOps method.
        return mTrackerOps.writeCharacteristic(macAddress, service, characteristicID, data);
    }

    @Override
    public boolean writeCharacteristic(String macAddress, @Nonnull final UUID service, @Nonnull final UUID characteristicID, @Nonnull final byte[] data) {
        return mTrackerOps.writeCharacteristic(macAddress, service, characteristicID, data);
    }

    @Override
    public BleDevice getBleDevice(String macAddress) {
        return mController.getBleDevice(macAddress);
    }

    @Override
    public int getMtu(String macAddress) {
        // MTU reported by the controller for the address; whether probing is used is set per
        // address through withMtuProbing.
        return mController.getMtu(macAddress);
    }


    // ****************************************************************************************************************
    // TRACK Methods
    // ****************************************************************************************************************

    @Override
    public boolean isSecureAuth(@Nonnull final BluetoothGattCharacteristic characteristic) {
        // Each isSecure and isUpdate predicate classifies a received characteristic through
        // TrackerOps and performs no BLE request.
        return mTrackerOps.isSecureAuth(characteristic);
    }

    @Override
    public boolean isSecureBound(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureBound(characteristic);
    }

    @Override
    public boolean isSecureMode(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureMode(characteristic);
    }

    @Override
    public boolean isSecureBattery(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureBattery(characteristic);
    }

    @Override
    public boolean isSecureRing(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureRing(characteristic);
    }

    @Override
    public boolean isSecureTime(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureTime(characteristic);
    }

    @Override
    public boolean isSecureTLVCmd(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureTLVCmd(characteristic);
    }

    @Override
    public boolean isSecureTLVStatus(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureTLVStatus(characteristic);
    }

    @Override
    public boolean isSecureJournal(@Nonnull final BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSecureJournal(characteristic);
    }

    @Override
    public boolean isUpdateStatus(@Nonnull BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isUpdateStatus(characteristic);
    }

    @Override
    public boolean isUpdateCmd(@Nonnull BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isUpdateCmd(characteristic);
    }

    /**
     * Console, serial number and hardware revision checks also only classify a characteristic.
     */
    @Override
    public boolean isConsole(@Nonnull BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isConsole(characteristic);
    }

    @Override
    public boolean isSerialNumber(@Nonnull BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isSerialNumber(characteristic);
    }

    @Override
    public boolean isHwRevision(@Nonnull BluetoothGattCharacteristic characteristic) {
        return mTrackerOps.isHwRevision(characteristic);
    }

    @Override
    public boolean readTLVStatus(String macAddress) {
        // Reading the TLV status characteristic is requested through TrackerOps for the given
        // address.
        return mTrackerOps.readTLVStatus(macAddress);
    }

    /**
     * Request to send current time to the Tracker.
     */
    @Override
    public boolean setTime(String macAddress) {
        Log.i(DTAG, "Request to set time - " + this);
        // TrackerOps builds and sends the time value; the boolean tells only whether the request
        // was handed on.
        return mTrackerOps.setTime(macAddress);
    }

    /**
     * Send a request to read SerialNumber characteristic.
     *
     * @return true if the request was transmitted to the Bluetooth stack.
     */
    @Override
    public boolean readSerialNumber(String macAddress) {
        Log.i(DTAG, "Request to read SerialNumber - " + this);
        return mTrackerOps.readSerialNumber(macAddress);
    }

    /**
     * Send a request to read HwRevision characteristic.
     *
     * @return true if the request was transmitted to the Bluetooth stack.
     */
    @Override
    public boolean readHardwareRevision(String macAddress) {
        Log.i(DTAG, "Request to read HwRevision " + this);
        // Names differ between layers: readHardwareRevision calls readHwRevision on TrackerOps.
        return mTrackerOps.readHwRevision(macAddress);
    }

    /**
     * Send a request to read battery status.
     *
     * @return true if the request was transmitted to the Bluetooth stack.
     */
    @Override
    public boolean readBattery(String macAddress) {
        Log.i(DTAG, "Request to read battery status - " + this);
        return mTrackerOps.readBattery(macAddress);
    }

    @Override
    public boolean readFirmwareUpdateStatus(String macAddress, String firmwareVersion) {
        // The firmware version string is passed unchanged to TrackerOps.
        return mTrackerOps.readFirmwareUpdateStatus(macAddress, firmwareVersion);
    }

    @Override
    public boolean readFirmwareInfo(String macAddress) {
        // No log line, unlike the battery and serial number reads.
        return mTrackerOps.readFirmwareInfo(macAddress);
    }

    /**
     * Task to send a request to read activity stream
     *
     * @param macAddress
     * @param timestamp from which to start read from
     * @return true if message did transmitted to the bluetooth stack
     */
    @Override
    public boolean readActivityStream(String macAddress, final long timestamp) {
        Log.i(DTAG, "Request to read activity stream from " + macAddress + " - " + this);
        // The timestamp is passed unchanged; TrackerOps builds the request from it.
        return mTrackerOps.readActivityStream(macAddress, timestamp);
    }

    /**
     * Task to send a request to read activity reports
     *
     * @param macAddress
     * @param timestamp from which to start read from
     * @return true if message did transmitted to the bluetooth stack
     */
    @Override
    public boolean readActivityReports(final String macAddress, final long timestamp) {
        Log.i(DTAG, "Request to read activity reports - " + this);
        // Same timestamp handling as readActivityStream, for the activity reports.
        return mTrackerOps.readActivityReports(macAddress, timestamp);
    }

    /**
     * Task to send a request to activity reports status
     *
     * @param macAddress
     * @return true if message did transmitted to the bluetooth stack
     */
    @Override
    public boolean readActivityReportsStatus(final String macAddress) {
        Log.i(DTAG, "Request to read activity reports status - " + this);
        return mTrackerOps.readActivityReportsStatus(macAddress);
    }

    /**
     * Task to send a request to read journal
     *
     * @param macAddress
     * @return true if message did transmitted to the bluetooth stack
     */
    @Override
    public boolean readJournal(String macAddress) {
        Log.i(DTAG, "Request to read journal from " + macAddress + " - " + this);
        // Logs the target address along with this instance before delegating.
        return mTrackerOps.readJournal(macAddress);
    }

    /**
     * send a read request to Tracking Mode characteristic
     */
    @Override
    public boolean readTrackingMode(String macAddress) {
        Log.i(DTAG, "Request to read tracking mode from " + macAddress + " - " + this);
        return mTrackerOps.readTrackingMode(macAddress);
    }

    @Override
    public boolean setTrackingMode(String macAddress, int mode) {
        Log.i(DTAG, "Request to set tracking mode -> " + mode + " for " + macAddress + " - " + this);
        // This overload sends null as params; use the three-argument form to pass mode parameters.
        return mTrackerOps.setTrackingMode(macAddress, mode, null);
    }

    @Override
    public boolean setTrackingMode(String macAddress, int mode, byte[] params) {
        Log.i(DTAG, "Request to set tracking mode -> " + mode + " for " + macAddress + " - " + this);
        // params is passed as given, null included.
        return mTrackerOps.setTrackingMode(macAddress, mode, params);
    }

    @Override
    public boolean setSigfoxConfig(String macAddress, String appPubKey, String pac, int reportEveryXAct, int reportEveryXuSec) {
        Log.i(DTAG, "Request to set sigfox config for - " + this);
        // All four configuration values are passed to TrackerOps without checks.
        return mTrackerOps.setSigfoxConfig(macAddress, appPubKey, pac, reportEveryXAct, reportEveryXuSec);
    }

    @Override
    public boolean setLoraConfig(String macAddress, String appEUI, String appKey, String requestedRegion, int reportInterval) {
        Log.i(DTAG, "Request to set lora region - " + this);
        // The log text mentions only the region, but the EUI, key, region and interval are all
        // forwarded.
        return mTrackerOps.setLoraConfig(macAddress, appEUI, appKey, requestedRegion, reportInterval);
    }

    @Deprecated
    public boolean setLoraConfig(String appEUI, String appKey, String requestedRegion, int reportInterval) {
        // Sends to the controller's current address through the per-address overload.
        return setLoraConfig(mController.getAddress(), appEUI, appKey, requestedRegion, reportInterval);
    }

    @Override
    public boolean setNetworkConfig(String macAddress, @Nonnull String config) {
        Log.i(DTAG, "Request to set network config - " + this);
        // config is declared non-null and forwarded without changes.
        return mTrackerOps.setNetworkConfig(macAddress, config);
    }

    @Override
    public boolean resetNetworkConfig(String macAddress) {
        Log.i(DTAG, "Request to reset network config - " + this);
        // Only the address is needed; TrackerOps builds the reset request.
        return mTrackerOps.resetNetworkConfig(macAddress);
    }

    @Override
    public boolean sendBSSID(String macAddress, @Nonnull String bssid) {
        // Not logged, unlike the network config calls.
        return mTrackerOps.sendBSSID(macAddress, bssid);

    }

    /**
     * Send a request to send an echo to Tracker.
     *
     * @return true if the request was transmitted to the Bluetooth stack.
     */
    @Override
    public boolean sendEcho(String macAddress) {
        // Sends an echo request to the given address; the reply can be read with parseEchoData.
        return mTrackerOps.sendEcho(macAddress);
    }

    /**
     * Send gps information to the tracker
     *
     */
    @Override
    public boolean sendLocation(String macAddress, final long timeStamp, final double longitude, final double latitude, final int precision) {
        // Longitude comes before latitude in this signature; keep that order when calling, as
        // TrackerOps receives the arguments in the same order.
        return mTrackerOps.sendLocation(macAddress, timeStamp, longitude, latitude, precision);
    }

    @Override
    public boolean sendLocationStatus(String macAddress, int state) {
        // state is forwarded as a raw int with no range check.
        return mTrackerOps.sendLocationStatus(macAddress, state);
    }

    @Override
    public boolean sendNetworkPacketAck(String macAddress, byte[] packetCRC, boolean packetDuplicated) {
        Log.i(DTAG, "Request to send network packet ack - " + this);
        // packetCRC and packetDuplicated are forwarded unchanged for the acknowledgement.
        return mTrackerOps.sendNetworkPacketAck(macAddress, packetCRC, packetDuplicated);
    }

    /**
     * Request to set connection power mode
     *
     * @param macAddress
     * @param lowPower   true if set to lowPower mode
     * @return true if succeed write to BLE stack
     */
    @Override
    public boolean setConnectionPowerMode(String macAddress, boolean lowPower) {
        // Requests the power mode from TrackerOps; isInLowPowerMode reads the state TrackerOps
        // keeps.
        return mTrackerOps.setConnectionPowerMode(macAddress, lowPower);
    }

    @Override
    public boolean isInLowPowerMode(String macAddress) {
        return mTrackerOps.isInLowPowerMode(macAddress);
    }

    /**
     * Task to enable / disable location status report notification
     *
     * @param macAddress
     * @param enable     True to enable TLV{Location}TLV notification, else false
     * @return True if the BLE task request was considered successful
     */
    @Override
    public boolean enableLocationStatusNotification(String macAddress, boolean enable) {
        // The enable flag toggles the location status notification through TrackerOps, not through
        // enableNotification on the controller.
        return mTrackerOps.enableLocationStatusNotification(macAddress, enable);
    }

    /**
     * Task to enable the TLV{Command}TLV notifications characteristic
     *
     * @param enable True to enable notification, or false
     * @return True when the BLE request was considered successfull
     */
    @Override
    public boolean enableStatusNotifications(String macAddress, boolean enable) {
        Log.i(DTAG, "Request to " + (enable ? "enable" : "disable") + " status notifications from " + macAddress + " - " + this);
        // The log states whether enabling or disabling was requested, then TrackerOps handles the
        // status notification.
        return mTrackerOps.enableStatusNotifications(macAddress, enable);
    }

}
