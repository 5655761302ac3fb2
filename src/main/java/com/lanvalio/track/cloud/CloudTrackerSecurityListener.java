package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Interface definition for a callback to be invoked upon tracker-related security events.
 */
public abstract class CloudTrackerSecurityListener implements GenericEventListener,
        CloudErrorListener {
    // This prevent "default" listener implementation from abstract methods which is a more
    // elegant code that handling void empty listeners in the application layer.
    public void onTrackerKeysFetched(CloudTracker tracker) {
    }

    /**
     * This overload is separate from the one taking a tracker, so overriding one never receives
     * the other's events.
     */
    public void onTrackerKeysFetched(String serial, CloudTrackerKeys keys) {
    }

    /**
     * Every body here is empty, so subclasses override only the events they handle.
     */
    public void onTrackerSigned(String serial, CloudTrackerSign message) {
    }

    public void onTrackerSignDenied(String serial) {
    }

    public void onInvalidCredentials(Object sender) {
    }

    public void onServerError(Object sender) {
    }

    public void onServerTimeout(Object sender) {
    }

    public void onServerAuthFailure(Object sender) {
    }
}
