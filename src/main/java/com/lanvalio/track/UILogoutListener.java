package com.lanvalio.track;

/**
 * Implemented by the component that must react when the user logs out of the application.
 */
public interface UILogoutListener {
    /**
     * When user logout from the application
     */
    void onLogout();
}
