/*
 * Builds a feedback form and turns it into a Zendesk support ticket. Lifecycle callbacks set up
 * the form and show a tracker spinner and a "device lost" box only when trackers exist. Menu
 * "send" runs onSendFeedback, which checks the inputs, adds a tracker JSON entry to mMap, formats
 * the description with mMap and an app-state JSON, creates the ticket, requests a profile log and
 * shows a progress dialog. The Zendesk or Debug listener callbacks dismiss that dialog through
 * onSupportMailSent or onSupportMailError. onResume switches the window to pan mode and registers
 * the listeners; onDestroy undoes both.
 */
package com.lanvalio.track;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableMap;
import com.lanvalio.appkit.Debug;
import com.lanvalio.appkit.DebugFeedbackEventListener;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.TextUtils;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfileDefaultListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.support.zendesk.ZendeskEventListener;
import com.lanvalio.support.zendesk.ZendeskManager;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.UISettingsFeedbackSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback page sending a support ticket through Zendesk.
 */
public class UISettingsFeedback extends UIBase {
    private static final String DTAG = "UISettingsFeedBack";

    /**
     * Keys for the base class's putBoolean/putInt store: one flags that the window's input mode
     * was changed, the other keeps the mode to restore. Each is the prefix and suffix joined by a
     * dot.
     */
    private static final String SAVE_INSTANCE_INPUT_BACKUP = String.format("%s.%s", "com.lanvalio.appkit.UIFeedback", "input_backup");
    private static final String SAVE_INSTANCE_INPUT_CHANGED = String.format("%s.%s", "com.lanvalio.appkit.UIFeedback", "input_changed");

    private Toolbar mToolbar;
    private TextInputEditText mEmailText;
    private TextInputLayout mEmailTextWrapper;
    private Spinner mDeviceSpinner;
    private ProgressDialog mProgressDialog;
    private Spinner mFeedbackTypeSpinner;
    private TextInputEditText mDescriptionText;
    private TextInputLayout mDescriptionTextWrapper;
    private CheckBox mDeviceLostCheckBox;
    private ArrayAdapter<CloudTracker> mDeviceSpinnerAdapter;
    private APPSettingsManager mSettings;
    private CloudTrackersManager mTrackersManager;
    private InputMethodManager imm;
    private ZendeskManager mZendeskManager;
    private NetworkController mNetworkController;
    /**
     * Extra key/value pairs printed as "* key: value" lines in the ticket description. prepare()
     * may replace it, onSendFeedback adds the tracker entry, and onDestroy clears it.
     */
    private Map<String, String> mMap = new HashMap<>();

    /**
     * Feedback type labels, filled in onCreate. Their order is the order of the type spinner's
     * items.
     */
    private final List<CharSequence> mFeedbackTypes = new ArrayList<>();

    // Input Handling
    // --------------
    // Any touch outside the text inputs hides the keyboard.

    private final View.OnTouchListener mEditTextTouchListenerHack = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard only for whichever text input has focus, so touching the
            // background or toolbar dismisses it.
            hideKeyboard();

