/*
 * Login screen fragment whose two buttons open either a two-step sign-in screen or a sign-up
 * screen, swapping each into this fragment's container with slide transitions and a back-stack
 * entry. It also listens to those child screens and routes their results to a password screen, a
 * sign-up screen carrying the user, or a fresh sign-in screen. A child reporting success only sets
 * mLoginSucceeded and closes itself. The next onResume then picks or creates a tracker profile,
 * makes it the default and, after a delay, tells the host UILoginListener. Profile-creation
 * results arrive through a listener registered in onResume and removed in onDestroy.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cloud.CloudDeviceRegInfo;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfileCreateListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.cloud.CloudTrackersManager;

public class UILogin extends UILoginBase
        implements UISignupListener, UISigninListener, UISigninSignupListener {

    private static final String DTAG = UILogin.class.getSimpleName();
    /**
     * Obtained in onCreate from the trackers manager and used after login to look up, create,
     * update and select the default profile.
     */
    private CloudProfilesManager mCloudProfilesManager;
    private ImageView mConnectionStatusAvatar = null;
    private ViewGroup mControlsContainer = null;
    private ViewGroup mConnectionStatusContainer = null;
    private ViewGroup mConnectionBtnContainer = null;
    private View mSendBtn = null;
    private View mJoinBtn = null;
    private View mView = null;
    /**
     * Set by onSigninSucceeded or onSignupSucceeded while a child screen is on top, then consumed
     * and cleared in the next onResume, so success handling runs once this fragment is visible
     * again.
     */
    private boolean mLoginSucceeded = false;
    /**
     * Resolved in onAttach from the activity or the parent fragment; the navigation methods and
     * notifyLoginSucceeded call it without a null check, so they rely on onAttach having set it.
     */
    private UILoginListener mUILoginListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);
        CloudTrackersManager trackersManager = CloudTrackersManager.getInstance(getContext());
        mCloudProfilesManager = trackersManager.getCloudProfilesManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.login, container, false);
        View root = view.findViewById(R.id.ui_login_container);
        offsetStatusBar(root);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");
        mView = view;
        mControlsContainer = view.findViewById(R.id.login_controls_container);
        mConnectionBtnContainer = view.findViewById(R.id.login_connection_btn_container);
        mConnectionStatusContainer = view.findViewById(R.id.login_connection_status_container);
        mConnectionStatusAvatar = view.findViewById(R.id.login_connection_status_avatar);
        mSendBtn = view.findViewById(R.id.login_start_btn);
        // Both buttons share one listener that dispatches on the clicked view's id.
        mSendBtn.setOnClickListener(mOnClickListener);
        mJoinBtn = view.findViewById(R.id.login_join_btn);
        mJoinBtn.setOnClickListener(mOnClickListener);
        // Starts with the buttons shown and the status avatar hidden; showLoginSucceededHelp
        // reverses this state.
        showConnectionBtn();
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();
        mView.postDelayed(() -> {
            int color = R.color.loginStatusBar;
            UIUtils.setStatusBarColor(UILogin.this, color);
        }, 250);
        // Registered before the success check below, so the results of a createTrackerProfile call
        // made from it can reach this fragment.
        CloudProfilesManager.registerProfileCreateEventListener(mCloudProfileCreateListener);
        // The flag is cleared whether or not it was set, so a later resume does not redo the
        // profile setup.
        if (mLoginSucceeded) {
            onLoginSucceeded();
        }
        mLoginSucceeded = false;
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // Unregistered here to match the registration done in onResume, so profile events stop
        // reaching this fragment once it is destroyed.
        CloudProfilesManager.unregisterProfileCreateEventListener(mCloudProfileCreateListener);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        Activity activity = getActivity();
        // Must run before any navigation, because every onStart and signin callback calls
        // mUILoginListener.
        checkParentInterface(parent, activity);
    }

    @Override
    public void onUIBaseEnterForeground() {
        performEnterForegroundTask();
    }

    @Override
    public View getSendView() {
        return mSendBtn;
    }

    private void notifyLoginSucceeded() {
        // Reads the flag that onSigninSignupStart stores, so the host can tell whether login went
        // through that path.
        final boolean isInstall = getBoolean("com.lanvalio.track.install");
        // The host is told one second later, on the view's handler; the status animation started
        // by showLoginSucceededHelp plays in the meantime.
        mView.postDelayed(() -> mUILoginListener.onLoginSucceeded(this, isInstall), 1000L);
    }

    /**
     * The first profile that is either a tracker or named "auto_tracker" wins. If none matches, a
     * new profile is created and the host is told later through onUIProfileCreated. A matching
     * profile named "auto_tracker" that is not a tracker is first retyped and sent as an update.
     * Any other match is used as is. For example, with profiles [A named "auto_tracker" of another
     * type, B a tracker], the loop stops at A, retypes it and makes it the default.
     */
    private void onLoginSucceeded() {
        Log.i(DTAG, "Login succeeded");
        showLoginSucceededHelp();
        CloudProfile trackerProfile = null;
        for (CloudProfile profile : mCloudProfilesManager.getProfiles()) {
            if (CloudTrackersManager.isTrackerProfile(profile) ||
                    (profile.getName() != null &&
                            profile.getName().equals("auto_tracker"))) {
                trackerProfile = profile;
                break;
            }
        }
        // No notification here: it waits for the create listener's onProfileCreated callback.
        if (trackerProfile == null) {
            createTrackerProfile();
        } else if ("auto_tracker".equals(trackerProfile.getName()) &&
                !CloudTrackersManager.isTrackerProfile(trackerProfile)) {
            updateTrackerProfile(trackerProfile);
            mCloudProfilesManager.setDefaultProfile(trackerProfile);
            mCloudProfilesManager.fetchUserOptions();
            notifyLoginSucceeded();
        } else {
            Log.i(DTAG, "Tracker profile: " + trackerProfile);
            mCloudProfilesManager.setDefaultProfile(trackerProfile);
            mCloudProfilesManager.fetchUserOptions();
            notifyLoginSucceeded();
        }
    }

    private void onUIProfileCreated(CloudProfile profile) {
        Log.i(DTAG, "Default Profile selected " + profile);
        // Profiles of another type are ignored, which leaves the status view showing and the host
        // unnotified.
        if (!profile.isOfType("tracker")) {
            Log.w(DTAG, "Invalid profile type created");
            return;
        }
        mCloudProfilesManager.setDefaultProfile(profile);
        mCloudProfilesManager.fetchUserOptions();
        notifyLoginSucceeded();
    }

    private void createTrackerProfile() {
        Log.i(DTAG, "Creating tracker profiles...");
        // The profile gets both the "tracker" type and the "auto_tracker" name, so either test in
        // onLoginSucceeded finds it on a later login; its display name is the device model.
        CloudProfile profile = new CloudProfile().setType("tracker")
                .setName("auto_tracker")
                .setSIPDisplayName(CloudDeviceRegInfo.getModel())
                .setDefault(true);
        mCloudProfilesManager.createProfile(profile);
    }

    private void updateTrackerProfile(CloudProfile profile) {
        Log.i(DTAG, "Updating tracker: " + profile);
        profile.setType("tracker");
        mCloudProfilesManager.sendProfileUpdate(profile);
    }

    private void performEnterForegroundTask() {
        Log.i(DTAG, "onEnterForeground()");
    }

    /**
     * The send button is registered as a shared element under its transition name, so it moves
     * into the sign-in screen while this screen slides out. The host learns the new current screen
     * before the commit. replace(getId()) swaps into the container that holds this fragment, and
     * the back-stack entry, tagged with the child's tag, lets Back return here.
     */
    private void onStartLogin() {
        UILoginSignin uiLoginSignin = Allocate(UILoginSignin.class, this);
        uiLoginSignin.setUseTwoSteps(true);
        TransitionInflater inflater = TransitionInflater.from(getContext());
        View currentView = getSendView();
        Transition exitTransition = inflater.inflateTransition(android.R.transition.slide_left);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        uiLoginSignin.setExitTransition(exitTransition);
        uiLoginSignin.setEnterTransition(enterTransition);
        uiLoginSignin.setSharedElementEnterTransition(sharedTransition);

        mUILoginListener.onLoginCurrent(uiLoginSignin);
        FragmentManager fm = getFragmentManager();
        // Reordering is allowed because the fragment manager needs it to run shared-element
        // transitions.
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addToBackStack(uiLoginSignin.getUIBaseTag())
                .addSharedElement(currentView, currentView.getTransitionName())
                .replace(getId(), uiLoginSignin, uiLoginSignin.getUIBaseTag());
        transaction.commit();
    }

    /**
     * Same pattern as onStartLogin but opens the product list and registers no shared element.
     */
    private void onStartJoin() {
        UILoginProducts uiProductList = Allocate(UILoginProducts.class, this);
        uiProductList.setUseTwoSteps(true);
        TransitionInflater inflater = TransitionInflater.from(mSendBtn.getContext());
        Transition exitTransition = inflater.inflateTransition(android.R.transition.slide_left);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        uiProductList.setExitTransition(exitTransition);
        uiProductList.setEnterTransition(enterTransition);
        uiProductList.setSharedElementEnterTransition(sharedTransition);

        mUILoginListener.onLoginCurrent(uiProductList);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addToBackStack(uiProductList.getUIBaseTag())
                .replace(getId(), uiProductList, uiProductList.getUIBaseTag());
        transaction.commit();
    }

    /**
     * Unlike onStartLogin, the sign-up screen gets neither the two-step flag nor a shared element.
     */
    private void onStartSignUp() {
        UILoginSignup uiLoginSignup = Allocate(UILoginSignup.class, this);
        TransitionInflater inflater = TransitionInflater.from(mSendBtn.getContext());
        Transition exitTransition = inflater.inflateTransition(android.R.transition.slide_left);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        uiLoginSignup.setExitTransition(exitTransition);
        uiLoginSignup.setEnterTransition(enterTransition);
        uiLoginSignup.setSharedElementEnterTransition(sharedTransition);

        mUILoginListener.onLoginCurrent(uiLoginSignup);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addToBackStack(uiLoginSignup.getUIBaseTag())
                .replace(getId(), uiLoginSignup, uiLoginSignup.getUIBaseTag());
        transaction.commit();
    }

    private void onShowResetPassword(Context context) {
        Log.i(DTAG, "Request to reset password...");
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://accounts.example/password_reset/"));
        // The intent is started only if some activity resolves it, which avoids an
        // ActivityNotFoundException when no app can handle the link.
        if (i.resolveActivity(context.getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * The 350 ms Fade on the controls container animates the visibility swap below. Both buttons
     * are disabled so no second login starts. The avatar animation, if the drawable is Animatable,
     * is posted with the same 350 ms delay so it starts as the fade ends.
     */
    private void showLoginSucceededHelp() {
        final int duration = 350;
        Transition transition = new Fade().setDuration(duration);
        TransitionManager.beginDelayedTransition(mControlsContainer, transition);
        mSendBtn.setClickable(false);
        mSendBtn.setEnabled(false);
        mJoinBtn.setClickable(false);
        mJoinBtn.setEnabled(false);
        mConnectionStatusContainer.bringToFront();
        mControlsContainer.requestLayout();
        mControlsContainer.invalidate();
        mConnectionBtnContainer.setVisibility(View.INVISIBLE);
        mConnectionStatusContainer.setVisibility(View.VISIBLE);
        Drawable drawable = mConnectionStatusAvatar.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            Runnable r = animatable::start;
            mConnectionStatusContainer.postDelayed(r, duration);
        }
    }

    /**
     * Used at view creation and after each profile-create failure, so the user can retry.
     */
    private void showConnectionBtn() {
        mSendBtn.setClickable(true);
        mSendBtn.setEnabled(true);
        mJoinBtn.setClickable(true);
        mJoinBtn.setEnabled(true);
        mConnectionBtnContainer.bringToFront();
        mControlsContainer.requestLayout();
        mControlsContainer.invalidate();
        mConnectionStatusContainer.setVisibility(View.INVISIBLE);
        mConnectionBtnContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The activity is tried first. If it does not implement the listener, the parent fragment is
     * used, but only when it is a UIBaseController; otherwise a ClassCastException names whichever
     * object had to implement it.
     */
    private void checkParentInterface(Fragment parent, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");
        try {
            mUILoginListener = (UILoginListener) activity;
        } catch (ClassCastException ex) {
            if (parent == null) {
                throw new ClassCastException(activity.toString() + " must implement UILoginListener");
            }
            if (parent instanceof UIBaseController) {
                mUILoginListener = (UILoginListener) parent;
            } else {
                throw new ClassCastException(parent.toString() + " must implement UILoginListener");
            }
        }
    }

    /**
     * If the calling screen has left the foreground, the whole activity is finished instead of
     * navigating. Otherwise the caller is replaced in its own container by a password screen
     * carrying the user, with the caller's send view as the shared element. This transaction adds
     * no back-stack entry of its own.
     */
    @Override
    public void onSigninUserExists(UILoginBase uiLoginBase, String user) {
        Log.i(DTAG, "Signin user exists: " + user);
        if (!uiLoginBase.isInForeground()) {
            Log.i(DTAG, "We are no longer in foreground...");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        UILoginPassword uiLoginPassword = Allocate(UILoginPassword.class, this);
        uiLoginPassword.setUser(user);
        final View currentView = uiLoginBase.getSendView();
        TransitionInflater inflater = TransitionInflater.from(mSendBtn.getContext());
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        Transition parentTransition = inflater.inflateTransition(android.R.transition.slide_left);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        uiLoginPassword.setEnterTransition(enterTransition);
        uiLoginPassword.setExitTransition(enterTransition);
        uiLoginPassword.setSharedElementEnterTransition(sharedTransition);
        // The caller slides left while the password screen slides in from the right.
        uiLoginBase.setExitTransition(parentTransition);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addSharedElement(currentView, currentView.getTransitionName())
                .replace(uiLoginBase.getId(), uiLoginPassword, uiLoginPassword.getUIBaseTag());
        transaction.commit();
    }

    /**
     * A user with no account gets a two-step sign-up screen prefilled with that user, plus
     * terms-of-use texts whose format is filled with the long tracker name; the foreground check
     * matches onSigninUserExists.
     */
    @Override
    public void onSigninUserMissing(UILoginBase uiLoginBase, String user) {
        Log.i(DTAG, "Signin user missing: " + user);
        if (!uiLoginBase.isInForeground()) {
            Log.i(DTAG, "We are no longer in foreground...");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        Context context = mSendBtn.getContext();
        String deviceName = context.getString(R.string.TRACKER_NAME_LONG);
        UILoginSignup uiLoginSignup = Allocate(UILoginSignup.class, this);
        uiLoginSignup.setUseTwoSteps(true).setUser(user);
        uiLoginSignup.setTermOfUse("https://www.vendor.example/legal/terms",
                R.string.TRACKER_USAGE_DISCLAIMER,
                R.string.ACCEPT_TERMS_OF_USE_ALERT,
                R.string.ACCEPT_TERMS_OF_USE_FMT, deviceName);
        final View currentView = uiLoginBase.getSendView();
        TransitionInflater inflater = TransitionInflater.from(context);
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        uiLoginSignup.setEnterTransition(enterTransition);
        uiLoginSignup.setSharedElementEnterTransition(sharedTransition);
        uiLoginSignup.setExitTransition(enterTransition);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addSharedElement(currentView, currentView.getTransitionName())
                .replace(uiLoginBase.getId(), uiLoginSignup, uiLoginSignup.getUIBaseTag());
        transaction.commit();
    }

    @Override
    public void onSigninSignupStart(UILoginBase uiLoginBase) {
        if (!uiLoginBase.isInForeground()) {
            Log.i(DTAG, "We are no longer in foreground...");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        UILoginSignin uiLoginSignin = Allocate(UILoginSignin.class, this);
        uiLoginSignin.setUseTwoSteps(true);
        // Stored before navigating so that notifyLoginSucceeded later reports isInstall as true.
        putBoolean("com.lanvalio.track.install", true);
        final View currentView = uiLoginBase.getSendView();
        TransitionInflater inflater = TransitionInflater.from(mSendBtn.getContext());
        Transition enterTransition = inflater.inflateTransition(android.R.transition.slide_right);
        Transition sharedTransition = inflater.inflateTransition(android.R.transition.move);
        uiLoginSignin.setExitTransition(enterTransition);
        uiLoginSignin.setEnterTransition(enterTransition);
        uiLoginSignin.setSharedElementEnterTransition(sharedTransition);

        mUILoginListener.onLoginCurrent(uiLoginSignin);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction()
                .setReorderingAllowed(true)
                .addSharedElement(currentView, currentView.getTransitionName())
                .replace(uiLoginBase.getId(), uiLoginSignin, uiLoginSignin.getUIBaseTag());
        transaction.commit();
    }

    /**
     * Only flags success and closes the child; profile selection waits until onResume runs on this
     * fragment.
     */
    @Override
    public void onSigninSucceeded(UILoginBase uiLoginBase) {
        mLoginSucceeded = true;
        uiLoginBase.close();
    }

    @Override
    public void onSignupSucceeded(UILoginSignup uiLoginSignup) {
        mLoginSucceeded = true;
        uiLoginSignup.close();
    }

    /**
     * Ids other than the two buttons fall through and do nothing.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.login_join_btn:
                onStartSignUp();
                break;
            case R.id.login_start_btn:
                onStartLogin();
                break;
        }
    };

    /**
     * Receives the outcome of createTrackerProfile. Every failure restores the buttons so login
     * can be retried. Server errors and timeouts also show a toast; auth failures do not.
     */
    private final CloudProfileCreateListener mCloudProfileCreateListener = new CloudProfileCreateListener() {

        @Override
        public void onProfileCreated(CloudProfile profile) {
            onUIProfileCreated(profile);
        }

        @Override
        public void onProfileCreateServerError() {
            Log.i(DTAG, "Profile create server error");
            showConnectionBtn();
            Context context = mView.getContext();
            Toast.makeText(context, context.getString(R.string.SERVER_CONNECT_FAILED), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProfileCreateAuthFailure() {
            Log.i(DTAG, "Profile create auth failure");
            showConnectionBtn();
        }

        @Override
        public void onProfileCreateTimeout() {
            Log.i(DTAG, "Profile create timeout");
            showConnectionBtn();
            Context context = mView.getContext();
            Toast.makeText(context,
                    context.getString(R.string.skype_status_login_failed_timeout),
                    Toast.LENGTH_SHORT).show();
        }
    };
}
