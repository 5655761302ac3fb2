package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for Tracker firmware update events.
 */
public interface FCMFirmwareUpdateEventListener extends GenericEventListener {

    /**
     * Callback for firmware update events.
     */
    void onFirmwareUpdate(FCMFirmwareUpdateEventData firmwareUpdateEventData);
}
