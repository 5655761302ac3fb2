/*
 * Bottom sheet that asks for background location access once fine location has been granted. check
 * runs an ordered chain of cases: it hides the sheet when fine location is missing or background
 * location is already granted; otherwise it may show a rationale whose accept button either
 * requests the permission or opens the app's system settings. Repeat showings are limited by a
 * check time kept in app settings and reset each time the sheet is expanded, and every check logs
 * the current grant state to analytics.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.R;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;

public class TrackerBottomSheetBackgroundLocation extends TrackerBottomSheetDialog {

    private static final String DTAG = "BackgroundLocationCheck";

    private final APPSettings mSettings;
    private final Analytics mAnalytics;
    private final PermissionUtils mPermissionsUtils;

    private final View.OnClickListener mOnClickListener = view -> {

        final int id = view.getId();

        if (id == R.id.tracker_bottomsheet_dialog_footer_btn_cancel) {
            onBtnCancel();
        } else if (id == R.id.tracker_bottomsheet_dialog_footer_btn_accept) {
            onBtnAccept();
        }
    };

    public TrackerBottomSheetBackgroundLocation(Context context) {
        this(context, null);
    }

    public TrackerBottomSheetBackgroundLocation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The texts set here are defaults; check sets the accept text again for each case, since it
     * reads either Allow or Settings depending on whether the request can still be made.
     */
    public TrackerBottomSheetBackgroundLocation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        offsetStatusBar();

        setUserHideable(false);

        setDefaultStatusBarColor(R.color.colorStatusBarDefault);
        setExpandedStatusBarColor(R.color.colorStatusBarLight);

        setTitle(R.string.TRK_NOTIF_LOCATION_ALWAYS_TITLE);
        setContent(R.string.TRACKER_BACKGROUND_LOCATION_PERMISSION);
        setAvatar(R.drawable.ic_location_on_settings_24dp);
        setBtnAcceptText(R.string.PERMISSION_ALLOW);
        setBtnCancelText(R.string.ALERT_LATER);
        setBtnClickListener(mOnClickListener);

        mSettings = APPSettingsManager.getInstance(context).getSettings();
        mAnalytics = Analytics.getInstance(context);
        mPermissionsUtils = PermissionUtils.getInstance(context);
    }

    /**
     * Granted states are tested first, so the timing rules only apply while background access is
     * missing, and the never-ask test comes before the rationale test.
     */
    public void check() {

        final DateTime now = DateTime.now();
        final DateTime checkTime = new DateTime(mSettings.getBackgroundLocationCheckTime());

        final Fragment fragment = getFragment();

        // First permission.
        if (!mPermissionsUtils.hasFineLocationGranted()) {

            Log.i(DTAG, "Waiting for fine location to be granted...");

            hide();
        }
        // Second permission.
        else if (mPermissionsUtils.hasBackgroundLocationGranted()) {

            Log.i(DTAG, "Background location permission granted...");

            hide();
        }
        // App permission to never ask again.
        else if (mPermissionsUtils.hasBackgroundLocationNeverAsk(fragment)) {

            Log.i(DTAG, "User asked to never request background location permission...");

            // From time to time remind to user to allow background location permission.
            if (Weeks.weeksBetween(checkTime, now).isGreaterThan(Weeks.TWO)) {

                // weeksBetween counts whole weeks and must be strictly greater than two, so at
                // least three full weeks must pass; 20 days gives 2 and keeps the sheet hidden.
                // The chevron and Settings text show that accept leads to the system settings
                // screen.
                Log.i(DTAG, "After at least 2 weeks showing again background location rationale...");

                mSettings.setBackgroundLocationCheckTime(now.getMillis());

                setBtnAcceptChevronVisible(true);
                setBtnAcceptText(R.string.SETTINGS);

                expand();
            } else {
                Log.i(DTAG, "Waiting at least 2 weeks before showing again background location rationale...");
            }
        }
        // Rationale permission showed.
        else if (mPermissionsUtils.backgroundLocationRationaleShown()) {

            Log.i(DTAG, "Background location permission rationale shown last " + checkTime);

            // daysBetween counts whole days and must exceed one, so two full days must pass; 30
            // hours gives 1 and the sheet stays hidden.
            if (Days.daysBetween(checkTime, now).isGreaterThan(Days.ONE)) {

                Log.i(DTAG, "After more than 24 hours showing again background location rationale...");

                mSettings.setBackgroundLocationCheckTime(now.getMillis());

                setBtnAcceptChevronVisible(false);
                setBtnAcceptText(R.string.SETTINGS);

                expand();
            } else {
                Log.i(DTAG, "Waiting at at least 24 hours before showing again background location rationale...");
            }
        }
        // Show rationale permission.
        else {

            Log.i(DTAG, "Showing background location rationale...");

            // Recording the time and the shown flag sends the next check into the rationale-shown
            // case, where it waits out the day limit.
            mSettings.setBackgroundLocationCheckTime(now.getMillis());
            mPermissionsUtils.setBackgroundLocationRationaleShown();

            setBtnAcceptChevronVisible(false);
            setBtnAcceptText(R.string.PERMISSION_ALLOW);

            expand();
        }

        // Logged on every call, the hide and wait cases included.
        mAnalytics.logBackgroundStatsLocationStatus(mPermissionsUtils.hasBackgroundLocationGranted());
    }

    /**
     * The sheet is hidden first; the never-ask test is made again at click time, so the choice
     * between the settings screen and a permission request follows the state at that moment.
     */
    private void onBtnAccept() {

        hide();

        final Fragment fragment = getFragment();

        if (mPermissionsUtils.hasBackgroundLocationNeverAsk(fragment)) {
            showAppLocationSettings();
        } else {
            mPermissionsUtils.requestBackgroundLocation(fragment);
        }
    }

    private void onBtnCancel() {
        hide();
    }

    private void showAppLocationSettings() {

        // Targets the system app-details screen for this package, where the app's permissions can
        // be changed.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));

        try {

            // The fragment is preferred over the activity, so the result, with request code 0,
            // goes to the fragment when one is set.
            if (getFragment() != null) {
                getFragment().startActivityForResult(intent, 0);
            } else if (getActivity() != null) {
                getActivity().startActivityForResult(intent, 0);
            } else {
                Log.e(DTAG, "Request to get App location settings while fragment or activity not set!");
            }

        } catch (final Throwable ex) {
            // Failing to open the settings screen is ignored.
        }
    }
}
