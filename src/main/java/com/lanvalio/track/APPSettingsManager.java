/*
 * Lazily creates one shared wrapper around the settings object built by GenericSettingsManager and
 * forwards a few reads and writes to it. The first getInstance call fixes the instance, and later
 * calls ignore their Context.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.appkit.GenericSettingsManager;

/**
 * Hands out the application settings: the one object that {@link GenericSettingsManager} created
 * from the manifest's {@code APPKit.Settings.Class}.
 */
public final class APPSettingsManager {

    private static APPSettingsManager instance = null;
    private final APPSettings mSettings;

    private APPSettingsManager(final Context context) {
        // The cast throws ClassCastException if the generic manager built settings of another
        // class, so that class must be APPSettings or a subclass.
        mSettings = (APPSettings) GenericSettingsManager.getInstance(context).getSettings();
    }

    /**
     * Synchronized so that two first calls on different threads cannot build two instances.
     */
    public static synchronized APPSettingsManager getInstance(final Context context) {
        if (instance == null) {
            instance = new APPSettingsManager(context);
        }
        return instance;
    }

    public APPSettings getSettings() {
        return mSettings;
    }

    public String getCloudUsername() {
        return mSettings.getCloudUsername();
    }

    public void setCloudUsername(final String username) {
        mSettings.setCloudUsername(username);
    }

    public void setCloudPassword(final String password) {
        mSettings.setCloudPassword(password);
    }

    public String getVersion() {
        return mSettings.getVersion();
    }

    public long getVersionCode() {
        return mSettings.getVersionCode();
    }

    public boolean hasBleBackground() {
        return mSettings.hasBleBackground();
    }

    public boolean hasBackgroundDataBlocked() {
        return mSettings.hasBackgroundDataBlocked();
    }

    public boolean isBatteryOptimized() {
        return mSettings.isBatteryOptimized();
    }
}
