/*
 * Edits a vehicle tracker usage with a name and a type. prepare stores the
 * CloudTrackerUsageVehicle, and onViewCreated preselects the type from it and wires the apply
 * button. onSaveForm validates name and type, writes them back into the same object and passes it
 * to the listener's quit callback.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackerUsageVehicle;

public class UISettingsTrackerUsageVehicle extends UISettingsTrackerUsage {

    private static final String DTAG = "UISettingsTrackerUsageVehicle";

    private CloudTrackerUsageVehicle mTrackerUsage = null;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.settings_tracker_usage_apply_btn) {
                onSaveForm();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView");
        View view = inflater.inflate(R.layout.settings_tracker_usage_vehicle,
                container, false);
        View header = view.findViewById(R.id.settings_tracker_usage_vehicle_header);
        offsetStatusBar(header);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        view.findViewById(R.id.settings_tracker_usage_apply_btn)
            .setOnClickListener(mOnClickListener);

        // The type is filled in here only when a usage was prepared before the view was built;
        // otherwise it is not set here.
        if (mTrackerUsage != null) {
            setType(mTrackerUsage.getType());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()");
    }

    @Override
    public CloudTrackerUsageMeta getTrackerUsage() {
        return mTrackerUsage;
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

    public void prepare(CloudTrackerUsageVehicle usage) {
        mTrackerUsage = usage;
    }

    private void onSaveForm() {

        Log.i(DTAG, "Request to save usage form...");
        // The name is stored as soon as it passes, before the type is checked. For example, a
        // valid name with an invalid type updates the name on mTrackerUsage yet returns without
        // quitting.
        if( !hasValidName()) {
            return;
        }
        mTrackerUsage.setName(getName());

        if( !hasValidType()) {
            return;
        }
        mTrackerUsage.setType(getType());

        // Reached only after both checks pass.
        mListener.onUISettingsTrackerUsageQuit(this, mTrackerUsage);
    }
}
