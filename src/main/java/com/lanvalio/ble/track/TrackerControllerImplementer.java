package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Optional;
import com.lanvalio.ble.core.BleControllerImplementer;

import java.util.List;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The controller interface.
 * This class introduces different methods to:
 * <ul>
 * <li>Command the tracker</li>
 * <li>Read/Parse/Format data coming from the tracker</li>
 * </ul>
 */
public interface TrackerControllerImplementer extends BleControllerImplementer {

    /** Enable/Disable device MTU probing  */
    TrackerControllerImplementer withMtuProbing(@Nonnull String address, boolean enabled);

    /* Asynchronous operations */
    /** True when there are pending tasks */
    boolean hasPendingTasks();

    /** True when there are pending tasks */
    boolean hasPendingTasks(String address);

    /** Return the number of pending tasks */
    int getPendingTaskCount(String address);

    /** Add task to the post connect task list */
    TrackerControllerImplementer addPostConnectTask(final String address,
                                                    final @Nonnull TrackerBaseTask taskTrackerBaseTask);

    /** Add a routine to the post connect task list */
    TrackerControllerImplementer addPostConnectRoutine(final String address,
                                                       final @NonNull TrackerBaseTask routine);

    /** Clear all the pending post connect routines  */
    TrackerControllerImplementer clearPostConnectTasks(final @Nonnull String address);

    /**
     * The interface fixes neither the order of these addresses nor whether the returned list may
     * be modified, so callers should not rely on either.
     */
    List<String> getDiscoverAddresses();

    /* Secure protocol */
    /** Request the unlock  */
    boolean unlock(String address);

    /** Change the lock state  */
    TrackerControllerImplementer setUnlocked(final String address,
                                             byte[] key, boolean mtuAvailable);

    /** Returns true in unlocked mode, false otherwise  */
    boolean isUnlocked(String address);

    /* Uuid Matchers */
    /** Returns true if it matches with the secure data characteristic  */
    boolean isSecureBound(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure authentication characteristic  */
    boolean isSecureAuth(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure battery characteristic  */
    boolean isSecureBattery(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure mode characteristic  */
    boolean isSecureMode(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure time characteristic  */
    boolean isSecureTime(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure TLV Command characteristic  */
    boolean isSecureTLVCmd(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure TLV Status characteristic  */
    boolean isSecureTLVStatus(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the console characteristic  */
    boolean isConsole(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure journal characteristic  */
    boolean isSecureJournal(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the secure ring location characteristic  */
    boolean isSecureRing(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the update command characteristic  */
    boolean isUpdateCmd(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the hardware revision characteristic  */
    boolean isHwRevision(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the update status characteristic  */
    boolean isUpdateStatus(@Nonnull BluetoothGattCharacteristic characteristic);

    /** Returns true if it matches with the serial number characteristic  */
    boolean isSerialNumber(@Nonnull BluetoothGattCharacteristic characteristic);

    /**
     * Like the other per-address requests, and unlike the chaining setters such as setPrivateKey,
     * this returns a boolean rather than the controller.
     */
    boolean resetNetworkConfig(final String address);

    /* Tracker operation */

    /** Request firmware informations */
    boolean readFirmwareInfo(String address);

    /** Try an i/o echo on the ble device  */
    boolean sendEcho(String address);

    /** Return the parse echo data or absent in case of error */
    Optional<TrackerTlvEcho> parseEchoData(BluetoothGattCharacteristic bluetoothGattCharacteristic);

    /** Return true if the tracker is in low power mode  */
    boolean isInLowPowerMode(String address);

    /** Set connection power mode */
    boolean setConnectionPowerMode(String address, boolean pwm);

    /** Set the current time to the tracker. */
    public boolean setTime(final String address);

    /** Read tracker battery informations */
    boolean readBattery(String address);

    /** Read the TLV Status. */
    boolean readTLVStatus(String address);

    /** Request the tracking mode. */
    boolean readTrackingMode(String address);

    /** Read journal data. Return false in case of error. */
    boolean readJournal(String address);

    /** Read the activity reports. Return false in case of error.  */
    boolean readActivityReports(String address, long startTime);

    /** Read the activity stream */
    boolean readActivityStream(String address, long startTime);

    /**
     * Read the activity reports status.
     * Return false in case of error
     */
    boolean readActivityReportsStatus(String address);

    /**
     * Change the tracking mode.
     */
    boolean setTrackingMode(final String address, int traceMode);

    /** Try to set the Lora Network */
    boolean setLoraConfig(String address,
                          final String server,
                          final String appid,
                          final String zone,
                          final int rate);

    /** Try to set the Sigfox Network */
    boolean setSigfoxConfig(String address,
                            final String zone,
                            final String pac,
                            final int rate,
                            int powerLimit);

    /** Set tracking mode with parameters */
    boolean setTrackingMode(String address, int mode, byte[] params);

    /** Parse tracking mode parameters */
    public Optional<byte[]> parseTrackingModeParams(final BluetoothGattCharacteristic characteristic);

    /** Parse tracking mode */
    Optional<Integer> parseTrackingMode(final BluetoothGattCharacteristic characteristic);

    /** Parse activity reports data */
    Optional<TrackerTlvActivityReports> parseActivityReportsData(final BluetoothGattCharacteristic characteristic);

    /**
     * Try to send a location to the tracker.
     * This method return true if the communication with the tracker succeeds.
     */
    boolean sendLocation(final String address,
                         final long timestamp,
                         final double lat,
                         final double lng,
                         final int uncertainty);

    /**  Try to send the location status to the tracker */
    boolean sendLocationStatus(final String address, final int status);

    /**  Try to send the BSSID to the tracker */
    boolean sendBSSID(final String address, final @Nonnull String bssid);

    /** Try to set the network config */
    boolean setNetworkConfig(final String address, final @Nonnull String config);

    /** Try to set the Nwk Key  */
    public TrackerControllerImplementer setPrivateKey(final String address, final byte[] nwkKey);

    /** Request the hardware revision */
    boolean readHardwareRevision(String address);

    /** Request the serial number */
    boolean readSerialNumber(String address);

    /** Read the firmware update status */
    boolean readFirmwareUpdateStatus(String address, String firmwareSHA1);

    /**
     * Try to send the network packet acknowledgment to the tracker
     */
    boolean sendNetworkPacketAck(final String address, byte[] mac, boolean ack);

    /** Enable or disable the status notifications  */
    public boolean enableStatusNotifications(final String address, boolean enabled);

    /** Enable or disable the Location Status notifications  */
    public boolean enableLocationStatusNotification(final String address, boolean enabled);

}
