/*
 * Posts one activity to the tracker activities URL and reports the outcome through the dispatcher.
 * The activity is turned into JSON once, in the constructor. Each send builds a new inner request,
 * which picks the URL from settings using the BLE flag and sets basic credentials and the retry
 * policy. On success the returned activity, if there is one, gets the tracker's serial before a
 * success event is posted for the tracker. On failure the error and the server error body are
 * logged, and an error event is posted.
 */
package com.lanvalio.track.cloud;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;

final class CloudTrackerActivitySendReq {

    private static final String   DTAG = "CloudTrackerActivitiesReq";

    // 14s timeout, up to 5 retries, backoff multiplier 1.0
    private final DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(14000, 5, 1.0f);

    /**
     * The success event carries only the tracker, not the parsed activity.
     */
    private final Response.Listener<CloudTrackerActivity> mResponseListener = new Response.Listener<CloudTrackerActivity>() {
        @Override public void onResponse(final CloudTrackerActivity response) {

            // A null response skips the serial assignment, but the success event is still posted.
            if (response != null)
                response.setSerial(mTracker.getSerial());

            Log.i(DTAG, "Successfully sent " + response);
            mDispatcher.postTrackerActivitySendSuccess(mTracker);
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(final VolleyError error) {
            Log.i(DTAG, "Failed to send activity " + error);
            Log.i(DTAG, "Error Body: " + ErrorUtil.dumpServerErrorBody(error));
            mDispatcher.postTrackerActivitySendError(mTracker, error);
        }
    };

    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;
    private final CloudTracker mTracker;
    private final String mBody;
    private final boolean mBleSync;

    // Constructor
    /* package */ CloudTrackerActivitySendReq(final CloudSettingsTracker settings, final CloudEventDispatcher dispatcher, final CloudTracker tracker, final CloudTrackerActivity activity, final boolean ble)
    {
        // Attributes
        mBody = CloudTrackerGsonUtils.mGson.toJson(activity);
        // The flag is read only when the request URL is built.
        mBleSync = ble;
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    /* package */ void send() {
        // Each call creates a new request from the same stored body and flag.
        new TrackerActivitySendReq().send();
    }

    private final class TrackerActivitySendReq extends GsonHttpRequest<CloudTrackerActivity> {
        TrackerActivitySendReq() {
            super(mTracker, mSettings.getRequestQueue(),      // HTTP Context
                CloudTrackerActivity.class, CloudTrackerGsonUtils.mGson,
                Request.Method.POST, mSettings.getTrackerActivitiesUrl(mTracker, mBleSync),
                mBody, mResponseListener, mErrorListener);

            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
            // Volley adds the current timeout times the multiplier after each retry, so with 1.0
            // the waits are 14 s, 28 s, 56 s and so on.
            setRetryPolicy(mRetryPolicy);
        }
    }
}
