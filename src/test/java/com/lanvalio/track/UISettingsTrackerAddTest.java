package com.lanvalio.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        country.addProperty("firmware_path", host.firmwareOf(device));
        host.cloud.addNetworkOperator(country);
        JsonObject mode = new JsonObject();
        mode.addProperty("value", 3);
        mode.addProperty("freq", 600);
        JsonArray modes = new JsonArray();
        modes.add(mode);
        JsonObject catalogue = new JsonObject();
        catalogue.addProperty("preferred", "3");
        catalogue.add("modes", modes);
        host.cloud.setModes(catalogue);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View add = activity.findViewById(R.id.map_bottomsheet_tracker_add_container);
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        host.await(() -> add.isShown() && !trackers.hasOptionsSubUser());
        add.performClick();
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAdd.class) != null);
        ViewPager onboarding = activity.findViewById(R.id.settings_tracker_add_bottomsheet_viewpager);
        host.await(() -> onboarding.isShown());
        onboarding.setCurrentItem(1);
        View register = activity.findViewById(R.id.settings_add_tracker_help_cloud_add_btn);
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
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAddEpilogue.class) != null);

        CloudServer.Tracker tracker = host.cloud.getTrackers().iterator().next();
        assertEquals(SERIAL, tracker.device.get("serial").getAsString());
        assertEquals("ann@example.com", tracker.device.get("user").getAsString());
        assertArrayEquals(tracker.keys.getPublicKey(), device.publicKey);
        assertEquals(3, device.mode);
        assertNotNull(device.networkConfig);
        assertEquals(System.currentTimeMillis() / 1000, device.time, 60);
        assertEquals(80, tracker.status.get("battery").getAsInt());

        // The epilogue pages, then the map with the new tracker.
        TextView next = activity.findViewById(R.id.settings_tracker_add_epilogue_continue_btn);
        host.await(next::isShown);
        for (int page = 0; page < 3; page++) {
            next.performClick();
        }
        host.await(() -> find(activity.getSupportFragmentManager(), UISettingsTrackerAddEpilogue.class) == null);
        TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        host.await(() -> name.isShown() && "Track-000001".contentEquals(name.getText()));
    }

    /** The fragment of that type shown at any depth, or null. */
    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
