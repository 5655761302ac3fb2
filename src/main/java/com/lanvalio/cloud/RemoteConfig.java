package com.lanvalio.cloud;

import com.lanvalio.appkit.Log;

/**
 * Stand-in for the remote configuration of the application (Firebase Remote Config): that library is
 * not served by Maven Central, and no part of the application reads a remote configuration value.
 * {@link #fetchAll()} is called when the map comes to the foreground; it only logs the request.
 */
public final class RemoteConfig {
    private static final String DTAG = "RemoteConfig";
    private static RemoteConfig instance = null;

    private RemoteConfig() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public void fetchAll() {
        // No value is fetched; this call has no effect beyond the log line.
        Log.i(DTAG, "Remote configuration fetch requested: no remote configuration service");
    }
}
