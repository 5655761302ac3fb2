package com.lanvalio.track;

import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

/**
 *
 * Simple callback interface for listening to result of tracker usage screen.
 *
 */
public interface UISettingsTrackerUsageListener {

    /**
     * Counterpart to onUISettingsTrackerUsageQuit. It receives the same screen and usage object.
     */
    void onUISettingsTrackerUsageCancel(
        UISettingsTrackerUsage component,
        CloudTrackerUsageMeta trackerUsage
    );

    /**
     * Called from {@link UISettingsTrackerUsage} to quit the screen, typically after user has
     * validated the usage form.
     *
     */
    void onUISettingsTrackerUsageQuit(
        UISettingsTrackerUsage component,
        CloudTrackerUsageMeta trackerUsage
    );
}
