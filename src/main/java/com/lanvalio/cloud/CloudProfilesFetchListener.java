package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;

/**
 * An event listener to use for Profiles fetching callbacks.
 *
 * @see com.lanvalio.cloud.CloudProfilesManager#registerProfilesFetchListener(com.lanvalio.cloud.CloudProfilesFetchListener)
 * @see com.lanvalio.cloud.CloudProfilesManager#unregisterProfilesFetchListener(com.lanvalio.cloud.CloudProfilesFetchListener)
 * @see com.lanvalio.cloud.CloudProfilesManager#sendProfilesFetch(String, String)
 */
public interface CloudProfilesFetchListener extends GenericEventListener {

    /**
     * The profiles have been fetched.
     */
    public void onProfilesFetched();

    /**
     * Received when profiles fetch failed authentication.
     */
    public void onProfilesFetchAuthFailure();

    /**
     * Received when a server timeout occurs.
     */
    public void onProfilesFetchTimeout();

    /**
     * Received when the server request failed.
     */
    public void onProfilesFetchServerError();
}
