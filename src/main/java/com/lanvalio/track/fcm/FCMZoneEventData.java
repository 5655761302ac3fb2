/*
 * Location event data plus a readable zone. This class never assigns the zone itself, so it
 * defaults to null.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.track.cloud.CloudTrackerZone;

public class FCMZoneEventData extends FCMLocationEventData {
    private CloudTrackerZone zone = null;

    FCMZoneEventData() { }

    public CloudTrackerZone getZone() {
        return zone;
    }
}
