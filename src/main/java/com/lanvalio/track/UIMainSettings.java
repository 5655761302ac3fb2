/*
 * Builds the main settings screen: a toolbar, the tracker list, the app version, help, feedback,
 * privacy policy and the signed-in account row. onCreate fetches the managers and models,
 * onViewCreated wires the views, registers both observers and binds the list once, and the click
 * handlers rely on that order because they read their context from mTrackerList. One shared click
 * listener routes every tappable row by view id to a handler that opens a child screen, a browser
 * page, a toast or the sign-out dialog. A tracker-list change rebuilds the rows, and a completed
 * tracker setup may make the new tracker the default.
 */
package com.lanvalio.track;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerSetupModel;
import com.lanvalio.track.model.TrackerSetupState;
import com.lanvalio.track.model.TrackerSetupStateObserver;
import com.lanvalio.track.model.TrackersModel;
import com.lanvalio.track.model.TrackersObserver;

import java.util.List;

import javax.annotation.Nonnull;

public class UIMainSettings extends UIBase {
    private static final String DTAG = "UIMainSetting";

    /**
     * Set in onViewCreated; the handlers and openBrowser take their Context from it, so they must
     * only run after the view exists.
     */
    private ViewGroup mTrackerList;
    private APPSettings mSettings;
    private CloudTrackersManager mTrackersManager;
    /**
     * Kept in a field so onAccountDisconnect can dismiss the dialog it did not create; each
     * showAccountDisconnectDialog call replaces it with a new Dialog.
     */
    private Dialog mDialog;
    private TrackersModel mTrackersModel;
    private TrackerSetupModel mTrackerSetupModel;
    private Analytics mAnalytics;

    /**
     * Filled in by checkParentInterface during onAttach, from the host activity or else the parent
     * fragment.
     */
    private UILogoutListener mUILogoutListener = null;

    /**
     * Any reported change rebuilds the whole tracker list, whatever the status value is.
     */
    private final TrackersObserver mTrackersObserver = status -> {
        Log.i(DTAG, "Trackers changed: " + status);
        bindTrackerList();
    };

    /**
     * Only the complete state triggers work; every other state is just logged.
     */
    private final TrackerSetupStateObserver mTrackerSetupObserver = state -> {
        Log.i(DTAG, "Tracker setup state: " + state);

        if (state == TrackerSetupState.STATE_TRACKER_SETUP_COMPLETE) {
            onTrackerSetupComplete();
        }
    };

