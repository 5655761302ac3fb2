/*
 * Listener called on entering and on leaving a zone, each time with zone event data.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

public interface FCMZoneEventListener extends GenericEventListener {
    void onEnteringZone(final FCMZoneEventData data);
    void onLeavingZone(final FCMZoneEventData data);
}
