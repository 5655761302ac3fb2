/*
 * Callback that receives a tracker's cloud keys once the tracker is unlocked.
 */
package com.lanvalio.track.bluetooth;

import com.lanvalio.track.cloud.CloudTrackerKeys;

public interface TrackerSecurityInitializerListener {
    void onTrackerUnlocked(CloudTrackerKeys keys);
}
