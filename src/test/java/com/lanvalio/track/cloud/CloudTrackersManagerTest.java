package com.lanvalio.track.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvalio.cloud.CloudUserOptions;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudTrackersManagerTest {

    private static final String USER = "ann@example.com";
    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    private CloudTrackersManager mManager;
    private CloudServer.Tracker mCloudTracker;
    private CloudTracker mTracker;

    /**
     * Waiting on getTrackerBySerial gives every test a fetched CloudTracker, since fetchTrackers
     * returns before the answer arrives.
     */
    @Before
    public void fetchTheTrackers() {
        host.signIn(USER, "secret");
        mCloudTracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        mManager = CloudTrackersManager.getInstance(host.app);
        mManager.fetchTrackers();
        host.await(() -> mManager.getTrackerBySerial(SERIAL) != null);
        mTracker = mManager.getTrackerBySerial(SERIAL);
    }

    @Test
    public void trackersPointsAndZonesAreFetchedIntoTheCache() {
        final List<CloudTracker> cached = CloudTracker.listAll(USER);
        assertEquals(1, cached.size());
        assertEquals(SERIAL, cached.get(0).getSerial());
        assertEquals(mCloudTracker.getId(), cached.get(0).getTrackerId());

        // Points are added after the setup fetch, so they only reach the cache through the
        // explicit fetch below.
        mCloudTracker.points.add(point("2026-03-01T10:00:00.000000", 48.85));
        mCloudTracker.points.add(point("2026-03-01T11:00:00.000000", 48.86));
        mManager.fetchTrackerPoints(mTracker);
        host.await(() -> CloudTrackerPoint.listAll(SERIAL).size() == 2);
        // The 11:00 point (48.86) is later than the 10:00 one (48.85), so last() picks by time,
        // not by insertion order alone.
        assertEquals(48.86, CloudTrackerPoint.last(SERIAL).getLatitude(), 1e-9);

        final JsonObject zone = new JsonObject();
        zone.addProperty("id", 9001);
        zone.addProperty("user", USER);
        zone.addProperty("name", "Home");
        zone.addProperty("mode", CloudTrackerZone.ALERT_MODE_INOUT);
        zone.addProperty("lat", 48.85);
        zone.addProperty("lng", 2.35);
        zone.addProperty("radius", 200);
        zone.addProperty("created", "2026-03-01T09:00:00.000000");
        final JsonArray devices = new JsonArray();
        // The zone's devices array holds the cloud tracker id; that is what ties the zone to this
        // serial in the cache.
        devices.add(mCloudTracker.getId());
        zone.add("devices", devices);
        host.cloud.getZones().put(9001L, zone);
        mManager.fetchTrackerZones(mTracker);
        host.await(() -> CloudTrackerZone.listAll(SERIAL).size() == 1);
        assertEquals("Home", CloudTrackerZone.first(SERIAL).getName());
        assertTrue(CloudTrackerZone.first(SERIAL).isActivated());

        // The points' index, made when the manager starts
        final SQLiteDatabase db = host.app.openOrCreateDatabase("lanvalio_track.db", 0, null);
        // A row in sqlite_master with this index name shows the manager created the index;
        // try-with-resources closes the cursor before the database.
        try (Cursor index = db.rawQuery("SELECT sql FROM sqlite_master WHERE type='index' AND name=?",
                new String[]{"CLOUD_TRACKER_POINT_INDEXES"})) {
            assertTrue(index.moveToFirst());
        }
        db.close();
    }

    @Test
    public void theConfigIsFetchedAndItsChangeIsStoredByTheServer() {
        mCloudTracker.config.addProperty("notify_position", true);
        mManager.fetchTrackerConfig(mTracker);
        // Waits until the fetched notify_position value has reached the app-side tracker.
        host.await(mTracker::hasNotifyPosition);

        mTracker.setNotifyPosition(false);
        mManager.sendTrackerConfigUpdate(mTracker);
        // The server's copy flips to false only after the update request lands.
        host.await(() -> !mCloudTracker.config.get("notify_position").getAsBoolean());
        assertEquals("LWT3", mCloudTracker.config.get("board_name").getAsString());
    }

    @Test
    public void aRefusedRequestDropsTheTrackerOfAUserButNotOfASubUser() {
        final APPSettingsManager settings = APPSettingsManager.getInstance(host.app);
        host.cloud.getAccount(USER).options.addProperty("role", "subuser");
        mManager.getCloudProfilesManager().fetchUserOptions();
        host.await(() -> !mManager.hasOptionsUser());
        assertTrue(CloudUserOptions.get(USER).hasRoleSubUser());

        settings.setCloudPassword("changed elsewhere");
        mManager.fetchTrackerConfig(mTracker);
        // For a sub-user the refusal only marks the config cache as an error; the same tracker
        // object stays in the manager.
        host.await(() -> mTracker.getConfigCache().asLiveData().getValue().isError());
        assertEquals(mTracker, mManager.getTrackerBySerial(SERIAL));

        settings.setCloudPassword("secret");
        host.cloud.getAccount(USER).options.addProperty("role", "user");
        mManager.getCloudProfilesManager().fetchUserOptions();
        host.await(mManager::hasOptionsUser);
        // Same refusal with the user role: the tracker is removed from the manager and from the
        // cached list.
        settings.setCloudPassword("changed elsewhere");
        mManager.fetchTrackerConfig(mTracker);
        host.await(() -> mManager.getTrackerBySerial(SERIAL) == null);
        assertTrue(CloudTracker.listAll(USER).isEmpty());
    }

    @Test
    public void timelineItemsAreDeletedByStartForTheirTrackerOnly() {
        final List<CloudTrackerTimelineItem> mine = List.of(item(SERIAL, 10), item(SERIAL, 11), item(SERIAL, 12));
        CloudTrackerTimelineItem.saveInTx(mine);
        CloudTrackerTimelineItem.saveInTx(List.of(item("other", 10), item("other", 12)));

        // Items match by start time within SERIAL: removing 10:00 and 12:00 from 10, 11 and 12
        // leaves 11:00, and the two "other" items keep their matching times.
        CloudTrackerTimelineItem.deleteAll(SERIAL, List.of(item(SERIAL, 10), item(SERIAL, 12)));

        final List<CloudTrackerTimelineItem> left = CloudTrackerTimelineItem.listAll(SERIAL);
        assertEquals(1, left.size());
        assertEquals(item(SERIAL, 11).getStartTime(), left.get(0).getStartTime());
        assertEquals(2, CloudTrackerTimelineItem.listAll("other").size());
    }

    /**
     * A point in the JSON shape the cloud sends, tied to the cloud tracker by its id.
     */
    private JsonObject point(String datetime, double lat) {
        final JsonObject point = new JsonObject();
        point.addProperty("uuid", java.util.UUID.randomUUID().toString());
        point.addProperty("tracker_id", mCloudTracker.getId());
        point.addProperty("lat", lat);
        point.addProperty("lng", 2.35);
        point.addProperty("method", CloudTrackerPoint.METHOD_GPS);
        point.addProperty("precision", 10);
        point.addProperty("datetime", datetime);
        return point;
    }

    /** A timeline item as the cloud sends it, starting at the given hour. */
    private static CloudTrackerTimelineItem item(String serial, int hour) {
        // %02d pads the hour, so 9 becomes "09"; setTracker returns the item, which lets the call
        // chain.
        return CloudTrackerGsonUtils.mGson.fromJson(String.format("{\"start\": \"2026-03-01T%02d:00:00.000000\", "
                + "\"activity\": \"walk\"}", hour), CloudTrackerTimelineItem.class).setTracker(serial);
    }
}
