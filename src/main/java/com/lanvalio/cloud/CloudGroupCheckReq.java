/*
 * Checks whether a group exists with one HTTP request and reports the outcome through the
 * dispatcher. The constructor serialises the group into a JSON body under the key username. Each
 * send() builds a new inner request whose listeners post a success event for any response, or an
 * error event carrying the Volley error. Both events carry the group name given to the
 * constructor.
 */
package com.lanvalio.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Class to perform the group existence request.
 */
final class CloudGroupCheckReq {

    private static final String DTAG = "CloudGroupCreateReq";
    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;
    private final String mGroup;
    private final String mBody;

    /**
     * Constructor, passing the group so it will be set into HTTP request.
     *
     * @param group request will be sent with this username.
     */
    CloudGroupCheckReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher, String group) {
        mSettings = settings;
        mDispatcher = dispatcher;
        mGroup = group;
        // The body is built once here, so every send() call posts the same JSON.
        mBody = GsonUtils.mGson.toJson(new ReqFormat(group));
    }

    /**
     * Send the request.
     */
    void send() {
        new GroupCheckReq().send();
    }

    /**
     * Any successful response counts as the group existing; the response string itself is not
     * read.
     */
    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Group " + mGroup + " exists!");
            mDispatcher.postGroupCheckSuccess(mGroup);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.i(DTAG, "Error while checking group: " + volleyError);
            mDispatcher.postGroupCheckError(mGroup, volleyError);
        }
    };

    private class GroupCheckReq extends GsonHttpRequest<String> {

        private GroupCheckReq() {
            super(mGroup,
                    mSettings.getRequestQueue(),
                    String.class,
                    mSettings.getGroupCheckUrl(),
                    mBody,
                    mResponseListener, mErrorListener);
        }
    }

    /**
     * Serialised as an object whose only field, username, holds the group name.
     */
    private static class ReqFormat {

        private final String username;

        ReqFormat(String username) {
            this.username = username;
        }
    }
}
