package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Firmware update of a tracker, reached from the map as a user does, against the cloud stand-in (the PUP file and
 * its version list) and the stand-in tracker, which checks what it is sent against the firmware file it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerUpdateTest {

    private static final String USER = "ann@example.com";
    private static final String SERIAL = "70b3d5fff0000001";
    /**
     * Written into the test firmware and into the server's version list. The list form is eight
     * uppercase hex digits.
     */
    private static final int NEW_ID = 0x01312D01;
    private static final String NEW_VERSION = "2.5.0";

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;
    private TrackerDevice mDevice;

    @Test
    public void anUpdateFromTheMapRunsToComplete() {
        final byte[] firmware = firmware("x".repeat(600));
        // putFirmware returns the path the tracker's config points at.
        startWithTracker(host.cloud.putFirmware("lwt3.pup", firmware, infos()), firmware);
        openUpdateFromMapBadge();
        awaitHelp(R.string.up_to_date);
        final TextView version = mActivity.findViewById(R.id.settings_tracker_update_version);
        // Integer.toHexString gives lowercase digits without leading zeros.
        assertTrue(version.getText().toString().contains(Integer.toHexString(NEW_ID)));
        assertEquals(NEW_ID, mDevice.firmwareId);
        assertEquals(NEW_VERSION, mDevice.firmwareVersion);
    }

    @Test
    public void aTrackerThatRejectsTheFirmwareIsShownAsFailed() {
        // The tracker expects another build of the firmware than the one the server serves
        startWithTracker(host.cloud.putFirmware("lwt3.pup", firmware("x".repeat(600)), infos()),
                firmware("y".repeat(600)));
        openUpdateFromMapBadge();
        awaitHelp(R.string.update_failure);
        // The firmware ID is still 20000000, not NEW_ID.
        assertEquals(20000000, mDevice.firmwareId);
    }

    @Test
    public void aDownloadRefusedByTheServerIsShownAsAnError() {
        // The server holds no such file (404): the map shows no update badge, the update starts from the
        // tracker's advanced settings
        startWithTracker(host.cloud.getUrl() + "/firmware/withdrawn.pup", null);
        openUpdateFromAdvancedSettings();
        awaitDownloadFailure();
    }

    @Test
    public void aFirmwareFileThatTheParserRefusesIsShownAsAnError() {
        // Only the four magic bytes, with no ID, version or nodes after them.
        startWithTracker(host.cloud.putFirmware("lwt3.pup", "PUP1".getBytes(StandardCharsets.US_ASCII), infos()), null);
        openUpdateFromAdvancedSettings();
        awaitDownloadFailure();
        assertEquals(20000000, mDevice.firmwareId);
    }

    /** The app's tracker, known to the cloud with this firmware path, and the stand-in given its own file. */
    private void startWithTracker(String firmwarePath, byte[] expected) {
        host.signIn(USER, "secret");
        final CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        tracker.config.addProperty("firmware_path", firmwarePath);
        mDevice = host.trackerDevice(SERIAL);
        mDevice.publicKey = tracker.keys.getPublicKey();
        mDevice.firmwareFile = expected;
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The map finds the update (the tracker's firmware ID is not in the server's list) and shows its badge; the
     * badge opens the tracker settings, whose new version badge opens the update.
     */
    private void openUpdateFromMapBadge() {
        final View badge = mActivity.findViewById(R.id.map_bottomsheet_main_header_tracker_update_btn);
        // advertised() always returns true. It sits in the condition only so each poll advertises.
        host.await(() -> advertised() && badge.isShown());
        badge.performClick();
        host.await(() -> isShown(R.id.settings_tracker_subtitle_version_new));
        mActivity.findViewById(R.id.settings_tracker_subtitle_version_new).performClick();
    }

    /** The tracker settings, then its advanced settings, open the update. */
    private void openUpdateFromAdvancedSettings() {
        final TextView name = mActivity.findViewById(R.id.map_bottomsheet_tracker_name);
        host.await(() -> SERIAL.contentEquals(name.getText()));
        mActivity.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container).performClick();
        host.await(() -> advertised() && isShown(R.id.settings_tracker_advanced_entry)
                && mActivity.findViewById(R.id.settings_tracker_advanced_entry).isEnabled());
        mActivity.findViewById(R.id.settings_tracker_advanced_entry).performClick();
        host.await(() -> isShown(R.id.settings_tracker_advanced_update_entry));
        mActivity.findViewById(R.id.settings_tracker_advanced_update_entry).performClick();
    }

    /** The download is tried again three times (5, 10 and 15 s later), each from a new status check, then fails. */
    private void awaitDownloadFailure() {
        // Each try shows the status check, then the connection. After the third try, the network
        // error stays.
        for (int retry = 0; retry < 3; retry++) {
            awaitHelp(R.string.update_checking);
            awaitHelp(R.string.CLOUD_CONNECTING);
        }
        awaitHelp(R.string.pref_system_network_not_connected);
    }

    /** The server's list of the versions its file holds. */
    static JsonArray infos() {
        final JsonObject info = new JsonObject();
        info.addProperty("version/complete", NEW_VERSION);
        // %08X pads NEW_ID to eight uppercase hex digits.
        info.addProperty("version/FWID", String.format("%08X", NEW_ID));
        final JsonArray infos = new JsonArray();
        infos.add(info);
        return infos;
    }

    private void awaitHelp(int text) {
        final String expected = host.app.getString(text);
        // Matched on the help text, which every update stage rewrites.
        host.await(() -> advertised() && isShown(R.id.settings_tracker_update_help)
                && expected.equals(((TextView) mActivity.findViewById(R.id.settings_tracker_update_help)).getText().toString()));
    }

    /** The tracker advertises while it is not connected. */
    private boolean advertised() {
        if (!mDevice.isConnected()) {
            mDevice.advertise();
        }
        return true;
    }

    private boolean isShown(int id) {
        final View view = mActivity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * A firmware file in the format of stubs/pupstream/pupstream.c: a loader node small enough for one write, and
     * the given application node.
     */
    static byte[] firmware(String app) {
        // The array holds name and content pairs.
        final String[] nodes = {"boot/loader.bin", "loader " + NEW_VERSION, "boot/app.bin", app};
        // The fixed 1024 bytes hold 676 bytes for a 600-byte app: a 17-byte header, a 37-byte
        // loader node and a 622-byte app node. An app longer than 948 characters throws
        // BufferOverflowException.
        final ByteBuffer file = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian layout: "PUP1", the ID, the version's length and bytes, then the node
        // count, 2. Lengths come from String.length, which equals the byte count only for ASCII.
        file.put("PUP1".getBytes(StandardCharsets.US_ASCII)).putInt(NEW_ID)
            .putShort((short) NEW_VERSION.length()).put(NEW_VERSION.getBytes(StandardCharsets.US_ASCII))
            .putShort((short) (nodes.length / 2));
        for (int i = 0; i < nodes.length; i += 2) {
            // Each node holds its name length and name, its index counted from 1, then its content
            // length and content.
            file.putShort((short) nodes[i].length()).put(nodes[i].getBytes(StandardCharsets.US_ASCII))
                .putInt(i / 2 + 1).putInt(nodes[i + 1].length()).put(nodes[i + 1].getBytes(StandardCharsets.US_ASCII));
        }
        // Only the written bytes, so the unused capacity is left out.
        final byte[] bytes = new byte[file.position()];
        file.flip().get(bytes);
        return bytes;
    }
}
