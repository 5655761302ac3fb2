/*
 * Reaches the advanced settings of a tracker while the settings screen is connected to the device,
 * then opens the delete dialog with a typed password. It checks three outcomes. With the right
 * password, the tracker is deleted in the stub cloud, dropped from the app's manager, and tracker
 * settings close. A wrong password sets an error on the wrapper and keeps the cloud record. A
 * device disconnected before the tap gives the nearby-required toast and keeps the record.
 * openDeleteDialog sets the three fields the tests read.
 */
package com.lanvalio.track;

import static com.lanvalio.track.UISettingsTrackerTest.SERIAL;
import static com.lanvalio.track.UISettingsTrackerTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delete a tracker (job 11): advanced settings, reached while the settings are connected to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerAdvancedTest {

    @Rule
    public final AppHost host = new AppHost();

    private CloudServer.Tracker mTracker;
    private TrackerDevice mDevice;
    private MainActivity mActivity;

    /** Opens the advanced settings of a connected tracker, then their delete dialog with this password typed. */
    private Dialog openDeleteDialog(String password) {
        host.signIn(USER, "secret");
        mTracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        mDevice = host.trackerDevice(SERIAL);
        mActivity = UISettingsTrackerTest.openSettingsConnected(host, mTracker, mDevice);
        mActivity.findViewById(R.id.settings_tracker_advanced_entry).performClick();
        // Waits until the fragment is resumed, not merely attached, before clicking inside its
        // view.
        host.await(() -> StartTest.find(mActivity, UISettingsTrackerAdvanced.class) != null
                && StartTest.find(mActivity, UISettingsTrackerAdvanced.class).isResumed());
        StartTest.find(mActivity, UISettingsTrackerAdvanced.class).requireView()
                .findViewById(R.id.settings_tracker_advanced_delete_entry).performClick();
        // The delete entry opens a dialog, so the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.settings_tracker_remove_dialog_password)).setText(password);
        return dialog;
    }

    @Test
    public void deleteRemovesTheTrackerFromTheCloudAndTheAppsList() {
        Dialog dialog = openDeleteDialog("secret");
        dialog.findViewById(R.id.settings_tracker_remove_dialog_action_delete).performClick();

        // Three waits in order: the cloud record goes first, then the local list entry, then the
        // settings screen.
        host.await(() -> host.cloud.getTrackers().isEmpty());
        host.await(() -> CloudTrackersManager.getInstance(host.app).getTrackerBySerial(SERIAL) == null);
        host.await(() -> StartTest.find(mActivity, UISettingsTracker.class) == null);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Dialog dialog = openDeleteDialog("guess");
        dialog.findViewById(R.id.settings_tracker_remove_dialog_action_delete).performClick();

        TextInputLayout wrapper = dialog.findViewById(R.id.settings_tracker_remove_dialog_password_wrapper);
        // If getError returns null, String.valueOf turns it into "null", so the comparison fails
        // with a readable value.
        assertEquals(mActivity.getString(R.string.INCORRECT_PASSWORD), String.valueOf(wrapper.getError()));
        assertNotNull(host.cloud.getTracker(mTracker.getId()));
    }

    @Test
    public void aTrackerGoneOutOfReachIsNotDeleted() {
        Dialog dialog = openDeleteDialog("secret");
        mDevice.disconnect();
        // Advances the main looper by a second so the disconnect is handled before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.settings_tracker_remove_dialog_action_delete).performClick();

        // Checked without waiting: the refusal happens during the click itself.
        assertEquals(mActivity.getString(R.string.TRACKER_NEARBY_REQUIRED), ShadowToast.getTextOfLatestToast());
        assertNotNull(host.cloud.getTracker(mTracker.getId()));
    }
}
