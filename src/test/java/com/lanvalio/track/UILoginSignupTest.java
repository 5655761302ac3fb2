/*
 * Drives the sign-up screen inside a MainActivity. fill opens the app once, goes from the login
 * screen to the join screen, and types the five fields. Each test then clicks send and checks
 * either the field errors shown on the screen or what reached the cloud server: the account's
 * password and settings, and the tracker profile made at sign-in. The birthday tests use AppHost's
 * date-picker helpers, one of them in a time zone west of UTC.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign up: the join screen (UILoginSignup) creates the account, sends its settings, then signs in. */
@RunWith(RobolectricTestRunner.class)
public class UILoginSignupTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Created by the first call to fill and reused by later calls, so one test can refill the same
     * screen.
     */
    private MainActivity mActivity;

    @Test
    public void signUpCreatesTheAccountWithItsSettingsAndLandsOnTheMap() {
        fill("Ann", "Lee", "ann@example.com", "secret", "secret");
        mActivity.findViewById(R.id.login_signup_send).performClick();
        // Landing on the map screen is the sign-in that follows account creation.
        host.await(() -> StartTest.find(mActivity, UIMap.class) != null);

        assertEquals("secret", host.cloud.getAccount("ann@example.com").password);
        JsonObject settings = host.cloud.getAccount("ann@example.com").settings;
        assertEquals("Ann", settings.get("first_name").getAsString());
        assertEquals("Lee", settings.get("last_name").getAsString());
        // No birthday was picked, so the value sent is 1900-01-01.
        assertEquals("1900-01-01", settings.get("birthday").getAsString());
        // The tracker profile shows that the sign-in after sign-up ran through to creating the
        // user's profile.
        JsonObject profile = host.cloud.getProfiles().values().iterator().next();
        assertEquals("tracker", profile.get("type").getAsString());
        assertEquals("ann@example.com", profile.get("user").getAsString());
    }

    @Test
    public void theBirthdayPickedWestOfUtcIsTheDayPicked() {
        AppHost.westOfUtc(() -> {
            fill("Ann", "Lee", "ann@example.com", "secret", "secret");
            mActivity.findViewById(R.id.login_signup_birthday_container).performClick();
            host.pickDate("6/15/1987");
            assertEquals("Jun 15, 1987", ((TextView) mActivity.findViewById(R.id.login_signup_birthday)).getText().toString());

            mActivity.findViewById(R.id.login_signup_send).performClick();
            host.await(() -> StartTest.find(mActivity, UIMap.class) != null);
            assertEquals("1987-06-15", host.cloud.getAccount("ann@example.com").settings.get("birthday").getAsString());
        });
    }

    @Test
    public void theBirthdayPickerComesBackAfterTheAppsProcessWasGone() {
        fill("Ann", "Lee", "ann@example.com", "secret", "secret");
        mActivity.findViewById(R.id.login_signup_birthday_container).performClick();
        // restoreDatePicker saves the open picker's state through a parcel and shows a new picker
        // from it. A showing dialog means the restored picker came back.
        assertTrue(host.restoreDatePicker(mActivity.getSupportFragmentManager()).requireDialog().isShowing());
    }

    @Test
    public void anEmptyNameOrPasswordsThatDifferAreRefused() {
        fill("", "Lee", "ann@example.com", "secret", "secret");
        mActivity.findViewById(R.id.login_signup_send).performClick();
        assertEquals(mActivity.getString(R.string.INVALID_NAME), error(R.id.login_signup_firstname_wrapper));

        // Filling again on the same screen fixes the name, so only the password mismatch remains.
        fill("Ann", "Lee", "ann@example.com", "secret", "other");
        mActivity.findViewById(R.id.login_signup_send).performClick();
        assertEquals(mActivity.getString(R.string.PASSWORD_MISMATCH), error(R.id.login_signup_password_confirm_wrapper));
        assertNull(host.cloud.getAccount("ann@example.com"));
    }

    @Test
    public void anEmailAlreadyTakenIsRefusedByTheServer() {
        host.cloud.addAccount("ann@example.com", "older");
        fill("Ann", "Lee", "ann@example.com", "secret", "secret");
        mActivity.findViewById(R.id.login_signup_send).performClick();
        // This error only comes back with the server's reply, so the test waits for it, unlike the
        // local checks.
        host.await(() -> error(R.id.login_signup_email_wrapper) != null);
        assertEquals(mActivity.getString(R.string.EMAIL_ADDRESS_TAKEN), error(R.id.login_signup_email_wrapper));
        // The existing account keeps its password, so sign-up did not overwrite it.
        assertEquals("older", host.cloud.getAccount("ann@example.com").password);
    }

    private void fill(String first, String last, String email, String password, String confirm) {
        // Only the first call builds the activity and goes from the login screen to the join
        // screen. It waits for each screen because both appear asynchronously on the main looper.
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
            host.await(() -> StartTest.find(mActivity, UILogin.class) != null);
            mActivity.findViewById(R.id.login_join_btn).performClick();
            host.await(() -> mActivity.findViewById(R.id.login_signup_send) != null);
        }
        text(R.id.login_signup_firstname, first);
        text(R.id.login_signup_lastname, last);
        text(R.id.login_signup_email, email);
        text(R.id.login_signup_password, password);
        text(R.id.login_signup_password_confirm, confirm);
    }

    private void text(int id, String value) {
        ((TextView) mActivity.findViewById(id)).setText(value);
    }

    private String error(int wrapper) {
        CharSequence error = ((TextInputLayout) mActivity.findViewById(wrapper)).getError();
        // Returns null when no error is set, so callers can wait for an error to appear or assert
        // that there is none.
        return error == null ? null : error.toString();
    }
}
