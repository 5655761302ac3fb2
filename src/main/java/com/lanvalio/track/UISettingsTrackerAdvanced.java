/*
 * Drives the advanced settings screen for one tracker: it shows its name and firmware version, and
 * offers firmware update, a console (internal builds only), a journal (when the tracker supports
 * it) and deletion behind a password dialog. The tracker comes in through prepare() before the
 * fragment is created, or is looked up again from the serial saved in the bundle. onCreate builds
 * the per-MAC models, onViewCreated wires the views, the dialog and the observers, and onResume
 * resolves the controller proxy from the parent activity or fragment. Model observers refresh the
 * labels, finish firmware updates, or return to the parent when the tracker leaves the cached
 * list.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerConfig;
import com.lanvalio.track.cloud.CloudTrackers;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerConfigObserver;
import com.lanvalio.track.model.TrackerModel;
import com.lanvalio.track.model.TrackerUpdateModel;
import com.lanvalio.track.model.TrackerUpdateState;
import com.lanvalio.track.model.TrackerUpdateStateObserver;
import com.lanvalio.track.model.TrackersModel;
import com.lanvalio.track.model.TrackersObserver;

import javax.annotation.Nonnull;

/**
 * A simple {@link UIBase} subclass
 * Tracker advanced settings tab
 */
public class UISettingsTrackerAdvanced extends UIBase
{

    //region PRIVATE MEMBER FIELDS

    private Context mContext = null;
    /**
     * Used only by hideKeyboard, to close the soft keyboard of the delete-dialog password field
     * before the checks in onTrackerRemoveConfirm run.
     */
    private InputMethodManager imm = null;
    private Toolbar mToolbar = null;
    private TextView mTrackerVersionText = null;
    /**
     * Built once in onViewCreated and reused for every delete request; dismissing it does not
     * clear the password field, so typed text is still there on the next showing.
     */
    private Dialog mTrackerRemoveDialog = null;
    private TextInputLayout mTrackerRemovePasswordTextWrapper = null;
    private TextInputEditText mTrackerRemovePasswordText = null;

    private Analytics mAnalytics = null;
    private NetworkController mNetworkController = null;
    private APPSettings mSettings = null;

    private CloudTrackersManager mTrackersManager = null;
    private TrackersModel mTrackersModel = null;
    private TrackerModel mTrackerModel = null;
    private TrackerUpdateModel mTrackerUpdateModel = null;

    /**
     * The tracker this screen acts on, set by prepare() or restored from its saved serial;
     * lifecycle methods that need it return to the parent when it is still null.
     */
    private CloudTracker mTracker = null;
    /**
     * Assigned in checkParentInterface during onResume, so it is null until the first resume; both
     * places that use it run only after that.
     */
    private UITrackerControllerProxy mControllerProxy = null;

    private static final String DTAG = "UISettingsTrackerAdvanced";

    //endregion

    //region ACTIVITY LIFECYCLE OVERRIDES

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        mContext = requireContext();
        imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        mAnalytics = Analytics.getInstance(mContext);
        mSettings = APPSettingsManager.getInstance(mContext).getSettings();
        mTrackersManager = CloudTrackersManager.getInstance(mContext);
        mNetworkController = NetworkController.getInstance(mContext);

        // Restores only when prepare() supplied nothing; the key is the class name, matching
        // onSaveInstanceState, and an unknown serial leaves mTracker null.
        if (mTracker == null && savedInstanceState != null) {
            String serial = savedInstanceState.getString(CloudTracker.class.getName());
            if (serial != null) {
                mTracker = mTrackersManager.getTrackerBySerial(serial);
            }
            Log.i(DTAG, "Restoring saved " + mTracker);
        }

