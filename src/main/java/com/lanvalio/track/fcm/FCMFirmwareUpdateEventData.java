package com.lanvalio.track.fcm;

import com.lanvalio.track.cloud.CloudTracker;

/**
 * Class containing fields of a firmware update event.
 */
public class FCMFirmwareUpdateEventData {

    /**
     * Filled from the payload, then replaced by setTracker with the manager's tracker of the same
     * serial.
     */
    private CloudTracker device = null;

    /**
     * There is no setter, so only parsing fills it. It stays null when the payload lacks it.
     */
    private String url = null;

    FCMFirmwareUpdateEventData() {}

    /**
     * Sets the tracker related to this firmware update event.
     *
     * @param tracker Tracker linked to this event.
     */
    synchronized void setTracker(CloudTracker tracker) {
        device = tracker;
    }

    /**
     * Returns the tracker linked to this firmware update event.
     *
     * @return Tracker linked to this event.
     */
    public CloudTracker getTracker() {
        return device;
    }

    /**
     * Returns URL of the firmware update.
     *
     * @return URL of the firmware update.
     */
    public String getUrl() {
        return url;
    }
}
