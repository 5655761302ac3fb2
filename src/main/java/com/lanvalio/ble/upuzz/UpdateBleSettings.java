package com.lanvalio.ble.upuzz;

import java.util.List;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Supplies the UUIDs the update flow uses: the services to discover, the update service, and its
 * command and status characteristics.
 */
public interface UpdateBleSettings {

    /**
     * This method returns list of services that should be discovered.
     *
     * @return List of UUID string.
     */
    @NonNull
    List<String> getDiscoverServices();

    /**
     * This method returns UUID of BLE service with update features.
     *
     * @return Update BLE service UUID.
     */
    @NonNull
    UUID getUpdateService();

    /**
     * This method returns UUID of BLE characteristic for command.
     *
     * @return Command BLE characteristic UUID.
     */
    @NonNull
    UUID getUpdateCmdCharacteristic();

    /**
     * This method returns UUID of BLE characteristic for update status.
     *
     * @return Status BLE characteristic UUID.
     */
    @NonNull
    UUID getUpdateStatusCharacteristic();
}
