/*
 * Uploads one device's log file to the cloud as an authenticated multipart POST and reports the
 * outcome through the profile event dispatcher. The constructor builds the request and attaches
 * the file, after which send queues it. The response listener forwards the parsed
 * CloudDeviceLogInfo, and the error listener forwards the Volley error; both pass the device ID
 * along.
 */
package com.lanvalio.cloud;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

import java.io.File;
import java.util.Locale;

class CloudDeviceLogSendReq {

    private static final String DTAG = "CloudDeviceLogSendReq";

    private class DeviceLogSendReq extends GsonHttpRequest<CloudDeviceLogInfo> {

        DeviceLogSendReq() {
            // Reads mDeviceID, mSettings and both listeners from the outer object; the outer
            // constructor assigns the first two before building this request, and the listener
            // field initializers have already run by then.
            super(formatTag(mDeviceID),
                  mSettings.getRequestQueue(),
                  CloudDeviceLogInfo.class,
                  Request.Method.POST,
                  mSettings.getDeviceLogUrl(mDeviceID),
                  null,
                  mResponseListener,
                  mErrorListener);

            setCredentials(mSettings.getCloudUsername(),
                           mSettings.getCloudPassword());
        }
    }

    /**
     * Gives each device its own request tag: device 42 gives
     * com.lanvalio.cloud.CloudDeviceLogSendReq.42. Locale.US keeps the digits ASCII whatever the
     * default locale is.
     */
    private static final String REQ_TAG_FMT = "com.lanvalio.cloud.CloudDeviceLogSendReq.%d";

    private final long mDeviceID;

    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;

    private final DeviceLogSendReq mReq;

    CloudDeviceLogSendReq(CloudSettings s,
                          CloudProfileEventDispatcher d,
                          File logFile,
                          long deviceID) {
        mSettings   = s;
        mDispatcher = d;
        mDeviceID   = deviceID;

        mReq        = new DeviceLogSendReq();
        mReq.addBinaryFilePart("logfile", logFile, "application/octet-stream", logFile.getName());
    }

    void send() {
        mReq.send();
    }

    private final Response.Listener<CloudDeviceLogInfo> mResponseListener =
            new com.android.volley.Response.Listener<CloudDeviceLogInfo>() {
                @Override
                public void onResponse(CloudDeviceLogInfo log) {
                    Log.i(DTAG, "Log sent: " + log);
                    mDispatcher.postDeviceLogSent(mDeviceID, log);
                }
            };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while sending log: " + error);
            mDispatcher.postDeviceLogError(mDeviceID, error);
        }
    };

    private static String formatTag(long deviceID) {
        return String.format(Locale.US, REQ_TAG_FMT, deviceID);
    }
}
