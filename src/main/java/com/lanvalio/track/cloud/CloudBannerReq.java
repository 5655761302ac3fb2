package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Fetches one owner's banner and pushes the result into CloudBannerCache; the owner is the request
 * tag.
 */
class CloudBannerReq {

    private static final String DTAG = "CloudBannerReq";

    private final String mOwner;
    private final CloudBannerCache mCache;
    private final CloudSettingsTracker mSettings;

    /**
     * The HTTP request fetching the owner's banner.
     */
    private final class BannerReq extends GsonHttpRequest<CloudBanner> {

        BannerReq() {
            super(mOwner, mSettings.getRequestQueue(), CloudBanner.class,
                    mSettings.getBannerUrl(mOwner), null, mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /** Parses the banner and pushes it to the cache; a null body clears the cached banner. */
        @Override
        protected Response<CloudBanner> parseNetworkResponse(NetworkResponse response) {
            String json = parseNetworkResponseAsString(response);
            CloudBanner banner;
            // Any deserialization failure becomes a ParseError, which Volley routes to the error
            // listener and so to mCache.error.
            try {
                // get auto injected gson and de-serialize
                banner = mSettings.getGson().fromJson(json, CloudBanner.class);
            } catch (Throwable t) {
                return Response.error(new ParseError(t));
            }
            // real banner is not NULL
            if (null != banner) {
                banner.setOwner(mOwner);
            } else {
                // we might have a cache result though we cleaned title
                banner = mCache.get(mOwner);
                // Gson yields null for an empty or null body; the cached banner is then blanked so
                // it is hidden, and mCache.get creates one if none exists.
                banner.clear();
            }
            // The cache is updated on the Volley parse thread, before the response listener runs.
            mCache.fetched(banner);
            return Response.success(banner, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /** Errors are logged and reported to the cache. */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(DTAG, "Failed to fetch banner for " + mOwner + " - Error: " + error);
            Log.e(DTAG, "Error BODY: " + ErrorUtil.dumpServerErrorBody(error));
            mCache.error(error);
        }
    };

    /** Response is a mapped object. Parsing is done by the request itself. */
    private final Response.Listener<CloudBanner> mResponseListener = new Response.Listener<CloudBanner>() {
        @Override
        public void onResponse(CloudBanner banner) {
            Log.i(DTAG, "Successfully fetched " + banner);
        }
    };

    CloudBannerReq(CloudSettingsTracker settings, CloudBannerCache cache, String owner) {
        mOwner = owner;
        mCache = cache;
        mSettings = settings;
    }

    /** Just go fetch it. */
    void send() {
        // The cache is marked as fetching before the request is queued.
        mCache.fetching();
        new BannerReq().send();
    }
}
