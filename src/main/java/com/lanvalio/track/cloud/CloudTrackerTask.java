/*
 * Runs tracker cloud work on the Handler's looper thread: public post methods check the cloud
 * credentials and their arguments, then either send a request object at once on the calling thread
 * or enqueue a Message whose what code handleMessage routes to a private on method. Result and
 * success methods wrap request outcomes in small holder classes and enqueue them, so changes to
 * CloudTracker and CloudTrackers state and the dispatcher notices happen on the looper thread. The
 * phone-location path chains three steps: a fused location request, a callback that takes the
 * first fix within the accuracy limit, and an optional Wi-Fi scan. The scan results are filtered,
 * sorted, capped and checked against a cache, then attached to the point that is sent.
 */
package com.lanvalio.track.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.InvalidCredentialsError;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.track.bluetooth.BackgroundPhoneLocationRecord;
import com.lanvalio.track.bluetooth.BackgroundTrackerLocationPlanned;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class CloudTrackerTask extends Handler {

    private final static String DTAG = "CloudTrackerTask";

    /**
     * Upper bound in meters on a fix's accuracy radius. A fix with a larger radius is still
     * recorded locally but is not sent, and the callback keeps waiting for a better one.
     */
    private final static float LOCATION_ACCURACY_MAX = 35.0F;

    /**
     * Cache window in seconds (300). An access point is dropped from a send when its cached point
     * is newer than the location time minus this window.
     */
    private final static int LOCATION_CACHE_LIFETIME = 5 * 60;

    /**
     * Maximum number of access points attached to one point. The strongest 15 are taken after
     * sorting, before the cache filter runs.
     */
    private final static int LOCATION_SEND_MAX = 15;

    /**
     * Expiration of a location request: 5 * 60000 = 300000 ms. If no fix within
     * LOCATION_ACCURACY_MAX arrives by then, the request ends and no point is sent.
     */
    private final static int LOCATION_REQUEST_UPDATE_DURATION_MS = 5 * 60_000;

    /**
     * Requested interval between fused location updates while a request is active, in ms.
     */
    private final static int LOCATION_REQUEST_UPDATE_INTERVAL_MS = 3_000;

    /**
     * Message what codes. Each one is a case label in handleMessage, so the values must stay
     * distinct; a duplicate case label would not compile.
     */
    private static final int MSG_TRACKERS_LOAD = 0;

    private static final int MSG_TRACKERS_FETCH = 1;

    private static final int MSG_TRACKERS_UNLOAD = 3;

    private static final int MSG_TRACKER_ZONES_FETCH = 53;

    private static final int MSG_TRACKER_ZONES_RESULT = 54;

    private static final int MSG_TRACKER_ZONE_DELETE = 55;

    private static final int MSG_TRACKER_ZONE_DELETE_SUCCEEDED = 56;

    private static final int MSG_TRACKER_ZONE_CREATE = 62;

    private static final int MSG_TRACKER_ZONE_CREATE_SUCCEEDED = 63;

    /**
     * Shares onTrackerZoneUpdate with MSG_TRACKER_ZONE_UPDATE; the two codes differ only in the
     * activate flag passed to the request.
     */
    private static final int MSG_TRACKER_ZONE_UPDATE_ACTIVATE = 59;

    private static final int MSG_TRACKER_ZONE_UPDATE = 57;

    private static final int MSG_TRACKER_ZONE_UPDATE_SUCCEEDED = 58;

    private static final int MSG_TRACKER_DELETE = 60;

    private static final int MSG_TRACKER_BSSID_SUCCEEDED = 64;

    private static final int MSG_TRACKER_UPDATED = 52;

    private static final int MSG_TRACKER_DELETE_SUCCEEDED = 61;

    private static final int MSG_TRACKER_POINTS_FETCH = 50;

    private static final int MSG_TRACKER_POINTS_RESULT = 51;

    private static final int MSG_TRACKER_DEFAULT_SET = 65;

    private static final int MSG_TRACKER_ACTIVITIES_FETCH = 68;

    private static final int MSG_TRACKER_ACTIVITIES_RESULT = 69;

    private static final int MSG_TRACKER_ACTIVITY_SEND = 70;

    private static final int MSG_TRACKER_ACTIVITY_STREAM_SEND = 71;

    private static final int MSG_TRACKER_ACTIVITY_STREAM_TIME_FETCH = 72;

    private static final int MSG_TRACKER_PURGE_REGISTERING = 73;

    private static final int MSG_TRACKER_BLE_DATA_SEND = 74;

    /**
     * Sent from WifiScanReceiver so that scan filtering and the point send run on this handler's
     * looper rather than on the broadcast thread.
     */
    private static final int MSG_WIFI_SCAN_RESULT = 200;

    private static final int MSG_TRACKER_KEYS_FETCH = 100;

    private static final int MSG_TRACKER_KEYS_FETCH_SUCCEEDED = 101;

    private static final int MSG_TRACKER_STATUS_SUCCEEDED = 300;

    /**
     * Application context, so the receivers, geocoder and location client do not hold on to a
     * caller's Activity.
     */
    private final Context mContext;

    /**
     * Used only by the timeline request in postFetchTrackerTimeline.
     */
    private final Geocoder mGeoCoder;

    private final CloudSettingsTracker mSettings;

    private final CloudEventDispatcher mDispatcher;

    /**
     * May be null when the system service is unavailable; postTrackerPointSend checks for that and
     * sends the point without a scan.
     */
    private final WifiManager mWifiManager;

    /**
     * Tracker collection shared with the load, unload, fetch, delete, default and purge handlers.
     */
    private final CloudTrackers mCloudTrackers;

    private final CloudTrackerCountries mCountries;

    private final PermissionUtils mPermissionUtils;

    /**
     * A single fused client used by every TrackerLocationCB, which each remove themselves from it
     * once they have an accurate fix.
     */
    private final FusedLocationProviderClient mLocationClient;

    CloudTrackerTask(Looper looper,
                     Context context, CloudEventDispatcher dispatcher,
                     CloudSettingsTracker settings,
                     CloudTrackers cloudTrackers, CloudTrackerCountries countries) {
        // Binds queued messages to this looper, and through getLooper() also the location
        // callbacks, so the on handlers and onLocationResult run on one thread.
        super(looper);

        this.mContext = context.getApplicationContext();

        mGeoCoder = new Geocoder(mContext);

        this.mSettings = settings;

        this.mDispatcher = dispatcher;

        this.mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        this.mCountries = countries;

        this.mCloudTrackers = cloudTrackers;

        this.mLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        this.mPermissionUtils = PermissionUtils.getInstance(mContext);
    }

    /**
     * Casts msg.obj to whatever type the matching post method stored. A code with no case is
     * ignored, and a mismatched payload would throw ClassCastException here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TRACKERS_FETCH:
                onFetchTrackers();
                break;
            case MSG_TRACKERS_LOAD:
                onLoadTrackers();
                break;
            case MSG_TRACKERS_UNLOAD:
                onUnloadTrackers();
                break;
            case MSG_TRACKER_UPDATED:
                onTrackerUpdated((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_PURGE_REGISTERING:
                onPurgeRegistering();
                break;
            case MSG_TRACKER_BSSID_SUCCEEDED:
                onTrackerBSSIDSucceeded((TrackerBSSIDData) msg.obj);
                break;
            case MSG_TRACKER_DELETE:
                onTrackerDelete((TrackerEventData) msg.obj);
                break;
            case MSG_TRACKER_DELETE_SUCCEEDED:
                onTrackerDeleteSucceeded((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_ZONE_DELETE:
                onTrackerZoneDelete((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_ZONE_DELETE_SUCCEEDED:
                onTrackerZoneDeleteSucceeded((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_ZONE_CREATE_SUCCEEDED:
                onTrackerZoneCreateSucceeded((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_ZONE_UPDATE_ACTIVATE:
                onTrackerZoneUpdate((TrackerZonesData) msg.obj, true);
                break;
            case MSG_TRACKER_ZONE_UPDATE:
                onTrackerZoneUpdate((TrackerZonesData) msg.obj, false);
                break;
            case MSG_TRACKER_ZONE_UPDATE_SUCCEEDED:
                onTrackerZoneUpdateSucceeded((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_ZONE_CREATE:
                onTrackerZoneCreate((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_ZONES_FETCH:
                onFetchTrackerZones((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_ZONES_RESULT:
                onTrackerZonesResult((TrackerZonesData) msg.obj);
                break;
            case MSG_TRACKER_STATUS_SUCCEEDED:
                onTrackerStatusSucceeded((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_POINTS_FETCH:
                onFetchTrackerPoints((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_POINTS_RESULT:
                onTrackerPointsResult((TrackerPointsData) msg.obj);
                break;
            case MSG_TRACKER_DEFAULT_SET:
                onTrackerDefaultSet((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_KEYS_FETCH:
                // Passed uncast because the keys fetch payload is either a CloudTracker or a
                // TrackerEventData; onTrackerKeysFetch tells them apart.
                onTrackerKeysFetch(msg.obj);
                break;
            case MSG_TRACKER_KEYS_FETCH_SUCCEEDED:
                onTrackerKeysFetchSucceeded((TrackerEventData) msg.obj);
                break;
            case MSG_TRACKER_ACTIVITIES_FETCH:
                onFetchTrackerActivities((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_ACTIVITIES_RESULT:
                onTrackerActivitiesResult((TrackerActivitiesData) msg.obj);
                break;
            case MSG_TRACKER_ACTIVITY_SEND:
                onSendTrackerActivity((TrackerActivitiesData) msg.obj);
                break;
            case MSG_TRACKER_ACTIVITY_STREAM_SEND:
                onSendTrackerActivityStream((TrackerActivityStreamData) msg.obj);
                break;
            case MSG_TRACKER_ACTIVITY_STREAM_TIME_FETCH:
                onFetchTrackerActivityStreamTime((CloudTracker) msg.obj);
                break;
            case MSG_TRACKER_BLE_DATA_SEND:
                onTrackerBleDataSend((TrackerEventData) msg.obj);
                break;
            case MSG_WIFI_SCAN_RESULT:
                onWifiScanResult((WifiScanData) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Called from WifiScanReceiver.onReceive. It enqueues rather than processing directly, so the
     * filtering and send in onWifiScanResult run on the handler thread.
     */
    private void postWifiScanResult(CloudTracker tracker,
                                    CloudTrackerPointPhone location,
                                    List<ScanResult> scanResults) {
        Message message = obtainMessage(MSG_WIFI_SCAN_RESULT, new WifiScanData(tracker, location, scanResults));
        sendMessage(message);
    }

    /**
     * Void, so the credential and tracker checks below only log and return. Reached from
     * TrackerLocationCB after an accurate fix. When a scan starts, the point is sent later by
     * onWifiScanResult; otherwise it is sent here without access points.
     */
    private void postTrackerPointSend(CloudTracker tracker, double latitude, double longitude, double precisionMeters) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return;
        }

        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return;
        }

        // Construct the point for the tracker
        final CloudTrackerPointPhone location = new CloudTrackerPointPhone(latitude, longitude, precisionMeters);

        // Skip WiFi scan if not ready
        if (mWifiManager != null && (mWifiManager.isWifiEnabled() || mWifiManager.isScanAlwaysAvailable())) {
            // Start scanning wifi points with the Wifi manager
            WifiScanReceiver wifiScanner = new WifiScanReceiver(this, mWifiManager, tracker, location);
            // The receiver unregisters itself in onReceive, so each scan that starts yields at
            // most one delivery to this receiver.
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Stays false when registerReceiver or startScan throws, which sends control to the
            // fallback send below.
            boolean isScanning = false;
            try {
                // Start scan
                mContext.registerReceiver(wifiScanner, intentFilter);
                isScanning = mWifiManager.startScan();
            } catch (Throwable t) {
                Log.e(DTAG, "Exception while starting wifi scan", t);
            }
            // startScan returned false or something above threw. In both cases no result broadcast
            // is awaited for this point, so it is sent now.
            if (!isScanning) {
                // Scan not started for some reason
                try {
                    // Guarded because registration may not have taken effect, and
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered.
                    mContext.unregisterReceiver(wifiScanner);
                } catch (Throwable t) { /* No-op */ }
                // Post location to tracker
                new CloudTrackerPointSendReq(mSettings, mDispatcher, tracker, location).send();
            }
        } else {
            // Post location to tracker
            new CloudTrackerPointSendReq(mSettings, mDispatcher, tracker, location).send();
        }
    }

    /**
     * Sends the banner request at once on the calling thread, with the tracker's serial as device
     * id and its banner cache object. Returns false only when credentials are missing.
     */
    boolean postBannerFetch(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        String deviceId = tracker.getSerial();
        CloudBannerCache cached = tracker.getBannerCache();
        new CloudBannerReq(mSettings, cached, deviceId).send();
        return true;
    }

    /**
     * Sends the planned background locations in one request on the calling thread, with no
     * dispatcher. Returns false for missing credentials, a tracker id of 0 or less, or a null or
     * empty list.
     */
    boolean postTrackerLocationsSend(CloudTracker tracker,
                                     List<BackgroundTrackerLocationPlanned> locations) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        if (locations == null || locations.isEmpty()) {
            Log.i(DTAG, "Invalid background locations supplied: " + locations);
            return false;
        }
        new CloudTrackerLocationsSendReq(mSettings, tracker, locations).send();
        return true;
    }

    /**
     * Queues the packets in TrackerEventData.object. The list itself is not checked here;
     * onTrackerBleDataSend iterates it on the looper thread.
     */
    boolean postTrackerBleDataSend(CloudTracker tracker,
                                   List<CloudTrackerNetworkPacketRecord> packets) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_BLE_DATA_SEND, new TrackerEventData(tracker, packets));
        sendMessage(message);
        return true;
    }

    /**
     * Sends one request per packet, in list order. The raw List cast is needed because
     * TrackerEventData.object is untyped.
     */
    private void onTrackerBleDataSend(TrackerEventData input) {
        CloudTracker tracker = input.tracker;
        List<CloudTrackerNetworkPacketRecord> packets = (List) input.object;
        for(CloudTrackerNetworkPacketRecord packet: packets) {
            new CloudTrackerBleDataSendReq(mSettings, mDispatcher, tracker, packet).send();
        }
    }

    /**
     * Sends the given coordinates at once on the calling thread. Unlike the private
     * postTrackerPointSend, it never starts a Wi-Fi scan, so the point carries no access points.
     */
    boolean postTrackerLocationSend(CloudTracker tracker, double latitude, double longitude, double precisionMeters) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }

        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }

        // Construct the point for the tracker
        final CloudTrackerPointPhone location = new CloudTrackerPointPhone(latitude, longitude, precisionMeters);

        // Post location to tracker
        new CloudTrackerPointSendReq(mSettings, mDispatcher, tracker, location).send();
        return true;
    }

    /**
     * Checks only location permission and whether location is enabled. The credential and tracker
     * checks run later in postTrackerPointSend, when an accurate fix arrives. True means updates
     * were requested, not that a point was sent: with no fix within 35 m before the 300000 ms
     * expiry, nothing is posted.
     */
    boolean postTrackerLocationSend(CloudTracker tracker) {
        if (!mPermissionUtils.hasFineLocationGranted()) {
            Log.w(DTAG, "Location permission denied");
            return false;
        }
        if (!mPermissionUtils.isLocationEnabled()) {
            Log.w(DTAG, "Location is current disabled");
            return false;
        }
        // Create location request
        // If a location is found it will send a new point for the tracker
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(LOCATION_REQUEST_UPDATE_INTERVAL_MS)
                .setExpirationDuration(LOCATION_REQUEST_UPDATE_DURATION_MS);
        // Define the location callback adapter
        TrackerLocationCB locationCB = new TrackerLocationCB(this, mLocationClient, tracker);
        // Records the start time that onLocationResult uses to log how long the fix took.
        locationCB.starting();
        // Request updated location
        mLocationClient.requestLocationUpdates(locationRequest, locationCB, getLooper());
        return true;
    }

    /**
     * Enqueues the access points for onTrackerBSSIDSucceeded, which replaces the tracker's stored
     * list with them.
     */
    void postTrackerBSSIDSendSucceeded(CloudTracker tracker, List<CloudBSSIDPoint> bssids) {
        Message message = obtainMessage(MSG_TRACKER_BSSID_SUCCEEDED, new TrackerBSSIDData(tracker, bssids));
        sendMessage(message);
    }

    /**
     * The profile goes in TrackerEventData.object and needs an id above 0, like the tracker. The
     * delete request itself is built in onTrackerDelete.
     */
    boolean postTrackerDelete(CloudProfile profile, CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }

        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }

        if (profile == null || profile.getProfileId() <= 0) {
            Log.i(DTAG, "Invalid profile supplied: " + profile);
            return false;
        }

        Message message = obtainMessage(MSG_TRACKER_DELETE, new TrackerEventData(tracker, profile));
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues removal from the local collection; onTrackerDeleteSucceeded does the cleanup.
     */
    void postTrackerDeleteSucceeded(CloudTracker tracker) {
        Message message = obtainMessage(MSG_TRACKER_DELETE_SUCCEEDED, tracker);
        sendMessage(message);
    }

    /**
     * Removing pending load messages first coalesces a burst of load requests into one loadFromDB
     * run.
     */
    void postLoadTrackers() {
        Log.i(DTAG, "Request to load trackers...");
        removeMessages(MSG_TRACKERS_LOAD);
        sendEmptyMessage(MSG_TRACKERS_LOAD);
    }

    /**
     * Not coalesced. Because the queue is first in, first out, an unload posted after a load runs
     * after that load.
     */
    void postUnloadTrackers() {
        Log.i(DTAG, "Request to unload trackers...");
        sendEmptyMessage(MSG_TRACKERS_UNLOAD);
    }

    void postTrackerUpdated(CloudTracker tracker) {
        Message message = obtainMessage(MSG_TRACKER_UPDATED, tracker);
        sendMessage(message);
    }

    /**
     * The profile must report type "tracker". A delayMillis of 0 or less sends at once; a positive
     * value defers the fetch. Pending fetches are not coalesced, so each call sends its own
     * request.
     */
    boolean postFetchTrackers(CloudProfile profile, long delayMillis) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (profile == null || !profile.isOfType("tracker")) {
            Log.e(DTAG, "Invalid profile: " + profile);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKERS_FETCH, profile);
        if (delayMillis > 0) {
            sendMessageDelayed(message, delayMillis);
        } else {
            sendMessage(message);
        }
        return true;
    }

    /**
     * Validated here, and credentials are checked again in onFetchTrackerActivities, because they
     * may change while the message waits.
     */
    boolean postFetchTrackerActivities(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_ACTIVITIES_FETCH, tracker);
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues fetched activities through the two-argument holder constructor, so isBleSync is
     * false.
     */
    void postTrackerActivitiesResult(CloudTracker tracker,
                                     List<CloudTrackerActivity> activities) {
        Message message = obtainMessage(MSG_TRACKER_ACTIVITIES_RESULT, new TrackerActivitiesData(tracker, activities));
        sendMessage(message);
    }

    /**
     * Queued; onFetchTrackerPoints checks credentials again before sending the points request.
     */
    boolean postFetchTrackerPoints(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_POINTS_FETCH, tracker);
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues fetched points; onTrackerPointsResult ignores an empty list.
     */
    void postTrackerPointsResult(CloudTracker tracker,
                                 List<CloudTrackerPoint> points) {
        Message message = obtainMessage(MSG_TRACKER_POINTS_RESULT, new TrackerPointsData(tracker, points));
        sendMessage(message);
    }

    /**
     * A new zone needs no id check, unlike delete and update, which require getZoneId() above 0.
     * The zone travels as a one-element list.
     */
    boolean postTrackerZoneCreate(CloudTracker tracker, CloudTrackerZone zone) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        if (zone == null) {
            Log.w(DTAG, "Invalid tracker zone supplied");
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_ZONE_CREATE, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues the created zone for onTrackerZoneCreateSucceeded, which adds it to the tracker and
     * notifies only if the add succeeds.
     */
    void postTrackerZoneCreateSucceeded(CloudTracker tracker,
                                        CloudTrackerZone zone) {
        Message message = obtainMessage(MSG_TRACKER_ZONE_CREATE_SUCCEEDED, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
    }

    /**
     * Queued; onFetchTrackerZones checks credentials again and sends the zones request.
     */
    boolean postFetchTrackerZones(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_ZONES_FETCH, tracker);
        sendMessage(message);
        return true;
    }

    /**
     * The zone is checked before the tracker, so when both are invalid only the zone is logged.
     */
    boolean postTrackerZoneDelete(CloudTracker tracker, CloudTrackerZone zone) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (zone == null || zone.getZoneId() <= 0) {
            Log.i(DTAG, "Invalid zone supplied: " + zone);
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_ZONE_DELETE, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues the server-confirmed deletion; the local removal happens in
     * onTrackerZoneDeleteSucceeded.
     */
    void postTrackerZoneDeleteSucceeded(CloudTracker tracker, CloudTrackerZone zone) {
        Message message = obtainMessage(MSG_TRACKER_ZONE_DELETE_SUCCEEDED, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
    }

    /**
     * The activate flag picks between two what codes, which both reach onTrackerZoneUpdate with
     * the flag restored.
     */
    boolean postTrackerZoneUpdate(CloudTracker tracker, CloudTrackerZone zone,
                                  boolean activate) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }

        if (zone == null || zone.getZoneId() <= 0) {
            Log.i(DTAG, "Invalid zone supplied: " + zone);
            return false;
        }

        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }

        Message message = obtainMessage(activate ? MSG_TRACKER_ZONE_UPDATE_ACTIVATE : MSG_TRACKER_ZONE_UPDATE, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
        return true;
    }

    /**
     * Enqueues the updated zone; the handler only notifies and does not modify the tracker's zone
     * list.
     */
    void postTrackerZoneUpdatedSucceeded(CloudTracker tracker,
                                         CloudTrackerZone zone) {
        Message message = obtainMessage(MSG_TRACKER_ZONE_UPDATE_SUCCEEDED, new TrackerZonesData(tracker, ImmutableList.of(zone)));
        sendMessage(message);
    }

    /**
     * Enqueues a full zone list, which onTrackerZonesResult applies through setZones.
     */
    void postTrackerZonesResult(CloudTracker tracker,
                                List<CloudTrackerZone> zones) {
        Message message = obtainMessage(MSG_TRACKER_ZONES_RESULT, new TrackerZonesData(tracker, zones));
        sendMessage(message);
    }

    /**
     * Shared body of the four config wrappers below. It sends at once on the calling thread with
     * the three flags passed straight to CloudTrackerConfigReq.
     */
    private boolean postTrackerConfig(CloudTracker tracker, boolean updateToServer, boolean updateDownlink, boolean updateUsage) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        new CloudTrackerConfigReq(mSettings, mDispatcher, tracker, updateToServer, updateDownlink, updateUsage).send();
        return true;
    }

    /**
     * All flags false: updateToServer, updateDownlink and updateUsage.
     */
    boolean postFetchTrackerConfig(CloudTracker tracker) {
        return postTrackerConfig(tracker, false, false, false);
    }

    /**
     * updateToServer only.
     */
    boolean postUpdateTrackerConfig(CloudTracker tracker) {
        return postTrackerConfig(tracker, true, false, false);
    }

    /**
     * updateToServer with updateUsage; updateDownlink stays false.
     */
    boolean postUpdateTrackerConfigUsage(CloudTracker tracker) {
        return postTrackerConfig(tracker, true, false, true);
    }

    /**
     * updateToServer with updateDownlink; updateUsage stays false.
     */
    boolean postUpdateTrackerConfigWithDownlink(CloudTracker tracker) {
        return postTrackerConfig(tracker, true, true, false);
    }

    /**
     * Calls update() on a mode params request at once on the calling thread; no dispatcher is
     * passed.
     */
    boolean postTrackingModeParamsUpdate(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        new CloudTrackerModeParamsReq(mSettings, tracker).update();
        return true;
    }

    /**
     * Calls sync with the mode id and the JSON string unchanged; neither is checked here.
     */
    boolean postTrackingModeParamsSync(CloudTracker tracker, int modeId, String json) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        new CloudTrackerModeParamsReq(mSettings, tracker).sync(modeId, json);
        return true;
    }

    /**
     * Sends the status request with no status body at once on the calling thread.
     */
    boolean postFetchTrackerStatus(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        new CloudTrackerStatusReq(mSettings, mDispatcher, tracker).send();
        return true;
    }

    /**
     * Builds a CloudTrackerStatus with installing set and setSerializeInstalling called, then
     * sends it at once.
     */
    boolean postTrackerStatusInstalling(CloudTracker tracker, boolean installing) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        CloudTrackerStatus status = new CloudTrackerStatus().setInstalling(installing).setSerializeInstalling();
        new CloudTrackerStatusReq(mSettings, mDispatcher, tracker, status).send();
        return true;
    }

    /**
     * Same pattern as postTrackerStatusInstalling, with the begin date timestamp and
     * setSerializeBeginDate.
     */
    boolean postTrackerStatusBeginDate(CloudTracker tracker, long timestampUtc) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        CloudTrackerStatus status = new CloudTrackerStatus().setBeginDate(timestampUtc).setSerializeBeginDate();
        new CloudTrackerStatusReq(mSettings, mDispatcher, tracker, status).send();
        return true;
    }

    /**
     * Enqueues the updated tracker so onTrackerStatusSucceeded can prune points older than the new
     * begin date.
     */
    void postTrackerStatusSucceeded(CloudTracker tracker) {
        Message message = obtainMessage(MSG_TRACKER_STATUS_SUCCEEDED, tracker);
        sendMessage(message);
    }

    /**
     * Sends the modes request at once on the calling thread; no dispatcher is passed.
     */
    boolean postFetchTrackerModes(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        new CloudTrackerModesReq(mSettings, tracker).send();
        return true;
    }

    /**
     * Keys fetch by tracker id string. expires must be above 0 and is stored in
     * TrackerEventData.object, where onTrackerKeysFetch reads it back as a long epoch.
     */
    boolean postTrackerKeysFetch(String trackerid, long expires) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (trackerid == null || trackerid.isEmpty()) {
            Log.i(DTAG, "Invalid TrackerID: " + trackerid);
            return false;
        }
        if (expires <= 0) {
            Log.i(DTAG, "Invalid deviceID: " + expires);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_KEYS_FETCH, new TrackerEventData(trackerid, expires));
        sendMessage(message);
        return true;
    }

    /**
     * Keys fetch by tracker object. The tracker itself is the message object, which
     * onTrackerKeysFetch recognises by its instanceof test.
     */
    boolean postTrackerKeysFetch(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        Message message = obtainMessage(MSG_TRACKER_KEYS_FETCH, tracker);
        sendMessage(message);
        return true;
    }

    /**
     * The identifier chooses the holder constructor. Anything that is not a CloudTracker is cast
     * to String, so another type throws ClassCastException here.
     */
    void postTrackerKeysFetchSucceeded(Object identifier, CloudTrackerKeys keys) {
        Message message = obtainMessage(MSG_TRACKER_KEYS_FETCH_SUCCEEDED,
                identifier instanceof CloudTracker ?
                        new TrackerEventData((CloudTracker) identifier, keys) :
                        new TrackerEventData((String) identifier, keys));
        sendMessage(message);
    }

    /**
     * signData must be non-empty. Sends at once on the calling thread with the serial number and
     * the serial number data.
     */
    boolean postSendTrackerSign(@Nonnull String serialNumber, @Nonnull byte[] signData, String signSerialNumberData) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (signData.length <= 0) {
            Log.e(DTAG, "empty data received");
            return false;
        }
        new CloudTrackerSignReq(mSettings, mDispatcher, serialNumber, signData, signSerialNumberData).send();
        return true;
    }

    /**
     * Only credentials are checked; the tracker, level, status and charging flag go to the request
     * unchanged.
     */
    boolean postSendTrackerBattery(CloudTracker tracker, int level, int status, Boolean isCharging) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        new CloudTrackerBatteryUpdateReq(mSettings, mDispatcher, tracker, level, status, isCharging).send();
        return true;
    }

    /**
     * Sends a status whose lost state is cleared with clearLost and marked with setSerializeLost.
     */
    boolean postTrackerStatusLostClear(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker == null || tracker.getTrackerId() <= 0) {
            Log.i(DTAG, "Invalid tracker supplied: " + tracker);
            return false;
        }
        CloudTrackerStatus status = new CloudTrackerStatus().clearLost().setSerializeLost();
        new CloudTrackerStatusReq(mSettings, mDispatcher, tracker, status).send();
        return true;
    }

    /**
     * No credential check and always returns true. Queueing makes setDefault run on the looper
     * thread.
     */
    boolean postTrackerDefaultSet(@Nonnull CloudTracker tracker) {
        Message message = obtainMessage(MSG_TRACKER_DEFAULT_SET, tracker);
        sendMessage(message);
        return true;
    }

    /**
     * Sends the countries request at once; results go to the shared mCountries object rather than
     * through the dispatcher.
     */
    boolean postTrackerCountriesFetch(String countryCode, String languageCode) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        new CloudTrackerCountriesReq(mSettings, mCountries, countryCode, languageCode).send();
        return true;
    }

    /**
     * Always returns true. The credential check happens only in onSendTrackerActivity, which drops
     * the activity quietly if it fails.
     */
    boolean postSendTrackerActivity(@Nonnull CloudTracker tracker, CloudTrackerActivity activity, boolean ble) {
        sendMessage(obtainMessage(MSG_TRACKER_ACTIVITY_SEND, new TrackerActivitiesData(tracker, ImmutableList.of(activity), ble)));
        return true;
    }

    /**
     * Always returns true. Credentials are checked in onSendTrackerActivityStream; the file is
     * passed on without being checked here.
     */
    boolean postSendTrackerActivityStream(@Nonnull CloudTracker tracker, long timeStamp, int size, File file) {
        sendMessage(obtainMessage(MSG_TRACKER_ACTIVITY_STREAM_SEND, new TrackerActivityStreamData(tracker, timeStamp, size, file)));
        return true;
    }

    boolean postFetchTrackerActivityStreamTime(@Nonnull CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker.getTrackerId() <= 0) {
            Log.e(DTAG, "Invalid Id for " + tracker);
            return false;
        }
        sendMessage(obtainMessage(MSG_TRACKER_ACTIVITY_STREAM_TIME_FETCH, tracker));
        return true;
    }

    /**
     * Sends at once on the calling thread and passes the shared geocoder to the timeline request.
     */
    boolean postFetchTrackerTimeline(@Nonnull CloudTracker tracker, long timeStampUTC, int timeRangeFilter) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }
        if (tracker.getTrackerId() <= 0) {
            Log.e(DTAG, "Invalid Id for " + tracker);
            return false;
        }
        new CloudTrackerTimelineReq(mDispatcher, mSettings, mGeoCoder, tracker, timeStampUTC, timeRangeFilter).send();
        return true;
    }

    void postPurgeRegistering() {
        sendEmptyMessage(MSG_TRACKER_PURGE_REGISTERING);
    }

    /**
     * Package-private and synchronized on this task, so it can also run from another thread as
     * well as from handleMessage. With no credentials it reports InvalidCredentialsError to the
     * collection instead of loading. Otherwise it loads by username and logs the size, the
     * selected tracker and the time taken in ms.
     */
    synchronized void onLoadTrackers() {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials - Skip trackers load...");
            mCloudTrackers.error(new InvalidCredentialsError());
            return;
        }
        long st = System.currentTimeMillis();
        Log.i(DTAG, "Loading Trackers...");
        // Re-initialize
        String username = mSettings.getCloudUsername();
        mCloudTrackers.loadFromDB(username);
        CloudTracker tracker = mCloudTrackers.getTrackerSelected();
        long et = System.currentTimeMillis();
        // Visual report
        Log.i(DTAG, "Loaded trackers from cache SZ       : " + mCloudTrackers.size());
        Log.i(DTAG, "Loaded tracker default from cache   : " + tracker);
        Log.i(DTAG, "Loaded trackers from cache duration : " + (et - st));
    }

    private void onUnloadTrackers() {
        Log.i(DTAG, "Unloading Trackers...");
        mCloudTrackers.unload();
    }

    /**
     * Saves before looking up the index, so the stored tracker already has its new state when the
     * dispatcher notice goes out.
     */
    private void onTrackerUpdated(CloudTracker tracker) {
        if (tracker == null) {
            Log.e(DTAG, "Null tracker supplied...");
            return;
        }
        tracker.save();
        int index = mCloudTrackers.indexOf(tracker);
        mDispatcher.postTrackerUpdated(index, tracker);
    }

    /**
     * Checks credentials again at run time, because the message may have been delayed by
     * postFetchTrackers.
     */
    private void onFetchTrackers() {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials - Skip trackers fetch...");
            mCloudTrackers.error(new InvalidCredentialsError());
            return;
        }
        new CloudTrackersReq(mSettings, mCloudTrackers).send();
    }

    /**
     * The credentials are checked again because they may have been cleared while the message was
     * queued.
     */
    private void onTrackerDelete(TrackerEventData input) {
        CloudTracker tracker = input.tracker;
        CloudProfile profile = (CloudProfile) input.object;
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerDeleteReq(mSettings, mDispatcher, profile, tracker).send();
    }

    /**
     * The index is read before delete, because the tracker's position is gone after removal.
     * Pending queue requests matching the tracker are cancelled first.
     */
    private void onTrackerDeleteSucceeded(CloudTracker tracker) {
        int index = mCloudTrackers.indexOf(tracker);
        mSettings.getRequestQueue().cancelAll(tracker);
        mCloudTrackers.delete(tracker);
        mDispatcher.postTrackerRemoved(index, tracker);
    }

    /**
     * A begin date of 0 or less skips pruning through short-circuiting. The cache is reloaded and
     * points are reported only when deleteOlderThan returns true, for example when the server
     * moved the begin date forward.
     */
    private void onTrackerStatusSucceeded(CloudTracker tracker) {
        Log.i(DTAG, "Updated " + tracker.getStatus());
        // Check points cache state
        long beginDateUtc = tracker.getPointsBeginDate();
        boolean beginDateUpdated = beginDateUtc > 0 && CloudTrackerPoint.deleteOlderThan(tracker.getSerial(), beginDateUtc);
        Log.i(DTAG, "Points begin date changed: " + beginDateUpdated);
        // If necessary, reload the points cache
        if (beginDateUpdated) {
            tracker.loadPoints();
            mDispatcher.postTrackerPointsLoaded(tracker);
        }
    }

    private void onFetchTrackerActivities(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerActivitiesReq(mSettings, mDispatcher, tracker).send();
    }

    /**
     * An empty result adds nothing and sends no notice.
     */
    private void onTrackerActivitiesResult(TrackerActivitiesData activitiesData) {
        if (activitiesData.activities.isEmpty()) {
            return;
        }
        CloudTracker tracker = activitiesData.tracker;
        tracker.addAllActivities(activitiesData.activities);
        mDispatcher.postTrackerActivitiesUpdated(tracker);
    }

    private void onFetchTrackerPoints(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerPointsReq(mSettings, mDispatcher, tracker).send();
    }

    /**
     * Logging is skipped while a locations sync is in progress, but non-empty points are still
     * added and the update is still dispatched.
     */
    private void onTrackerPointsResult(TrackerPointsData pointsData) {
        if (pointsData.points.isEmpty()) {
            return;
        }
        CloudTracker tracker = pointsData.tracker;
        boolean hasSyncInProgress = tracker.hasLocationsSyncInProgress();
        if (!hasSyncInProgress) {
            Log.i(DTAG, "Updating Points for " + tracker);
        }
        tracker.addAllPoints(pointsData.points);
        if (!hasSyncInProgress) {
            Log.i(DTAG, "New Tracker Points SZ: " + tracker.getPointsCount());
        }
        mDispatcher.postTrackerPointsUpdated(tracker);
    }

    private void onFetchTrackerZones(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerZonesReq(mSettings, mDispatcher, tracker).send();
    }

    /**
     * Only the first zone is read; the post methods always build a one-element list.
     */
    private void onTrackerZoneDelete(TrackerZonesData input) {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerZoneDeleteReq(mSettings, mDispatcher, input.tracker, input.zones.get(0)).send();
    }

    /**
     * The index is taken before removal so the dispatcher can report where the zone was. An
     * unknown zone is only logged.
     */
    private void onTrackerZoneDeleteSucceeded(TrackerZonesData input) {
        CloudTracker tracker = input.tracker;
        CloudTrackerZone zone = input.zones.get(0);
        int index = tracker.indexOf(zone);
        if (index != -1) {
            tracker.remove(zone);
            mDispatcher.postNotifyTrackerZoneDeleted(tracker, zone, index);
            return;
        }
        Log.w(DTAG, "Received unknown " + zone);
    }

    /**
     * The activate flag comes from the message code chosen in postTrackerZoneUpdate.
     */
    private void onTrackerZoneUpdate(TrackerZonesData input, boolean activate) {
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerZoneUpdateReq(mSettings, mDispatcher, input.tracker, input.zones.get(0), activate).send();
    }

    /**
     * The tracker's zones are not modified here; indexOf only confirms the zone is known and gives
     * its position for the notice.
     */
    private void onTrackerZoneUpdateSucceeded(TrackerZonesData input) {
        CloudTracker tracker = input.tracker;
        CloudTrackerZone zone = input.zones.get(0);
        int index = tracker.indexOf(zone);
        if (index != -1) {
            mDispatcher.postNotifyTrackerZoneUpdated(tracker, zone, index);
            return;
        }
        Log.w(DTAG, "Received unknown " + zone);
    }

    private void onTrackerZoneCreate(TrackerZonesData input) {
        CloudTracker tracker = input.tracker;
        CloudTrackerZone zone = input.zones.get(0);
        if (!mSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerZoneCreateReq(mSettings, mDispatcher, tracker, zone).send();
    }

    /**
     * No notice when add returns false. The index is read after the add so it reflects the zone's
     * new position.
     */
    private void onTrackerZoneCreateSucceeded(TrackerZonesData input) {
        CloudTracker tracker = input.tracker;
        CloudTrackerZone zone = input.zones.get(0);
        boolean added = tracker.add(zone);
        if (added) {
            int index = tracker.indexOf(zone);
            mDispatcher.postNotifyTrackerZoneCreated(tracker, zone, index);
        }
    }

    /**
     * Replaces the tracker's zones with the server list, then logs the total and active counts.
     */
    private void onTrackerZonesResult(TrackerZonesData zonesData) {
        CloudTracker tracker = zonesData.tracker;
        Log.i(DTAG, "Updating Zones for " + tracker);
        tracker.setZones(zonesData.zones);
        Log.i(DTAG, "Zones count: " + tracker.getZonesCount() + " - Active: " + tracker.getZonesActiveCount());
        mDispatcher.postTrackerZonesUpdated(tracker);
    }

    /**
     * Handles two payload shapes. A CloudTracker fetches by tracker; a TrackerEventData fetches by
     * its id string and the expires value stored as a boxed long. Anything else is logged and
     * dropped.
     */
    private void onTrackerKeysFetch(Object input) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return;
        }
        if (input instanceof CloudTracker) {
            CloudTracker tracker = (CloudTracker) input;
            new CloudTrackerKeysReq(mSettings, mDispatcher, tracker).send();
        } else if (input instanceof TrackerEventData) {
            TrackerEventData inputData = (TrackerEventData) input;
            String trackerId = inputData.trackerID;
            long epoch = (long) inputData.object;
            new CloudTrackerKeysReq(mSettings, mDispatcher, trackerId, epoch).send();
        } else {
            Log.e(DTAG, "Unsupported data supplied for tracker keys fetch...");
        }
    }

    /**
     * A tracker-based fetch only notifies. An id-based fetch also stores the keys on a matching
     * tracker found by serial, and notifies by id even when no tracker matches.
     */
    private void onTrackerKeysFetchSucceeded(TrackerEventData input) {
        String trackerId = input.trackerID;
        CloudTracker tracker = input.tracker;
        CloudTrackerKeys keys = (CloudTrackerKeys) input.object;
        if (tracker != null) {
            mDispatcher.postNotifyTrackerKeysFetched(tracker, keys);
        } else {
            Optional<CloudTracker> optTracker = mCloudTrackers.getBySerial(trackerId);
            if (optTracker.isPresent()) {
                optTracker.get().setSignKeys(keys);
            }
            mDispatcher.postNotifyTrackerKeysFetched(trackerId, keys);
        }

    }

    private void onTrackerDefaultSet(CloudTracker tracker) {
        Log.i(DTAG, "Request default " + tracker);
        mCloudTrackers.setDefault(tracker);
    }

    /**
     * Only the first activity is sent; postSendTrackerActivity always wraps exactly one.
     */
    private void onSendTrackerActivity(TrackerActivitiesData input) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return;
        }

        CloudTracker tracker = input.tracker;
        CloudTrackerActivity activity = input.activities.get(0);
        boolean ble = input.isBleSync;

        new CloudTrackerActivitySendReq(mSettings, mDispatcher, tracker, activity, ble).send();
    }

    /**
     * Copies the holder fields back out; samples and startTime hold the size and timeStamp passed
     * to postSendTrackerActivityStream.
     */
    private void onSendTrackerActivityStream(TrackerActivityStreamData input) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return;
        }

        CloudTracker tracker = input.tracker;
        long timeStamp = input.startTime;
        int size = input.samples;
        File file = input.file;

        new CloudTrackerActivityStreamSendReq(mSettings, mDispatcher, tracker, timeStamp, size, file).send();
    }

    private void onFetchTrackerActivityStreamTime(CloudTracker tracker) {
        if (!mSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return;
        }
        new CloudTrackerActivityStreamTimeReq(mSettings, mDispatcher, tracker).send();
    }

    /**
     * Turns raw scan results into at most 15 access point records. Invalid and locally
     * administered entries are removed, the rest are ordered by signal strength, and entries
     * cached within the last 300 s are dropped. The point is then sent with whatever remains,
     * possibly none.
     */
    private void onWifiScanResult(WifiScanData data) {
        CloudTracker tracker = data.tracker;
        final CloudTrackerPointPhone location = data.location;
        ImmutableSortedSet<ScanResult> bssids = FluentIterable.from(data.scanResults)
                .filter(new Predicate<ScanResult>() {
                    @Override
                    public boolean apply(@Nullable ScanResult input) {
                        // Entries with no BSSID cannot be parsed below or identified later, so
                        // they are dropped first.
                        if (input == null || input.BSSID == null || input.BSSID.isEmpty()) {
                            return false;
                        }
                        // "Nonetheless, nearly all APs use a frequency of 2.4 gigahertz,
                        // in the range 2.412 gigahertz to 2.484 gigahertz."
                        boolean frequencyValid = input.frequency > 2400 && input.frequency < 2500;
                        // Skip locally administered addresses (second lowest bit of the first octet set)
                        int bssFirst = Integer.valueOf(input.BSSID.substring(0, 2), 16);
                        // 1 << 1 is 2, so this is (bssFirst & 2) != 2.
                        boolean bssValid = (bssFirst & 1 << 1) != 1 << 1;
                        return frequencyValid && bssValid;
                    }
                })
                .toSortedSet(new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult s1, ScanResult s2) {
                        if (s1.level == s2.level) {
                            return s1.BSSID.compareTo(s2.BSSID);
                        } else if (s1.level > s2.level) {
                            return -1;
                        }
                        return 1;
                    }
                });
        // The cutoff is the location's own time minus LOCATION_CACHE_LIFETIME, not the current
        // clock.
        final DateTime cacheLifeTime = location.getTime().minusSeconds(LOCATION_CACHE_LIFETIME);
        // limit runs before the cache filter. If some of the top 15 were cached recently, fewer
        // than 15 are sent, and weaker entries are not promoted to fill the gap.
        List<CloudBSSIDPoint> points = FluentIterable.from(bssids)
                .limit(LOCATION_SEND_MAX)
                .transform(new Function<ScanResult, CloudBSSIDPoint>() {
                    @Override
                        public CloudBSSIDPoint apply(@Nullable ScanResult input) {
                        if (input == null) {
                            return null;
                        }
                        // Upper-cased, presumably so cached points are looked up in one consistent
                        // case.
                        String bssid = input.BSSID.toUpperCase();
                        return new CloudBSSIDPoint(input.SSID, bssid, input.level, location.getLatitude(), location.getLongitude(), location.getTimestamp());
                    }
                })
                .filter(new Predicate<CloudBSSIDPoint>() {
                    @Override
                    public boolean apply(@Nullable CloudBSSIDPoint input) {
                        if (input == null) {
                            return false;
                        }
                        // Kept when there is no cached point or the cached one is older than the
                        // cutoff. For a location at 12:00:00, a cache entry from 11:57 is dropped
                        // and one from 11:54 is kept.
                        CloudBSSIDPoint cachedPoint = input.getCache();
                        return cachedPoint == null || cachedPoint.getTime().isBefore(cacheLifeTime);
                    }
                })
                .toList();
        Log.i(DTAG, "WiFi scan result " + points);
        // Sends the point on the handler thread with the filtered access points attached.
        new CloudTrackerPointSendReq(mSettings, mDispatcher, tracker, location, points).send();
    }

    /**
     * Clears and then refills the tracker's access points, so the stored list matches the latest
     * successful send.
     */
    private void onTrackerBSSIDSucceeded(TrackerBSSIDData data) {
        CloudTracker tracker = data.tracker;
        List<CloudBSSIDPoint> bssids = data.bssids;
        tracker.clearBSSIDS().addAllBSSIDS(bssids);
        Log.i(DTAG, "BSSIDS updated for " + tracker);
        mDispatcher.postNotifyTrackerBSSIDSUpdated(tracker);
    }

    private void onPurgeRegistering() {
        mCloudTrackers.purgeRegistering();
    }

    /**
     * Message payload for MSG_WIFI_SCAN_RESULT, carrying the point created before the scan so the
     * results are tied to that location.
     */
    private static class WifiScanData {

        private final CloudTracker tracker;

        private final CloudTrackerPointPhone location;

        private final List<ScanResult> scanResults;

        WifiScanData(CloudTracker tracker, CloudTrackerPointPhone location,
                     List<ScanResult> scanResults) {
            this.tracker = tracker;
            this.location = location;
            this.scanResults = scanResults;
        }

    }

    /**
     * Message payload for MSG_TRACKER_BSSID_SUCCEEDED.
     */
    private static class TrackerBSSIDData {

        private final List<CloudBSSIDPoint> bssids;

        private final CloudTracker tracker;

        TrackerBSSIDData(CloudTracker tracker, List<CloudBSSIDPoint> bssids) {
            this.bssids = bssids;
            this.tracker = tracker;
        }

    }

    /**
     * Zone message payload. Apart from the zones result, every user reads only element 0 of the
     * list.
     */
    private static class TrackerZonesData {

        private final List<CloudTrackerZone> zones;

        private final CloudTracker tracker;

        TrackerZonesData(CloudTracker tracker, List<CloudTrackerZone> zones) {
            this.zones = zones;
            this.tracker = tracker;
        }

    }


    /**
     * Message payload for MSG_TRACKER_POINTS_RESULT.
     */
    private static class TrackerPointsData {

        private final List<CloudTrackerPoint> points;

        private final CloudTracker tracker;

        TrackerPointsData(CloudTracker tracker, List<CloudTrackerPoint> points) {
            this.points = points;
            this.tracker = tracker;
        }

    }

    /**
     * Message payload for MSG_TRACKER_ACTIVITY_STREAM_SEND; samples and startTime hold the
     * constructor's size and timeStamp.
     */
    private static class TrackerActivityStreamData {

        private final File file;

        private final CloudTracker tracker;

        private final int samples;

        private final long startTime;

        TrackerActivityStreamData(CloudTracker tracker,
                                  long timeStamp,
                                  int size,
                                  File file) {
            this.file = file;
            this.tracker = tracker;
            this.samples = size;
            this.startTime = timeStamp;
        }

    }

    /**
     * Activity message payload, used both for results and for a single activity to send.
     */
    private static class TrackerActivitiesData {
        private final List<CloudTrackerActivity> activities;
        private final boolean isBleSync;
        private final CloudTracker tracker;

        /**
         * Used for fetched results, so isBleSync defaults to false.
         */
        TrackerActivitiesData(CloudTracker tracker,
                              List<CloudTrackerActivity> activities) {
            this(tracker, activities, false);
        }

        TrackerActivitiesData(CloudTracker tracker,
                              List<CloudTrackerActivity> activities,
                              boolean ble) {
            this.activities = activities;
            this.tracker = tracker;
            this.isBleSync = ble;
        }
    }

    /**
     * One-shot receiver created for each scan. It holds the tracker and point the scan belongs to
     * and hands the results back to the task.
     */
    private static class WifiScanReceiver extends BroadcastReceiver {

        private final static String DTAG = "WifiScanReceiver";

        private final WifiManager mWifiManager;

        private final CloudTracker mTracker;

        private final CloudTrackerPointPhone mLocation;

        private final CloudTrackerTask mTask;

        WifiScanReceiver(CloudTrackerTask task, WifiManager wifiManager, CloudTracker tracker, CloudTrackerPointPhone location) {
            this.mTask = task;
            this.mTracker = tracker;
            this.mLocation = location;
            this.mWifiManager = wifiManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Grab scanned access points
            // Add a precaution here just in case anything goes wrong
            ImmutableList<ScanResult> scanResults = ImmutableList.of();
            try {
                // Copied into an immutable list before being handed to the handler thread.
                scanResults = ImmutableList.copyOf(mWifiManager.getScanResults());
            } catch (Throwable t) {
                Log.e(DTAG, "Exception while getting wifi scan result", t);
            }
            // Unregister silently
            try {
                // Unregistering before posting keeps later scan broadcasts from reaching this
                // receiver and sending the same point twice.
                context.unregisterReceiver(this);
            } catch (Throwable ignore) { /* No-op */ }
            // Post results to send task
            mTask.postWifiScanResult(mTracker, mLocation, scanResults);
        }

    }

    /**
     * Location callback for one postTrackerLocationSend call, run on the task's looper. It stops
     * its own updates after the first accurate fix.
     */
    private static class TrackerLocationCB extends LocationCallback {

        private final static String DTAG = "TrackerLocationCB";

        private final CloudTrackerTask mTask;

        private final CloudTracker mTracker;

        /**
         * startTime and endTime are used only for the duration logged once a fix is accepted.
         */
        private long startTime;

        private long endTime;

        private final FusedLocationProviderClient mLocationClient;

        TrackerLocationCB(CloudTrackerTask task, FusedLocationProviderClient locationClient, CloudTracker trackerToUpdate) {
            this.startTime = 0L;
            this.endTime = 0L;
            this.mTask = task;
            this.mTracker = trackerToUpdate;
            this.mLocationClient = locationClient;
        }

        TrackerLocationCB starting() {
            this.startTime = System.currentTimeMillis();
            return this;
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location == null) {
                // Skip location
                // This is not a failure but not the expected result either
                // Just wait for the next update response
                return;
            }
            long locationTime = location.getTime();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double precision = location.getAccuracy();

            // Every non-null fix is saved locally before the accuracy check, so inaccurate fixes
            // are recorded too, even though they are not sent.
            BackgroundPhoneLocationRecord locationRecord = new BackgroundPhoneLocationRecord(latitude, longitude, precision, locationTime);
            locationRecord.save();

            // A fix above 35 m keeps the request alive; the next update, 3000 ms later, is tried
            // until the request expires.
            if (precision > LOCATION_ACCURACY_MAX) {
                Log.i(DTAG, "Skipping inaccurate location for " + mTracker);
                return;
            }
            this.endTime = System.currentTimeMillis();
            // Removing updates after the first accurate fix means each request sends at most one
            // point.
            mLocationClient.removeLocationUpdates(this);
            // The logged duration is the time from starting() to this accepted fix, in ms.
            Log.i(DTAG, "Tracker " + mTracker.getSerial() + " last " + location + " duration(ms) " + (endTime - startTime));
            // Post location request
            mTask.postTrackerPointSend(mTracker, latitude, longitude, precision);
        }

    }

}
