/*
 * Callbacks for a tracker's zones: one for a bulk refresh that carries only the tracker, and one
 * each for create, update and delete that carry an int id, the tracker and the zone.
 */
package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudTrackerZonesListener extends GenericEventListener {

    void onTrackerZonesUpdated(CloudTracker tracker);
    void onTrackerZoneCreated(int id, CloudTracker tracker, CloudTrackerZone zone);
    void onTrackerZoneUpdated(int id, CloudTracker tracker, CloudTrackerZone zone);
    void onTrackerZoneDeleted(int id, CloudTracker tracker, CloudTrackerZone zone);

}
