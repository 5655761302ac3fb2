/*
 * Fetches a tracker's key pair from the cloud with an authenticated GET and stores it locally
 * while the reply is parsed, before the success listener runs. A request is built either for a
 * known tracker object or for a bare tracker ID plus serial number. Which of these was given
 * decides the URL, how the returned keys are tagged and which dispatcher overload reports success.
 * On parse, any stored keys for the serial are deleted and replaced by a new record holding both
 * keys after RSA encryption through the crypto manager.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;
import com.lanvalio.appkit.security.CryptoManager;

/**
 * Cloud API utility class for fetching tracker keys.
 */
final class CloudTrackerKeysReq {

    private static final String DTAG = "CloudTrackerKeysReq";

    private final String mUrl;
    private final CloudTracker mTracker;
    private final String mTrackerID;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    /**
     * Picks the dispatcher overload by whether the request was made for a tracker object or for an
     * ID.
     */
    private final Response.Listener<CloudTrackerKeys> mResponseListener = new Response.Listener<CloudTrackerKeys>() {
        @Override
        public void onResponse(CloudTrackerKeys response) {
            Log.i(DTAG, "Successfully fetched " + response);
            if (mTracker != null) {
                mDispatcher.postTrackerKeysFetched(mTracker, response);
            }
            else {
                mDispatcher.postTrackerKeysFetched(mTrackerID, response);
            }
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, " Key fetch error: " + error);
            mDispatcher.postTrackerKeysFetchError(mTracker, error);
        }
    };

    /**
     * When tracker is non-null it decides the URL and serialNumber is not read; the tracker
     * constructor passes null and -1 for the unused ID and serial.
     */
    private CloudTrackerKeysReq(CloudSettingsTracker settings,
                                CloudEventDispatcher dispatcher,
                                CloudTracker tracker,
                                String trackerID,
                                long serialNumber) {
        mTracker = tracker;
        mTrackerID = trackerID;
        mSettings = settings;
        mDispatcher = dispatcher;
        if (tracker != null) {
            mUrl = settings.getTrackerKeysUrl(tracker);
        }
        else {
            mUrl = settings.getTrackerKeysUrl(serialNumber);
        }
    }

    CloudTrackerKeysReq(CloudSettingsTracker settings,
                        CloudEventDispatcher dispatcher,
                        CloudTracker tracker) {
        this(settings, dispatcher, tracker, null, -1);
    }

    CloudTrackerKeysReq(CloudSettingsTracker settings,
                        CloudEventDispatcher dispatcher,
                        String trackerID,
                        long serialNumber) {
        this(settings, dispatcher, null, trackerID, serialNumber);
    }

    /**
     * Builds a new inner request from the fields set at construction and sends it; each call makes
     * a separate fetch.
     */
    void send() {
        new TrackerKeysReq().send();
    }

    private class TrackerKeysReq extends GsonHttpRequest<CloudTrackerKeys> {

        @SuppressWarnings("ConstantConditions")
        TrackerKeysReq() {
            // mTracker is null for ID-based requests and is passed to the superclass as given.
            super(mTracker, mSettings.getRequestQueue(), CloudTrackerKeys.class, Request.Method.GET,
                    mUrl, null, mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<CloudTrackerKeys> parseNetworkResponse(NetworkResponse response) {
            final String text = parseNetworkResponseAsString(response);
            final CloudTrackerKeys keys;
            try {
                keys = CloudTrackerGsonUtils.mGson.fromJson(text, CloudTrackerKeys.class);
            }
            catch (Throwable t) {
                return Response.error(new ParseError(t));
            }
            // For a tracker object, the keys are tagged with its serial and also handed to the
            // tracker. For an ID request the tag is set only when the ID is non-empty; otherwise
            // the tracker value parsed from the JSON is kept.
            if (mTracker != null) {
                keys.setTracker(mTracker.getSerial());
                mTracker.setSignKeys(keys);
            }
            else {
                if ((mTrackerID != null) && !mTrackerID.isEmpty()) {
                    keys.setTracker(mTrackerID);
                }
            }
            CryptoManager manager = mSettings.getCryptoManager();
            final String serial = keys.getTracker();
            // Old rows are removed before saving, so get() on this serial finds only the newly
            // fetched pair.
            CloudTrackerKeysRecord.deleteAll(serial);
            // Both keys are RSA-encrypted before storage. setKeys stores nothing if either
            // encrypted result is null or empty, but the new record is saved either way.
            byte[] pubK = manager.rsaEncrypt(keys.getPublicKey());
            byte[] priK = manager.rsaEncrypt(keys.getPrivateKey());
            (new CloudTrackerKeysRecord()).setKeys(serial, priK, pubK, keys.getCreated()).save();
            return Response.success(keys, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
