/*
 * Reads a tracker's tracking mode and any mode parameters from its secure mode characteristic. It
 * logs them and passes both to TrackerControllerFactory.uploadTrackingMode along with the manager
 * and tracker. Run only issues the read, onSuccess handles the reply, and setController must be
 * called first.
 */
package com.lanvalio.track.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerBleSettings;
import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.ble.track.TrackerPostUnlockedTask;
import com.lanvalio.track.Util.BinaryUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

class TaskModeCheck extends TrackerPostUnlockedTask {

    private static final String DTAG = "TaskModeCheck";

    private TrackerControllerImplementer mController;

    private final CloudTrackersManager mTrackersManager;
    private final CloudTracker mTracker;
    private final String mMac;


    /**
     * Constructor.
     *
     * @param manager trackers' manager
     * @param features the TLV features of protocol
     * @param tracker the tracker concerned
     */
    TaskModeCheck(final CloudTrackersManager manager,
                  final TrackerBleSettings features,
                  final CloudTracker tracker) {

        // Only the secure mode characteristic is registered with the base task.
        super(DTAG, tracker.computeMacAddress(), features.getBleSecureModeUUID());

        mController      = null;
        mMac             = tracker.computeMacAddress();
        mTracker         = tracker;
        mTrackersManager = manager;
    }

    /**
     * Set the tracker controller.
     *
     * @param controller the tracker controller
     *
     * @return <code>this</code>
     */
    TaskModeCheck setController(final TrackerControllerImplementer controller) {
        mController = controller;
        return this;
    }



    @Override
    public void run() {
        mController.readTrackingMode(mMac);
    }

    @Override
    public void onSuccess(BluetoothGattCharacteristic characteristic) {
        final Optional<Integer> modeOpt = mController.parseTrackingMode(characteristic);
        final Optional<byte[]> dataOpt = mController.parseTrackingModeParams(characteristic);

        // Without a parsed mode nothing is uploaded; missing parameters alone do not stop the
        // upload.
        if (!modeOpt.isPresent()) {
            Log.e(DTAG, "Invalid Tracking mode received...");
            return;
        }
        final int newTrackingMode;
        final byte[] params;
        final String description;

        newTrackingMode = modeOpt.get();
        if (dataOpt.isPresent()) {
            params = dataOpt.get();
            description = BinaryUtil.prettyStringFrom(params);
        } else {
            // Null params reach uploadTrackingMode when the reply carries none, and the log then
            // shows [].
            params = null;
            description = "[]";
        }
        Log.i(DTAG, "Ble Tracking mode for " + mMac + " mode " + newTrackingMode + " params" + description);

        TrackerControllerFactory.uploadTrackingMode(mTrackersManager, mTracker, newTrackingMode, params);
    }
}
