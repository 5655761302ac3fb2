/*
 * Deletes a tracker from a profile's cloud account with one authenticated HTTP DELETE. The outcome
 * goes out through the event dispatcher: postTrackerDeleted on success, or postTrackerDeletedError
 * with the Volley error on failure. Each send() enqueues a fresh request built from the stored
 * profile and tracker.
 */
package com.lanvalio.track.cloud;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;
import com.lanvalio.cloud.CloudProfile;

class CloudTrackerDeleteReq {

    private static final String DTAG = "CloudTrackerDeleteReq";

    //
    // REQUEST LISTENER CALLBACKS
    //

    private final Response.Listener<CloudTracker> mResListener =
            new Response.Listener<CloudTracker>() {
                @Override
                public void onResponse(CloudTracker response) {
                    // The parsed response is ignored; the event carries the tracker held by this
                    // object.
                    Log.i(DTAG, "Successfully deleted tracker " + mTracker);
                    mDispatcher.postTrackerDeleted(mTracker);
                }
            };

    private final Response.ErrorListener mErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(DTAG, "Error while deleting tracker " + error);
                    mDispatcher.postTrackerDeletedError(mTracker, error);
                }
            };

    //
    // Pending request parameters
    //

    private final CloudTracker mTracker;
    private final CloudProfile mProfile;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    CloudTrackerDeleteReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher,
                          CloudProfile profile, CloudTracker tracker) {

        mTracker = tracker;
        mProfile = profile;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    protected void send() {

        new TrackerDeleteReq().send();
    }

    private class TrackerDeleteReq extends GsonHttpRequest<CloudTracker> {

        /**
         * No body is sent; the URL is built from both profile and tracker, and the Gson from
         * settings decodes any reply as a CloudTracker.
         */
        private TrackerDeleteReq() {
            super(mTracker,
                    mSettings.getRequestQueue(),
                    CloudTracker.class,
                    mSettings.getGson(),
                    Request.Method.DELETE,
                    mSettings.getTrackerDeleteUrl(mProfile, mTracker),
                    null,
                    mResListener,
                    mErrorListener);

            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }
    }
}
