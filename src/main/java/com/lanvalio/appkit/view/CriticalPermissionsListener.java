package com.lanvalio.appkit.view;

/**
 * A Listener for the {@link CriticalPermissions} view
 */
public abstract class CriticalPermissionsListener
{
    /**
     * Called when UNDERSTOOD is pressed (usually hides the bottom sheet)
     */
    void onPermissionsAck(){}

    /**
     * Called when SETTINGS is clicked (usually show application settings)
     */
    void onPermissionsSettingsShow(){}

    /**
     * Called when the permission is requested from the PRE-RATIONALE
     */
    void onPermissionsRequest(){}
}
