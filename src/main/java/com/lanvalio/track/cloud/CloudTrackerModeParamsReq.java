/*
 * Reads, sets or patches a tracker's mode through a single endpoint, choosing the HTTP method by
 * which entry point is called. fetch() sends a GET with no body, sync() POSTs a mode value with
 * TLV data, and update() PATCHes the mode, period and alarm flags read from the tracker's current
 * extended mode. The chosen method and body live in shared fields that the inner request reads
 * when it is built and again when the reply is parsed. The parsed mode is reported to the
 * tracker's config cache as fetched or sent.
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

/**
 * Cloud API utility class for syncing mode parameters (e.g feeding with TLV data).
 */
final class CloudTrackerModeParamsReq {

    private static final String DTAG = "CloudTrackerModeParamsReq";

    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    /**
     * Read again by the listener and the parser when the reply arrives, so they see the method of
     * the most recent call.
     */
    private int mMethod = Request.Method.GET;
    private String mBody = null;

    /**
     * Shapes the JSON body; mode is written as a string, e.g. 3 becomes "3", while the boxed
     * fields can be left null by callers that do not set them.
     */
    private static class ReqFormat {

        private final String mode;
        private final Boolean alarm;
        private final String tlv_data;
        private final Integer frequency;
        private final Boolean smart_alarm;

        private ReqFormat(final int mode, final Integer frequency, final Boolean alarm,
                          Boolean smart_alarm, final String tlv_data) {
            this.mode = String.valueOf(mode);
            this.alarm = alarm;
            this.tlv_data = tlv_data;
            this.frequency = frequency;
            this.smart_alarm = smart_alarm;
        }
    }

    CloudTrackerModeParamsReq(CloudSettingsTracker settings, CloudTracker tracker) {
        mTracker = tracker;
        mSettings = settings;
    }

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(DTAG, "Error on mode params request: " + error);
            mTracker.getConfigCache().error(error);
        }
    };

    private final Response.Listener<CloudTrackerMode> mResponseListener = new Response.Listener<CloudTrackerMode>() {
        @Override
        public void onResponse(CloudTrackerMode response) {
            // Used only for the log message; any method other than these three is logged as "?".
            final String suc_on = (mMethod == Request.Method.POST) ? "synced" :
                    ((mMethod == Request.Method.GET) ? "fetched" :
                            (mMethod == Request.Method.PATCH) ? "patched" : "?");
            Log.i(DTAG, "Successfully " + suc_on + " mode params " + response);
        }
    };

    void fetch() {
        mBody = null;
        mMethod = Request.Method.GET;
        new TrackerModeParamsReq().send();
    }

    void sync(int mode, String tlvData) {
        // Only the mode and TLV data are filled in; period and both alarm flags are passed as
        // null.
        final ReqFormat params = new ReqFormat(mode, null, null, null, tlvData);
        mBody = mSettings.getGson().toJson(params);
        mMethod = Request.Method.POST;
        // Marks the config cache as sending before the request goes out; a parsed reply later
        // records it as sent, and a failure reports an error to the same cache.
        mTracker.getConfigCache().sending();
        new TrackerModeParamsReq().send();
    }

    void update() {
        // Sends value, period and both alarm flags of the tracker's current extended mode; params
        // are left null, so TLV data is not part of this patch.
        final CloudTrackerMode tm = mTracker.getTrackingModeExtended();
        final int value = tm.getValue();
        final int frequency = tm.getLocationPeriod();
        final boolean alarm = tm.hasAlarm();
        final boolean smartAlarm = tm.hasSmartAlarm();
        final ReqFormat reqFormat = new ReqFormat(value, frequency, alarm, smartAlarm, null);
        mBody = mSettings.getGson().toJson(reqFormat);
        mMethod = Request.Method.PATCH;
        mTracker.getConfigCache().sending();
        new TrackerModeParamsReq().send();
    }

    private class TrackerModeParamsReq extends GsonHttpRequest<CloudTrackerMode> {

        @SuppressWarnings("ConstantConditions")
        TrackerModeParamsReq() {
            super(mTracker, mSettings.getRequestQueue(), CloudTrackerMode.class,
                    mMethod, mSettings.getTrackerModeParamUrl(mTracker), mBody,
                    mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<CloudTrackerMode> parseNetworkResponse(NetworkResponse response) {
            final String text = parseNetworkResponseAsString(response);
            final CloudTrackerMode mode;
            try {
                mode = mSettings.getGson().fromJson(text, CloudTrackerMode.class);
            }
            catch (Throwable t) {
                // A body that Gson can't map becomes a ParseError, which reaches the error
                // listener and so the cache's error(), and the cache is not updated here.
                return Response.error(new ParseError(t));
            }
            final String trackerId = mTracker.getSerial();
            final CloudTrackerConfigCache cache = mTracker.getConfigCache();
            // A PATCH reply is recorded as fetched, the same as a GET, while only a POST reply is
            // recorded as sent.
            if (mMethod == Request.Method.GET) {
                cache.fetched(trackerId, mode);
            }
            else if (mMethod == Request.Method.POST) {
                cache.sent(trackerId, mode);
            }
            else if (mMethod == Request.Method.PATCH) {
                cache.fetched(trackerId, mode);
            }
            return Response.success(mode, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
