package com.lanvalio.track.fcm;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.FluentIterable;
import com.google.maps.android.SphericalUtil;
import com.lanvalio.appkit.GenericEventDispatcher;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerGsonUtils;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.Map;

/**
 * Dispatches FCM Cloud Tracker events to the registered listeners.
 */
class FCMEventDispatcher extends GenericEventDispatcher<GenericEventListener> implements FCMServiceListener {

    /**
     * Every tracker event below follows the same steps: parse the data, look up the tracker by
     * serial through the manager, swap in the known tracker, refresh its points, then notify the
     * matching listeners.
     */
    private static final String DTAG = "FCMEventDispatcher";

    /**
     * This is the only message code posted and handled here. handleMessage ignores any other code.
     */
    private static final int MSG_TOKEN_RESULT = 0;

    /**
     * Reference to the trackers manager
     */
    private CloudTrackersManager mTrackersManager = null;

    /**
     * The looper goes to the base dispatcher. Token results posted through postEvent come back
     * through handleMessage.
     */
    FCMEventDispatcher(Looper looper) {
        super(looper);
    }

    /**
     * Sets the trackers manager used to send notification to the correct tracker.
     *
     * @param trackersManager CloudTrackerManager instance to use.
     */
    synchronized void setTrackersManager(CloudTrackersManager trackersManager) {
        // While this is null, tracker events are dropped. Only test and app-exit events are
        // dispatched without it. A later call replaces the manager used for subsequent lookups.
        mTrackersManager = trackersManager;
    }

    /**
     * Posts a Firebase token result.
     *
     * @param token The received Firebase token.
     */
    void postTokenResult(String token) {
        // The token is queued as the message object and reaches listeners through handleMessage,
        // not directly from this call.
        postEvent(MSG_TOKEN_RESULT, token);
    }

    /**
     * Called when message is dispatched to FCMEventDispatcher.
     *
     * @param message The message that is dispatched.
     */
    @Override
    public void handleMessage(Message message) {
        // Codes other than MSG_TOKEN_RESULT fall through and are ignored.
        switch (message.what) {
            case MSG_TOKEN_RESULT:
                onTokenReceived((String) message.obj);
                break;
        }
    }

    /**
     * Called when the Firebase service received the token.
     * Dispatch the event to all listeners.
     *
     * @param token the received Firebase token.
     */
    @Override
    public void onTokenReceived(String token) {
        FluentIterable<FCMTokenListener> it;

        synchronized (mListeners) {
            // The filter keeps only listeners of the matching interface. A listener implementing
            // several interfaces receives each matching callback.
            it = FluentIterable.from(mListeners).filter(FCMTokenListener.class);
        }

        for (FCMTokenListener tl : it) {
            tl.onTokenReceived(token);
        }
    }

