/*
 * Listener interface with one callback that receives the tracker whose BSSIDS were updated.
 */
package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudTrackerBSSIDSListener extends GenericEventListener {

    public void onTrackerBSSIDSUpdated(CloudTracker tracker);
}
