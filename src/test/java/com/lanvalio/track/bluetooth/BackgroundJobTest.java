package com.lanvalio.track.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.crypto.tink.subtle.Ed25519Sign;
import com.lanvalio.ble.core.BleBackgroundService;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The background BLE job: scheduled when the user leaves the app, run as the system runs a job, and the
 * stored records uploaded when the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    private static final String SERIAL = "70b3d5fff0000001";
    private static final byte[] PACKET_ID = {0x12, 0x34};
    /**
     * Expected back in the cloud's raw data as payload_hex "0a0b0c".
     */
    private static final byte[] PAYLOAD = {0x0a, 0x0b, 0x0c};

    @Rule
    public final AppHost host = new AppHost();

    private CloudServer.Tracker mTracker;
    private TrackerDevice mDevice;
    private ActivityController<MainActivity> mApp;
    private APPSettings mSettings;

    /**
     * A dog tracker in a pet mode (set to another one on the tracker itself), with a firmware that has every
     * background feature; the user leaves the app.
     */
    @Before
    public void leaveTheAppWithATrackerAround() {
        host.signIn("ann@example.com", "secret");
        mTracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        mTracker.device.addProperty("version_build", "07000000");
        mTracker.config.addProperty("usage", "dog");
        mTracker.config.addProperty("mode", "21");
        mTracker.modeParams.addProperty("mode", "21");
        mDevice = host.trackerDevice(SERIAL);
        mDevice.publicKey = mTracker.keys.getPublicKey();
        // The tracker's mode differs from the cloud's 21; the job is expected to write the
        // tracker's value, "22", to the cloud config.
        mDevice.mode = 22;
        DateTime now = DateTime.now();
        // The start of the current half day. This one report's walk value, 30, is checked once it
        // is uploaded.
        mDevice.activityReports.put(now.withTimeAtStartOfDay().plusHours(now.getHourOfDay() < 12 ? 0 : 12).getMillis(),
                new byte[] {20, 30, 10, 40, 0, 30});
        mDevice.activityStream.add(new byte[] {1, 2, 3, 4});
        mSettings = APPSettingsManager.getInstance(host.app).getSettings();

        mApp = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = mApp.get().findViewById(R.id.map_bottomsheet_tracker_name);
        host.await(() -> SERIAL.contentEquals(name.getText()));
        // Leaving the app schedules the job that runScheduledJob expects to find alone.
        mApp.pause().stop();
    }

    @Test
    public void theJobSendsTheTrackersDataAndTheUsersReturnStopsIt() {
        // JobService.onStartJob returns true while the work goes on after it returns.
        assertTrue(runScheduledJob());
        // Unlocked, mode checked, activity reports and stream sent, then the status notifications enabled.
        host.awaitNear(mDevice, once(() -> mDevice.notifyNetworkPacket(0, PACKET_ID, PAYLOAD)));
        // The raw data, the acknowledgement and the activities arrive independently, so all three
        // are awaited together.
        host.await(() -> host.cloud.getRawData().size() == 1 && acks().size() == 1 && !mTracker.activities.isEmpty());
        assertTrue(mDevice.unlocked);
        assertEquals("22", mTracker.config.get("mode").getAsString());
        assertEquals(30, mTracker.activities.get(0).get("walk").getAsInt());
        assertEquals(1, mTracker.activityStreams.size());
        assertEquals("0a0b0c", host.cloud.getRawData().get(0).get("payload_hex").getAsString());
        // The acknowledgement: packet id TLV (33), status TLV (35) 0, success.
        assertArrayEquals(new byte[] {(byte) (0xC0 | 39), 33, 2, 0x12, 0x34, 35, 1, 0}, acks().get(0));

        // The phone's location (the host's, through Play services' fused provider) answers the tracker's request.
        host.setPhoneLocation(48.85, 2.35, 20f);
        BackgroundLocationProvider provider = BackgroundLocationProvider.getInstance(host.app);
        // The provider must hold a location for now before the tracker asks, or the request finds
        // none.
        host.await(() -> provider.getLocationAt(System.currentTimeMillis()).isPresent());
        host.await(once(() -> mDevice.notifyLocationScheduled(600)));
        // The answer is both uploaded as a point and written back to the tracker as TLV command
        // 29.
        host.await(() -> mTracker.points.size() == 1 && !mDevice.tlvWrites(29).isEmpty());
        assertEquals(48.85, mTracker.points.get(0).get("lat").getAsDouble(), 1e-6);

        mApp.restart().resume();
        // Coming back to the app cancels the periodic job.
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
    }

    @Test
    public void aPacketTheCloudCouldNotTakeIsKeptAndUploadedWhenTheUserComesBack() throws Exception {
        assertTrue(runScheduledJob());
        host.awaitNear(mDevice, () -> mTracker.activityStreams.size() == 1);
        int port = URI.create(host.cloud.getUrl()).getPort();
        // With the cloud down, the packet upload fails.
        host.cloud.stop();
        host.await(once(() -> mDevice.notifyNetworkPacket(0, PACKET_ID, PAYLOAD)));
        host.await(() -> acks().size() == 1);
        // The tracker is told that the upload failed (status 3); the packet stays on the phone.
        assertArrayEquals(new byte[] {(byte) (0xC0 | 39), 33, 2, 0x12, 0x34, 35, 1, 3}, acks().get(0));
        // The stored packet is listed by the tracker's address.
        assertEquals(1, CloudTrackerNetworkPacketRecord.listAll(mDevice.address).size());

        host.cloud.start(port);
        mApp.restart().resume();
        host.await(() -> host.cloud.getRawData().size() == 1
                && CloudTrackerNetworkPacketRecord.listAll(mDevice.address).isEmpty());
        assertEquals("0a0b0c", host.cloud.getRawData().get(0).get("payload_hex").getAsString());
    }

    @Test
    public void aTrackerThatRefusesTheUnlockGetsNoTask() throws Exception {
        // A new key pair that the cloud does not hold, so the unlock fails.
        mDevice.publicKey = Ed25519Sign.KeyPair.newKeyPair().getPublicKey();
        assertTrue(runScheduledJob());
        // The unlock attempt is written first; the 5 seconds after it let any later command go
        // out.
        host.awaitNear(mDevice, () -> !mDevice.writes.get(mSettings.getBleSecureAuthUUID()).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(mDevice.unlocked);
        // Without the unlock, no TLV command at all is written.
        assertTrue(mDevice.writes.get(mSettings.getBleSecureTLVCmdUUID()).isEmpty());
        assertTrue(mTracker.activities.isEmpty());
    }

    @Test
    public void theJobWaitsForBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // onStartJob returns false: the job ends at once.
        assertFalse(runScheduledJob());
    }

    /** A notification the tracker sends once, as soon as the app listens (the condition is polled). */
    private static BooleanSupplier once(BooleanSupplier send) {
        boolean[] sent = {false};
        // The condition may be polled many times: it sends until the tracker returns true, then
        // answers true without sending again.
        return () -> sent[0] || (sent[0] = send.getAsBoolean());
    }

    /** Runs the job the app scheduled, as the system does: the job service started, then the job handed to it. */
    private boolean runScheduledJob() {
        List<JobInfo> jobs = scheduler().getAllPendingJobs();
        // Exactly one job, so a second scheduling fails here.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(new ComponentName(host.app, BleBackgroundService.class), job.getService());
        assertTrue(job.isPeriodic());
        BleBackgroundService service = Robolectric.buildService(BleBackgroundService.class).create().get();
        // Only the job id and the extras are filled; the other parameters are null, 0 or false.
        return service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
    }

    private JobScheduler scheduler() {
        return (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The network packet acknowledgements the tracker received (TLV command 39). */
    private List<byte[]> acks() {
        // The first byte of each is 0xC0 | 39 = 0xE7, which is (byte) -25 in Java.
        return mDevice.tlvWrites(39);
    }
}
