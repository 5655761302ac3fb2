/*
 * Base for the login screens that keeps the user name and a two-step flag across recreation
 * through the saved-state bundle. While resumed, it switches the activity window to pan for the
 * soft keyboard. The previous mode is recorded the first time only and restored in onDestroy.
 * Subclasses override getSendView to expose their shared-element view, and close returns to the
 * parent screen.
 */
package com.lanvalio.track;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;

public class UILoginBase extends UIBase {
    private static final String DTAG = UILoginBase.class.getSimpleName();
    private static final String SAVE_INSTANCE_USER_KEY = "com.lanvalio.appkit.UILoginBase.user";
    private static final String SAVE_INSTANCE_STEPS_KEY = "com.lanvalio.appkit.UILoginBase.two_steps";
    private static final String SAVE_INSTANCE_INPUT_CHANGED = "com.lanvalio.appkit.UIFeedback.input_changed";
    private static final String SAVE_INSTANCE_INPUT_BACKUP = "com.lanvalio.appkit.UIFeedback.input_backup";

    private String mUser = null;
    private boolean useTwoStepsLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A user set through setUser before creation is kept over the saved one.
            if (mUser == null) {
                mUser = savedInstanceState.getString(SAVE_INSTANCE_USER_KEY);
            }
            useTwoStepsLogin = savedInstanceState.getBoolean(SAVE_INSTANCE_STEPS_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // Restores the same two values from the bundle handed to the view.
        if (state != null) {
            mUser = state.getString(SAVE_INSTANCE_USER_KEY);
            if (mUser == null) {
                mUser = state.getString(SAVE_INSTANCE_USER_KEY);
            }
            useTwoStepsLogin = state.getBoolean(SAVE_INSTANCE_STEPS_KEY);
        }
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();
        // Make a transient mode
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            // The backup is taken only once, since the changed flag persists through putBoolean.
            // For example, a window in ADJUST_RESIZE is saved as ADJUST_RESIZE, and later resumes
            // do not overwrite that with ADJUST_PAN.
            if (!hasChangedInputMode()) {
                WindowManager.LayoutParams params = window.getAttributes();
                putBoolean(SAVE_INSTANCE_INPUT_CHANGED, true);
                putInt(SAVE_INSTANCE_INPUT_BACKUP, params.softInputMode);
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        FragmentActivity activity = getActivity();
        // Restores only when a backup was recorded, leaving the window untouched otherwise.
        if (activity != null && hasChangedInputMode()) {
            Window window = activity.getWindow();
            int softInputMode = getBackupInputMode();
            window.setSoftInputMode(softInputMode);
        }
        super.onDestroy();
    }

    public void close() {
        Log.i(DTAG, "Request to close: " + this);
        onUIBaseBackToParent();
    }

    public UILoginBase setUser(String user) {
        mUser = user;
        return this;
    }

    UILoginBase setUseTwoSteps(boolean use) {
        useTwoStepsLogin = use;
        return this;
    }

    public String getUser() {
        return mUser;
    }

    boolean isUsingTwoStepsLogin() {
        return useTwoStepsLogin;
    }

    /**
     * Returns null here. UILogin passes the caller's send view to addSharedElement, so screens
     * that reach those callbacks must override this.
     */
    public View getSendView() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // A null or empty user is not saved, so restoring such a state gives a null user.
        if (mUser != null && !mUser.isEmpty()) {
            state.putString(SAVE_INSTANCE_USER_KEY, mUser);
        }
        state.putBoolean(SAVE_INSTANCE_STEPS_KEY, useTwoStepsLogin);
    }

    private boolean hasChangedInputMode() {
        return getBoolean(SAVE_INSTANCE_INPUT_CHANGED);
    }

    private int getBackupInputMode() {
        return getInt(SAVE_INSTANCE_INPUT_BACKUP);
    }
}
