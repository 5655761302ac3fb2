/*
 * Relays a network packet received from a tracker to the cloud, attaching the phone's recent
 * location when one is known, and acknowledges the packet back to the tracker. handleReceived
 * builds a packet record and attaches a location found near the current time. It then hands the
 * record to the trackers manager. When the manager reports it was not sent, a negative ack goes
 * straight back to the tracker. Upload outcomes arrive later through handleUploadResponse, which
 * forwards them as acks. One lazily created instance holds the shared trackers manager and
 * location provider.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;

import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;
import com.lanvalio.track.cloud.CloudTrackersManager;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

public class TrackerNetworkPacketHandler {
    private static final String DTAG = "TrackerNetworkPacketHandler";
    /**
     * Equals 300000 ms; passed as the tolerance around now when looking up a stored phone
     * location.
     */
    private static final long LOCATION_TIMESTAMP_TOLERANCE = 5 * 60 * 1000L; // 5 min in milliseconds

    private static TrackerNetworkPacketHandler instance = null;

    @Nonnull
    private final CloudTrackersManager mTrackersManager;
    @Nonnull
    private final BackgroundLocationProvider mLocationProvider;

    //==============================================================================================
    // Singleton instantiation
    //==============================================================================================
    private TrackerNetworkPacketHandler(@Nonnull Context context) {
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mLocationProvider = BackgroundLocationProvider.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context of the first
     * call is the one used, and later contexts are ignored.
     */
    public static synchronized TrackerNetworkPacketHandler getInstance(@Nonnull Context context) {
        if (instance == null) {
            instance = new TrackerNetworkPacketHandler(context);
        }
        return instance;
    }

    //==============================================================================================
    // Interface
    //==============================================================================================

    public void handleReceived(@Nonnull TrackerControllerImplementer trackerController,
                               @Nonnull CloudTracker cloudTracker, int dataType,
                               byte[] packetId, byte[] data) {
        final String mac = cloudTracker.computeMacAddress();
        Log.i(DTAG, "Request to handle network packet notification from " + mac);

        final long now = DateTime.now().getMillis();
        final Optional<BackgroundPhoneLocationRecord> recordOpt = mLocationProvider.getLocationAt(now, LOCATION_TIMESTAMP_TOLERANCE);

        CloudTrackerNetworkPacketRecord networkPacketRecord = CloudTrackerNetworkPacketRecord.record(mac, dataType, packetId, data);

        // The record is saved locally only in this branch, together with its latitude, longitude
        // and precision.
        if (recordOpt.isPresent()) {
            Log.i(DTAG, "Location available...");
            final BackgroundPhoneLocationRecord record = recordOpt.get();

            networkPacketRecord
                    .setLocation(record.getLatitude(), record.getLongitude(), record.getPrecision())
                    .save();
        } else {
            Log.i(DTAG, "Location not available...");
        }

        boolean sent = mTrackersManager.sendTrackerBleData(cloudTracker, networkPacketRecord);
        // When sending fails up front the tracker gets a negative ack at once; otherwise the ack
        // waits for handleUploadResponse.
        if (!sent) {
            trackerController.sendNetworkPacketAck(mac, packetId, false);
        }
    }

    public void handleUploadResponse(@Nonnull TrackerControllerImplementer trackerController,
                                     CloudTrackerNetworkPacketRecord record, boolean sent) {
        byte[] packetId = record.getPacketId();
        handleUploadResponse(trackerController, record.getMac(), packetId, sent);
    }

    public void handleUploadResponse(@Nonnull TrackerControllerImplementer trackerController,
                                     @Nonnull String mac,
                                     byte[] packetId, boolean sent) {
        Log.i(DTAG, "Request to handle network packet notification upload response for " + mac);
        // A null or zero-length packet id has nothing to acknowledge, so no ack is sent.
        if (null != packetId && packetId.length > 0) {
            trackerController.sendNetworkPacketAck(mac, packetId, sent);
        }
    }

}
