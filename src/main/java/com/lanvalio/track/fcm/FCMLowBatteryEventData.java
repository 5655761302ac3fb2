package com.lanvalio.track.fcm;

/**
 * Class containing tracker low battery notification received using FCM.
 */
public class FCMLowBatteryEventData extends FCMTrackerEventData {

    /**
     * Package-private. Gson creates it for both low and critical battery events.
     */
    FCMLowBatteryEventData() {
    }

}
