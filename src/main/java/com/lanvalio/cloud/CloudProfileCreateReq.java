/*
 * Sends one HTTP request that creates a cloud profile with a POST to the profiles URL, or updates
 * one with a PATCH to that profile's URL. The body is the profile serialized to JSON, and the
 * request carries the cloud username and password from the settings. The flag passed to the
 * constructor picks the method, the URL and the pair of listeners, and each listener reports its
 * outcome through the dispatcher.
 */
package com.lanvalio.cloud;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Request to create a new cloud profile or update an existing one
 */
class CloudProfileCreateReq {
    private static final String DTAG = "CloudProfileCreateReq";

    /**
     * Fixed at construction, so one instance always makes the same kind of request each time it is
     * sent.
     */
    private final boolean isUpdate;
    private final CloudSettings mSettings;
    private final CloudProfile mCloudProfile;
    private final CloudProfileEventDispatcher mDispatcher;

    CloudProfileCreateReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher,
                          CloudProfile cloudProfile, boolean update) {
        super();
        isUpdate = update;
        mSettings = settings;
        mCloudProfile = cloudProfile;
        mDispatcher = dispatcher;
    }

    /**
     * Each call builds and sends a new request. The listener fields are already set when the outer
     * constructor returns, so the inner request never sees them as null.
     */
    void send() {
        new CloudProfileReq().send();
    }

    /**
     * Request to create (POST) or update (PATCH) a cloud profile
     */
    private class CloudProfileReq extends GsonHttpRequest<CloudProfile> {
        private CloudProfileReq() {
            // With update true, the request is a PATCH to getProfileUrl(profile) using the update
            // listeners. With update false, it is a POST to getProfilesUrl() using the create
            // listeners.
            super(mCloudProfile, mSettings.getRequestQueue(), CloudProfile.class,
                    mSettings.getGson(), (isUpdate? Request.Method.PATCH : Request.Method.POST),
                    (isUpdate? mSettings.getProfileUrl(mCloudProfile) :
                            mSettings.getProfilesUrl()),
                    GsonUtils.mGson.toJson(mCloudProfile),
                    (isUpdate? mUpdateResponseListener : mCreateResponseListener),
                    (isUpdate? mUpdateErrorListener : mCreateErrorListener));

            // Credentials are read from the settings when the request is built, not when the
            // object is constructed.
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }
    }

    /**
     * Callback to be trigger upon Profile update success
     */
    private final Response.Listener<CloudProfile> mUpdateResponseListener =
            new Response.Listener<CloudProfile>() {
                @Override
                public void onResponse(CloudProfile cloudProfile) {
                    Log.i(DTAG, "Profile updated: " + mCloudProfile);
                    // Reports the profile this object was given, not the response body.
                    mDispatcher.postProfileUpdated(mCloudProfile);
                }
            };

    /**
     * Callback to be trigger upon Profile update error
     */
    private final Response.ErrorListener mUpdateErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(DTAG, "Profile update request Error: " + error);
                    mDispatcher.postProfileUpdateError(mCloudProfile, error);
                }
            };

    /**
     * Callback to be trigger upon Profile creation success
     */
    private final Response.Listener<CloudProfile> mCreateResponseListener =
            new Response.Listener<CloudProfile>() {
                @Override
                public void onResponse(CloudProfile cloudProfile) {
                    Log.i(DTAG, "Profile created: " + cloudProfile);
                    // Forwards the profile parsed from the server response rather than the one
                    // that was sent.
                    mDispatcher.postProfileCreated(cloudProfile);
                }
            };

    /**
     * Callback to be trigger upon Profile creation error
     */
    private final Response.ErrorListener mCreateErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(DTAG, "Profile create request Error: " + error);
                    // Unlike the update error path, only the error is passed on, with no profile.
                    mDispatcher.postProfileCreateError(error);
                }
            };

}
