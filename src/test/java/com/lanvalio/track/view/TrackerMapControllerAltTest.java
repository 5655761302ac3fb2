/*
 * Drives the sheet above the map screen through listing, creating, editing, deleting and naming
 * zones, and through the history period controls. Each test first calls startMap, which seeds the
 * stubbed cloud with Rex, Tom, their points and zones, opens the map on Rex and sets the fields
 * the other helpers read. Zone tests open the list through showZones, click the sheet's views and
 * then await either the cloud's zone map or the list. The zone and devices helpers build zone JSON
 * the way the cloud stub keeps it, keyed by id, while stored and mode read results back from the
 * cloud and from the list.
 */
package com.lanvalio.track.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowGoogleMap;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;
import com.lanvalio.track.UIMapTest;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sheet above the map: the zones (list, create, edit, delete) and the history controls. */
@RunWith(RobolectricTestRunner.class)
public class TrackerMapControllerAltTest {

    private static final String REX = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    /**
     * These three fields are set only by startMap, so every test calls it before touching them.
     */
    private CloudServer.Tracker mRex;
    private MainActivity mActivity;
    private RecyclerView mZones;

    /**
     * The map of Rex (a point three days ago, one a minute ago), whose account also has Tom and Tom's zone
     * School, with the zones of Rex given.
     */
    private void startMap(String... rexZones) {
        host.signIn("ann@example.com", "secret");
        mRex = host.cloud.addTracker("ann@example.com", REX, "LWT3");
        mRex.device.addProperty("name", "Rex");
        // The last argument is seconds ago: 3 * 86_400 = 259200 seconds, three days back, against
        // 60 seconds for the next point.
        UIMapTest.point(mRex, 48.80, 2.30, 3 * 86_400);
        UIMapTest.point(mRex, 48.85, 2.35, 60);
        final CloudServer.Tracker tom = host.cloud.addTracker("ann@example.com", "70b3d5fff0000002", "LWT3");
        tom.device.addProperty("name", "Tom");
        // Tom's zone, id 500, is active only for Tom: it counts among the cloud's zones but not in
        // Rex's list, so with one Rex zone the cloud holds 2 zones and the list shows 1.
        zone(500, "School", tom);
        for (int i = 0; i < rexZones.length; i++) {
            // Rex's zones get ids from 600 upwards in argument order, so "Park", the single zone
            // of the zone tests, is id 600, which the edit test reads back.
            zone(600 + i, rexZones[i], mRex);
        }
        mActivity = host.startMap(REX);
        // The map counts as ready at one marker although Rex has two points; the history test
        // reaches two markers only after choosing a week.
        host.await(() -> AppHost.mapOf(mActivity).getMarkers().size() == 1);
        mZones = mActivity.findViewById(R.id.map_bottomsheet_alt_zones_list);
    }

