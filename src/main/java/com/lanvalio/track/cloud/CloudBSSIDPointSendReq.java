package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Posts a batch of points as one JSON body and, on success, mirrors them into a local table kept
 * around 100 rows.
 */
class CloudBSSIDPointSendReq {

    private static final String DTAG = "CloudBSSIDPointSendReq";
    /**
     * TypeToken keeps the generic List element type for Gson.
     */
    private static final Type mType = new TypeToken<List<CloudBSSIDPoint>>() {}.getType();

    /** Every BSSID point send will be cached locally. */
    private static final int CACHE_SIZE_MAX = 100;

    private Object mTag = null;
    private final String mBody;
    private final CloudEventDispatcher mDispatcher;
    private final CloudSettingsTracker mSettings;
    /** Need to hold a reference of sent BSSIDS, it is given as response after HTTP access. */
    private final List<CloudBSSIDPoint> mBSSIDS;

    /** On sent the points are dispatched to listeners. */
    private final Response.Listener<List<CloudBSSIDPoint>> mResponseListener = new Response.Listener<List<CloudBSSIDPoint>>() {
        @Override
        public void onResponse(List<CloudBSSIDPoint> sent) {
            Log.i(DTAG, "Successfully sent " + mBody);
            mDispatcher.postCloudBSSIDPointSent(mTag, sent);
        }
    };

    /** Errors are only logged. */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while sending BSSIDS " + mBody);
        }
    };

    CloudBSSIDPointSendReq(CloudSettingsTracker settings,
                           CloudEventDispatcher dispatcher,
                           List<CloudBSSIDPoint> bssids) {
        // The body is serialized once here; the same list instance is kept and is what gets cached
        // and returned.
        mBody = GsonUtils.mGson.toJson(bssids);
        mBSSIDS = bssids;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    CloudBSSIDPointSendReq setTag(Object tag) {
        mTag = tag;
        return this;
    }

    void send() {
        new BSSIDSendReq().send();
    }

    /** We send multiple BSSID at a time to reduce http requests. */
    private class BSSIDSendReq extends GsonCollectionHttpRequest<List<CloudBSSIDPoint>> {

        BSSIDSendReq() {
            // Without an explicit tag, this outer object serves as the request tag.
            super(null == mTag ? CloudBSSIDPointSendReq.this : mTag,
                    mSettings.getRequestQueue(), mType, CloudTrackerGsonUtils.mGson, Request.Method.POST,
                    mSettings.getBSSIDPointUrl(), mBody,
                    mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        /**
         * BSSID cache policy. We aim to cap the DB at a given size.
         */
        @Override
        protected Response<List<CloudBSSIDPoint>> parseNetworkResponse(NetworkResponse response) {
            // ensure cache first
            if(CloudBSSIDPoint.count() + mBSSIDS.size() > CACHE_SIZE_MAX) {
                // load "n" items with oldest ts to evict from cache
                List<CloudBSSIDPoint> evicted = CloudBSSIDPoint.listAll(false, mBSSIDS.size());
                // Evicts as many of the oldest rows as the batch holds, e.g. 95 cached + 10 sent
                // exceeds 100, so the 10 oldest go and 95 remain after saving.
                Log.i(DTAG, "Cache maintenance evicted " + evicted);
                CloudBSSIDPoint.deleteInTx(evicted);
            }

            // drop stale cached copies of the sent points
            for(CloudBSSIDPoint bssid : mBSSIDS) {
                // Removes the first earlier copy of the same bssid so the fresh point replaces it.
                CloudBSSIDPoint cache = bssid.getCache();
                if(null != cache)
                    cache.delete();
            }

            // refresh saved
            CloudBSSIDPoint.saveInTx(mBSSIDS);
            // The server body is not parsed; the sent list is returned as the result.
            return Response.success(mBSSIDS, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
