/*
 * Edits an animal tracker usage. prepare supplies the CloudTrackerUsageAnimal. onViewCreated fills
 * the breed and weight fields from it and wires the apply button. onSaveForm copies validated form
 * values back into the same object and hands it to the listener's quit callback. prepare must run
 * before the view is created, because onViewCreated reads the usage only at that point.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackerUsageAnimal;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

public class UISettingsTrackerUsageAnimal extends UISettingsTrackerUsage {

    private static final String DTAG = "UISettingsTrackerUsageAnimal";

    /**
     * Set only by prepare. The same object is read to fill the form and is then written by
     * onSaveForm, so saving changes the instance the caller passed in.
     */
    private CloudTrackerUsageAnimal mTrackerUsage = null;

    private final View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.settings_tracker_usage_apply_btn) {
            onSaveForm();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        View view = inflater.inflate(R.layout.settings_tracker_usage_animal,
                container, false);
        View header = view.findViewById(R.id.settings_tracker_usage_animal_header);
        offsetStatusBar(header);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        // Without a prepared usage the method stops here, so the transition name, the apply-button
        // listener and the field values are all left unset.
        if (mTrackerUsage == null) {
            return;
        }

        final Context ctx = view.getContext();
        final View avatar = view.findViewById(R.id.settings_tracker_usage_avatar_container);

        // The avatar's shared-element transition name depends on the species; a usage that is
        // neither cat nor dog gets no transition name.
        if (mTrackerUsage.isCat()) {
            avatar.setTransitionName(ctx.getString(R.string.UISettingsTrackerUsageCatAvatar));
        } else if (mTrackerUsage.isDog()) {
            avatar.setTransitionName(ctx.getString(R.string.UISettingsTrackerUsageDogAvatar));
        }

        view.findViewById(R.id.settings_tracker_usage_apply_btn)
            .setOnClickListener(mOnClickListener);

        setBreed(mTrackerUsage.getBreed());
        setWeight(mTrackerUsage.getWeight());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()");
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

    public void prepare(CloudTrackerUsageAnimal usage) {
        mTrackerUsage = usage;
    }

    @Override
    public CloudTrackerUsageMeta getTrackerUsage() {
        return mTrackerUsage;
    }

    private void onSaveForm() {

        Log.i(DTAG, "Request to save usage form...");
        // Checks run in the order name, breed, weight, and each passing value is stored before the
        // next check. For example, a valid name with an invalid breed leaves the new name on
        // mTrackerUsage but returns without calling the listener.
        if( !hasValidName()) {
            return;
        }
        mTrackerUsage.setName(getName());

        if( !hasValidBreed()) {
            return;
        }
        mTrackerUsage.setBreed(getBreed());

        if( !hasValidWeight()) {
            return;
        }
        // Any throwable from reading or storing the weight is caught and the weight falls back to
        // 0, so the save still reaches the quit callback.
        try {
            mTrackerUsage.setWeight(getWeight());
        }catch (Throwable t){
            mTrackerUsage.setWeight(0);
        }

        // Reached only when all three checks pass.
        mListener.onUISettingsTrackerUsageQuit(this, mTrackerUsage);
    }
}
