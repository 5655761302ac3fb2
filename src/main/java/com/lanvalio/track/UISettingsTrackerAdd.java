package com.lanvalio.track;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerCountries;
import com.lanvalio.track.cloud.CloudTrackerCountry;
import com.lanvalio.track.cloud.CloudTrackerUsageMeta;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerCountriesObserver;
import com.lanvalio.track.model.TrackerSetupModel;
import com.lanvalio.track.model.TrackerSetupState;
import com.lanvalio.track.model.TrackerSetupStateObserver;
import com.lanvalio.track.model.TrackerUpdateModel;
import com.lanvalio.track.setup.TrackerSetupController;
import com.lanvalio.track.view.HProgressIndeterminateController;
import com.lanvalio.track.view.TrackerLocationPermission;
import com.lanvalio.track.view.UISettingsTrackerAddCtl;
import com.lanvalio.track.view.UISettingsTrackerAddCtlListener;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Fragment that drives adding a tracker. It covers permission, Bluetooth discovery, cloud
 * registration, country and usage choice, and the update and setup progress, mostly by reacting to
 * TrackerSetupModel states.
 */
public class UISettingsTrackerAdd extends UIBase implements UISettingsTrackerUsageListener {

    private static final String DTAG = "UISettingsTrackerAdd";

    /**
     * These values are read only by the switch in showStatusHelp.
     */
    private static final int PROGRESS_TYPE_NONE = 0;
    private static final int PROGRESS_TYPE_DETERMINATE = 1;
    private static final int PROGRESS_TYPE_INDETERMINATE = 2;

    /**
     * This annotation carries no value list, so it does not restrict progressType. Values other
     * than the three constants take the default branch of the switch.
     */
    private @interface ProgressType {}

    //
    //  Location permission holder
    //
    private TrackerLocationPermission mPermissionsController = null;

    //  Cloud trackers manager
    private CloudTrackersManager mTrackersManager;

    //
    //  Network controller
    //
    private NetworkController mNetworkController;

    //
    //  View controller
    //
    private UISettingsTrackerAddCtl mTrackerAddController = null;

    //
    //  Tracker setup controller
    //
    private TrackerSetupController mTrackerSetupController = null;

    //
    //  Tracker setup model
    //
    private TrackerSetupModel mTrackerSetup = null;

    //  Tracker usages details retrieval flag
    private boolean mTrackerUsageEditing = false;

    /* Indeterminate progress */
    private final HProgressIndeterminateController mIndeterminateProgressCtl = new HProgressIndeterminateController();

    //
    // View containers
    //
    private ViewGroup mHelpContainer;                      //  Root help container

    //
    // It is a container for the adding help ;
    // container shows : "Tracker detected at S/N...." with an Add button
    //
    private View mHelpCloudAddContainer;
    private TextView mHelpCloudAddText;
    private View mHelpAddBtn;
    private ImageView mHelpTrackerAvatar;

    //
    //  It is a container for the status help ;
    //  help to show a title (tracker status) icon (avatar) and optionally a progress
    //

    private View mHelpStatusContainer;
    private TextView mHelpStatusSubtitle;
    private TextView mHelpStatusTitle;
    private ImageView mHelpStatusAvatar;

    private View mHelpStatusProgressContainer;
    private View mHelpStatusProgressIndeterminate;
    private ImageView mHelpStatusProgressLevel;

