/*
 * Drives the tracker's advanced settings in Robolectric to test the journal and console screens.
 * Every test starts from the @Before method, which signs in, registers a tracker in host.cloud,
 * opens the map, then the tracker settings, then the advanced page. The journal test fills
 * mDevice.journal and expects the screen to read it over Bluetooth and post it as a report. The
 * console test feeds console notifications from the device and expects a gzipped tar report. The
 * last two tests check that no report reaches host.cloud when Bluetooth or the network is off.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The journal and console screens (tracker settings, advanced). Their reports go to the cloud stand-in, at
 * the {@code reportUrl} setting.
 */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerJournalConsoleTest {

    /**
     * The tracker's serial; the expected report MAC 70:B3:D5:00:00:01 is its first three and last
     * three bytes, uppercased and joined by colons.
     */
    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    private TrackerDevice mDevice;
    private MainActivity mActivity;

    /**
     * Runs before every test, so each test starts on the advanced settings page with the device
     * unlocked.
     */
    @Before
    public void openTheAdvancedSettings() {
        host.signIn("ann@example.com", "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        mDevice = host.trackerDevice(SERIAL);
        // Set before the activity is built, so the device already holds the public key the cloud
        // has for this tracker when the settings screen connects and the wait on mDevice.unlocked
        // below can pass.
        mDevice.publicKey = tracker.keys.getPublicKey();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = mActivity.findViewById(R.id.map_bottomsheet_tracker_name);
        // A tracker just added carries its serial as name, so this waits until the map's tracker
        // sheet shows it before its settings are opened.
        host.await(() -> SERIAL.contentEquals(name.getText()));
        mActivity.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container).performClick();
        // The advanced settings open while the settings screen is connected to the tracker.
        host.awaitNear(mDevice, () -> mDevice.unlocked
                && mActivity.findViewById(R.id.settings_tracker_advanced_entry).isEnabled());
        mActivity.findViewById(R.id.settings_tracker_advanced_entry).performClick();
        // The journal entry exists only once the advanced page is built, and every test clicks an
        // entry on it.
        host.await(() -> mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry) != null);
    }

    @Test
    public void theJournalReadFromTheTrackerIsTheBodyOfTheJournalReport() throws Exception {
        // Two journal lines held by the device, expected back in this order.
        mDevice.journal.add("boot 2.4.0");
        mDevice.journal.add("gps fix 12s");
        mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry).performClick();
        // Waits, with the device kept in range, until the help text reads TRACKER_JOURNAL_SENT;
        // the test reads the report straight after.
        host.awaitNear(mDevice, () -> {
            TextView help = mActivity.findViewById(R.id.settings_tracker_journal_progress_help);
            return help != null && host.app.getString(R.string.TRACKER_JOURNAL_SENT).contentEquals(help.getText());
        });

        CloudServer.Report report = host.cloud.getReports().get(0);
        assertEquals("journal", report.name);
        assertEquals("70:B3:D5:00:00:01", report.mac);
        // Each journal line is followed by a newline, in the order added: two lines give a body
        // ending in two newlines.
        assertEquals("boot 2.4.0\ngps fix 12s\n", new String(report.body, StandardCharsets.UTF_8));
        // then back to the tracker's advanced page
        host.await(() -> mActivity.findViewById(R.id.settings_tracker_journal_progress_help) == null);
    }

    @Test
    public void theConsoleMessagesAreSentAsAGzippedTarOfTheConsoleLog() throws Exception {
        mActivity.findViewById(R.id.settings_tracker_advanced_console_entry).performClick();
        // The console log UUID comes from the app's own settings, so the device notifies on the
        // characteristic the app reads.
        APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        // The tracker sends its clock (seconds) first, then its messages, each after its time.
        boolean[] sent = {false};
        // The one-element array is a flag the lambda can set; once notify returns true, the ||
        // short-circuits and the clock message (four bytes for 1000 s, no text) is not sent again
        // on later checks.
        host.awaitNear(mDevice, () -> sent[0] || (sent[0] = mDevice.notify(settings.getBleConsoleLogUUID(), seconds(1000, ""))));
        // Five seconds after the clock: four bytes for 1005, then the 12 bytes of the text, 16
        // bytes in all.
        mDevice.notify(settings.getBleConsoleLogUUID(), seconds(1005, "lora join ok"));
        TextView console = mActivity.findViewById(R.id.settings_tracker_console);
        // The message must be on screen before sending, so that the sent log holds it.
        host.await(() -> console.getText().toString().contains("lora join ok"));
        mActivity.findViewById(R.id.settings_tracker_console_toolbar_send).performClick();
        // Sending runs asynchronously; waiting for a first report keeps get(0) below from failing
        // on an empty list.
        host.await(() -> !host.cloud.getReports().isEmpty());

        CloudServer.Report report = host.cloud.getReports().get(0);
        assertEquals("roadie_log_report", report.name);
        assertEquals("70:B3:D5:00:00:01", report.mac);
        // The body is unwrapped as gzip first, then as tar, and only the first entry is read.
        try (TarArchiveInputStream tar = new TarArchiveInputStream(
                new GZIPInputStream(new ByteArrayInputStream(report.body)))) {
            TarArchiveEntry entry = tar.getNextTarEntry();
            // The entry name holds the MAC after a fixed prefix; whatever follows the last dash is
            // not checked.
            assertTrue(entry.getName().startsWith("TrackerConsole-70:B3:D5:00:00:01-"));
            String log = new String(tar.readAllBytes(), StandardCharsets.UTF_8);
            // The log must hold both the app's own connect line and the device's message; on
            // failure, the whole log becomes the assertion message.
            assertTrue(log, log.contains("BLE console connected...") && log.contains("lora join ok"));
        }
    }

    @Test
    public void theJournalAsksForBluetoothWhenItIsOff() {
        // Bluetooth is switched off through the Robolectric shadow before the journal is opened.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry).performClick();
        host.await(() -> {
            TextView help = mActivity.findViewById(R.id.settings_tracker_journal_progress_help);
            return help != null && host.app.getString(R.string.BLE_DEACTIVATED_BOTTOM).contentEquals(help.getText());
        });
        // While Bluetooth is off, no journal report reaches the cloud.
        assertTrue(host.cloud.getReports().isEmpty());
    }

    @Test
    public void theConsoleLogIsNotSentWithoutNetwork() {
        mActivity.findViewById(R.id.settings_tracker_advanced_console_entry).performClick();
        // Waits for the console's send button before cutting the network, so the screen is built
        // first.
        host.await(() -> mActivity.findViewById(R.id.settings_tracker_console_toolbar_send) != null);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, code asking ConnectivityManager sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mActivity.findViewById(R.id.settings_tracker_console_toolbar_send).performClick();
        // Runs the pending main-thread work, so the toast has been shown by the time it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.app.getString(R.string.CLOUD_NO_INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
        assertTrue(host.cloud.getReports().isEmpty());
    }

    private static byte[] seconds(int seconds, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(seconds).put(bytes).array();
    }
}
