/*
 * Sets up app-wide services once per process start. It first creates the crash reporter, records
 * the start time, tags crash reports with four library version strings read from resources and
 * logs them. It then creates the audio, cloud-tracker and remote-notification singletons so they
 * exist before any activity, receiver or service asks for them.
 */
package com.lanvalio.track;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.PhoneAudioManager;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.orm.SugarApp;

public class MainApplication extends SugarApp { // ..........................................................................................
    // Private constants
    // .................................
    private final String DTAG = "MainApplication";


    // ..........................................................................................
    // Application Overridden method(s)
    // ..........................................................................................
    // MARK: - Draw Application Overridden method(s)
    @Override
    public void onCreate() {
        // Lets the superclass finish its own startup before any of the app's setup below runs.
        super.onCreate();

        // Initialize Crash Catcher
        CrashCatcher crashCatcher = CrashCatcher.getInstance(this);

        APPSettings appSettings = APPSettingsManager.getInstance(this).getSettings();

        // Set global start time
        appSettings.setAppStartTime();

        // Get version information from AppKit and BleTrack
        String versionAppKitCore = getString(R.string.appkit_core_version);
        String versionAppKit = getString(R.string.appkit_version);
        String versionBleCore = getString(R.string.ble_core_version);
        String versionBleTrack = getString(R.string.ble_track_version);

        // Set package version information as additional key values
        crashCatcher.setAccessoryKey("AppKitCore", versionAppKitCore);
        crashCatcher.setAccessoryKey("AppKit", versionAppKit);
        crashCatcher.setAccessoryKey("BleCore", versionBleCore);
        crashCatcher.setAccessoryKey("BleTrack", versionBleTrack);

        // @formatter:off
        Log.i(DTAG, "--------- Versions ---------");
        Log.i(DTAG, "APP        v" + appSettings.getVersion());
        Log.i(DTAG, "AppKitCore v" + versionAppKitCore);
        Log.i(DTAG, "AppKit     v" + versionAppKit);
        Log.i(DTAG, "BleCore    v" + versionBleCore);
        Log.i(DTAG, "BleTrack   v" + versionBleTrack);
        // @formatter:on

        PhoneAudioManager.getInstance(this);
        CloudTrackersManager.getInstance(this);
        RemoteNotificationManager.getInstance(this);
    }


    @Override
    public void onTerminate() {
        // @formatter:off
        Log.i(DTAG, "onTerminated()");
        // @formatter:on

        super.onTerminate();
    }

}
