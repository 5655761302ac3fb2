/*
 * Serves as the page type for every onboarding layout of the tracker-add epilogue. It adds no
 * behavior of its own beyond logging each lifecycle callback under its tag, before or after
 * passing it on to UIPage.
 */
package com.lanvalio.track;

import android.os.Bundle;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;

public final class UISettingsTrackerAddEpiloguePage extends UIPage {
    private static final String DTAG = "UISettingsTrackerAddEpiloguePage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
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
}
