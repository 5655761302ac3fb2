/*
 * Shows step 3 of the calibration. The accept button is relabelled with the onboarding start
 * string, the cancel button is removed, and the help text is formatted with the short tracker
 * name. No avatar is set, so the image is whatever the inflated layout supplies.
 */
package com.lanvalio.track.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.R;

public class UISettingsTrackerRadarStep3
extends UISettingsTrackerRadarStep {

    private static final String DTAG = "UISettingsTrackerRadarStep3";

    // Override UISettingsTrackerRadarStep methods

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        Log.i(DTAG, "onCreateView()");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Calling super first is required because it binds the views these setters write into.
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        this.setBtnAcceptText(R.string.ONBOARDING_START);
        setBtnCancelVisibility(View.GONE);
        setContent(R.string.BLE_PROXIMITY_CALIBRATE_STEP3_FMT, getString(R.string.TRACKER_NAME_SHORT));
    }

}
