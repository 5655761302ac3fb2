package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.TrackerActivityBarChart;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UITrackerActivityTest {

    /**
     * The same serial names the cloud tracker, the device stub and the bottom sheet text the test
     * waits for.
     */
    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theActivityScreenSendsTheTrackersReportsToTheCloudAndChartsThem() {
        host.signIn("ann@example.com", "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        tracker.device.addProperty("version_build", "05f5e100");
        tracker.config.addProperty("usage", "dog");
        TrackerDevice device = host.trackerDevice(SERIAL);
        // The stub gets the public half of the cloud tracker's key pair; a stub holding another
        // key refuses the app's unlock, as the background job test shows.
        device.publicKey = tracker.keys.getPublicKey();
        // The half day the screen reads first holds one report so far; the half day before is complete.
        DateTime now = DateTime.now();
        // Start of the current half day: midnight before noon, noon after it; at 15:40 this gives
        // 12:00 today.
        DateTime start = now.withTimeAtStartOfDay().plusHours(now.getHourOfDay() < 12 ? 0 : 12);
        device.activityReports.put(start.getMillis(), new byte[] {20, 30, 10, 40, 0, 30});
        // The 24 reports sit 30 minutes apart going back from start: i = 1 is start minus 30 min
        // and i = 24 is start minus 12 h, so they fill the previous half day exactly.
        for (int i = 1; i <= 24; i++) {
            device.activityReports.put(start.minusMinutes(30 * i).getMillis(), new byte[] {10, 20, 10, 10, 0, 20});
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        // The sheet shows the serial only once the tracker list has been fetched, so clicking
        // before that could find no tracker.
        host.await(() -> SERIAL.contentEquals(name.getText()));
        activity.findViewById(R.id.map_bottomsheet_tracker_activity_btn_container).performClick();
        // Two activities are expected on the cloud, one of them the complete half day found by the
        // filter below.
        host.awaitNear(device, () -> tracker.activities.size() == 2);

        // The complete half day: 24 reports of 20 active minutes (total in tens of minutes), their mean shares.
        JsonObject complete = tracker.activities.stream()
                .filter(a -> a.get("datetime").getAsString().startsWith(
                        start.minusHours(12).toDateTime(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss")))
                .findFirst().get();
        // 24 reports of 20 minutes each make 480 minutes, stored as 48 tens.
        assertEquals(48, complete.get("total").getAsInt());
        assertEquals(20, complete.get("walk").getAsInt());
        // The screen fetches the activities back as soon as it has sent them, which may reach the cloud
        // before the activities do; it fetches them again when the user comes back to it.
        controller.pause().resume();
        // The app-side tracker from the manager singleton, whose activities feed the chart; the
        // cloud's list alone does not show that the app fetched them back.
        CloudTracker appTracker = CloudTrackersManager.getInstance(host.app).getTrackerBySerial(SERIAL);
        // At least two, since the refetch may return more than the two just posted.
        host.await(() -> appTracker.getActivities().size() >= 2);
        // The week view asks for one bar per day.
        activity.findViewById(R.id.tracker_activity_toolbar_bottom_week_container).performClick();
        TrackerActivityBarChart chart = activity.findViewById(R.id.tracker_activity_section_active_graph_chart);
        host.await(() -> chart.getData() != null);
        BarDataSet bars = chart.getData().getDataSetByIndex(0);
        assertEquals(7, bars.getEntryCount());
        // Taking the highest bar keeps the check free of which weekday today is and of which bar
        // holds the reports.
        float active = 0;
        for (int i = 0; i < bars.getEntryCount(); i++) {
            active = Math.max(active, bars.getEntryForIndex(i).getY());
        }
        assertTrue(active > 0);
    }
}
