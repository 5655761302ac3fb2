/*
 * Uploads a batch of locally stored background locations to the tracker's points endpoint as one
 * authenticated POST. The constructor converts each stored location into a phone point with UTC
 * time and serializes the list to JSON once; send() then builds the request from that body. When a
 * response reaches parsing, the stored locations are deleted from the local database in one
 * transaction before the reply list is parsed, so a later upload does not send them again.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;
import com.lanvalio.track.bluetooth.BackgroundTrackerLocationPlanned;

import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Cloud API utility class for sending tracker locations.
 */
final class CloudTrackerLocationsSendReq {

    private static final String DTAG = "CloudTrackerLocationsSendReq";

    /**
     * Gson needs this captured generic type to write and read the element type of the list, which
     * a plain List.class would lose.
     */
    private static final Type mType = new TypeToken<List<CloudTrackerPointPhone>>() { }.getType();

    private final String mBody;
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final List<BackgroundTrackerLocationPlanned> mLocations;

    /**
     * Maps one stored location to the wire format: precision becomes accuracy, the local date-time
     * is converted to UTC, and the source is always "tracker". A null element maps to null.
     */
    private static final Function<BackgroundTrackerLocationPlanned, CloudTrackerPointPhone> BackgroundTransform =
            new Function<BackgroundTrackerLocationPlanned, CloudTrackerPointPhone>() {

                @Override
                public @Nullable CloudTrackerPointPhone apply(@Nullable BackgroundTrackerLocationPlanned loc) {
                    if (loc == null) {
                        return null;
                    }
                    final double latitude = loc.getLatitude();
                    final double longitude = loc.getLongitude();
                    final double accuracy = loc.getPrecision();
                    final DateTime date = loc.getDateTime().toDateTime(DateTimeZone.UTC);
                    return new CloudTrackerPointPhone(latitude, longitude, accuracy, date, "tracker");
                }
            };

    CloudTrackerLocationsSendReq(CloudSettingsTracker settings, CloudTracker tracker,
                              List<BackgroundTrackerLocationPlanned> locations) {
        final FluentIterable<BackgroundTrackerLocationPlanned> iterable = FluentIterable.from(locations);
        // The body is built once here, so later changes to the locations list do not alter what is
        // sent, though the deletion after the reply uses the list as it is at that time.
        mBody = GsonUtils.mGson.toJson(iterable.transform(BackgroundTransform).toList(), mType);
        mTracker = tracker;
        mLocations = locations;
        mSettings = settings;
    }

    /**
     * Failures are only logged; nothing here deletes the stored locations, so they remain for a
     * later upload.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while sending locations " + error);
        }
    };

    /**
     * Only logs; the local rows were already removed in parseNetworkResponse by the time this
     * runs.
     */
    private Response.Listener<List<CloudTrackerPointPhone>> mResponseListener =
            new Response.Listener<List<CloudTrackerPointPhone>>() {

            @Override
            public void onResponse(List<CloudTrackerPointPhone> response) {
                Log.i(DTAG, "Successfully sent locations SZ: " + mLocations.size() + " for " + mTracker);
            }
        };

    void send() {
        new TrackerLocationsSendReq().send();
    }

    private class TrackerLocationsSendReq extends GsonCollectionHttpRequest<List<CloudTrackerPointPhone>> {

        @SuppressWarnings("ConstantConditions")
        TrackerLocationsSendReq() {
            super(mTracker, mSettings.getRequestQueue(), mType, CloudTrackerGsonUtils.mGson, Request.Method.POST,
                    mSettings.getTrackerPointsUrl(mTracker), mBody, mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<List<CloudTrackerPointPhone>> parseNetworkResponse(NetworkResponse response) {
            // Deleting here, before super parses the body, means the rows are removed once a
            // response arrives, whether or not its body then parses.
            if (mLocations != null) {
                Log.i(DTAG, "Deleting synced background locations for " + mTracker);
                BackgroundTrackerLocationPlanned.deleteInTx(mLocations);
            }
            return super.parseNetworkResponse(response);
        }
    }

}
