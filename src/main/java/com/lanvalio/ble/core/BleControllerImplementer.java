package com.lanvalio.ble.core;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Controller contract in which every device is addressed by its MAC address string rather than by
 * a BleDevice reference.
 */
public interface BleControllerImplementer {

    /**
     * Open the connections
     */
    void openConnections();

    /**
     * Variant of openConnections that reports its outcome as a boolean.
     */
    boolean openConnectionsPassively();

    /**
     * Close GATT of the current session,
     * Do nothing if the GATT interface associate to this session
     * is not opened.
     * If App closes / restores Android BLE setup, should clean up GATT
     * interface of all devices. (disconnect first then close).
     * Method should close all devices explicitly.
     */
    void closeConnections();

    /**
     * close just one device
     */
    void closeConnection(String macBle);

    /**
     * Maps a MAC address to the device object that the other methods act on by address.
     */
    BleDevice getBleDevice(String macBle);

    /**
     * Check if a device has a specific service
     * @param macBle is the specific MAC address of the device to check
     * @param identifierSvc is the service to check if the device support or not
     * @return True if the device has the service identifierSvc otherwise false
     */
    boolean hasSupportFor(String macBle, UUID identifierSvc);

    /**
     * Check if the given device has supported a specific service
     * and corresponding characteristic
     * @param macBle is the device to check the characteristic
     * @param identifierSvc is the specific service that the device must support
     * @param identifierChar is the specific characteristic that the device must support
     * @return True if the specific service and characteristic supported otherwise
     * returns false.
     */
    boolean hasSupportFor(String macBle, UUID identifierSvc, UUID identifierChar);

    /**
     * Enable or Disable notification on the specific service and
     * characteristic
     * @param identifierSvc is the service to enable or disable the notif. setting
     * @param identifierChar is the characteristic of the identifierSvc to enable or disable
     * notification
     * @param enableNotif is condition to play with
     * - enableNotif should be understood if TRUE then enable if FALSE then disable
     * @return True if enabling or disabling notification has been done otherwise return False
     */
    boolean enableNotification(String macBle, UUID identifierSvc, UUID identifierChar,
                               boolean enableNotif);

    /**
     * Reading procedure send of specific service characteristic
     * @param macBle is device to interact
     * @param identifierSvc is the service of the device to interact
     * @param identifierChar is the characteristic of the identifierSvc of the device to read from
     * @return True if the reading procedures are properly sent otherwise return False
     */
    boolean readCharacteristic(String macBle, UUID identifierSvc, UUID identifierChar);

    /**
     * Write the given data to the device, with the specific data and characteristic device
     * @param macBle is the device to interact with
     * @param identifierSvc is the service of the identifierSvc device to interact with
     * @param identifierChar is the specific characteristic (from the service session) of
     * the given device to interact with
     * @param data is the buffer (sequence of bytes) to send to execute the corresponding
     * jobs
     * @return if operation properly done otherwise return False
     */
    boolean writeCharacteristic(String macBle, UUID identifierSvc, UUID identifierChar, byte[] data);

    /**
     * Write the given data to the device, with the specific data and characteristic device
     * @param macBle is the device to interact with
     * @param identifierSvc is the service of the identifierSvc device to interact with
     * @param identifierChar is the specific characteristic (from the service session) of
     * the given device to interact with
     * @param dataBuffer is the buffer (sequence of bytes) to send to execute the corresponding
     * jobs
     * @return if operation properly done otherwise return False
     */
    boolean writeCharacteristic(String macBle, UUID identifierSvc, UUID identifierChar,
                                ByteBuffer dataBuffer);

    /**
     * MTU of the device associated to the provided
     * MAC address parameter
     * @param macBle is the specific device to interact with
     * @return the MTU of the device
     */
    int getMtu(String macBle);

    /**
     * Internal indicator made to indicate that all the GATT
     * has been disconnected
     * @return True if ALL GATT connection has been shutdown
     * otherwise return False
     */
    boolean hasAllDisconnected();

    /**
     * Indicator of connection for the provided device address
     * (identify and indicate the connection state of the target
     * device)
     * @param macBle is the device to check
     * @return True if the device has a pending or confirmed connection
     * otherwise return False
     */
    boolean isConnecting(String macBle);

    /**
     * Checker of connection state of the target device
     * @param macBle is the device to check
     * @return True if the target device is connected otherwise
     * return False
     */
    boolean isConnected(String macBle);
}
