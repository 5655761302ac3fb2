/*
 * Runs one echo round trip with a tracker over its secure TLV characteristics. Run first sends
 * echo data. When onSuccess sees the reply on the command characteristic, the next run reads the
 * status instead. A parsed status reply ends the task's pending state. setController must be
 * called before run.
 */
package com.lanvalio.track.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerBleSettings;
import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.ble.track.TrackerPostConnectTask;
import com.lanvalio.ble.track.TrackerTlvEcho;
import com.lanvalio.track.cloud.CloudTracker;

class TaskEcho extends TrackerPostConnectTask {
    private static final String DTAG = "TrackerTaskEcho";

    private TrackerControllerImplementer mController;

    private boolean isOnReadStatus;
    private boolean isPending;

    private final String mAddress;

    /**
     * Constructor
     *
     * @param features TLV features used.
     * @param tracker the tracker concerned
     */
    TaskEcho(final TrackerBleSettings features, final CloudTracker tracker) {
        // Registers the secure TLV command and status characteristics with the base task.
        super(
                DTAG,
                tracker.computeMacAddress(),
                ImmutableList.of(
                        features.getBleSecureTLVCmdUUID(),
                        features.getBleSecureTLVStatusUUID()));

        mController    = null;
        isOnReadStatus = false;
        isPending      = true;
        mAddress       = tracker.computeMacAddress();
    }

    /**
     * Set the tracker controller.
     *
     * @param controller the tracker controller
     *
     * @return <code>this</code>
     */
    TaskEcho setController(final TrackerControllerImplementer controller) {
        mController = controller;
        return this;
    }

    @Override
    public void run() {
        // read secure TLV status
        if (isOnReadStatus) {
            Log.i(DTAG, "Reading echo TLV status...");
            // Cleared before the read, so an unparseable status reply makes the next run send the
            // echo again.
            isOnReadStatus = false;
            mController.readTLVStatus(mAddress);
        }
        // send secure TLV query
        else {
            Log.i(DTAG, "Sending echo data...");
            mController.sendEcho(mAddress);
        }
    }

    @Override
    public void onSuccess(BluetoothGattCharacteristic characteristic) {
        final Optional<TrackerTlvEcho> data = mController.parseEchoData(characteristic);

        if (!data.isPresent()) {
            // Whichever step produced it, isOnReadStatus is false here, so the next run resends
            // the echo.
            Log.w(DTAG, "[BUG] Invalid data received...");
        } else if (mController.isSecureTLVCmd(characteristic)) {
            Log.i(DTAG, "Successfully sent echo data - " + data.get());
            // Reply to the sent echo; the next run reads the status.
            isOnReadStatus = true;
        } else {
            Log.i(DTAG, "Successfully received echo status - " + data.get());
            isOnReadStatus = false;
            isPending      = false; // echo round trip done
        }
    }

    @Override
    public boolean isPending() {
        return isPending;
    }
}
