package com.lanvalio.appkit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.R;
import com.lanvalio.appkit.permissions.PermissionUtils;

/**
 * <p>This class allows easy implementation of location permission request.</p>
 * <p>It offers shortcut for setting the view state and management of activity result.</p>
 */
public class LocationPermission extends CriticalPermissions {

    private static final String DTAG = "LocationPermission";
    private final PermissionUtils mPermissionUtils;
    private boolean isLocationOff = false;
    private boolean usePreRationale = false;
    /**
     * This is the only listener the view ever has. The constructor installs it, and setListener
     * below ignores whatever is passed, so the settings and request buttons always land here.
     */
    private final CriticalPermissionsListener mCriticalPermissionsListener = new CriticalPermissionsListener() {
        @Override
        void onPermissionsSettingsShow() {
            // The flag reflects whichever of setLocationOff or setLocationDenied ran last. It
            // starts false, so by default the button opens this app's details page.
            if (isLocationOff) {
                showMainLocationSettings();
            } else {
                showAppLocationSettings();
            }
        }

        @Override
        void onPermissionsRequest() {
            onPermissionRequest();
        }
    };

    public LocationPermission(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Dismissing is turned off right after construction, so the user cannot hide this view and
        // must act on it.
        super(context, attrs, defStyleAttr);
        mPermissionUtils = PermissionUtils.getInstance(context);
        // Never allow to hide the location permission view
        setDismissAvailable(false);
        // Set default listener to handle pre rationale OK button
        super.setListener(mCriticalPermissionsListener);
    }

    public LocationPermission(@NonNull Context context) {
        // These constructors chain down to the three-argument one with null attributes and a
        // default style of 0, so all of them get the same listener and dismiss setup.
        this(context, null);
    }

