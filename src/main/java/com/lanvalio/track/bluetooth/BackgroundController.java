/*
 * Gives the tracker background controller its BLE settings, read on each call from the app-wide
 * settings manager for the given context.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;

import com.lanvalio.ble.track.TrackerBackgroundController;
import com.lanvalio.ble.track.TrackerBleSettings;
import com.lanvalio.track.APPSettingsManager;

public class BackgroundController extends TrackerBackgroundController {

    @Override
    public TrackerBleSettings getSettings(final Context context) {
        return APPSettingsManager.getInstance(context).getSettings();
    }
}
