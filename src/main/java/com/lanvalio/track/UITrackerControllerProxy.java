package com.lanvalio.track;

/**
 * This is a simple helper interface to allow UI widgets to interact with currently visible
 * tracker-controller.
 *
 *
 */
public interface UITrackerControllerProxy {

    /**
     * Query if given tracker is currently connected
     */
    boolean isTrackerProxyConnected(String macAddress);

    /**
     * Method called from UI when user request to reset network configuration from
     * currently displayed tracker controller.
     */
    void onTrackerProxyResetNetworkConfig();

    /**
     * Set tracker mode
     * @param mode Mode to set
     */
    void onTrackerProxySetMode(int mode);

}
