/*
 * Deletes a zone on the server with an HTTP DELETE to its zone URL and reports success or failure
 * through the event dispatcher. The response body is handled as a plain string. The local database
 * row is removed while the reply is parsed, before the deleted event is posted with the same zone
 * instance.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

final class CloudTrackerZoneDeleteReq {

    private static final String DTAG = "CloudTrackerZoneDeleteReq";

    private final CloudTrackerZone mZone;
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Successfully deleted " + mZone);
            mDispatcher.postTrackerZoneDeleted(mTracker, mZone);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Zone delete error " + error);
            mDispatcher.postTrackerZoneDeleteError(mTracker, mZone, error);
        }
    };

    CloudTrackerZoneDeleteReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker,
                              CloudTrackerZone zone) {
        this.mZone = zone;
        this.mTracker = tracker;
        this.mSettings = settings;
        this.mDispatcher = dispatcher;
    }

    void send() {
        new TrackerZoneDeleteReq().send();
    }

    private final class TrackerZoneDeleteReq extends GsonHttpRequest<String> {

        /**
         * The zone's URL alone identifies it; no body is passed.
         */
        TrackerZoneDeleteReq() {
            super(mZone, mSettings.getRequestQueue(), String.class, Method.DELETE,
                    mSettings.getTrackerZoneUrl(mZone), null, mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /**
         * Volley calls this only for responses it accepts as success, so after an error status the
         * local row stays and only the error event is posted. mZone.delete() removes the row by
         * its Sugar id before the default string parsing runs.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            mZone.delete();
            return super.parseNetworkResponse(response);
        }
    }

}
