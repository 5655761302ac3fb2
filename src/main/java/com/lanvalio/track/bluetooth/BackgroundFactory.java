/*
 * Starts and stops BLE background scanning for the user's cloud trackers. startBackground reads
 * the app settings and gives up unless background BLE is enabled. It keeps only the trackers that
 * BackgroundFeatures says support some background feature and converts them to MAC addresses. It
 * passes those, with the configured service UUIDs and RSSI threshold, to BleManager along with a
 * controller that carries a BackgroundCB listener. stopBackground only asks BleManager to stop
 * scanning.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.List;

import javax.annotation.Nullable;

public final class BackgroundFactory {
    @SuppressWarnings("unused")
    private static final String DTAG =
            BackgroundFactory.class.getSimpleName();

    /**
     * Maps a tracker to its computed MAC address; a null input maps to null.
     */
    private static final Function<CloudTracker, String> MacAddressTransform =
            new Function<CloudTracker, String>() {
                @Nullable
                @Override
                public String apply(@Nullable CloudTracker input) {
                    return input != null ? input.computeMacAddress() : null;
                }
            };

    public static void startBackground(@NonNull final Context context) {
        //--Retrieve application settings
        final APPSettings settings =
                APPSettingsManager
                        .getInstance(context)
                        .getSettings();

        if (!settings.hasBleBackground()) {
            Log.i(DTAG, "Background tasks not enabled - skip scheduling...");
            return;
        }

        final BackgroundFeatures features =
                BackgroundFeatures.getInstance(context);

        Log.i(DTAG, "Scheduling background tasks...");

        BleManager bleManager = BleManager.getInstance(context);

        // Null trackers are dropped first, because the feature check takes a non-null tracker; the
        // survivors are then mapped to MAC addresses.
        final List<String> trackers =
                CloudTrackersManager.getInstance(context)
                        .getTrackers()
                        .filter(input -> (input != null) && features.hasBackground(input))
                        .transform(MacAddressTransform)
                        .toList();

        // With no eligible tracker, nothing is scheduled and no event is recorded.
        if (trackers.isEmpty()) {
            Log.i(DTAG, "Skip as no tracker supports Background features");
        } else {
            final List<String> serviceUUIDS = settings.getBleServiceUUIDS();
            final int rssi = settings.getBleDiscoverRSSI();

            final BackgroundCB cb = new BackgroundCB();
            final BackgroundController controller = new BackgroundController();
            // The listener is attached before the scan starts, so it is in place for the first
            // callback.
            controller.registerListener(cb);

            // Logs the periodic-scheduled app event just before the scan is started.
            BackgroundEventRecord.recordPeriodicScheduled();

            bleManager.startBackgroundScan(controller, serviceUUIDS, trackers, rssi);
        }
    }

    public static void stopBackground(@NonNull final Context context) {
        final BleManager bleManager = BleManager.getInstance(context);

        //--Notify BleManager
        bleManager.stopBackgroundScan();
    }
}
