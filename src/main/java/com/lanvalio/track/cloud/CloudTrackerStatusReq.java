/*
 * Fetches a tracker's status from the cloud with GET, or updates it with PATCH when the
 * constructor is given a status. For an update, the body holds only the flagged fields and, when
 * both readings are valid, the raw battery values. send() tells the tracker's status cache which
 * kind of operation is starting before queueing the request. While parsing, the reply is tagged
 * with the tracker's serial; if its subscription has expired, a second GET fetches the
 * subscription URL, and only that request passes the status to the cache. Each successful response
 * posts a status-updated event, and errors from either request are recorded in the cache and
 * posted as fetch errors.
 */
package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;

import org.joda.time.DateTime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class CloudTrackerStatusReq {

    private static final String DTAG = "CloudTrackerStatusReq";

    private final boolean isUpdate;
    @Nullable
    private final String mBody;
    @Nonnull
    private final CloudTracker mTracker;
    @Nonnull
    private final CloudSettingsTracker mSettings;
    @Nonnull
    private final CloudEventDispatcher mDispatcher;

    CloudTrackerStatusReq(@Nonnull final CloudSettingsTracker settings,
                          @Nonnull final CloudEventDispatcher dispatcher,
                          @Nonnull final CloudTracker tracker) {
        this(settings, dispatcher, tracker, null);
    }

    CloudTrackerStatusReq(@Nonnull final CloudSettingsTracker settings,
                          @Nonnull final CloudEventDispatcher dispatcher,
                          @Nonnull final CloudTracker tracker,
                          @Nullable final CloudTrackerStatus status) {
        // A null status means a plain fetch; there is no separate flag argument.
        isUpdate = (status != null);
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;

        if (isUpdate) {
            // Each value stays null unless its flag is set, so the body carries only flagged
            // fields when the Gson instance leaves out nulls.
            Boolean lost = status.shouldSerializeLost() ? status.isLost() : null;
            Long beginDate = status.shouldSerializeBeginDate() ? status.getBeginDate() : null;
            Boolean installing = status.shouldSerializeInstalling() ? status.isInstalling() : null;
            Integer batteryVoltage = null;
            Integer batteryTemperature = null;

            // Voltage and temperature are sent together or not at all. For example, a voltage of 0
            // sends neither.
            if (status.hasValidRawBattery()) {
                batteryVoltage = status.getBatteryVoltage();
                batteryTemperature = status.getBatteryTemperature();
            }

            final UpdateReqFormat body = new UpdateReqFormat(
                    beginDate, batteryVoltage, batteryTemperature, lost, installing);
            // The body is built with the settings' Gson, while replies are parsed with
            // CloudTrackerGsonUtils.mGson.
            mBody = mSettings.getGson().toJson(body);
        } else {
            mBody = null;
        }
    }

    void send() {
        CloudTrackerStatusCache statusCache = mTracker.getStatusCache();

        // The cache learns which operation has started before the request is queued. The matching
        // sent/fetched call comes from a parse step, and the error call from mErrorListener.
        if (isUpdate) {
            statusCache.sending();
        } else {
            statusCache.fetching();
        }

        new TrackerStatusReq().send();
    }

    //region HttpRequest overrides

    private final Listener<SubscriptionUrl> mResponseSubscriptionListener
            = new Listener<SubscriptionUrl>() {
        @Override
        public void onResponse(@Nonnull final SubscriptionUrl response) {
            Log.i(DTAG,
                    "[" + mTracker.computeMacAddress() + "] Subscription url -> " + response.url);
            // In the expired-subscription path this is a second status-updated event; the first
            // one comes from mResponseListener for the status reply itself.
            mDispatcher.postTrackerStatusUpdated(mTracker);
        }
    };

    private final Listener<CloudTrackerStatus> mResponseListener
            = new Listener<CloudTrackerStatus>() {
        @Override
        public void onResponse(@Nonnull final CloudTrackerStatus response) {
            Log.i(DTAG, "Tracker status " + (isUpdate ? "updated " : "fetched ") + response);
            mDispatcher.postTrackerStatusUpdated(mTracker);
        }
    };

    private final ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(@Nonnull final VolleyError error) {
            Log.w(DTAG, "Tracker status error: " + error);
            Log.w(DTAG, "Tracker status error Body: " + ErrorUtil.dumpServerErrorBody(error));
            // This listener serves both the status request and the subscription URL request, so a
            // failure in either one ends the cache operation with an error.
            mTracker.getStatusCache().error(error);
            mDispatcher.postTrackerStatusFetchError(mTracker, error);
        }
    };

    private class TrackerStatusReq extends GsonHttpRequest<CloudTrackerStatus> {
        TrackerStatusReq() {
            // The method follows the constructor's choice: PATCH with the built body for an
            // update, GET with a null body for a fetch.
            super(mTracker, mSettings.getRequestQueue(), CloudTrackerStatus.class,
                    isUpdate ? Method.PATCH : Method.GET, mSettings.getTrackerStatusUrl(mTracker),
                    mBody, mResponseListener, mErrorListener);
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        @Nonnull
        protected Response<CloudTrackerStatus> parseNetworkResponse(
                @Nonnull NetworkResponse response) {
            String string = parseNetworkResponseAsString(response);
            CloudTrackerStatus status;

            try {
                // Any parse failure becomes a ParseError, which Volley delivers to mErrorListener,
                // so the cache still receives error().
                status = CloudTrackerGsonUtils.mGson.fromJson(string, CloudTrackerStatus.class);
            } catch (Throwable ex) {
                return Response.error(new ParseError(ex));
            }

            // The serial comes from the tracker, not the reply. The cache uses it to find or
            // create the stored row when it has none loaded.
            status.setTracker(mTracker.getSerial());
            // Volley runs this on a network worker thread, so the cache is updated there, not on
            // the listener's thread.
            if (status.hasSubscriptionExpired()) {
                // For an expired subscription the cache update is deferred until the URL arrives.
                // mResponseListener still fires for this status reply.
                new TrackerSubscriptionUrlReq(status).send();
            } else {
                CloudTrackerStatusCache statusCache = mTracker.getStatusCache();
                if (isUpdate) {
                    statusCache.sent(status);
                } else {
                    statusCache.fetched(status);
                }
            }

            return Response.success(status, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private final class TrackerSubscriptionUrlReq extends
            GsonHttpRequest<SubscriptionUrl> {

        /**
         * The parsed status is held until the URL is known, then attached and passed to the cache.
         */
        private final CloudTrackerStatus status;

        TrackerSubscriptionUrlReq(final CloudTrackerStatus status) {
            super(mTracker, mSettings.getRequestQueue(), SubscriptionUrl.class,
                    Method.GET, mSettings.getTrackerSubscriptionUrl(mTracker),
                    null, mResponseSubscriptionListener, mErrorListener);

            this.status = status;
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        @Nonnull
        protected Response<SubscriptionUrl> parseNetworkResponse(
                @Nonnull final NetworkResponse response) {
            String string = parseNetworkResponseAsString(response);
            SubscriptionUrl subscriptionUrl;

            try {
                subscriptionUrl = CloudTrackerGsonUtils.
                        mGson.fromJson(string, SubscriptionUrl.class);
            } catch (Throwable ex) {
                return Response.error(new ParseError(ex));
            }

            status.setSubscriptionUrl(subscriptionUrl.url);

            CloudTrackerStatusCache statusCache = mTracker.getStatusCache();
            // isUpdate belongs to the outer request, so the deferred status takes the same sent or
            // fetched path that an immediate one would.
            if (isUpdate) {
                statusCache.sent(status);
            } else {
                statusCache.fetched(status);
            }

            return Response.success(subscriptionUrl, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @SuppressWarnings("unused")
    private static class UpdateReqFormat
    {
        private final Boolean lost;
        private final String begin_date;
        private final Boolean installing;
        private final Integer battery_voltage;
        private final Integer battery_temperature;

        UpdateReqFormat(final Long beginDate, Integer batteryVoltage, Integer  batteryTemperature,
                        Boolean lost, Boolean installing) {
            this.lost = lost;
            // Epoch milliseconds become an ISO 8601 string through Joda DateTime, with the
            // device's default time-zone offset.
            this.begin_date = beginDate == null ? null : new DateTime(beginDate).toString();
            this.installing = installing;
            this.battery_voltage = batteryVoltage;
            this.battery_temperature = batteryTemperature;
        }
    }

    private static class SubscriptionUrl
    {
        /**
         * Filled by Gson from the reply's "url" key; it stays null if the reply omits it.
         */
        private String url = null;

        SubscriptionUrl() {}
    }

    //endregion HttpRequest overrides
}
