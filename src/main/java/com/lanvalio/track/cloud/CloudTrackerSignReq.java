/*
 * Sends bytes from a tracker to the cloud to be signed. The constructor turns the bytes and the
 * board name into a JSON body once, and send() POSTs it with the cloud credentials to the sign
 * URL. The reply is parsed into a CloudTrackerSign and stamped with the tracker address, then
 * handed to the dispatcher's signed event. Any failure, including a parse failure, is logged
 * together with the server's error body and posted as a sign error keyed by the same address.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.io.BaseEncoding;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;

import javax.annotation.Nonnull;

class CloudTrackerSignReq {

    private static final String DTAG = "CloudTrackerSignReq";

    @Nonnull
    private final String mTrackerAddr;
    @Nonnull
    private final String mBody;
    @Nonnull
    private final CloudSettingsTracker mSettings;
    @Nonnull
    private final CloudEventDispatcher mDispatcher;

    CloudTrackerSignReq(@Nonnull final CloudSettingsTracker settings,
                        @Nonnull final CloudEventDispatcher dispatcher,
                        @Nonnull final String trackerAddr,
                        @Nonnull final byte[] value,
                        @Nonnull final String boardName) {
        // The body is serialized here, once, so later changes to the caller's array do not change
        // what is sent. Every send() of this object posts the same JSON.
        mBody = CloudTrackerGsonUtils.mGson.toJson(new ReqFormat(value, boardName));
        mTrackerAddr = trackerAddr;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    void send() {
        // A new inner request per call, so one object can resend the same body.
        new TrackerSignReq().send();
    }

    //region HttpRequest overrides

    private final Listener<CloudTrackerSign> mResponseListener = new Listener<CloudTrackerSign>() {
        @Override
        public void onResponse(@Nonnull final CloudTrackerSign response) {
            Log.i(DTAG, "Successfully signed " + response);
            mDispatcher.postTrackerSigned(mTrackerAddr, response);
        }
    };

    private final ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(@Nonnull final VolleyError error) {
            Log.i(DTAG, "Sign error     : " + error);
            // dumpServerErrorBody adds whatever the server returned to the log, which the error's
            // own text may not show.
            Log.i(DTAG, "Sign error Body: " + ErrorUtil.dumpServerErrorBody(error));
            mDispatcher.postTrackerSignError(mTrackerAddr, error);
        }
    };

    private class TrackerSignReq extends GsonHttpRequest<CloudTrackerSign> {
        TrackerSignReq() {
            super(mTrackerAddr, mSettings.getRequestQueue(), CloudTrackerSign.class,
                    Method.POST, mSettings.getTrackerSignUrl(), mBody, mResponseListener,
                    mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        @Nonnull
        protected Response<CloudTrackerSign> parseNetworkResponse(
                @Nonnull final NetworkResponse response) {
            // This runs inside Volley's parse step. Returning Response.error here routes a
            // malformed reply to mErrorListener instead of mResponseListener.
            String string = parseNetworkResponseAsString(response);
            CloudTrackerSign signedValue;

            try {
                signedValue = CloudTrackerGsonUtils.mGson.fromJson(string, CloudTrackerSign.class);
            } catch (Throwable ex) {
                return Response.error(new ParseError(ex));
            }

            // The server reply does not carry the tracker address, so it is attached here;
            // listeners and toString then show which tracker was signed.
            signedValue.setMacAddress(mTrackerAddr);
            return Response.success(signedValue, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private static class ReqFormat {
        final String data;
        final String board_name;
        ReqFormat(byte[] value, String boardName) {
            // Guava's standard Base64 alphabet with padding, for example three bytes give four
            // characters. An empty array encodes to an empty string.
            data = BaseEncoding.base64().encode(value);
            board_name = boardName;
        }
    }
    //endregion HttpRequest overrides
}
