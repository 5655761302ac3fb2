/*
 * Opens the main activity from a contact-us link, waits for the feedback fragment, fills its
 * fields and sends through the toolbar menu, then checks what reaches the stub cloud. A good send
 * files a ticket with the account email, the description and app state, uploads the device log
 * under the phone's registered device id, closes the screen and shows a toast. An invalid email or
 * blank description sets field errors and files nothing. A stopped server shows the
 * connect-failure toast and keeps the screen open.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.fcm.FCMService;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Send feedback: the contact-us link opens the feedback screen, which sends a support ticket and the device log. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsFeedbackTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;

    @Test
    public void theContactUsLinkSendsATicketAndTheDeviceLog() {
        host.signIn("ann@example.com", "secret");
        openFeedback();
        // Firebase hands the app its messaging token: the phone registers as a device of the tracker profile
        Robolectric.setupService(FCMService.class).onNewToken("fcm-token-1");
        CloudProfilesManager profiles = CloudTrackersManager.getInstance(host.app).getCloudProfilesManager();
        // The device id turns positive only after registration completes, and the log is later
        // looked up under that id.
        host.await(() -> profiles.getDefaultProfile().getDeviceId() > 0);

        text(R.id.feedback_description, "The map is slow");
        send();
        host.await(() -> !host.cloud.getTickets().isEmpty() && !host.cloud.getDeviceLogs().isEmpty());
        JsonObject ticket = host.cloud.getTickets().get(0).getAsJsonObject("ticket");
        assertEquals("ann@example.com", ticket.getAsJsonObject("requester").get("email").getAsString());
        assertTrue(ticket.getAsJsonObject("comment").get("body").getAsString().contains("The map is slow"));
        // Besides the user's text, the body carries app state, including a battery_optimized
        // entry.
        assertTrue(ticket.getAsJsonObject("comment").get("body").getAsString().contains("battery_optimized"));
        boolean lostField = false;
        for (JsonElement field : ticket.getAsJsonArray("custom_fields")) {
            // Scans every custom field for this id; |= keeps the result true once one matches.
            lostField |= field.getAsJsonObject().get("id").getAsLong() == 360002978977L;
        }
        assertTrue(lostField);
        List<CloudServer.Part> log = host.cloud.getDeviceLogs().get(profiles.getDefaultProfile().getDeviceId());
        // The first part of the uploaded log must hold data.
        assertTrue(log.get(0).data.length > 0);
        host.await(() -> StartTest.find(mActivity, UISettingsFeedback.class) == null);
        assertEquals(mActivity.getString(R.string.pref_application_send_bug_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInvalidEmailOrAnEmptyDescriptionIsRefused() {
        host.signIn("ann@example.com", "secret");
        openFeedback();
        // "ann" has no domain and fails the email check; the error appears on the wrapper, not on
        // the field itself.
        text(R.id.feedback_email, "ann");
        text(R.id.feedback_description, "The map is slow");
        send();
        assertEquals(mActivity.getString(R.string.INVALID_EMAIL), error(R.id.settings_feedback_email_wrapper));

        text(R.id.feedback_email, "ann@example.com");
        // A single space is refused like an empty description, and the error shown is the
        // feedback_title string.
        text(R.id.feedback_description, " ");
        send();
        assertEquals(mActivity.getString(R.string.feedback_title), error(R.id.settings_feedback_description_wrapper));
        // Neither refused attempt may have reached the cloud.
        assertTrue(host.cloud.getTickets().isEmpty());
    }

    @Test
    public void aTicketTheServerDoesNotTakeIsShown() {
        host.signIn("ann@example.com", "secret");
        openFeedback();
        // The server stops after the screen has opened, so only the send fails.
        host.cloud.stop();
        text(R.id.feedback_description, "The map is slow");
        send();
        host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mActivity.getString(R.string.SERVER_CONNECT_FAILED), ShadowToast.getTextOfLatestToast());
        // The feedback fragment is still found after the failure.
        assertFalse(StartTest.find(mActivity, UISettingsFeedback.class) == null);
    }

    private void openFeedback() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/contact_us/"));
        mActivity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        host.await(() -> StartTest.find(mActivity, UISettingsFeedback.class) != null
                && mActivity.findViewById(R.id.feedback_description) != null);
    }

    private void send() {
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        // Sends the same way a tap on the menu item would, through the toolbar's menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_feedback_send, 0);
    }

    private void text(int id, String value) {
        ((TextView) mActivity.findViewById(id)).setText(value);
    }

    private String error(int wrapper) {
        CharSequence error = ((TextInputLayout) mActivity.findViewById(wrapper)).getError();
        // Null when the wrapper shows no error.
        return error == null ? null : error.toString();
    }
}
