package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for Device State FCM event.
 */
public interface FCMDeviceStateEventListener extends GenericEventListener {

    /**
     * Callback for Device State event.
     *
     * @param event Device State event.
     */
    void onDeviceStateEvent(FCMDeviceStateData event);

}
