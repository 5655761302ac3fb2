/*
 * Event payload holding one CloudTracker. Only package code can construct it or set the tracker;
 * getTracker is public.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.track.cloud.CloudTracker;

public class FCMTrackerEventData {
    private CloudTracker tracker = null;

    FCMTrackerEventData() {}

    synchronized void setTracker(final CloudTracker tracker) {
        this.tracker = tracker;
    }

    public CloudTracker getTracker() {
        return tracker;
    }
}
