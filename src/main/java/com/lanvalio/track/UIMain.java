/*
 * Hosts the app's screens as child fragments, switching between login, the map and settings
 * screens, routing back presses, and reacting to cloud profile fetch results. mUICurrent tracks
 * the child shown now and is updated before every transaction, while mUIMap is created once and
 * reused. onCreate must fetch the shared managers and rebind restored children before
 * onViewCreated picks the first screen. Profile fetches start when the app returns to the
 * foreground, and their results come back through the fetch listener that is registered in
 * onResume and unregistered in onDestroy.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.cloud.CloudProfilesFetchListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.BundleKeys;

import java.util.Map;

/**
 * Returns itself from getUIBaseController, so it acts as the controller for its own child screens
 * and handles their show-child and back-to-parent requests.
 */
public class UIMain extends UIBase implements UIBase.UIBaseController, UILoginListener, UILogoutListener
{
    private static final String DTAG = "UIMain";

    /** Persisting app settings */
    private APPSettings mAppSettings = null;

    /** Network related controller */
    private NetworkController mNetworkController = null;

    /** Track profiles manager */
    private CloudProfilesManager mProfilesManager = null;

    /** Cloud track manager */
    private CloudTrackersManager mTrackersManager = null;

    /** Keep the current working UI for the application */
    private UIBase mUICurrent = null;

    /** Keep the map UI - It is recommended to not modify this directly */
    private UIMap mUIMap = null;

    /**
     * Results of profile fetches: a timeout is only logged, a server error is ignored, and an auth
     * failure goes to onProfilesAuthFailure.
     */
    private final CloudProfilesFetchListener mCloudProfilesFetchListener = new CloudProfilesFetchListener()
    {
        @Override
        public void onProfilesFetched()
        {
            Log.i(DTAG, "Profiles fetched...");

            // If no default profile exists, login is shown unless a login screen is already
            // current; in every other case the next step, fetching user options, runs. For
            // example, with the map current and no default profile, the user is sent to login.
            if (mTrackersManager.hasNoDefaultProfile() && isNotUILogin())
            {
                showUILogin();
            }
            else
            {
                mProfilesManager.fetchUserOptions();
            }
        }

        @Override
        public void onProfilesFetchTimeout()
        {
            Log.i(DTAG, "Profiles fetch timeout");
        }

        @Override
        public void onProfilesFetchAuthFailure()
        {
            onProfilesAuthFailure();
        }

        @Override
        public void onProfilesFetchServerError()
        {
            // Do nothing
        }
    };

    /**
     * Built enabled, so it takes every back press while registered; the system default never runs,
     * and the activity only closes when onBackPressed calls finish.
     */
    private final OnBackPressedCallback mOnBackedPressed = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Retrieves and persists a reference to app context and related objects
        Context context = requireContext();
        // Every manager comes from a singleton getInstance call, and the profiles manager is the
        // one owned by the trackers manager, so both see the same profile state.
        mAppSettings = APPSettingsManager.getInstance(context).getSettings();
        mNetworkController = NetworkController.getInstance(context);
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mProfilesManager = mTrackersManager.getCloudProfilesManager();

        // On recreation the fragment manager has already restored the child fragments, so the
        // fields are pointed at those instances rather than at new ones.
        if (savedInstanceState != null)
        {
            Log.i(DTAG, "Saved instance not null - Do not create fragments again");
            retrieveChildrenUIBase();
        }

        // Create the UI Map once
        if (mUIMap == null)
        {
            // Reached only when no restored UIMap was found, so there is at most one map per host.
            Log.i(DTAG, "Allocating new UIMap");
            mUIMap = UIBase.Allocate(UIMap.class, this);
        }

