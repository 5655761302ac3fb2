package com.lanvalio.ble.track;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Global settings used with GATT protocol for tracker devices
 */
@SuppressWarnings("unused")
public interface TrackerBleSettings
{
    //The RSSI used for scanning
    int getBleDiscoverRSSI();

    //MTU probed by the controller. Inherit value instead of probing than again
    int getBleMtuProbed();

    //Set the probed MTU that will be negociated during subsequent connects.
    void setBleMtuProbed(int mtu);

    //Accessor on the service UUID's
    List<String> getBleServiceUUIDS();

    //Disabled BLE connection UUID
    String getBleNoConnectUUID();

    // Generic certificate
    UUID getBleSecureAuthUUID();

    // Bound
    UUID getBleSecureBoundUUID();

    // Tracking mode
    UUID getBleSecureModeUUID();

    // Tracker ring
    UUID getBleSecureRingUUID();

    // Device time from device
    UUID getBleSecureTimeUUID();

    // Access a service containing all secure characteristics
    UUID getBleSecureServiceUUID();

    // Access characteristic for journal
    UUID getBleSecureJournalUUID();

    // Access characteristic for TL Value Cmd Write
    UUID getBleSecureTLVCmdUUID();

    // Access characteristic for TL Value Status Read
    UUID getBleSecureTLVStatusUUID();

    // Access characteristic for stream
    UUID getBleSecureStreamUUID();

    // Access characteristic for battery voltage
    UUID getBleSecureBatteryUUID();

    // Access characteristic for Location Status
    UUID getBleSecureLocationStatusUUID();

    // Access a console log service UUID
    UUID getBleConsoleLogUUID();

    // Access a console service UUID
    UUID getBleConsoleServiceUUID();

    // Access an update status characteristic UUID
    UUID getBleUpdateStatusUUID();

    // Access an update command characteristic UUID
    UUID getBleUpdateCmdUUID();

    //
    //Update service
    //
    UUID getBleUpdateServiceUUID();

    /**
     * Enable max debugging on device for this device
     */
    boolean isInBleDebugMode(@Nonnull String address);


    /**
     * Global debug switch. The debug and console log accessors around it are asked per device
     * address instead.
     */
    boolean hasDebugEnabled();

    //Accessor on console notification status (On/Off)
    boolean hasBleConsoleLogEnabled(@Nonnull String address);

    //Set console notifications for target mac (On/Off).
    TrackerBleSettings setBleConsoleLogEnabled(@Nonnull String address, boolean enabled);
}
