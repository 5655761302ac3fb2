package com.lanvalio.track.fcm;

import com.lanvalio.track.cloud.CloudTrackerPoint;

/**
 * Class containing a location event notification received using FCM.
 */
public class FCMLocationEventData extends FCMTrackerEventData {

    /**
     * Stays null when the payload carries no point. hasLocation reports exactly this case.
     */
    private CloudTrackerPoint point = null;

    FCMLocationEventData() {
    }

    /**
     * Returns the tracker point of this event.
     * @return Tracker point of this event.
     */
    public CloudTrackerPoint getPoint() {
        return point;
    }

    /**
     * Returns true if this event contains a position of the tracker.
     * @return True if this event contains a position of the tracker.
     */
    public boolean hasLocation() {
        return (point != null);
    }
}
