package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM Low Batteries events.
 */
public interface FCMLowBatteryEventListener extends GenericEventListener {

    /**
     * Callback for Low Battery event.
     *
     * @param event Low Battery event.
     */
    void onLowBattery(FCMLowBatteryEventData event);

}
