/*
 * Turns tracker events that arrive through FCMManager into Android notifications, and also starts
 * the sending of the FCM token once a cloud profile exists. The one instance is built on the first
 * getInstance call. It creates a high-importance channel on API 26+, registers one anonymous
 * listener per event kind plus a CloudTrackersListener, and starts a delayed poll for the default
 * profile. Each listener passes its event data to a notify method, which fills a
 * NotificationMeta.Builder, converts it through generateNotification and posts it under a base id
 * plus the tracker's index. Location, button and zone alerts first wait for a map snapshot and
 * post from its callback. The token flow is shared by the poll handler, the token listener and the
 * profile listener through the handler's done flag.
 */
package com.lanvalio.track;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.GoogleMap;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.fcm.FCMAppExitEventListener;
import com.lanvalio.track.fcm.FCMButtonEventListener;
import com.lanvalio.track.fcm.FCMCriticalBatteryEventListener;
import com.lanvalio.track.fcm.FCMDeviceStateData;
import com.lanvalio.track.fcm.FCMDeviceStateEventListener;
import com.lanvalio.track.fcm.FCMFirmwareUpdateEventData;
import com.lanvalio.track.fcm.FCMFirmwareUpdateEventListener;
import com.lanvalio.track.fcm.FCMLocationEventData;
import com.lanvalio.track.fcm.FCMLocationEventListener;
import com.lanvalio.track.fcm.FCMLongWalkEventListener;
import com.lanvalio.track.fcm.FCMLowBatteryEventData;
import com.lanvalio.track.fcm.FCMLowBatteryEventListener;
import com.lanvalio.track.fcm.FCMManager;
import com.lanvalio.track.fcm.FCMTestEventData;
import com.lanvalio.track.fcm.FCMTestEventListener;
import com.lanvalio.track.fcm.FCMTokenListener;
import com.lanvalio.track.fcm.FCMTrackerEventData;
import com.lanvalio.track.fcm.FCMVehicleEventListener;
import com.lanvalio.track.fcm.FCMZoneEventData;
import com.lanvalio.track.fcm.FCMZoneEventListener;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * A simple component to handle Android notifications triggered by remote events received via FCM.
 * <p>
 * A {@link RemoteNotificationManager} listens to several {@link FCMManager} events
 * and displays a notification message.
 */
public final class RemoteNotificationManager {

    private static final String DTAG = "RemoteNotificationManager";

    /**
     * Every notification is built on this channel id. On API 26+ the constructor creates the
     * channel, because a notification posted there on a channel that does not exist is not shown.
     */
    private static final String TRACKER_CHANNEL_ID = "com.lanvalio.track.Channel.01";
    /**
     * All notifications share one group key so the system can bundle them. generateNotification
     * marks one as the group summary when nothing else is showing.
     */
    private static final String TRACKER_GROUP_ID = "com.lanvalio.track.group.01";

    //Singleton instance
    private static RemoteNotificationManager instance;

    /**
     * Base ids per notification kind; the posted id is the base plus the tracker's index in the
     * trackers manager. Each tracker therefore keeps one notification per kind, and a new event
     * replaces the previous one of that kind. Example: the tracker at index 2 posts low and
     * critical battery under 2, location and button alerts under 102, and zone alerts under 202.
     */
    private static final int mLowBatteryIdRange = 0;
    private static final int mLocationIdRange = 100;
    private static final int mZoneIdRange = 200;
    /**
     * Test notifications use this id as is, with no tracker offset, so each new test replaces the
     * last one.
     */
    private static final int mTestId = 300;
    /**
     * These bases get the tracker index added as well. For example, index 1 gives long walk 401,
     * vehicle move 501 and device state 801.
     */
    private static final int mLongWalkId = 400;
    private static final int mVehicleMoveId = 500;
    private static final int mVehicleOrientationId = 600;
    private static final int mFirmwareUpdateId = 700;
    private static final int mDeviceStateId = 800;

    /**
     * Application context taken in the constructor; it is used for strings, builders, the geocoder
     * and the map factory for the whole life of the singleton.
     */
    private final Context mContext;
    private final APPSettings mSettings;
    private final CloudTrackersManager mTrackersManager;
    private final NotificationManager mNotificationManager;
    private final FCMManager mFCMManager;
    /**
     * Startup poll that requests the FCM token once a default profile shows up. The token and
     * profile listeners cancel it.
     */
    private final NotificationStartupTokenSending mStartupTokenSending;
    /**
     * Reverse geocoder for the one-line address in location and button notifications. Its lookup
     * runs synchronously on the calling thread.
     */
    private final Geocoder mGeoCoder;
    /**
     * Renders map snapshots for location, button and zone notifications, and returns them through
     * GoogleMap.SnapshotReadyCallback.
     */
    private final RemoteNotificationMapFactory mTrackerNotificationMapFactory;

