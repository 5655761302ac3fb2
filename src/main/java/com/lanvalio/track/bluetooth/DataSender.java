/*
 * Runs the upload pass on its own looper. Every message, whatever its content, triggers onSend,
 * which loads all stored phone fixes once and, for each known tracker, fills pending location
 * requests and network packets with the first fix close enough in time before uploading them.
 * Location requests are matched within two minutes and packets within five. After all trackers are
 * handled, phone fixes older than 15 days are deleted.
 */
package com.lanvalio.track.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class DataSender
    extends Handler
{
    private static final String DTAG = "DataSender";
    private final CloudTrackersManager mTrackersManager;
    /**
     * Five minutes in milliseconds, 300,000; the half-width of the window used to match a packet
     * to a phone fix.
     */
    private final static long NETWORK_PACKET_LOCATION_TOLERANCE = 5 * 60 * 1000;

    DataSender(Looper looper, CloudTrackersManager trackersManager)
    {
        super(looper);
        mTrackersManager = trackersManager;
    }

    @Override
    public void handleMessage(@Nonnull Message msg)
    {
        onSend();
    }

    /**
     * Posts an empty message with what set to 0; handleMessage ignores the content, so posting
     * several times queues several full passes.
     */
    synchronized void postSend()
    {
        sendEmptyMessage(0);
    }

    private void onSend()
    {
        // Load locations records
        final FluentIterable<BackgroundPhoneLocationRecord> backgroundLocations = BackgroundPhoneLocationRecord.listAll();
        if (backgroundLocations.isEmpty())
        {
            Log.i(DTAG, "Background locations source is empty for the moment...");
        }
        for (final CloudTracker tracker : this.mTrackersManager.getTrackers())
        {
            // Location matching is skipped when there are no phone fixes, but packets are still
            // processed, and sendNetworkPacketsFor uploads them even when none gets a position.
            if (!backgroundLocations.isEmpty())
            {
                sendLocationsFor(tracker, backgroundLocations);
            }
            sendNetworkPacketsFor(tracker, backgroundLocations);
        }
        // Pruning runs after matching, so fixes older than 15 days were still available to this
        // pass; a pass on day 20 deletes fixes from before day 5.
        final long deleteLimit = DateTime.now()
                                         .minusDays(BACKGROUND_DATA_DAYS_DELETE_LIMIT)
                                         .getMillis();
        BackgroundPhoneLocationRecord.deleteOlderThan(deleteLimit);
    }

    private void sendLocationsFor(final CloudTracker tracker, final FluentIterable<BackgroundPhoneLocationRecord> backgroundLocations)
    {
        final String trackerMac = tracker.computeMacAddress();
        final List<BackgroundTrackerLocationPlanned> locationRequests = BackgroundTrackerLocationPlanned.listAll(trackerMac);
        if (locationRequests.isEmpty())
        {
            Log.i(DTAG, "No background location request from " + trackerMac);
            return;
        }
        // Requests that already have a position are skipped here but still included in the upload
        // below, so previously matched requests are sent again on each pass.
        for (final BackgroundTrackerLocationPlanned request : locationRequests)
        {
            if (request.hasLocation())
            {
                continue;
            }
            final long timestamp = request.getTimestamp();
            final Predicate<BackgroundPhoneLocationRecord> locationPredicate = new Predicate<BackgroundPhoneLocationRecord>()
            {
                @Override
                public boolean apply(@Nullable BackgroundPhoneLocationRecord phoneLocation)
                {
                    return null != phoneLocation && phoneLocation.containsTimestamp(timestamp);
                }
            };
            // Because the fixes are ordered oldest first, the earliest fix within plus or minus
            // two minutes wins, not the closest; for a request at 10:00:00, fixes at 9:58:30 and
            // 10:00:10 both match and 9:58:30 is chosen.
            final Optional<BackgroundPhoneLocationRecord> maybeMatch = backgroundLocations.firstMatch(locationPredicate);
            if (!maybeMatch.isPresent())
            {
                continue;
            }
            final BackgroundPhoneLocationRecord match = maybeMatch.get();
            request.setLocation(match.getLatitude(), match.getLongitude(), match.getPrecision());
            // Saved at once, so a later pass sees the request as located even if the upload fails.
            request.save();
        }
        final List<BackgroundTrackerLocationPlanned> locations = FluentIterable.from(locationRequests)
                                                                               .filter(BackgroundTrackerLocationPlanned.HasLocationFilter)
                                                                               .toList();
        Log.i(DTAG, "Matching location records for " + trackerMac + " SZ: " + locations.size());
        if (!locations.isEmpty())
        {
            mTrackersManager.sendTrackerLocations(tracker, locations);
        }
    }

    private void sendNetworkPacketsFor(final CloudTracker tracker, final FluentIterable<BackgroundPhoneLocationRecord> backgroundLocations)
    {
        // Look for data
        final String trackerMac = tracker.computeMacAddress();
        final List<CloudTrackerNetworkPacketRecord> packets = CloudTrackerNetworkPacketRecord.listAll(trackerMac);
        for (final CloudTrackerNetworkPacketRecord packet : packets)
        {
            // Packets that already have a position are not matched again, yet every packet in the
            // list is still uploaded at the end.
            if (packet.hasLocation())
            {
                continue;
            }
            final long timestamp = packet.getTimestamp().getMillis();
            final Predicate<BackgroundPhoneLocationRecord> locationPredicate = new Predicate<BackgroundPhoneLocationRecord>()
            {
                @Override
                public boolean apply(@Nullable BackgroundPhoneLocationRecord phoneLocation)
                {
                    // Closed window: a packet at 10:00:00 matches a fix at 10:05:00 but not one at
                    // 10:05:01.
                    return null != phoneLocation && phoneLocation.containsTimestamp(timestamp, NETWORK_PACKET_LOCATION_TOLERANCE);
                }
            };
            final Optional<BackgroundPhoneLocationRecord> maybeMatch = backgroundLocations.firstMatch(locationPredicate);
            if (!maybeMatch.isPresent())
            {
                continue;
            }
            final BackgroundPhoneLocationRecord match = maybeMatch.get();
            packet.setLocation(match.getLatitude(), match.getLongitude(), match.getPrecision());
            packet.save();
        }
        Log.i(DTAG, "Network packets records for " + trackerMac + " SZ: " + packets.size());
        // Uploads the whole packet list, including packets left without a position.
        if (!packets.isEmpty())
        {
            mTrackersManager.sendTrackerBleData(tracker, packets);
        }
    }

    /**
     * Age in days past which phone fixes are deleted at the end of each pass.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private final static int BACKGROUND_DATA_DAYS_DELETE_LIMIT = 15;
}
