package com.lanvalio.cloud;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

final class CloudDeviceUnregisterReq {

    private static final String DTAG = "CloudDeviceUnregisterReq";

    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;
    private final CloudProfile mCloudProfile;
    private final String mUrl;

    /**
     * Constructor.
     * @param settings using Cloud settings.
     * @param dispatcher to post events to the bus when this is done.
     * @param cloudProfile associated to this device. Will be modified (updated device id = -1).
     */
    CloudDeviceUnregisterReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher, CloudProfile cloudProfile) {
        mSettings = settings;
        mDispatcher = dispatcher;
        mCloudProfile = cloudProfile;

        /* if we don't have the device id, try to get it in cache */
        final CloudDevice device = CloudDevice.getCached();

        // Falls back to the cache only when the profile has no device id (below 0). The profile
        // changes in memory and is not saved here.
        if (cloudProfile.getDeviceId() < 0 && device != null)
            cloudProfile.setDeviceId(device.getDeviceId());

        // The url is fixed at construction, so later device id changes do not affect this request.
        mUrl = mSettings.getDeviceUnregisterUrl(mCloudProfile);
    }

    /**
     * Send the request.
     */
    void send() {
        new DeviceUnregisterReq().send();
    }

    /**
     * Clear the device session and post the Unregister event.
     */
    private void onUnregisterSucceeded() {
        // delete all cached devices
        CloudDevice.deleteAll();

        // reset the profile device id
        mCloudProfile.setDeviceId(-1).save();

        // Posted after the cache is cleared and -1 is saved, so listeners see the profile already
        // detached.
        mDispatcher.postDeviceUnregistered(mCloudProfile);
    }

    private final Response.Listener<ResponseFormat> mResponseListener = new Response.Listener<ResponseFormat>() {
        @Override
        public void onResponse(ResponseFormat response) {
            Log.i(DTAG, "Successfully unregistered " + mCloudProfile);
            onUnregisterSucceeded();
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.i(DTAG, "Error while unregister device: " + volleyError);
            // 4xx responses take the success path and clear local state. 5xx responses and errors
            // with no response, such as timeouts, are posted as errors.
            if (volleyError.networkResponse != null &&
                    volleyError.networkResponse.statusCode >= 400 &&
                    volleyError.networkResponse.statusCode < 500) {
                /* a client error (4xx) is handled as a successful unregistration */
                onUnregisterSucceeded();
            } else {
                mDispatcher.postDeviceUnregisterError(mCloudProfile, volleyError);
            }
        }
    };

    private class DeviceUnregisterReq extends GsonHttpRequest<ResponseFormat> {

        private DeviceUnregisterReq() {
            super(mCloudProfile,
                    mSettings.getRequestQueue(),
                    ResponseFormat.class,
                    Request.Method.DELETE,
                    mUrl,
                    null,
                    mResponseListener, mErrorListener);

            setCredentials(
                    mSettings.getCloudUsername(),
                    mSettings.getCloudPassword());

            // One retry with a 5000 ms timeout. Backoff 0.5 gives the retry 5000 + 5000 * 0.5 =
            // 7500 ms.
            setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    1 /* number of retries */,
                    0.5F));
        }
    }

    /**
     * Only the Gson target type; its fields are never read.
     */
    private static class ResponseFormat {

        private String serial;
        private String created;
        private String name;
    }
}
