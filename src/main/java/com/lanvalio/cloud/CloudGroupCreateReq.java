/*
 * Creates a group with one HTTP request and reports the outcome through the dispatcher. The
 * constructor captures group and password in a RequestFormat, and each send() serialises it into
 * the JSON body of a new inner request. On success the listener posts the username from the
 * server's reply, not the one sent. On failure it posts the constructor's group with the Volley
 * error.
 */
package com.lanvalio.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Class to perform the create group request.
 */
class CloudGroupCreateReq {

    private static final String DTAG = "CloudGroupCreateReq";
    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;
    private final String mGroup;
    private final RequestFormat mReqFormat;


    /**
     * Constructor, passing sign up data so it will be set into HTTP request.
     *
     * @param group request will be sent with this username.
     * @param password password
     */
    CloudGroupCreateReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher, String group, String password) {
        mSettings = settings;
        mDispatcher = dispatcher;
        mGroup = group;
        mReqFormat = new RequestFormat(group, password);
    }

    /**
     * Send the request.
     */
    public void send() {
        // A new request object is built on each call, so calling send() twice issues two requests
        // with the same body.
        new GroupCreateReq().send();
    }

    private Response.Listener<ResponseFormat> mResponseListener = new Response.Listener<ResponseFormat>() {
        @Override
        public void onResponse(ResponseFormat response) {
            Log.i(DTAG, "Created Group : " + GsonUtils.mGsonPretty.toJson(response));
            // The posted name comes from the reply rather than mGroup, so the two can differ.
            mDispatcher.postGroupCreated(response.username);
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.i(DTAG, "Error while creating group: " + volleyError);
            mDispatcher.postGroupCreateError(mGroup, volleyError);
        }
    };

    private class GroupCreateReq extends GsonHttpRequest<ResponseFormat> {

        private GroupCreateReq() {
            super(mGroup,
                    mSettings.getRequestQueue(),
                    ResponseFormat.class,
                    mSettings.getGroupCreateUrl(),
                    GsonUtils.mGson.toJson(mReqFormat),
                    mResponseListener, mErrorListener);
        }
    }

    /**
     * Serialised into JSON fields username and password; the password goes into the body exactly
     * as given.
     */
    private class RequestFormat {
        final String username;
        final String password;

        private RequestFormat(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Expected shape of the creation reply; only username is read by this class.
     */
    private class ResponseFormat {
        final int id;
        final String email;
        final String username;

        private ResponseFormat() {
            id = -1;
            email = null;
            username = null;
        }
    }
}
