package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM Critical Battery events.
 */
public interface FCMCriticalBatteryEventListener extends GenericEventListener {

    /**
     * Callback for Critical Battery event.
     *
     * @param event Critical Battery event.
     */
    void onCriticalBattery(FCMLowBatteryEventData event);

}
