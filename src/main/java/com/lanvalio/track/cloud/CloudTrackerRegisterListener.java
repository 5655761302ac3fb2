package com.lanvalio.track.cloud;

import com.lanvalio.appkit.http.CloudErrorListener;
import com.lanvalio.cloud.CloudProfile;

/**
 * Interface definition for a callback to be invoked upon tracker registration events.
 */
public interface CloudTrackerRegisterListener extends CloudErrorListener {
    /**
     * Failures arrive through the inherited CloudErrorListener callbacks, not through these two.
     */
    void onTrackerRegistered(CloudProfile profile);

    void onTrackerRegisterDenied(CloudProfile profile);
}
