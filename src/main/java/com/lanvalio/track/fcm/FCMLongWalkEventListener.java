package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM long walk events.
 */
public interface FCMLongWalkEventListener extends GenericEventListener {

    /**
     * Callback for Tracker long walk event.
     *
     * @param longWalkEventData Long walk event data from tracker.
     */
    void onLongWalkEventReceived(FCMTrackerEventData longWalkEventData);

}
