/*
 * Reads a tracker's activity reports over BLE in time slices that step backwards, then posts the
 * collected activities to the cloud trackers manager. Each run either sends a query starting at
 * mStart or reads that query's status, depending on isOnReadStatus, which onSuccess sets. Every
 * non-empty status reply is added to the counter and moves mStart 12 hours earlier. An empty slice
 * triggers onComplete, which ends the pending state and sends the counted activities.
 * setController must be called before run.
 */
package com.lanvalio.track.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.ble.track.TrackerControllerImplementer;
import com.lanvalio.ble.track.TrackerPostUnlockedTask;
import com.lanvalio.ble.track.TrackerTlvActivityReports;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerActivity;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

class TaskActivityReports extends TrackerPostUnlockedTask {

    private static final String DTAG = "TrackerActivityReportsTask";

    /**
     * Collects the parsed slices from start in the constructor until end in onComplete, then
     * yields one entry per activity.
     */
    private final TrackerActivityReportsCounter mReportsCounter;
    private final CloudTrackersManager   mTrackersManager;
    private final CloudTracker           mTracker;

    private final String mMacAddress;

    private TrackerControllerImplementer   mController;

    /**
     * Start time of the next query; moved back after each non-empty slice.
     */
    private DateTime mStart;

    private boolean isOnReadStatus;
    private boolean isPending;

    /**
     * Constructor.
     *
     * @param manager the cloud trackers' manager
     * @param tracker the cloud tracker
     * @param secureModeCharacteristicUUIDs the secure TLV features of protocol
     */
    TaskActivityReports(final CloudTrackersManager manager,
                        final CloudTracker tracker,
                        final List<UUID> secureModeCharacteristicUUIDs) {

        super(DTAG, tracker.computeMacAddress(), secureModeCharacteristicUUIDs);

        mController       = null;
        mReportsCounter   = new TrackerActivityReportsCounter();
        isOnReadStatus = false;
        isPending      = true;

        mTracker          = tracker;
        mMacAddress       = tracker.computeMacAddress();
        mTrackersManager  = manager;

        // read from 00 a.m. OR 12 p.m. until now
        final DateTime datetime   = DateTime.now();
        final DateTime earlyMorn  = datetime.withTimeAtStartOfDay();
        final DateTime atHalfDay  = earlyMorn.plusHours(12);
        // Example: at 15:30 the first query starts at 12:00 the same day; at 09:10, or at exactly
        // 12:00, it starts at 00:00.
        mStart = datetime.isAfter(atHalfDay) ? atHalfDay : earlyMorn;

        mReportsCounter.start();
    }

    /**
     * Set the tracker controller.
     *
     * @param controller the tracker controller
     *
     * @return <code>this</code>
     */
    TaskActivityReports setController(final TrackerControllerImplementer controller) {
        mController = controller;
        return this;
    }



    @Override
    public void run() {
        // read secure TLV status
        if (isOnReadStatus) {
            // Cleared before the read, so if the status reply cannot be parsed, the next run sends
            // the query again.
            isOnReadStatus = false;
            mController.readActivityReportsStatus(mMacAddress);
        }
        // send secure TLV query
        else {
            Log.i(DTAG, "Reading activity reports starting from " + mStart);
            mController.readActivityReports(mMacAddress, mStart.getMillis());
        }
    }

    @Override
    public void onSuccess(BluetoothGattCharacteristic characteristic) {
        final Optional<TrackerTlvActivityReports> data = mController.parseActivityReportsData(characteristic);

        // An unparseable reply leaves isOnReadStatus false either way, so the next run repeats the
        // query from the same mStart.
        if (!data.isPresent()) {
            Log.w(DTAG, "[BUG] Invalid data received...");
        } else if (mController.isSecureTLVStatus(characteristic)) {
            final TrackerTlvActivityReports reports = data.get();
            update(reports);
            // While the tracker reports more, the next run reads status again without a new query;
            // otherwise it queries from the updated mStart.
            isOnReadStatus = reports.hasNext();
        } else {
            // This is the reply to the query itself, so the next run reads its status.
            isOnReadStatus = true;
        }
    }

    @Override
    public boolean isPending() {
        return isPending;
    }

    /* PRIVATE STUFF */

    private void update(final TrackerTlvActivityReports data) {
        final DateTime start = data.getStartDatetime();

        // An empty slice ends the backward walk; its start time is only logged.
        if (data.isEmpty()) onComplete(start);
        else {
            // next read starts 12 hours before this slice
            mStart = data.getStartDatetime().minusHours(12);

            // update statistics
            mReportsCounter.update(data);
        }
    }

    private void onComplete(final DateTime start) {
        Log.i(DTAG, "No activity reports before " + start);
        // From here on isPending() returns false.
        isPending = false;
        mReportsCounter.end();

        Log.i(DTAG, "Received " + mReportsCounter);

        boolean requestSync = false;
        // post the received activities
        for (Map.Entry<CloudTrackerActivity, TrackerTlvActivityReports> entry : mReportsCounter) {
            final CloudTrackerActivity activity = entry.getKey();
            final TrackerTlvActivityReports reports = entry.getValue();

            // send partial activities
            if (reports.isPartial()) {
                Log.i(DTAG, "Partial activity reports received: " + activity);
                mTrackersManager.sendTrackerActivity(mTracker, activity, false);
            }
            // in normal case, if we already know this activity, skip
            else if (mTracker.getActivities().contains(activity)) {
                continue;
            } else {
                Log.i(DTAG, "Sync to cloud: " + activity);
                mTrackersManager.sendTrackerActivity(mTracker, activity, true);
                // request sync after the call
                requestSync = true;
            }
        }

        // A single fetch follows all the sends, and only if at least one new complete activity was
        // posted.
        if (requestSync) mTrackersManager.fetchTrackerActivities(mTracker);
    }
}
