/*
 * Runs push messages through FCMService the way Firebase delivers them and checks what the user
 * sees. The push helper wraps an event name and its data into a received-message intent and hands
 * it to a service built from the app's manifest. The tests then wait for the notification under
 * its expected id and check its title, text, picture and tap intent. Some tests restart the
 * stopped activity with that tap intent and check the bottom sheet it opens. seed and launch set
 * up the cloud tracker and the app-side tracker that the messages refer to. Most tests call them
 * through start; others slip in a second tracker between the two calls or skip launch.
 */
package com.lanvalio.track.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.MainActivity;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.TrackerBottomSheetDialog;
import com.lanvalio.stubs.cloud.CloudServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Push notifications: a Firebase message handed to {@link FCMService} as Firebase hands it in, through
 * the dispatchers and the app's notification manager, for each event type; the tap on the notification.
 * The tracker of a message is one the app fetched from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private static final String USER = "ann@example.com";
    private static final String SERIAL = "70b3d5fff0000001";
    /**
     * A second tracker: offline in the device state test, a second tracker with the same alert in
     * another.
     */
    private static final String OFFLINE = "70b3d5fff0000002";

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Set by launch; tests that never launch leave it null.
     */
    private ActivityController<MainActivity> mController;
    private CloudServer.Tracker mTracker;
    /**
     * The app-side tracker, whose identity the location listener test compares against.
     */
    private CloudTracker mFetched;

    @Test
    public void aVehicleMovePushIsNotifiedAndItsTapShowsTheAlertOnTheMap() {
        start();
        // Stopping first makes the tap deliver a new intent to a restarted activity, as from the
        // background.
        mController.pause().stop();
        push("alarm-move-alert", tracker());

        // Move alerts use id 500.
        Notification n = notification(500);
        assertEquals(string(R.string.TRACKER_ALARM_MOVE_NOTIF_TITLE), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_ALARM_MOVE_NOTIF, SERIAL), n.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent is the one the pending intent would start, so the app sees exactly what
        // a real tap sends.
        mController.restart().newIntent(tap).resume();
        TrackerBottomSheetDialog dialog = mController.get().findViewById(R.id.map_bottomsheet_notification_dialog_container);
        host.await(dialog::isExpanded);
        assertEquals(string(R.string.TRACKER_ALARM_MOVE_NOTIF_TITLE),
                ((TextView) dialog.findViewById(R.id.tracker_bottomsheet_dialog_help_title)).getText().toString());
        assertEquals(string(R.string.TRACKER_ALARM_MOVE_NOTIF, SERIAL),
                ((TextView) dialog.findViewById(R.id.tracker_bottomsheet_dialog_help_text)).getText().toString());
    }

    @Test
    public void theSameAlertForTwoTrackersOpensEachItsOwnTracker() {
        // The second tracker is added between seed and launch so the app fetches both.
        seed();
        host.cloud.addTracker(USER, OFFLINE, "LWT3");
        launch();
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        host.await(() -> trackers.getTrackerBySerial(OFFLINE) != null);
        push("alarm-move-alert", tracker());
        push("alarm-move-alert", tracker(OFFLINE));

        for (String serial : List.of(SERIAL, OFFLINE)) {
            // Ids are 500 plus the tracker's index in the manager, so indexes 0 and 1 give 500 and
            // 501 and one alert does not replace the other.
            Notification n = notification(500 + trackers.indexOf(trackers.getTrackerBySerial(serial)));
            assertEquals(serial, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("com.lanvalio.track.serial"));
        }
    }

    @Test
    public void aPushForAnUnknownTrackerFetchesTheTrackersAndNotifiesNothing() {
        host.signIn(USER, "secret");
        host.cloud.addTracker(USER, SERIAL, "LWT3");
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        assertNull(trackers.getTrackerBySerial(SERIAL));

        push("long-walk-alert", tracker());

        host.await(() -> trackers.getTrackerBySerial(SERIAL) != null);
        // The fetch ran but no notification was posted for the message that triggered it.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void aTestPushIsNotifiedWithItsDate() {
        start();
        JsonObject data = new JsonObject();
        // ts is in seconds; the expected text multiplies it by 1000 into milliseconds before
        // formatting in the default zone.
        data.addProperty("ts", 1700000000L);
        push("test-notification", data);

        Notification n = notification(300);
        assertEquals(string(R.string.APP_NAME), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TEST_NOTIFICATION_FMT,
                DateTimeFormat.shortDateTime().print(new DateTime(1700000000000L))),
                n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aLowBatteryPushIsNotifiedAndRaisesTheLowPowerAlert() {
        seed();
        // The firmware build is set before launch, so the fetched tracker carries it when the push
        // arrives.
        mTracker.device.addProperty("version_build", "27ba3ff");
        launch();
        push("low-battery-alert", tracker());

        Notification n = notification(0);
        assertEquals(string(R.string.BATTERY_LOW_TITLE), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_LOW_BATTERY_ALERT, SERIAL), n.extras.getString(Notification.EXTRA_TEXT));
        assertTap(n, "com.lanvalio.track.notification.low_power");
        APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        // The settings remember which tracker first raised the low power alert.
        assertEquals(SERIAL, settings.getFirstLowPowerModeAlert());
    }

    @Test
    public void aCriticalBatteryPushIsNotified() {
        start();
        push("critical-battery-alert", tracker());

        // Critical battery shares id 0 with low battery and uses the serial as its title.
        Notification n = notification(0);
        assertEquals(SERIAL, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_CRITICAL_BATTERY_ALERT, SERIAL), n.extras.getString(Notification.EXTRA_TEXT));
        assertTap(n, "com.lanvalio.track.notification.default");
    }

    @Test
    public void aButtonPushWithoutPositionIsNotifiedAtOnce() {
        start();
        push("user-event-alert", tracker());

        // A button event without a point is posted at once, under id 100.
        Notification n = notification(100);
        assertEquals(string(R.string.TRACKER_ALERT_USER_EVENT, SERIAL), n.extras.getString(Notification.EXTRA_TITLE));
        assertTap(n, "com.lanvalio.track.notification.default");
    }

    @Test
    public void aLongWalkPushIsNotified() {
        start();
        push("long-walk-alert", tracker());

        Notification n = notification(400);
        assertEquals(string(R.string.TRACKER_LONG_WALK_NOTIF_TITLE), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_LONG_WALK_NOTIF, SERIAL), n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anOrientationPushIsNotified() {
        start();
        push("alarm-change-orientation-alert", tracker());

        Notification n = notification(600);
        assertEquals(string(R.string.TRACKER_ORIENTATION_CHANGE_TITLE), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_ALARM_CHANGE_ORIENTATION_NOTIF, SERIAL),
                n.extras.getString(Notification.EXTRA_TEXT));
        assertTap(n, "com.lanvalio.track.notification.vehicle_orientation");
    }

    @Test
    public void aFirmwareUpdatePushIsNotifiedWithItsUrl() {
        start();
        JsonObject data = new JsonObject();
        // This event reads the tracker under "device" rather than "tracker".
        data.add("device", tracker().get("tracker"));
        data.addProperty("url", "https://fw.example/lwt3.pup");
        push("device-upgrade-alert", data);

        Notification n = notification(700);
        assertEquals(string(R.string.NOTIF_TRACKER_UPDATE_ALERT_TITLE), n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = assertTap(n, "com.lanvalio.track.notification.update_available");
        assertEquals("https://fw.example/lwt3.pup", tap.getStringExtra("com.lanvalio.track.notification.update_url"));
    }

    @Test
    public void anUpdatePushTappedStartsTheUpdateFromTheButtonLabelledUpdate() {
        start();
        mController.pause().stop();
        JsonObject data = new JsonObject();
        data.add("device", tracker().get("tracker"));
        push("device-upgrade-alert", data);

        // The update push has no url here; the tap still opens the update dialog.
        mController.restart().newIntent(shadowOf(notification(700).contentIntent).getSavedIntent()).resume();
        TrackerBottomSheetDialog dialog = mController.get().findViewById(R.id.map_bottomsheet_notification_dialog_container);
        host.await(dialog::isExpanded);
        TextView update = dialog.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept);
        // Which footer button carries the update label is not fixed, so the test clicks whichever
        // one shows it.
        if (!string(R.string.pref_system_update_firmware).contentEquals(update.getText())) {
            update = dialog.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_cancel);
        }
        update.performClick();
        // The new-version badge appears in settings once the update starts; it may not exist yet,
        // hence the null check.
        host.await(() -> {
            View badge = mController.get().findViewById(R.id.settings_tracker_subtitle_version_new);
            return badge != null && badge.isShown();
        });
    }

    @Test
    public void trackerPushesWithoutTrackerDataAreIgnored() {
        start();
        for (String event : List.of("long-walk-alert", "alarm-move-alert", "alarm-change-orientation-alert",
                "device-upgrade-alert", "device-state-alert")) {
            // Each event gets data without a tracker; none of them may post a notification or stop
            // the service.
            push(event, new JsonObject());
        }
        // A valid push afterwards must still be notified, under id 400.
        push("long-walk-alert", tracker());
        notification(400);
    }

    @Test
    public void aDeviceStatePushIsNotifiedOnlyForAnOfflineTracker() {
        seed();
        host.cloud.addTracker(USER, OFFLINE, "LWT3").status.addProperty("state", "offline");
        launch();
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        host.await(() -> trackers.getTrackerBySerial(OFFLINE) != null);
        // The online tracker's push must post nothing; only the offline one gets id 800 plus its
        // index.
        push("device-state-alert", tracker());
        push("device-state-alert", tracker(OFFLINE));

        Notification n = notification(800 + trackers.indexOf(trackers.getTrackerBySerial(OFFLINE)));
        assertEquals(string(R.string.TRACKER_OFFLINE_STATE_NOTIF, OFFLINE), n.extras.getString(Notification.EXTRA_TEXT));
        // Exactly one notification in total confirms the online tracker was skipped.
        assertEquals(1, shadowOf(notifications()).size());
    }

    /**
     * Location alerts reach their listeners with the fetched tracker, and its points are fetched again;
     * the notification is posted with the map snapshot (RemoteNotificationMapFactory) as its picture.
     * Silent ones only fetch the points.
     */
    @Test
    public void aLocationPushFetchesThePointsAndIsNotifiedWithTheMapSnapshot() {
        start();
        List<FCMLocationEventData> heard = new ArrayList<>();
        FCMManager.register((FCMLocationEventListener) heard::add);
        // Lets 3 s of host time pass so any point fetch started at launch has landed before zero
        // is asserted.
        idle(3_000);
        assertEquals(0, mFetched.getPointsCount());
        // The point is added in the cloud so the refetch a push triggers has something to bring
        // back.
        mTracker.points.add(point(48.8566, 2.3522));
        JsonObject data = tracker();
        data.add("point", point(48.8566, 2.3522));

        push("silent-location-alert", data);
        host.await(() -> mFetched.getPointsCount() == 1);
        // Silent alerts refetch points but reach no listener.
        assertTrue(heard.isEmpty());

        push("location-alert", data);
        host.await(() -> heard.size() == 1);
        // The listener gets the manager's own instance, not a copy built from the message.
        assertSame(mFetched, heard.get(0).getTracker());
        assertEquals(48.8566, heard.get(0).getPoint().getLatitude(), 1e-6);
        // Location alerts use id 100, the same id as the button event.
        Notification n = notification(100);
        assertEquals(string(R.string.TRACKER_ALERT_NEW_LOCATION, SERIAL), n.extras.getString(Notification.EXTRA_TITLE));
        assertSnapshot(n);
        assertTap(n, "com.lanvalio.track.notification.default");
    }

    /** Zone alerts: inside the radius is an entry, outside a leave, each notified with the map snapshot. */
    @Test
    public void aZonePushTellsEntryFromLeaveAndIsNotifiedWithTheMapSnapshot() {
        start();
        List<String> heard = new ArrayList<>();
        FCMManager.register(new FCMZoneEventListener() {
            @Override public void onEnteringZone(FCMZoneEventData data) { heard.add("in " + data.getZone().getName()); }
            @Override public void onLeavingZone(FCMZoneEventData data) { heard.add("out " + data.getZone().getName()); }
        });
        JsonObject zone = new JsonObject();
        zone.addProperty("name", "Home");
        zone.addProperty("lat", 48.8566);
        zone.addProperty("lng", 2.3522);
        zone.addProperty("radius", 200);
        JsonObject inside = tracker();
        inside.add("zone", zone);
        // About 0.0004° of latitude and 0.0003° of longitude from the centre, roughly 50 m, inside
        // the 200 m radius.
        inside.add("point", point(48.8570, 2.3525));
        JsonObject outside = tracker();
        outside.add("zone", zone);
        // 0.0134° of latitude north, about 1.5 km, outside the radius.
        outside.add("point", point(48.8700, 2.3522));

        push("zone-alert", inside);
        // Captured before the second push because both zone alerts use id 200 and the second
        // replaces the first.
        Notification in = notification(200);
        push("zone-alert", outside);

        host.await(() -> heard.size() == 2);
        assertEquals(List.of("in Home", "out Home"), heard);
        assertEquals(string(R.string.TRACKER_ALERT_ZONE_TITLE, SERIAL), in.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(string(R.string.TRACKER_ALERT_NOTIF_IN, SERIAL, "Home"), in.extras.getString(Notification.EXTRA_TEXT));
        assertSnapshot(in);
        assertTap(in, "com.lanvalio.track.notification.default");
        // Waits until the leave alert has replaced the entry one under the same id.
        host.await(() -> shadowOf(notifications()).getNotification(200) != in);
        Notification out = notification(200);
        assertEquals(string(R.string.TRACKER_ALERT_NOTIF_OUT, SERIAL, "Home"), out.extras.getString(Notification.EXTRA_TEXT));
        assertSnapshot(out);
    }

    // app-exit-alert ends the process (System.exit): not run here.

    /** Signs in, seeds the tracker on the stand-in and starts the app, which fetches it. */
    private void start() {
        // Seeding must come first: the app fetches the cloud trackers as it starts.
        seed();
        launch();
    }

    private void seed() {
        host.signIn(USER, "secret");
        mTracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        // Accepting the EULA up front lets MainActivity go straight to the map.
        APPSettingsManager.getInstance(host.app).getSettings().setHasAcceptedEULA(true);
    }

    private void launch() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        // The fetch is asynchronous; messages that name a tracker need it in the manager first.
        host.await(() -> trackers.getTrackerBySerial(SERIAL) != null);
        mFetched = trackers.getTrackerBySerial(SERIAL);
    }

    /**
     * Hands a message to the service as Firebase does: to the app's service that answers MESSAGING_EVENT, a
     * RemoteMessage made from the received intent's extras.
     */
    private void push(String event, JsonObject data) {
        // The service reads event and data from one JSON string carried in the "payload" extra.
        JsonObject payload = new JsonObject();
        payload.addProperty("event", event);
        payload.add("data", data);
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:" + System.nanoTime())
                .putExtra("payload", payload.toString());
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(host.app.getPackageName());
        // Checks the manifest routes MESSAGING_EVENT to FCMService, as Firebase relies on.
        assertEquals(FCMService.class.getName(),
                host.app.getPackageManager().resolveService(messaging, 0).serviceInfo.name);
        FCMService service = Robolectric.buildService(FCMService.class, messaging).create().get();
        // The service is called directly on the test thread; the dispatchers it starts are awaited
        // through notification().
        service.onMessageReceived(new RemoteMessage(received.getExtras()));
    }

    private static JsonObject tracker() {
        return tracker(SERIAL);
    }

    /**
     * Builds {"tracker": {"serial": serial}}, the shape the tracker events read.
     */
    private static JsonObject tracker(String serial) {
        JsonObject tracker = new JsonObject();
        tracker.addProperty("serial", serial);
        JsonObject data = new JsonObject();
        data.add("tracker", tracker);
        return data;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        point.addProperty("precision", 20);
        point.addProperty("method", 1);
        // A current timestamp, so the point reads as fresh.
        point.addProperty("datetime", Instant.now().toString());
        return point;
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // Notifications are posted asynchronously, so each lookup first waits for the id to
        // appear.
        host.await(() -> shadowOf(notifications()).getNotification(id) != null);
        return shadowOf(notifications()).getNotification(id);
    }

    /** The notification's tap opens MainActivity with the action and the tracker serial that UIMain routes. */
    private static Intent assertTap(Notification n, String action) {
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap must target MainActivity and carry the tracker serial along with the action.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(action, tap.getAction());
        assertEquals(SERIAL, tap.getStringExtra("com.lanvalio.track.serial"));
        return tap;
    }

    /** The notification's picture is the map snapshot: a 16:9 picture the width of the display. */
    private void assertSnapshot(Notification n) {
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        int width = host.app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, picture.getWidth());
        // With a width of 320 the height is round(9 / 16 × 320) = 180.
        assertEquals(Math.round(9 / 16f * width), picture.getHeight());
    }

    /** Lets this much of the host's time pass, as {@link AppHost#await} does. */
    private void idle(long millis) {
        int[] steps = {0};
        // Each poll counts one 50 ms step; the check reads the count before incrementing, so 3000
        // ms holds from the 61st poll, when 60 × 50 reaches 3000.
        host.await(() -> steps[0]++ * 50 >= millis);
    }

    private String string(int id, Object... args) {
        // Fills format arguments such as the serial into the app's string, as the app does.
        return host.app.getString(id, args);
    }
}
