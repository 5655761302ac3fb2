/*
 * Fetches the current user's options with an authenticated GET to the user options URL, lets
 * GsonHttpRequest parse the reply into CloudUserOptions, caches that under the user name and then
 * posts it to the dispatcher. The user name is read once in the constructor and serves as request
 * group, cache key and dispatched group, so the row is saved under the name this object was built
 * with. URL and credentials are read from the settings when the request is constructed.
 */
package com.lanvalio.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Class to fetch the options of the user account, and cache them.
 */
final class CloudUserOptionsReq {

    private static final String DTAG = "CloudUserOptionsReq";
    private final CloudSettings mSettings;
    private final CloudProfileEventDispatcher mDispatcher;
    private final String mGroup;

    CloudUserOptionsReq(CloudSettings settings, CloudProfileEventDispatcher dispatcher) {
        mSettings = settings;
        mDispatcher = dispatcher;
        mGroup = settings.getCloudUsername();
    }

    /**
     * Send the request.
     */
    void send() {
        // Each call builds a new request, so one object can send more than once; every successful
        // reply replaces the cached row.
        new UserOptionsReq().send();
    }

    private final Response.Listener<CloudUserOptions> mResponseListener = new Response.Listener<CloudUserOptions>() {
        @Override
        public void onResponse(CloudUserOptions options) {
            Log.i(DTAG, "User options fetched: " + options);
            // saveFor runs before the post, so listeners are handed an object that is already
            // stored.
            mDispatcher.postGroupOptionsUpdated(mGroup, options.saveFor(mGroup));
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Failures are only logged; the cached options stay as they were and the dispatcher is
            // not told.
            Log.i(DTAG, "Error while fetching user options: " + volleyError);
        }
    };

    private class UserOptionsReq extends GsonHttpRequest<CloudUserOptions> {

        private UserOptionsReq() {
            super(mGroup,
                    mSettings.getRequestQueue(),
                    CloudUserOptions.class,
                    mSettings.getGson(),
                    Method.GET,
                    mSettings.getUserOptionsUrl(),
                    null,
                    mResponseListener, mErrorListener);
            // Credentials are attached right after construction, before send is ever called on the
            // request.
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }
    }
}
