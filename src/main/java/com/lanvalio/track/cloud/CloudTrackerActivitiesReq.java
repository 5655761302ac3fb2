package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches a tracker's activities page by page, walking backwards in time from now. A persisted
 * CloudTrackerActivitiesSync cursor records how far back the walk got, so an interrupted sync can
 * resume later.
 */
class CloudTrackerActivitiesReq {

    private static final String DTAG = "CloudTrackerActivitiesReq";

    private static final Type mActivitiesType = new TypeToken<List<CloudTrackerActivity>>() {}.getType();

    private final Response.Listener<List<CloudTrackerActivity>> mResponseListener = new Response.Listener<List<CloudTrackerActivity>>() {
        @Override
        public void onResponse(List<CloudTrackerActivity> activities) {
            mDispatcher.postTrackerActivitiesResult(mTracker, activities);
        }
    };
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while fetching tracker activities: " + error);
            mDispatcher.postTrackerActivitiesError(mTracker, error);
        }
    };

    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;
    private final CloudTracker mTracker;

    // Constructor
    CloudTrackerActivitiesReq(final CloudSettingsTracker settings, final CloudEventDispatcher dispatcher, final CloudTracker tracker) {

        // Attributes
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    /**
     * Starts a new sync run. Each run creates its own cursor with start = end = now, so nothing
     * has been stored for it yet.
     */
    void send() {

        // We send a request for retrieving tracker activities
        final String url = mSettings.getTrackerActivitiesUrl(mTracker);

        // A new sync cursor starting now
        CloudTrackerActivitiesSync sync = new CloudTrackerActivitiesSync(mTracker.getSerial());

        // The flag is set before every request in the chain. Only the final branch of updateCache
        // sets it back to false.
        mTracker.setActivitiesSyncInProgress(true);
        new TrackerActivitiesReq(sync, url).send();
    }

    /**
     * Each page request carries the cursor it advances. Later pages reuse the same cursor object,
     * or switch to an older one that is being resumed.
     */
    private class TrackerActivitiesReq extends GsonCollectionHttpRequest<List<CloudTrackerActivity>> {
        private final CloudTrackerActivitiesSync mSync;
        TrackerActivitiesReq(CloudTrackerActivitiesSync sync, String url) {
            super(mTracker, mSettings.getRequestQueue(), // HTTP Context
                    mActivitiesType, CloudTrackerGsonUtils.mGson, // Parser
                    Request.Method.GET, url, // Path
                    null, mResponseListener, mErrorListener); // Callbacks

            mSync = sync;

            // Set Basic Authentication Credentials
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /**
         * Volley runs this on its network thread, not the main thread. The cache writes, cursor
         * updates and chained requests in updateCache therefore all happen off the UI.
         */
        @Override
        protected Response<List<CloudTrackerActivity>> parseNetworkResponse(NetworkResponse response) {

            final String payload = parseNetworkResponseAsString(response);
            List<CloudTrackerActivity> list;

            // Any Gson failure becomes a ParseError for the error listener. The cache and cursor
            // are left untouched when that happens.
            try {
                list = CloudTrackerGsonUtils.mGson.fromJson(payload, mActivitiesType);
            } catch (Throwable e) {
                return Response.error(new ParseError(e));
            }

            // The listener receives only the activities that were not already cached, sorted
            // newest first. It never receives the raw page.
            list = updateCache(mTracker, list, mSync);

            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    // Stores the newly received activities (some of them might already be in cache)
    // and moves the sync cursor accordingly
    private List<CloudTrackerActivity> updateCache(final CloudTracker tracker, List<CloudTrackerActivity> activities, final CloudTrackerActivitiesSync sync) {

        final String serial = tracker.getSerial();
        // Already-cached entries are collected first and removed afterwards. Removing them inside
        // the for-each loop would throw ConcurrentModificationException.
        final List<CloudTrackerActivity> to_delete = new ArrayList<>();

        // Do not store what is already in cache
        for (final CloudTrackerActivity activity : activities) {
            // This runs one database query per activity, matching on serial and uuid.
            if (activity.isInCache()) {
                to_delete.add(activity);
            }
        }

        activities.removeAll(to_delete);
        // compareTo orders by datetime, so the reversed order puts the newest activity first and
        // the oldest last.
        Collections.sort(activities, Collections.reverseOrder());
        CloudTrackerActivity.saveInTx(activities);

        // If we did not get 2+ new activities from API, we may have reached a sync cursor,
        // where we already got what we need (received activities were already stored in cache)
        if (activities.size() > 1) {

            // We still have activities to fetch
            final CloudTrackerActivity latest = activities.get(0);
            // The oldest new activity becomes the cursor end and the upper bound of the next page.
            // A page with exactly one new activity is treated like an empty page and ends this
            // cursor.
            final CloudTrackerActivity oldest = activities.get(activities.size() - 1);

            // Update sync end date
            sync.setEnd(oldest.getDatetime());
            // The cursor is saved before the next page is requested. If the chain stops,
            // CloudTrackerActivitiesSync.last(serial) can still find it and resume from this
            // point.
            sync.save();

            // Trigger a new sync iteration
            mTracker.setActivitiesSyncInProgress(true);
            // If the server returns the boundary activity again, it is dropped as already cached
            // on the next pass.
            String url = mSettings.getTrackerActivitiesUrl(tracker, oldest.getDatetime());
            new TrackerActivitiesReq(sync, url).send();

        } else {
            Log.i(DTAG, "SYNC Cursor end - Checking for next activities...");
            // The finished cursor is deleted before the lookup. last(serial) orders by start
            // descending, so it would otherwise return this same cursor again.
            sync.delete();

            // Now we find the next sync
            CloudTrackerActivitiesSync next = CloudTrackerActivitiesSync.last(serial);

            // A remaining cursor belongs to an earlier run that stopped partway through. Fetching
            // continues from where that run stopped.
            if (next != null) {
                // Resume SYNC
                Log.i(DTAG, "SYNC resume: " + next);
                mTracker.setActivitiesSyncInProgress(true);
                String url = mSettings.getTrackerActivitiesUrl(tracker, next.getEnd());
                new TrackerActivitiesReq(next, url).send();
            } else {
                // End of SYNC
                Log.i(DTAG, "No more SYNC - Tracker activities SZ: " + (activities.size() + tracker.getActivitiesCount()));
                // This is the only place the in-progress flag is cleared.
                mTracker.setActivitiesSyncInProgress(false);
            }

        }

        return activities;
    }
}
