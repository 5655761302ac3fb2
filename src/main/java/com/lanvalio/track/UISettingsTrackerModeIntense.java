/*
 * Shows a settings page with an avatar image and a title, and lets its owner grey both out
 * together. The two views are looked up once the page's view exists, and setEnabled only works
 * after that. The lifecycle overrides only log and pass through to the base page.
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

public class UISettingsTrackerModeIntense extends UIPage {

    private static final String DTAG = "UISettingsTrackerModeIntense";

    private ImageView mAvatar;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        // Both ids are specific to this page's layout; if either is missing from the layout, the
        // field stays null.
        mAvatar = view.findViewById(R.id.settings_tracker_mode_intense_avatar);
        mTitle = view.findViewById(R.id.settings_tracker_mode_intense_title);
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
     * Must only be called after onViewCreated has bound both views, otherwise either field
     * dereference throws; the same flag goes to image and title so they never disagree.
     */
    public void setEnabled(boolean enabled) {
        mAvatar.setEnabled(enabled);
        mTitle.setEnabled(enabled);
    }
}
