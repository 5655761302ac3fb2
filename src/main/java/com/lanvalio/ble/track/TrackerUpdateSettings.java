/*
 * Adapts TrackerBleSettings to the UpdateBleSettings interface that UpdateController needs, so the
 * update code can find the discovery services, the update service and its command and status
 * characteristics. Each getter forwards to the wrapped settings on every call, and instances are
 * created only through allocate.
 */
package com.lanvalio.ble.track;

import com.lanvalio.ble.upuzz.UpdateBleSettings;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * BLE Client settings
 */

final class TrackerUpdateSettings implements UpdateBleSettings {

    /**
     * Not null-checked, so a null here fails only on the first getter call.
     */
    private final TrackerBleSettings mSettings;

    private TrackerUpdateSettings(TrackerBleSettings bleSettings) {
        mSettings= bleSettings;
    }

    /**
     * Get the BLE discovery services
     */
    @Override
    @Nonnull
    public List<String> getDiscoverServices() {
        return mSettings.getBleServiceUUIDS();
    }

    /**
     * Get the UPDATE service
     */
    @Override
    @Nonnull
    public UUID getUpdateService() {
        return mSettings.getBleUpdateServiceUUID();
    }

    /**
     * Get the UPDATE cmd characteristic
     */
    @Override
    @Nonnull
    public UUID getUpdateCmdCharacteristic() {
        return mSettings.getBleUpdateCmdUUID();
    }

    /**
     * Get the UPDATE status characteristic
     */
    @Override
    @Nonnull
    public UUID getUpdateStatusCharacteristic() {
        return mSettings.getBleUpdateStatusUUID();
    }


    /**
     * The only way to create an instance, since the constructor is private.
     */
    static TrackerUpdateSettings allocate(TrackerBleSettings bleSettings) {
        return new TrackerUpdateSettings(bleSettings);
    }
}
