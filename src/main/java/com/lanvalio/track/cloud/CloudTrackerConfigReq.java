/*
 * Fetches a tracker's configuration from the cloud with GET, or pushes the tracker's current
 * configuration back with PATCH when built as an update. The constructor serialises the request
 * body up front. send() marks the tracker's config cache as fetching or sending and enqueues a
 * TrackerConfigReq. parseNetworkResponse then stores the parsed config in that cache as fetched or
 * sent. The success listener starts an extended mode params fetch when the returned config asks
 * for one, unless a tracker setup is running, and failures mark the cache in error and are posted
 * through the event dispatcher.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;
import com.lanvalio.cloud.CloudSettings;

class CloudTrackerConfigReq {

    private static final String DTAG = "CloudTrackerConfigReq";

    /**
     * Matches queued config requests whose tag equals this tracker, so an update can cancel an
     * earlier fetch or update for the same tracker while requests for other trackers are left
     * alone.
     */
    private final RequestQueue.RequestFilter ConfigReqFilter = new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
            return request instanceof TrackerConfigReq && mTracker.equals(request.getTag());
        }
    };

    /**
     * Runs after parseNetworkResponse has already written the config into the cache, so this
     * listener only decides on follow-up work.
     */
    private final Response.Listener<CloudTrackerConfig> mResponseListener =
            new Response.Listener<CloudTrackerConfig>() {
                @Override
                public void onResponse(CloudTrackerConfig response) {
                    Log.i(DTAG, "Tracker config " +  (isUpdate ? "updated " : "fetched ")  + response);
                    // While a setup is in progress the extended params fetch is skipped entirely,
                    // not deferred.
                    if (mTracker.hasConfigureInProgress()) {
                        Log.i(DTAG, "Tracker setup is in progress...");
                        return;
                    }

                    //
                    // Extended mode: fetch the extended mode params
                    //
                    if (response.hasModeExtended()) {
                        Log.i(DTAG, "Fetching extended mode params for " + mTracker);
                        (new CloudTrackerModeParamsReq(mSettings, mTracker)).fetch();
                    }
                }
            };

    /**
     * Reached for transport errors and also for the ParseError returned by parseNetworkResponse,
     * so a malformed body also leaves the cache in its error state.
     */
    private final Response.ErrorListener mErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.i(DTAG, "Tracker config " + (isUpdate ? "update" : "fetch") +" error: " + error);
                    Log.i(DTAG, "Error BODY: " + ErrorUtil.dumpServerErrorBody(error));
                    mTracker.getConfigCache().error(error);
                    mDispatcher.postTrackerConfigFetchError(mTracker, error);
                }
            };

    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    //
    // Pending request parameters
    //
    private final boolean isUpdate;
    private final boolean isDownLink;
    private final String mBody;


    CloudTrackerConfigReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher,
                          CloudTracker tracker, boolean isUpdate, boolean isDownLink,
                          boolean updateServerAddress) {

        // The update body is built from the config as it is now, at construction, not as it is
        // when send() runs.
        CloudTrackerConfig config = tracker.getConfig();

        //
        // Prepare Body
        //

        mBody = new reqBody(settings, config, isUpdate, updateServerAddress).getBody();

        mTracker       = tracker;
        this.isUpdate  = isUpdate;
        this.isDownLink = isDownLink;
        mSettings      = settings;
        mDispatcher    = dispatcher;
    }

    /**
     * Send the fetch configuration or update config
     */
    void send() {

        CloudTrackerConfigCache cache = mTracker.getConfigCache();
        // Only an update cancels queued config requests for this tracker, and it does so before
        // marking the cache as sending; a plain fetch never cancels anything.
        if (isUpdate) {
            mSettings.getRequestQueue().cancelAll(ConfigReqFilter);
            cache.sending();
        } else
            cache.fetching();

        (new TrackerConfigReq()).send();
    }

    /**
     * Uses PATCH with the prepared body for updates and GET with a null body for fetches; the URL
     * also depends on isDownLink.
     */
    private class TrackerConfigReq extends GsonHttpRequest<CloudTrackerConfig> {

        TrackerConfigReq() {
            super(mTracker,
                    mSettings.getRequestQueue(),
                    CloudTrackerConfig.class,
                    isUpdate ? Request.Method.PATCH : Request.Method.GET,
                    mSettings.getTrackerConfigUrl(mTracker, isDownLink),
                    mBody,
                    mResponseListener,
                    mErrorListener);

            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<CloudTrackerConfig> parseNetworkResponse(NetworkResponse response) {

            // Volley calls this on a worker thread before either listener runs, so the cache
            // update below happens before onResponse.
            final String body = parseNetworkResponseAsString(response);
            CloudTrackerConfig config;
            try {
                config = mSettings.getGson().fromJson(body, CloudTrackerConfig.class);

            } catch (Throwable t) {
                // Any Gson failure, including runtime exceptions, becomes a ParseError routed to
                // mErrorListener, and the cache is not touched here.
                return Response.error(new ParseError(t));
            }

            //
            // Prepare the config cache and update it
            //
            final String serial = mTracker.getSerial();
            // Gson returns null for an empty body, so a reply with no content falls back to the
            // tracker's current config; otherwise the parsed config is stamped with the tracker's
            // serial.
            if (config != null) {
                // Force serial field in this config instance
                config.setTracker(serial);
            } else {
                config = mTracker.getConfig();
            }

            CloudTrackerConfigCache cache = mTracker.getConfigCache();
            // An update reply is recorded as sent and a fetch reply as fetched, matching the
            // sending or fetching state set in send().
            if (isUpdate)
                cache.sent(config);
            else
                cache.fetched(config);

            return Response.success(config, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Builds the JSON body once; fetches get a null body.
     */
    private static class reqBody {

        private final String mBody;

        reqBody(CloudSettings settings, CloudTrackerConfig config, boolean isUpdate, boolean updateServerAddress) {

            if (!isUpdate) {
                mBody = null;

            } else {
                    final Gson gson = settings.getGson();
                    final String orgBody = gson.toJson(config, CloudTrackerConfig.class);

                // The round trip through Gson yields a separate object, so clearing usage on it
                // leaves the tracker's own config untouched.
                if (updateServerAddress) {
                    // Usage field is needed
                    mBody = orgBody;
                } else {
                    // Drop the usage field from the body
                    final CloudTrackerConfig theConf = gson.fromJson(orgBody, CloudTrackerConfig.class);
                    theConf.setUsage(null);
                    mBody = gson.toJson(theConf, CloudTrackerConfig.class);
                }

                Log.i(DTAG, "Config update body: " + mBody);
            }
        }

        String getBody() { return mBody; }
    }
}
