package com.lanvalio.track.fcm;

/**
 * Class containing a tracker device state notification received using FCM.
 */
public class FCMDeviceStateData extends FCMTrackerEventData {

    /**
     * Package-private. Instances come from Gson parsing in FCMEventDispatcher.
     */
    FCMDeviceStateData() {
    }

}