    /**
     * Called when Firebase Cloud Message is received.
     * Dispatch the event to all listeners.
     *
     * @param message the info of the received message.
     */
    @Override
    public void onMessageReceived(Map<String, String> message) {
        FCMRemoteMessage remoteMessage;
        // A missing "payload" key yields null. Gson returns null for a null string, so no branch
        // below matches and the message is dropped without a log.
        String payload = message.get("payload");

        // Any failure, including errors, drops the whole message, since the event type cannot be
        // read from a malformed wrapper.
        try {
            // Parse the wrapper with the default Gson to read the event type.
            remoteMessage = GsonUtils.mGson.fromJson(payload, FCMRemoteMessage.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing received data", e);
            return;
        }

        // Event names are compared exactly, so at most one branch runs. An unrecognised or missing
        // event name falls through every check and is dropped silently.
        if (isZoneEvent(remoteMessage)) {
            onZoneEventReceived(remoteMessage);
        } else if (isLocationEvent(remoteMessage)) {
            onLocationEventReceived(remoteMessage);
        } else if (isLowBatteryEvent(remoteMessage)) {
            onLowBatteryEventReceived(remoteMessage);
        } else if (isCriticalBatteryEvent(remoteMessage)) {
            onCriticalBatteryEventReceived(remoteMessage);
        } else if (isButtonEventEvent(remoteMessage)) {
            onButtonEventReceived(remoteMessage);
        } else if (isTestEvent(remoteMessage)) {
            onTestEventReceived(remoteMessage);
        } else if (isLongWalkEvent(remoteMessage)) {
            onLongWalkEventReceived(remoteMessage);
        } else if (isVehicleMoveEvent(remoteMessage)) {
            onVehicleMoveEvent(remoteMessage);
        } else if (isVehicleOrientationEvent(remoteMessage)) {
            onVehicleOrientationEvent(remoteMessage);
        } else if (isFirmwareUpdateEvent(remoteMessage)) {
            onFirmwareUpdateEvent(remoteMessage);
        } else if (isAppExitEvent(remoteMessage)) {
            onAppExitEvent();
        } else if (isDeviceStateEvent(remoteMessage)) {
            onDeviceStateEvent(remoteMessage);
        }
    }

    /**
     * Called when FCM service has started
     */
    @Override
    public void onServiceStarted() {
        Log.i(DTAG, "Service started...");
    }

    /**
     * Called when FCM service has stopped
     */
    @Override
    public void onServiceStopped() {
        Log.i(DTAG, "Service stopped...");
    }

    /**
     * Returns true if received FCM event is a zone event notification.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a zone event
     */
    private boolean isZoneEvent(FCMRemoteMessage remoteMessage) {
        // Calling equals on the literal means a null event name simply does not match.
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "zone-alert".equals(event);
    }

    /**
     * Handle zone event notification received.
     * The event data is parsed with the Cloud Tracker Gson.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onZoneEventReceived(FCMRemoteMessage remoteMessage) {
        String serial;
        FCMZoneEventData zoneEventData;
        CloudTracker cloudTracker;

        Log.i(DTAG, "Zone FCM event received");

        // This is checked before parsing, so nothing is parsed without a manager to resolve the
        // tracker.
        if (mTrackersManager == null) {
            Log.w(DTAG, "Trackers Manager not initialized..");
            return;
        }

        try {
            // The data part is re-serialized by dataToString and parsed with the Cloud Tracker
            // Gson, not the default one used for the wrapper.
            zoneEventData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMZoneEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Invalid zone event received", e);
            return;
        }

        // The parsed tracker only carries the serial used for the lookup below.
        if ((zoneEventData == null) || (zoneEventData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = zoneEventData.getTracker().getSerial();
        // Only trackers already known to the manager are reported to listeners.
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list. Refresh the list..
            Log.i(DTAG, "Received notification from unknown tracker...");
            // The list is refreshed, but this event is not replayed afterwards and is lost.
            mTrackersManager.fetchTrackers();

            return;
        }

        // Listeners receive the manager's tracker instance in place of the one built from the
        // payload.
        zoneEventData.setTracker(cloudTracker);
        // Entering or leaving is decided locally from the reported point, not from the event name.
        // A point within the zone radius counts as entering.
        boolean inside = isInZone(zoneEventData.getZone(), zoneEventData.getPoint());
        FluentIterable<FCMZoneEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMZoneEventListener.class);
        }

        for (FCMZoneEventListener listener : it) {
            if (inside) {
                listener.onEnteringZone(zoneEventData);
            } else {
                listener.onLeavingZone(zoneEventData);
            }
        }
    }

    /**
     * Returns true if received FCM event is a location event notification.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a location event
     */
    private boolean isLocationEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        // Both names take the same path, including the point refresh. Only listener notification
        // differs.
        return "location-alert".equals(event) || "silent-location-alert".equals(event);
    }

