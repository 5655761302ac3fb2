package com.lanvalio.track;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerUpdateModel;

import javax.annotation.Nonnull;

/**
 * Responsible for allocation of UI to update a specific tracker FOTA.
 *
 */
public class UISettingsTrackerUpdateFactory {
    // debug TAG
    private static final String DTAG = "UISettingsTrackerUpdateFactory";

    /**
     * Returns null when the tracker has no MAC address or firmware URL, so callers must check the
     * result.
     */
    public static UISettingsTrackerUpdate allocate(UIBase parent, @Nonnull CloudTracker tracker) {
        final String macAddress = tracker.computeMacAddress();
        final String updateUrl = tracker.getFirmwareUrl();
        if (macAddress == null || macAddress.isEmpty()) {
            Log.e(DTAG, "Invalid mac address: " + macAddress);
            return null;
        }
        if (updateUrl == null || updateUrl.isEmpty()) {
            Log.e(DTAG, "Invalid update url: " + updateUrl);
            return null;
        }

        // write acknowledgement is used for LWT3 trackers
        final boolean ackWrites = tracker.isLWT3();

        // prepare and store data for dynamically instantiated activity
        Providers.of(parent).get(macAddress, TrackerUpdateModel.class).setInfo(macAddress, updateUrl, ackWrites);

        // allocate the update UI
        final UISettingsTrackerUpdate parentSettings = UIBase.Allocate(UISettingsTrackerUpdate.class, parent);
        // ackWrites also goes to the UI, so it can seed a model that has no info.
        parentSettings.prepareUpdate(macAddress, updateUrl, tracker.isLWT2() ? R.drawable.track_lwt2_logo : R.drawable.track_logo, ackWrites);
        return parentSettings;
    }

}
