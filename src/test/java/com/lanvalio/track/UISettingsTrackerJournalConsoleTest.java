package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanvalio.appkit.http.HttpRequestManager;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
 * The journal and console screens (tracker settings, advanced). Their report URLs are fixed in the code and
 * cannot be reached here: the tests check the request that the code builds and queues, not a reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerJournalConsoleTest {

    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    private TrackerDevice mDevice;
    private MainActivity mActivity;
    /** The requests queued to other hosts than the cloud stand-in. */
    private final List<Request<?>> mReports = new CopyOnWriteArrayList<>();
    /** Those the queue is done with (they fail here): reading a body then does not race the queue's reading. */
    private final List<Request<?>> mFinished = new CopyOnWriteArrayList<>();

    @Before
    public void openTheAdvancedSettings() {
        host.signIn("ann@example.com", "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        mDevice = host.trackerDevice(SERIAL);
        mDevice.publicKey = tracker.keys.getPublicKey();
        HttpRequestManager.getInstance(host.app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !request.getUrl().startsWith(host.cloud.getUrl())) {
                mReports.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                mFinished.add(request);
            }
        });
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = mActivity.findViewById(R.id.map_bottomsheet_tracker_name);
        host.await(() -> SERIAL.contentEquals(name.getText()));
        mActivity.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container).performClick();
        // The advanced settings open while the settings screen is connected to the tracker.
        host.awaitNear(mDevice, () -> mDevice.unlocked
                && mActivity.findViewById(R.id.settings_tracker_advanced_entry).isEnabled());
        mActivity.findViewById(R.id.settings_tracker_advanced_entry).performClick();
        host.await(() -> mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry) != null);
    }

    @Test
    public void theJournalReadFromTheTrackerIsTheBodyOfTheJournalReport() throws Exception {
        mDevice.journal.add("boot 2.4.0");
        mDevice.journal.add("gps fix 12s");
        mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry).performClick();
        host.awaitNear(mDevice, () -> !mReports.isEmpty());

        Request<?> report = mReports.get(0);
        assertEquals(Request.Method.POST, report.getMethod());
        assertEquals("https://developer.example/report/lemon/report.py?report_name=journal&mac=70:B3:D5:00:00:01",
                report.getUrl());
        assertEquals("boot 2.4.0\ngps fix 12s\n", new String(report.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void theConsoleMessagesAreSentAsAGzippedTarOfTheConsoleLog() throws Exception {
        mActivity.findViewById(R.id.settings_tracker_advanced_console_entry).performClick();
        APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        // The tracker sends its clock (seconds) first, then its messages, each after its time.
        boolean[] sent = {false};
        host.awaitNear(mDevice, () -> sent[0] || (sent[0] = mDevice.notify(settings.getBleConsoleLogUUID(), seconds(1000, ""))));
        mDevice.notify(settings.getBleConsoleLogUUID(), seconds(1005, "lora join ok"));
        TextView console = mActivity.findViewById(R.id.settings_tracker_console);
        host.await(() -> console.getText().toString().contains("lora join ok"));
        mActivity.findViewById(R.id.settings_tracker_console_toolbar_send).performClick();
        host.await(() -> !mReports.isEmpty() && mFinished.contains(mReports.get(0)));

        Request<?> report = mReports.get(0);
        assertEquals(Request.Method.POST, report.getMethod());
        assertEquals("https://logs.example/report/lemon/report.py?report_name=roadie_log_report&mac=70:B3:D5:00:00:01",
                report.getUrl());
        assertEquals("application/x-www-form-urlencoded", report.getHeaders().get("Content-Type"));
        try (TarArchiveInputStream tar = new TarArchiveInputStream(
                new GZIPInputStream(new ByteArrayInputStream(report.getBody())))) {
            TarArchiveEntry entry = tar.getNextTarEntry();
            assertTrue(entry.getName().startsWith("TrackerConsole-70:B3:D5:00:00:01-"));
            String log = new String(tar.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("BLE console connected...") && log.contains("lora join ok"));
        }
    }

    @Test
    public void theJournalAsksForBluetoothWhenItIsOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mActivity.findViewById(R.id.settings_tracker_advanced_journal_entry).performClick();
        host.await(() -> {
            TextView help = mActivity.findViewById(R.id.settings_tracker_journal_progress_help);
            return help != null && host.app.getString(R.string.BLE_DEACTIVATED_BOTTOM).contentEquals(help.getText());
        });
        assertTrue(mReports.isEmpty());
    }

    @Test
    public void theConsoleLogIsNotSentWithoutNetwork() {
        mActivity.findViewById(R.id.settings_tracker_advanced_console_entry).performClick();
        host.await(() -> mActivity.findViewById(R.id.settings_tracker_console_toolbar_send) != null);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mActivity.findViewById(R.id.settings_tracker_console_toolbar_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.app.getString(R.string.CLOUD_NO_INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
        assertTrue(mReports.isEmpty());
    }

    private static byte[] seconds(int seconds, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(seconds).put(bytes).array();
    }
}
