package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * The tracker activity stream time request is an internal request sent to the cloud
 * to retrieve the activity stream time of a single tracker.
 */
class CloudTrackerActivityStreamTimeReq {

    private static final String DTAG = "CloudTrackerActivityStreamTimeReq";

    private final CloudTracker mTracker;
    private final CloudEventDispatcher mDispatcher;
    private final CloudSettingsTracker mSettings;

    /**
     * The parsed time and count are already stored on the tracker by parseNetworkResponse.
     * Listeners therefore only need the tracker itself.
     */
    private final Response.Listener<CloudTrackerActivityStreamTime> mResponseListener =
        new Response.Listener<CloudTrackerActivityStreamTime>() {

            @Override
            public void onResponse(CloudTrackerActivityStreamTime timestamp) {
                Log.i(DTAG, "Successfully get " + timestamp);
                // Success time for tracker is posted to registered listeners
                mDispatcher.postTrackerActivityStreamTime(mTracker);
            }
        };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while reading activity stream time: " + error);
            mDispatcher.postTrackerActivityStreamTimeError(mTracker, error);
        }
    };

    void send() {
        new TrackerActivityStreamTimeReq().send();
    }

    /**
     * To send an activity stream time request to cloud.
     *
     * @param settings   Used to get the request queue, build URL for request and retrieve credentials
     * @param dispatcher Used to post a success or failure event
     * @param tracker    The tracker to which the activity stream time values should be associated
     */
    CloudTrackerActivityStreamTimeReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker) {
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    private final class TrackerActivityStreamTimeReq extends GsonHttpRequest<CloudTrackerActivityStreamTime> {

        TrackerActivityStreamTimeReq() {
            // There is no request body. Only the URL, which is built per tracker, selects what is
            // fetched.
            super(mTracker, mSettings.getRequestQueue(), CloudTrackerActivityStreamTime.class, mSettings.getTrackerActivityStreamTimeUrl(mTracker), null, mResponseListener, mErrorListener);
            super.setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /**
         * Volley calls this on its worker thread before either listener runs. Tracker state is
         * therefore updated before the success event is posted.
         */
        @Override
        protected Response<CloudTrackerActivityStreamTime> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            CloudTrackerActivityStreamTime fetch;
            try {
                fetch = CloudTrackerGsonUtils.mGson.fromJson(json, CloudTrackerActivityStreamTime.class);
            } catch (Throwable e) {
                // Any failure while parsing goes to mErrorListener as a ParseError instead of
                // throwing on the worker thread.
                return Response.error(new ParseError(e));
            }

            // Associate the result with the tracker serial
            fetch.setTracker(mTracker.getSerial());

            final long timestamp = fetch.getTimestamp();
            final int count = fetch.getCount();
            // Stores the cloud values on the tracker and persists them before the response counts
            // as a success.
            mTracker.setActivityStreamTime(timestamp).setActivityStreamCount(count).saveActivityStreamTime();

            return Response.success(fetch, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
