package com.lanvalio.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ExtendedRetryPolicy;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Device registration / update request.
 * <p>
 * POST on the devices url for a new device, PATCH on the device url for an update.
 */
final class CloudDeviceRegisterReq {

    private static final String DTAG = "CloudDeviceRegisterReq";
    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;
    private final CloudDeviceRegInfo mReg;
    private final DeviceRegisterReq mRequest;
    private final boolean mIsUpdate;
    private final CloudProfile mCloudProfile;
    private final CloudDevice mCloudDevice;

    /**
     * Default constructor.
     *
     * @param settings using Cloud settings
     * @param dispatcher using this dispatcher when request's result arrives
     * @param profile which gets its device id updated on successful result.
     * @param cloudDevice the device to update, or null to register a new one
     * @param reg the request content
     */
    CloudDeviceRegisterReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher, CloudProfile profile, CloudDevice cloudDevice, CloudDeviceRegInfo reg) {
        mReg = reg;
        // A non-null device selects update mode: PATCH to that device's url instead of POST to the
        // profile's devices url.
        mIsUpdate = cloudDevice != null;
        mSettings = settings;
        mDispatcher = dispatcher;
        mCloudProfile = profile;
        mCloudDevice = cloudDevice;
        // Created last because the inner request's constructor reads mIsUpdate, mSettings,
        // mCloudDevice and mReg; building it earlier would pass unset values.
        mRequest = new DeviceRegisterReq();
    }

    /**
     * Returns true if this request is already pending for this profile.
     * Used before planning a new identical request.
     * @param profile profile to test if it has the same Id
     * @return true if this request is already pending for this profile.
     */
    boolean isPending(CloudProfile profile) {
        // Matches on profile id through equals and also on SIP username, so a profile whose SIP
        // username is null or has changed never counts as pending.
        return (mCloudProfile != null &&
                mCloudProfile.equals(profile) &&
                mCloudProfile.getSIPUserName() != null &&
                mCloudProfile.getSIPUserName().equals(profile.getSIPUserName()) &&
                mRequest.isPending());
    }

    /**
     * Send the request
     */
    public void send() {
        mRequest.send();
    }

    /**
     * Cancel the pending request
     */
    public void cancel() {
        mRequest.cancel();
    }

    /**
     * Called only after parseNetworkResponse has updated the device cache and saved the profile.
     */
    private final Response.Listener<CloudDevice> mResponseListener = new Response.Listener<CloudDevice>() {
        @Override
        public void onResponse(CloudDevice response) {
            Log.i(DTAG, "Cloud Registered Device: " + GsonUtils.mGsonPretty.toJson(response));
            mDispatcher.postDeviceRegistered(mCloudProfile, response);
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.i(DTAG, "Device register req: " + volleyError);
            // Every failure goes here with the profile, including the ParseError produced for a
            // malformed body.
            mDispatcher.postDeviceRegisterError(mCloudProfile, volleyError);
        }
    };

    private class DeviceRegisterReq extends GsonHttpRequest<CloudDevice> {

        private DeviceRegisterReq() {
            super(mCloudProfile,
                    mSettings.getRequestQueue(),
                    CloudDevice.class,
                    mIsUpdate ? Request.Method.PATCH : Request.Method.POST,
                    mIsUpdate ? mSettings.getDeviceUrl(mCloudDevice) : mSettings.getDevicesUrl(mCloudProfile),
                    mSettings.getGson().toJson(mReg),
                    mResponseListener, mErrorListener);

            setCredentials(
                    mSettings.getCloudUsername(),
                    mSettings.getCloudPassword());

            setRetryPolicy(new ExtendedRetryPolicy(this,
                    5000,
                    5000,
                    2,
                    1.0F));
        }

        @Override
        public Response<CloudDevice> parseNetworkResponse(NetworkResponse response) {
            // Runs on Volley's network thread, so the saves below finish before
            // postDeviceRegistered is called.
            String json = parseNetworkResponseAsString(response);

            CloudDevice cloudDevice;
            try {
                cloudDevice = mSettings.getGson().fromJson(json, CloudDevice.class);
            } catch (JsonSyntaxException e) {
                // A body that fails to parse leaves the cache and the profile untouched.
                return Response.error(new ParseError(e));
            }

            // store the newly created cloud device for later use
            final CloudDevice cachedDevice = CloudDevice.getCached();
            // An existing cached device is updated in place; a new record is saved only when none
            // is cached.
            if (cachedDevice != null) {
                cachedDevice.update(cloudDevice);
            } else {
                cloudDevice.save();
            }

            // This server id is also what the unregister request falls back to through the cached
            // device.
            mCloudProfile.setDeviceId(cloudDevice.getDeviceId()).save();

            return Response.success(cloudDevice,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
