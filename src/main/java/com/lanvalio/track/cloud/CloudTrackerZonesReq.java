/*
 * Fetches every zone of one tracker with an authenticated GET, replaces that tracker's stored
 * zones with the parsed list, and reports the outcome through the event dispatcher. send() builds
 * an inner request whose parseNetworkResponse decodes the JSON with the shared Gson instance,
 * deletes the tracker's saved zones, tags each new zone with the tracker serial and an activated
 * flag, and saves them in one transaction. The success listener then posts the list. A decode
 * failure or a null result becomes a ParseError that reaches the error listener, and the stored
 * zones are left as they were.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

final class CloudTrackerZonesReq {
    /**
     * The element type List<CloudTrackerZone> is captured once through an anonymous TypeToken
     * subclass, since generic types are erased at runtime; the same Type is given to the base
     * request and to fromJson.
     */
    private static final Type mType = new TypeToken<List<CloudTrackerZone>>() {
    }.getType();
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    /**
     * Receives the list returned by parseNetworkResponse, so by the time it runs the zones are
     * already persisted.
     */
    private final Response.Listener<List<CloudTrackerZone>> mResponseListener = new Response.Listener<List<CloudTrackerZone>>() {
        @Override
        public void onResponse(List<CloudTrackerZone> zones) {
            Log.i(DTAG, "Successfully fetched tracker zone...");
            mDispatcher.postTrackerZonesResult(mTracker, zones);
        }
    };

    /**
     * Gets both network failures and the ParseErrors built in parseNetworkResponse; the tracker is
     * passed on so listeners know which tracker failed.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            Log.i(DTAG, "Error while fetching tracker zones: " + e);
            mDispatcher.postTrackerZonesError(mTracker, e);
        }
    };

    CloudTrackerZonesReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker) {
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    /**
     * Each call builds and queues a new request; this wrapper keeps no per-request state.
     */
    void send() {
        new TrackerZonesReq().send();
    }

    private class TrackerZonesReq extends GsonCollectionHttpRequest<List<CloudTrackerZone>> {

        TrackerZonesReq() {
            super(
                mTracker,
                mSettings.getRequestQueue(),
                mType,
                CloudTrackerGsonUtils.mGson,
                Request.Method.GET,
                mSettings.getTrackerAllZonesUrl(),
                null,
                mResponseListener,
                mErrorListener
            );
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<List<CloudTrackerZone>> parseNetworkResponse(NetworkResponse response) {
            List<CloudTrackerZone> zones;
            final String jsonString = parseNetworkResponseAsString(response);

            try {
                zones = CloudTrackerGsonUtils.mGson.fromJson(jsonString, mType);
            } catch (Throwable t) {
                return Response.error(new ParseError(t));
            }
            // A null result, such as from an empty body, counts as a parse failure rather than an
            // empty list, so stored zones are not wiped.
            if (zones == null) {
                return Response.error(new ParseError(response));
            }

            int activeCount = 0;
            final String serial = mTracker.getSerial();
            final long deviceId = mTracker.getTrackerId();

            // Old zones for this serial are dropped before saving so zones gone from the server do
            // not linger; this runs only after a successful decode.
            CloudTrackerZone.deleteAll(serial);

            for (CloudTrackerZone zone : zones) {
                // A zone is active when its device ids contain this tracker's id; e.g. zone A
                // holding the id and zone B not gives A activated, B not, logged as count 2,
                // active 1.
                zone.setTracker(serial).setActivated(zone.containsDeviceId(deviceId));
                if (zone.isActivated()) {
                    ++activeCount;
                }
            }

            CloudTrackerZone.saveInTx(zones);

            Log.i(DTAG, "Zones count: " + zones.size() + " - Active count: " + activeCount);

            return Response.success(zones, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private static final String DTAG = "CloudTrackerZonesReq";
}
