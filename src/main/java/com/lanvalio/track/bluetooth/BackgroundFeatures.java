/*
 * Decides from a tracker's capabilities which background features apply to it. hasBackground is
 * true if any one of them applies, and BackgroundFactory uses it to choose trackers for scanning.
 * One instance is kept for the process, built from the first context passed in.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;

import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.cloud.CloudTracker;

import javax.annotation.Nonnull;

final class BackgroundFeatures {
    private static BackgroundFeatures instance;

    private final APPSettings mSettings;

    private BackgroundFeatures(final Context context) {
        mSettings = APPSettingsManager.getInstance(context).getSettings();
    }

    static BackgroundFeatures getInstance(final Context context) {
        if (instance == null) {
            instance = new BackgroundFeatures(context);
        }
        return instance;
    }

    boolean hasActivityOverBle(@Nonnull final CloudTracker tracker) {
        // Requires pet-tracking mode and BLE activity support. A Sigfox tracker also needs Sigfox
        // activity support, while a non-Sigfox tracker passes that last check automatically.
        return tracker.isInPetTrackingMode() &&
                tracker.hasActivityOverBleSupport() &&
                (!tracker.isOnSigfox() || tracker.hasActivitySigfoxSupport());
    }

    boolean hasStatusNotifications(@Nonnull final CloudTracker tracker) {
        return tracker.hasBleStatusNotificationSupport();
    }

    boolean hasBackgroundLocation(@Nonnull final CloudTracker tracker) {
        return tracker.hasBleConnectionModeSupport();
    }

    boolean hasBackground(@Nonnull final CloudTracker tracker) {
        return hasActivityOverBle(tracker) ||
                tracker.hasActivityStreamOverBleSupport() ||
                hasBackgroundLocation(tracker) ||
                hasPeriodicJournalSending(tracker) ||
                hasStatusNotifications(tracker);
    }

    boolean hasPeriodicJournalSending(@Nonnull final CloudTracker tracker) {
        return false;
    }
}
