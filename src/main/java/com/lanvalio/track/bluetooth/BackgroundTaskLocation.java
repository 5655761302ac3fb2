/*
 * Background job that answers a tracker's location requests with the phone's position. start
 * launches the location provider when background location is granted and sets the connection power
 * mode through the controller. onConnectionPowerModeChanged stores that mode on the tracker and
 * enables location status notifications. onLocationSchedulerChanged replies with a position or a
 * status code and stores a planned location record, and records saved without a position are
 * filled later by DataSender from stored phone fixes.
 */
package com.lanvalio.track.bluetooth;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.track.TrackerBackgroundController;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

final class BackgroundTaskLocation
    extends BackgroundTask
{
    private static final String DTAG = "BackgroundLocation";

    /**
     * Status codes sent to the tracker when no position is available.
     */
    private static final int LOCATION_STATUS_DENIED = 1;
    private static final int LOCATION_STATUS_FAILED = 2;
    private static final int LOCATION_STATUS_WAITING = 3;

    private final String mAddress;
    private final CloudTracker mTracker;
    private final TrackerBackgroundController mController;
    private final PermissionUtils mPermissionUtil;
    private final CloudTrackersManager mTrackersManager;
    private final BackgroundLocationProvider mLocationProvider;


    BackgroundTaskLocation(
        final PermissionUtils permissionUtils,
        final TrackerBackgroundController controller,
        final BackgroundLocationProvider locationProvider,
        final CloudTrackersManager trackersManager,
        final CloudTracker tracker)
    {
        super(tracker);
        mAddress = tracker.computeMacAddress();
        mTracker = tracker;
        mController = controller;
        mPermissionUtil = permissionUtils;
        mTrackersManager = trackersManager;
        mLocationProvider = locationProvider;
    }

    /**
     * Always pending, and setPending is ignored, so this task never counts as done.
     */
    @Override
    boolean isPending()
    {
        return true;
    }

    @Override
    void setPending(boolean pending)
    {
        // noop
    }

    @Override
    void start()
    {
        if (mPermissionUtil.hasBackgroundLocationGranted())
        {
            Log.i(DTAG, "Starting location provider...");
            mLocationProvider.start();
        }
        else
        {
            Log.w(DTAG, "Background location not granted...");
        }
        // Requested in both branches, so a missing permission does not prevent the power-mode
        // request.
        mController.setConnectionPowerMode(mAddress, true);
    }

    @Override
    void close()
    {
        // Noop
    }

    void onConnectionPowerModeChanged(final boolean lowPower)
    {
        mTracker.setInBleConnectionLowPower(lowPower);
        mController.enableLocationStatusNotification(this.mAddress, true);
    }

    void onLocationSchedulerChanged(final boolean enabled)
    {
        Log.i(DTAG, "Handling Location scheduler status for " + mAddress);
        // Disabled notification is ignored
        if (!enabled)
        {
            return;
        }
        // Asks the provider for a fix at the current time; when there is none, a placeholder
        // record stamped with now is built instead.
        final long now = DateTime.now().getMillis();
        final Optional<BackgroundPhoneLocationRecord> maybeLocation = mLocationProvider.getLocationAt(now);
        final BackgroundTrackerLocationPlanned location;
        if (maybeLocation.isPresent())
        {
            final BackgroundPhoneLocationRecord backgroundLocation = maybeLocation.get();
            Log.i(DTAG, "Location available for " + mAddress + " - " + backgroundLocation);
            final double lat = backgroundLocation.getLatitude();
            final double lng = backgroundLocation.getLongitude();
            final double acc = backgroundLocation.getPrecision();
            final long timestamp = backgroundLocation.getTimestamp();
            final int uncertainty = backgroundLocation.getUncertainty();
            // The record takes the fix's own timestamp, not now, and the tracker receives the
            // uncertainty bucket rather than the raw precision; for example, precision 35.0 is
            // sent as 2.
            location = new BackgroundTrackerLocationPlanned(mAddress, timestamp)
                .setLocation(lat, lng, acc);
            mController.sendLocation(mAddress, timestamp, lat, lng, uncertainty);
        }
        // No location
        else
        {
            Log.i(DTAG, "No location data available yet for " + mAddress);

            location = new BackgroundTrackerLocationPlanned(mAddress, now);
            // Checked in this order: location disabled gives FAILED, otherwise granted gives
            // WAITING, otherwise DENIED; the disabled and denied cases also persist an event.
            if (!mPermissionUtil.isLocationEnabled())
            {
                Log.i(DTAG, "Location not enabled...");
                BackgroundEventRecord.recordLocationDisabled();
                mController.sendLocationStatus(mAddress, LOCATION_STATUS_FAILED);
            }
            else if (mPermissionUtil.hasBackgroundLocationGranted())
            {
                Log.i(DTAG, "Location is granted...");
                mController.sendLocationStatus(mAddress, LOCATION_STATUS_WAITING);
            }
            else
            {
                Log.i(DTAG, "Location not granted...");
                BackgroundEventRecord.recordLocationDenied();
                mController.sendLocationStatus(mAddress, LOCATION_STATUS_DENIED);
            }
        }
        // Save location
        location.save();
        // The record is saved in every enabled case, but only one with a position is uploaded now;
        // a placeholder stays stored until DataSender matches it to a phone fix within two minutes
        // and uploads it.
        if (location.hasLocation())
        {
            mTrackersManager.sendTrackerLocations(mTracker, ImmutableList.of(location));
        }
    }

    @Nonnull
    @Override
    String getName()
    {
        return DTAG;
    }
}
