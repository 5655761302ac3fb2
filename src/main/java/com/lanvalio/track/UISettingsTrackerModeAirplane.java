/*
 * A page with an avatar and a title that its owner enables or disables together through
 * setEnabled. The view references are set in onViewCreated, so setEnabled must not be called
 * before the view exists, and the lifecycle overrides only log.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;

/**
 * Page displaying the UI to bind an element to instruct the user to enter "airplane mode" for the tracker
 */
public class UISettingsTrackerModeAirplane extends UIPage {

    private static final String DTAG = "UISettingsTrackerModeAirplane";

    private ImageView mAvatar = null;
    private TextView mTitle = null;

    public UISettingsTrackerModeAirplane() { super(); }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        mAvatar = view.findViewById(R.id.settings_tracker_mode_airplane_avatar);
        mTitle = view.findViewById(R.id.settings_tracker_mode_airplane_title);
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");
        super.onStop();
    }

    /**
     * Sets the same enabled state on the avatar and the title.
     */
    public void setEnabled(boolean enabled) {
        mAvatar.setEnabled(enabled);
        mTitle.setEnabled(enabled);
    }
}
