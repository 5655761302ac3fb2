/*
 * Post-unlock task that sends the current time and then the UTC delta to one tracker address, with
 * one write per run() call. Each run() issues the first step still pending, and onSuccess clears
 * the flag for whichever characteristic was confirmed, so the next run() moves on to the UTC
 * delta. The task stays pending until both flags clear, and setPending() re-arms both of them.
 */
package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.core.Log;

final class TrackerTimeTask extends TrackerPostUnlockedTask {

    private static final String  DTAG = "SetTimeTask";

    private final TrackerOps mTrackerOps;
    private final String mAddress;

    private boolean isTimePending = true;
    private boolean isUtcDeltaPending = true;

    TrackerTimeTask (final TrackerOps trackerOps,
                     final TrackerBleSettings trackerBleSettings,
                     final String address) {
        // Both the secure time UUID and the TLV command UUID are registered because the two steps
        // confirm on those characteristics.
        super(DTAG,
              address,
              ImmutableList.of(trackerBleSettings.getBleSecureTimeUUID(),
                               trackerBleSettings.getBleSecureTLVCmdUUID()));
        this.mAddress = address;
        this.mTrackerOps = trackerOps;
    }

    @Override
    public void run() {

        // Once both flags are cleared, run() sends nothing.
        if (isTimePending) {
            Log.i(DTAG, "Sending current Time to " + mAddress);
            mTrackerOps.sendTrackerCurrentTime(mAddress);
        } else if (isUtcDeltaPending) {
            Log.i(DTAG, "Sending current UTC Delta to " + mAddress);
            mTrackerOps.sendTrackerCurrentTimeUtcDelta(mAddress);
        }
    }

    @Override
    public void onSuccess(final BluetoothGattCharacteristic characteristic) {
        // A success on any other characteristic leaves both flags unchanged.
        if (mTrackerOps.isSecureTime(characteristic)) {
            Log.i(DTAG, "Time successfully sent to " + mAddress);
            isTimePending = false;
        } else if (mTrackerOps.isSecureTLVCmd(characteristic)) {
            Log.i(DTAG, "UTC delta successfully sent to " + mAddress);
            isUtcDeltaPending = false;
        }
    }

    @Override
    public boolean isPending() {
        return isTimePending || isUtcDeltaPending;
    }

    @Override
    synchronized void setPending() {
        // Both steps are reset before the parent marks the task pending, so a rerun sends the time
        // again before the delta.
        isTimePending = true;
        isUtcDeltaPending = true;
        super.setPending();
    }
}
