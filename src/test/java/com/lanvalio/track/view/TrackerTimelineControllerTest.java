/*
 * Checks that the timeline opened from the map screen lists today's activities of the selected
 * tracker as the stubbed cloud returns them. The rex helper syncs the device clock, signs in and
 * seeds a dog tracker whose firmware keeps a timeline. The item helper adds entries whose start
 * and end lie given seconds before now, and openTimeline starts the map, taps the timeline button
 * once it shows and waits until the list holds the expected count. The second test gives two items
 * one shared start, so neither may be dropped.
 */
package com.lanvalio.track.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;
import com.lanvalio.track.UIMapTest;
import com.lanvalio.track.Util.UIUtil;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timeline of the selected tracker, opened from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTimelineControllerTest {

    private static final String REX = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;

    @Test
    public void theTimelineListsTheActivitiesOfTodayFetchedFromTheCloud() {
        final CloudServer.Tracker rex = rex();
        rex.device.addProperty("name", "Rex");
        // Eating from 180 to 150 seconds ago, that is three minutes to two and a half minutes
        // back.
        item(rex, "eat", 180, 150);
        // Only this item carries a distance, so the entry titled with the walk string must be the
        // one built from it.
        item(rex, "move", 120, 60).addProperty("distance", 1200);

        final RecyclerView list = openTimeline(2);
        assertEquals("Rex", ((TextView) mActivity.findViewById(R.id.tracker_timeline_info_title)).getText().toString());
        final View walk = UIMapTest.entry(list, R.id.tracker_timeline_item_description_title, mActivity.getString(R.string.ACTIVITY_PETWALK));
        // The footer is compared with the app's own formatting of 1200, so the test does not
        // depend on units or locale.
        assertEquals(UIUtil.getDistanceStyledValue(mActivity, 1200).toString(),
                ((TextView) walk.findViewById(R.id.tracker_timeline_item_description_footer_value)).getText().toString());
        // Looks up the food entry by its title, the second item seeded above.
        UIMapTest.entry(list, R.id.tracker_timeline_item_description_title, mActivity.getString(R.string.ACTIVITY_PETFOOD));
    }

    @Test
    public void twoActivitiesStartingAtTheSameTimeAreBothListed() {
        final CloudServer.Tracker rex = rex();
        final JsonObject eat = item(rex, "eat", 180, 150);
        // Copying eat's start string makes both items begin at the same instant, while their ends
        // differ.
        item(rex, "move", 180, 60).add("start", eat.get("start"));
        // The count of 2 is the check itself, made by the await inside openTimeline.
        openTimeline(2);
    }

    /** Rex, a dog tracker of a signed-in account in the cloud, with a firmware that keeps a timeline. */
    private CloudServer.Tracker rex() {
        // Android's own date code (DateUtils.isToday) reads the host's clock: today is today there too
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        host.signIn("ann@example.com", "secret");
        final CloudServer.Tracker rex = host.cloud.addTracker("ann@example.com", REX, "LWT3");
        // The build and usage values are what make this tracker one that keeps a timeline.
        rex.device.addProperty("version_build", "5000000");
        rex.config.addProperty("usage", "dog");
        return rex;
    }

    /** The timeline of Rex, opened from the map screen, awaited with the given count of items. */
    private RecyclerView openTimeline(int count) {
        mActivity = host.startMap(REX);
        final View button = mActivity.findViewById(R.id.map_bottomsheet_tracker_activity_timeline_btn_container);
        // The click is made only once the button is visible, since it is awaited rather than
        // assumed to be shown.
        host.await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();

        final RecyclerView list = mActivity.findViewById(R.id.tracker_timeline_recycler);
        host.await(() -> mActivity.findViewById(R.id.tracker_timeline_root).getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** A timeline item of the tracker in the cloud, from and to seconds ago. */
    private static JsonObject item(CloudServer.Tracker tracker, String activity, long fromSecondsAgo, long toSecondsAgo) {
        // withZone(UTC) is needed for an Instant to be formatted with date fields; the pattern
        // gives six fraction digits.
        final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
        final JsonObject item = new JsonObject();
        item.addProperty("activity", activity);
        // With fromSecondsAgo 180, start is three minutes before now, formatted in UTC.
        item.addProperty("start", format.format(Instant.now().minusSeconds(fromSecondsAgo)));
        item.addProperty("end", format.format(Instant.now().minusSeconds(toSecondsAgo)));
        // Appended to the tracker's timeline in the cloud stub and returned, so callers can add a
        // field or copy the start.
        tracker.timeline.add(item);
        return item;
    }
}
