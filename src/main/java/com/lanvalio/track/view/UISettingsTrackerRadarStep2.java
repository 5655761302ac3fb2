/*
 * Shows a second waiting step of the calibration, laid out like step 0. The connecting avatar
 * animates once it is set, the cancel button is gone, and the accept button is invisible but keeps
 * its space. Only the help text resource differs, and it is still formatted with the short tracker
 * name.
 */
package com.lanvalio.track.view;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.R;

public class UISettingsTrackerRadarStep2
extends UISettingsTrackerRadarStep {

    private static final String DTAG = "UISettingsTrackerRadarStep2";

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

        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        setAvatar(R.drawable.ic_bluetooth_connecting_accent);
        setBtnCancelVisibility(View.GONE);
        // The accept field is private to the base class, so the button is looked up by id;
        // INVISIBLE keeps the footer height.
        view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept).setVisibility(View.INVISIBLE);
        setContent(R.string.BLE_PROXIMITY_CALIBRATE_STEP2_FMT, getString(R.string.TRACKER_NAME_SHORT));
    }

    @Override
    public TrackerBottomSheetDialogDrawer setAvatar(final int pAvatarId) {

        super.setAvatar(pAvatarId);

        // getCurrent() resolves a state-dependent drawable to its active frame before checking
        // whether that frame can be started.
        Drawable drawable = getAvatar().getDrawable().getCurrent();

        if (drawable instanceof Animatable) {

            ((Animatable)drawable).start();
        }

        return this;
    }

}
