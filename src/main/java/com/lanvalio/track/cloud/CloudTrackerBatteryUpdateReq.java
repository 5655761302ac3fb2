package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.MoreObjects;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

import javax.annotation.Nonnull;

/**
 * Tracker Battery update request sends the battery status of a tracker to the cloud.
 */
class CloudTrackerBatteryUpdateReq {

    private static final String DTAG = "CloudTrackerBatteryUpdateReq";

    private final String mBody;
    /**
     * Kept only so send() can log the values being sent.
     */
    private final ReqFormat mBatteryStatus;
    private final CloudTracker mTracker;
    private final CloudEventDispatcher mDispatcher;
    private final CloudSettingsTracker mSettings;

    /**
     * On Success, the tracker status update is posted.
     */
    private final Response.Listener<RespFormat> mResponseListener = new Response.Listener<RespFormat>() {

        @Override
        public void onResponse(RespFormat updated) {
            Log.i(DTAG, "Tracker battery updated " + updated);
            // Status update is posted
            mDispatcher.postTrackerStatusUpdated(mTracker);
        }
    };

    /**
     * On Error, a tracker status fetch error is posted.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Tracker battery update error: " + error);
            // Status fetch error is posted
            mDispatcher.postTrackerStatusFetchError(mTracker, error);
        }
    };

    /**
     * To send tracker battery update request.
     *
     * @param settings           Used to get the request queue, build URL for request and retrieve credentials
     * @param dispatcher         Used to post a success or failure event
     * @param tracker            The tracker to perform the action on
     * @param batteryVoltage     battery voltage data on tracker
     * @param batteryTemperature battery temperature data on tracker
     * @param charging           charging info on tracker
     */
    CloudTrackerBatteryUpdateReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker
        , int batteryVoltage, int batteryTemperature, Boolean charging) {
        mBatteryStatus = new ReqFormat(batteryVoltage, batteryTemperature, charging);
        // The body is serialized once here with the settings' Gson. The response is parsed with
        // CloudTrackerGsonUtils.mGson instead, so the two can be configured differently.
        mBody = settings.getGson().toJson(mBatteryStatus, ReqFormat.class);
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    void send() {
        Log.i(DTAG, "Sending Battery status -> " + mBatteryStatus);
        // Mark the status cache as sending
        mTracker.getStatusCache().sending();
        new TrackerBatteryUpdateReq().send();
    }

    private class TrackerBatteryUpdateReq extends GsonHttpRequest<RespFormat> {

        TrackerBatteryUpdateReq() {
            // PATCH sends only the battery fields to the tracker's status URL.
            super(mTracker, mSettings.getRequestQueue(), RespFormat.class, Method.PATCH
                , mSettings.getTrackerStatusUrl(mTracker), mBody, mResponseListener, mErrorListener);
            super.setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<RespFormat> parseNetworkResponse(NetworkResponse response) {
            final String json = parseNetworkResponseAsString(response);
            RespFormat updated;
            try {
                updated = CloudTrackerGsonUtils.mGson.fromJson(json, RespFormat.class);
            } catch (Throwable e) {
                return Response.error(new ParseError(e));
            }
            // The tracker's status object is changed in place on Volley's worker thread, then
            // handed to the cache.
            CloudTrackerStatus status = mTracker.getStatus();
            // Gson calls the no-arg constructor and overwrites only the keys present in the
            // response. A reply without "battery", such as {}, leaves -1 here.
            status.setBattery(updated.getBattery());
            // Update tracker status cache
            mTracker.getStatusCache().sent(status);
            return Response.success(updated, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private static class RespFormat {
        private final int battery;

        RespFormat() {
            battery = -1;
        }

        int getBattery() {
            return this.battery;
        }

        @Nonnull
        @Override
        public String toString() {
            // The battery value is labeled "percent" in the log output.
            return MoreObjects.toStringHelper("Battery")
                .add("percent", battery)
                .toString();
        }
    }

    /**
     * Gson writes the field names as JSON keys: charging, battery_temperature, battery_voltage.
     * charging is a Boolean object and may be null.
     */
    private static class ReqFormat {
        private final Boolean charging;
        private final int battery_temperature;
        private final int battery_voltage;

        ReqFormat(int voltage, int temperature, Boolean charging) {
            this.charging = charging;
            this.battery_voltage = voltage;
            this.battery_temperature = temperature;
        }

        @Nonnull
        @Override
        public String toString() {
            return MoreObjects.toStringHelper("Battery")
                .add("charging", charging)
                .add("temperature", battery_temperature)
                .add("voltage", battery_voltage)
                .toString();
        }
    }
}
