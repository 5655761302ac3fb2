/*
 * Sign-in screen of the login flow that hands the form and its logic to a UISignInController and
 * forwards the controller's results to a sign-in listener found on the activity or parent
 * fragment. The fragment drives the controller through its own lifecycle. The controller is
 * created in onCreate, bound to the view in onViewCreated, given the listener and resumed in
 * onResume, paused in onPause, and detached and destroyed in onDestroy.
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
import com.lanvalio.track.view.UISignInController;
import com.lanvalio.track.view.UISigninControllerListener;

public class UILoginSignin extends UILoginBase {
    private static final String                     DTAG = "UILoginSignin";

    private UISignInController          mUISigninController = null;
    private UISigninListener            mListener           = null;

    private final UISigninControllerListener    mControllerListener = new UISigninControllerListener() {
        @Override
        public void onSigninSucceeded() {
            // Success, existing-user and missing-user results are passed on with this fragment, so
            // the listener knows which screen reported them.
            mListener.onSigninSucceeded(UILoginSignin.this);
        }

        // Auth failure, server error and timeout do nothing at this level, and the fragment stays
        // open.
        @Override
        public void onSigninAuthFailure() { }

        @Override
        public void onSigninServerError() { }

        @Override
        public void onSigninTimeout() { }

        @Override
        public void onSigninUserExists(String user) {
            mListener.onSigninUserExists(UILoginSignin.this, user);
        }

        @Override
        public void onSigninUserMissing(String user) {
            mListener.onSigninUserMissing(UILoginSignin.this, user);
        }

        @Override
        public void onSigninClose() {
            close();
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Log.i(DTAG, "onCreate()");

        // The two-step flag is set when the controller is created and again after the view is
        // bound.
        mUISigninController = new UISignInController(this)
                                        .setUseTwoSteps(isUsingTwoStepsLogin());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Log.i(DTAG, "onCreateView()");

        final View  layout = inflater.inflate(R.layout.login_signin, container, false);
        final View  form   = layout.findViewById(R.id.login_signin_form_container);

        UIUtils.offsetMarginTop(form, UIUtils.getStatusBarHeight(layout.getContext()));

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        Log.i(DTAG, "onViewCreated()");

        // onViewCreated returns the controller, so the two-step flag is re-applied once the view
        // exists.
        mUISigninController.onViewCreated(view, savedState)
                .setUseTwoSteps(isUsingTwoStepsLogin());
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();

        final Fragment         parent     = getUIBaseController().getUIBaseFragmentManager()
                                                                 .findFragmentByTag(getUIBaseParentTag());

        checkParentInterface(parent, getActivity());

        UIUtils.setStatusBarColor(this, R.color.loginStatusBar);
        // mListener is resolved just above, before the controller gets its listener and resumes,
        // so forwarded results have a target.
        mUISigninController.setListener(mControllerListener)
                           .onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        // The listener is cleared before the controller is destroyed, so no callback reaches this
        // fragment during teardown.
        mUISigninController.setListener(null).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(DTAG, "onPause()");

        mUISigninController.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");

        super.onStop();
    }

    /**
     * Return the send view, if any
     *
     * @return the send view
     */
    @Override
    public View getSendView() {
        // The send view belongs to the controller's layout, so the request is delegated.
        return mUISigninController.getSendView();
    }

    /**
     * Check if Parent Interface is implemented
     */
    private void checkParentInterface(Fragment parent, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        // The activity is tried first, then the parent fragment; if neither implements
        // UISigninListener, a ClassCastException is thrown.
        try {
            mListener = (UISigninListener) activity;
        } catch (ClassCastException e) {
            if (parent == null) {
                throw new ClassCastException(activity.toString() + " must implement UISigninListener");
            } else {
                if (parent instanceof UISigninListener) {
                    mListener = (UISigninListener) parent;
                } else {
                    throw new ClassCastException(parent.toString() + " must implement UISigninListener");
                }
            }
        }
    }
}
