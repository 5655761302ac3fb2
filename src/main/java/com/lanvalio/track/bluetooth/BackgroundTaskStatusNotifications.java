/*
 * Background job that turns on a tracker's status notifications and passes the network packets
 * they carry, along with the results of uploading them, to a TrackerNetworkPacketHandler together
 * with the controller and the tracker. Its pending flag is held only in memory, starts true for
 * each new instance and changes only through setPending.
 */
package com.lanvalio.track.bluetooth;

import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;

import javax.annotation.Nonnull;

class BackgroundTaskStatusNotifications
    extends BackgroundTask
{
    private static final String DTAG = "BackgroundStatusNotifications";

    private boolean isPending;
    private final CloudTracker mTracker;
    private final String mAddress;
    private final TrackerControllerImplementer mController;
    private final TrackerNetworkPacketHandler mPacketHandler;

    BackgroundTaskStatusNotifications(
        TrackerControllerImplementer trackerController,
        CloudTracker tracker,
        TrackerNetworkPacketHandler packetHandler)
    {
        super(tracker);
        isPending = true;
        mAddress = tracker.computeMacAddress();
        mTracker = tracker;
        mController = trackerController;
        mPacketHandler = packetHandler;
    }

    @Override
    boolean isPending()
    {
        return this.isPending;
    }

    @Override
    void setPending(boolean pending)
    {
        this.isPending = pending;
    }

    @Override
    void start()
    {
        mController.enableStatusNotifications(mAddress, true);
    }

    @Override
    void close()
    {
        // Noop
    }

    /**
     * Hands the received packet, identified by obc, to the handler with this task's controller and
     * tracker; no state is kept here.
     */
    void onNetworkPacketNotification(int obc, byte[] payload, byte[] extra)
    {
        mPacketHandler.handleReceived(mController, mTracker, obc, payload, extra);
    }

    void onNetworkPacketUpload(CloudTrackerNetworkPacketRecord packetRecord, boolean success)
    {
        // Passes the upload outcome for a stored packet back to the handler along with the
        // controller.
        mPacketHandler.handleUploadResponse(mController, packetRecord, success);
    }

    @Nonnull
    @Override
    String getName()
    {
        return DTAG;
    }
}
