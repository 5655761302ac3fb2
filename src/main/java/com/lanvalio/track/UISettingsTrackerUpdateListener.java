package com.lanvalio.track;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface definition for a callbacks to be invoked by the {@link UISettingsTrackerUpdate}.
 *
 */
public interface UISettingsTrackerUpdateListener {

    /**
     * Called right BEFORE performing any FOTA updating.
     * @param updateUI update GUI.
     * @param macAddress the tracker MAC address to be updated.
     */
    void onTrackerUpdating(@Nullable UISettingsTrackerUpdate updateUI, @Nonnull String macAddress);

    /**
     * Called after a successful FOTA update.
     * @param updateUI update GUI.
     * @param macAddress the tracker MAC address to be updated.
     * @param version the new tracker version.
     * @param releaseNotes the release notes of the new version.
     */
    void onTrackerUpdated(@Nullable UISettingsTrackerUpdate updateUI, @Nonnull String macAddress, @Nullable String version, @Nullable String releaseNotes);

    /**
     * Called after a failed FOTA update attempt.
     * @param updateUI update GUI.
     * @param macAddress the tracker MAC address to be updated.
     */
    void onTrackerUpdateFailed(@Nullable UISettingsTrackerUpdate updateUI, @Nonnull String macAddress);
}
