/*
 * Exercises the map screen against a stub cloud server and a shadowed Google map. Each test signs
 * in and seeds trackers, points, status, config or a banner in the host's cloud. It then starts
 * the map on one serial and waits for views or the stub's records to change. The helpers create
 * trackers under the signed-in account, add GPS points stamped relative to the current time, and
 * read view text. point and entry are public static so other tests can seed points and pick list
 * rows the same way. Waits go through host.await because the activity fills its views after setup.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowGoogleMap;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.Util.TimeUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen: its trackers, their points, status, config and banner; the position request and lost mode. */
@RunWith(RobolectricTestRunner.class)
public class UIMapTest {

    /**
     * Serials of the two trackers; the map is always started on REX.
     */
    private static final String REX = "70b3d5fff0000001";
    private static final String TOM = "70b3d5fff0000002";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theMapShowsTheTrackersWithTheirPointsStatusAndBanner() {
        host.signIn("ann@example.com", "secret");
        final CloudServer.Tracker rex = tracker(REX, "Rex");
        // Two points, two minutes and one minute old. The newer one, at 48.86, is the last
        // position, so the line runs from 48.85 to 48.86 and the precision circle is centred on
        // the newer point.
        point(rex, 48.85, 2.35, 120);
        final JsonObject last = point(rex, 48.86, 2.35, 60);
        // This precision of 30 becomes the circle radius checked below.
        last.addProperty("precision", 30.0);
        final JsonObject banner = new JsonObject();
        banner.addProperty("title", "Your subscription ends soon");
        banner.addProperty("subtitle", "Renew it");
        banner.addProperty("url", "https://example.com/renew");
        host.cloud.setBanner(REX, banner);
        // Tom is marked offline. The status button is gone while Rex is shown and becomes visible
        // only after Tom is picked from the list.
        tracker(TOM, "Tom").status.addProperty("state", "offline");

        final MainActivity activity = host.startMap(REX);
        final ShadowGoogleMap map = AppHost.mapOf(activity);
        // Two markers, one for each point of Rex, since Tom has no points.
        host.await(() -> map.getMarkers().size() == 2);
        final List<LatLng> marked = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            marked.add(marker.getPosition());
        }
        assertTrue(marked.contains(new LatLng(48.85, 2.35)) && marked.contains(new LatLng(48.86, 2.35)));
        final List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(48.85, 2.35), line.get(0));
        assertEquals(new LatLng(48.86, 2.35), line.get(line.size() - 1));
        assertEquals(new LatLng(48.86, 2.35), map.getCircles().get(0).getCenter());
        assertEquals(30.0, map.getCircles().get(0).getRadius(), 0.0);
        // The timestamp text is compared with what TimeUtil makes of the last point's time, so the
        // test does not depend on the display format.
        assertEquals(TimeUtil.getTimestampAsText(activity, millis(last)), text(activity, R.id.map_bottomsheet_tracker_place_desc_timestamp));
        host.await(() -> "Your subscription ends soon".equals(text(activity, R.id.map_banner_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_banner_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_bottomsheet_main_header_tracker_status_btn).getVisibility());

        activity.findViewById(R.id.map_bottomsheet_main_header_tracker_toggle).performClick();
        final RecyclerView list = activity.findViewById(R.id.map_bottomsheet_alt_trackers_list);
        // Waits for both trackers in the adapter and for at least one bound row, because entry
        // scrolls to rows and reads their views.
        host.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        entry(list, R.id.tracker_entry_name, "Tom").performClick();
        host.await(() -> "Tom".equals(text(activity, R.id.map_bottomsheet_tracker_name)));
        host.await(() -> activity.findViewById(R.id.map_bottomsheet_main_header_tracker_status_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPositionRequestSendsTheKeepAliveTrackerADownlink() {
        host.signIn("ann@example.com", "secret");
        // No board is given here, while the two-argument helper uses LWT3.
        final CloudServer.Tracker rex = tracker(REX, "Rex", null);
        rex.config.addProperty("mode", "4");
        final MainActivity activity = host.startMap(REX);
        final View request = activity.findViewById(R.id.map_bottomsheet_tracker_downlink_container);
        host.await(() -> request.getVisibility() == View.VISIBLE);

        request.performClick();
        // The request opens a confirmation dialog, and its confirm button is what sends the
        // downlink.
        ShadowDialog.getLatestDialog().findViewById(R.id.map_bottomsheet_downlink_dialog_action_confirm).performClick();
        host.await(() -> rex.downlinks.size() == 1);
        // The single downlink carries mode "3" even though the config says "4"; afterwards the
        // request entry hides.
        assertEquals("3", rex.downlinks.get(0).get("mode").getAsString());
        host.await(() -> request.getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedPositionRequestOrAMissingNetworkShowsItsMessage() {
        host.signIn("ann@example.com", "secret");
        final CloudServer.Tracker rex = tracker(REX, "Rex", null);
        rex.config.addProperty("mode", "4");
        // With the tracker offline, the same confirmation ends in the REQUEST_POSITION_ERROR toast
        // and no downlink reaches the stub.
        rex.status.addProperty("state", "offline");
        final MainActivity activity = host.startMap(REX);
        final View request = activity.findViewById(R.id.map_bottomsheet_tracker_downlink_container);
        host.await(() -> request.getVisibility() == View.VISIBLE);

        request.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_bottomsheet_downlink_dialog_action_confirm).performClick();
        host.await(() -> activity.getString(R.string.REQUEST_POSITION_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rex.downlinks.isEmpty());

        // With no active network, the no-connection toast is checked right after the click,
        // without any wait.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request.performClick();
        assertEquals(activity.getString(R.string.CLOUD_NO_INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quittingLostModeClearsTheLostStatusInTheCloud() {
        host.signIn("ann@example.com", "secret");
        final CloudServer.Tracker rex = tracker(REX, "Rex");
        rex.status.addProperty("lost", true);
        // The firmware path in the config comes from the stub's firmware store, built with the
        // update test's helpers.
        rex.config.addProperty("firmware_path", host.cloud.putFirmware("lwt3.pup",
                UISettingsTrackerUpdateTest.firmware("app"), UISettingsTrackerUpdateTest.infos()));
        final TrackerDevice device = host.trackerDevice(REX);
        // The device is given the public key held by the cloud record before the map starts.
        device.publicKey = rex.keys.getPublicKey();
        final MainActivity activity = host.startMap(REX);
        final View hint = activity.findViewById(R.id.map_bottomsheet_lost_mode_hint_container);
        host.await(() -> hint.getVisibility() == View.VISIBLE);
        final View quit = activity.findViewById(R.id.map_bottomsheet_lost_mode_hint_btn_cancel);
        // The quit button shows once the tracker is near: connected and unlocked by the map over Bluetooth
        host.awaitNear(device, () -> quit.getVisibility() == View.VISIBLE);

        quit.performClick();
        // The quit click sets the stub's lost flag to false, and only then does the hint hide.
        host.await(() -> !rex.status.get("lost").getAsBoolean());
        host.await(() -> hint.getVisibility() == View.GONE);
    }

    /**
     * Trackers made by this form get board LWT3 and belong to the signed-in account.
     */
    private CloudServer.Tracker tracker(String serial, String name) {
        return tracker(serial, name, "LWT3");
    }

    private CloudServer.Tracker tracker(String serial, String name, String board) {
        final CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", serial, board);
        tracker.device.addProperty("name", name);
        return tracker;
    }

    /** A GPS point of the tracker, seconds ago, as the cloud lists it. */
    public static JsonObject point(CloudServer.Tracker tracker, double lat, double lng, long secondsAgo) {
        final JsonObject point = new JsonObject();
        // The id and the uuid suffix both come from the number of points already held. The first
        // point gets id 1000 and a uuid ending in 0, the second 1001 and 1. From the eleventh
        // point on, the last uuid group gets an extra digit.
        point.addProperty("id", 1000 + tracker.points.size());
        point.addProperty("uuid", "00000000-0000-0000-0000-00000000000" + tracker.points.size());
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        point.addProperty("method", 2);
        // The time is in UTC with microseconds and no zone suffix. For example, 60 seconds before
        // 12:00:00 UTC gives "...T11:59:00.000000". millis reads it back with the same UTC offset.
        point.addProperty("datetime", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")
                .withZone(ZoneOffset.UTC).format(Instant.now().minusSeconds(secondsAgo)));
        tracker.points.add(point);
        return point;
    }

    private static long millis(JsonObject point) {
        // LocalDateTime.parse accepts the six fraction digits, and toEpochMilli drops anything
        // below a millisecond.
        return LocalDateTime.parse(point.get("datetime").getAsString()).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The entry of a list that shows the text, scrolled to as the user does. */
    public static View entry(RecyclerView list, int id, String text) {
        // Rows are bound only when on screen, so each position is scrolled to and the main looper
        // idled before its view holder is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            final View entry = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.contentEquals(((TextView) entry.findViewById(id)).getText())) {
                return entry;
            }
        }
        // Reached only when no row shows the text, which fails the test.
        throw new AssertionError("no entry " + text);
    }
}