    /**
     * Tracker rows share this listener with the fixed buttons, and their tracker is read back from
     * the view tag that bindTrackerList set.
     */
    private final View.OnClickListener mOnClickListener = (view) -> {
        int viewId = view.getId();

        if (viewId == R.id.settings_privacy_policy_container) {
            onShowPrivacyPolicy();
        } else if (viewId == R.id.settings_account_container) {
            showAccountDisconnectDialog(view.getContext());
        } else if (viewId == R.id.settings_tracker_current_entry) {
            onShowTrackerSettings((CloudTracker) view.getTag());
        } else if (viewId == R.id.settings_tracker_add_btn) {
            onAddTracker();
        } else if (viewId == R.id.settings_feedback_btn) {
            onShowFeedback();
        } else if (viewId == R.id.settings_app_help_container) {
            onShowHelpCenter();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        FragmentActivity fa = requireActivity();

        // These must be ready before onViewCreated, which reads mSettings and registers observers
        // on both models.
        mTrackersManager = CloudTrackersManager.getInstance(fa);
        mSettings = APPSettingsManager.getInstance(fa).getSettings();
        mAnalytics = Analytics.getInstance(fa);
        mTrackersModel = Providers.of(this).get(TrackersModel.class);
        mTrackerSetupModel = Providers.of(this).get(TrackerSetupModel.class);
    }

    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        Log.i(DTAG, "onCreateView()");

        View view = inflater.inflate(R.layout.main_settings, container, false);
        View toolbar = view.findViewById(R.id.toolbar);
        View scrollView = view.findViewById(R.id.settings_scrollview);
        // The same status-bar height is added to the top margin of both views, so a height of 63
        // px pushes the toolbar and the scroll view down by 63 px each.
        int statusHeight = UIUtils.getStatusBarHeight(getContext());

        UIUtils.offsetMarginTop(toolbar, statusHeight);
        UIUtils.offsetMarginTop(scrollView, statusHeight);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        Context ctx = view.getContext();
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIMainSettings.this.onUIBaseBackToParent();
            }
        });

        toolbar.setTitle(getText(R.string.provisioning_account));
        toolbar.setTitleTextColor(UIUtils.getColor(ctx, R.color.colorToolbarText));
        toolbar.setBackgroundColor(UIUtils.getColor(ctx, R.color.colorToolbar));

        mTrackerList = view.findViewById(R.id.settings_trackers_list);

        View add = view.findViewById(R.id.settings_tracker_add_btn);
        add.setOnClickListener(mOnClickListener);

        TextView version = view.findViewById(R.id.settings_app_version);
        version.setText(formatAppVersion(ctx));

        ImageView avatar = view.findViewById(R.id.settings_app_version_avatar);
        // Release builds show the info icon and other builds show the bug-report icon beside the
        // version text.
        avatar.setImageResource(mSettings.isReleaseVersion() ? R.drawable.ic_info_settings_24dp :
            R.drawable.ic_bug_report_settings_24dp);

        View helpBtn = view.findViewById(R.id.settings_app_help_container);
        helpBtn.setOnClickListener(mOnClickListener);
        
        TextView contact = view.findViewById(R.id.settings_feedback_title);
        contact.setText(R.string.CONTACT_US);

        View feedbackBtn = view.findViewById(R.id.settings_feedback_btn);
        feedbackBtn.setOnClickListener(mOnClickListener);
        // The feedback entry is shown only below API level 23 and is removed from the layout on 23
        // and above.
        feedbackBtn.setVisibility(Build.VERSION.SDK_INT < 23 ? View.VISIBLE : View.GONE);

        View privacyPolicy = view.findViewById(R.id.settings_privacy_policy_container);
        privacyPolicy.setOnClickListener(mOnClickListener);

        TextView mailAddr = view.findViewById(R.id.settings_account_email);
        mailAddr.setText(mSettings.getCloudUsername());

        View connectedAccount = view.findViewById(R.id.settings_account_container);
        connectedAccount.setOnClickListener(mOnClickListener);

        // Observers are registered with this fragment as owner. The direct bind afterwards fills
        // the list right away instead of waiting for the first change.
        mTrackersModel.observe(this, mTrackersObserver);
        mTrackerSetupModel.observe(this, mTrackerSetupObserver);
        bindTrackerList();
    }

    @Override
    public void onResume() {
        Log.i(DTAG, "onResume()");

        super.onResume();
        mAnalytics.setCurrentScreen(requireActivity(), "MainSettings", DTAG);
        UIUtils.setStatusBarColor(this, R.color.colorStatusBarLight);
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.i(DTAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onAttach(@Nonnull Context context) {
        Log.i(DTAG, "onAttach()...");

        super.onAttach(context);
        // Runs at attach time, so a host that provides no logout listener fails before the screen
        // is shown.
        checkParentInterface(getParentFragment(), getActivity());
    }

    private void bindTrackerList() {
        // Every row is rebuilt from the manager's current list on each call, and the model's
        // status value plays no part.
        List<CloudTracker> trackers = mTrackersManager.allNoRemovalInProgress();
        Context ctx = mTrackerList.getContext();

        // Clearing first keeps repeated observer calls from stacking rows: three trackers give
        // three rows, and a later call with two leaves exactly two.
        mTrackerList.removeAllViews();
        Log.i(DTAG, "Binding Tracker SZ: " + trackers.size());

        for (CloudTracker tracker : trackers) {
            int iconRes = TrackerIcons.getIconRes(tracker.getIcon());
            ImageView subscriptionAlert;
            View entry = LayoutInflater.from(ctx).inflate(
                R.layout.settings_tracker_entry, mTrackerList, false);
            TextView name = entry.findViewById(R.id.settings_tracker_entry_name);
            ImageView icon = entry.findViewById(R.id.settings_tracker_entry_icon);

            icon.setImageResource(iconRes);
            name.setText(tracker.getName());

            // The click listener casts this tag back to CloudTracker, so every row must carry its
            // tracker here.
            entry.setTag(tracker);

            subscriptionAlert = entry.findViewById(R.id.settings_tracker_entry_status);
            // Trackers with an expired subscription get the expired badge, and all others get the
            // empty drawable so the slot stays blank.
            int res = tracker.hasSubscriptionExpired() ? R.drawable.ic_tracker_battery_expired
                : R.drawable.empty;
            subscriptionAlert.setImageResource(res);

            entry.setOnClickListener(mOnClickListener);
            mTrackerList.addView(entry);
        }
    }

    private void onShowTrackerSettings(CloudTracker cloudTracker) {
        Context ctx = mTrackerList.getContext();

        // The expiry check comes first, so an expired tracker goes to the toast and subscription
        // page even for sub-users or SCT2 trackers.
        if (cloudTracker.hasSubscriptionExpired()) {
            UIUtil.showToastSubscriptionExpired(ctx);
            openBrowser(cloudTracker.getSubscriptionUrl());
        } else if (mTrackersManager.hasOptionsSubUser() || cloudTracker.isSCT2()) {
            UIUtil.showToastContactAdmin(ctx);
        } else {
            // The tracker is handed to the child through prepare before the child is shown.
            UISettingsTracker uiSettingsTracker = Allocate(UISettingsTracker.class, this);
            uiSettingsTracker.prepare(cloudTracker);
            onUIBaseShowChild(uiSettingsTracker);
        }
    }

    private void showAccountDisconnectDialog(@NonNull Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(
            R.layout.settings_account_disconnect_dialog, null);
        TextView dialogContent = view.findViewById(R.id.settings_account_disconnect_dialog_content);

        dialogContent.setText(ctx.getString(R.string.sign_out_confirm_fmt,
            mSettings.getCloudUsername()));

        mDialog = new Dialog(ctx, R.style.APPKITDialog);
        mDialog.setContentView(view);
        // Cancel only closes the dialog, and disconnect goes through onAccountDisconnect.
        mDialog.findViewById(R.id.settings_account_disconnect_dialog_action_cancel)
            .setOnClickListener(v -> mDialog.dismiss());

        mDialog.findViewById(R.id.settings_account_disconnect_dialog_action_disconnect).
            setOnClickListener(v -> onAccountDisconnect());
        mDialog.show();
    }

    private void onAccountDisconnect() {
        // The dialog is closed before the listener is told to log out.
        mDialog.dismiss();
        mUILogoutListener.onLogout();
    }

    private void onShowFeedback() {
        Log.i(DTAG, "Request to add new Tracker");

        UIBase uiFeedback = UIBase.Allocate(UISettingsFeedback.class, this);
        onUIBaseShowChild(uiFeedback);
    }

    private void onShowPrivacyPolicy() {
        Log.i(DTAG, "Request to show privacy policy...");

        Context ctx = mTrackerList.getContext();
        openBrowser(ctx.getString(R.string.PRIVACY_URL));
    }

    private void onShowHelpCenter() {
        Log.i(DTAG, "Request to show help center...");

        Context ctx = mTrackerList.getContext();
        openBrowser(ctx.getString(R.string.HELP_CENTER_URL));
    }

    private void openBrowser(String url) {
        Context ctx = mTrackerList.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // When no installed app can open the URL the request is quietly dropped, which avoids the
        // exception startActivity would throw.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void onAddTracker() {
        Log.i(DTAG, "Request to add new Tracker");
        Context ctx = mTrackerList.getContext();

        // Sub-users get a contact-admin toast instead of the add screen, the same rule the tracker
        // rows apply.
        if (mTrackersManager.hasOptionsSubUser()) {
            UIUtil.showToastContactAdmin(ctx);
        } else {
            UIBase uiAdd = UISettingsTrackerAdd.allocate(this);
            onUIBaseShowChild(uiAdd);
        }
    }

    private void checkParentInterface(Fragment fragment, Activity activity) {
        Log.i(DTAG, "Checking if parent implements needed interfaces");

        // The activity is tried first. If that cast fails, a parent fragment is used, but only
        // when it is a UIBaseController; otherwise a ClassCastException naming the host is thrown.
        try {
            mUILogoutListener = (UILogoutListener)activity;
        } catch (ClassCastException ignored) {
            if (fragment == null) {
                throw new ClassCastException( activity.toString()
                    + " must implement UILogoutListener");
            } else if (!(fragment instanceof UIBaseController)){
                throw new ClassCastException( fragment.toString()
                    + " must implement UILogoutListener");
            } else {
                mUILogoutListener = (UILogoutListener) fragment;
            }
        }
    }

    private CharSequence formatAppVersion(Context ctx) {
        // The beta format is used only when the build is both release and beta. The raw version is
        // HTML-escaped before it goes into the HTML format string, so characters such as < or &
        // show as text. Every other build shows the plain version name.
        return (mSettings.isReleaseVersion() && mSettings.isBetaVersion()) ?
            Html.fromHtml(ctx.getString(R.string.APP_VERSION_BETA_FMT,
                TextUtils.htmlEncode(mSettings.getVersion()))) : mSettings.getVersionName();
    }

    private void onTrackerSetupComplete() {
        // The tracker is read from the setup model at the moment setup completes.
        CloudTracker tracker = mTrackerSetupModel.getTracker();

        // setDefault is called only for a tracker that is not already the default, so a tracker
        // that is already the default is left unchanged.
        if (tracker.isDefault()) {
            Log.i(DTAG, "Already default: " + tracker);
        } else {
        /* If newly added */
            Log.i(DTAG, "Set default newly added " + tracker);
            mTrackersManager.setDefault(tracker);
        }
    }
}
