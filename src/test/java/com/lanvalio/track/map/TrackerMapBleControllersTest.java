package com.lanvalio.track.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.crypto.tink.subtle.Ed25519Sign;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;

import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The session that the map opens with the selected tracker over Bluetooth (TrackerMapBleControllers). */
@RunWith(RobolectricTestRunner.class)
public class TrackerMapBleControllersTest {

    private static final String SERIAL = "70b3d5fff0000001";
    private static final String STATUS_PATH = "/devices/%d/tracker_status/";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theMapUnlocksTheTrackerAndSendsItsBatteryTimeAndMode() {
        CloudServer.Tracker tracker = seedTracker();
        TrackerDevice device = host.trackerDevice(SERIAL);
        device.publicKey = tracker.keys.getPublicKey();
        device.mode = 3;
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));
        // A firmware build that reports its battery on the status characteristic.
        tracker.device.addProperty("version_build", "064d9905");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> { device.advertise(); return device.unlocked; });
        host.await(() -> tracker.status.has("battery"));
        assertEquals(80, tracker.status.get("battery").getAsInt());
        assertEquals(System.currentTimeMillis() / 1000, device.time, 60);
        host.await(() -> tracker.config.has("mode") && tracker.config.get("mode").getAsInt() == 3);

        // The tracker reports a new level: the map shows it as the cloud records it.
        device.batteryPercent = 55;
        host.await(device::reportBattery);
        host.await(() -> tracker.status.get("battery").getAsInt() == 55);
        ImageView level = activity.findViewById(R.id.map_bottomsheet_main_header_tracker_battery_avatar);
        host.await(() -> level.isShown() && level.getDrawable().getLevel() == 55);
    }

    @Test
    public void aTrackerBoundToAnotherKeyStaysLocked() throws Exception {
        CloudServer.Tracker tracker = seedTracker();
        TrackerDevice device = host.trackerDevice(SERIAL);
        device.publicKey = Ed25519Sign.KeyPair.newKeyPair().getPublicKey();
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));

        Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> { device.advertise(); return device.writes.containsKey(authUUID()); });
        host.await(() -> device.writes.get(authUUID()).get(0)[0] == 1);
        int[] steps = {0};
        host.await(() -> steps[0]++ >= 40);
        assertTrue(device.isConnected());
        assertFalse(device.unlocked);
        assertEquals(0L, device.time);
        assertNull(host.cloud.getLastBody(String.format(STATUS_PATH, tracker.getId())));
    }

    private CloudServer.Tracker seedTracker() {
        host.signIn("ann@example.com", "secret");
        return host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
    }

    private UUID authUUID() {
        return APPSettingsManager.getInstance(host.app).getSettings().getBleSecureAuthUUID();
    }
}
