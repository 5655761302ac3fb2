/*
 * Product-introduction screen of the login flow, with a button that opens the web store in an
 * external browser and a start button that hands control to a sign-in/sign-up listener. The
 * listener is found on every resume, from the activity or else the parent fragment. The start
 * button is also the send view reported to the base class.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;

public class UILoginProducts extends UILoginBase {
    private static final String             DTAG = "UILoginProducts";

    /**
     * Start button; onShowWebStore also uses it to reach a context.
     */
    private View                        mSendBtn = null;
    private UISigninSignupListener      mListener = null;
    private final View.OnClickListener  mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_products_webstore_btn:  onShowWebStore();                  break;
                // The start button calls the listener directly, relying on onResume having already
                // set it through checkParentInterface.
                case R.id.login_products_start_btn:     mListener.onSigninSignupStart(UILoginProducts.this);   break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Log.i(DTAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Log.i(DTAG, "onCreateView()");

        final View  view = inflater.inflate(R.layout.login_products, container, false);

        // Pushes the content below the status bar using the base-class helper.
        offsetStatusBar(view.findViewById(R.id.login_products_container));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        Log.i(DTAG, "onViewCreated()");

        mSendBtn = view.findViewById(R.id.login_products_start_btn);
        mSendBtn.setOnClickListener(mOnClickListener);

        view.findViewById(R.id.login_products_webstore_btn).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();

        final Fragment          parent     = getUIBaseController().getUIBaseFragmentManager()
                                                                  .findFragmentByTag(getUIBaseParentTag());

        checkParentInterface(parent, getActivity());
    }

    @Override
    public void onPause() {
        Log.i(DTAG, "onPause()");

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        super.onDestroy();
    }

    /**
     * Return the send view, if any
     *
     * @return the send view
     */
    @Override
    public View getSendView() {
        return mSendBtn;
    }

    /**
     * Open web store in external browser
     */
    private void onShowWebStore() {
        // The store address comes from a string resource, not from code.
        final String  url = getString(R.string.STORE_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Try to call intent
        if (intent.resolveActivity(mSendBtn.getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Check if Parent Interface is implemented
     */
    private void checkParentInterface(Fragment parent, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        // The activity is tried first, then the parent fragment; if neither implements
        // UISigninSignupListener, a ClassCastException is thrown.
        try {
            mListener = (UISigninSignupListener) activity;
        } catch (ClassCastException e) {
            if (parent == null) {
                throw new ClassCastException(activity.toString() + " must implement UISigninSignupListener");
            } else {
                if (parent instanceof UISigninSignupListener) {
                    mListener = (UISigninSignupListener) parent;
                } else {
                    throw new ClassCastException(parent.toString() + " must implement UISigninSignupListener");
                }
            }
        }
    }
}
