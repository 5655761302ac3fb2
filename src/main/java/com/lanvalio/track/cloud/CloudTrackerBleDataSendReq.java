/*
 * Uploads one stored BLE network packet record to the cloud as a JSON POST holding the record's
 * link type, hex payload and, when present, its location. The body is serialized once in the
 * constructor, and send() builds an authenticated request to a URL that does not depend on the
 * tracker. On success the record is deleted and a sent event is posted; on error the record is
 * left stored and an error event is posted.
 */
package com.lanvalio.track.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

/**
 * Upload data stored in ble packet buffers.
 */
class CloudTrackerBleDataSendReq {
    private static final String DTAG = "CloudTrackerBleDataSendReq";

    private final String mBody;
    private final CloudTracker mTracker;
    private final CloudTrackerNetworkPacketRecord mPacket;
    private final CloudEventDispatcher mDispatcher;
    private final CloudSettingsTracker mSettings;

    private final Response.Listener<String> mResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Successfully sent Ble packet from " + mTracker);
            // Deleting only after the server accepted the upload means a failed send keeps the
            // record; the delete happens before listeners hear of the success.
            mPacket.delete();
            mDispatcher.postTrackerBleDataSent(mTracker, mPacket);
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i(DTAG, "Error while sending ble packet: " + error);
            // Unlike the success path, this event carries the packet instead of the VolleyError,
            // and the record is not deleted.
            mDispatcher.postTrackerBleDataSendError(mTracker, mPacket);
        }
    };

    void send() {
        new TrackerBleDataSendReq().send();
    }

    /**
     * To send ble buffer data to cloud.
     *
     * @param settings   Used to get the request queue, build URL for request and retrieve credentials
     * @param dispatcher Used to post a success or an error event
     * @param tracker    Tracker to which the buffer belongs
     * @param packet     The ble data to send
     */
    CloudTrackerBleDataSendReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher, CloudTracker tracker, CloudTrackerNetworkPacketRecord packet) {
        mPacket = packet;
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
        // Payload and location are copied from the record now, so the body stays as it was even if
        // the record changes before sending.
        mBody = mSettings.getGson().toJson(new ReqFormat(packet), ReqFormat.class);
    }

    private final class TrackerBleDataSendReq extends GsonHttpRequest<String> {

        private TrackerBleDataSendReq() {
            super(mTracker, mSettings.getRequestQueue(), String.class, Method.POST
                , mSettings.getTrackerBleDataUrl(), mBody, mResponseListener, mErrorListener);
            super.setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }
    }

    private static class ReqFormat {
        private final int type;
        private final String payload_hex;
        private final Location location;

        /**
         * type takes the record's link value, and location stays null when the record reports no
         * location.
         */
        private ReqFormat(CloudTrackerNetworkPacketRecord packet) {
            this.type = packet.getLink();
            this.payload_hex = packet.getPayload();
            if (packet.hasLocation()) {
                final double lat = packet.getLatitude();
                final double lng = packet.getLongitude();
                final double acc = packet.getPrecision();
                this.location = new Location(lat, lng, acc);
            } else {
                this.location = null;
            }
        }

        private static class Location {
            private final double lat;
            private final double lng;
            private final long precision;

            private Location(double lat, double lng, double accuracy) {
                this.lat = lat;
                this.lng = lng;
                // Accuracy is rounded to the nearest whole number, so 12.5 becomes 13 and 12.4
                // becomes 12.
                this.precision = Math.round(accuracy);
            }
        }
    }
}