    /**
     * Handle location event notification received.
     * The event data is parsed with the Cloud Tracker Gson.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onLocationEventReceived(FCMRemoteMessage remoteMessage) {
        String serial;
        FCMLocationEventData locationData;
        CloudTracker cloudTracker;

        Log.i(DTAG, "Location Change FCM event received");

        if (mTrackersManager == null) {
            Log.w(DTAG, "Trackers Manager not initialized..");
            return;
        }

        try {
            locationData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMLocationEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Invalid location data received", e);
            return;
        }

        if ((locationData == null) || (locationData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = locationData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list. Refresh the list..
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        locationData.setTracker(cloudTracker);

        // Update the location of the tracker
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        // Silent alerts stop after the point refresh above, so the tracker's points are still
        // updated.
        if ("silent-location-alert".equals(remoteMessage.getEvent())) {
            // Do not notify listeners
            return;
        }

        // Here callbacks run while the mListeners lock is held, unlike the filtered views used by
        // the other handlers.
        synchronized (mListeners) {
            for (GenericEventListener listener : mListeners) {
                if (!(listener instanceof FCMLocationEventListener)) {
                    continue;
                }

                ((FCMLocationEventListener) listener).onLocationChanged(locationData);
            }
        }
    }

    /**
     * Returns true if received FCM event is a low battery event notification.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a low battery event
     */
    private boolean isLowBatteryEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "low-battery-alert".equals(event);
    }

    /**
     * Handle low battery event notification received.
     * The event data is parsed with the Cloud Tracker Gson.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onLowBatteryEventReceived(FCMRemoteMessage remoteMessage) {
        String serial;
        FCMLowBatteryEventData batteryData;
        CloudTracker cloudTracker;

        Log.i(DTAG, "Low Battery FCM event received");

        if (mTrackersManager == null) {
            Log.w(DTAG, "Trackers Manager not initialized..");
            return;
        }

        try {
            batteryData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMLowBatteryEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Invalid battery event received", e);
            return;
        }

        if ((batteryData == null) || (batteryData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = batteryData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list. Refresh the list..
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        batteryData.setTracker(cloudTracker);

        // Update the location of the tracker
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMLowBatteryEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMLowBatteryEventListener.class);
        }

        for (FCMLowBatteryEventListener listener : it) {
            listener.onLowBattery(batteryData);
        }
    }

    /**
     * Returns true if received FCM event is a critical battery event notification.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a critical event
     */
    private boolean isCriticalBatteryEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "critical-battery-alert".equals(event);
    }

    /**
     * Handle critical battery event notification received.
     * The event data is parsed with the Cloud Tracker Gson.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onCriticalBatteryEventReceived(FCMRemoteMessage remoteMessage) {
        String serial;
        FCMLowBatteryEventData batteryData;
        CloudTracker cloudTracker;

        Log.i(DTAG, "Critical Battery FCM event received");

        if (mTrackersManager == null) {
            Log.w(DTAG, "Trackers Manager not initialized..");
            return;
        }

        try {
            // Critical battery events share the low battery data type. Only the listener interface
            // differs.
            batteryData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMLowBatteryEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Invalid battery event received", e);
            return;
        }

        if ((batteryData == null) || (batteryData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = batteryData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        // Unknown trackers are dropped here without requesting a tracker list refresh.
        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list.
            Log.i(DTAG, "Received notification from unknown tracker...");

            return;
        }

        batteryData.setTracker(cloudTracker);

        // Update the location of the tracker
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMCriticalBatteryEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMCriticalBatteryEventListener.class);
        }

        for (FCMCriticalBatteryEventListener listener : it) {
            listener.onCriticalBattery(batteryData);
        }
    }

    /**
     * Returns true if the coordinate is inside the zone
     *
     * @param zone  Zone to check
     * @param point Coordinate to check
     * @return true if the point is in the zone area
     */
    private boolean isInZone(CloudTrackerZone zone, CloudTrackerPoint point) {
        // SphericalUtil returns distances in meters, so the zone radius is compared as meters. For
        // example, a zone at 0,0 with radius 100 and a point at 0.001,0 gives about 111 m, which
        // is outside.
        LatLng zoneLoc = new LatLng(zone.getLatitude(), zone.getLongitude());
        LatLng pointLoc = new LatLng(point.getLatitude(), point.getLongitude());
        double distance = SphericalUtil.computeDistanceBetween(zoneLoc, pointLoc);

        // The edge counts as inside: a distance equal to the radius returns true.
        return distance <= zone.getRadius();
    }

    /**
     * Returns true if received FCM event is a button event notification.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a button event
     */
    private boolean isButtonEventEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        // Button tracker events arrive under the user-event name.
        return "user-event-alert".equals(event);
    }

    /**
     * Handle button event notification received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onButtonEventReceived(FCMRemoteMessage remoteMessage) {
        String serial;
        FCMLocationEventData buttonData;
        CloudTracker cloudTracker;

        Log.i(DTAG, "Button Event FCM event received");

        if (mTrackersManager == null) {
            Log.w(DTAG, "Trackers Manager not initialized..");
            return;
        }

        try {
            // Button events use the location data type, so listeners can check hasLocation for a
            // point.
            buttonData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMLocationEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Invalid location data received", e);
            return;
        }

        if ((buttonData == null) || (buttonData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = buttonData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list. Refresh the list..
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        buttonData.setTracker(cloudTracker);

        // Update the location of the tracker
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMButtonEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMButtonEventListener.class);
        }

        for (FCMButtonEventListener listener : it) {
            listener.onButtonEvent(buttonData);
        }
    }

    /**
     * Returns true if received FCM event is a test event.
     *
     * @param remoteMessage Message to check
     * @return true if the Firebase message is a test event
     */
    private boolean isTestEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "test-notification".equals(event);
    }

    /**
     * Handle test event notification received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onTestEventReceived(FCMRemoteMessage remoteMessage) {
        FCMTestEventData testData;

        Log.i(DTAG, "Test notification received ");

        // Test events skip the manager check and the tracker lookup, so they reach listeners even
        // before setTrackersManager is called.
        try {
            testData = CloudTrackerGsonUtils.mGson.fromJson(remoteMessage.dataToString(), FCMTestEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing test event", e);
            return;
        }

        if (testData == null) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        FluentIterable<FCMTestEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMTestEventListener.class);
        }

        for (FCMTestEventListener listener : it) {
            listener.onTestEventReceived(testData);
        }
    }

    /**
     * Returns true if received FCM event is a long walk event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is a long walk event.
     */
    private boolean isLongWalkEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "long-walk-alert".equals(event);
    }

    /**
     * Handle long walk event notification received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onLongWalkEventReceived(FCMRemoteMessage remoteMessage) {
        FCMTrackerEventData trackerEventData;
        CloudTracker cloudTracker;
        String serial;

        Log.i(DTAG, "Long walk notification received ");

        try {
            trackerEventData = CloudTrackerGsonUtils.mGson.fromJson(
                    remoteMessage.dataToString(), FCMTrackerEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing long walk event", e);
            return;
        }

        // Here the manager check runs after parsing, so a malformed payload is logged as a parse
        // exception even when there is no manager. The vehicle, firmware and device state handlers
        // do the same.
        if ((mTrackersManager == null) || (trackerEventData == null) || (trackerEventData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = trackerEventData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            // Received notification for a tracker that is not in the list. Refresh the list.
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        trackerEventData.setTracker(cloudTracker);
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMLongWalkEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMLongWalkEventListener.class);
        }

        for (FCMLongWalkEventListener tl : it) {
            tl.onLongWalkEventReceived(trackerEventData);
        }
    }

    /**
     * Returns true if received FCM event is a vehicle move event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is a vehicle move event.
     */
    private boolean isVehicleMoveEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "alarm-move-alert".equals(event);
    }

    /**
     * Handle vehicle move event received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onVehicleMoveEvent(FCMRemoteMessage remoteMessage) {
        FCMTrackerEventData trackerEventData;
        CloudTracker cloudTracker;
        String serial;

        Log.i(DTAG, "Vehicle move notification received ");

        try {
            trackerEventData = CloudTrackerGsonUtils.mGson.fromJson(
                    remoteMessage.dataToString(), FCMTrackerEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing vehicle move event", e);
            return;
        }

        if ((mTrackersManager == null) || (trackerEventData == null) || (trackerEventData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = trackerEventData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        // Update the location of the tracker.
        trackerEventData.setTracker(cloudTracker);
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        // Move and orientation events share FCMVehicleEventListener and differ only in which
        // callback is invoked.
        FluentIterable<FCMVehicleEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMVehicleEventListener.class);
        }

        for (FCMVehicleEventListener listener : it) {
            listener.onVehicleMoveEvent(trackerEventData);
        }
    }

    /**
     * Returns true if received FCM event is a vehicle orientation event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is a vehicle orientation event.
     */
    private boolean isVehicleOrientationEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "alarm-change-orientation-alert".equals(event);
    }

    /**
     * Handle vehicle orientation event received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onVehicleOrientationEvent(FCMRemoteMessage remoteMessage) {
        FCMTrackerEventData trackerEventData;
        CloudTracker cloudTracker;
        String serial;

        Log.i(DTAG, "Vehicle orientation notification received ");

        try {
            trackerEventData = CloudTrackerGsonUtils.mGson.fromJson(
                    remoteMessage.dataToString(), FCMTrackerEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing vehicle orientation event", e);
            return;
        }

        if ((mTrackersManager == null) || (trackerEventData == null) || (trackerEventData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = trackerEventData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        // Update the location of the tracker.
        trackerEventData.setTracker(cloudTracker);
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMVehicleEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMVehicleEventListener.class);
        }

        for (FCMVehicleEventListener listener : it) {
            listener.onVehicleOrientationEvent(trackerEventData);
        }
    }

    /**
     * Returns true if received FCM event is a firmware update event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is a firmware update event.
     */
    private boolean isFirmwareUpdateEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "device-upgrade-alert".equals(event);
    }

    /**
     * Handle firmware update event received.
     *
     * @param remoteMessage FCM Message received.
     */
    private void onFirmwareUpdateEvent(FCMRemoteMessage remoteMessage) {
        FCMFirmwareUpdateEventData firmwareUpdateEventData;
        CloudTracker cloudTracker;
        String serial;

        Log.i(DTAG, "Firmware update notification received ");

        try {
            // The firmware update data is its own type, not an FCMTrackerEventData subclass, but
            // it carries the tracker the same way.
            firmwareUpdateEventData = CloudTrackerGsonUtils.mGson.fromJson(
                    remoteMessage.dataToString(), FCMFirmwareUpdateEventData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing firmware update event", e);
            return;
        }

        if ((mTrackersManager == null) || (firmwareUpdateEventData == null) || (firmwareUpdateEventData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = firmwareUpdateEventData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        // Update the location of the tracker.
        firmwareUpdateEventData.setTracker(cloudTracker);
        mTrackersManager.fetchTrackerPoints(cloudTracker);

        FluentIterable<FCMFirmwareUpdateEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMFirmwareUpdateEventListener.class);
        }

        for (FCMFirmwareUpdateEventListener listener : it) {
            listener.onFirmwareUpdate(firmwareUpdateEventData);
        }
    }

    /**
     * Returns true if received FCM event is an application exit event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is an application exit event.
     */
    private boolean isAppExitEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "app-exit-alert".equals(event);
    }

    /**
     * Handle Application Exit event received.
     */
    private void onAppExitEvent() {
        // App exit carries no data. It is neither parsed nor tied to a tracker, and needs no
        // trackers manager.
        Log.i(DTAG, "App Exit received...");

        FluentIterable<FCMAppExitEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMAppExitEventListener.class);
        }

        for (FCMAppExitEventListener listener : it) {
            listener.onAppExitEvent();
        }
    }

    /**
     * Returns true if received FCM event is a device state event.
     *
     * @param remoteMessage Message to check.
     * @return true if the Firebase message is a device state event.
     */
    private boolean isDeviceStateEvent(FCMRemoteMessage remoteMessage) {
        String event = (remoteMessage != null) ? remoteMessage.getEvent() : null;

        return "device-state-alert".equals(event);
    }

    /**
     * Handle Device State event received.
     *
     * @param remoteMessage FCM Message received
     */
    private void onDeviceStateEvent(FCMRemoteMessage remoteMessage) {
        FCMDeviceStateData deviceStateData;
        CloudTracker cloudTracker;
        String serial;

        Log.i(DTAG, "Device state notification received");

        try {
            deviceStateData = CloudTrackerGsonUtils.mGson.fromJson(
                    remoteMessage.dataToString(), FCMDeviceStateData.class);
        } catch (Throwable e) {
            Log.e(DTAG, "Exception while parsing device state event", e);
            return;
        }

        if ((mTrackersManager == null) || (deviceStateData == null) || (deviceStateData.getTracker() == null)) {
            Log.i(DTAG, "Invalid notification data received");
            return;
        }

        serial = deviceStateData.getTracker().getSerial();
        cloudTracker = mTrackersManager.getTrackerBySerial(serial);

        if (cloudTracker == null) {
            Log.i(DTAG, "Received notification from unknown tracker...");
            mTrackersManager.fetchTrackers();

            return;
        }

        // Update tracker object.
        deviceStateData.setTracker(cloudTracker);

        // Device state events replace the tracker reference but, unlike the other tracker events,
        // request no point refresh.
        FluentIterable<FCMDeviceStateEventListener> it;

        synchronized (mListeners) {
            it = FluentIterable.from(mListeners).filter(FCMDeviceStateEventListener.class);
        }

        for (FCMDeviceStateEventListener listener : it) {
            listener.onDeviceStateEvent(deviceStateData);
        }
    }
}
