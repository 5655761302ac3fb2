/*
 * Opens the settings screen from the map for a signed-in account and checks three things on it.
 * The account row shows the email address. The help and privacy rows each open their URL in a
 * browser. Confirming disconnect in the account dialog returns to the login screen, clears the
 * stored password and drops the default cloud profile. openSettings prepares the account, accepts
 * the EULA and installs a browser before launch. installBrowser and assertBrowserOpened are static
 * so other tests can reuse them.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.lanvalio.track.cloud.CloudTrackersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The main settings: account, help and privacy links, log out. */
@RunWith(RobolectricTestRunner.class)
public class UIMainSettingsTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;

    @Test
    public void theSettingsShowTheAccountAndOpenHelpAndPrivacyInTheBrowser() {
        openSettings();
        assertEquals("ann@example.com", ((TextView) mActivity.findViewById(R.id.settings_account_email)).getText().toString());
        mActivity.findViewById(R.id.settings_app_help_container).performClick();
        // The help intent is checked before the privacy click, matching the order in which the two
        // activities were started.
        assertBrowserOpened(mActivity, R.string.HELP_CENTER_URL);
        mActivity.findViewById(R.id.settings_privacy_policy_container).performClick();
        assertBrowserOpened(mActivity, R.string.PRIVACY_URL);
    }

    @Test
    public void logOutFromTheAccountReturnsToTheLoginScreen() {
        openSettings();
        mActivity.findViewById(R.id.settings_account_container).performClick();
        // The click on the account row opens the disconnect dialog, so the latest dialog is that
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.settings_account_disconnect_dialog_content)).getText()
                .toString().contains("ann@example.com"));
        dialog.findViewById(R.id.settings_account_disconnect_dialog_action_disconnect).performClick();
        host.await(() -> StartTest.find(mActivity, UILogin.class) != null);
        assertNull(StartTest.find(mActivity, UIMainSettings.class));
        // The password is cleared to an empty string on logout.
        assertEquals("", APPSettingsManager.getInstance(host.app).getSettings().getCloudPassword());
        assertNull(CloudTrackersManager.getInstance(host.app).getCloudProfilesManager().getDefaultProfile());
    }

    private void openSettings() {
        host.signIn("ann@example.com", "secret");
        // Set before launch, as the test then expects the map's settings button to appear.
        APPSettingsManager.getInstance(host.app).getSettings().setHasAcceptedEULA(true);
        // The browser is registered before the activity starts, so the link intents have a handler
        // to resolve to.
        installBrowser(host.app);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> mActivity.findViewById(R.id.map_settings_btn) != null);
        mActivity.findViewById(R.id.map_settings_btn).performClick();
        host.await(() -> mActivity.findViewById(R.id.settings_account_email) != null);
    }

    /** A browser on the device, that handles the https links the app opens. */
    static void installBrowser(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers an activity for a placeholder browser package in Robolectric's package
        // manager.
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Matches only https view intents in the default category; an http link would find no
        // handler here.
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
    }

    static void assertBrowserOpened(MainActivity activity, int url) {
        // getNextStartedActivity takes the oldest start not yet read, so two calls in a row see
        // the help intent first and the privacy intent second.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), intent.getDataString());
    }
}