        // Attach a listener when the back button is pressed
        requireActivity().getOnBackPressedDispatcher().addCallback(mOnBackedPressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout provides the R.id.main container that onViewCreated fills with the
        // first screen.
        return inflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.i(DTAG, "onViewCreated()");

        if (savedInstanceState != null)
        {
            Log.i(DTAG, "Saved instance not null - Restore UICurrent...");
            retrieveChildrenUIBase();
            // A found current screen means the restored fragment manager already shows it, so no
            // replace transaction is needed.
            if (mUICurrent != null) return;
        }

        // The first screen is login when credentials are missing or when there is no default
        // profile, and otherwise the map.
        if (!mAppSettings.haveCloudCredentials())
        {
            Log.i(DTAG, "Launch UILogin - Invalid credentials");
            mUICurrent = UIBase.Allocate(UILogin.class, this);
        }
        else if (mTrackersManager.hasNoDefaultProfile())
        {
            Log.i(DTAG, "Launch UILogin - No default profile");
            mUICurrent = UIBase.Allocate(UILogin.class, this);
        }
        else
        {
            // Crash reports are tagged with the cloud username only on the path that goes straight
            // to the map.
            CrashCatcher crashCatcher = CrashCatcher.getInstance(getContext());
            crashCatcher.setAccessoryKey("Email", mAppSettings.getCloudUsername());
            mUICurrent = mUIMap;
        }

        // The first screen is not added to the back stack, so back never returns to an empty
        // container.
        FragmentTransaction fragmentTransaction = getUIBaseFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main, mUICurrent, mUICurrent.getUIBaseTag())
                           .commit();
    }

    @Override
    public void onResume()
    {
        Log.i(DTAG, "onResume()");
        super.onResume();

        // A tracker notification's data is moved from this fragment onto the map, and its key is
        // removed first so a later resume does not handle it again.
        if (BundleKeys.hasTrackerNotification(this))
        {
            Log.i(DTAG, "Handling user notification interaction...");
            String trackerKey = BundleKeys.getTrackerNotificationKey(this);
            Bundle trackerData = getBundle(trackerKey);
            removeKey(trackerKey);
            mUIMap.putBundle(trackerKey, trackerData);
        }

        if (BundleKeys.hasSupportFeedback(this))
        {
            // The flag is cleared before the screen opens, so the feedback screen appears once per
            // request.
            BundleKeys.setSupportFeedback(this, false);
            UISettingsFeedback uiSettingsFeedback = UIBase.Allocate(UISettingsFeedback.class, mUICurrent);
            onUIBaseShowChild(mUICurrent, uiSettingsFeedback);
        }

        // Registered on every resume and unregistered only in onDestroy.
        CloudProfilesManager.registerProfilesFetchListener(mCloudProfilesFetchListener);
    }

    @Override
    public void onDestroy()
    {
        Log.i(DTAG, "onDestroy()");
        CloudProfilesManager.unregisterProfilesFetchListener(mCloudProfilesFetchListener);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.i(DTAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onUIBaseEnterForeground()
    {
        performEnterForegroundTask();
    }

    @Override
    public void onLoginSucceeded(UILoginBase uiLoginBase, boolean installTracker)
    {
        Log.i(DTAG, "Login succeeded - Install Tracker: " + installTracker);
        FragmentManager fragmentManager = getUIBaseFragmentManager();

        // The map becomes current and gets the install flag before it replaces the login screen in
        // the login screen's own container. Without a back stack entry, back from the map cannot
        // return to login.
        mUICurrent = mUIMap;
        mUIMap.putBoolean("com.lanvalio.track.install", installTracker);
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.slide_in_left,
                                            R.anim.slide_out_right,
                                            0,
                                            0)
                       .replace(uiLoginBase.getId(), mUIMap, mUIMap.getUIBaseTag())
                       .commit();
    }

    @Override
    public void onLoginAuthFailure(UILoginBase uiLoginBase)
    {
        Log.i(DTAG, "Login auth failure...");
    }

    @Override
    public void onLoginCurrent(UILoginBase uiLoginBase)
    {
        Log.i(DTAG, "Current: " + uiLoginBase);
        // Login screens report themselves here, so isNotUILogin and back handling see that login
        // is shown.
        mUICurrent = uiLoginBase;
    }

    @Override
    public void onLogout()
    {
        Log.i(DTAG, "Request logout");
        // The profiles manager is logged out before the UI switches back to login.
        mProfilesManager.logout();
        showUILogin();
    }

    /**
     * Back handling depends on the current screen. The tracker-add screen goes back to its parent
     * when its own handler does not consume the press. The map closes the activity when it does
     * not consume it, and any login screen always closes it. Any other screen placed in a
     * container (id > 0) returns to its parent, and a null or unplaced screen does nothing.
     */
    private void onBackPressed()
    {
        boolean releaseUIMain = false;
        if (mUICurrent instanceof UISettingsTrackerAdd)
        {
            releaseUIMain = !((UISettingsTrackerAdd) mUICurrent).onBackPressed();
            if (releaseUIMain)
            {
                onUIBaseBackToParent(mUICurrent);
                return;
            }
        }
        else if (mUICurrent instanceof UIMap)
        {
            releaseUIMain = !((UIMap) mUICurrent).onBackPressed();
        }
        else if (mUICurrent instanceof UILoginBase)
        {
            releaseUIMain = true;
        }
        else if (mUICurrent != null && mUICurrent.getId() > 0)
        {
            onUIBaseBackToParent(mUICurrent);
        }

        if (releaseUIMain) requireActivity().finish();
    }

    @Override
    public void onUIBaseShowChild(UIBase parent, UIBase child)
    {
        onUIBaseShowChild(parent, child, null);
    }

    @Override
    public void onUIBaseShowChild(UIBase parent, UIBase child, Map<View, String> sharedElemMap)
    {
        // With no transitions set on the child, default slide animations are used; with any
        // transition set, those transitions and any shared elements are used instead.
        boolean useDefaultMethod = false;
        FragmentManager fragmentManager = getUIBaseFragmentManager();

        Log.i(DTAG, "PARENT UI " + parent + " request to show CHILD " + child);
        mUICurrent = child;
        if (child.getExitTransition()    == null &&
            child.getEnterTransition()   == null &&
            child.getSharedElementEnterTransition()  == null &&
            child.getSharedElementReturnTransition() == null &&
            child.getReenterTransition() == null &&
            child.getReturnTransition()  == null)
        {
            useDefaultMethod = true;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (useDefaultMethod)
        {
            // The back stack entry is named with the child's tag, which retrieveChildrenUIBase
            // later uses to find the current screen after recreation.
            fragmentTransaction.addToBackStack(child.getUIBaseTag())
                               .setCustomAnimations(R.anim.slide_in_right,
                                                    R.anim.slide_out_left,
                                                    R.anim.slide_in_left,
                                                    R.anim.slide_out_right)
                               .replace(parent.getId(), child, child.getUIBaseTag())
                               .commit();
        }
        else
        {
            // Check if there is any shared element
            if (sharedElemMap != null && !sharedElemMap.isEmpty())
            {
                for (Map.Entry<View, String> map: sharedElemMap.entrySet())
                {
                    fragmentTransaction.addSharedElement(map.getKey(), map.getValue());
                }
                // Shared element transitions between fragments need reordering allowed.
                fragmentTransaction.setReorderingAllowed(true);
            }

            fragmentTransaction.addToBackStack(child.getUIBaseTag())
                               .replace(parent.getId(), child, child.getUIBaseTag())
                               .commit();
        }
    }

    @Override
    public void onUIBaseBackToParent(UIBase child)
    {
        FragmentManager fragmentManager = getUIBaseFragmentManager();
        // The parent is found by the tag the child recorded; if it is gone, the map takes its
        // place.
        Fragment parent = fragmentManager.findFragmentByTag(child.getUIBaseParentTag());

        if (parent == null)
        {
            Log.w(DTAG, "PARENT UIBase is NULL - REPLACE WITH: " + mUIMap);
            parent = mUIMap;
        }

        Log.i(DTAG, "CHILD UI " + child + " request to go back to PARENT " + parent);
        mUICurrent = (UIBase) parent;
        // popBackStack only queues the pop, so the replace below is committed after it and puts
        // the parent into the child's container.
        fragmentManager.popBackStack();
        fragmentManager.beginTransaction()
                       .replace(child.getId(), parent)
                       .commit();
    }

    @Override
    public FragmentManager getUIBaseFragmentManager()
    {
        return getChildFragmentManager();
    }

    /**
     * Rebinds mUIMap and mUICurrent to the instances the fragment manager restored after
     * recreation, because the old references may point to stale objects.
     */
    private void retrieveChildrenUIBase()
    {
        FragmentManager fragmentManager = getUIBaseFragmentManager();

        // Check if UIMap exists in case it is not defined as current
        UIMap uiMap = (UIMap) fragmentManager.findFragmentByTag(UIMap.class.getName());
        if (uiMap != null)
        {
            Log.i(DTAG, "Reset new instance of UIMap - " + uiMap);
            mUIMap = uiMap;
            // The restored map gets this host as its parent again.
            mUIMap.setUIBaseParentTag(this);
        }
        else
        {
            Log.i(DTAG, "Use old instance of UIMap " + mUIMap);
        }

        // Try to find the current (mUICurrent) UIBase in the fragment manager
        if (mUICurrent == null || mUICurrent.getUIBaseTag() == null)
        {
            // With no usable current screen, the top back stack entry name (a child tag) finds it.
            // With an empty back stack, the map is used only if it already sits in a container.
            if (fragmentManager.getBackStackEntryCount() > 0)
            {
                // Get last UIBase working with
                Log.i(DTAG, "Fallback to get current UIBase by inspecting back stack");
                String backEntryName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                Log.i(DTAG, "Last entry name: " + backEntryName);

                if (backEntryName != null && !backEntryName.isEmpty())
                {
                    mUICurrent = (UIBase) fragmentManager.findFragmentByTag(backEntryName);
                }
            }
            else
            {
                Log.i(DTAG, "Fallback to get current UIBase by checking UIMap/UILogin");
                if (mUIMap != null && mUIMap.getId() > 0)
                {
                    mUICurrent = mUIMap;
                }
            }
        }
        else
        {
            // A known tag lets the restored instance with that tag replace the stale reference; if
            // none is found, the old one is kept.
            UIBase uiBaseRetrieved = (UIBase) fragmentManager.findFragmentByTag(mUICurrent.getUIBaseTag());
            if (uiBaseRetrieved != null)
            {
                Log.i(DTAG, "Reset new instance of UICurrent");
                mUICurrent = uiBaseRetrieved;
            }
            else
            {
                Log.i(DTAG, "Use old instance of UICurrent");
            }
        }

        Log.i(DTAG, "UICurrent found: " + mUICurrent);
    }

    /**
     * Does nothing unless the current screen sits in a container. Otherwise it pops one back stack
     * entry, removes every fragment except the current one, and then puts a new login screen into
     * the current screen's container.
     */
    private void showUILogin()
    {
        Log.i(DTAG, "Showing UILogin...");
        FragmentManager fragmentManager = getUIBaseFragmentManager();

        // Check current UI is not nulled
        if (mUICurrent != null && mUICurrent.getId() > 0)
        {
            // Force remove them all & back to UILogin page
            UILogin uiLogin = UIBase.Allocate(UILogin.class, this);
            fragmentManager.popBackStack();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment: fragmentManager.getFragments())
            {
                if (fragment == null) continue;
                if (!fragment.equals(mUICurrent))
                {
                    Log.i(DTAG, "Removing " + fragment);
                    fragmentTransaction.remove(fragment);
                }
            }

            fragmentTransaction.replace(mUICurrent.getId(), uiLogin, uiLogin.getUIBaseTag())
                               .commit();
            mUICurrent = uiLogin;
        }
    }

    private void onProfilesAuthFailure()
    {
        Log.i(DTAG, "Profiles fetch auth failure");

        // Login is forced only when there is no default profile and the sign-in screen is not
        // already showing.
        if (mTrackersManager.hasNoDefaultProfile())
        {
            if (!(mUICurrent instanceof UILoginSignin)) showUILogin();
        }
    }

    private void performEnterForegroundTask()
    {
        Log.i(DTAG, "onEnterForeground()");

        // Only runs with stored credentials, no login screen showing and a network available; the
        // result comes back through mCloudProfilesFetchListener.
        if (mAppSettings.haveCloudCredentials() && isNotUILogin() && mNetworkController.networkAvailable())
        {
            // Network is available, so force retrieve updates
            final String username = mAppSettings.getCloudUsername();
            final String password = mAppSettings.getCloudPassword();
            mProfilesManager.sendProfilesFetch(username, password);
        }
    }

    private boolean isNotUILogin()
    {
        // A null current screen also counts as not being login.
        return !(mUICurrent instanceof UILoginBase);
    }

    @Override
    public UIBase.UIBaseController getUIBaseController()
    {
        return this; // View it as a controller since we want to handle fragments
    }
}
