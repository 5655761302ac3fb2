package com.lanvalio.appkit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.R;
import com.lanvalio.appkit.permissions.PermissionUtils;

/**
 * A helper class, using {@link CriticalPermissions} that prompts the user to request CAMERA permission
 * Shows a pre-rationale sheet with information about permission request (options: make sheet non-closable via {@link #setPreRationaleDismissAvailable(boolean)})
 * Shows the settings option if permission is permanently denied (and pre-rationale)
 *
 * call {@link #request()} only onStart or onResume of your app/fragment and track its returned status to know whether to perform or not the action which requires the permission
 */
public class CameraPermission extends CriticalPermissions
{

    // Private Constant
    private static final String DTAG = "CameraPermission";

    // Private Members
    private final PermissionUtils mPermissionUtils;
    /**
     * Off by default, so request() goes straight to the system prompt unless
     * setUsePreRationale(true) was called.
     */
    private boolean usePreRationale = false;

    /**
     * {@inheritDoc}
     */
    public CameraPermission(Context c)
    {
        this(c, null);
    }

    /**
     * {@inheritDoc}
     */
    public CameraPermission(Context c, AttributeSet attrs)
    {
        this(c, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public CameraPermission(Context c, AttributeSet attrs, int defStyleAttr)
    {
        // Field initializers of this class, including mCriticalPermissionsListener, run only after
        // this super call returns, so the listener can be registered further down but not from the
        // parent constructor.
        super(c, attrs, defStyleAttr);

        mPermissionUtils = PermissionUtils.getInstance(c);

        // disable dismissAvailable
        setDismissAvailable(false);

        // set listener
        super.setListener(mCriticalPermissionsListener);
    }

    /**
     * Sets the CRITICAL Permission image
     * this method will also call showRationale()
     *
     * @return this
     *         Doesn't show pre-rationale.
     */
    public CameraPermission setCameraDenied()
    {
        // Returns this so request() can chain expand() after switching to the rationale.
        setIcon1(R.drawable.ic_camera_alt_white_24dp);

        // put the information panel on top
        showRationale();

        return this;
    }

    /**
     * set rationale for camera permission, id is from Strings.xml
     * see {@link #setHelp(int)}
     *
     * @param resId rationale message id
     * @return this
     */
    @SuppressWarnings("unused")
    public CameraPermission setRationale(int resId)
    {
        setHelp(resId);
        return this;
    }

    /**
     * set rationale for camera permission, id is from Strings.xml and parameters are strings
     * see {@link #setHelp(int, Object...)}
     *
     * @param resId rationale message id
     * @param formatArgs an array of format arguments to be inserted into the message
     * @return this
     */
    @SuppressWarnings("unused")
    public CameraPermission setRationale(int resId, Object... formatArgs)
    {
        setHelp(resId, formatArgs);
        return this;
    }

    /**
     * set rationale for camera permission
     * see {@link #setHelp(String)}
     *
     * @param help rationale message for camera permission
     * @return this
     */
    public CameraPermission setRationale(String help)
    {
        setHelp(help);
        return this;
    }

    /**
     * {@inheritDoc}
     * rationale message id is from Strings.xml
     * see {@link #setPreRationaleHelp(int)}
     */
    @Override
    public CameraPermission setPreRationaleHelp(int resId)
    {
        super.setPreRationaleHelp(resId);
        return this;
    }

    /**
     * {@inheritDoc}
     * rationale message id is from Strings.xml and parameters are strings
     * see {@link #setPreRationaleHelp(int, Object...)}
     */
    @Override
    public CameraPermission setPreRationaleHelp(int resId, Object... formatArgs)
    {
        super.setPreRationaleHelp(resId, formatArgs);
        return this;
    }

    /**
     * {@inheritDoc}
     * see {@link #setPreRationaleHelp(String)}
     */
    @Override
    public CameraPermission setPreRationaleHelp(String help)
    {
        super.setPreRationaleHelp(help);
        return this;
    }

    /**
     * Sets whether to show the Pre-Rationale
     *
     * @param usePreRationale true to show the pre-rationale
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CameraPermission setUsePreRationale(boolean usePreRationale)
    {
        this.usePreRationale = usePreRationale;
        return this;
    }

    /**
     * Requests for camera permission
     *
     * @return true when the permission is granted, false otherwise
     */
    public boolean request()
    {
        // if permission is granted : nothing to do and stop there
        boolean granted = false;

        // Set it with setFragment before calling; request() passes it to PermissionUtils without
        // checking for null.
        Fragment fragment = getFragment();

        // The order matters: a permanent denial is checked before the pre-rationale, so that user
        // sees the settings sheet rather than a request button that can no longer prompt.
        if( mPermissionUtils.hasCameraGranted() )
        {
            Log.i(DTAG, "Camera permission granted");
            granted = true;
            hide(); // hide when granted
        }
        else if( mPermissionUtils.hasCameraNeverAsk(fragment) )
        {
            Log.i(DTAG, "User asked to never request camera permission");
            // permission is denied: show the rationale now
            setCameraDenied().expand();
        }
        else if( usePreRationale && !mPermissionUtils.cameraRationaleShown() )
        {
            Log.i(DTAG, "Showing camera Pre-Rationale");
            // Returns false while the sheet is open; its request button calls onPermissionRequest,
            // which records the pre-rationale as shown so later calls skip this branch.
            showPreRationale().expand();
            // OnClick will trigger the "onPermissionsRequest"
        }
        else if( mPermissionUtils.shouldShowCameraRationale(fragment) )
        {
            Log.i(DTAG, "Camera permission rationale should be shown");
            // The rationale is shown instead of a system prompt; it can only lead on to the
            // settings button, because no listener callback here requests again.
            setCameraDenied().expand();
        }
        else // request permission to the system
        {
            Log.i(DTAG, "Requesting camera permission");
            // granted stays false here; a later request(), for example on resume, sees the user's
            // answer.
            mPermissionUtils.requestCamera(fragment);
        }

        return granted;
    }

    /**
     * Prevents setting another listener
     *
     * @param listener an instance of {@link CriticalPermissionsListener} (ignored)
     * @return this
     */
    @Override
    public final CameraPermission setListener(CriticalPermissionsListener listener)
    {
        // Final and ignores its argument, so the internal listener set in the constructor is the
        // only one ever used.
        return this;
    }

// L i s t e n e r

    /**
     * The listener to manage this view events
     */
    private final CriticalPermissionsListener mCriticalPermissionsListener = new CriticalPermissionsListener()
    {
        @Override
        void onPermissionsSettingsShow()
        {
            showAppCameraSettings();
        }

        @Override
        void onPermissionsRequest()
        {
            CameraPermission.this.onPermissionRequest();
        }
    };

    /**
     * the pre-rationale has been asked
     * the popup may be canceled : {@link #hide()}
     */
    private void onPermissionRequest()
    {
        // The flag is recorded before the null check, so even without a fragment the pre-rationale
        // is not shown again.
        Log.i(DTAG, "PreRationale shown, requesting permission...");

        // remember that the pre-rationale has been shown
        mPermissionUtils.setCameraRationaleShown();

        // ask for permission
        Fragment fragment = getFragment();

        if( fragment != null )
        {
            mPermissionUtils.requestCamera(fragment);
        }
        else
        {
            Log.w(DTAG, "Fragment not set, unable request permission");
        }
    }

    /**
     * Prompts the user to the system app settings
     */
    private void showAppCameraSettings()
    {
        // Opens this app's details page in system settings, addressed by a package Uri built from
        // getPackageName().
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getContext().getPackageName(), null));

        // may generate runtime exceptions on some devices
        if( this.getFragment() != null )
        {
            // The fragment takes precedence over the activity, and exceptions are swallowed, so
            // the user gets no feedback if no settings screen opens.
            try
            {
                getFragment().startActivityForResult(intent, 0);
            }
            catch( Throwable ignore )
            {
                // ignored
            }
        }
        else if( this.getActivity() != null )
        {
            try
            {
                getActivity().startActivityForResult(intent, 0);
            }
            catch( Throwable ignore )
            {
                // ignored
            }
        }
        else
        {
            Log.e(DTAG, "Request to get App camera settings while fragment or activity not set!");
        }
    }
}
