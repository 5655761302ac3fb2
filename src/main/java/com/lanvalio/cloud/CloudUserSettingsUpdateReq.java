/*
 * Sends the user's personal settings to the cloud as an authenticated PATCH with a JSON body and
 * logs the outcome. The body is serialised once in the constructor, and the user name is read then
 * too, so later changes to the CloudUserSettings object do not alter what is sent. The reply is
 * read as plain text and not interpreted, and neither success nor failure is passed on beyond the
 * log.
 */
package com.lanvalio.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Class to update the personal settings of the user account.
 */
final class CloudUserSettingsUpdateReq {

    private static final String DTAG = "CloudUserSettingsUpdateReq";
    private final CloudSettings mSettings;
    private final String mGroup;
    private final String mBody;

    CloudUserSettingsUpdateReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher, CloudUserSettings userSettings) {
        mSettings = settings;
        mGroup = settings.getCloudUsername();
        // Serialised with the shared Gson, so the field names of CloudUserSettings become the JSON
        // keys.
        mBody = settings.getGson().toJson(userSettings);
    }

    /**
     * Send the request.
     */
    void send() {
        // Each call creates a fresh request around the same prepared body.
        new UserSettingsUpdateReq().send();
    }

    private final Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "User settings updated for " + mGroup);
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.i(DTAG, "Error while updating user settings: " + volleyError);
        }
    };

    private class UserSettingsUpdateReq extends GsonHttpRequest<String> {

        private UserSettingsUpdateReq() {
            super(mGroup,
                    mSettings.getRequestQueue(),
                    String.class,
                    Method.PATCH,
                    mSettings.getUserSettingsUrl(),
                    mBody,
                    mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The reply body is returned as text with no cache entry, so Volley keeps no cached
            // copy of it.
            return Response.success(parseNetworkResponseAsString(response), null);
        }
    }
}
