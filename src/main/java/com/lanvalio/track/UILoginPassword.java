/*
 * Password step of the login flow: a fragment that reads a password and checks that the network is
 * up and the password is not empty. It then asks the cloud profiles manager to fetch profiles with
 * the user name from the base class and that password. Results come back later through
 * mCloudProfilesEventListener, which dismisses the progress dialog and then either stores the
 * password and tells the sign-in listener, or clears the stored password and shows an error. That
 * listener is registered in onResume and removed only in onDestroy. The keyboard observer that
 * lifts the send button is attached in onResume and detached in onPause.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfilesEventListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.KeyboardHeightObserver;
import com.lanvalio.track.view.KeyboardHeightProvider;

public class UILoginPassword extends UILoginBase {
    private static final String          DTAG = "UILoginPassword";

    /**
     * Set on every resume by checkParentInterface; it is null if the activity is null at that
     * moment, because casting null does not throw, and onProfilesFetched checks for that case.
     */
    private UISigninListener      mListener        = null;
    /**
     * Built in onViewCreated and shown by onLogin. Each of the four profile-fetch result callbacks
     * dismisses it, and onLogin dismisses it at once for an empty password.
     */
    private ProgressDialog        mLoginProgress   = null;
    private APPSettingsManager    mSettings        = null;
    private TextInputEditText     mPasswordText    = null;
    private TextInputLayout       mPasswordTextWrapper = null;
    private View                  mSendBtn         = null;
    private InputMethodManager    imm;
    private CloudProfilesManager  mCloudProfilesManager    = null;
    private KeyboardHeightProvider mKeyboardProvider = null;
    private NetworkController     mNetworkController = null;

    /**
     * One listener is shared by the send button, the close button and the forgot-password text,
     * and it dispatches on the clicked view's id.
     */
    private final View.OnClickListener mOnClickListener      = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_password_close: close();                                           break;
                case R.id.login_password_send:  onLogin();                                         break;
                case R.id.login_password_password_reset: onShowResetPassword(v.getContext());      break;
            }
        }
    };
    /**
     * Caution: this is a UI hack, hides the keyboard when the user touches outside the edit text
     */
    private final View.OnTouchListener  mEditTextTouchListenerHack = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // hideKeyboard acts only while the password field has focus, so touches elsewhere on
            // the root view are harmless when the keyboard is already closed.
            hideKeyboard();

            // Returning false leaves the touch unconsumed, so normal touch handling still runs
            // after the keyboard is hidden.
            return false;
        }
    };
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The error is cleared only when the user edits a focused field, so text set while the
            // field is unfocused keeps any error shown.
            if (mPasswordText.isFocused()) {
                mPasswordTextWrapper.setErrorEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) { }
    };
    private final KeyboardHeightObserver mKeyboardObserver    = new KeyboardHeightObserver() {
        @Override
        public void onKeyboardHeightChanged(int height, int orientation) {
            final float  startPos = mSendBtn.getTranslationY();
            // The button ends at minus the keyboard height, or back at zero when the keyboard
            // closes. Example: at translation 0 with height 800, endPos is -800 and the button
            // ends at -800; when height later reports 0, startPos is -800, endPos is 800 and it
            // returns to 0.
            final float  endPos   = (height == 0 ? -startPos : -(height + startPos));

            mSendBtn.animate()
                    .translationYBy(endPos);
        }
    };
    private final View.OnKeyListener    mEnterKeyListener   = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of Enter starts a login, so one press sends one request; returning
            // false still lets the field handle the key itself.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                onLogin();
            }

            return false;
        }
    };
    /**
     * Listener on cloud profiles events
     */
    private CloudProfilesEventListener    mCloudProfilesEventListener = new CloudProfilesEventListener() {
        @Override
        public void onProfilesFetchServerError() {
            Log.i(DTAG, "Login error: Server error");

            // Each fetch failure clears the stored cloud password before dismissing the progress,
            // so a failed attempt leaves no saved password.
            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            notifyServerError();
        }

        @Override
        public void onProfilesFetchAuthFailure() {
            Log.i(DTAG, "Login error: Authentication failure");

            final Context context = mPasswordText.getContext();

            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            // An authentication failure is shown inline under the field, while server errors and
            // timeouts are reported as toasts.
            mPasswordTextWrapper.setError(context.getString(R.string.INCORRECT_PASSWORD));
            mPasswordTextWrapper.setErrorEnabled(true);
        }

        @Override
        public void onProfilesFetchTimeout() {
            Log.i(DTAG, "Login error: Timeout");

            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            notifyConnectionTimeout();
        }

        @Override
        public void onProfilesFetched() {
            mLoginProgress.dismiss();

            // Store the password in the settings if all is fine
            final String  passwd = mPasswordText.getText().toString();

            mSettings.setCloudPassword(passwd);

            // Guards against the null listener left by checkParentInterface when no activity was
            // available.
            if (mListener != null) {
                mListener.onSigninSucceeded(UILoginPassword.this);
            }
        }

        // Profile creation, update, generic server and default-profile events are not acted on by
        // this screen; only invalid credentials are logged.
        @Override
        public void onProfileCreated(CloudProfile profile) {

        }

        @Override
        public void onProfileCreateServerError() {

        }

        @Override
        public void onProfileCreateAuthFailure() {

        }

        @Override
        public void onProfileCreateTimeout() {

        }

        @Override
        public void onProfileUpdated(CloudProfile profile) {

        }

        @Override
        public void onServerError(Object o) {

        }

        @Override
        public void onServerAuthFailure(Object o) {

        }

        @Override
        public void onServerTimeout(Object o) {

        }

        @Override
        public void onInvalidCredentials(Object o) {
            Log.i(DTAG, "Invalid credentials: " + o);
        }

        @Override
        public void onDefaultProfileChanged(CloudProfile cloudProfile) {

        }

        @Override
        public void onDefaultProfileLogSent(CloudProfile cloudProfile) {

        }

        @Override
        public void onDefaultProfileLogSendFailed(CloudProfile cloudProfile) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstance);

        final Context   context = getContext();

        // These services are gathered once here; onViewCreated, onLogin and the callbacks use them
        // without null checks.
        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mKeyboardProvider = new KeyboardHeightProvider(getActivity());
        mSettings = APPSettingsManager.getInstance(context);
        mCloudProfilesManager = CloudTrackersManager.getInstance(context)
                                                    .getCloudProfilesManager();
        mNetworkController = NetworkController.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        Log.i(DTAG, "onCreateView()");

        final View  layout = inflater.inflate(R.layout.login_password, container, false);
        final View  form   = layout.findViewById(R.id.login_password_form_container);

        // Shifts the form's top margin by the status bar height so it starts below the bar.
        UIUtils.offsetMarginTop(form, UIUtils.getStatusBarHeight(layout.getContext()));

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        Log.i(DTAG, "onViewCreated()");

        final Context      context = view.getContext();

        // Starting the keyboard provider is posted to the UI queue, so it runs after onViewCreated
        // returns instead of during view setup.
        view.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardProvider.start();
            }
        });
        // A touch on the root view outside the field hides the keyboard.
        view.setOnTouchListener(mEditTextTouchListenerHack);
        mSendBtn = view.findViewById(R.id.login_password_send);
        mSendBtn.setOnClickListener(mOnClickListener);

        view.findViewById(R.id.login_password_close).setOnClickListener(mOnClickListener);

        mPasswordTextWrapper = (TextInputLayout)view.findViewById(R.id.login_password_password_wrapper);
        mPasswordText = (TextInputEditText)view.findViewById(R.id.login_password_password);
        mPasswordText.addTextChangedListener(mEditTextWatcher);
        mPasswordText.setOnKeyListener(mEnterKeyListener);

        final String    forgot_pwd = context.getString(R.string.FORGOT_PASSWORD);
        URLSpan         link = new URLSpan("#");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(forgot_pwd);
        // The span covers the whole string and gives it link styling; taps go to mOnClickListener,
        // which opens the reset page through onShowResetPassword.
        builder.setSpan(link, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView    forgot_password = (TextView)view.findViewById(R.id.login_password_password_reset);

        forgot_password.setText(builder, TextView.BufferType.SPANNABLE);
        forgot_password.setOnClickListener(mOnClickListener);

        // Create the login progress
        mLoginProgress = new ProgressDialog(context);
        // Taps outside the dialog do not dismiss it while a fetch is pending.
        mLoginProgress.setCanceledOnTouchOutside(false);
        mLoginProgress.setIndeterminate(true);
        mLoginProgress.setMessage(context.getString(R.string.pref_sign_in));
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();

        // The parent fragment is looked up by the tag from the base controller and may be null.
        final Fragment         parent     = getUIBaseController().getUIBaseFragmentManager()
                                                                 .findFragmentByTag(getUIBaseParentTag());

        checkParentInterface(parent, getActivity());

        // The listener stays registered through pauses until onDestroy, so a result that arrives
        // while paused is still handled.
        CloudProfilesManager.registerProfilesEventListener(mCloudProfilesEventListener);
        mKeyboardProvider.setKeyboardHeightObserver(mKeyboardObserver);
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        CloudProfilesManager.unregisterProfilesEventListener(mCloudProfilesEventListener);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(DTAG, "onPause()");

        // The observer is detached next, so no height-0 callback would bring the button back; the
        // translation is reset here instead.
        mSendBtn.setTranslationY(0.f);
        mKeyboardProvider.setKeyboardHeightObserver(null);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void close() {
        // The keyboard is hidden before the base class closes the screen, while the field still
        // holds focus.
        hideKeyboard();

        super.close();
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

    private void hideKeyboard() {
        if (mPasswordText.isFocused()) {
            imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
        }
    }
    /**
     * Open the page to reset the user password
     */
    private void onShowResetPassword(Context context) {
        Log.i(DTAG, "Request to reset password...");

        Intent  intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud.tracker.example/password_reset/"));

        // The page opens only if some activity can handle the intent; otherwise nothing happens.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
    /**
     * Login in configured profile
     */
    private void onLogin() {
        Log.i(DTAG, "Request to login");

        final Context   context = mPasswordText.getContext();
        final String    user    = getUser();
        final String    pass    = mPasswordText.getText().toString();

        // The keyboard is hidden before the network check, so it closes even when the login is
        // refused.
        hideKeyboard();

        // Make sure we have a valid network
        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available for authentication");
            UIUtil.showToastNoNetwork(context);

            return;
        }

        // The keyboard has just been hidden, so the send button is put back to its resting place.
        mSendBtn.setTranslationY(0.0f);
        mLoginProgress.show();

        // An empty password is rejected locally and no request is sent.
        if (pass.isEmpty()) {
            // TODO: check method to validate password
            Log.i(DTAG, "Trying to connect with invalid password");

            mLoginProgress.dismiss();
            mPasswordTextWrapper.setError(context.getString(R.string.INCORRECT_PASSWORD));
            mPasswordTextWrapper.setErrorEnabled(true);
        } else {
            mPasswordTextWrapper.setError(null);
            // The user name is saved before the request; the password is saved only in
            // onProfilesFetched.
            mSettings.setCloudUsername(user);
            // The outcome arrives through mCloudProfilesEventListener, not as a return value.
            mCloudProfilesManager.sendProfilesFetch(user, pass);
        }
    }
    /**
     * Notify user about connection timeout
     */
    private void notifyConnectionTimeout() {
        final Context    context = mPasswordText.getContext();
        Toast.makeText(context, context.getString(R.string.skype_status_login_failed_timeout), Toast.LENGTH_SHORT).show();
    }
    /**
     * Notify user about a server error
     */
    private void notifyServerError() {
        final Context    context = mPasswordText.getContext();

        Toast.makeText(context, context.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT).show();
    }
    /**
     * Check if Parent Interface is implemented
     */
    private void checkParentInterface(Fragment parent, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        // The activity is tried first; the parent fragment is used only if that cast fails, and a
        // ClassCastException is thrown when neither implements UISigninListener.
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
