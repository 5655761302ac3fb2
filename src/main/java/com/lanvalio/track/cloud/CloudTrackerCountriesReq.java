/*
 * Fetches the list of countries available to a tracker, identified by serial and hardware
 * revision, and feeds the result into a CloudTrackerCountries cache. send() marks the cache as
 * fetching and enqueues an authenticated GET. parseNetworkResponse decodes the JSON array with the
 * shared CloudTrackerGsonUtils Gson and hands it to the cache as fetched. Failures reach the cache
 * through error().
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

class CloudTrackerCountriesReq {

    private static final String DTAG = "CloudTrackerCountriesReq";

    /**
     * Only logs; the cache has already been updated in parseNetworkResponse by the time this runs.
     */
    private final Response.Listener<List<CloudTrackerCountry>> mResponseListener =
            new Response.Listener<List<CloudTrackerCountry>>() {
                @Override
                public void onResponse(List<CloudTrackerCountry> response) {
                    Log.i(DTAG, "Fetched Countries SZ " + response.size());
                }
            };

    private final Response.ErrorListener mErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.i(DTAG, "Error while fetching tracker countries: " + error);
                    mCountries.error(error);
                }
            };

    //
    // Pending request parameters
    //
    private final String mSerial, mHwRevision;
    private final CloudSettingsTracker mSettings;
    private CloudTrackerCountries mCountries;

    /**
     * Captures the generic List<CloudTrackerCountry> type, which a class literal cannot express,
     * so Gson builds country objects for the elements.
     */
    private static final Type mType = new TypeToken<List<CloudTrackerCountry>>() {}.getType();

    CloudTrackerCountriesReq(CloudSettingsTracker settings, CloudTrackerCountries countries,
                             String serial, String hwRevision) {
        mSerial      = serial;
        mHwRevision  = hwRevision;
        mSettings    = settings;
        mCountries   = countries;
    }

    /**
     * Fetch the tracker countries
     */
    void send() {

        mCountries.fetching();
        (new TrackerCountriesReq()).send();
    }

    private class TrackerCountriesReq extends GsonCollectionHttpRequest<List<CloudTrackerCountry>> {

        TrackerCountriesReq() {
            super(DTAG,
                    mSettings.getRequestQueue(),
                    mType,
                    CloudTrackerGsonUtils.mGson,
                    Method.GET,
                    mSettings.getTrackerCountriesUrl(mSerial, mHwRevision),
                    null,
                    mResponseListener,
                    mErrorListener);

            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<List<CloudTrackerCountry>> parseNetworkResponse(NetworkResponse response) {

            final String body = parseNetworkResponseAsString(response);
            List<CloudTrackerCountry> result;
            try {
                // Any decoding failure becomes a ParseError, which Volley delivers to
                // mErrorListener, so the cache gets error() instead of fetched().
                result = CloudTrackerGsonUtils.mGson.fromJson(body, mType);

            } catch (Throwable t) {
                return Response.error(new ParseError(t));
            }

            // Stored before the success is returned, so the cache holds the new list when
            // mResponseListener runs.
            mCountries.fetched(result);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