        // If we have a valid tracker set up the models
        if (mTracker != null) {
            // The MAC is the key for the per-tracker TrackerModel and TrackerUpdateModel, while
            // TrackersModel is fetched without a key; the three models exist only if a tracker was
            // known at this point.
            String mac = mTracker.computeMacAddress();
            mTrackerModel = Providers.of(this).get(mac, TrackerModel.class);
            mTrackerModel.setTracker(mTracker);
            mTrackersModel = Providers.of(this).get(TrackersModel.class);
            mTrackerUpdateModel = Providers.of(this).get(mac, TrackerUpdateModel.class);
        }
    }

    //endregion

    //region FRAGMENT LIFECYCLE OVERRIDES

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Log.i(DTAG, "onCreateView()");

        View contentView = inflater.inflate(
                R.layout.settings_tracker_advanced, container, false);

        View toolbar = contentView.findViewById(R.id.toolbar);
        View scrollView = contentView.findViewById(
                R.id.settings_tracker_advanced_scrollview);

        // Both the toolbar and the scroll view are pushed down by the status bar height so they
        // start below it.
        int statusBarHeight = UIUtils.getStatusBarHeight(getContext());
        UIUtils.offsetMarginTop(toolbar, statusBarHeight);
        UIUtils.offsetMarginTop(scrollView, statusBarHeight);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.i(DTAG, "onViewCreated()");

        // Second restore attempt; without a tracker the screen leaves at once instead of binding
        // views that need it.
        if (mTracker == null && savedInstanceState != null) {
            String serial = savedInstanceState.getString(CloudTracker.class.getName());
            if (serial != null) {
                mTracker = mTrackersManager.getTrackerBySerial(serial);
            }
            Log.i(DTAG, "Restoring saved " + mTracker);
        }

        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.empty);
        mToolbar.setNavigationContentDescription(R.string.dismiss);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUIBaseBackToParent();
            }
        });
        mToolbar.setTitleTextColor(UIUtils.getColor(mContext, R.color.colorToolbarText));
        mToolbar.setBackgroundColor(UIUtils.getColor(mContext, R.color.colorToolbar));

        view.findViewById(R.id.settings_tracker_advanced_update_entry)
                .setOnClickListener(mOnClickListener);
        view.findViewById(R.id.settings_tracker_advanced_delete_entry)
                .setOnClickListener(mOnClickListener);

        String softwareName = getString(R.string.LOGICIEL_INTERNE);
        // Upper-cases the first character and keeps the rest, e.g. "abc" becomes "Abc";
        // substring(0, 1) needs the resource string to be non-empty.
        String cappedSoftwareName = String.format("%s%s", softwareName.substring(0, 1)
                .toUpperCase(), softwareName.substring(1));
        TextView softwareText = view.findViewById(R.id.settings_tracker_advanced_software_text);
        softwareText.setText(cappedSoftwareName);
        mTrackerVersionText = view.findViewById(R.id.settings_tracker_advanced_software_version);

        View consoleButton = view.findViewById(R.id.settings_tracker_advanced_console_entry);
        consoleButton.setOnClickListener(mOnClickListener);
        // The console entry appears only when internal features are enabled in the app settings;
        // the journal entry below depends on the tracker's journal support.
        consoleButton.setVisibility(mSettings.hasFeaturesInternal() ? View.VISIBLE : View.GONE);

        View journalButton = view.findViewById(R.id.settings_tracker_advanced_journal_entry);
        journalButton.setOnClickListener(mOnClickListener);
        journalButton.setVisibility(mTracker.hasJournalSupport() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View trackerRemoveDialogView = inflater.inflate(
                R.layout.settings_tracker_delete_dialog, null);

        mTrackerRemovePasswordTextWrapper = trackerRemoveDialogView.findViewById(
                R.id.settings_tracker_remove_dialog_password_wrapper);
        mTrackerRemovePasswordText = trackerRemoveDialogView.findViewById(
                R.id.settings_tracker_remove_dialog_password);
        // Lets the watcher clear a shown password error as soon as the user edits the field.
        mTrackerRemovePasswordText.addTextChangedListener(mEditTextWatcher);

        TextView dialogDeleteText = trackerRemoveDialogView.findViewById(
                R.id.settings_tracker_remove_dialog_content);
        dialogDeleteText.setText(String.format(getString(R.string.erase_confirm_fmt), mTracker
                .getName()));

        mTrackerRemoveDialog = new Dialog(mContext, R.style.APPKITDialog);
        mTrackerRemoveDialog.setContentView(trackerRemoveDialogView);
        mTrackerRemoveDialog.findViewById(R.id.settings_tracker_remove_dialog_action_cancel)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrackerRemoveDialog.dismiss();
            }
        });

        mTrackerRemoveDialog.findViewById(R.id.settings_tracker_remove_dialog_action_delete)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All the delete checks run in onTrackerRemoveConfirm; on a missing network or a
                // wrong password the dialog stays open.
                onTrackerRemoveConfirm(v.getContext());
            }
        });

        // The observers are tied to this fragment's lifecycle; the toolbar title and version text
        // are filled only through them, via bindTrackerInfo.
        mTrackerUpdateModel.observe(this, mTrackerUpdateObserver);
        mTrackerModel.observe(this, mConfigObserver);
        mTrackersModel.observe(this, mTrackersObserver);
    }

    @Override
    public void onResume()
    {
        Log.i(DTAG, "onResume()");

        super.onResume();

        mAnalytics.setCurrentScreen(requireActivity(), "TrackerAdvancedSettings", DTAG);

        // The parent is found by its tag in the controller's fragment manager;
        // checkParentInterface then takes the proxy from the activity first and falls back to this
        // fragment.
        FragmentManager childFragmentManager = getUIBaseController().getUIBaseFragmentManager();
        Fragment parent = childFragmentManager.findFragmentByTag(getUIBaseParentTag());
        Log.i(DTAG, "Parent fragment: " + parent);
        Log.i(DTAG, "Parent activity: " + getActivity());
        checkParentInterface(parent, getActivity());

        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        final String mac = mTracker.computeMacAddress();
        setStatusBarColor(R.color.colorStatusBarLight);

        // The screen stays only while the proxy reports this MAC as connected; otherwise it
        // returns to the parent on every resume.
        if (mControllerProxy.isTrackerProxyConnected(mac)) {
            Log.i(DTAG, "Connected to " + mac);
        } else {
            Log.i(DTAG, "Disconnected from " + mac);
            onUIBaseBackToParent();
        }
    }

    @Override
    public void onPause()
    {
        Log.i(DTAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.i(DTAG, "onDestroy()");

        // Clears the flag that onTrackerUpdate sets, so it does not stay set after this screen is
        // destroyed.
        if (mTracker != null)
            mTracker.setFirmwareUpdateInProgress(false);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (mTracker != null) {
            Log.i(DTAG, "Saving serial for " + mTracker);
            // Only the serial is stored; the tracker object is fetched again from the manager on
            // restore.
            outState.putString(CloudTracker.class.getName(), mTracker.getSerial());
        }
    }

    //endregion

    //region FRAGMENT LISTENERS

    @Override
    public void onAttach(@Nonnull Context context)
    {
        super.onAttach(context);

        Log.i(DTAG, "onAttach()");
    }

    //endregion

    //region PACKAGE INTERNAL

    void prepare(CloudTracker p_Tracker)
    {
        // Must be called before onCreate, since onCreate sets up the models only when a tracker is
        // already present.
        mTracker = p_Tracker;
    }

    //endregion

    //region ONCLICK LISTENERS

    private android.view.View.OnClickListener mOnClickListener
            = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on the view id of the four entries that share this listener; any other id
            // is ignored.
            switch (v.getId()) {
                case R.id.settings_tracker_advanced_update_entry :
                    onTrackerUpdate();
                    break;

                case R.id.settings_tracker_advanced_delete_entry :
                    onShowTrackerDeleteDialog();
                    break;

                case R.id.settings_tracker_advanced_console_entry :
                    onShowTrackerConsole();
                    break;

                case R.id.settings_tracker_advanced_journal_entry :
                    onShowTrackerJournal();
                    break;
            }
        }
    };

    private final TrackerConfigObserver mConfigObserver = new TrackerConfigObserver() {
        @Override
        public void onChanged(CacheDataStatus<CloudTrackerConfig> status) {
            Log.i(DTAG, "Config changed " + status);
            // Only successful cache states refresh the labels; loading or error states keep the
            // previous text.
            if (status.isSuccess()) {
                bindTrackerInfo();
            }
        }
    };

    private final TrackerUpdateStateObserver mTrackerUpdateObserver =
            new TrackerUpdateStateObserver() {
        @Override
        public void onChanged(TrackerUpdateState state) {
            // We're only interested in the current tracker
            if (mTrackerUpdateModel.hasNoInfo() || isNotCurrentTracker(mTrackerUpdateModel
                    .getMac())) {
                return;
            }

            Log.i(DTAG, "Tracker update " + state);
            switch (state) {
                // A finished update stores and uploads the new version; a failed one only clears
                // the in-progress flag; other states are ignored.
                case STATE_UPDATED:
                    onTrackerUpdated(mTrackerUpdateModel.getVersion(),
                            mTrackerUpdateModel.getBuild());
                    break;
                case STATE_UPDATE_FAILED:
                    mTracker.setFirmwareUpdateInProgress(false);
                    break;
            }
        }
    };

    private final TrackersObserver mTrackersObserver = new TrackersObserver() {
        @Override
        public void onChanged(CacheDataStatus<CloudTrackers> trackers) {
            Log.i(DTAG, "Trackers changed: " + trackers);
            CloudTrackers cached = trackers.getData();
            // A missing list or one that no longer holds this tracker, such as after a deletion,
            // sends the user back to the parent.
            if (cached == null || !cached.contains(mTracker)) {
                Log.i(DTAG, "Removed " + mTracker);
                onUIBaseBackToParent();
            }
        }
    };

    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The error is cleared only while the field has focus, so text changes made when it is
            // not focused leave the error shown.
            if (mTrackerRemovePasswordText.isFocused()) {
                mTrackerRemovePasswordTextWrapper.setError(null);
                mTrackerRemovePasswordTextWrapper.setErrorEnabled(false);
            }
        }

        @Override public void afterTextChanged(Editable s) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    //endregion

    //region PRIVATE ONCLICK LISTENER HANDLERS

    private void bindTrackerInfo()
    {
        mToolbar.setTitle(mTracker.getName());
        // Version and build are HTML-escaped before they go into the format, because the result is
        // parsed by Html.fromHtml; a build containing "<" is then shown literally.
        String version = mContext.getString(R.string.TRACKER_VERSION_FMT,
                TextUtils.htmlEncode(mTracker.getVersionPretty()),
                TextUtils.htmlEncode(mTracker.getBuild()));
        mTrackerVersionText.setText(Html.fromHtml(version));
    }

    private void onTrackerUpdate()
    {
        // The factory may return null; then nothing is shown and the in-progress flag stays unset.
        UISettingsTrackerUpdate updateSettings = UISettingsTrackerUpdateFactory.allocate(this, mTracker);
        if (updateSettings != null) {
            mTracker.setFirmwareUpdateInProgress(true);
            onUIBaseShowChild(updateSettings);
        }
    }

    private void onShowTrackerDeleteDialog()
    {
        Log.i(DTAG, "Request to show tracker delete dialog");

        mTrackerRemoveDialog.show();
    }

    private void onShowTrackerConsole()
    {
        // The console gets the MAC through a static call before it is allocated, whereas the
        // journal below gets the tracker through prepare on its instance.
        UISettingsTrackerConsole.prepareTracker(mTracker.computeMacAddress());

        UISettingsTrackerConsole trackerConsole =
                UIBase.Allocate(UISettingsTrackerConsole.class, this);

        onUIBaseShowChild(trackerConsole);
    }

    private void onShowTrackerJournal()
    {
        UISettingsTrackerJournal trackerJournal =
                UIBase.Allocate(UISettingsTrackerJournal.class, this);

        trackerJournal.prepare(mTracker);

        onUIBaseShowChild(trackerJournal);
    }

    private void onTrackerRemoveConfirm(final Context ctx)
    {
        // Checks run in order: network, then tracker connection, then password. No network shows a
        // toast and keeps the dialog; no connection shows a toast and leaves the screen; an empty
        // or wrong password shows an inline error.
        String passwordInput = mTrackerRemovePasswordText.getText().toString();
        String accountPassword = mSettings.getCloudPassword();
        final String mac = mTracker.computeMacAddress();

        hideKeyboard();

        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available");
            UIUtil.showToastNoNetwork(ctx);
            return;
        }

        if (!mControllerProxy.isTrackerProxyConnected(mac)) {
            Log.i(DTAG, "Not currently connected to tracker");
            UIUtil.showToastNearbyTracker(ctx);
            onUIBaseBackToParent();
            return;
        }

        // The empty check rejects an empty input even when the stored cloud password is also
        // empty.
        if (passwordInput.isEmpty() || !accountPassword.equals(passwordInput)) {
            Log.i(DTAG, "Trying to use invalid password");
            mTrackerRemovePasswordTextWrapper.setError(getString(R.string.INCORRECT_PASSWORD));
            mTrackerRemovePasswordTextWrapper.setErrorEnabled(true);
            return;
        }

        mTrackerRemovePasswordTextWrapper.setError(null);
        mTrackerRemoveDialog.dismiss();

        // Marks the tracker as removal in progress with tracking disabled, copies its current BLE
        // tracking mode into the custom mode and sends that mode through the proxy.
        mTracker.setDisableTrackingMode(true)
                .setRemovalInProgress(true);
        final int mode = mTracker.getBleTrackingMode();
        mTracker.setCustomTrackingMode(mode);
        mControllerProxy.onTrackerProxySetMode(mode);
        // After 1500 ms the proxy resets the tracker's network config, and then the delete request
        // goes to the cloud; the Handler posts to the looper of the thread that made it, here the
        // UI click thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mControllerProxy.onTrackerProxyResetNetworkConfig();
                mTrackersManager.sendTrackerDelete(mTracker);
            }
        }, 1500);
    }

    //endregion

    //region HELPER METHODS

    private void hideKeyboard()
    {
        // Hides the keyboard only when the password field has focus.
        if (mTrackerRemovePasswordText.isFocused()) {
            imm.hideSoftInputFromWindow(mTrackerRemovePasswordText.getWindowToken(),
                    0);
        }
    }

    private boolean isNotCurrentTracker(String mac)
    {
        return mTracker == null || mac == null || !mac.equals(mTracker.computeMacAddress());
    }

    private boolean isCurrentTracker(CloudTracker tracker)
    {
        return mTracker != null && mTracker.equals(tracker);
    }

    private void onTrackerUpdated(String version, String build) {
        Log.i(DTAG, "Updated version: " + version + " build: " + build);

        // The flag is cleared first; the new version and build are stored and sent to the cloud
        // only when a network is available, otherwise the tracker keeps its old values and the
        // label rebinds with them.
        mTracker.setFirmwareUpdateInProgress(false);
        if (mNetworkController.networkAvailable()) {
            mTracker.setVersion(version)
                    .setBuild(build);
            mTrackersManager.sendTrackerUpdate(mTracker);
        }

        // Resets the update model before the labels are redrawn from the tracker.
        mTrackerUpdateModel.reset();
        bindTrackerInfo();
    }

    private void checkParentInterface(Fragment p_Fragment,
                                      Activity p_Activity)
    {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        boolean implemented = true;

        try {
            // A null activity casts without error; a ClassCastException moves on to the fragment,
            // and if there is no parent fragment it throws at once.
            mControllerProxy = (UITrackerControllerProxy) p_Activity;
        } catch (ClassCastException e) {
            implemented = false;
            if (p_Fragment == null) {
                throw new ClassCastException(p_Activity.toString()
                        + " must implement UITrackerControllerProxy");
            }
        }

        if (!implemented) {
            try {
                // Reached only when the activity does not implement the proxy; a fragment that
                // does not implement it either throws with its own name in the message.
                mControllerProxy = (UITrackerControllerProxy) p_Fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(p_Fragment.toString()
                        + " must implement UITrackerControllerProxy");
            }
        }
    }

    //endregion

}
