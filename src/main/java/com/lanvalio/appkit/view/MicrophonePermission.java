/*
 * Shows a microphone permission prompt on top of CriticalPermissions and decides, on each
 * request() call, whether to hide, show a denied message, show a custom pre-rationale or launch
 * the system request. The constructor installs its own listener and locks setListener, so the
 * parent's callbacks land here: one opens the app's system settings page, the other marks the
 * pre-rationale as seen and launches the request. PermissionUtils holds the granted, never-ask and
 * rationale-shown checks; a fragment, or for settings an activity, has to be set before
 * requesting.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.R;
import com.lanvalio.appkit.permissions.PermissionUtils;

/**
 * <p>
 * This class is used to control/display a Microphone permission request
 * It is inherited from CriticalPermissions
 * </p>
 */

@SuppressWarnings("unused")
public class MicrophonePermission extends CriticalPermissions {

    private static final String DTAG = "MicrophonePermission";

    private final PermissionUtils mPermissionUtils;
    private boolean usePreRationale = false;

    /**
     * Routes the parent's two user actions, open settings and request, into the private methods
     * below.
     */
    private final CriticalPermissionsListener mCriticalPermissionsListener = new CriticalPermissionsListener() {

        @Override
        void onPermissionsSettingsShow() {
            showAppMicrophoneSettings();
        }

        @Override
        void onPermissionsRequest() {
            onPermissionRequest();
        }
    };

    public MicrophonePermission(Context context) {
        this(context, null);
    }
    public MicrophonePermission(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicrophonePermission(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPermissionUtils = PermissionUtils.getInstance(context);
        // Dismissal is turned off, so the prompt goes away through hide() when request() later
        // finds the permission granted.
        this.setDismissAvailable(false);
        super.setListener(mCriticalPermissionsListener);
    }

    /**
     * Swaps in the muted-microphone icon and switches the prompt to its rationale text; callers
     * still call expand() to show it.
     */
    public MicrophonePermission setMicrophoneDenied() {
        this.setIcon1(R.drawable.ic_mic_off_white_24dp);
        showRationale();
        return this;
    }

    public MicrophonePermission setRationale(@StringRes int resource) {
        this.setHelp(resource);
        return this;
    }

    public MicrophonePermission setRationale(@StringRes int resource, Object... formatArgs) {
        this.setHelp(resource, formatArgs);
        return this;
    }

    public MicrophonePermission setRationale(String text) {
        this.setHelp(text);
        return this;
    }

    @Override
    public MicrophonePermission setPreRationaleHelp(@StringRes int resource) {
        super.setPreRationaleHelp(resource);
        return this;
    }

    @Override
    public MicrophonePermission setPreRationaleHelp(@StringRes int resource, Object... formatArgs) {
        super.setPreRationaleHelp(resource, formatArgs);
        return this;
    }

    @Override
    public MicrophonePermission setPreRationaleHelp(String text) {
        super.setPreRationaleHelp(text);
        return this;
    }

    /**
     * If this is set to true, before launching a request that will display native rationale, a
     * custom one will be shown instead. The custom PreRationale can be set using
     * {@link #setPreRationaleHelp(int)} ...
     */
    public MicrophonePermission setUsePreRationale(boolean usePreRationale) {
        this.usePreRationale = usePreRationale;
        return this;
    }

    /**
     * Ignores the argument and returns this, keeping the listener set in the constructor in place.
     */
    @Override
    public final MicrophonePermission setListener(CriticalPermissionsListener listener) {
        return this;
    }

    /**
     * @return true if permissions are granted, else false.
     */
    public boolean request() {
        Fragment fragment = this.getFragment();
        // Checks run in a fixed order and the first match wins. Example: not granted, not
        // never-ask, usePreRationale true and rationale not yet shown gives the pre-rationale;
        // once onPermissionRequest has marked it shown, the next call falls through to the system
        // rationale check or to the request itself.
        if (mPermissionUtils.hasMicrophoneGranted() ) {
            Log.i(DTAG, "Microphone permission granted");
            this.hide();
            return true;
        } else if  (mPermissionUtils.hasMicrophoneNeverAsk(fragment)){
            Log.i(DTAG, "User asked to never request microphone permission");
            this.setMicrophoneDenied().expand();
            return false;
        } else if (usePreRationale && !mPermissionUtils.microphoneRationaleShown()) {
            Log.i(DTAG, "Showing microphone Pre-Rationale");
            this.showPreRationale().expand();
            return false;
        } else if (mPermissionUtils.shouldShowMicrophoneRationale(fragment)) {
            Log.i(DTAG, "Microphone permission rationale should be shown");
            this.setMicrophoneDenied().expand();
            return false;
        } else  {
            Log.i(DTAG, "Requesting microphone permission");
            // The outcome arrives later through the fragment, so false is returned even though the
            // request has been launched.
            mPermissionUtils.requestMicrophone(fragment);
            return false;
        }
    }

    private void onPermissionRequest() {
        Log.i(DTAG, "PreRationale shown, requesting permission...");
        // Marked before requesting so that later request() calls skip the pre-rationale branch.
        mPermissionUtils.setMicrophoneRationaleShown();
        Fragment fragment = this.getFragment();
        if (fragment != null) {
            mPermissionUtils.requestMicrophone(fragment);
        } else {
            Log.w(DTAG, "Fragment not set, unable request permission");
        }
    }

    private void showAppMicrophoneSettings() {
        // Targets the app's own details page in system settings, identified by a package URI built
        // from this context's package name.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        // The fragment takes priority over the activity; any failure to start the settings screen
        // is swallowed, and request code 0 is not checked here.
        if(this.getFragment() != null) {
            try {
                this.getFragment().startActivityForResult(intent, 0);
            } catch (Throwable ignore) {}
        } else if (this.getActivity() != null) {
            try {
                this.getActivity().startActivityForResult(intent, 0);
            } catch (Throwable ignore) {}
        } else {
            Log.e(DTAG, "Request to get App microphone settings while fragment or activity not set!");
        }
    }
}
