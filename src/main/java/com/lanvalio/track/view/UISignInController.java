/*
 * Drives a sign-in form hosted by a fragment: email and password fields, a send button, a
 * password-reset link and an optional bottom sheet that holds them. The host calls onViewCreated,
 * then onResume/onPause, then onDestroy; views bound in onViewCreated are used by every later
 * call. A send click or Enter key runs onLogin, which validates input, shows a progress dialog and
 * asks the cloud profiles manager for either a group check (two-step mode) or a profile fetch. The
 * registered profile and group listeners receive the results, dismiss the dialog, store or clear
 * the saved password and report to the UISigninControllerListener.
 */
package com.lanvalio.track.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.TextUtils;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.ManagedBottomSheetBehavior;
import com.lanvalio.cloud.CloudGroupEventListener;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfilesEventListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTrackersManager;

public class UISignInController {
    private final static String DTAG = "UISignInController";
    private final APPSettingsManager mSettings;
    private final Context mContext;
    private final NetworkController mNetworkController;
    private final KeyboardHeightProvider mKeyboardProvider;
    private final InputMethodManager imm;
    private final CloudProfilesManager mCloudProfilesManager;
    /**
     * When true, the first step sends only the email for a group check and the password field is
     * hidden; change it through setUseTwoSteps.
     */
    private boolean useTwoStepsLogin = false;
    /**
     * May stay null; every direct notification checks it before calling.
     */
    private UISigninControllerListener mListener = null;
    private TextInputEditText mEmailText;
    private TextInputEditText mPasswordText;
    private TextInputLayout mEmailTextWrapper;
    private TextInputLayout mPasswordTextWrapper;
    private FloatingActionButton mSendBtn;
    /**
     * Created in onViewCreated, shown by onLogin once the email passes its check, and dismissed by
     * the cloud callbacks or the empty-password path.
     */
    private ProgressDialog mLoginProgress;

    /**
     * Stays null when the layout has no sign-in container or its parent cannot host a bottom
     * sheet; onClose then reports to the listener instead of hiding a sheet.
     */
    private ManagedBottomSheetBehavior<View> mBottomsheetBehavior = null;

    /**
     * Needs the fragment to be attached, since its context and activity are read here; that
     * context is reused for every later toast and string lookup.
     */
    public UISignInController(Fragment parent) {
        mContext = parent.getContext();
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSettings = APPSettingsManager.getInstance(mContext);
        mCloudProfilesManager = CloudTrackersManager.getInstance(mContext).getCloudProfilesManager();
        mNetworkController = NetworkController.getInstance(mContext);
        mKeyboardProvider = new KeyboardHeightProvider(parent.getActivity());
    }

