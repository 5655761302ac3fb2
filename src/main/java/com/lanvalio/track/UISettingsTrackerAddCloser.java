/*
 * Shows a page with a header that names the tracker and the Android platform, and an illustration
 * flipper that starts cycling once the view exists. The other lifecycle overrides only log and
 * pass on to UIPage.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;

public class UISettingsTrackerAddCloser extends UIPage {
    private static final String DTAG = "UISettingsTrackerAddCloser";

    // Fragment - LifeCycle
    // --------------------

    /**
     * Base onCreate()
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(DTAG, "onCreate()");
    }

    /**
     * Base onViewCreated()
     *
     * @param view               root view of the fragment
     * @param savedInstanceState bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String trackerName = getString(R.string.TRACKER_NAME_LONG);
        String closerHeaderFormat = getString(R.string.BLE_DEVICE_FMT_CLOSER_FMT);
        // The format gets two arguments, in order: the long tracker name, then the platform text
        // "Android".
        String closerHeaderText = String.format(closerHeaderFormat, trackerName, "Android");

        // Header
        // ------

        TextView closerHeaderTitle = view.findViewById(R.id.settings_tracker_add_bottomsheet_closer_header_title);
        closerHeaderTitle.setText(closerHeaderText);

        ViewFlipper illustratorFlipper = view.findViewById(R.id.settings_tracker_add_bottomsheet_closer_illustrator_flipper);
        // The first child appears without its in-animation. startFlipping then cycles the children
        // automatically.
        illustratorFlipper.setAnimateFirstView(false);
        illustratorFlipper.startFlipping();
    }

    /**
     * Base onResume()
     */
    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();
    }

    /**
     * Base onDestroy()
     */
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