    /**
     * Private constructor which should only be called by adopting
     * the Singleton Pattern {@link #getInstance(Context)}.
     */
    private RemoteNotificationManager(Context context, String tag) {
        // The tag names the caller that triggered creation, as passed in by getInstance, so the
        // logs show who first asked for the singleton.
        Log.i(DTAG, "Initializing from " + tag + " ..." );

        // Keeping the application context instead of the caller's context stops this long-lived
        // singleton from holding on to an Activity.
        mContext = context.getApplicationContext();
        mSettings = APPSettingsManager.getInstance(mContext).getSettings();
        mTrackersManager = CloudTrackersManager.getInstance(mContext);
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mFCMManager = FCMManager.getInstance(mContext);
        mFCMManager.setTrackersManager(mTrackersManager);

        //=> API 26 we must create the Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.APP_NAME);
            String description = mContext.getString(R.string.APP_NAME);
            // High importance lets alerts make sound and appear as heads-up on API 26+. On those
            // versions the channel's settings take the place of the per-notification priority set
            // in generateNotification.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(TRACKER_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Calling this with an id that already exists does not create a second channel, so it
            // is fine to run on every process start.
            mNotificationManager.createNotificationChannel(channel);
        }

        //=> Register as CloudTrackerManager listener
        CloudTrackersManager.register(mTrackersListener);
        //=> Register as FCMManager listener
        FCMManager.register(mFcmLowBatteryEventListener);
        // Java runs instance field initialisers before the constructor body. Every listener field
        // registered in this block is therefore already set, even though the fields are declared
        // further down.
        FCMManager.register(mFcmCriticalBatteryEventListener);
        FCMManager.register(mFcmLocationEventListener);
        FCMManager.register(mFcmZoneEventListener);
        FCMManager.register(mFcmButtonEventListener);
        FCMManager.register(mFcmTestEventListener);
        FCMManager.register(mFcmLongWalkListener);
        FCMManager.register(mFCMVehicleEventListener);
        FCMManager.register(mFCMFirmwareUpdateEventListener);
        FCMManager.register(mFCMAppExitEventListener);
        FCMManager.register(mFCMDeviceStateEventListener);
        FCMManager.register(mFCMTokenListener);

        //=> Check for pending token to be sent (startup only)
        mStartupTokenSending = new NotificationStartupTokenSending(mTrackersManager, mFCMManager);
        // Schedules the first profile check ten seconds from now on the handler's looper.
        mStartupTokenSending.start();

        mGeoCoder = new Geocoder(mContext);
        mTrackerNotificationMapFactory = new RemoteNotificationMapFactory(mContext);

