/*
 * Sign-up screen of the login flow that hands the form to a UISignUpController and reports success
 * to a sign-up listener found on the activity or parent fragment. Terms-of-use settings are stored
 * by setTermOfUse and handed to the controller only in onViewCreated, together with the two-step
 * flag and the user name from the base class. The controller follows this fragment's lifecycle: it
 * gets its listener and resumes in onResume, pauses in onPause, and is detached and destroyed in
 * onDestroy.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.view.UISignUpController;
import com.lanvalio.track.view.UISignupControllerListener;

public class UILoginSignup extends UILoginBase {
    private static final String                     DTAG = "UILoginSignin";

    /**
     * These terms-of-use values stay null or -1 until setTermOfUse is called, and they are read
     * only in onViewCreated.
     */
    private String                    mTermOfUseUrl      = null;
    private int                       mTermOfUseAlertRes = -1;
    private int                       mTermOfUseTextRes  = -1;
    private int                       mTermOfUSeDisclaimerRes = -1;
    private String[]                  mTermOfUseTextFmt  = null;
    private UISignUpController        mUISignupController = null;
    private UISignupListener          mListener           = null;

    private final UISignupControllerListener  mControllerListener = new UISignupControllerListener() {
        @Override
        public void onSignUpSucceeded(String user) {
            // The signed-up user name is not passed on; the listener only learns which fragment
            // succeeded.
            mListener.onSignupSucceeded(UILoginSignup.this);
        }

        @Override
        public void onSignupClose() {
            close();
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Log.i(DTAG, "onCreate()");

        mUISignupController = new UISignUpController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Log.i(DTAG, "onCreateView()");

        final View  layout = inflater.inflate(R.layout.login_signup, container, false);
        final View  form   = layout.findViewById(R.id.login_signup_form_container);

        UIUtils.offsetMarginTop(form, UIUtils.getStatusBarHeight(layout.getContext()));

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        Log.i(DTAG, "onViewCreated()");

        // The controller is bound to the view before it is configured, because each setter is
        // chained on the controller that onViewCreated returns.
        mUISignupController.onViewCreated(view)
                            .setUseTwoSteps(isUsingTwoStepsLogin())
                            .setTermOfUse(mTermOfUseUrl, mTermOfUSeDisclaimerRes, mTermOfUseAlertRes, mTermOfUseTextRes, mTermOfUseTextFmt)
                            .setUser(getUser());
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();

        final Fragment         parent     = getUIBaseController().getUIBaseFragmentManager()
                                                                 .findFragmentByTag(getUIBaseParentTag());

        checkParentInterface(parent, getActivity());

        UIUtils.setStatusBarColor(this, R.color.loginStatusBar);
        // mListener is resolved just above, before the controller gets its listener and resumes.
        mUISignupController.setListener(mControllerListener).onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        // The listener is cleared before the controller is destroyed, so no late callback reaches
        // this fragment.
        mUISignupController.setListener(null).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(DTAG, "onPause()");

        mUISignupController.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");

        super.onStop();
    }

    /**
     * Must be called before the view is created to take effect, because the values are applied
     * only in onViewCreated. Calling it with no format strings stores an empty array, and the
     * method returns this for chaining.
     */
    public UILoginSignup setTermOfUse(String url, int termOfUseDisclaimerRes, int termOfUseAlertRes, int termOfUseTextRes, String... fmt) {
        mTermOfUseUrl      = url;
        mTermOfUseTextFmt  = fmt;
        mTermOfUseAlertRes = termOfUseAlertRes;
        mTermOfUseTextRes  = termOfUseTextRes;
        mTermOfUSeDisclaimerRes = termOfUseDisclaimerRes;

        return this;
    }

    /**
     * Return the send view, if any
     *
     * @return the send view
     */
    @Override
    public View getSendView() {
        // The send view belongs to the controller's layout, so the request is delegated.
        return mUISignupController.getSendView();
    }

    /**
     * Check if Parent Interface is implemented
     */
    private void checkParentInterface(Fragment parent, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        // The activity is tried first, then the parent fragment; if neither implements
        // UISignupListener, a ClassCastException is thrown.
        try {
            mListener = (UISignupListener) activity;
        } catch (ClassCastException e) {
            if (parent == null) {
                throw new ClassCastException(activity.toString() + " must implement UISignupListener");
            } else {
                if (parent instanceof UISignupListener) {
                    mListener = (UISignupListener) parent;
                } else {
                    throw new ClassCastException(parent.toString() + " must implement UISigninListener");
                }
            }
        }
    }
}