            // Returning false leaves the touch unconsumed, so the touched view still handles it
            // normally.
            return false;
        }
    };

    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Once the user edits a field, its error is switched off. Only the focused field's
            // wrapper is cleared, so an error on the other field stays.
            if (mEmailText.isFocused()) {
                mEmailTextWrapper.setErrorEnabled(false);
            }

            if (mDescriptionText.isFocused()) {
                mDescriptionTextWrapper.setErrorEnabled(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemSelectedListener mOnFeedBackSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The type list holds Strings from getString, so the cast holds. The toolbar title
            // then shows the chosen type instead of the feedback title. The spinner's first
            // automatic selection also lands here.
            String item = (String) parent.getItemAtPosition(position);
            mToolbar.setTitle(item);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private final CloudProfileDefaultListener mCloudProfileListener = new CloudProfileDefaultListener() {
        @Override
        public void onDefaultProfileChanged(CloudProfile profile) {
        }

        @Override
        public void onDefaultProfileLogSent(CloudProfile profile) {
            // Only logs the result of the profile log requested in onSendFeedback. The ticket
            // outcome is reported separately.
            Log.i(DTAG, "Default Profile log successfully sent...");
        }

        @Override
        public void onDefaultProfileLogSendFailed(CloudProfile profile) {
            Log.e(DTAG, "Default profile log send failed!");
        }
    };

    private final DebugFeedbackEventListener mFeedbackListener = new DebugFeedbackEventListener() {
        @Override
        public void onFeedbackMailSent() {
            Log.i(DTAG, "Feedback successfully sent...");
            // Debug feedback results go to the same success and error handlers as Zendesk tickets,
            // so either source dismisses the progress dialog.
            onSupportMailSent();
        }

        @Override
        public void onFeedbackMailConnectTimeout() {
            Log.i(DTAG, "Feedback Mail connect timeout...");
            // A connect timeout is handled exactly like any other mail error.
            onFeedbackMailError();
        }

        @Override
        public void onFeedbackMailError() {
            Log.i(DTAG, "Feedback Mail error");
            onSupportMailError();
        }
    };

    private final ZendeskEventListener mZendeskEventListener = new ZendeskEventListener() {
        @Override
        public void onZendeskTicketCreated() {
            Log.i(DTAG, "Successfully create zendesk ticket...");
            // createTicket reports back here, and these callbacks close the progress dialog shown
            // in onSendFeedback.
            onSupportMailSent();
        }

        @Override
        public void onZendeskTicketCreateError() {
            Log.e(DTAG, "Failed to create zendesk ticket...");
            onSupportMailError();
        }
    };

    // Fragment - Life Cycle
    // ---------------------

    /**
     * Base onCreate()
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(DTAG, "onCreate()");

        Context context = getContext();
        // Managers are fetched here, before any view exists, because onViewCreated and the send
        // path read them.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mSettings = APPSettingsManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        mZendeskManager = ZendeskManager.getInstance(context);

        // Cleared first so a second onCreate on the same instance doesn't double the list.
        mFeedbackTypes.clear();
        mFeedbackTypes.add(getString(R.string.Comments));
        mFeedbackTypes.add(getString(R.string.Bug));
        mFeedbackTypes.add(getString(R.string.Idea));
        mFeedbackTypes.add(getString(R.string.Question));

        // The adapter is built from the trackers known at creation time. Trackers added later
        // won't appear until the page is recreated.
        mDeviceSpinnerAdapter = new TrackerSpinnerAdapter(context, mTrackersManager.getTrackers());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_feedback, container, false);

        View toolbarWrapper = view.findViewById(R.id.toolbar);
        View scrollViewWrapper = view.findViewById(R.id.settings_feedback_scrollview);
        // Both views are pushed down by the status bar height, e.g. 24px each, so the content
        // starts below the status bar.
        int statusBarHeight = UIUtils.getStatusBarHeight(getContext());
        UIUtils.offsetMarginTop(toolbarWrapper, statusBarHeight);
        UIUtils.offsetMarginTop(scrollViewWrapper, statusBarHeight);

        return view;
    }

    /**
     * Base onViewCreated()
     *
     * @param view               root view of the fragment
     * @param savedInstanceState bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        final Context context = view.getContext();

        // The root view gets the same listener as the toolbar, so a tap anywhere outside the
        // inputs closes the keyboard.
        view.setOnTouchListener(mEditTextTouchListenerHack);

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.feedback);
        mToolbar.setNavigationContentDescription(R.string.dismiss);
        mToolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onUIBaseBackToParent();
            }
        });
        // Replaced by the selected feedback type once the type spinner fires its selection
        // listener.
        mToolbar.setTitle(getString(R.string.feedback_title));
        mToolbar.setTitleTextColor(UIUtils.getColor(context, R.color.colorToolbarText));
        mToolbar.setBackgroundColor(UIUtils.getColor(context, R.color.colorPrimary));
        mToolbar.setOnTouchListener(mEditTextTouchListenerHack);
        Menu mMenu = mToolbar.getMenu();
        // The first item of the feedback menu. Its click is still matched by id before a send
        // starts.
        MenuItem sendMenuItem = mMenu.getItem(0);
        sendMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_feedback_send) {
                    onSendFeedback();
                    return true;
                }

                return false;
            }
        });

        ViewGroup headerContainer = view.findViewById(R.id.settings_feedback_header_container);
        UIUtils.setViewGroupIconColorFilter(context, headerContainer, R.color.colorAccent);

        mEmailTextWrapper = view.findViewById(R.id.settings_feedback_email_wrapper);
        mEmailText = view.findViewById(R.id.feedback_email);
        // Pre-filled with the cloud username, which must pass the email check in onSendFeedback.
        mEmailText.setText(mSettings.getCloudUsername());
        mEmailText.addTextChangedListener(mEditTextWatcher);

        // Tracker Spinner
        // ---------------
        mDeviceSpinner = view.findViewById(R.id.settings_feedback_device_spinner);
        ImageView deviceSpinnerAvatar = view.findViewById(R.id.settings_feedback_device_avatar);
        UIUtils.setDrawableColorFilter(context, deviceSpinnerAvatar, R.color.colorAccent);
        mDeviceSpinner.setAdapter(mDeviceSpinnerAdapter);

        View trackerContainer = view.findViewById(R.id.settings_feedback_device_container);
        // With no tracker the container is hidden. The spinner then has no selection, and the send
        // uses the "Unknown" defaults.
        trackerContainer.setVisibility(mTrackersManager.hasNoTracker() ? View.GONE : View.VISIBLE);

        ArrayAdapter<CharSequence> feedbackSpinnerAdapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, mFeedbackTypes);

        mFeedbackTypeSpinner = view.findViewById(R.id.settings_feedback_type_spinner);
        mFeedbackTypeSpinner.setPrompt(getString(R.string.feedback_type_select));
        // The listener is attached before the adapter, so the selection made when the adapter is
        // set also updates the title.
        mFeedbackTypeSpinner.setOnItemSelectedListener(mOnFeedBackSelectedListener);
        mFeedbackTypeSpinner.setAdapter(feedbackSpinnerAdapter);

        mDescriptionTextWrapper = view.findViewById(R.id.settings_feedback_description_wrapper);
        mDescriptionText = view.findViewById(R.id.feedback_description);
        mDescriptionText.addTextChangedListener(mEditTextWatcher);

        mProgressDialog = new ProgressDialog(context);
        // Indeterminate and not cancelable by an outside tap, so it stays until a success or error
        // callback dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.CLOUD_CONNECTING));

        View loseContainer = view.findViewById(R.id.settings_feedback_device_lost_container);
        // Hidden under the same condition as the tracker container, so the lost flag stays
        // unchecked when there is no tracker.
        loseContainer.setVisibility(mTrackersManager.hasNoTracker() ? View.GONE : View.VISIBLE);

        mDeviceLostCheckBox = view.findViewById(R.id.settings_feedback_device_lost_checkbox);
    }

    /**
     * Base onResume()
     */
    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();

            // Memorize original mode
            if (!hasChangedInputMode()) {
                WindowManager.LayoutParams params = window.getAttributes();
                putBoolean(SAVE_INSTANCE_INPUT_CHANGED, true);
                putInt(SAVE_INSTANCE_INPUT_BACKUP, params.softInputMode);
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // These registrations pair with the unregister calls in onDestroy. They must be in place
        // before a send, or no callback would close the progress dialog.
        Debug.registerFeedbackEventListener(mFeedbackListener);
        CloudProfilesManager.registerDefaultProfileListener(mCloudProfileListener);
        ZendeskManager.register(mZendeskEventListener);
    }

    /**
     * Base onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        Debug.unregisterFeedbackEventListener(mFeedbackListener);
        CloudProfilesManager.unregisterDefaultProfileListener(mCloudProfileListener);
        ZendeskManager.unregister(mZendeskEventListener);
        mMap.clear();

        // Reset current activity back to the original mode
        FragmentActivity activity = getActivity();
        // Restores only when onResume recorded a backup, using the mode saved at that first
        // change.
        if (activity != null && hasChangedInputMode()) {
            activity.getWindow().setSoftInputMode(getBackupInputMode());
        }

        super.onDestroy();
    }

    /**
     * Prepare UISettingsFeedback with extra fields added to the report.
     *
     * @param txMap String Map
     */
    public void prepare(Map<String, String> txMap) {
        // A null or empty map is ignored and the current map is kept. Otherwise the caller's map
        // object itself becomes mMap, so later additions and onDestroy's clear() act on it.
        if (txMap == null || txMap.isEmpty()) {
            return;
        }

        mMap = txMap;
    }

    /**
     * Helper for formatting the tracker fields in json format.
     *
     * @param name     String Json Tracker Name
     * @param serial   String Json Tracker Serial
     * @param version  String Json Tracker Version
     * @param hardware String Json Tracker Device Platform
     * @return String Json Tracker Fields
     */
    public static String formatTrackerFieldValue(String name, String serial, String version, String hardware) {
        // Same JSON shape as the tracker entry built in onSendFeedback, but with the usage field
        // null.
        TrackerFieldValue value = new TrackerFieldValue(name, serial, version, hardware, null);
        return GsonUtils.mGson.toJson(value);
    }

    //----------------
    // Private Helpers
    //----------------

    private void hideKeyboard() {
        if (mEmailText.isFocused()) {
            imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
        }

        if (mDescriptionText.isFocused()) {
            imm.hideSoftInputFromWindow(mDescriptionText.getWindowToken(), 0);
        }
    }

    private void onSendFeedback() {
        Log.i(DTAG, "Request to send feedback");

        Context context = mEmailText.getContext();

        // The description is trimmed, so whitespace-only text counts as empty. The email is
        // checked as typed, without trimming.
        String email = mEmailText.getText().toString();
        String description = mDescriptionText.getText().toString().trim();
        String feedback = ((String) mFeedbackTypeSpinner.getSelectedItem()).trim();

        hideKeyboard();

        // Checks run in order: network, then email, then description. The first failure returns
        // before any ticket is created or the dialog is shown.
        if (!mNetworkController.networkAvailable()) {
            Log.i(DTAG, "No network available to send feedback");
            UIUtil.showToastNoNetwork(context);
            return;
        }

        if (!TextUtils.isEmailValid(email)) {
            Log.i(DTAG, "Trying to send feedback with invalid email");
            mEmailTextWrapper.setError(getString(R.string.INVALID_EMAIL));
            mEmailTextWrapper.setErrorEnabled(true);
            return;
        }

        mEmailTextWrapper.setError(null);

        if (description.isEmpty()) {
            Log.i(DTAG, "Trying to send feedback with empty description");
            mDescriptionTextWrapper.setError(getString(R.string.feedback_title));
            mDescriptionTextWrapper.setErrorEnabled(true);
            return;
        }

        mDescriptionText.setError(null);

        // Device Lost
        // -----------

        boolean deviceLost = mDeviceLostCheckBox.isChecked();

        // Device Spinner
        // --------------

        String trackerMetaKey = getString(R.string.TRACKER_NAME_SHORT);

        // INVALID_POSITION occurs when the adapter is empty. The name and serial then keep their
        // "Unknown" defaults, and version, hardware and usage stay null.
        int spinnerSelectedLine = mDeviceSpinner.getSelectedItemPosition();
        String trackerSerial = "Unknown-Serial";
        String trackerName = "Unknown-Name";
        String trackerVersion = null;
        String trackerDevice = null;
        String trackerUsageFrequency = null;

        if (spinnerSelectedLine != AdapterView.INVALID_POSITION) {
            CloudTracker tracker = mDeviceSpinnerAdapter.getItem(spinnerSelectedLine);
            // A null item ends the send silently, without showing an error or the dialog.
            if (tracker == null) {
                return;
            }
            trackerDevice = tracker.getHwRevision();
            trackerName = tracker.getName();
            trackerUsageFrequency = tracker.getTrackerUsageMeta().getUsage();
            trackerSerial = tracker.getSerial();
            trackerVersion = tracker.getVersionPretty();
        }

        // An entry already under this key wins. A map from prepare() that has the key keeps its
        // value, and a second send on this page reuses the entry from the first.
        if (!mMap.containsKey(trackerMetaKey)) {
            TrackerFieldValue value = new TrackerFieldValue(trackerName, trackerSerial, trackerVersion, trackerDevice, trackerUsageFrequency);
            mMap.put(trackerMetaKey, GsonUtils.mGson.toJson(value));
        }

        // Zendesk
        // -------

        String newDescription = formatDescription(context, feedback, description);

        // The subject uses the short tracker name resource, e.g. "X" gives "[Feedback] X Android".
        String subject = String.format("[Feedback] %s Android", trackerMetaKey);
        // Keys are Zendesk custom field ids
        ImmutableMap<Long, String> fields = ImmutableMap.<Long, String>builder()
                .put(25282769L, "android")
                .put(26394949L, "roadie")
                .put(26394459L, trackerSerial)
                .put(360006220438L, String.valueOf(mTrackersManager.hasOptionsPro()))
                .put(360002978977L, String.valueOf(deviceLost))
                .build();

        // The result arrives asynchronously through mZendeskEventListener. The dialog is shown
        // right after the call and is closed only by that callback.
        mZendeskManager.createTicket(null, email, subject, newDescription, fields);

        // The outcome of this request is only logged, by mCloudProfileListener.
        CloudTrackersManager.getInstance(context).sendDefaultProfileLog();

        mProgressDialog.setMessage(getString(R.string.CLOUD_CONNECTING));
        mProgressDialog.show();
    }

    // A Description Formatter
    // -----------------------

    private String formatDescription(Context context, String feedback, String description) {
        // Layout: "* Type: Bug", a blank line, the description, and two line separators. Each map
        // entry then adds two separators and "* key: value", and "* App: {json}" comes last. So
        // the first entry follows the description after four separators.
        StringBuilder builder = new StringBuilder();
        builder.append("* Type: ").append(feedback);
        builder.append(System.lineSeparator());
        builder.append(System.lineSeparator());
        builder.append(description);
        builder.append(System.lineSeparator());
        builder.append(System.lineSeparator());

        // TX map information
        // -----------------
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            builder.append(System.lineSeparator());
            builder.append(System.lineSeparator());
            builder.append("* ").append(entry.getKey());
            builder.append(": ").append(entry.getValue());
        }

        String version = mSettings.getVersion();
        long versionCode = mSettings.getVersionCode();
        boolean ble = mSettings.hasBleBackground();
        NotificationManagerCompat notifMgr = NotificationManagerCompat.from(context);
        boolean notification = notifMgr.areNotificationsEnabled();

        APPFieldValue.Builder appFieldBuilder = APPFieldValue.Builder.builder(version, versionCode)
                .withNotificationOn(notification)
                .withBackgroundDataBlocked(mSettings.hasBackgroundDataBlocked())
                .withBatteryOptimized(mSettings.isBatteryOptimized());

        // features_bg is set only when BLE background is off. The JSON then shows false, and when
        // BLE is on the field stays null.
        if (!ble) {
            appFieldBuilder.withFeaturesBackground(ble);
        }

        String appValue = appFieldBuilder.build();
        builder.append(System.lineSeparator()).append(System.lineSeparator());
        builder.append("* App: ").append(appValue);

        return builder.toString();
    }

    /**
     * On success the dialog closes, a confirmation toast shows, and the page returns to its
     * parent.
     */
    private void onSupportMailSent() {
        Context context = mProgressDialog.getContext();
        String toast = context.getString(R.string.pref_application_send_bug_report);

        mProgressDialog.dismiss();
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();

        onUIBaseBackToParent();
    }

    /**
     * On error the page stays open with the inputs unchanged, so the user can send again.
     */
    private void onSupportMailError() {
        Context context = mProgressDialog.getContext();
        String toast = context.getString(R.string.SERVER_CONNECT_FAILED);

        mProgressDialog.dismiss();
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }

    private boolean hasChangedInputMode() {
        return getBoolean(SAVE_INSTANCE_INPUT_CHANGED);
    }

    private int getBackupInputMode() {
        return getInt(SAVE_INSTANCE_INPUT_BACKUP);
    }

    // BLE Spinner Adapter
    // -------------------

    private static class TrackerSpinnerAdapter extends UISettingsFeedbackSpinnerAdapter<CloudTracker> {
        /**
         * Builds its items from the same tracker list the send path reads positions from, so
         * spinner position equals adapter position.
         */
        TrackerSpinnerAdapter(Context context, Iterable<CloudTracker> elements) {
            super(context, elements);
        }

        @Override
        public String getDisplayName(CloudTracker element) {
            // The spinner shows each tracker by its name.
            return element.getName();
        }
    }

    // Devices GSon Values
    // ---------------------

    private static class TrackerFieldValue {
        /**
         * Instances exist only to be serialized to JSON by GsonUtils.mGson; nothing reads the
         * fields directly.
         */
        private final String name;
        private final String usage;
        private final String serial;
        private final String version;
        private final String hardware;

        /**
         * Parameter order differs from field order: usage comes last. formatTrackerFieldValue
         * passes null for it.
         */
        TrackerFieldValue(String name, String serial, String version, String hardware, String usage) {
            this.name = name;
            this.usage = usage;
            this.serial = serial;
            this.version = version;
            this.hardware = hardware;
        }
    }

    // APP Field summary
    // -----------------

    private static class APPFieldValue {
        private Boolean features_bg = null; // null unless set, so it can be left out of the JSON.
        private boolean notification_on = false;
        private boolean background_data_blocked = false;
        protected boolean battery_optimized = false;

        /**
         * Version and build are fixed at construction. The other fields keep their defaults unless
         * a Builder setter changes them.
         */
        private final long build;
        private final String version;

        APPFieldValue(String version, long build) {
            this.build = build;
            this.version = version;
        }

        static class Builder {
            private final APPFieldValue value;

            /**
             * Instances come from the static builder() factory, which wraps a fresh APPFieldValue
             * for setters to fill.
             */
            private Builder(String version, long build) {
                value = new APPFieldValue(version, build);
            }

            static Builder builder(String version, long build) {
                return new Builder(version, build);
            }

            Builder withFeaturesBackground(boolean isBgEnable) {
                value.features_bg = isBgEnable;
                return this;
            }

            Builder withNotificationOn(boolean isNotifOn) {
                value.notification_on = isNotifOn;
                return this;
            }

            Builder withBackgroundDataBlocked(boolean isBgDataBlocked) {
                value.background_data_blocked = isBgDataBlocked;
                return this;
            }

            Builder withBatteryOptimized(boolean isBatteryOptimized) {
                value.battery_optimized = isBatteryOptimized;
                return this;
            }

            /**
             * Returns the JSON text, not an APPFieldValue. Each call serializes the value as it is
             * after the setters run.
             */
            String build() {
                return GsonUtils.mGson.toJson(value);
            }
        }
    }
}
