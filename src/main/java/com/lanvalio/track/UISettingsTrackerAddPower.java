/*
 * Shows a tracker-add page whose illustration flips continuously through its frames once the view
 * exists, and logs its other lifecycle callbacks.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;

public class UISettingsTrackerAddPower extends UIPage {
    private static final String DTAG = "UISettingsTrackerAddPower";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewFlipper illustrator = view.findViewById( R.id.settings_tracker_add_bottomsheet_power_illustrator_flipper);
        // The first child appears without its in-animation; after that, startFlipping cycles
        // through the children repeatedly at the flipper's interval.
        illustrator.setAnimateFirstView(false);
        illustrator.startFlipping();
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
