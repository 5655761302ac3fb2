/*
 * Edits a usage held as the generic CloudTrackerUsageMeta, saving just its name. Saving can start
 * from the apply button or from releasing Enter in the name field. Both paths call onSaveForm,
 * which writes the validated name into the object given to prepare and hands it to the listener's
 * quit callback. The keyboard is hidden as the screen is destroyed.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

public class UISettingsTrackerUsageOther extends UISettingsTrackerUsage {

    private static final String DTAG = "UISettingsTrackerUsageOther";

    private CloudTrackerUsageMeta mTrackerUsage = null;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.settings_tracker_usage_apply_btn) {
                onSaveForm();
            }
        }
    };

    private final View.OnKeyListener mEnterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key release triggers a save, so one Enter press saves once rather than on
            // both its down and up events.
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                onSaveForm();
            }
            // Returning false leaves the key event unconsumed, so the field still gets its normal
            // handling of Enter.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tracker_usage_other,
                container, false);
        View header = view.findViewById(R.id.settings_tracker_usage_other_header);
        offsetStatusBar(header);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        view.findViewById(R.id.settings_tracker_usage_apply_btn)
                .setOnClickListener(mOnClickListener);

        View name = view.findViewById(R.id.settings_tracker_name);
        name.setOnKeyListener(mEnterKeyListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // The keyboard is dismissed before the base class's teardown runs.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");
        super.onStop();
    }

    public void prepare(CloudTrackerUsageMeta trackerUsage) {
        mTrackerUsage = trackerUsage;
    }

    @Override
    public CloudTrackerUsageMeta getTrackerUsage() {
        return mTrackerUsage;
    }

    private void onSaveForm() {

        Log.i(DTAG, "Request to save usage form...");
        // With an invalid name nothing is written and the listener is not called, so the screen
        // stays open.
        if( hasValidName()){
            mTrackerUsage.setName(getName());
            mListener.onUISettingsTrackerUsageQuit(this, mTrackerUsage);
        }

    }
}