    //
    //  Callback when the "Add" button has been clicked
    //
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the add button is handled; clicks from any other view are ignored.
            if (id == R.id.settings_add_tracker_help_cloud_add_btn) {
                onTrackerRegisterStart();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final FragmentActivity activity = requireActivity();
        // The singletons get the application context. The activity itself reaches only
        // TrackerSetupController, as its second argument.
        final Context context = activity.getApplicationContext();

        //  Retrieve cloud trackers manager
        mTrackersManager = CloudTrackersManager.getInstance(context);

        //  Retrieve network controller
        mNetworkController = NetworkController.getInstance(context);

        //
        //  Retrieve tracker setup model initial value from parent
        //
        mTrackerSetup = Providers.of(this).get(TrackerSetupModel.class);

        //  Setup view controller API
        if (mTrackerAddController == null) {
            // Created once per fragment instance and kept for later views.
            mTrackerAddController =
                new UISettingsTrackerAddCtl(this)
                    .setStatusBarDefaultColor(R.color.colorStatusBarLight);
        }

        // TrackerSetupController observes the activity's lifecycle, not the fragment's. It stays
        // registered past this fragment unless onDestroy removes it.
        if (mTrackerSetupController == null) {

            TrackerUpdateModel tracker_update_model = Providers.of(this).get(TrackerUpdateModel.class);

            //
            //  Create an instance of tracker setup controller
            //
            mTrackerSetupController = new TrackerSetupController(context, activity, mTrackerSetup, tracker_update_model);

            //
            //  Bind TrackerSetupController with current activity
            //
            activity.getLifecycle().addObserver(mTrackerSetupController);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.settings_tracker_add, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        //  Get location permission holder
        mPermissionsController = view.findViewById(R.id.settings_add_tracker_location_permission);

        //
        //  Setup location permission controller
        //
        mPermissionsController
            .setFragment(this)
            .setStatusBarDefaultColor(R.color.colorStatusBarLight)  //  Tell setter how to set color whatever permissions are or not granted
            .offsetStatusBar();                                     //  Leave room for the status bar

        //  Pass the view to the view controller
        mTrackerAddController.onViewCreated(view, savedInstanceState);

        // The replace in onUsageSelected destroys this view. When the view is recreated while a
        // usage is still being edited, the controller shows the usages page again. This must
        // follow mTrackerAddController.onViewCreated.
        if( mTrackerUsageEditing ) {
            mTrackerAddController.showCurrentUsages();
        }

        //
        //  Retrieve "progress" container
        //
        mHelpContainer = view.findViewById(R.id.settings_add_tracker_help_container);

        //
        //  Getting "Status" container reference
        //
        mHelpStatusContainer = mHelpContainer.findViewById(R.id.settings_add_tracker_help_status_container);
        mHelpStatusTitle = mHelpStatusContainer.findViewById(R.id.settings_add_tracker_help_status_title);
        mHelpStatusSubtitle = mHelpStatusContainer.findViewById(R.id.settings_add_tracker_help_status_subtitle);
        mHelpStatusAvatar = mHelpStatusContainer.findViewById(R.id.settings_add_tracker_help_status_avatar);

        //
        //  Getting Status progress container
        //
        mHelpStatusProgressContainer = mHelpStatusContainer.findViewById(R.id.settings_add_tracker_help_status_progress_container);
        mHelpStatusProgressIndeterminate = mHelpStatusContainer.findViewById(R.id.progress_indeterminate_horizontal);
        mHelpStatusProgressLevel = mHelpStatusContainer.findViewById(R.id.settings_add_tracker_help_status_progress_level);
        // The indeterminate controller works on the progress container; showStatusHelp starts and
        // stops it.
        mIndeterminateProgressCtl.onViewCreated(mHelpStatusProgressContainer, savedInstanceState);

        // Store tracker avatar ImageView
        mHelpTrackerAvatar = view.findViewById(R.id.tracker_logo);

        //
        //  Getting "Add" container reference
        //
        mHelpCloudAddContainer = view.findViewById(R.id.settings_add_tracker_help_cloud_container);
        mHelpCloudAddText = view.findViewById(R.id.settings_add_tracker_help_cloud_name);
        mHelpAddBtn = view.findViewById(R.id.settings_add_tracker_help_cloud_add_btn);
        mHelpAddBtn.setOnClickListener(mOnClickListener);

        //
        //  I am interested getting notified about a fully discovered Tracker
        //
        mTrackerSetup.observe(this, mTrackerSetupStateObserver);

        //
        //  Get related tracker countries
        //
        mTrackerSetup.observe(this, mTrackerCountriesObserver);
    }

    @Override
    public void onResume()
    {
        Log.i(DTAG, "onResume()");
        super.onResume();

        //  Set status bar color
        setStatusBarColor(R.color.colorStatusBarLight);

        //
        //  Any missing permission? then simply wait for resuming until permissions are granted
        //
        if( ! mPermissionsController.request() ) {
            // When request() returns false, onResume ends here: the listener is not attached, the
            // screen is not kept on and no state is checked. Those steps run on the resume that
            // follows the grant.
            Log.i(DTAG, "Location permission not yet granted");
            return;
        }

        //  Keep screen on
        keepScreenStateOn();

        //  Notify controller we've finished the attachment process
        mTrackerAddController
            .setListener(mAddControllerListener)
            .onResume();

        //
        //  If it turns out we denied installation then stop everything now
        //
        if( mTrackerSetup.hasRegisterDenied() ) {
            // The checks run in this order and only the first match acts. The four terminal errors
            // leave the flow, while an update error keeps the page.
            Log.i(DTAG, "Register denied...");
            onUIBaseBackToParent();
        }
        //
        //  If it turns out the tracker is of a non supported country then finish
        //
        else if( mTrackerSetup.hasCountryError() ) {
            Log.i(DTAG, "Country not supported...");
            onUIBaseBackToParent();
        }
        //  Bluetooth adapter problem, let's abort by now
        else if( mTrackerSetup.hasBluetoothError() ) {
            Log.i(DTAG, "Bluetooth Error...");
            onUIBaseBackToParent();
        }
        //  Network problem, let's abort by now
        else if( mTrackerSetup.hasNetworkError() ) {
            Log.i(DTAG, "Network Error...");
            onUIBaseBackToParent();
        }
        else if( mTrackerSetup.hasUpdateError() ) {
            // Unlike the errors above, an update failure stays on this page and offers the retry
            // button.
            showUpdateFailed();
        }
        else if( mTrackerUsageEditing ) {
            // This is reached when coming back from the usage page. mTrackerUsageEditing was set
            // in onUsageSelected, and onTrackerUsageFinished clears it and starts setup.
            onTrackerUsageFinished();
        }
    }

    @Override
    public void onPause()
    {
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
        // releaseScreenStateOn runs even when onResume returned early and keepScreenStateOn was
        // never called.
        Log.i(DTAG, "onDestroy()");

        //  Release screen state
        releaseScreenStateOn();

        //  Destroy the controller
        if( mTrackerAddController != null ) {
            // The listener is cleared before the controller is destroyed, so the controller keeps
            // no callback into this fragment.
            mTrackerAddController
                .setListener(null)
                .onDestroy();
        }

        //
        //  Unsubscribe observer
        //
        if( mTrackerSetup != null ) {
            // Both observers are removed here, even if onCancel already removed the state
            // observer.
            mTrackerSetup.removeObserver(mTrackerSetupStateObserver);
            mTrackerSetup.removeObserver(mTrackerCountriesObserver);
        }

        //
        //  Release tracker setup controller binding
        //
        if( mTrackerSetupController != null ) {

            //
            //  Remove it from activity
            //
            requireActivity().getLifecycle().removeObserver(mTrackerSetupController);

            //  Destroy the controller
            mTrackerSetupController.onDestroy();
        }

        // requireActivity above must run before this call. onDestroy precedes detach, so the
        // activity is still reachable there.
        super.onDestroy();
    }

    /**
     * Handle back event and be aware about what to do according to current state.
     * @return true when the event as been consumed.
     */
    boolean onBackPressed() {

        //  Get a handle to the fragment manager
        FragmentManager fm = getFragmentManager();
        // Without a fragment manager the event is not consumed and the setup is not cancelled.
        if( fm == null ) {
            return false;
        }

        boolean consumed = false;

        // Entry names come from addToBackStack(details.getUIBaseTag()) in onUsageSelected, where
        // the same string is also the fragment tag. The top entry's name therefore finds the usage
        // page.
        final int count = fm.getBackStackEntryCount();
        if( count > 0 ) {

            //  Get a handle to current page
            FragmentManager.BackStackEntry be = fm.getBackStackEntryAt(count - 1);
            // findFragmentByTag may return null. A null base fails the instanceof test below and
            // the back press cancels the setup.
            UIBase base = (UIBase) fm.findFragmentByTag(be.getName());

            //  Means previous was the edition page
            if( base instanceof UISettingsTrackerUsage ) {
                final UISettingsTrackerUsage edit = (UISettingsTrackerUsage) base;
                // Closing the usage page consumes the back press. mTrackerUsageEditing stays true,
                // so the resume that follows starts setup.
                onUISettingsTrackerUsageQuit(edit, edit.getTrackerUsage());
                consumed = true;
            }

        }

        //
        //  If not consumed, cancel the installation
        //
        if( ! consumed ) {
            // Any other back press cancels the setup and still returns false, which leaves
            // navigation to the caller.
            onCancel();
        }

        return consumed;
    }

    public void close() {
        //  Back to parent
        Log.i(DTAG, "Request to close....");
        // Leaves without cancelling the setup controller; only onCancel cancels it.
        onUIBaseBackToParent();
    }

    /**
     * Resets the setup state, the update model and the cached countries before allocating. A new
     * add flow then starts without results from a previous run.
     */
    static UISettingsTrackerAdd allocate(UIBase fragment) {

        FragmentActivity activity = fragment.requireActivity();

        //  Reset things
        Providers.of(fragment).get(TrackerSetupModel.class).setStateUnknown(); //  Last/current setup state
        Providers.of(fragment).get(TrackerUpdateModel.class).reset();          //  Last known tracker update model

        //  Clear any previous tracker countries
        CloudTrackersManager.getInstance(activity).clearTrackerCountries();

        return UIBase.Allocate(UISettingsTrackerAdd.class, fragment);
    }

    /**
     * Cancel the installation process.
     */
    private void onCancel() {

        // Unsubscribe to state changed/notifier
        mTrackerSetup.removeObserver(mTrackerSetupStateObserver);

        //  Cancel by stopping the setup controller
        mTrackerSetupController.cancel();
    }

    /**
     * Notify the Bluetooth has been enabled
     * We should be ready to start the onboarding process
     */
    private void onBTEnabled() {

        // Bluetooth coming back resets the page to the onboarding start; discovery then waits for
        // page 1 to be selected.
        Log.i(DTAG, "BTAdapter enabled!");

        //  Show the onboarding starting page
        mTrackerAddController.showOnboardingStartingPage();
    }

    /**
     * Notify the Bluetooth has been written off
     */
    private void onBTDisabled() {

        Log.i(DTAG, "BTAdapter disabled!");

        //  Get pending runnable task
        Runnable task = (Runnable) mHelpContainer.getTag(R.id.TRACKER_ADD_HIDE_CONTROLLER);

        //  Cancel any pending task
        if( task != null ) {
            // Cancelling the pending hide keeps the controller visible for the Bluetooth page
            // shown next. With no task posted the tag is null and nothing is removed.
            mHelpContainer.removeCallbacks(task);
        }

        //  Show bluetooth connection needed
        mTrackerAddController.showBluetooth();
    }

    /**
     * Method called when tracker countries could not be retrieved from the Cloud server.
     */
    private void onTrackerCountriesServerError() {

        Log.i(DTAG, "Tracker countries server error...");

        //  Show cloud connection error
        mTrackerAddController.showCloudConnectionError();

        //  Display the connection error for 2sec and finish
        Runnable re_try = new Runnable() {
            @Override
            public void run() {
                onUIBaseBackToParent();
            }
        };

        // This runnable is not stored under TRACKER_ADD_HIDE_CONTROLLER, so onBTDisabled does not
        // cancel it. After 2000 ms the fragment returns to its parent whatever the setup state is
        // by then.
        mHelpContainer.postDelayed(re_try, 2000);
    }

    /**
     * Method called when tracker countries has been received from the Cloud server.
     */
    private void onTrackerCountriesUpdated() {

        Log.i(DTAG, "Tracker countries updated");

        //
        //  Show localization page as provider returned a list of supported countries
        //
        mTrackerAddController
            .showCloudConnected()   //  => Show back as if we'd looked for the cloud wifi
            .setCountries();        //  Transfer all supported countries to the controller

        // Read after setCountries, so it counts the list just handed to the controller.
        int size = mTrackerAddController.getCountriesCount();

        //  With pro options and a single country, proceed with that country
        if( mTrackersManager.hasOptionsPro() && size == 1 ) {
            // With pro options and exactly one country, the selector page is skipped and that
            // country is used.
            onCountrySelected();
        }
        else {
            //  Display the country selector
            mTrackerAddController.showCountry();
        }
    }

    /**
     * Method called when tracker has been discovered.
     */
    private void onTrackerDiscoveredFully() {

        Context context = mHelpContainer.getContext();

        // Only LWT2 gets its own logo; every other hardware shows track_logo.
        boolean lwt2 = mTrackerSetupController.isLWT2();
        String serial = mTrackerSetupController.getTrackerShortMac();

        //  Fill text
        String text = String.format(context.getString(R.string.TRACKER_DETECTED_FORMAT), serial);
        // The detected-tracker format takes the short MAC as its only argument.
        mHelpCloudAddText.setText(text);

        //  Display appropriate logo
        mHelpTrackerAvatar.setImageResource(lwt2 ? R.drawable.track_lwt2_logo : R.drawable.track_logo);

        //
        //  Hide other view and show the help
        //
        showCloudAddHelp();

        //  Prepare task to hide the install view
        Runnable ctlTask = new Runnable() {
            @Override
            public void run() {
                mTrackerAddController.hide();
            }
        };

        // The tag holds only the latest hide task, so onBTDisabled can cancel it. A second full
        // discovery overwrites the tag, and the earlier task can then no longer be reached through
        // it.
        mHelpContainer.setTag(R.id.TRACKER_ADD_HIDE_CONTROLLER, ctlTask);

        //  Apply after 1.5sec
        mHelpContainer.postDelayed(ctlTask, 1500);
    }

    /**
     * Trying to add current tracker to user Cloud account
     */
    private void onTrackerRegisterStart() {

        Log.i(DTAG, "Request to start tracker registering process...");

        //  Disable add button
        showCloudAddStartingHelp();

        String serial = mTrackerSetupController.getTrackerSerial();
        String hardware = mTrackerSetupController.getTrackerHardware();

        // The add button was disabled above. Without network it is re-enabled so the user can
        // retry; otherwise the answer arrives through mTrackerCountriesObserver.
        if( ! mNetworkController.networkAvailable() ) {
            Log.i(DTAG, "No network available...");

            //  Show a toast message
            UIUtil.showToastNoNetwork(getContext());

            //  Enable add button again so user can retry
            showCloudAddHelp();
        }
        else {
            //
            //  Wait for the countries to be returned from the cloud
            //
            mTrackerAddController.showCloudConnecting();

            //
            //  Retrieve country option for available tracker model on the server
            //
            mTrackersManager.fetchCountries(serial, hardware);
        }
    }

    /**
     * User does not own the tracker because another as already registered it.
     */
    private void onTrackerRegisterDenied() {

        // Once the denial is shown, a later onResume sees hasRegisterDenied and leaves the flow.
        String name = mTrackerSetupController.getTrackerName();

        //   Display the denial for this tracker
        mTrackerAddController.showDenied(name);
    }

    /**
     * Bluetooth error happened, show it
     */
    private void onTrackerBluetoothError() {

        final Context context = mHelpContainer.getContext();

        String title = context.getString(R.string.BTCONNECTION_FAILED);
        // The format receives "Android" as its first and third arguments and the long tracker name
        // as its second.
        String hint = context.getString(R.string.BLE_LOCAL_STACK_ERROR_CONTACT_SUPPORT_FMT,
                "Android",
                context.getString(R.string.TRACKER_NAME_LONG),
                "Android");

        //  Show error and focus on "Contact support"
        mTrackerAddController.showError(title, hint, R.drawable.ic_bluetooth_error_settings_24dp);
    }

    /**
     * Get feedback
     */
    private void onContactSupport() {

        //
        //  Support details gathered by the setup controller
        //
        Map<String, String> map = mTrackerSetupController.getSupportMap();

        //
        //  Allocate a brand new feedback form
        //
        UISettingsFeedback ctl = UIBase.Allocate(UISettingsFeedback.class, this);

        //
        //  Prepare it
        //
        ctl.prepare(map);

        //
        //  Display it
        //
        onUIBaseShowChild(ctl);
    }

    /**
     * User pressed "RETRY" while an error was displayed
     */
    private void onRetryRequested() {

        //  If FOTA failed it's time to restart update on user's request
        if (mTrackerSetup.hasUpdateError()) {
            // Only an update failure is retried here. For any other displayed error, retry does
            // nothing in this class.
            mTrackerSetupController.restartUpdate();
        }
    }

    /**
     * Registering process completed and successful and now user has finished selecting a country.
     */
    private void onCountrySelected() {

        //
        //  Get selected country and prepare model with selected country
        //
        final CloudTrackerCountry country = mTrackerAddController.getSelectedCountry();

        // The country is stored on the model before the usage page is shown.
        mTrackerSetup.setCountry(country);

        Log.i(DTAG, "Selected " + country);

        //  Does this tracker hw support smart alarm
        boolean start_alarm = mTrackerSetupController.hasStartAlarm();

        //  Tell view control and ask for smart alarm
        mTrackerAddController.setSmartAlarmSupported(start_alarm);

        //  Tracker generation: 1, 2 or 3
        int trackerTypeId = 1;

        // LWT2 is tested before LWT3. Hardware that is neither counts as generation 1.
        if (mTrackerSetupController.isLWT2()) {
            trackerTypeId = 2;
        } else if (mTrackerSetupController.isLWT3()) {
            trackerTypeId = 3;
        }

        //
        //  Display the usages retrieval page
        //
        mTrackerAddController.showUsages(trackerTypeId, mTrackersManager.hasOptionsPro());
    }

    /**
     * Tracker setup tracker update and registering had been completed, we proceed forward to display results
     */
    private void onTrackerSetupComplete() {

        Log.i(DTAG, "Tracker setup all done...");

        //  Get a copy of added tracker
        CloudTracker tracker = mTrackerSetup.getTracker();

        //  Allocate controller to display added tracker epilogue
        Class<UISettingsTrackerAddEpilogue> clazz = UISettingsTrackerAddEpilogue.class;
        // The replace below has no addToBackStack, so back from the epilogue does not return to
        // this flow.
        FragmentManager fm = getFragmentManager();
        // The epilogue is allocated against the parent fragment, found by its tag, not against
        // this one.
        UIBase base = (UIBase) fm.findFragmentByTag(getUIBaseParentTag());

        UISettingsTrackerAddEpilogue fragment = UIBase.Allocate(clazz, base);
        fragment.prepare(tracker);

        //
        //  Swap current fragment by the epilogue one
        //
        fm.beginTransaction()
            .setReorderingAllowed(true)
            .replace(getId(), fragment, fragment.getUIBaseTag())
            .commit();
    }

    /**
     * Quit and cancel both only close the usage page. mTrackerUsageEditing stays true, so the next
     * onResume of this fragment runs onTrackerUsageFinished and starts setup.
     */
    @Override
    public void onUISettingsTrackerUsageQuit(UISettingsTrackerUsage ctl, CloudTrackerUsageMeta usage) {
        Log.i(DTAG, "User requested usage to quit form filling - " + usage);
        ctl.close();
    }

    @Override
    public void onUISettingsTrackerUsageCancel(UISettingsTrackerUsage ctl, CloudTrackerUsageMeta usage) {
        Log.i(DTAG, "User requested usage to cancel form filling - " + usage);
        ctl.close();
    }

    /**
     * A usage has been selected and user has setup some of its characteristics,
     * let's start install process again
     */
    private void onTrackerUsageFinished() {

        // The flag is cleared before setup, so a later resume does not start setup a second time.
        Log.i(DTAG, "Tracker usages details finished - Start install process...");

        //  Ack we have finished editing the usage
        mTrackerUsageEditing = false;

        //
        //  Install selected tracker
        //
        mTrackerSetupController.setup();
    }

    /**
     * A usage had been selected
     * Let display the form user has to fill in
     */
    private void onUsageSelected(View view, CloudTrackerUsageMeta newUsage) {

        // The usage is named after the tracker before it is stored on the model.
        newUsage.setName(mTrackerSetupController.getTrackerName());

        //  Track it
        mTrackerSetup.setUsage(newUsage);

        //  Usage details are being edited
        mTrackerUsageEditing = true;

        Log.i(DTAG, "Start editing selected " + newUsage);

        //
        // The cool part for the page basic transition.
        //
        //

        final Context context = mHelpContainer.getContext();
        TransitionInflater inf = TransitionInflater.from(context);

        //  Slide transition, exit one to the right and enter one from the right
        Transition slideSharedElmnt = inf.inflateTransition(android.R.transition.move);
        // slide_right serves the usage page both when it enters and when it returns. slide_left is
        // used for this page's reenter.
        Transition slideOutAndIn = inf.inflateTransition(android.R.transition.slide_right);
        Transition slideInAndOut = inf.inflateTransition(android.R.transition.slide_left);

        //
        // Initialize following pages
        //

        //
        //  Get a handle to usage details edition fragment
        //
        UISettingsTrackerUsage details = UISettingsTrackerUsage.allocate(this, newUsage);

        //  Hide the close button since handled in parent
        details.setBtnCloseVisible(false);

        details.setEnterTransition(slideOutAndIn);
        details.setReturnTransition(slideOutAndIn);
        details.setSharedElementEnterTransition(slideSharedElmnt);

        //
        // The transitions set for UITrackerAdd
        //
        setExitTransition(null);
        setReturnTransition(null);
        // Only the reenter transition is set on this fragment, so it slides back in from the left
        // when the usage page is popped. Its other transitions are cleared.
        setReenterTransition(slideInAndOut);
        setEnterTransition(null);

        // The back-stack name is the usage page's tag, and onBackPressed looks the page up by that
        // name. The selected view must carry a transition name for the shared-element move.
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
            .addToBackStack(details.getUIBaseTag())
            .setReorderingAllowed(true)
            .addSharedElement(view, view.getTransitionName())
            .replace(getId(), details, details.getUIBaseTag())
            .commit();
    }

    //  Listener called from the view controller
    private final UISettingsTrackerAddCtlListener mAddControllerListener = new UISettingsTrackerAddCtlListener() {
        @Override
        public void onContactSupport() {
            UISettingsTrackerAdd.this.onContactSupport();
        }

        @Override
        public void onRetryRequested() {
            UISettingsTrackerAdd.this.onRetryRequested();
        }

        @Override
        public void onCountrySelected() {
            UISettingsTrackerAdd.this.onCountrySelected();
        }

        // Discovery starts only when page 1 is selected while the setup state is unknown or
        // Bluetooth is enabled. It runs 550 ms later on the help container's queue, and each
        // qualifying selection of page 1 posts another discover.
        @Override
        public void onPageSelected(int pos) {

            //
            // Waiting for "real" start - In the case Bluetooth is enabled
            //
            if( pos == 1 && (
                    mTrackerSetup.hasStateUnknown() ||
                            mTrackerSetup.hasBluetoothEnabled()
            )) {

                //  Start discovering now......
                Runnable discover = new Runnable() {
                    @Override
                    public void run() {
                        mTrackerSetupController.discover();
                    }
                };

                //  Let's discover in 550msec
                mHelpContainer.postDelayed(discover, 500+50);
            }

        }

        @Override
        public void onUsageSelected(View view, CloudTrackerUsageMeta usage) {
            UISettingsTrackerAdd.this.onUsageSelected(view, usage);
        }

        @Override
        public void onQuit() {

            Log.i(DTAG, "Request to quit install!");

            //  Be back to the parent
            UISettingsTrackerAdd.this.onUIBaseBackToParent();
        }
    };

    /**
     * Notify when list of supported country has been retrieved from the server.
     */
    private final TrackerCountriesObserver mTrackerCountriesObserver = new TrackerCountriesObserver() {
        @Override
        public void onChanged(@Nonnull CacheDataStatus<CloudTrackerCountries> status) {

            Log.i(DTAG, "Tracker countries " + status);

            // A success with null or empty data counts as a server error. Statuses that are
            // neither success nor error change nothing here.
            if( status.isFetchSuccess() ) {

                //  Retrieve actual list
                CloudTrackerCountries countries = status.getData();

                if( countries == null || countries.isEmpty() ) {
                    // An empty country list is treated as a server error.
                    UISettingsTrackerAdd.this.onTrackerCountriesServerError();
                }
                else {
                    UISettingsTrackerAdd.this.onTrackerCountriesUpdated();
                }
            }
            else if ( status.isError() ){
                // A fetch error takes the same route as an empty list: show the cloud error, then
                // leave after 2 seconds.
                UISettingsTrackerAdd.this.onTrackerCountriesServerError();
            }
        }

    };

    /**
     * Notify when a new tracker has been discovered or its registering status.
     * Despite a single execution state (fully discovered), display sequences can be very complex.
     *
     * Following events must be handled
     * #1 Tracker has been discovered
     * #2 Tracker is connected so we display the add button (register)
     * #3 Countries list is supported from server
     * #4 Localization session is ended by selecting a country
     * #5 Now get the Tracker update options to proceed with installation
     */
    private final TrackerSetupStateObserver mTrackerSetupStateObserver = new TrackerSetupStateObserver() {

        @Override
        public void onChanged(TrackerSetupState state) {

            // PROGRESS_CHANGED is the one state kept out of the log.
            if ( state != TrackerSetupState.STATE_TRACKER_UPDATE_PROGRESS_CHANGED) {
                Log.i(DTAG, "New setup " + state);
            }

            // States not listed here leave the page unchanged.
            switch (state) {
                case STATE_UNKNOWN:
                    //
                    //  Show the onboarding starting page again
                    //
                    mTrackerAddController.showOnboardingStartingPage();
                    break;

                case STATE_BLUETOOTH_DISABLED:
                    UISettingsTrackerAdd.this.onBTDisabled();
                    break;

                case STATE_BLUETOOTH_ENABLED:
                    UISettingsTrackerAdd.this.onBTEnabled();
                    break;

                case STATE_BLUETOOTH_ERROR:
                    UISettingsTrackerAdd.this.onTrackerBluetoothError();
                    break;

                case STATE_NO_NETWORK:
                    UISettingsTrackerAdd.this.showNoNetworkError();
                    break;

                case STATE_COUNTRY_ERROR:
                    //  Respond with error
                    UISettingsTrackerAdd.this.showUnsupportedCountry();
                    break;

                case STATE_REGISTER_DENIED:
                    UISettingsTrackerAdd.this.onTrackerRegisterDenied();
                    break;

                case STATE_TRACKER_DISCOVERED_FULLY:
                    //  Display the button register
                    UISettingsTrackerAdd.this.onTrackerDiscoveredFully();
                    break;

                case STATE_TRACKER_UPDATE_CONNECTING:
                    showBleConnectingHelp();
                    break;

                case STATE_TRACKER_UPDATE_CONNECTED:
                    showBleConnectedHelp();
                    break;

                case STATE_TRACKER_UPDATE_DOWNLOADING:
                    showUpdateDownloadingHelp();
                    break;

                case STATE_TRACKER_UPDATE_DOWNLOAD_COMPLETE:
                    showUpdateDownloadedHelp();
                    break;

                case STATE_TRACKER_UPDATING:
                    showUpdatingHelp();
                    break;

                case STATE_TRACKER_UPDATE_PROGRESS_CHANGED:
                    showUpdateProgressHelp();
                    break;

                case STATE_TRACKER_UPDATE_REBOOTING:
                    showUpdateRebootingHelp();
                    break;

                case STATE_TRACKER_UPDATE_POLLING:
                    showUpdatePollingHelp();
                    break;

                case STATE_TRACKER_UPDATED:
                    showUpdatedHelp();
                    break;

                case STATE_TRACKER_UPDATE_ERROR:
                    showUpdateFailed();
                    break;

                // Signing and setup started share the same ongoing-setup view with indeterminate
                // progress.
                case STATE_TRACKER_SETUP_SECURITY_SIGNING:
                case STATE_TRACKER_SETUP_STARTED:
                    showSetupOngoingHelp();
                    break;

                case STATE_TRACKER_SETUP_COMPLETE:
                    //  Discard everything and display result page
                    UISettingsTrackerAdd.this.onTrackerSetupComplete();
                    break;
            }
        }

    };

    /**
     * Display a network error.
     */
    private void showNoNetworkError() {
        // APP_STRING_NONE serves as the hint, so only the title and icon carry the message.
        mTrackerAddController.showError(R.string.CLOUD_NO_INTERNET_CONNECTION,
                R.string.APP_STRING_NONE,
                R.drawable.ic_cloud_off_disabled_24dp);
    }

    /**
     * Display update failed error.
     */
    private void showUpdateFailed() {
        Log.e(DTAG, "Tracker update failed...");
        mTrackerAddController.showError(R.string.update_failure,
                R.string.TRACKER_FIRMWARE_UPDATE_FAILURE_MSG,
                R.drawable.ic_alert_circle_outline_ired_24dp);
        // The retry button is shown only for update failures. onRetryRequested acts only while the
        // model reports an update error.
        mTrackerAddController.showErrorRetry(true);
    }

    /**
     * Display update downloading
     */
    private void showUpdateDownloadingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.update_checking);
        // Downloading and download complete share this title and differ only in the icon.
        String subtitle = "";
        int icon_res_id = R.drawable.ic_cloud_outline_blue_animated;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display update downloading complete
     */
    private void showUpdateDownloadedHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.update_checking);
        String subtitle = "";
        int icon_res_id = R.drawable.ic_cloud_done_blue_animated;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display update in progress
     */
    private void showUpdatingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.update_starting);
        Spanned subtitle = getUpdateSubtitle();
        int icon_res_id = R.drawable.ic_empty;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display update progress level
     */
    private void showUpdateProgressHelp() {
        Context context = mHelpStatusTitle.getContext();

        float progress = mTrackerSetupController.getUpdateProgress();

        String title = context.getString(R.string.update_starting);
        Spanned subtitle = getUpdateSubtitle();
        int icon_res_id = R.drawable.ic_empty;

        // Level mode must be set up before the level is written below.
        showStatusHelp(title,subtitle, icon_res_id, PROGRESS_TYPE_DETERMINATE);

        //  Set progress
        int lvl = Math.round(progress * 10000);

        // Drawable levels run from 0 to 10000, so lvl reads progress as a fraction of the whole. A
        // progress of 0.375 gives 3750, and 1.0 fills the bar at 10000.
        Drawable drawable = mHelpStatusProgressLevel.getDrawable();
        // The progress image must be a LayerDrawable with a layer whose id is
        // settings_tracker_update_progress_level. Any other drawable fails this cast, and if that
        // layer is missing, setLevel is called on null.
        drawable = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.settings_tracker_update_progress_level);

        //  Only on success
        if( drawable.setLevel(lvl) ){
            drawable.invalidateSelf();
        }
    }

    /**
     * Display update rebooting device
     */
    private void showUpdateRebootingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.update_rebooting);
        String subtitle = "";
        int icon_res_id = R.drawable.ic_empty;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display update polling status in order to be aware about an eventual error
     */
    private void showUpdatePollingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.update_starting);
        Spanned subtitle = getUpdateSubtitle();
        int icon_res_id = R.drawable.ic_empty;

        showStatusHelp(title, subtitle, icon_res_id, PROGRESS_TYPE_INDETERMINATE);
    }

    /**
     * Display tracker update complete
     */
    private void showUpdatedHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.up_to_date);
        Spanned subtitle = getUpdateSubtitle();
        int icon_res_id = R.drawable.ic_check_blue_animated;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    private Spanned getUpdateSubtitle() {
        //  Version
        String build = mTrackerSetupController.getBuild();
        String version = mTrackerSetupController.getVersion();

        //  Not defined
        if( version == null || version.isEmpty() || build == null || build.isEmpty() ) {
            // Returns empty when either the version or the build is missing, since the format
            // needs both.
            return new SpannedString("");
        }

        Context context = mHelpStatusTitle.getContext();

        // Both values are HTML-escaped because the formatted text is parsed as HTML below. A "<"
        // in a build becomes "&lt;" and shows as plain text.
        String text = context.getString(
                R.string.TRACKER_VERSION_FMT,
                TextUtils.htmlEncode(CloudTracker.getVersionPretty(version)),
                TextUtils.htmlEncode(build));

        return Html.fromHtml(text);
    }

    private void showSetupOngoingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String name = mTrackerSetupController.getTrackerName();

        String title = context.getString(R.string.BLE_DEVICE_SETUP_FMT, name);  //   Set up Tracker #XXXX
        Spanned subtitle = getUpdateSubtitle();
        int icon_res_id = R.drawable.ic_empty;

        showStatusHelp(title, subtitle, icon_res_id, PROGRESS_TYPE_INDETERMINATE);
    }

    /**
     * Display ble device connecting
     */
    private void showBleConnectingHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.CLOUD_CONNECTING);
        String subtitle = "";
        int icon_res_id = R.drawable.ic_bluetooth_connecting_animated_accent;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display ble device connected
     */
    private void showBleConnectedHelp() {
        Context context = mHelpStatusTitle.getContext();

        String title = context.getString(R.string.pref_system_network_connected);
        String subtitle = "";
        int icon_res_id = R.drawable.ic_bluetooth_connecting_accent;

        showStatusHelp(title, subtitle, icon_res_id);
    }

    /**
     * Display status help with complete container view adjustments (transition).
     * @param title is the explicit status text
     * @param subtitle add optional sub text status, can be an empty text
     * @param icon_res_id is the visual reference
     */
    private void showStatusHelp(String title, String subtitle, @DrawableRes int icon_res_id) {
        // Empty strings become empty SpannedStrings, so states without a subtitle clear any
        // earlier one.
        showStatusHelp(new SpannedString(title), new SpannedString(subtitle), icon_res_id);
    }

    /**
     * Display status help with complete container view adjustments (transition).
     * @param title is the explicit status text
     * @param subtitle add optional sub text status, can be an empty text
     * @param icon_res_id is the visual reference
     */
    private void showStatusHelp(String title, Spanned subtitle, @DrawableRes int icon_res_id) {
        showStatusHelp(new SpannedString(title), subtitle, icon_res_id);
    }

    /**
     * Display status help with complete container view adjustments (transition).
     * @param title is the explicit status text
     * @param subtitle add optional sub text status, can be an empty text
     * @param icon_res_id is the visual reference
     */
    private void showStatusHelp(Spanned title, Spanned subtitle, @DrawableRes int icon_res_id) {
        showStatusHelp(
                title,
                subtitle,
                icon_res_id,
                PROGRESS_TYPE_NONE);
    }

    /**
     * Display status help with complete container view adjustments (transition).
     * @param title is the explicit status text
     * @param subtitle add optional sub text status, can be an empty text
     * @param icon_res_id is the visual reference
     */
    private void showStatusHelp(String title, Spanned subtitle, @DrawableRes int icon_res_id, int progressType) {
        // This overload takes an unannotated int and passes it on unchanged.
        showStatusHelp(new SpannedString(title), subtitle, icon_res_id, progressType);
    }

    /**
     * Display status help with complete container view adjustments (transition).
     * @param title is the explicit status text
     * @param subtitle add optional sub text status, can be an empty text
     * @param icon_res_id is the visual reference
     * @param progressType progress mode
     */
    private void showStatusHelp(Spanned title, Spanned subtitle, @DrawableRes int icon_res_id, @ProgressType int progressType) {

        //  Before anything, ensure controller is hidden
        mTrackerAddController.hide();

        //  Set tracker type logo according to hw type
        boolean lwt2 = mTrackerSetupController.isLWT2();
        mHelpTrackerAvatar.setImageResource(lwt2 ? R.drawable.track_lwt2_logo : R.drawable.track_logo);

        //
        // First stop any existing drawable as it might do unnecessary redraw
        //

        Drawable drawable = mHelpStatusAvatar.getDrawable();
        // The previous icon's animation is stopped before the image is replaced.
        if( drawable instanceof Animatable ) {
            ((Animatable) drawable).stop();
        }

        //
        //  Set image resource and start animation of it is an animated drawable
        //
        mHelpStatusAvatar.setImageResource(icon_res_id);

        drawable = mHelpStatusAvatar.getDrawable();
        // Only animated drawables are started; static ones are shown as they are.
        if( drawable instanceof Animatable ) {
            ((Animatable) drawable).start();
        }

        //
        //  If tracker controller was previously hidden....
        //  start root transition
        //
        if( mTrackerAddController.isHidden() ) {
            // The delayed transition must begin before the text and visibility changes below. It
            // captures the starting state and animates those changes.
            TransitionManager.beginDelayedTransition(mHelpContainer);
        }

        //
        //  Update label and description
        //
        mHelpStatusTitle.setText(title);
        mHelpStatusSubtitle.setText(subtitle);

        //
        //  Status help is the last displayed layer
        //
        mHelpStatusContainer.bringToFront();

        //
        //  Invalidate root view in order to reflect changes
        //
        mHelpContainer.requestLayout();
        mHelpContainer.invalidate();

        //
        //  Hide "Add container" if shown
        //
        mHelpCloudAddContainer.setVisibility(View.INVISIBLE);
        // INVISIBLE, not GONE, keeps the add container's space in the layout. bringToFront above
        // puts the status container on top.
        mHelpStatusContainer.setVisibility(View.VISIBLE);

        // Adjust progress according to its type
        switch (progressType) {
            // Determinate mode stops the indeterminate animation and shows the level image, which
            // showUpdateProgressHelp fills afterwards.
            case PROGRESS_TYPE_DETERMINATE:
                mIndeterminateProgressCtl.stop();
                mHelpStatusProgressIndeterminate.setVisibility(View.INVISIBLE);
                mHelpStatusProgressLevel.setVisibility(View.VISIBLE);
                mHelpStatusProgressContainer.setVisibility(View.VISIBLE);
            break;

            case PROGRESS_TYPE_INDETERMINATE:
                mIndeterminateProgressCtl.start();
                mHelpStatusProgressLevel.setVisibility(View.INVISIBLE);
                mHelpStatusProgressIndeterminate.setVisibility(View.VISIBLE);
                mHelpStatusProgressContainer.setVisibility(View.VISIBLE);
                break;

            // Covers PROGRESS_TYPE_NONE and any other value by hiding the whole progress
            // container.
            default:
                mIndeterminateProgressCtl.stop();
                mHelpStatusProgressContainer.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * Display UI Add help with complete container view adjustments (transition).
     */
    private void showCloudAddHelp() {

        //
        //  If tracker controller was previously hidden....
        //  start delayed transition and as we don't know
        //  the target specific fade animation
        //
        if( mTrackerAddController.isHidden() ) {

            //
            //  Tell animation is to fade out/out
            //
            TransitionManager.beginDelayedTransition(
                    mHelpContainer, new Fade().setDuration(250));
        }

        //
        //  Enabled essentially because once starting registering it disables it to avoid click spam
        //
        mHelpAddBtn.setEnabled(true);
        // Enabled and clickable move together. showCloudAddStartingHelp turns both off and this
        // re-enables them after a failed start.
        mHelpAddBtn.setClickable(true);

        //
        //  Add help is the last displayed layer
        //
        mHelpCloudAddContainer.bringToFront();

        //
        //  Invalidate root view in order to reflect changes
        //
        mHelpContainer.requestLayout();
        mHelpContainer.invalidate();

        //
        //  Hide "status container" if shown
        //
        mHelpStatusContainer.setVisibility(View.INVISIBLE);
        // The status container is hidden, not removed, mirroring showStatusHelp.
        mHelpCloudAddContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Tracker register process just get started.
     */
    private void showCloudAddStartingHelp() {

        //
        //  If add tracker (add) controller was previously hidden....
        //  start delayed transition and as we don't know
        //  the target specific fade animation
        //
        if( mTrackerAddController.isHidden() ) {

            //
            //  Tell animation is to fade out/out
            //
            TransitionManager.beginDelayedTransition(
                    mHelpContainer,
                    new Fade().setDuration(250));
        }

        //
        //  To avoid click spamming disable it
        //
        mHelpAddBtn.setEnabled(false);
        // Turned off so repeated taps cannot start registering twice. showCloudAddHelp turns both
        // back on.
        mHelpAddBtn.setClickable(false);

        //
        //  Add help is the last displayed layer
        //
        mHelpCloudAddContainer.bringToFront();

        //
        //  Invalidate root view in order to reflect changes
        //
        mHelpContainer.requestLayout();
        mHelpContainer.invalidate();

        //
        //  Hide "status container" if shown
        //
        mHelpStatusContainer.setVisibility(View.INVISIBLE);
        mHelpCloudAddContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Unsupported country, display error and describe reason with hint
     */
    private void showUnsupportedCountry() {
        mTrackerAddController.showError(R.string.TRACKER_COUNTRY_NOT_SUPPORTED,
                R.drawable.ic_alert_circle_outline_ired_24dp);
    }
}
