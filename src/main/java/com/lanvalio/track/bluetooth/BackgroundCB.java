/*
 * Runs one background pass over every registered tracker over BLE. At start it builds two kinds of
 * work per tracker: post-connection tasks handed to the controller, and detached tasks kept in
 * mTasks under the tracker's MAC address. Controller callbacks (connect, unlock, stream, journal,
 * notification events) and cloud listener callbacks (upload results, fetched keys) look up the
 * matching task by address and forward the event to it. A finished task clears its pending flag
 * and calls startNextTaskFor, which starts the next pending task for that address, or closes that
 * connection and checks whether the whole pass can finish. Both finish and onBackgroundCancelled
 * go through closeAll, which unregisters the cloud listeners and closes and clears every task;
 * every iteration over mTasks holds its lock.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.permissions.PermissionUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.track.TrackerBackgroundController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerJournalListener;
import com.lanvalio.track.cloud.CloudTrackerNetworkPacketRecord;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackers;
import com.lanvalio.track.cloud.CloudTrackersListener;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/*
 * Overview:
 * 1/build 'pending' tasks for each Tracker
 * 2/on Background start  : connects for each Tracker & do post-connection tasks
 * 3/on Connected, start 'Pending' tasks until they finished or no more task are pending
 * 4/non-connection events are processed as well (cloud upload,scheduler settings ...)
 * 5/on task finished, start the next one if any otherwise close connection
 * 6/when all tasks are finished, close all connections
 */
public class BackgroundCB extends TrackerControllerCB {
    /**
     * Used both as the log tag and as the owner name given to the controller in
     * onBackgroundStarting.
     */
    private static final String DTAG = "TrackerBackgroundCB";


    /**
     * Read once per start; every device callback resolves its BleDevice to a tracker through this
     * collection by MAC address, and unknown addresses are only logged.
     */
    private CloudTrackers mTrackers = null;
    private PermissionUtils mPermissionUtil = null;
    private APPSettings mSettings = null;
    private Analytics mAnalytics = null;
    private BackgroundFeatures mFeatures = null;
    private CloudTrackersManager mTrackersManager = null;
    private TrackerBackgroundController mController = null;
    private BackgroundLocationProvider mLocationProvider = null;
    private TrackerNetworkPacketHandler mNetworkPacketHandler = null;

