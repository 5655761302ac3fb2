/*
 * Fetches a device's provisioning settings from the cloud with the account credentials and hands
 * the result to the profile event dispatcher. Each call to send builds a new request. The response
 * listener logs the parsed CloudDeviceProvisioning as pretty JSON before posting it, and the error
 * listener posts the Volley error.
 */
package com.lanvalio.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

final class CloudDeviceProvReq {

    private static final String DTAG = "CloudDeviceProvReq";

    private final long mDeviceID;

    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;

    CloudDeviceProvReq(CloudSettings settings,
                       CloudProfileEventDispatcher dispatcher,
                       long deviceID) {
        mDeviceID   = deviceID;
        mSettings   = settings;
        mDispatcher = dispatcher;
    }

    void send() {
        final DeviceProvReq r = new DeviceProvReq();
        r.send();
    }

    private class DeviceProvReq extends GsonHttpRequest<CloudDeviceProvisioning> {

        private DeviceProvReq() {
            // The raw device ID serves as the tag here, and this constructor takes no HTTP method
            // argument.
            super(mDeviceID,
                  mSettings.getRequestQueue(),
                  CloudDeviceProvisioning.class,
                  mSettings.getDeviceProvisioningUrl(mDeviceID),
                  null,
                  mResponseListener,
                  mErrorListener);

            setCredentials(mSettings.getCloudUsername(),
                           mSettings.getCloudPassword());
        }
    }

    private final Response.Listener<CloudDeviceProvisioning> mResponseListener =
        new Response.Listener<CloudDeviceProvisioning>() {
            @Override
            public void onResponse(CloudDeviceProvisioning prov) {
                Log.i(DTAG, "Provisioning: " + GsonUtils.mGsonPretty.toJson(prov));
                mDispatcher.postDeviceProvisioningFetched(prov);
            }
        };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Neither dispatcher call here carries the device ID, unlike those of the log-send
            // request.
            Log.i(DTAG, "Provisioning error: " + error);
            mDispatcher.postDeviceProvisioningError(error);
        }
    };
}
