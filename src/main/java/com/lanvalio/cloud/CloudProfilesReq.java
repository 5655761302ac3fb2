/*
 * Fetches the user's profiles from the cloud server and reconciles them with the copies stored
 * locally. One ProfilesReq is built for each instance, and send, cancel, isPending and
 * setCredentials all act on that same request. While the response is parsed, the list is merged
 * with the stored copies and written to the store. The stored result then goes to the dispatcher,
 * and any failure, including malformed JSON, goes to the dispatcher's error path.
 */
package com.lanvalio.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * This class provide profiles fetching for user account to Triby cloud.
 */
class CloudProfilesReq {

    private static final String DTAG = "CloudProfilesReq";

    /**
     * Gson needs the full generic type to build a list of CloudProfile, and an anonymous TypeToken
     * subclass keeps that type despite erasure.
     */
    private static final Type mProfilesType = new TypeToken<List<CloudProfile>>() {
    }.getType();

    private final ProfilesReq mReq;
    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;

    CloudProfilesReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher) {

        // The settings must be assigned before ProfilesReq is built, because its constructor reads
        // the request queue and profiles URL from them. Both listener fields are already set at
        // this point, since instance field initializers run before the constructor body.
        mSettings = settings;
        mDispatcher = dispatcher;
        mReq = new ProfilesReq();
    }

    private final Response.Listener<List<CloudProfile>> mResponseListener =
            new Response.Listener<List<CloudProfile>>() {
                @Override
                public void onResponse(List<CloudProfile> profiles) {
                    Log.i(DTAG, "Fetched Profiles SZ: " + profiles.size());
                    // The list arriving here has already been merged and stored by
                    // parseNetworkResponse.
                    mDispatcher.postProfilesFetched(profiles);
                }
            };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Profiles fetch error: " + error);
            // This is also reached for unparseable JSON, through the ParseError returned below.
            mDispatcher.postProfilesFetchError(error);
        }
    };

    CloudProfilesReq send() {
        mReq.send();
        return this;
    }

    boolean isPending() {
        return mReq.isPending();
    }

    CloudProfilesReq setCredentials(String username, String password) {
        mReq.setCredentials(username, password);
        return this;
    }

    CloudProfilesReq cancel() {
        mReq.cancel();
        return this;
    }

    /**
     * Example: a server profile with id 7, stored locally for this user with device 3 and the
     * default flag set, keeps device 3 and stays default. A profile with no stored copy keeps the
     * server's values. All stored profiles of the user are then replaced by the server list, and
     * the result is read back from the store.
     */
    private List<CloudProfile> updateProfilesCache(String username, List<CloudProfile>
            fromServer) {

        // Keep the locally known device and default flag of each profile
        for (CloudProfile profile : fromServer) {
            final CloudProfile local = CloudProfile.get(username, profile.getProfileId());

            if (local == null) {
                continue;
            }
            profile.setDeviceId(local.getDeviceId()).setDefault(local.isDefault());
        }

        // Replace the cached profiles of this user
        if (!CloudProfile.listAll(username).isEmpty()) {
            CloudProfile.deleteAll(username);
        }

        CloudProfile.saveInTx(fromServer);

        return CloudProfile.listAll(username);
    }

    /**
     * Represent a profiles fetch http request.
     *
     */
    private class ProfilesReq extends GsonCollectionHttpRequest<List<CloudProfile>> {

        private static final String mTag = "com.lanvalio.triby.cloud.profiles";

        ProfilesReq() {
            super(mTag, mSettings.getRequestQueue(), mProfilesType, mSettings.getProfilesUrl(),
                    null, mResponseListener, mErrorListener);

        }

        @Override
        protected Response<List<CloudProfile>> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            List<CloudProfile> out;
            try {
                out = mSettings.getGson().fromJson(json, mProfilesType);
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }

            final String user = getUsername();

            // The merge and store happen here, before the response is delivered, so listeners only
            // ever see the stored result.
            return Response.success(updateProfilesCache(user, out), HttpHeaderParser
                    .parseCacheHeaders(response));
        }
    }
}
