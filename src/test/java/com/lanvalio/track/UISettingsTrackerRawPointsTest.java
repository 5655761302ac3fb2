/*
 * Lists a tracker's raw points from its settings and deletes the oldest one. Three points an hour
 * apart are put on the cloud tracker, and the list is expected newest first. Deleting the last row
 * must set the tracker's begin_date to the time of the oldest point kept and leave two rows.
 */
package com.lanvalio.track;

import static com.lanvalio.track.UISettingsTrackerTest.SERIAL;
import static com.lanvalio.track.UISettingsTrackerTest.USER;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Raw points (job 12): the tracker's positions listed from the settings, and the deletion of the oldest. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerRawPointsTest {

    /**
     * A microsecond pattern in UTC, used both for the points' datetime and for the expected
     * begin_date, so the two strings can match character for character.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Builds one point as the cloud holds it; between calls, only the datetime and the random uuid
     * differ.
     */
    private static JsonObject point(CloudServer.Tracker tracker, Instant time) {
        JsonObject point = new JsonObject();
        point.addProperty("uuid", UUID.randomUUID().toString());
        point.addProperty("tracker_id", tracker.getId());
        point.addProperty("datetime", DATE.format(time));
        point.addProperty("lat", 45.76);
        point.addProperty("lng", 4.83);
        point.addProperty("method", 2);
        point.addProperty("precision", 10.0);
        return point;
    }

    @Test
    public void theOldestPointsAreListedThenDeletedWithABeginDate() {
        host.signIn(USER, "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        // Truncated to whole seconds, so every formatted time ends in .000000.
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        // Adds points 3, 2 and 1 hours old, oldest first.
        for (int hours = 3; hours > 0; hours--) {
            tracker.points.add(point(tracker, now.minus(hours, ChronoUnit.HOURS)));
        }
        MainActivity activity = UISettingsTrackerTest.openSettings(host, tracker);

        activity.findViewById(R.id.settings_tracker_rawpoints_entry).performClick();
        host.await(() -> StartTest.find(activity, UISettingsTrackerRawPoints.class) != null);
        View screen = StartTest.find(activity, UISettingsTrackerRawPoints.class).requireView();
        RecyclerView list = screen.findViewById(R.id.rawpoints_list);
        // All three points must be rows before one is selected.
        host.await(() -> list.getChildCount() == 3);

        // Newest first: select the oldest one, then delete it
        list.getChildAt(2).findViewById(R.id.tracker_rawpoint_entry_check).performClick();
        // Delete asks for confirmation; pressing the dialog's confirm button carries it out.
        screen.findViewById(R.id.raw_points_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.appkit_dialog_noyes_action_confirm).performClick();

        host.await(() -> tracker.status.has("begin_date"));
        // With the 3-hour point removed, the oldest point kept is 2 hours old, and its time
        // becomes begin_date.
        assertEquals(DATE.format(now.minus(2, ChronoUnit.HOURS)), tracker.status.get("begin_date").getAsString());
        // The list then drops to the two points kept.
        host.await(() -> list.getChildCount() == 2);
    }
}