    @Test
    public void aZoneCreatedOnTheMapIsActiveForTheTrackerAndListed() {
        startMap("Park");
        showZones(1);
        // Every seeded zone has mode "zonein", which the list shows with the in description.
        assertEquals(mActivity.getString(R.string.TRACKER_ZONE_IN_DESCRIPTION), mode("Park"));

        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_create).performClick();
        final View editor = mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_container);
        host.await(() -> editor.getVisibility() == View.VISIBLE);
        final ShadowGoogleMap map = AppHost.mapOf(mActivity);
        host.await(() -> map.getCircles().size() == 1 && map.getCircles().get(0).isVisible());
        // The new zone's circle starts at a 200 radius, unlike the 150 of the seeded zones.
        assertEquals(200.0, map.getCircles().get(0).getRadius(), 0.0);
        ((TextView) mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_name)).setText("Home");
        // The out switch is expected to store mode "zoneout", checked once the zone reaches the
        // cloud.
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_out_switch).performClick();
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_finish).performClick();

        // Three zones: Tom's School, Rex's Park and the new Home.
        host.await(() -> host.cloud.getZones().size() == 3);
        final JsonObject home = stored("Home");
        assertEquals("zoneout", home.get("mode").getAsString());
        // The expected centre is Rex's latest point (48.85, 2.35), not the seeded zones' 48.851,
        // 2.351; the 1e-4 tolerance tells these apart, since they differ by 1e-3.
        assertEquals(48.85, home.get("lat").getAsDouble(), 1e-4);
        assertEquals(2.35, home.get("lng").getAsDouble(), 1e-4);
        // The stored zone is active for Rex alone: its devices array holds only Rex's id.
        assertEquals(devices(mRex.getId()), home.getAsJsonArray("devices"));
        // Two entries now, Home and Park; School stays out because it is Tom's.
        showZones(2);
        assertEquals(mActivity.getString(R.string.TRACKER_ZONE_OUT_DESCRIPTION), mode("Home"));
        assertEquals(mActivity.getString(R.string.TRACKER_ZONE_IN_DESCRIPTION), mode("Park"));
    }

    @Test
    public void aZoneEditedThenDeletedIsChangedThenRemovedInTheCloud() {
        startMap("Park");
        showZones(1);

        UIMapTest.entry(mZones, R.id.tracker_zone_entry_name, "Park")
                .findViewById(R.id.tracker_zone_entry_data_container).performClick();
        final TextView name = mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_name);
        host.await(() -> "Park".contentEquals(name.getText()));
        name.setText("Garden");
        // The both switch is expected to store mode "zoneinout".
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_both_switch).performClick();
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_finish).performClick();
        // The edited zone keeps id 600, so the rename is read from that same key.
        host.await(() -> "Garden".equals(host.cloud.getZones().get(600L).get("name").getAsString()));
        assertEquals("zoneinout", host.cloud.getZones().get(600L).get("mode").getAsString());

        // Reopening goes through showZones, which first waits for the sheet to be hidden again
        // after the edit.
        showZones(1);
        assertEquals(mActivity.getString(R.string.TRACKER_ZONE_INOUT_DESCRIPTION), mode("Garden"));
        // The delete container under the swipe hint is clicked directly, without a swipe.
        UIMapTest.entry(mZones, R.id.tracker_zone_entry_name, "Garden")
                .findViewById(R.id.tracker_zone_entry_data_swipe_hint_delete_container).performClick();
        host.await(() -> !host.cloud.getZones().containsKey(600L));
        // The list empties because Park was Rex's only zone.
        host.await(() -> mZones.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aZoneWithoutANameIsRefusedWithItsMessage() {
        startMap("Park");
        showZones(1);
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_create).performClick();
        final View editor = mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_container);
        host.await(() -> editor.getVisibility() == View.VISIBLE);

        ((TextView) mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_name)).setText("  ");
        mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_finish).performClick();

        final TextInputLayout wrapper = mActivity.findViewById(R.id.map_bottomsheet_alt_zone_edit_name_wrapper);
        assertEquals(mActivity.getString(R.string.TRACKER_ZONE_NAME_PLACEHOLDER), String.valueOf(wrapper.getError()));
        // The editor stays open and the cloud still holds only School and Park.
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(2, host.cloud.getZones().size());
    }

    @Test
    public void theHistoryShowsThePointsOfThePeriodChosen() {
        // No Rex zones: the history controls alone are under test.
        startMap();
        mActivity.findViewById(R.id.map_bottomsheet_tracker_history_btn_container).performClick();
        final View controls = mActivity.findViewById(R.id.map_bottomsheet_main_history_controls_container);
        host.await(() -> controls.getVisibility() == View.VISIBLE);
        assertEquals("Rex", ((TextView) mActivity.findViewById(R.id.map_bottomsheet_alt_history_controls_tracker_name)).getText().toString());

        // One week spans both points, one minute and three days old, so both are drawn.
        mActivity.findViewById(R.id.map_bottomsheet_tracker_period_1w).performClick();
        final ShadowGoogleMap map = AppHost.mapOf(mActivity);
        host.await(() -> map.getMarkers().size() == 2);
    }

    @Test
    public void aDayChosenInTheHistoryStaysChosenWhenNewPointsArrive() {
        startMap();
        mActivity.findViewById(R.id.map_bottomsheet_tracker_history_btn_container).performClick();
        final View controls = mActivity.findViewById(R.id.map_bottomsheet_main_history_controls_container);
        host.await(() -> controls.getVisibility() == View.VISIBLE);
        // each period is applied 100 ms after its button is tapped
        mActivity.findViewById(R.id.map_bottomsheet_tracker_period_1d).performClick();
        // Idling 200 ms passes the 100 ms delay, so each period is applied before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Three steps back from today reach the day three days ago, where the 48.80 point is the
        // only one.
        for (int i = 0; i < 3; i++) {
            mActivity.findViewById(R.id.map_bottomsheet_tracker_period_previous).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        final ShadowGoogleMap map = AppHost.mapOf(mActivity);
        host.await(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 48.80);
        // Kept to tell the redraw apart: the awaited marker must be another object.
        final Marker shown = map.getMarkers().get(0);

        // A new point 30 seconds ago, so today now has two points.
        UIMapTest.point(mRex, 48.86, 2.36, 30);
        final CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        // Fetching the points again triggers the recomputation whose redraw is awaited below.
        trackers.fetchTrackerPoints(trackers.getTrackerBySerial(REX));
        // drawn again once the new points are computed: still the day chosen, and not today's two points
        host.await(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0) != shown);
        // Still the three-days-old point: the day chosen survived the new data.
        assertEquals(48.80, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /**
     * The zones list, opened from the map's zone button once the sheet above the map is closed, and awaited fully
     * open with the given count of zones.
     */
    private void showZones(int count) {
        final BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(mActivity.findViewById(R.id.map_bottomsheet_alt_container));
        // The zone button is used only once the sheet above the map is closed, so this waits for
        // it to be hidden first.
        host.await(() -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
        mActivity.findViewById(R.id.map_bottomsheet_tracker_zone_btn_container).performClick();
        final View list = mActivity.findViewById(R.id.map_bottomsheet_alt_zones_container);
        // Awaiting the item count too ensures the list is filled with the zones expected, not just
        // shown.
        host.await(() -> list.getVisibility() == View.VISIBLE && sheet.getState() == BottomSheetBehavior.STATE_EXPANDED
                && mZones.getAdapter().getItemCount() == count);
    }

    private String mode(String zone) {
        // Finds the entry by its name text and returns the mode description shown beside it.
        final View entry = UIMapTest.entry(mZones, R.id.tracker_zone_entry_name, zone);
        return ((TextView) entry.findViewById(R.id.tracker_zone_entry_mode)).getText().toString();
    }

    /**
     * Returns the first cloud zone with that name, whatever its id or tracker; with no match the
     * AssertionError fails the test and names the zone.
     */
    private JsonObject stored(String name) {
        for (JsonObject zone : host.cloud.getZones().values()) {
            if (name.equals(zone.get("name").getAsString())) {
                return zone;
            }
        }
        throw new AssertionError("no zone " + name);
    }

    /** A zone of the account in the cloud, active for the tracker. */
    private void zone(long id, String name, CloudServer.Tracker activeFor) {
        final JsonObject zone = new JsonObject();
        zone.addProperty("id", id);
        zone.addProperty("name", name);
        // Every seeded zone starts in mode "zonein", 150 in radius, near Rex's latest point.
        zone.addProperty("mode", "zonein");
        zone.addProperty("lat", 48.851);
        zone.addProperty("lng", 2.351);
        zone.addProperty("radius", 150.0);
        zone.addProperty("created", "2026-01-01T10:00:00.000000");
        zone.addProperty("user", "ann@example.com");
        // The devices array holds only the given tracker's id, making the zone active for that
        // tracker alone.
        zone.add("devices", devices(activeFor.getId()));
        // Keyed by id in the cloud's zone map, so a second zone with the same id would replace the
        // first.
        host.cloud.getZones().put(id, zone);
    }

    /**
     * A one-element JSON array of the id, the same shape the creation test compares with the
     * stored zone.
     */
    private static JsonArray devices(long id) {
        final JsonArray array = new JsonArray();
        array.add(id);
        return array;
    }
}
