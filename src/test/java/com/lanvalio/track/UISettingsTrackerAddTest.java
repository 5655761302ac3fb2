/*
 * Walks the add-tracker flow from an empty map against a stub cloud and a TrackerDevice stub. seed
 * signs in, registers one country with its operator and a mode catalogue, and returns the device.
 * addTracker taps through the add button, onboarding, registration, country and usage. The tests
 * then check one of three outcomes: the cloud record plus the key, mode, network config and clock
 * written to the device; the conflict message when another account owns the serial; or the
 * register button offered again after a dropped write. find searches fragments at any depth.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.cloud.CloudTrackersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerAddTest {

    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aTrackerFoundNearbyIsAddedToTheAccount() {
        TrackerDevice device = seed();
        // The phone's location, with Wi-Fi off: the initial point goes without a scan.
        host.setPhoneLocation(45.76, 4.83, 10f);
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Background Wi-Fi scanning is switched off too, leaving the phone location as the only
        // position source.
        Settings.Global.putInt(host.app.getContentResolver(), "wifi_scan_always_enabled", 0);
        MainActivity activity = addTracker(device);
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAddEpilogue.class) != null);

        // After the add, the stub holds exactly one tracker, the one just registered.
        CloudServer.Tracker tracker = host.cloud.getTrackers().iterator().next();
        assertEquals(SERIAL, tracker.device.get("serial").getAsString());
        assertEquals("ann@example.com", tracker.device.get("user").getAsString());
        // The key written to the device equals the cloud record's public key.
        assertArrayEquals(tracker.keys.getPublicKey(), device.publicKey);
        // Mode 3 is the preferred mode of the catalogue set up in seed.
        assertEquals(3, device.mode);
        assertNotNull(device.networkConfig);
        // The device clock is in seconds and must be within a minute of the phone's time.
        assertEquals(System.currentTimeMillis() / 1000, device.time, 60);
        // seed sets no battery level, so the 80 reaches the cloud status through the add flow.
        assertEquals(80, tracker.status.get("battery").getAsInt());
        host.await(() -> !tracker.points.isEmpty());
        // The first point matches the phone location set above.
        assertEquals(45.76, tracker.points.get(0).get("lat").getAsDouble(), 1e-6);
        assertEquals(4.83, tracker.points.get(0).get("lng").getAsDouble(), 1e-6);

        // The epilogue pages, then the map with the new tracker.
        TextView next = activity.findViewById(R.id.settings_tracker_add_epilogue_continue_btn);
        host.await(next::isShown);
        // Three taps move through the epilogue pages, after which it closes.
        for (int page = 0; page < 3; page++) {
            next.performClick();
        }
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAddEpilogue.class) == null);
        TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        // The expected name ends with the last six characters of SERIAL.
        host.await(() -> name.isShown() && "Track-000001".contentEquals(name.getText()));
    }

    @Test
    public void aTrackerOfAnotherAccountIsRefused() {
        TrackerDevice device = seed();
        // The serial is already owned by another account in the cloud, so registration hits a
        // conflict.
        host.cloud.addTracker("bob@example.com", SERIAL, "LWT3");
        MainActivity activity = addTracker(device);
        host.await(() -> {
            View denied = activity.findViewById(R.id.settings_tracker_add_bottomsheet_denied_container);
            return denied != null && denied.isShown();
        });
        TextView message = activity.findViewById(R.id.settings_tracker_add_bottomsheet_denied_container)
                .findViewById(R.id.tracker_bottomsheet_dialog_help_text);
        assertEquals(activity.getString(R.string.ADD_TRACKER_CONFLICT), message.getText().toString());
        // On conflict, no key was written to the device.
        assertNull(device.publicKey);
    }

    @Test
    public void aTrackerLostDuringTheSetupIsOfferedAgain() {
        TrackerDevice device = seed();
        APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        // The device drops one write to the secure-mode characteristic taken from the settings,
        // and resets dropOnWrite to null once it has done so, which the wait below checks.
        device.dropOnWrite = settings.getBleSecureModeUUID();
        MainActivity activity = addTracker(device);
        host.await(() -> {
            View register = activity.findViewById(R.id.settings_add_tracker_help_cloud_add_btn);
            return device.dropOnWrite == null && register != null && register.isShown() && register.isEnabled();
        });
        // The flow goes back to the register button instead of the epilogue: the key is already
        // written but the mode is still 0.
        assertNull(find(activity.getSupportFragmentManager(), UISettingsTrackerAddEpilogue.class));
        assertNotNull(device.publicKey);
        assertEquals(0, device.mode);
    }

    /** The account, the stand-in tracker nearby, a network operator for its country and the modes it offers. */
    private TrackerDevice seed() {
        host.signIn("ann@example.com", "secret");
        TrackerDevice device = host.trackerDevice(SERIAL);
        JsonObject operator = new JsonObject();
        operator.addProperty("name", "Orange");
        operator.addProperty("network_type", "lora");
        JsonObject country = new JsonObject();
        country.addProperty("iso", "FR");
        country.addProperty("name", "France");
        country.addProperty("preferred", 1);
        country.add("operator", operator);
        // The country entry carries the firmware path the host provides for this device.
        country.addProperty("firmware_path", host.firmwareOf(device));
        host.cloud.addNetworkOperator(country);
        JsonObject mode = new JsonObject();
        mode.addProperty("value", 3);
        mode.addProperty("freq", 600);
        JsonArray modes = new JsonArray();
        modes.add(mode);
        JsonObject catalogue = new JsonObject();
        // The preferred value "3" matches the only mode listed, which is the mode later written to
        // the device.
        catalogue.addProperty("preferred", "3");
        catalogue.add("modes", modes);
        host.cloud.setModes(catalogue);
        return device;
    }

    /**
     * From the map with no tracker, as the user adds one: the add button, the onboarding pages, the tracker found
     * nearby and registered, its country chosen, the usage "other" chosen and its details left for later.
     */
    private MainActivity addTracker(TrackerDevice device) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View add = activity.findViewById(R.id.map_bottomsheet_tracker_add_container);
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        // Waits for the add button and for hasOptionsSubUser to turn false before tapping.
        host.await(() -> add.isShown() && !trackers.hasOptionsSubUser());
        add.performClick();
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAdd.class) != null);
        ViewPager onboarding = activity.findViewById(R.id.settings_tracker_add_bottomsheet_viewpager);
        host.await(onboarding::isShown);
        // Jumps the pager straight to its second page, where the register button sits.
        onboarding.setCurrentItem(1);
        View register = activity.findViewById(R.id.settings_add_tracker_help_cloud_add_btn);
        // Advertises on every poll so the device can be found by the time the button shows.
        host.await(() -> { device.advertise(); return register.isShown(); });
        register.performClick();
        View select = activity.findViewById(R.id.settings_tracker_add_bottomsheet_onboarding_country_select_btn);
        host.await(select::isShown);
        select.performClick();
        View other = activity.findViewById(R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_container);
        host.await(other::isShown);
        other.performClick();
        host.await(() -> activity.findViewById(R.id.settings_tracker_usage_later_btn) != null
                && activity.findViewById(R.id.settings_tracker_usage_later_btn).isShown());
        activity.findViewById(R.id.settings_tracker_usage_later_btn).performClick();
        return activity;
    }

    /** The fragment of that type shown at any depth, or null. */
    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first: each fragment is checked, then its children before its next sibling,
            // and the first match is returned.
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
