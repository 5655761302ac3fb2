/*
 * Immutable holder pairing an event payload with a tracker. Each package-level constructor fills
 * either the tracker object or the tracker ID and leaves the other null.
 */
package com.lanvalio.track.cloud;

/***
 * The Tracker event data.
 */
final class TrackerEventData {

    final Object object;
    final CloudTracker tracker;
    final String trackerID;

    private TrackerEventData(final String trackerID, final CloudTracker tracker, final Object object) {
        this.object = object;
        this.tracker = tracker;
        this.trackerID = trackerID;
    }

    TrackerEventData(final CloudTracker tracker, final Object object) {
        this(null, tracker, object);
    }

    TrackerEventData(final String trackerID, final Object object) {
        this(trackerID, null, object);
    }
}