        Log.i(DTAG, "Init from " + tag + " END!");
    }

    /**
     * Provides access to the {@link RemoteNotificationManager} singleton instance.
     *
     * @param context the caller <i>Context</i>, used only if the {@link RemoteNotificationManager}
     * instance does not yet exist. In this case the instance keeps the application <i>Context</i>.
     * @return the {@link RemoteNotificationManager} singleton instance.
     */
    public static synchronized RemoteNotificationManager getInstance(Context context) {
        // Because the method is synchronized on the class, the null check and the creation happen
        // as one step. Concurrent first calls still build one instance and register the listeners
        // only once.
        if (instance == null) {
            // Log.getCaller() supplies the tag that the constructor uses only in its log lines.
            instance = new RemoteNotificationManager(context, Log.getCaller());
        }
        return instance;
    }

    //=> Test notification
    private void notifyTest(FCMTestEventData data) {
        // The event timestamp goes into a Joda DateTime and is printed in the short date-time
        // style of the default locale and time zone inside the message.
        DateTime dt = new DateTime(data.getTimestamp());
        String titleStr = mContext.getString(R.string.APP_NAME);
        String txtStr = mContext.getString(R.string.TEST_NOTIFICATION_FMT, DateTimeFormat.shortDateTime().print(dt));

        Log.i(DTAG, "Test notification received on " + dt);

        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(R.drawable.ic_adb_settings_24dp)
                .build());

        notify(mTestId, notification);
    }

    /**
     * Trackers supporting low power mode get the low power mode alert flag set in the settings.
     *
     * @param tracker {@link CloudTracker} source of the FCM low battery event.
     */
    //=> Low battery notification
    private void notifyLowBattery(CloudTracker tracker) {
        Log.i(DTAG, "Low battery event for " + tracker);
        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();
        String titleStr = mContext.getString(R.string.BATTERY_LOW_TITLE);
        String contentText = mContext.getString(R.string.TRACKER_LOW_BATTERY_ALERT, trackerStr);

        if (tracker.hasLowPowerModeSupport()) {
            mSettings.setHasLowPowerModeAlert(serial, true);
        }

        // The tap intent opens MainActivity with the low_power action and the tracker serial as an
        // extra. This action differs from the default one used by most other alerts.
        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(contentText)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(R.drawable.ic_tracker_battery_empty)
                .setIntentAction("com.lanvalio.track.notification.low_power")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        // The critical battery alert uses the same id. A critical alert therefore replaces the low
        // alert for the same tracker in the shade, and the reverse also holds.
        int id = mLowBatteryIdRange + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    /**
     * Shares the notification id range of the low battery notification.
     *
     * @param tracker {@link CloudTracker} source of the FCM critical battery event.
     */
    //=> Critical battery notification
    private void notifyCriticalBattery(CloudTracker tracker) {
        Log.i(DTAG, "Critical battery event for " + tracker);
        String serial = tracker.getSerial();
        String trackerStr = tracker.getName();
        // The title is the tracker name itself, not a fixed string as in the low battery alert.
        String titleStr = trackerStr;
        String contentText = mContext.getString(R.string.TRACKER_CRITICAL_BATTERY_ALERT, trackerStr);

        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(contentText)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(R.drawable.ic_tracker_battery_empty)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mLowBatteryIdRange + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    /**
     * The notification is posted once the map snapshot of the point is ready.
     *
     * @param tracker {@link CloudTracker} source of the FCM location event.
     */
    private void notifyNewLocation(CloudTracker tracker, CloudTrackerPoint point) {
        Log.i(DTAG, "New location for " + tracker);

        String trackerStr = tracker.getName();
        String titleStr = mContext.getString(R.string.TRACKER_ALERT_NEW_LOCATION, trackerStr);
        // Stays null when geocoding throws an IOException, which leaves the address line empty
        // below.
        List<Address> addresses = null;
        try {
            // Asks for at most one address; the call blocks until the geocoder answers.
            addresses = mGeoCoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
        } catch (IOException ioe) {
           //-> Ignore exception - the address line stays empty
        }

        String addressLine = "";
        // Covers both a null list and an empty result, and in either case the message text stays
        // empty. Only the first address line of the first result is used.
        if (addresses != null && !addresses.isEmpty()) {
            addressLine = mContext.getString(R.string.TRACKER_LOCATION_AROUND_FMT,
                    addresses.get(0).getAddressLine(0));
        }

        // The builder is final so that the snapshot callback can finish it later with the bitmap.
        final NotificationMeta.Builder metaBuilder = new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(addressLine)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", tracker.getSerial());

        // Nothing is posted until the factory calls back. If the callback never runs, no
        // notification appears for this location.
        mTrackerNotificationMapFactory.generate(tracker, point, new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // A null bitmap is accepted: setMsgBitmap stores it, and generateNotification then
                // keeps the big-text style instead of a picture.
                NotificationMeta meta = metaBuilder.setMsgBitmap(bitmap).build();
                Notification notification = generateNotification(meta);
                // The tracker index is looked up when the snapshot is ready, not when the event
                // arrived.
                int id = mLocationIdRange + mTrackersManager.indexOf(tracker);
                RemoteNotificationManager.this.notify(id, notification);
            }
        });
    }

    /**
     * A missing location is supported: the notification is then posted without map snapshot.
     *
     * @param tracker {@link CloudTracker} source of the FCM location event.
     */
    private void notifyButtonEvent(CloudTracker tracker, CloudTrackerPoint point) {
        Log.i(DTAG, "Button event for " + tracker);

        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();
        String titleStr = mContext.getString(R.string.TRACKER_ALERT_USER_EVENT, trackerStr);
        final String addressLine;
        List<Address> addresses = null;
        // Catching Throwable also covers a null point. The NullPointerException from
        // point.getLatitude() is swallowed, addresses stays null, the address line becomes empty
        // and the no-snapshot branch below is taken.
        try {
            addresses = mGeoCoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
        } catch (Throwable e) {
            //-> No action needed - we have a default empty string
        }

        // addressLine is final and set in both branches, so it is definitely assigned before the
        // builder captures it.
        if (addresses != null && !addresses.isEmpty()) {
            addressLine = mContext.getString(R.string.TRACKER_LOCATION_AROUND_FMT,
                    addresses.get(0).getAddressLine(0));
        } else {
            addressLine = "";
        }

        final NotificationMeta.Builder metaBuilder = new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(addressLine)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", serial);

        if (point != null) {
            mTrackerNotificationMapFactory.generate(tracker, point, new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    NotificationMeta meta = metaBuilder.setMsgBitmap(bitmap).build();
                    Notification notification = generateNotification(meta);
                    // Button alerts share the location id band. A button event replaces the
                    // location notification of the same tracker, and the reverse also holds.
                    int id = mLocationIdRange + mTrackersManager.indexOf(tracker);
                    RemoteNotificationManager.this.notify(id, notification);
                }
            });
        } else {
            Log.i(DTAG, "Received button event with empty location...");
            // With no point, no map is requested and the notification is posted at once.
            Notification notification = generateNotification(metaBuilder.build());
            int id = mLocationIdRange + mTrackersManager.indexOf(tracker);
            notify(id, notification);
        }
    }

    /**
     * Builds an enter or leave alert, with the direction chosen by the entering flag, and posts it
     * with a map snapshot. Example: with entering true, TRACKER_ALERT_NOTIF_IN is formatted with
     * the tracker name and then the zone name; with false, TRACKER_ALERT_NOTIF_OUT receives the
     * same two arguments.
     */
    private void notifyZone(CloudTracker tracker, CloudTrackerPoint point, CloudTrackerZone zone, boolean entering) {
        Log.i(DTAG, "New zone alert for " + tracker);

        String trackerStr = tracker.getName();
        String zoneStr = zone.getName();
        String titleStr = mContext.getString(R.string.TRACKER_ALERT_ZONE_TITLE, trackerStr);
        String entryStr = entering
                ? mContext.getString(R.string.TRACKER_ALERT_NOTIF_IN, trackerStr, zoneStr)
                : mContext.getString(R.string.TRACKER_ALERT_NOTIF_OUT, trackerStr, zoneStr);

        final NotificationMeta.Builder metaBuilder = new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(entryStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", tracker.getSerial());

        // This overload of generate takes the zone as well as the point. Posting waits for the
        // callback, as it does for plain locations.
        mTrackerNotificationMapFactory.generate(tracker, point, zone, new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                NotificationMeta meta = metaBuilder.setMsgBitmap(bitmap).build();
                Notification notification = generateNotification(meta);
                // Entering and leaving use the same zone id, so a leave alert replaces the earlier
                // enter alert for that tracker.
                int id = mZoneIdRange + mTrackersManager.indexOf(tracker);
                RemoteNotificationManager.this.notify(id, notification);
            }
        });
    }

    //=> Long Walk event notification
    private void notifyLongWalkEvent(CloudTracker tracker) {
        Log.i(DTAG, "Long walk event for " + tracker);

        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();
        String titleStr = mContext.getString(R.string.TRACKER_LONG_WALK_NOTIF_TITLE);
        String txtStr = mContext.getString(R.string.TRACKER_LONG_WALK_NOTIF, trackerStr);

        // Posted at once with the tracker's own icon tinted in the accent colour; no location or
        // map is involved.
        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mLongWalkId + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    //=> Vehicle Move notification
    private void notifyVehicleMove(CloudTracker tracker) {
        Log.i(DTAG, "Vehicle move event for " + tracker);

        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();
        String titleStr = mContext.getString(R.string.TRACKER_ALARM_MOVE_NOTIF_TITLE);
        String txtStr = mContext.getString(R.string.TRACKER_ALARM_MOVE_NOTIF, trackerStr);

        // Uses its own vehicle_move action, so the tap intent differs from the default one and
        // gets its own request code in the builder.
        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.vehicle_move")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mVehicleMoveId + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    //=> Vehicle Orientation notification
    private void notifyVehicleOrientation(CloudTracker tracker) {
        Log.i(DTAG, "Vehicle orientation event for " + tracker);

        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();
        String titleStr = mContext.getString(R.string.TRACKER_ORIENTATION_CHANGE_TITLE);
        String txtStr = mContext.getString(R.string.TRACKER_ALARM_CHANGE_ORIENTATION_NOTIF,
                trackerStr);

        // The vehicle_orientation action and its own id band keep this alert apart from the move
        // alert, so both can be shown at the same time for one vehicle.
        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.vehicle_orientation")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mVehicleOrientationId + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    /**
     * Posts an update-available alert whose tap intent carries the update URL and the serial. A
     * null url is turned into an empty string, which putIntentExtra then skips, so the intent
     * simply has no URL extra.
     */
    private void notifyFirmwareUpdate(CloudTracker tracker, String url) {
        Log.i(DTAG, "Firmware update event for " + tracker);

        String trackerStr = tracker.getName();
        String serial = tracker.getSerial();

        String titleStr = mContext.getString(R.string.NOTIF_TRACKER_UPDATE_ALERT_TITLE);
        String txtStr = mContext.getString(R.string.NOTIF_TRACKER_UPDATE_ALERT_MSG, trackerStr);

        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.update_available")
                .putIntentExtra("com.lanvalio.track.notification.update_url", url == null ? "" : url)
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mFirmwareUpdateId + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    /**
     * Handles a remote exit request. It sends the default profile log, reports a marker exception
     * through CrashCatcher and then ends the process.
     */
    private void notifyAppExit() {
        //=> Send any pending logs before exit...
        CloudTrackersManager.getInstance(mContext).sendDefaultProfileLog();
        CrashCatcher.reportException(new RuntimeException("App Exit event - Bye cruel world..."));
        // System.exit(0) ends the whole process, so nothing after this call runs, and the
        // singleton and its handler exist again only after the next start.
        System.exit(0);
    }

    /**
     * Posts only for trackers that are reported offline. An online state returns at once without a
     * notification.
     */
    private void notifyDeviceState(CloudTracker tracker) {
        Log.i(DTAG, "Device state event received for " + tracker);
        //=> if not offline state...
        if (tracker.isOnline()) {
            Log.i(DTAG, "Tracker is not offline...");
            return;
        }

        String serial = tracker.getSerial();
        String trackerStr = tracker.getName();
        String titleStr = trackerStr;
        String txtStr = mContext.getString(R.string.TRACKER_OFFLINE_STATE_NOTIF, trackerStr);

        Notification notification = generateNotification(new NotificationMeta.Builder(mContext)
                .setTitle(titleStr)
                .setMsgText(txtStr)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setLargeIcon(TrackerIcons.getIconRes(tracker.getIcon()))
                .setLargeIconColorRes(R.color.colorAccent)
                .setIntentAction("com.lanvalio.track.notification.default")
                .putIntentExtra("com.lanvalio.track.serial", serial)
                .build());

        int id = mDeviceStateId + mTrackersManager.indexOf(tracker);
        notify(id, notification);
    }

    /**
     * This is the one place where notifications are posted. Reusing an id makes the system update
     * the notification already shown under it instead of adding a new one.
     */
    private void notify(int id, Notification notification) {
        mNotificationManager.notify(id, notification);
    }

    /**
     * Maps a NotificationMeta onto a NotificationCompat builder for the tracker channel. Alerts
     * cancel themselves on tap, use maximum priority and the default sound, vibration and lights
     * below API 26, hide their content on a secure lock screen, and join the tracker group.
     */
    private Notification generateNotification(@Nonnull NotificationMeta meta) {

        // The channel id argument takes effect on API 26+ and is ignored on older versions.
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(mContext, TRACKER_CHANNEL_ID)
                .setContentIntent(meta.getPendingIntent())
                .setContentTitle(meta.getTitle())
                .setContentText(meta.getMsgText())
                .setLargeIcon(meta.getLargeIcon())
                .setSmallIcon(meta.getSmallIconRes())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(meta.getMsgText()))
                .setAutoCancel(true)
                .setGroup(TRACKER_GROUP_ID)
                .setColor(UIUtils.getColor(mContext, R.color.colorAccent))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_MESSAGE);

        // getActiveNotifications exists only from API 23, so on older versions no group summary is
        // ever set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the app has no notification showing, this one becomes the group summary, and
            // later ones join the group as children.
            if (mNotificationManager.getActiveNotifications().length == 0) {
                nBuilder.setGroupSummary(true);
            }
        }

        Bitmap bitmap = meta.getMsgBitmap();
        // A bitmap switches the style from big text to big picture, with the message shown as
        // summary text. Without a bitmap, the big-text style set above stays.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bPicStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(meta.getMsgText());

            nBuilder.setStyle(bPicStyle);
        }
        return nBuilder.build();
    }

    //===========================================================================//
    //== Notification Listeners                                                 ==//
    //===========================================================================//
    // Other Notifications
    private final FCMTestEventListener mFcmTestEventListener = new FCMTestEventListener() {
        @Override
        public void onTestEventReceived(FCMTestEventData eventData) {
            notifyTest(eventData);
        }
    };

    private final FCMLowBatteryEventListener mFcmLowBatteryEventListener = new FCMLowBatteryEventListener() {
        @Override
        public void onLowBattery(FCMLowBatteryEventData eventData) {
            final CloudTracker tracker = eventData.getTracker();
            notifyLowBattery(tracker);
        }
    };

    /**
     * Receives the same FCMLowBatteryEventData type as the low battery listener and differs from
     * it only in the notify method it calls.
     */
    private final FCMCriticalBatteryEventListener mFcmCriticalBatteryEventListener = new FCMCriticalBatteryEventListener() {
        @Override
        public void onCriticalBattery(FCMLowBatteryEventData eventData) {
            CloudTracker tracker = eventData.getTracker();
            notifyCriticalBattery(tracker);
        }
    };

    /**
     * Location and button events share FCMLocationEventData, and both pass the tracker and point
     * on unchanged.
     */
    private final FCMLocationEventListener mFcmLocationEventListener = new FCMLocationEventListener() {
        @Override
        public void onLocationChanged(FCMLocationEventData locationEventData) {
            notifyNewLocation(locationEventData.getTracker(), locationEventData.getPoint());
        }
    };

    private final FCMButtonEventListener mFcmButtonEventListener = new FCMButtonEventListener() {
        @Override
        public void onButtonEvent(FCMLocationEventData locationEventData) {
            notifyButtonEvent(locationEventData.getTracker(), locationEventData.getPoint());
        }
    };

    private final FCMLongWalkEventListener mFcmLongWalkListener = new FCMLongWalkEventListener() {
        @Override
        public void onLongWalkEventReceived(FCMTrackerEventData eventData) {
            notifyLongWalkEvent(eventData.getTracker());
        }
    };

    /**
     * One listener handles both zone directions and passes the direction to notifyZone as a flag.
     */
    private final FCMZoneEventListener mFcmZoneEventListener = new FCMZoneEventListener() {
        @Override
        public void onEnteringZone(FCMZoneEventData eventData) {
            Log.i(DTAG, "Enter Zone event received...");
            notifyZone(eventData.getTracker(), eventData.getPoint(), eventData.getZone(), true);
        }

        @Override
        public void onLeavingZone(FCMZoneEventData eventData) {
            Log.i(DTAG, "Leave Zone event received...");
            notifyZone(eventData.getTracker(), eventData.getPoint(), eventData.getZone(), false);
        }
    };

    /**
     * A vehicle's move and orientation events go to separate notify methods with separate id
     * bands.
     */
    private final FCMVehicleEventListener mFCMVehicleEventListener = new FCMVehicleEventListener() {
        @Override
        public void onVehicleMoveEvent(FCMTrackerEventData eventData) {
            notifyVehicleMove(eventData.getTracker());
        }

        @Override
        public void onVehicleOrientationEvent(FCMTrackerEventData eventData) {
            notifyVehicleOrientation(eventData.getTracker());
        }
    };

    private final FCMFirmwareUpdateEventListener mFCMFirmwareUpdateEventListener = new FCMFirmwareUpdateEventListener() {
        @Override
        public void onFirmwareUpdate(FCMFirmwareUpdateEventData eventData) {
            notifyFirmwareUpdate(eventData.getTracker(), eventData.getUrl());
        }
    };

    /**
     * An exit event posts nothing; it ends the process through notifyAppExit.
     */
    private final FCMAppExitEventListener mFCMAppExitEventListener = new FCMAppExitEventListener() {
        @Override
        public void onAppExitEvent() {
            notifyAppExit();
        }
    };

    /**
     * Every state event reaches notifyDeviceState, which filters out trackers that are online.
     */
    private final FCMDeviceStateEventListener mFCMDeviceStateEventListener = new FCMDeviceStateEventListener() {
        @Override
        public void onDeviceStateEvent(FCMDeviceStateData eventData) {
            notifyDeviceState(eventData.getTracker());
        }
    };

    /**
     * Handles a new FCM token. If a default profile exists, it stops the startup poll and sends
     * the profile registration with the token. Without a profile it only logs, and the token is
     * not stored here.
     */
    private final FCMTokenListener mFCMTokenListener = new FCMTokenListener() {

        //=> Token Received
        @Override
        public void onTokenReceived(String token) {
            Log.i(DTAG, "FCM token received...");

            //=> We require a CloudProfile to be available before send
            if (mTrackersManager.hasNoDefaultProfile()) {
                Log.i(DTAG, "No default CloudProfile...");
            } else {
                // Cancelling first marks the poll as done, so a queued check cannot request
                // another token after this one is sent.
                mStartupTokenSending.cancel();
                mTrackersManager.sendTrackerProfileRegister(token);
            }
        }
    };

    /**
     * Reacts to the cloud profile becoming available, which may happen before the poll's next
     * check notices it.
     */
    private final CloudTrackersListener mTrackersListener = new CloudTrackersListener() {

        @Override
        public void onCloudProfileLoaded() {
            Log.i(DTAG, "CloudProfile loaded...");

            // The done flag is true once the poll has requested a token or been cancelled, so this
            // branch requests a token at most once per instance. Example: a profile loaded five
            // seconds after start cancels the pending ten-second check and requests the token at
            // once.
            if (!mStartupTokenSending.isDone()) {
                //=> Cancel any scheduled startup token sending
                mStartupTokenSending.cancel();
                //=> and send token
                mFCMManager.requestToken();
            }
        }
    };

    //===========================================================================//
    //== Private Classes                                                        ==//
    //===========================================================================//

    /**
     * Polls at startup until a default CloudProfile is available, then requests the FCM token.
     */
    private static class NotificationStartupTokenSending  extends Handler {

        private static final String DTAG = "StartupTokenSending";

        /**
         * Single message code used by every poll step, first or retry. This lets
         * removeCallbacksAndMessages(null) in cancel drop whichever one is queued.
         */
        private static final int MSG_START_POLLING = 0;

        /**
         * Timing example: while no profile exists, checks run 10 s, 40 s, 70 s and so on after
         * start, until one finds a profile or cancel is called.
         */
        private static final long mInitialDelay = 10000L;  //delay before the first check
        private static final long mRetryInterval = 30000L; //wait between re-checks for CloudTrackerProfile

        private final CloudTrackersManager mTrackersManager;
        private final FCMManager mFCMManager;

        /**
         * Set once the poll has requested a token or has been cancelled. It is never reset, so
         * each instance runs its poll to completion at most once.
         */
        private boolean isDone = false;

        /**
         * Uses the no-argument Handler constructor, which binds to the looper of the thread that
         * creates the singleton; that thread must have a looper.
         */
        NotificationStartupTokenSending(CloudTrackersManager trackersManager, FCMManager mngr) {
            mFCMManager = mngr;
            mTrackersManager = trackersManager;
        }

        @Override
        public void handleMessage(Message msg) {
            // A final check so that no token request follows once the flow is done, whatever
            // message reaches this point.
            if (isDone) {
                Log.i(DTAG, "Startup token already handled...");
                return;
            }

            //=> Check if we have a default CloudProfile available...
            if (mTrackersManager.hasNoDefaultProfile()) {
                Log.i(DTAG, "No default profile retrying later...");
                // Reschedules itself instead of waiting in a loop, so the looper thread is never
                // blocked while there is no profile.
                sendEmptyMessageDelayed(MSG_START_POLLING, mRetryInterval);
            } else {
                Log.i(DTAG, "Default CloudProfile now available - requesting token...");
                // The flag is set before the request, so a later profile-loaded callback does not
                // request a second token.
                isDone = true;
                mFCMManager.requestToken();
            }
        }

        /**
         * Meant to be called once, after construction; each call queues another delayed check.
         */
        void start() {
            Log.i(DTAG, "Request to check for startup token sending...");
            sendEmptyMessageDelayed(MSG_START_POLLING, mInitialDelay);
        }

        void cancel() {
            Log.i(DTAG, "Request to cancel startup token sending...");
            // A null token removes every queued callback and message of this handler.
            removeCallbacksAndMessages(null);
            isDone = true;
        }

        boolean isDone() {
            return isDone;
        }
    }

    /**
     * Define an helper class used to hold basic notification settings and related
     * parameters.
     *
     * <p><b>Note:</b> All fields except the message bitmap have a NOT <i>null</i> value
     * once created and they can be obtained using specific getter.
     */
    private static class NotificationMeta {

        /**
         * Fixed set of values that generateNotification reads. In this file only Builder.build
         * creates it.
         */
        private final String mTitle;
        private final String mMsgText;
        /**
         * May be null, in which case generateNotification uses the big-text style.
         */
        private final Bitmap mMsgBitmap;
        private final int mSmallIconRes;
        /**
         * Already turned into a bitmap from a drawable resource by the builder, tinted when a
         * colour was given.
         */
        private final Bitmap mLargeIcon;
        private final PendingIntent mPendingIntent;

        NotificationMeta(String title, String msgText, Bitmap msgBitmap, int smallIconRes, Bitmap largeIcon, PendingIntent pendingIntent) {
            mTitle = title;
            mMsgText = msgText;
            mMsgBitmap = msgBitmap;
            mSmallIconRes = smallIconRes;
            mLargeIcon = largeIcon;
            mPendingIntent = pendingIntent;
        }

        String getTitle() {
            return mTitle;
        }

        String getMsgText() {
            return mMsgText;
        }

        Bitmap getMsgBitmap() {
            return mMsgBitmap;
        }

        int getSmallIconRes() {
            return mSmallIconRes;
        }

        Bitmap getLargeIcon() {
            return mLargeIcon;
        }

        PendingIntent getPendingIntent() {
            return mPendingIntent;
        }

        /**
         * Add supports only to Notifications Types in use.
         */
        static class Builder {

            private final Context mContext;
            /**
             * Tap intent changed by the action and extra setters and turned into a PendingIntent
             * by build. It always targets MainActivity.
             */
            private final Intent mIntent;

            private String mTitle = ""; //! null title is empty string
            private String mMsgText = "";
            private Bitmap mMsgBitmap = null;
            private int mLargeIconRes = R.drawable.empty;
            /**
             * Zero means no tint; build applies a tint only for a positive colour resource id.
             */
            private int mLargeIconColorRes = 0;
            private int mSmallIconRes = R.drawable.empty;

            Builder(Context context) {
                mContext = context;
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity back by closing the
                // activities above it, instead of stacking a second copy. The default action stays
                // unless setIntentAction replaces it.
                mIntent = new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .setAction("com.lanvalio.track.notification.default");
            }

            Builder setTitle(String title) {
                // A null title is ignored, which keeps the earlier value; that value starts as the
                // empty string.
                if (title != null) {
                    mTitle = title;
                }
                return this;
            }

            Builder setMsgText(String msgText) {
                if (msgText != null) {
                    mMsgText = msgText;
                }
                return this;
            }

            Builder setMsgBitmap(Bitmap msgBitmap) {
                // Accepts null, unlike the text setters.
                mMsgBitmap = msgBitmap;
                return this;
            }

            Builder setSmallIcon(int resourceId) {
                mSmallIconRes = resourceId;
                return this;
            }

            /**
             * Stores only the drawable resource id; the bitmap is made in build.
             */
            Builder setLargeIcon(int resourceId) {
                mLargeIconRes = resourceId;
                return this;
            }

            Builder setLargeIconColorRes(int colorRes) {
                mLargeIconColorRes = colorRes;
                return this;
            }

            Builder setIntentAction(String actionName) {
                // An empty action keeps the current one. A null action would throw from isEmpty().
                if (!actionName.isEmpty()) {
                    mIntent.setAction(actionName);
                }
                return this;
            }

            Builder putIntentExtra(String extraKey, String extraValue) {
                // A pair is added only when both key and value are non-empty. For example, the
                // firmware alert passes an empty string for a missing URL, and then no URL extra
                // is added.
                if (!extraKey.isEmpty() && !extraValue.isEmpty()) {
                    mIntent.putExtra(extraKey, extraValue);
                }
                return this;
            }

            NotificationMeta build() {
                // Manage the large icon bitmap
                Bitmap mLargeIcon;
                try {
                    // Tinting depends on the colour id being positive. The tracker-icon alerts
                    // pass the accent colour, while the battery and test alerts pass none.
                    if (mLargeIconColorRes > 0) {
                        mLargeIcon = UIUtils.getBitmap(mContext, mLargeIconRes, mLargeIconColorRes);
                    } else {
                        mLargeIcon = UIUtils.getBitmap(mContext, mLargeIconRes);
                    }
                } catch (Throwable t) {
                    // Any failure while loading the icon falls back to a blank 1x1 bitmap, so the
                    // notification can still be built.
                    mLargeIcon = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_4444 );
                }

                // The intent URI includes the action and the extras, so each distinct action and
                // serial pair gets its own request code. The system matches PendingIntents by
                // request code and by intent while ignoring extras, so without this, alerts for
                // different trackers could resolve to the same PendingIntent.
                int requestCode = mIntent.toUri(0).hashCode();
                // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops the
                // receiving side from filling in or changing it.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode,
                        mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                return new NotificationMeta(mTitle, mMsgText, mMsgBitmap, mSmallIconRes, mLargeIcon, pendingIntent);
            }
        }
    }
}
