package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM tracker location events.
 */
public interface FCMLocationEventListener extends GenericEventListener {

    /**
     * Callback for Tracker location event.
     *
     * @param locationEvent Location event from tracker.
     */
    void onLocationChanged(FCMLocationEventData locationEvent);

}