    public UISignInController onViewCreated(View view, Bundle savedState) {
        Log.i(DTAG, "onViewCreated()");
        // Posted to the view's queue so the keyboard provider starts once the view is attached and
        // has a window, not during view creation.
        view.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardProvider.start();
            }
        });
        final GenericSettings settings = mSettings.getSettings();

        // Handle the focus hack
        view.setOnTouchListener(mEditTextTouchListenerHack);

        // Bottom sheet
        final View container = view.findViewById(R.id.login_signin_container);
        // Layouts without this container skip the sheet setup entirely, leaving
        // mBottomsheetBehavior null.
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            try {
                // BottomSheetBehavior.from throws when the container's parent gives it no bottom
                // sheet behavior, and the cast fails when the behavior is not the managed
                // subclass; either way the catch leaves the sheet unused.
                mBottomsheetBehavior = (ManagedBottomSheetBehavior<View>) BottomSheetBehavior.from(container);
                mBottomsheetBehavior.setHideable(true);
                // The sheet starts hidden; showBottomSheet brings it up.
                mBottomsheetBehavior.setState(ManagedBottomSheetBehavior.STATE_HIDDEN);
                mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
            } catch (Throwable e) {
                Log.i(DTAG, "BottomSheet not support in this layout");
                mBottomsheetBehavior = null;
            }
            // Wired even when the sheet setup failed, so closing then falls through to the
            // listener.
            container.findViewById(R.id.login_signin_close).setOnClickListener(mOnClickListener);
            container.setOnTouchListener(mEditTextTouchListenerHack);
        }

        // Send button
        mSendBtn = view.findViewById(R.id.login_signin_send);
        // onPause, onLogin and the keyboard observer use mSendBtn without a null check, so the
        // layout must contain this button.
        mSendBtn.setOnClickListener(mOnClickListener);

        // Email edit text
        mEmailTextWrapper = view.findViewById(R.id.login_signin_email_wrapper);
        mEmailText = view.findViewById(R.id.login_signin_email);
        // Pre-fills the last saved username, which onLogin stores before every request.
        if (settings.isCloudUsernameValid()) {
            mEmailText.setText(settings.getCloudUsername());
        }
        mEmailText.addTextChangedListener(mEditTextWatcher);
        mEmailText.setOnKeyListener(mEnterKeyListener);

        // Password edit text
        mPasswordTextWrapper = view.findViewById(R.id.login_signin_password_wrapper);
        mPasswordText = view.findViewById(R.id.login_signin_password);

        mPasswordText.addTextChangedListener(mEditTextWatcher);
        mPasswordText.setOnKeyListener(mEnterKeyListener);
        // INVISIBLE rather than GONE keeps the hidden field's space, so the layout does not shift
        // between modes.
        mPasswordTextWrapper.setVisibility(useTwoStepsLogin ? View.INVISIBLE : View.VISIBLE);

        // Handle the "Forgot password" click listener.
        String resetMsg = mContext.getString(R.string.FORGOT_PASSWORD);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(resetMsg);
        // The URLSpan only gives the whole text link styling; no movement method is set, so the
        // tap reaches mOnClickListener, which opens the reset page.
        spanBuilder.setSpan(new URLSpan("#"), 0, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView forgotPasswordBtn = view.findViewById(R.id.login_signin_password_reset);
        forgotPasswordBtn.setText(spanBuilder, TextView.BufferType.SPANNABLE);
        forgotPasswordBtn.setOnClickListener(mOnClickListener);
        forgotPasswordBtn.setVisibility(useTwoStepsLogin ? View.INVISIBLE : View.VISIBLE);

        // Touching outside does not close it; in the normal flow the result callbacks or the
        // empty-password path dismiss it.
        mLoginProgress = new ProgressDialog(mContext);
        mLoginProgress.setCanceledOnTouchOutside(false);
        mLoginProgress.setIndeterminate(true);
        mLoginProgress.setMessage(mContext.getString(R.string.pref_sign_in));

        return this;
    }

    public UISignInController onResume() {
        Log.i(DTAG, "onResume()");
        // Keyboard changes are observed only while resumed; onPause detaches the observer.
        mKeyboardProvider.setKeyboardHeightObserver(mKeyboardObserver);
        // Register for the profile events
        CloudProfilesManager.registerProfilesEventListener(mCloudProfilesEventListener);
        // Registration happens on each resume, while unregistration happens only in onDestroy.
        CloudProfilesManager.registerGroupEventListener(mGroupListener);
        return this;
    }

    public UISignInController onPause() {
        Log.i(DTAG, "onPause()");
        // Undoes the lift applied by the keyboard observer, since the observer is detached next
        // and would not see the keyboard close.
        mSendBtn.setTranslationY(0);
        mKeyboardProvider.setKeyboardHeightObserver(null);
        return this;
    }

    public UISignInController onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // Closes the provider started in onViewCreated and removes the cloud listeners registered
        // in onResume.
        mKeyboardProvider.close();
        // Unregister for the profile events
        CloudProfilesManager.unregisterProfilesEventListener(mCloudProfilesEventListener);
        CloudProfilesManager.unregisterGroupEventListener(mGroupListener);

        return this;
    }

    /**
     * Callable before onViewCreated, which then applies the flag to the password field and reset
     * link; afterwards only the password field's visibility is updated here.
     */
    public UISignInController setUseTwoSteps(boolean use) {
        useTwoStepsLogin = use;
        if (mPasswordTextWrapper != null) {
            mPasswordTextWrapper.setVisibility(useTwoStepsLogin ? View.INVISIBLE : View.VISIBLE);
        }
        return this;
    }

    public UISignInController setListener(UISigninControllerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Requires a sheet set up by onViewCreated, as the behavior is used without a null check.
     * Making it non-hideable with a peek height equal to the display height keeps it from being
     * dragged away or collapsing smaller; reaching STATE_EXPANDED runs onBottomSheetExpanded,
     * which focuses the email field.
     */
    public UISignInController showBottomSheet() {
        mBottomsheetBehavior.setHideable(false);
        mBottomsheetBehavior.setPeekHeight(UIUtils.getDisplayHeightPixels());
        mBottomsheetBehavior.setState(ManagedBottomSheetBehavior.STATE_EXPANDED);
        return this;
    }

    /**
     * Same precondition as showBottomSheet; the sheet is made hideable first, because a
     * non-hideable sheet does not enter STATE_HIDDEN.
     */
    public UISignInController hideBottomSheet() {
        hideKeyboard();
        mBottomsheetBehavior.setHideable(true);
        mBottomsheetBehavior.setState(ManagedBottomSheetBehavior.STATE_HIDDEN);
        return this;
    }

    public View getSendView() {
        return mSendBtn;
    }

    /**
     * Only a focused field's window token is used, so nothing happens when neither field has
     * focus.
     */
    private void hideKeyboard() {
        if (mEmailText.isFocused()) {
            imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
        }
        if (mPasswordText.isFocused()) {
            imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
        }
    }

    /**
     * With a bottom sheet, closing only hides it and the listener is not told; without one,
     * onSigninClose lets the host remove the form.
     */
    private void onClose() {
        hideKeyboard();
        if (mBottomsheetBehavior != null) {
            hideBottomSheet();
        } else {
            if (mListener != null) {
                mListener.onSigninClose();
            }
        }
    }

    /**
     * Checks run in order: network, email format, then, in single-step mode, a non-empty password;
     * each failure returns before any request. Example: a valid email with an empty password in
     * single-step mode shows the dialog, dismisses it at once and marks the password field.
     */
    private void onLogin() {
        Log.i(DTAG, "Request to login");
        final String email = mEmailText.getText().toString();
        final String password = mPasswordText.getText().toString();

        hideKeyboard();

        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available for authentication");
            UIUtil.showToastNoNetwork(mContext);
            return;
        }
        if (!TextUtils.isEmailValid(email)) {
            Log.i(DTAG, "Trying to connect with invalid email");
            mEmailTextWrapper.setError(mContext.getString(R.string.INVALID_EMAIL));
            mEmailTextWrapper.setErrorEnabled(true);
            return;
        }
        mEmailTextWrapper.setError(null);
        // Drops any keyboard lift at once, since hideKeyboard was just called.
        mSendBtn.setTranslationY(0);
        mLoginProgress.show();
        // Two-step mode ignores the password and only asks whether the email's group exists; the
        // answer comes to mGroupListener.
        if (useTwoStepsLogin) {
            mSettings.setCloudUsername(email);
            mCloudProfilesManager.sendCheckGroup(email);
        } else {
            if (password.isEmpty()) {
                Log.i(DTAG, "Trying to connect with invalid password");
                mLoginProgress.dismiss();
                mPasswordTextWrapper.setError(mContext.getString(R.string.INCORRECT_PASSWORD));
                mPasswordTextWrapper.setErrorEnabled(true);
                return;
            }
            mPasswordTextWrapper.setError(null);
            mSettings.setCloudUsername(email);
            // The result arrives at mCloudProfilesEventListener, which stores the password only on
            // success.
            mCloudProfilesManager.sendProfilesFetch(email, password);
        }
    }

    /**
     * Handles a click on the password reset button.
     * Opens the registered browser.
     */
    private void onShowResetPassword(Context context) {
        Log.i(DTAG, "Request to reset password...");
        final Uri webpage = Uri.parse("https://cloud.example/password_reset/");
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
        // Skips the start when no activity handles the view intent, which would otherwise throw
        // ActivityNotFoundException.
        if (webIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(webIntent);
        }
    }

    /**
     * Validates the email and then the network, the opposite order to onLogin, before showing the
     * reset-by-email toast.
     */
    private void onPasswordResetConfirm() {
        Log.i(DTAG, "Password reset confirm");
        final String email = mEmailText.getText().toString();

        if (!TextUtils.isEmailValid(email)) {
            Log.i(DTAG, "Trying to connect with invalid email");
            mEmailTextWrapper.setError(mContext.getString(R.string.INVALID_EMAIL));
            mEmailTextWrapper.setErrorEnabled(true);
            return;
        }
        mEmailTextWrapper.setError(null);
        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available for authentication");
            UIUtil.showToastNoNetwork(mContext);
            return;
        }
        // Show the status
        Toast.makeText(mContext, mContext.getString(R.string.PASSWORD_RESET_BY_EMAIL), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when the sheet reaches STATE_EXPANDED, so the keyboard opens on the email field right
     * after showBottomSheet.
     */
    private void onBottomSheetExpanded(View bottomSheet) {
        mEmailText.requestFocus();
        imm.showSoftInput(mEmailText, 0);
    }

    private void onBottomSheetCollapsed(View bottomSheet) {

    }

    private void onBottomSheetHidden(View bottomSheet) {

    }

    private void onBottomSheetDragging(View bottomSheet, float slideOffset) {

    }

    /**
     * Dragging and settling states are not routed, while slide progress always goes to
     * onBottomSheetDragging.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    onBottomSheetExpanded(bottomSheet);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    onBottomSheetCollapsed(bottomSheet);
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    onBottomSheetHidden(bottomSheet);
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            onBottomSheetDragging(bottomSheet, slideOffset);
        }
    };
    private final KeyboardHeightObserver mKeyboardObserver = new KeyboardHeightObserver() {
        @Override
        public void onKeyboardHeightChanged(int height, int portraitHeight) {
            // Moves the button so it ends at -height, or back to zero when the keyboard closes.
            // Example: from 0 with a 600 px keyboard deltaY is -600; if the keyboard grows to 700
            // px, deltaY is -(700 - 600) = -100, reaching -700; on height 0 deltaY is +700, back
            // to 0.
            float currentY = mSendBtn.getTranslationY();
            float deltaY;
            if (height == 0) {
                deltaY = -currentY;
            } else {
                deltaY = -(height + currentY);
            }
            mSendBtn.animate().translationYBy(deltaY);
        }
    };
    private final View.OnKeyListener mEnterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on key release so one Enter press sends one login; returning false lets
            // the field still handle the key normally.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                    (event.getAction() == KeyEvent.ACTION_UP)) {
                onLogin();
            }
            return false;
        }
    };
    /**
     * Dispatches clicks on the sign-in views.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_signin_send:
                    onLogin();
                    break;
                case R.id.login_signin_close:
                    onClose();
                    break;
                case R.id.login_signin_password_reset:
                    onShowResetPassword(v.getContext());
                    break;
            }
        }
    };
    /**
     * Defines the focus hack that allows all the other elements to steal it from the focused
     * EditText element.
     */
    private final View.OnTouchListener mEditTextTouchListenerHack = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the touch be handled normally after the keyboard is closed.
            hideKeyboard();
            return false;
        }
    };
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clears the error on whichever field is being edited as soon as typing starts,
            // removing the message onLogin set.
            if (mEmailText.isFocused()) {
                mEmailTextWrapper.setErrorEnabled(false);
            }
            if (mPasswordText.isFocused()) {
                mPasswordTextWrapper.setErrorEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Listener for the cloud profile events
     */
    private CloudProfilesEventListener mCloudProfilesEventListener = new CloudProfilesEventListener() {
        @Override
        public void onProfilesFetched() {
            // Reads the password from the field at callback time, not at request time, and saves
            // it only after a successful fetch.
            mLoginProgress.dismiss();
            String password = mPasswordText.getText().toString();
            mSettings.setCloudPassword(password);
            if (mListener != null) {
                mListener.onSigninSucceeded();
            }
        }

        @Override
        public void onProfilesFetchAuthFailure() {
            Log.i(DTAG, "Login error: Authentication failure");
            // Each failure path here clears the saved password before reporting.
            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            {

                Toast.makeText(mContext, mContext.getString(R.string.EMAIL_OR_PASSWORD_INCORRECT), Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onSigninAuthFailure();
                }
            }
        }

        @Override
        public void onProfilesFetchServerError() {
            Log.i(DTAG, "Login error: Server error");
            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            notifyServerError();
        }

        @Override
        public void onInvalidCredentials(Object user) {
            // Only logged; it does not dismiss the progress dialog.
            Log.i(DTAG, "Invalid credentials: " + user);
        }

        @Override
        public void onProfilesFetchTimeout() {
            Log.i(DTAG, "Login error: Timeout");
            mSettings.setCloudPassword("");
            mLoginProgress.dismiss();
            notifyConnectionTimeout();
        }

        @Override
        public void onProfileCreated(CloudProfile profile) {

        }

        @Override
        public void onProfileUpdated(CloudProfile profile) {

        }

        @Override
        public void onServerTimeout(Object user) {

        }

        @Override
        public void onServerError(Object user) {

        }

        @Override
        public void onServerAuthFailure(Object user) {

        }

        @Override
        public void onProfileCreateTimeout() {

        }

        @Override
        public void onProfileCreateServerError() {

        }

        @Override
        public void onProfileCreateAuthFailure() {

        }

        @Override
        public void onDefaultProfileChanged(CloudProfile profile) {

        }

        @Override
        public void onDefaultProfileLogSendFailed(CloudProfile profile) {

        }

        @Override
        public void onDefaultProfileLogSent(CloudProfile profile) {

        }
    };
    /**
     * Each callback dismisses the progress dialog first, but acts further only in two-step mode
     * and when the reported user matches the email field, so answers for another email are
     * ignored.
     */
    private CloudGroupEventListener mGroupListener = new CloudGroupEventListener() {
        @Override
        public void onGroupExists(final String username) {
            Log.i(DTAG, "User exists: " + username);
            mLoginProgress.dismiss();
            if (useTwoStepsLogin && isCurrentUser(username)) {
                if (mListener != null) {
                    // The drawable must be Animatable or this cast throws. The 300 ms animation
                    // with translationXBy(0) moves nothing; it only times the drawable animation,
                    // and the listener is told 150 ms after it ends.
                    final Animatable anim = (Animatable) mSendBtn.getDrawable();
                    mSendBtn.animate()
                            .setDuration(300)
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    anim.start();
                                }
                            })
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mSendBtn.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onSigninUserExists(username);
                                        }
                                    }, 150);
                                }
                            })
                            .translationXBy(0)
                            .start();
                }
            }
        }

        @Override
        public void onServerTimeout(final Object user) {
            Log.i(DTAG, "Server timeout on " + user);
            mLoginProgress.dismiss();
            // The null check also gates the toast, so without a listener a timeout shows nothing.
            if (useTwoStepsLogin && isCurrentUser(user)) {
                if (mListener != null) {
                    notifyConnectionTimeout();
                }
            }
        }

        @Override
        public void onServerError(final Object user) {
            mLoginProgress.dismiss();
            // A server error for the current user is reported as a missing user after the same
            // send-button animation as onGroupExists; the String cast holds because isCurrentUser
            // matches only a String.
            if (useTwoStepsLogin && isCurrentUser(user)) {
                if (mListener != null) {
                    final Animatable anim = (Animatable) mSendBtn.getDrawable();
                    mSendBtn.animate()
                            .setDuration(300)
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    anim.start();
                                }
                            })
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mSendBtn.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onSigninUserMissing((String) user);
                                        }
                                    }, 150);
                                }
                            })
                            .translationXBy(0)
                            .start();
                }
            }
        }
    };

    /**
     * Compares against the trimmed field text, so a non-String user, or any difference other than
     * surrounding spaces, gives false.
     */
    private boolean isCurrentUser(Object user) {
        final String orig = mEmailText.getText().toString().trim();
        return (user instanceof String) && user.equals(orig);
    }

    /**
     * The toast is always shown; the listener is told only when set.
     */
    private void notifyConnectionTimeout() {
        Toast.makeText(mContext, mContext.getString(R.string.skype_status_login_failed_timeout), Toast.LENGTH_SHORT).show();
        if (mListener != null) {
            mListener.onSigninTimeout();
        }
    }

    private void notifyServerError() {
        Toast.makeText(mContext, mContext.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT).show();
        if (mListener != null) {
            mListener.onSigninServerError();
        }
    }
}
