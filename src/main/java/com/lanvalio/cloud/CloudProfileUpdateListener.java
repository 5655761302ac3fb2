package com.lanvalio.cloud;

import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Listener interface to receive notifications relative to a specific
 * profile update
 */
public interface CloudProfileUpdateListener extends CloudErrorListener {

    // User Profile previously updated notification
    void onProfileUpdated(CloudProfile cloudProfile);
}
