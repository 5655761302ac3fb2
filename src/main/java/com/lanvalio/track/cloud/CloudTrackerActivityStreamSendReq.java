/*
 * Uploads a tracker's activity stream file to the cloud as a JSON POST. The body's data field
 * holds the file's bytes in base64, alongside a timestamp, a count and fixed type and format
 * strings. The constructor reads the file and serializes the body once. send() then wraps that
 * body in a new authenticated request with a longer retry policy, and the two listeners turn the
 * outcome into a success or error event on the dispatcher.
 */
package com.lanvalio.track.cloud;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

import java.io.File;

/**
 * Sends the content of an activity stream file to the cloud, base64 encoded.
 */
class CloudTrackerActivityStreamSendReq {

    private static final String DTAG = "CloudTrackerActivityStreamSendReq";

    private final String mBody;
    private final CloudTracker mTracker;
    private final CloudEventDispatcher mDispatcher;
    private final CloudSettingsTracker mSettings;
    /**
     * Starts with a 14000 ms timeout and allows 5 retries; with Volley's default multiplier of 1
     * the timeout doubles on each retry: 14 s, 28 s, 56 s and so on.
     */
    private final DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(14000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    private final Response.Listener<String> mResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Successfully sent activity stream from " + mTracker);
            mDispatcher.postTrackerActivityStreamSendSuccess(mTracker);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while sending activity stream: " + error);
            mDispatcher.postTrackerActivityStreamSendError(mTracker, error);
        }
    };

    /**
     * The file is read and encoded here, on the calling thread, so later changes to the file never
     * reach the body; base64 grows the data by a third, so 3000 bytes become 4000 characters.
     */
    CloudTrackerActivityStreamSendReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher
        , CloudTracker tracker, long timestamp, int nulls, File file) {
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
        ReqFormat streamHeader = new ReqFormat(timestamp, nulls, file);
        mBody = CloudTrackerGsonUtils.mGson.toJson(streamHeader);
    }

    // send Activity stream data to cloud
    void send() {
        // A fresh request is built on each call, but every one carries the same prebuilt body.
        new TrackerActivityStreamSendReq().send();
    }

    private final class TrackerActivityStreamSendReq extends GsonHttpRequest<String> {

        TrackerActivityStreamSendReq() {
            super(mTracker, mSettings.getRequestQueue(), String.class, Method.POST
                , mSettings.getTrackerActivityStreamUrl(mTracker), mBody, mResponseListener, mErrorListener);
            super.setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
            // Longer timeout and more retries for the upload
            setRetryPolicy(mRetryPolicy);
        }
    }

    private static class ReqFormat {
        private final int count;
        private final String data;
        private final long timestamp;
        private final String type;
        private final String format;

        ReqFormat(long timestamp, int count, File file) {
            this.format = "SHAV2.0";
            this.type = "activity";
            this.count = count;
            this.timestamp = timestamp;

            // Don't crash if file does not exist. Send blank string data in this case.
            byte[] bytes;
            try {
                bytes = Files.asByteSource(file).read();
            } catch (Throwable e) {
                bytes = "".getBytes();
            }
            this.data = BaseEncoding.base64().encode(bytes);
        }
    }
}
