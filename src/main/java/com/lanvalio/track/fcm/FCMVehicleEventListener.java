/*
 * Listener for vehicle move and orientation events, each delivered with tracker event data.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

public interface FCMVehicleEventListener extends GenericEventListener {
    void onVehicleMoveEvent(final FCMTrackerEventData data);
    void onVehicleOrientationEvent(final FCMTrackerEventData data);
}
