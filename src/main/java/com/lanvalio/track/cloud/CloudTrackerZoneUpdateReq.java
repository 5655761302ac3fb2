/*
 * Pushes a changed zone to the server and reports the outcome through the event dispatcher. The
 * constructor picks the call: with zoneOnly it only toggles activation for this tracker, otherwise
 * it patches the zone itself. A parsed reply is merged into the caller's zone and saved. An empty
 * reply still saves the local zone, so local edits persist once the server accepts the call.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

class CloudTrackerZoneUpdateReq {

    private static final String DTAG = "CloudTrackerZoneDeleteReq";

    private final CloudTrackerZone mZone;
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;
    private final String mBody;
    private final String mUrl;
    private final int mMethod;

    /**
     * Posts mZone, not the parsed reply, so it still works when parseNetworkResponse returns null
     * for an empty reply.
     */
    private Response.Listener<CloudTrackerZone> mResponseListener = new Response.Listener<CloudTrackerZone>() {
        @Override
        public void onResponse(CloudTrackerZone trackerZone) {
            Log.i(DTAG, "Successfully updated " + mZone);
            mDispatcher.postTrackerZoneUpdated(mTracker, mZone);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Zone update error " + error);
            mDispatcher.postTrackerZoneUpdateError(mTracker, mZone, error);
        }
    };

    CloudTrackerZoneUpdateReq(CloudSettingsTracker s, CloudEventDispatcher d, CloudTracker tracker, CloudTrackerZone zone,
                              boolean zoneOnly) {
        this.mZone = zone;
        this.mTracker = tracker;
        this.mSettings = s;
        this.mDispatcher = d;
        // The body is serialized once, at construction, with the shared CloudTrackerGsonUtils
        // instance rather than settings.getGson().
        this.mBody = CloudTrackerGsonUtils.mGson.toJson(zone);
        // With zoneOnly, activated true sends PUT to the activate URL and activated false sends
        // DELETE to it; without zoneOnly the call is always a PATCH to the zone URL.
        if (zoneOnly) {
            this.mUrl = s.getTrackerZoneActivateUrl(tracker, zone);
            this.mMethod = zone.isActivated() ? Request.Method.PUT : Request.Method.DELETE;
        }
        else {
            this.mUrl = s.getTrackerZoneUrl(zone);
            this.mMethod = Request.Method.PATCH;
        }
    }

    void send() {
        new TrackerZoneUpdateReq().send();
    }

    private final class TrackerZoneUpdateReq extends GsonHttpRequest<CloudTrackerZone> {

        TrackerZoneUpdateReq() {
            super(mZone, mSettings.getRequestQueue(), CloudTrackerZone.class, mMethod, mUrl, mBody,
                    mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<CloudTrackerZone> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            CloudTrackerZone zone;
            try {
               zone = CloudTrackerGsonUtils.mGson.fromJson(json, CloudTrackerZone.class);
            }
            catch (Throwable throwable) {
                return Response.error(new ParseError(throwable));
            }

            // This is the same merge as in the create request: activation is derived from whether
            // the server's device list holds this tracker's id.
            if (zone != null) {
                long deviceId = mTracker.getTrackerId();
                mZone.updateFrom(zone).setActivated(zone.containsDeviceId(deviceId)).save();
            } else {
                mZone.save();
            }
            return Response.success(zone, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