    public LocationPermission(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set location off view parameters.
     *
     * @return Location permission view.
     */
    public LocationPermission setLocationOff() {
        // The flag is set before the rationale is shown, so the settings button already targets
        // the system location screen when the view appears.
        isLocationOff = true;
        // Set Icon and show rationale
        setIcon1(R.drawable.ic_location_off_white_24dp);
        showRationale();
        return this;
    }

    /**
     * Set location denied view parameters.
     *
     * @return Location permission view.
     */
    public LocationPermission setLocationDenied() {
        isLocationOff = false;
        // Set Icon and show rationale
        setIcon1(R.drawable.ic_location_on_white_24dp);
        showRationale();
        return this;
    }

    /**
     * @see CriticalPermissions#setHelp(int)
     */
    public LocationPermission setRationale(@StringRes int resId) {
        setHelp(resId);
        return this;
    }

    /**
     * @see CriticalPermissions#setHelp(int, Object...)
     */
    public LocationPermission setRationale(@StringRes int resId, @Nullable Object... args) {
        setHelp(resId, args);
        return this;
    }

    /**
     * @see CriticalPermissions#setHelp(String)
     */
    public LocationPermission setRationale(@NonNull String help) {
        setHelp(help);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleHelp(int)
     */
    @Override
    public LocationPermission setPreRationaleHelp(@StringRes int resId) {
        super.setPreRationaleHelp(resId);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleHelp(int, Object...)
     */
    @Override
    public LocationPermission setPreRationaleHelp(@StringRes int resId, @Nullable Object... args) {
        super.setPreRationaleHelp(resId, args);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleHelp(String)
     */
    @Override
    public LocationPermission setPreRationaleHelp(@NonNull String help) {
        super.setPreRationaleHelp(help);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleDismissAvailable(boolean)
     */
    @Override
    public LocationPermission setPreRationaleDismissAvailable(boolean dismissAvailable) {
        super.setPreRationaleDismissAvailable(dismissAvailable);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleTitle(int)
     */
    @Override
    public LocationPermission setPreRationaleTitle(@StringRes int titleRes) {
        super.setPreRationaleTitle(titleRes);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleTitle(String)
     */
    @Override
    public LocationPermission setPreRationaleTitle(@NonNull String title) {
        super.setPreRationaleTitle(title);
        return this;
    }

    /**
     * @see CriticalPermissions#setPreRationaleTitleAppearance(int)
     */
    @Override
    public LocationPermission setPreRationaleTitleAppearance(@StyleRes int resId) {
        super.setPreRationaleTitleAppearance(resId);
        return this;
    }

    /**
     * Set whether to use pre rationale if user didn't enable it before
     *
     * @param usePreRationale If true pre rationale will be shown if needed, otherwise denied view will be set.
     * @return Location permission view.
     */
    public LocationPermission setUsePreRationale(boolean usePreRationale) {
        // This is false unless set here. In that case request() never shows the pre-rationale and
        // goes straight to the denied or off views.
        this.usePreRationale = usePreRationale;
        return this;
    }

    /**
     * <p>Check and request location permission.</p>
     * <p>Use this method to request the permission. This method internally uses
     * {@link PermissionUtils#requestFineLocation(Fragment)} when suitable and will display
     * expanded permission view when needed.</p>
     *
     * @return True if permission already granted.
     */
    public boolean request() {
        // Get fragment
        final Fragment fragment = getFragment();
        // First we check if location is enabled
        if (!mPermissionUtils.isLocationEnabled()) {
            // This check comes before the grant check. A granted permission still returns false
            // while location services are off.
            Log.i(DTAG, "Location disabled");
            // Check that we have pre rationale enabled and that we haven't show it before
            if (usePreRationale && !mPermissionUtils.fineLocationRationaleShown()) {
                // Set Pre rationale view
                showPreRationale().expand();
            } else {
                // Set up location off view
                setLocationOff().expand();
            }
            // The caller gets false even when the permission is already granted, because location
            // itself is unavailable.
            return false;
        }

        // Check already granted fine location
        if (mPermissionUtils.hasFineLocationGranted()) {
            Log.i(DTAG, "Location permission granted");
            // Hide location view
            hide();
            // Return true to indicate job done
            return true;
        }

        // Check if user don't want to see the popup anymore
        if (mPermissionUtils.hasFineLocationNeverAsk(fragment)) {
            // This check comes before the pre-rationale check, so a "never ask" user always sees
            // the denied view, even if the pre-rationale has never been shown.
            Log.i(DTAG, "User asked to never request location permission");
            // Display view
            setLocationDenied().expand();
            return false;
        }

        // Check if we have previously shown pre rationale to user and if we want to use it
        if (usePreRationale && !mPermissionUtils.fineLocationRationaleShown()) {
            // This is reached only when location is on, the permission is not granted, and the
            // user has not chosen "never ask".
            Log.i(DTAG, "Showing Pre-Rationale");
            // Show pre rationale to user
            showPreRationale().expand();
            return false;
        }

        // Check if we should show rationale first => location denied
        if (mPermissionUtils.shouldShowFineLocationRationale(fragment)) {
            Log.i(DTAG, "Location permission rationale should be shown");
            // Set location denied view content and expand the view
            setLocationDenied().expand();
            return false;
        }

        // Ask for permission through Android request
        Log.i(DTAG, "Requesting location permission");
        // The outcome of the system dialog is not known at this point, so the method returns
        // false. The caller should call request() again once the result arrives.
        mPermissionUtils.requestFineLocation(fragment);
        return false;
    }

    /**
     * This method is internally called when pre rationale OK button has been clicked.
     * We set the pre rationale shown state to true and directly request for location permission.
     */
    private void onPermissionRequest() {
        // The pre-rationale is marked as shown before the fragment check. Even if the request
        // cannot be sent, the pre-rationale will not appear again.
        Log.i(DTAG, "PreRationale shown, requesting permission...");
        // Update pre rationale state
        mPermissionUtils.setFineLocationRationaleShown();
        // Get fragment
        final Fragment fragment = getFragment();
        if (fragment != null) {
            // Request fine location permission
            mPermissionUtils.requestFineLocation(fragment);
        } else {
            Log.w(DTAG, "Fragment not set, unable request permission");
        }
    }

    /**
     * Show App location settings.
     */
    private void showAppLocationSettings() {
        // Create Android intent
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" URI with this app's package name opens this app's own details page, where
        // its permissions can be changed.
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        // Get fragment
        if (getFragment() != null) {
            // Any Throwable from launching, such as no activity handling the intent, is caught, so
            // the view does not crash the host. Request code 0 is passed.
            try {
                // Send intent
                getFragment().startActivityForResult(intent, 0);
            } catch (Throwable e) {
                // Nowhere to send the intent
            }
        } else if (getActivity() != null) {
            try {
                // Send intent
                getActivity().startActivityForResult(intent, 0);
            } catch (Throwable e) {
                // Nowhere to send the intent
            }
        } else {
            Log.e(DTAG, "Request to get App location settings while fragment or activity not set!");
        }
    }

    /**
     * Show location menu settings in Android.
     */
    private void showMainLocationSettings() {
        // Create the intent
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Get fragment
        if (getFragment() != null) {
            // The fragment is tried first, so its onActivityResult receives the return from
            // settings. The activity is used only when no fragment is set.
            try {
                // Send intent
                getFragment().startActivityForResult(intent, 0);
            } catch (Throwable e) {
                // Nowhere to send the intent
                Log.e(DTAG, "Exception while launching settings", e);
            }
        } else if (getActivity() != null) {
            try {
                // Send intent
                getActivity().startActivityForResult(intent, 0);
            } catch (Throwable e) {
                // Nowhere to send the intent
                Log.e(DTAG, "Exception while launching settings", e);
            }
        } else {
            Log.e(DTAG, "Request to get App location settings while fragment or activity not set!");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final LocationPermission setListener(CriticalPermissionsListener listener) {
        // This function is final to avoid override it that would prevent location permission dialog to work.
        // It is empty to ensure the developer notice the override won't have effect.
        return this;
    }


}
