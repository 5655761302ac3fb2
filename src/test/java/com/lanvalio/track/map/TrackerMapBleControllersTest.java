package com.lanvalio.track.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.google.crypto.tink.subtle.Ed25519Sign;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;

import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The session that the map opens with the selected tracker over Bluetooth (TrackerMapBleControllers). */
@RunWith(RobolectricTestRunner.class)
public class TrackerMapBleControllersTest {

    /**
     * Also the serial of the tracker the cloud seeds in seedTracker; the device stub is looked up
     * by it.
     */
    private static final String SERIAL = "70b3d5fff0000001";
    /**
     * Filled with the tracker's cloud id by String.format, so it has to stay a single %d.
     */
    private static final String STATUS_PATH = "/devices/%d/tracker_status/";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theMapUnlocksTheTrackerAndSendsItsBatteryTimeAndMode() {
        CloudServer.Tracker tracker = seedTracker();
        TrackerDevice device = host.trackerDevice(SERIAL);
        // The tracker's own public key, so the app's Ed25519 signature checks out and the tracker
        // unlocks, unlike in aTrackerBoundToAnotherKeyStaysLocked.
        device.publicKey = tracker.keys.getPublicKey();
        // The mode read from the tracker is what must reach the cloud config at the end of the
        // first part.
        device.mode = 3;
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));
        // A firmware build that reports its battery on the status characteristic.
        tracker.device.addProperty("version_build", "064d9905");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advertising on every poll lets the app find the tracker whenever its scan starts.
        host.await(() -> { device.advertise(); return device.unlocked; });
        host.await(() -> tracker.status.has("battery"));
        assertEquals(80, tracker.status.get("battery").getAsInt());
        // The tracker's clock is in epoch seconds; up to 60 s of drift from the test clock is
        // allowed.
        assertEquals(System.currentTimeMillis() / 1000, device.time, 60);
        host.await(() -> tracker.config.has("mode") && tracker.config.get("mode").getAsInt() == 3);

        // The tracker reports a new level: the map shows it as the cloud records it.
        device.batteryPercent = 55;
        // Retried until reportBattery returns true.
        host.await(device::reportBattery);
        host.await(() -> tracker.status.get("battery").getAsInt() == 55);
        ImageView level = activity.findViewById(R.id.map_bottomsheet_main_header_tracker_battery_avatar);
        // The battery icon's drawable level is the percentage itself, so 55 % is level 55.
        host.await(() -> level.isShown() && level.getDrawable().getLevel() == 55);
    }

    /**
     * Once the session has checked the tracker, the phone's position goes to the cloud as the tracker's point, with
     * the Wi-Fi access points around it once the Wi-Fi scan completes, and the BSSIDs that the cloud takes are
     * written to the tracker.
     */
    @Test
    public void theMapSendsThePhonesPositionAndTheBssidsAroundItToTheCloudAndTheTracker() {
        CloudServer.Tracker tracker = seedTracker();
        TrackerDevice device = host.trackerDevice(SERIAL);
        device.publicKey = tracker.keys.getPublicKey();
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));
        host.setPhoneLocation(48.8566, 2.3522, 12f);
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on so the app's scan can run; the point is sent only once the scan results
        // arrive.
        wifi.setWifiEnabled(true);

        Robolectric.buildActivity(MainActivity.class).setup();
        host.await(() -> { device.advertise(); return device.unlocked && tracker.status.has("battery"); });
        // The point waits for the Wi-Fi scan, which completes now: Android sends its results.
        shadowOf(wifi).setScanResults(List.of(accessPoint("00:1a:2b:3c:4d:5e", 2437, -50),
                accessPoint("02:11:22:33:44:55", 2412, -40), accessPoint("00:aa:bb:cc:dd:ee", 5180, -30)));
        // EXTRA_RESULTS_UPDATED true marks a completed scan with fresh results rather than cached
        // ones.
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        // The BSSID the cloud took is written to the tracker (TLV command 1).
        host.await(() -> !device.tlvWrites(1).isEmpty());
        // The first point recorded, carrying the phone position set above.
        JsonObject point = tracker.points.get(0);
        assertEquals(48.8566, point.get("lat").getAsDouble(), 1e-6);
        assertEquals(2.3522, point.get("lng").getAsDouble(), 1e-6);
        // Only the 2.4 GHz access point with a universally administered address goes along.
        for (JsonObject bssid : host.cloud.getBssids()) {
            // The cloud returns BSSIDs upper-case, but the scan gives them lower-case. 02:11:…
            // drops out because its first octet has the locally administered bit set. 5180 MHz
            // drops out because it is a 5 GHz channel.
            assertEquals("00:1A:2B:3C:4D:5E", bssid.get("bssid").getAsString());
        }
        // The write ends with the six bytes of the accepted BSSID, in order.
        assertArrayEquals(new byte[] {(byte) 0xC1, 1, 6, 0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e}, device.tlvWrites(1).get(0));
    }

    @Test
    public void aTrackerBoundToAnotherKeyStaysLocked() throws Exception {
        CloudServer.Tracker tracker = seedTracker();
        TrackerDevice device = host.trackerDevice(SERIAL);
        // A fresh key pair, not the one the cloud holds, so the signature the app sends cannot
        // match.
        device.publicKey = Ed25519Sign.KeyPair.newKeyPair().getPublicKey();
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));

        Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> { device.advertise(); return device.writes.containsKey(authUUID()); });
        host.await(() -> device.writes.get(authUUID()).get(0)[0] == 1);
        int[] steps = {0};
        // Calls return false until the counter reaches 40, so the app gets 41 polls in which it
        // could still unlock.
        host.await(() -> steps[0]++ >= 40);
        assertTrue(device.isConnected());
        assertFalse(device.unlocked);
        assertEquals(0L, device.time);
        // Without an unlock the app posts no tracker status to the cloud.
        assertNull(host.cloud.getLastBody(String.format(STATUS_PATH, tracker.getId())));
    }

    /**
     * Tracker and sign-in use the same account, so the map lists the tracker.
     */
    private CloudServer.Tracker seedTracker() {
        host.signIn("ann@example.com", "secret");
        return host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
    }

    /**
     * Only BSSID, frequency and level vary, so each access point is filtered on those alone.
     */
    private static ScanResult accessPoint(String bssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "home";
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    /**
     * Read from the app settings so the test follows whatever UUID the app is set up with.
     */
    private UUID authUUID() {
        return APPSettingsManager.getInstance(host.app).getSettings().getBleSecureAuthUUID();
    }
}