    /**
     * Keyed by tracker MAC address; each key holds a list in insertion order, so the order of puts
     * in buildTasks is the order in which getPendingTaskFor picks tasks. The synchronized wrapper
     * makes single calls atomic, but iterating a view needs the multimap's own lock, hence the
     * synchronized (mTasks) blocks below.
     */
    private final Multimap<String, BackgroundTask> mTasks = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, BackgroundTask>create());

    /**
     * Returns false, with no listener registered, when there is no tracker. All fields used by the
     * other callbacks are assigned here, so those callbacks depend on this having run first.
     */
    @Override public boolean onBackgroundStarting(final Context context, final TrackerBackgroundController controller) {
        Log.i(DTAG, "Background Starting...");

        final Context appContext = context.getApplicationContext();

        // initialize features
        mFeatures = BackgroundFeatures.getInstance(appContext);
        mController = controller;
        mAnalytics = Analytics.getInstance(context);
        mSettings = APPSettingsManager.getInstance(appContext).getSettings();
        mPermissionUtil = PermissionUtils.getInstance(context);
        mTrackersManager = CloudTrackersManager.getInstance(appContext);
        mNetworkPacketHandler = TrackerNetworkPacketHandler.getInstance(context);
        mTrackers = mTrackersManager.getTrackers();

        final boolean backgroundLocationGranted = mPermissionUtil.hasBackgroundLocationGranted();
        mAnalytics.logBackgroundStatsLocationStatus(backgroundLocationGranted);

        // Must run before any new periodic start is recorded: it reads the previous start record,
        // logs the gap, then records the new start itself.
        computeStatsPeriodStart();

        mController.setOwner(DTAG);

        mLocationProvider = BackgroundLocationProvider.getInstance(context);

        // ArrayListMultimap keeps duplicates, so tasks from an earlier start are closed and
        // cleared here; otherwise buildTasks would append a second set under each address.
        closeTasks();

        for (final CloudTracker tracker: mTrackers) {
            buildTasks(tracker);
        }

        // Listeners are registered only when there is work, and closeAll unregisters them at the
        // end of the pass.
        final boolean startCCB = !mTrackers.isEmpty();
        if (startCCB) {
            CloudTrackersManager.register(mTrackerSecurityListener);
            CloudTrackersManager.register(mTrackersListener);
            CloudTrackersManager.register(mTrackerJournalListener);
            // The upload is started once per start that has trackers, separately from any BLE
            // work.
            DataManager.getInstance(context).upload();
        } else {
            Log.i(DTAG, "Cancelling background - no tracker...");
        }
        return startCCB;
    }

    /**
     * Records the stop and logs the duration but, unlike onBackgroundCancelled, leaves tasks and
     * listeners in place.
     */
    @Override public boolean onBackgroundStopping(final Context context, final TrackerBackgroundController controller) {
        Log.i(DTAG, "Background stop requested by system...");
        BackgroundEventRecord.recordPeriodicStop();
        computeStatsBackgroundDuration();
        return true;
    }

    /**
     * Closes tasks and unregisters listeners through closeAll without calling
     * mController.finished, which only finish does.
     */
    @Override public void onBackgroundCancelled(final Context context, final TrackerBackgroundController controller) {
        Log.i(DTAG, "Background cancelled...");
        closeAll();
        BackgroundEventRecord.recordPeriodicCancelled();
    }

    @Override public void onBTEnabled() {
        Log.i(DTAG, "BTAdapter enabled");
    }

    @Override public void onBTDisabled() {
        Log.i(DTAG, "BTAdapter disabled");
        // mController stays null until onBackgroundStarting has run, so this event can arrive
        // before any start.
        if (null != mController) {
            mController.closeConnections();
        }
    }

    /**
     * For a known tracker, Android O and later reopen connections passively; older versions end
     * the whole pass as soon as no device is left connected.
     */
    @Override public void onConnectionFailed(final BleDevice device) {
        Log.i(DTAG, "Connection failed " + device);

        final String deviceAddress = device.getAddress();
        if (mTrackers.getByMacAddress(deviceAddress).isPresent()) {
            BackgroundEventRecord.recordConnectionFailed(deviceAddress);
            // reopen the failed connection if Android O
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mController.openConnectionsPassively();
            } else {
                // if all other devices are not connected then finish now
                if (mController.hasAllDisconnected()) {
                    Log.i(DTAG, "All devices disconnected...");
                    finish();
                }
            }
        } else {
            Log.w(DTAG, "Unknown Tracker by Manager: " + deviceAddress);
        }
    }

    @Override public void onConnectTimeout(final BleDevice device) {
        Log.i(DTAG, "Connection timeout " + device);


        final String deviceAddress = device.getAddress();
        if (mTrackers.getByMacAddress(deviceAddress).isPresent()) {
            // The timed-out connection is closed before the retry so the reopen starts from a
            // disconnected state for this address.
            mController.closeConnection(deviceAddress);
            BackgroundEventRecord.recordConnectTimeout(deviceAddress);
            // retry now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mController.openConnectionsPassively();
            } else {
                mController.openConnections();
            }
        } else {
            Log.w(DTAG, "Unknown Tracker by Manager: " + deviceAddress);
        }
    }

    /**
     * Connecting only unlocks; the tasks start from onUnlocked. When the tracker has no sign keys,
     * they are fetched from the cloud and onTrackerKeysFetched unlocks later if the device is
     * still connected.
     */
    @Override public void onConnected(final BleDevice device) {
        Log.i(DTAG, "Connected to " + device);
        final String deviceAddress = device.getAddress();

        final Optional<CloudTracker> trackerResult = mTrackers.getByMacAddress(deviceAddress);

        if (trackerResult.isPresent()) {
            BackgroundEventRecord.recordConnected(deviceAddress);
            final CloudTracker tracker = trackerResult.get();
            if (tracker.hasSignKeys()) {
                final byte[] trackerPrivateKey = tracker.getPrivateKey();

                // The private key is set before unlock on the same controller; setPrivateKey
                // returns the controller, which allows the chained call.
                mController.setPrivateKey(deviceAddress, trackerPrivateKey).unlock(deviceAddress);
            } else {
                // No unlock is issued here; it waits for mTrackerSecurityListener to deliver the
                // fetched keys.
                mTrackersManager.fetchTrackerKeys(tracker);
            }
        } else {
            Log.w(DTAG, "Unknown Tracker by Manager: " + deviceAddress);
        }
    }

    @Override public void onDisconnected(final BleDevice device) {
        Log.i(DTAG, "Disconnected to " + device);

        final String deviceAddress = device.getAddress();
        // check if disconnected device is a Tracker
        if (mTrackers.getByMacAddress(deviceAddress).isPresent()) {
            BackgroundEventRecord.recordDisconnected(deviceAddress);
            // Marks all detached tasks of this tracker pending again so they rerun after the next
            // unlock; until they complete again, haveNoPendingTask stays false.
            setPostConnectTasksPending(deviceAddress);
        } else {
            Log.w(DTAG, "Unknown Tracker by Manager: " + deviceAddress);
        }
    }

    /**
     * The address is not checked against mTrackers; for an address with no tasks, startNextTaskFor
     * closes that connection and checks whether the pass is finished.
     */
    @Override public void onUnlocked(final BleDevice device) {
        Log.i(DTAG, "Successfully unlocked " + device);

        // start the first BLE task then others will be started automatically
        startNextTaskFor(device.getAddress());
    }

    /**
     * The device count and start time are handed to the sink before any data chunk arrives.
     */
    @Override public void onActivityStreamStarted(final BleDevice device, final long utcSecs, final int samplesCount) {
        Log.i(DTAG, "Activity data stream started for " + device);
        // safe guard
        final Optional<TrackerActivityStreamSink> sinkResult = getActivityStreamSinkTaskFor(device.getAddress());
        if (sinkResult.isPresent()) {
            final TrackerActivityStreamSink sink = sinkResult.get();
            sink.start(utcSecs, samplesCount);
        } else {
            Log.w(DTAG, "[BUG] activity stream started on unknown " + device);
        }
    }

    @Override public void onActivityStreamData(final BleDevice device, final byte[] data) {
        // Each chunk is passed to the sink as it arrives; the lookup ignores the pending flag.
        final Optional<TrackerActivityStreamSink> sinkResult = getActivityStreamSinkTaskFor(device.getAddress());
        if (sinkResult.isPresent()) {
            final TrackerActivityStreamSink sink = sinkResult.get();
            sink.update(data);
        } else {
            Log.w(DTAG, "[BUG] activity stream data on unknown " + device);
        }
    }

    /**
     * With data, the sink stays pending until the cloud reports the upload as sent or failed
     * (onCloudTrackerActivityStreamResp), which then advances; with no data, it completes and
     * advances right away.
     */
    @Override public void onActivityStreamEnded(final BleDevice device) {
        Log.i(DTAG, "Activity data stream ended for " + device);

        final String deviceAddress = device.getAddress();

        // safe guard
        final Optional<TrackerActivityStreamSink> sinkResult = getActivityStreamSinkTaskFor(deviceAddress);
        if (!sinkResult.isPresent()) {
            Log.w(DTAG, "[BUG] activity stream end on unknown " + device);
            return;
        }
        final TrackerActivityStreamSink sink = sinkResult.get();
        final CloudTracker tracker = sink.getTracker();
        // has data ?
        if (sink.hasData()) {
            final File file = sink.getFile();
            final DateTime startTime = sink.getStartTime();
            // Truncating conversion, e.g. 1500000000999 ms gives 1500000000 s.
            final long startTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(startTime.getMillis());
            final int samples = sink.getSamplesCount();

            Log.i(DTAG, "Sending to cloud Activity stream start time: " + startTime + " Samples: " + samples);

            // upload to cloud
            mTrackersManager.sendTrackerActivityStream(tracker, startTimeSeconds, samples, file);

        } else {
            sink.setPending(false);
            startNextTaskFor(deviceAddress);
        }
    }

    @Override public void onActivityReportsDataFailed(final BleDevice device, final int status) {
        Log.i(DTAG, "Activity data stream failed for " + device);
    }

    /**
     * Forwarded to the location task only when one exists for this address; the timestamp is not
     * passed on.
     */
    @Override public void onLocationSchedulerChanged(final BleDevice device, final boolean enabled, final long timestamp) {
        final String deviceAddress = device.getAddress();
        final Optional<BackgroundTaskLocation> locationTaskResult = getLocationTaskFor(deviceAddress);
        if (locationTaskResult.isPresent()) {
            locationTaskResult.get().onLocationSchedulerChanged(enabled);
        } else {
            Log.e(DTAG, "Location scheduler status changed on unknown " + deviceAddress);
        }
    }

    @Override public void onLocationStatusSent(final BleDevice device) {
        Log.i(DTAG, "Location status sent to " + device);
    }

    /**
     * Same routing as the scheduler change: only the low-power flag reaches the location task.
     */
    @Override public void onConnectionPowerModeChanged(final BleDevice device, final boolean lowPower) {
        final String deviceAddress = device.getAddress();
        final Optional<BackgroundTaskLocation> locationTaskResult = getLocationTaskFor(deviceAddress);
        if (locationTaskResult.isPresent()) {
            locationTaskResult.get().onConnectionPowerModeChanged(lowPower);
        } else {
            Log.e(DTAG, "Power mode changed on unknown " + deviceAddress);
        }
    }


    /**
     * Journal chunks are appended to the journal sink of this address, whatever its pending state.
     */
    @Override public void onJournalData(final BleDevice device, final byte[] data) {
        final String deviceAddress = device.getAddress();
        final Optional<BackgroundTaskJournalSink> sinkResult = getJournalSinkTaskFor(deviceAddress);
        if (sinkResult.isPresent()) {
            sinkResult.get().update(data);
        } else {
            Log.e(DTAG, "Journal data on unknown " + deviceAddress);
        }
    }

    /**
     * With data, the journal task stays pending until the cloud listener reports the journal as
     * sent (onCloudTrackerJournalSendResp); an empty journal completes the task here.
     */
    @Override public void onJournalDataEnded(final BleDevice device) {
        Log.i(DTAG, "Journal data ended for " + device);
        final String deviceAddress = device.getAddress();

        // safe guard
        final Optional<BackgroundTaskJournalSink> sinkResult = getJournalSinkTaskFor(deviceAddress);
        if (!sinkResult.isPresent()) {
            Log.w(DTAG, "[BUG] Journal data end on unknown " + device);
            return;
        }

        final BackgroundTaskJournalSink sink = sinkResult.get();
        final CloudTracker tracker = sink.getTracker();
        // has data ?
        if (sink.hasData()) {
            Log.i(DTAG, "Sending to cloud journal for " + deviceAddress
                  + " - Data SZ: " + sink.getDataSize());
            // upload to cloud
            mTrackersManager.sendTrackerJournal(tracker);
        } else {
            Log.i(DTAG, "Empty journal received from " + deviceAddress);
            sink.setPending(false);
            startNextTaskFor(deviceAddress);
        }
    }

    /**
     * Enabling notifications completes this task's pending step; later packets are still routed to
     * it, because the lookup ignores the pending flag.
     */
    @Override public void onStatusNotificationsEnabled(final BleDevice device) {
        Log.i(DTAG, "Notification status enabled for " + device);
        final String deviceAddress = device.getAddress();
        final Optional<BackgroundTaskStatusNotifications> notificationsResult = getStatusNotificationsTaskFor(deviceAddress);
        if (notificationsResult.isPresent()) {
            final BackgroundTaskStatusNotifications task = notificationsResult.get();
            task.setPending(false);
            startNextTaskFor(deviceAddress);
        } else {
            Log.w(DTAG, "[BUG] Notification status enabled on unknown " + device);
        }
    }

    /**
     * The packet goes to the status task; its cloud upload result comes back through
     * onCloudTrackerBleDataSend.
     */
    @Override public void onNetworkPacketNotification(final BleDevice device, final int catId, final byte[] packet, final byte[] status) {
        Log.i(DTAG, "Network packet notification from " + device);
        final Optional<BackgroundTaskStatusNotifications> notificationsResult = getStatusNotificationsTaskFor(device.getAddress());
        if (notificationsResult.isPresent()) {
            final BackgroundTaskStatusNotifications task = notificationsResult.get();
            task.onNetworkPacketNotification(catId, packet, status);
        } else {
            Log.w(DTAG, "[BUG] Network packet from unknown " + device);
        }
    }

    /**
     * Only checks that a status task exists for the address; no task state changes here.
     */
    @Override public void onNetworkPacketAckSent(final BleDevice device, final byte[] packet) {
        Log.i(DTAG, "Network packet ack sent to " + device);
        final String deviceAddress = device.getAddress();
        final Optional<BackgroundTaskStatusNotifications> notificationsResult = getStatusNotificationsTaskFor(deviceAddress);
        if (!notificationsResult.isPresent()) {
            Log.w(DTAG, "[BUG] Network packet sent from unknown " + device);
        }
    }

    /**
     * Build Post connect and detached background tasks.
     * @param tracker the tracker corresponding to the task
     */
    private void buildTasks(final CloudTracker tracker) {
        // This computed address is the key for mTasks and the controller, and it must equal
        // BleDevice.getAddress() from the callbacks, since every lookup compares these strings.
        final String deviceAddress = tracker.computeMacAddress();

        mController.withMtuProbing(deviceAddress, tracker.hasBleMtuProbingSupport());

        // Post-connect tasks are rebuilt on each start, so the controller's previous list is
        // cleared first.
        mController.clearPostConnectTasks(deviceAddress);

        //// POST connection tasks ////


        // check & reconfigure Tracker mode if mismatch (activity if BLE activity)
        final TaskModeCheck modeTask = new TaskModeCheck(mTrackersManager, mSettings, tracker).setController(mController);
        // The mode check is added first, so it comes before the optional activity-reports task.
        // Post-connect tasks live in the controller, not in mTasks, so startNextTaskFor never sees
        // them; haveNoPendingTask asks the controller through hasPendingTasks.
        mController.addPostConnectTask(deviceAddress, modeTask);

        // BLE activity download
        if (mFeatures.hasActivityOverBle(tracker)) {
            // build a list of secured services
            final ImmutableList securedGattServices = ImmutableList.of(
                    mSettings.getBleSecureTLVCmdUUID(), mSettings.getBleSecureTLVStatusUUID());
            // The two secure TLV UUIDs from settings are passed as the list of secured GATT
            // services.
            final TaskActivityReports activityTask = new TaskActivityReports(mTrackersManager, tracker, securedGattServices).setController(mController);
            mController.addPostConnectTask(deviceAddress, activityTask);
        }

        //// DETACHED BACKGROUND TASKS ////
        // Activity stream sink if support it.
        if (tracker.hasActivityStreamOverBleSupport()) {
            final BackgroundTaskActivityStreamSink sink = new BackgroundTaskActivityStreamSink(mTrackersManager, tracker);
            // Detached tasks are stored in this order: stream sink, journal, status notifications,
            // location; getPendingTaskFor starts them in the same order.
            mTasks.put(deviceAddress, sink);
        }


        // periodic journal sink
        if (mFeatures.hasPeriodicJournalSending(tracker)) {
            final BackgroundTaskJournalSink sink = new BackgroundTaskJournalSink(tracker, mController);
            mTasks.put(deviceAddress, sink);
        }

        // notification status
        if (mFeatures.hasStatusNotifications(tracker)) {
            final BackgroundTaskStatusNotifications statusTask = new BackgroundTaskStatusNotifications(mController, tracker, mNetworkPacketHandler);
            mTasks.put(deviceAddress, statusTask);
        }

        // periodic location reporting.
        if (mFeatures.hasBackgroundLocation(tracker)) {
            final BackgroundTaskLocation locationTask = new BackgroundTaskLocation(mPermissionUtil, mController, mLocationProvider, mTrackersManager, tracker);
            mTasks.put(deviceAddress, locationTask);
        }
    }

    /**
     * set all Tasks for specific tracker as pending.
     * It is used to sequentially schedule tasks on BLE services
     * @param deviceAddress the tracker
     */
    private void setPostConnectTasksPending(final String deviceAddress) {
        // Works on an immutable copy, so the loop runs without holding the mTasks lock.
        final List<BackgroundTask> tasks = getTasksFor(deviceAddress);

        for (final BackgroundTask task: tasks) {
            // Every detached task of the address is marked, whatever its type, which makes them
            // all run again after the next unlock.
            task.setPending(true);
            Log.i(DTAG, "Set pending " + task);
        }
    }


    /**
     * Set Tracker current private keys (used to sign GATT commands). If device is connected, issue an unlock.
     * @param tracker the tracker with up-to-date SignKeys
     */
    private void onTrackerKeysFetched(final CloudTracker tracker) {

        // Reached through mTrackerSecurityListener after fetchTrackerKeys. The key is stored even
        // when the device is disconnected, but unlock is issued only while connected; a later
        // onConnected sets the key again from the tracker.
        final String deviceAddress = tracker.computeMacAddress();

        Log.i(DTAG, "private keys available for " + deviceAddress);
        mController.setPrivateKey(deviceAddress, tracker.getPrivateKey());

        if (mController.isConnected(deviceAddress)) {
            mController.unlock(deviceAddress);
        } else {
            Log.i(DTAG, "Waiting connected state to unlock " + deviceAddress);
        }
    }


    //// START CLOUD  EVENTS ////
    private final CloudTrackersListener mTrackersListener = new CloudTrackersListener() {
        @Override public void onTrackerActivityStreamSent(final CloudTracker tracker) {
            BackgroundCB.this.onCloudTrackerActivityStreamResp(tracker);
        }

        @Override public void onTrackerActivityStreamSendError(final CloudTracker tracker) {
            BackgroundCB.this.onCloudTrackerActivityStreamResp(tracker); // consider resp even if no success...
        }

        @Override public void onTrackerActivityStreamTimeUpdated(final CloudTracker tracker) {
            // The stream read is started only from this time-update event, and only while the
            // device is unlocked.
            BackgroundCB.this.onCloudTrackerActivityStreamTimeResp(tracker);
        }

        @Override public void onTrackerBleDataSent(final CloudTracker tracker, final CloudTrackerNetworkPacketRecord record) {
            BackgroundCB.this.onCloudTrackerBleDataSend(tracker, record, true);
        }

        @Override public void onTrackerBleDataSendError(final CloudTracker tracker, final CloudTrackerNetworkPacketRecord record) {
            BackgroundCB.this.onCloudTrackerBleDataSend(tracker, record, false);
        }

        // Activity upload results do not change any background task.
        @Override public void onTrackerActivitySent(final CloudTracker tracker) {}

        @Override public void onTrackerActivitySendError(final CloudTracker tracker) {}
    };


    /**
     * Only the sent callback is forwarded, so the journal task advances only on a successful
     * journal send.
     */
    private final CloudTrackerJournalListener mTrackerJournalListener = new CloudTrackerJournalListener() {
        @Override public void onTrackerJournalSent(final CloudTracker tracker) {
            BackgroundCB.this.onCloudTrackerJournalSendResp(tracker);
        }
    };

    private final CloudTrackerSecurityListener mTrackerSecurityListener = new CloudTrackerSecurityListener() {
        @Override public void onTrackerKeysFetched(final CloudTracker tracker) {
            BackgroundCB.this.onTrackerKeysFetched(tracker);
        }
    };


    /**
     * Activity stream sink completed - empty or not. Note that  we do not care about resp
     * @param tracker the tracker involved
     */
    private void onCloudTrackerActivityStreamResp(final CloudTracker tracker) {
        final String deviceAddress = tracker.computeMacAddress();
        final Optional<TrackerActivityStreamSink> sinkResult = getActivityStreamSinkTaskFor(deviceAddress);
        if (sinkResult.isPresent()) {
            // sink->>Resp
            final TrackerActivityStreamSink sink = sinkResult.get();
            // Cleared whether the upload succeeded or not, since both listener callbacks come
            // here.
            sink.setPending(false);
            startNextTaskFor(deviceAddress);
        } else {
            Log.e(DTAG, "Activity stream resp on unknown " + deviceAddress);
        }

    }

    /**
     * Activity stream time updated, stream can be read.
     * @param tracker the tracker involved
     */
    private void onCloudTrackerActivityStreamTimeResp(final CloudTracker tracker) {
        final String deviceAddress = tracker.computeMacAddress();
        // With no unlock, nothing is read and nothing changes.
        if (mController.isUnlocked(deviceAddress)) {
            final long timestamp = tracker.getActivityStreamTimestamp();
            mController.readActivityStream(deviceAddress, timestamp);
        }
    }

    /**
     * Journal sink completed - empty or not. Note that  we do not care about resp
     * @param tracker the tracker involved
     */
    private void onCloudTrackerJournalSendResp(final CloudTracker tracker) {
        final String deviceAddress = tracker.computeMacAddress();
        final Optional<BackgroundTaskJournalSink> sinkResult = getJournalSinkTaskFor(deviceAddress);
        if (sinkResult.isPresent()) {
            // sink->>Resp
            final BackgroundTaskJournalSink sink = sinkResult.get();
            sink.setPending(false);
            startNextTaskFor(deviceAddress);
        } else {
            Log.e(DTAG, "Journal resp on unknown " + deviceAddress);
        }
    }

    /**
     * Low Cost BLE track sink completed.
     * @param tracker the tracker involved
     * @param record the record involved
     * @param success upload status
     */
    private void onCloudTrackerBleDataSend(final CloudTracker tracker, final CloudTrackerNetworkPacketRecord record, final boolean success) {
        final String deviceAddress = tracker.computeMacAddress();
        final Optional<BackgroundTaskStatusNotifications> sinkResult = getStatusNotificationsTaskFor(deviceAddress);
        if (sinkResult.isPresent()) {
            final BackgroundTaskStatusNotifications task = sinkResult.get();
            // The success flag tells the status task whether the record reached the cloud.
            task.onNetworkPacketUpload(record, success);
        } else {
            Log.e(DTAG, "Background status notification packet resp on unknown " + deviceAddress);
        }
    }
    //// END CLOUD  EVENTS ////


    /**
     * Poll & Start the next pending post-connection tasks for a given deviceAddress.
     * Once finished, close the connection & check if background is completed in order to close.
     * @param deviceAddress the tracker involved
     */
    private void startNextTaskFor(final String deviceAddress) {
        // Takes the first pending detached task in insertion order. Example: with a pending stream
        // sink and a pending location task, the first call starts the sink; after the sink clears
        // its flag and calls back here, the location task starts; with none left, the connection
        // is closed.
        final Optional<BackgroundTask> pendingTask = getPendingTaskFor(deviceAddress);

        if (pendingTask.isPresent()) {
            final BackgroundTask task = pendingTask.get();
            Log.i(DTAG, "Starting pending " + task);
            // The chain for this address moves on only when a callback clears the task's pending
            // flag and calls this method again.
            task.start();
        } else {
            // nothing else to do, disconnect this specific device
            Log.i(DTAG, "No more task for " + deviceAddress);
            BackgroundEventRecord.recordConnectionClosed(deviceAddress);
            // Only this device's connection is closed; other trackers may still be running tasks.
            mController.closeConnection(deviceAddress);
            // check if finished
            checkBackgroundFinish();
        }
    }

    /**
     * If all pending tasks are done, then expected to finish CCB.
     */
    private void checkBackgroundFinish() {
        // Covers all addresses, not just the one whose tasks ended, so the pass finishes only
        // after the last tracker is done.
        if (haveNoPendingTask()) {
            Log.i(DTAG, "Finishing as all tasks are done...");
            finish();
        } else {
            Log.i(DTAG, "Pending tasks ongoing...");
        }
    }

    /**
     * Close tasks & listeners, then notify the controller that background is finished.
     */
    private void finish() {
        // Tasks are closed and listeners unregistered before the controller is told the pass is
        // finished.
        closeAll();
        computeStatsBackgroundDuration();
        BackgroundEventRecord.recordPeriodicFinished();
        mController.finished(true);
    }

    /**
     * Compute stats duration since the last background period start time & log it.
     */
    private void computeStatsPeriodStart() {
        // A gap is logged only when the last periodic start is later than the recorded app start
        // time. Example: now 5000000 ms and the record at 2000000 ms give 3000 s.
        final long lastCreation = mSettings.getAppStartTime();
        final Optional<BackgroundEventRecord> startPeriodResult = BackgroundEventRecord.lastPeriodicStart();
        if (startPeriodResult.isPresent() && startPeriodResult.get().isAfter(lastCreation)) {
            final long now = DateTime.now().getMillis();
            final BackgroundEventRecord record = startPeriodResult.get();
            final long periodDuration = record.getTimestamp();
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(now - periodDuration);

            Log.i(DTAG, "Analytics: current background Period(s): " + seconds);
            mAnalytics.logBackgroundStatsPeriod(seconds);
        }
        // Recorded after the read above, so it becomes the reference for
        // computeStatsBackgroundDuration and for the next start.
        BackgroundEventRecord.recordPeriodicStart();
    }

    /**
     * Compute stats duration from the last background period start time & log it
     */
    private void computeStatsBackgroundDuration() {
        final long now = DateTime.now().getMillis();

        final Optional<BackgroundEventRecord> startEvent = BackgroundEventRecord.lastPeriodicStart();
        if (!startEvent.isPresent()) {
            Log.w(DTAG, "Unable to compute background duration , no corresponding start event...");
            return;
        }
        // Milliseconds since the last recorded periodic start; a negative value (clock moved back)
        // is logged but not sent.
        final long duration = now - startEvent.get().getTimestamp();
        Log.i(DTAG, "Analytics: current background duration(ms): " + duration);

        // sanity check
        if (duration >= 0 && null != mAnalytics) {
            mAnalytics.logBackgroundStatsDuration(duration);
        }

    }


    ////
    ////  UTILS
    ////

    private boolean haveNoPendingTask() {
        boolean result;

        synchronized (mTasks) {
            result
                = FluentIterable.from(mTasks.values()).allMatch(new Predicate<BackgroundTask>() {
                        @Override public boolean apply(@Nullable BackgroundTask input) {
                            // Null entries count as not pending, so they never block the finish.
                            return input == null || !input.isPending();
                        }
                    });
        }

        // Both conditions must hold: no detached task pending and no post-connect task left in the
        // controller.
        return result && (!mController.hasPendingTasks());
    }


    /**
     * Note: consider this as ReadOnly copy to prevent concurrency issue
     * @return the deviceAddress tasks
     */
    private List<BackgroundTask> getTasksFor(final String deviceAddress) {
        synchronized (mTasks) {
            // Copied under the lock because mTasks.get returns a live view that callers would
            // otherwise iterate without it.
            return ImmutableList.copyOf(mTasks.get(deviceAddress));
        }
    }

    /**
     * @return the first matching pending task for the {@code deviceAddress} task list if any
     */
    private Optional<BackgroundTask> getPendingTaskFor(final String deviceAddress) {
        synchronized (mTasks) {
            // The match is evaluated under the lock; only the chosen task escapes it, not the live
            // list.
            return FluentIterable.from(mTasks.get(deviceAddress)).firstMatch(new Predicate<BackgroundTask>() {
                @Override public boolean apply(@Nullable BackgroundTask task) {
                    return task != null && task.isPending();
                }
            });
        }
    }

    /**
     * @return the sink of the first matching {@link BackgroundTaskActivityStreamSink} task if any
     */
    private Optional<TrackerActivityStreamSink> getActivityStreamSinkTaskFor(final String deviceAddress) {
        Optional<BackgroundTaskActivityStreamSink> chk;
        synchronized (mTasks) {
            // Picks the first task of this class in insertion order; buildTasks adds at most one
            // per address after closeTasks has cleared the map.
            chk   = (FluentIterable.from(mTasks.get(deviceAddress))
                          .filter(BackgroundTaskActivityStreamSink.class))
                      .first();
        }
        // Unwrapped so callers work with the sink directly; absent when the tracker has no stream
        // support or the tasks were cleared.
        return chk.isPresent() ? Optional.of(chk.get().getSink()) : Optional.<TrackerActivityStreamSink>absent();
    }


    /**
     * @return the first matching {@link BackgroundTaskJournalSink} task if any
     */
    private Optional<BackgroundTaskJournalSink> getJournalSinkTaskFor(final String deviceAddress) {
        synchronized (mTasks) {
            return FluentIterable.from(mTasks.get(deviceAddress)).filter(BackgroundTaskJournalSink.class).first();
        }
    }

    /**
     * @return the first matching {@link BackgroundTaskLocation} task if any for a given deviceAddress
     */
    private Optional<BackgroundTaskLocation> getLocationTaskFor(final String deviceAddress) {
        synchronized (mTasks) {
            return FluentIterable.from(mTasks.get(deviceAddress)).filter(BackgroundTaskLocation.class).first();
        }
    }

    /**
     * @return the first matching {@link BackgroundTaskStatusNotifications} task if any for a given deviceAddress
     */
    private Optional<BackgroundTaskStatusNotifications> getStatusNotificationsTaskFor(final String deviceAddress) {
        synchronized (mTasks) {
            return FluentIterable.from(mTasks.get(deviceAddress))
                          .filter(BackgroundTaskStatusNotifications.class)
                          .first();
        }
    }

    /**
     * Unregister CloudTrackers listeners, record connection closed for connected Trackers and close tasks.
     */
    private void closeAll() {
        // safe guard, note that it will be recreated if started
        CloudTrackersManager.unregister(mTrackerSecurityListener);
        CloudTrackersManager.unregister(mTrackersListener);
        CloudTrackersManager.unregister(mTrackerJournalListener);

        // mController is null when no start has run. Only connected trackers get a closed record,
        // and no connection is closed here.
        if (null != mController) {
            for (final CloudTracker tracker: mTrackers) {
                final String deviceAddress = tracker.computeMacAddress();
                if (mController.isConnected(deviceAddress)) {
                    BackgroundEventRecord.recordConnectionClosed(deviceAddress);
                }
            }
        }
        // Clears mTasks, so any event arriving after this finds no task and is only logged.
        closeTasks();
    }

    /**
     * Close internal tasks, call their {@code close()} method before clearing them
     */
    private void closeTasks() {
        synchronized (mTasks) {
            // we need to close current task as well
            for (final BackgroundTask task: mTasks.values()) {
                // Each task is closed before the map is emptied, including a task that is still
                // running.
                task.close();
            }
        }
        // Runs after the loop so closing never meets a map being cleared during iteration.
        mTasks.clear();
    }
}
