/*
 * Tests the tracker settings screen opened from the map, and holds the helpers that other test
 * classes use to get there. startOnTheMap, showSettings and openSettings build on one another in
 * that order. openSettingsConnected adds a wait for a Bluetooth connection. seedModes fills the
 * cloud's mode catalogue and the tracker's current mode params for the mode tests. Each test signs
 * in, adds a tracker to host.cloud, opens the screen, then waits on the cloud's records or on the
 * views for the result.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.cloud.CloudTrackerMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tracker settings (job 9), reached from the map as a user does. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerTest {

    /**
     * USER and SERIAL are shared; the raw points and usage tests import them statically.
     */
    static final String USER = "ann@example.com";
    static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    /** Starts the app (location granted) and waits for the map to show the tracker. */
    static ActivityController<MainActivity> startOnTheMap(AppHost host, CloudServer.Tracker tracker) {
        // Location is granted before the activity is built, so the map starts with the permission
        // already held.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.await(() -> {
            TextView name = controller.get().findViewById(R.id.map_bottomsheet_tracker_name);
            // The view may not exist yet, hence the null check; the expected text is whatever name
            // the cloud record holds.
            return name != null && name.getText().toString().equals(tracker.device.get("name").getAsString());
        });
        return controller;
    }

    /** Opens the tracker's settings from the map's tracker sheet. */
    static MainActivity showSettings(AppHost host, MainActivity activity) {
        activity.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container).performClick();
        // Waits until a UISettingsTracker fragment is found in the activity.
        host.await(() -> StartTest.find(activity, UISettingsTracker.class) != null);
        return activity;
    }

    /** Starts the app and opens the tracker's settings from the map. */
    static MainActivity openSettings(AppHost host, CloudServer.Tracker tracker) {
        return showSettings(host, startOnTheMap(host, tracker).get());
    }

    /**
     * Opens the settings with the tracker's stand-in within Bluetooth reach, and waits until the screen has
     * connected and unlocked it (its Bluetooth settings enabled).
     */
    static MainActivity openSettingsConnected(AppHost host, CloudServer.Tracker tracker, TrackerDevice device) {
        // The key must be in place before the app connects.
        device.publicKey = tracker.keys.getPublicKey();
        MainActivity activity = openSettings(host, tracker);
        host.await(() -> {
            // Advertises again on each check while unconnected, so the app can find the device
            // whenever it scans.
            if (!device.isConnected()) {
                device.advertise();
            }
            View advanced = activity.findViewById(R.id.settings_tracker_advanced_entry);
            // An enabled advanced entry is taken as the sign that the screen has connected and
            // unlocked the device.
            return advanced != null && advanced.isEnabled();
        });
        return activity;
    }

    /**
     * Gives the tracker an LWT3 firmware with the vehicle mode, the cloud's catalogue of extended tracking modes
     * (LoRa periods of 10, 5 and 2 minutes, and the 120-minute keep-alive) and its current mode (10 minutes).
     */
    static void seedModes(AppHost host, CloudServer.Tracker tracker) {
        tracker.device.addProperty("version_build", "033fc2a3");
        // One mode, value 100, also the preferred one, offering the periods 10, 5, 2 and 120.
        host.cloud.setModes(JsonParser.parseString("{\"preferred\": \"100\", \"modes\": [{\"value\": 100, \"params\": {"
                + "\"preferred\": {\"frequency\": 10, \"alarm\": false, \"smart_alarm\": false, \"tlv_data\": \"0a00\"},"
                + "\"alarms\": [false, true], \"smart_alarms\": [false], \"freqs\": [10, 5, 2, 120]}}]}").getAsJsonObject());
        JsonObject current = JsonParser.parseString("{\"mode\": \"100\", \"frequency\": 10, \"alarm\": false,"
                + " \"smart_alarm\": false, \"tlv_data\": \"0a00\"}").getAsJsonObject();
        // Copies each field into the tracker's existing modeParams object, which the tests read
        // back after a change.
        current.entrySet().forEach(e -> tracker.modeParams.add(e.getKey(), e.getValue()));
    }

    @Test
    public void renameSendsTheNameAndShowsIt() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        MainActivity activity = openSettings(host, tracker);

        // The header opens the usage screen; with no usage in config, the test waits for the
        // UISettingsTrackerUsageOther class.
        activity.findViewById(R.id.settings_tracker_toolbar_expanded_info_container).performClick();
        host.await(() -> StartTest.find(activity, UISettingsTrackerUsageOther.class) != null);
        ((TextView) activity.findViewById(R.id.settings_tracker_name)).setText("Rex");
        activity.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        // The cloud record takes the new name first, then the collapsing toolbar's title shows it.
        host.await(() -> "Rex".equals(tracker.device.get("name").getAsString()));
        host.await(() -> {
            CollapsingToolbarLayout title = activity.findViewById(R.id.settings_tracker_toolbar_collapsing);
            return title != null && "Rex".contentEquals(title.getTitle());
        });
    }

    @Test
    public void anEmptyNameIsRefused() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        MainActivity activity = openSettings(host, tracker);

        activity.findViewById(R.id.settings_tracker_toolbar_expanded_info_container).performClick();
        host.await(() -> StartTest.find(activity, UISettingsTrackerUsageOther.class) != null);
        ((TextView) activity.findViewById(R.id.settings_tracker_name)).setText(" ");
        // The name is a single space, which is refused like an empty one.
        activity.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        TextInputLayout wrapper = activity.findViewById(R.id.settings_tracker_name_wrapper);
        // String.valueOf turns a missing error into the text null, so the assertion fails instead
        // of throwing.
        assertEquals(activity.getString(R.string.INVALID_NAME), String.valueOf(wrapper.getError()));
        // The cloud name stays the serial it was created with.
        assertEquals(SERIAL, tracker.device.get("name").getAsString());
    }

    @Test
    public void theMoveNotificationIsSentToTheCloud() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        MainActivity activity = openSettings(host, tracker);

        ((Switch) activity.findViewById(R.id.settings_tracker_move_notify_switch)).performClick();

        // has() comes first, since Gson's get() returns null until the setting has been sent.
        host.await(() -> tracker.config.has("notify_position") && tracker.config.get("notify_position").getAsBoolean());
    }

    @Test
    public void aTrackingPeriodChosenInTheModesSheetIsSentAsModeParams() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        seedModes(host, tracker);
        MainActivity activity = openSettingsConnected(host, tracker, host.trackerDevice(SERIAL));

        activity.findViewById(R.id.settings_tracker_frequency_change_entry).performClick();
        // The modes sheet is the latest dialog, and its list rows are searched directly.
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.settings_tracker_modes_bottomsheet_list);
        View medium = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows tagged with a CloudTrackerMode are modes; if several have period 5, the
            // last one is kept.
            Object mode = list.getChildAt(i).getTag();
            if (mode != null && ((CloudTrackerMode) mode).getLocationPeriod() == 5) {
                medium = list.getChildAt(i);
            }
        }
        medium.performClick();

        // The chosen period of 5 reaches the cloud as the frequency mode param.
        host.await(() -> tracker.modeParams.get("frequency").getAsInt() == 5);
        TextView label = activity.findViewById(R.id.settings_tracker_frequency_change_current_label);
        // Of the periods 10, 5 and 2, the period 5 is shown with the medium label.
        host.await(() -> activity.getString(R.string.TRK_FREQUENCY_LABEL_MEDIUM).contentEquals(label.getText()));
    }

    @Test
    public void theVehicleAlarmIsSentAsModeParams() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        seedModes(host, tracker);
        MainActivity activity = openSettingsConnected(host, tracker, host.trackerDevice(SERIAL));

        Switch alarm = activity.findViewById(R.id.settings_tracker_mode_vehicle_switch);
        host.await(alarm::isShown);
        alarm.performClick();

        // Switching it on sends alarm true in the mode params.
        host.await(() -> tracker.modeParams.get("alarm").getAsBoolean());
    }

    @Test
    public void aRefusedLostModeRequestShowsItsError() {
        host.signIn(USER, "secret");
        // An LWT2 whose device is created but never advertised, so it stays out of Bluetooth
        // reach.
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT2");
        host.trackerDevice(SERIAL);
        MainActivity activity = openSettings(host, tracker);

        // Out of Bluetooth reach, the screen offers the lost mode; the cloud no longer knows the tracker
        View screen = StartTest.find(activity, UISettingsTracker.class).requireView();
        View lost = screen.findViewById(R.id.settings_tracker_lost_entry_container);
        host.await(lost::isShown);
        // Emptying the cloud's trackers makes the lost mode request fail.
        host.cloud.getTrackers().clear();
        lost.performClick();
        // The accept button is looked up inside the settings screen's own view.
        screen.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept).performClick();

        // The refusal must show LOST_MODE_REQUEST_ERROR as the latest toast.
        host.await(() -> activity.getString(R.string.LOST_MODE_REQUEST_ERROR).equals(ShadowToast.getTextOfLatestToast()));
    }
}
