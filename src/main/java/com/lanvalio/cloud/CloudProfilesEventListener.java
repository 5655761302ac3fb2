package com.lanvalio.cloud;

/**
 * Provide a single cloud profile event listener interface...
 */
public interface CloudProfilesEventListener extends CloudProfileDefaultListener,
        CloudProfileCreateListener, CloudProfilesFetchListener, CloudProfileUpdateListener {
}
