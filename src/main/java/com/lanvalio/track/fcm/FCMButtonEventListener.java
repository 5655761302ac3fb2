package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM button tracker location events.
 */
public interface FCMButtonEventListener extends GenericEventListener {

    /**
     * Callback for Button Tracker location event.
     *
     * @param locationEvent Location event from button tracker.
     */
    void onButtonEvent(FCMLocationEventData locationEvent);

}
