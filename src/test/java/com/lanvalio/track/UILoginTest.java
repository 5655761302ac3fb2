/*
 * Walks the two sign-in steps, email and then password, against accounts seeded on the host's
 * cloud server. It checks where each outcome lands and what the app stores. A correct password
 * reaches the map, saves the credentials, ties the app's default profile to a tracker profile on
 * the server (reusing one the account already has), and picks up a pro option set on the account.
 * A malformed email gets an error, and an unknown email moves to signup carrying the address over.
 * A wrong password or an unreachable server keeps the user on the password step. startSignin and
 * enterPassword put the screen into a given step, and each test starts from them.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.lanvalio.track.cloud.CloudTrackersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in: the login screen, its email step (UILoginSignin) and its password step (UILoginPassword). */
@RunWith(RobolectricTestRunner.class)
public class UILoginTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Replaced by each startSignin call, and read by text and by the checks that follow it.
     */
    private MainActivity mActivity;

    @Test
    public void signInLandsOnTheMapWithTheTrackerProfileAndTheUserOptions() {
        // The role option is set on the server account before sign-in, so the app can only learn
        // of it from the server.
        host.cloud.addAccount("ann@example.com", "secret").options.addProperty("role", "pro");
        enterPassword("ann@example.com", "secret");
        host.await(() -> StartTest.find(mActivity, UIMap.class) != null);

        APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        assertEquals("ann@example.com", settings.getCloudUsername());
        assertEquals("secret", settings.getCloudPassword());
        JsonObject profile = host.cloud.getProfiles().values().iterator().next();
        assertEquals("tracker", profile.get("type").getAsString());
        assertEquals("ann@example.com", profile.get("user").getAsString());
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        // The default profile the app chose has the same id as the profile now on the server,
        // tying the two together.
        assertEquals(profile.get("id").getAsLong(), trackers.getCloudProfilesManager().getDefaultProfile().getProfileId());
        // Options arrive separately from the map appearing, so this waits for the pro flag rather
        // than asserting it at once.
        host.await(trackers::hasOptionsPro);
    }

    @Test
    public void signInChoosesTheTrackerProfileTheAccountHas() {
        host.cloud.addAccount("ann@example.com", "secret");
        JsonObject existing = new JsonObject();
        existing.addProperty("id", 900L);
        existing.addProperty("name", "auto_tracker");
        existing.addProperty("type", "tracker");
        existing.addProperty("user", "ann@example.com");
        // A tracker profile with id 900 already exists for the account. A size of 1 afterwards
        // means sign-in reused it instead of creating another, and the default id of 900 confirms
        // which one was chosen.
        host.cloud.getProfiles().put(900L, existing);
        enterPassword("ann@example.com", "secret");
        host.await(() -> StartTest.find(mActivity, UIMap.class) != null);

        assertEquals(1, host.cloud.getProfiles().size());
        assertEquals(900L, CloudTrackersManager.getInstance(host.app).getCloudProfilesManager().getDefaultProfile().getProfileId());
    }

    @Test
    public void anInvalidEmailIsRefusedAndAnUnknownOneLeadsToSignUp() {
        startSignin();
        // Sending with the email field still empty is refused with INVALID_EMAIL.
        mActivity.findViewById(R.id.login_signin_send).performClick();
        TextInputLayout email = mActivity.findViewById(R.id.login_signin_email_wrapper);
        assertEquals(mActivity.getString(R.string.INVALID_EMAIL), String.valueOf(email.getError()));

        text(R.id.login_signin_email, "bob@example.com");
        mActivity.findViewById(R.id.login_signin_send).performClick();
        host.await(() -> StartTest.find(mActivity, UILoginSignup.class) != null);
        host.await(() -> mActivity.findViewById(R.id.login_signup_email) != null);
        assertEquals("bob@example.com", ((TextView) mActivity.findViewById(R.id.login_signup_email)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsShownOnThePasswordStep() {
        host.cloud.addAccount("ann@example.com", "secret");
        enterPassword("ann@example.com", "wrong");
        TextInputLayout password = mActivity.findViewById(R.id.login_password_password_wrapper);
        host.await(() -> password.getError() != null);
        assertEquals(mActivity.getString(R.string.INCORRECT_PASSWORD), password.getError().toString());
        // A refused password leaves the stored cloud password as an empty string rather than the
        // wrong one typed.
        assertEquals("", APPSettingsManager.getInstance(host.app).getSettings().getCloudPassword());
        assertTrue(StartTest.find(mActivity, UIMap.class) == null);
    }

    @Test
    public void anUnreachableServerIsShownOnThePasswordStep() {
        host.cloud.addAccount("ann@example.com", "secret");
        // A null password stops at the password step without submitting, so the server can be
        // stopped before the click below.
        enterPassword("ann@example.com", null);
        host.cloud.stop();
        text(R.id.login_password_password, "secret");
        mActivity.findViewById(R.id.login_password_send).performClick();
        // A connection failure is shown as a toast rather than a field error, hence the wait on
        // the latest toast.
        host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.SERVER_CONNECT_FAILED), ShadowToast.getTextOfLatestToast());
        assertTrue(StartTest.find(mActivity, UIMap.class) == null);
    }

    /**
     * Builds the activity, waits for the login screen, taps start and waits for the email field of
     * the sign-in step.
     */
    private void startSignin() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> StartTest.find(mActivity, UILogin.class) != null);
        mActivity.findViewById(R.id.login_start_btn).performClick();
        host.await(() -> mActivity.findViewById(R.id.login_signin_email) != null);
    }

    /**
     * Goes through the email step with the given address and waits for the password field. With a
     * non-null password it also types it and clicks send, without waiting for the result.
     */
    private void enterPassword(String email, String password) {
        startSignin();
        text(R.id.login_signin_email, email);
        mActivity.findViewById(R.id.login_signin_send).performClick();
        host.await(() -> mActivity.findViewById(R.id.login_password_password) != null);
        if (password != null) {
            text(R.id.login_password_password, password);
            mActivity.findViewById(R.id.login_password_send).performClick();
        }
    }

    private void text(int id, String value) {
        ((TextView) mActivity.findViewById(id)).setText(value);
    }
}
