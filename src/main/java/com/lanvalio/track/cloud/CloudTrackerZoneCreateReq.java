/*
 * Sends a new zone to the server with a POST and reports the outcome through the event dispatcher.
 * The constructor binds the zone to the tracker and serializes it once into the body; send then
 * builds and queues the inner request. When a reply parses, the server's copy is merged into the
 * caller's zone and its activation is derived from the server's device list. The zone is then
 * saved locally before the success listener posts the created event.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

class CloudTrackerZoneCreateReq {

    private static final String DTAG = "CloudTrackerZoneSetReq";

    private final CloudTrackerZone mZone;
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;
    private final String mBody;

    /**
     * Receives mZone from parseNetworkResponse, so the posted zone is the same instance the caller
     * passed in.
     */
    private Response.Listener<CloudTrackerZone> mRespListener = new Response.Listener<CloudTrackerZone>() {
        @Override
        public void onResponse(CloudTrackerZone trackerZone) {
            Log.i(DTAG, "Successfully create " + trackerZone);
            mDispatcher.postTrackerZoneCreated(mTracker, trackerZone);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Zone create error " + error);
            mDispatcher.postTrackerZoneCreateError(mTracker, mZone, error);
        }
    };

    CloudTrackerZoneCreateReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker,
                              CloudTrackerZone zone) {
        this.mZone = zone;
        this.mTracker = tracker;
        this.mSettings = settings;
        this.mDispatcher = dispatcher;
        // This must run before toJson: the body is a snapshot, so later changes to the zone are
        // not sent.
        this.mZone.setTracker(tracker.getSerial());
        this.mBody = settings.getGson().toJson(zone);
    }

    /**
     * Each call builds a fresh request, so calling twice posts the zone twice.
     */
    void send() {
        new TrackerZoneCreateReq().send();
    }

    private final class TrackerZoneCreateReq extends GsonHttpRequest<CloudTrackerZone> {

        TrackerZoneCreateReq() {
            super(mZone, mSettings.getRequestQueue(), CloudTrackerZone.class, Method.POST,
                    mSettings.getTrackerZonesUrl(mTracker), mBody, mRespListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /**
         * Any Throwable from Gson becomes a ParseError, which Volley hands to mErrorListener
         * instead of the success listener.
         */
        @Override
        protected Response<CloudTrackerZone> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            CloudTrackerZone zone;
            try {
                zone = mSettings.getGson().fromJson(json, CloudTrackerZone.class);
            }
            catch (Throwable throwable) {
                return Response.error(new ParseError(throwable));
            }

            if (zone != null) {
                long deviceId = mTracker.getTrackerId();
                // activated becomes true only when the server lists this tracker's id among the
                // zone's devices; save then writes the merged zone to the local database.
                mZone.updateFrom(zone).setActivated(zone.containsDeviceId(deviceId)).save();
            }

            // @note we must return mZone and not zone cause zone may be null when the server reply with an empty String
            return Response.success(mZone, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
