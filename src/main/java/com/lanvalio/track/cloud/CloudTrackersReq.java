/*
 * Fetches the user's tracker list with an authenticated GET, parses the JSON with Gson, merges it
 * with the locally cached trackers and replaces the cache. send() first marks the CloudTrackers
 * container as fetching and then queues the request. Volley calls parseNetworkResponse on its
 * worker thread, and that method updates the cache and calls fetched() on the container. Any
 * failure, network or parse, reaches the error listener, which calls error() on the container.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

final class CloudTrackersReq {

    private final static String DTAG = "CloudTrackersReq";

    /**
     * Keeps the generic List<CloudTracker> type so Gson builds CloudTracker elements. Both the
     * request constructor and the parse step use it.
     */
    private static final Type mTrackersType = new TypeToken<List<CloudTracker>>() { }.getType();

    /**
     * Read once at construction. Every cache lookup, deletion and ownership assignment uses this
     * value, while the request credentials are read from settings again when TrackersReq is built.
     */
    private final String mUser;
    private final CloudSettingsTracker mSettings;
    private final CloudTrackers mCloudTrackers;

    // --- Request Response
    private final Response.Listener<List<CloudTracker>> mResponseListener = new Response.Listener<List<CloudTracker>>() {
        @Override
        public void onResponse(List<CloudTracker> trackers) {
            // Only logs, because the container has already been notified from parseNetworkResponse
            // before Volley delivers the success.
            Log.i(DTAG, "Fetched trackers SZ: " + trackers.size());
        }
    };

    // --- Request Error
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while fetching trackers: " + error);
            // Receives network failures and also the ParseError returned when the body cannot be
            // turned into trackers.
            mCloudTrackers.error(error);
        }
    };

    /**
     * The constructor.
     * @param settings The cloud configuration settings.
     * @param cloudTrackers The cloud container.
     */
    CloudTrackersReq(final CloudSettingsTracker settings, final CloudTrackers cloudTrackers) {
        mUser = settings.getCloudUsername();
        mSettings = settings;
        mCloudTrackers = cloudTrackers;
    }

    /**
     * Request to fetch the tracker list for the given user.
     */
    void send() {
        final TrackersReq request = new TrackersReq();
        // The container enters its fetching state before the request is queued, so any fetched or
        // error callback arrives after it.
        mCloudTrackers.fetching();
        request.send();
    }

    // --- Update cache.
    private List<CloudTracker> updateTrackersCache(final List<CloudTracker> list) {

        // A fetched tracker takes the default and configure-in-progress flags of the cached copy
        // with the same serial. With no match, it keeps the values parsed from JSON.
        for (CloudTracker tracker : list) {
            final Optional<CloudTracker> oldTracker = CloudTracker.get(mUser, tracker.getSerial());

            if (oldTracker.isPresent()) {
                final CloudTracker old = oldTracker.get();
                final boolean isDefault = old.isDefault();
                final boolean isProgress = old.hasConfigureInProgress();
                tracker.setDefault(isDefault)
                        .setConfigureInProgress(isProgress);
            } else {
                // Try to link the new tracker with an old one identified by the bluetooth address.
                final String oldTrackerID = tracker.computeMacAddress().replace(":", "").toLowerCase();
                final String newTrackerID = tracker.getSerial();
                final Optional<CloudTracker> oldTrackerByAddr = CloudTracker.get(mUser, oldTrackerID);

                if (oldTrackerByAddr.isPresent()) {
                    final CloudTracker old = oldTrackerByAddr.get();
                    // Modes stored under the old ID are moved to the new serial and saved, so they
                    // stay attached once the old cached rows are deleted below.
                    final List<CloudTrackerMode> modes = CloudTrackerMode.listAll(oldTrackerID);
                    for (CloudTrackerMode mode : modes) {
                        mode.setTracker(newTrackerID);
                        mode.save();
                    }
                    final boolean isDefault = old.isDefault();
                    final boolean isProgress = old.hasConfigureInProgress();
                    tracker.setDefault(isDefault)
                            .setConfigureInProgress(isProgress);
                }
            }
            // The user is set on every fetched tracker, matched or not, so later per-user lookups
            // and deletions find it.
            tracker.setUser(mUser);
        }

        // Delete all trackers that belong to the user;
        if (!CloudTracker.listAll(mUser).isEmpty()) {
            // This must run after the loop has read the flags from the old rows. Cached trackers
            // missing from the response are dropped here.
            CloudTracker.deleteAll(mUser);
        }

        // Cache trackers with their updated setup.
        CloudTracker.saveInTx(list);
        return list;
    }

    /**
     * The trackers GSON request.
     */
    private class TrackersReq extends GsonCollectionHttpRequest<List<CloudTracker>> {

        TrackersReq() {
            super(DTAG,
                    mSettings.getRequestQueue(),
                    mTrackersType,
                    CloudTrackerGsonUtils.mGson,
                    Request.Method.GET,
                    mSettings.getTrackersUrl(),
                    null,
                    mResponseListener,
                    mErrorListener);
            // Credentials come from the settings at the moment the request is built.
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<List<CloudTracker>> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            List<CloudTracker> trackers;

            try {
                // Any Throwable from Gson becomes a ParseError, which Volley routes to the error
                // listener instead of the success listener.
                trackers = CloudTrackerGsonUtils.mGson.fromJson(json, mTrackersType);
            } catch (Throwable thr) {
                return Response.error(new ParseError(thr));
            }

            // The cache is written and the container told before the success is delivered, and
            // this happens on Volley's worker thread, not the main thread.
            trackers = CloudTrackersReq.this.updateTrackersCache(trackers);
            CloudTrackersReq.this.mCloudTrackers.fetched(trackers);
            // The response's cache headers are passed on so Volley's cache can apply them.
            return Response.success(trackers, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
