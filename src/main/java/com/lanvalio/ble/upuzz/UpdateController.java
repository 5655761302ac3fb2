/*
 * Drives a firmware update of one BLE device, identified by its MAC address, through a loop that
 * turns on the device's status. Each read of the update status characteristic decides the next
 * step. Before a complete PUPStream is held, a qualifying status starts a download of a matching
 * stream. After that, each status is dispatched to a handler that reports availability, sends
 * commands split into MTU-sized frames on the command characteristic, polls, or finishes. Frames
 * go out one per write callback, and a drained stream triggers the next status read; shared fields
 * track progress, retries and polling, and delayed work runs on a main-looper Handler, with
 * onResume needed first so both listeners are installed.
 */
package com.lanvalio.ble.upuzz;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleDeviceController;
import com.lanvalio.ble.core.BleDeviceControllerCB;
import com.lanvalio.puzzle.pupstream.PUPStream;
import com.lanvalio.puzzle.pupstream.PUPStreamFactory;
import com.lanvalio.puzzle.pupstream.PUPStreamListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class UpdateController
{
    private static final String     DTAG = "TrackerUpdateController";

    // Status polls while the device boots or installs are capped at 60; with the 5000 ms delay
    // below that allows about 300 seconds of polling before failure is reported.
    private static final int        MAX_POLLING_LOOPS = 60;
    // Also reused as the wait before reopening connections after a failed write.
    private static final long       POLLING_DELAY = 5000;
    // Exponent per step of the progress curve 1 - exp(step * factor): step 3 gives 1 - exp(-0.693)
    // = 0.5 and step 12 gives about 0.94, so each step adds less than the one before.
    private static final double     PROGRESS_STEP_FACTOR = -0.23105;
    // Number of progress steps; a counter between 1 and 11 counts as an ongoing update, and
    // startDataStreaming wraps it back to 1 once it passes 12.
    private static final int        MAX_UPDATE_STEPS = 12;

    // Every delayed step (status reads, polling, reconnects, progress animation) runs on the main
    // thread through this handler, and closeConnections or a disconnect drops all of them at once.
    private final Handler           mHandler = new Handler(Looper.getMainLooper());
    private final BleDeviceController mController;
    private final String            mMacAddress;
    private final UpdateBleSettings mSettings;
    // Query parameters for the PUPStream download, refilled from each initial status with the
    // version and the hex firmware ID.
    private final Map<String,String> mDownloadParams = new HashMap<>();
    // Per-part send records keyed by part name ("PUPINFO", a node path, "ABORT", "Test"); once any
    // part exceeds MAX_FIRMWARE_PART_REQUESTS, the next status read fails the update.
    private final Map<String,FirmwarePartInfo> mPartsRequested = new HashMap<>();
    // Counts polls across the whole session; only clear() sets it back to zero.
    private int                     mPollingAttempts = 0;
    // A zero count makes onPUPStreamDownloaded ignore downloads this controller never asked for.
    private int                     mDownloadAttempts = 0;
    private String                  mUpdateUrl;
    // Current progress step, raised once per started data stream and by the end-of-update
    // animation.
    private int                     mUpdateSteps = 0;
    // Position in the four-write cycle used when acknowledged writes are on; 0 selects a write
    // with response.
    private int                     mWriteTypeCounter = 0;
    // Accumulates the bytes answered on the command characteristic and the stream durations used
    // for the throughput log.
    private final UpdateStats       mStats = new UpdateStats();

    // Together with mInitialStatus, decides whether a status read starts a download or drives the
    // update.
    private PUPStream               mPUPStream = null;
    // Chunks of the command being sent; each sendTrackerCmd call replaces it, and getProgress
    // reads it for sub-step progress.
    private FirmwareDataStream      mFirmwareDataStream = null;
    // Set when a first status of type FirmwareStatusCore1 starts an update request; null means the
    // next status read is handled as initial.
    private FirmwareStatusCore      mInitialStatus = null;
    // When false, every status that could start an update only reports onUpdateAvailable.
    private boolean                 mAutoUpdate = false;
    // True by default, so all writes go without response until setAcknowledgeWrites(true).
    private boolean                 mNoWriteAck = true;

    private UpdateControllerCB      mListener = null;
    private final PUPStreamFactory  mPUPStreamFactory;

    /* ---------------------------------------------------------------------------------------------
       Constructor
       ---------------------------------------------------------------------------------------------
    */
    public UpdateController(Context context, UpdateBleSettings settings,
        String macAddress, String url) {
      this(context, settings, macAddress, url, true);
    }
    public UpdateController(Context context, UpdateBleSettings settings,
        String macAddress, String url, boolean vibrate) {
        mMacAddress = macAddress;
        mUpdateUrl = url;
        // The device controller is built once here for this single MAC address, with the settings'
        // discover-services value.
        mController = new BleDeviceController(context, settings.getDiscoverServices(), mMacAddress);
        mSettings = settings;
        // Shared factory instance; downloads and node data reads all go through it.
        mPUPStreamFactory = PUPStreamFactory.getInstance(context);
    }

    @NonNull
    @Override
    public String toString() {
        // The hash code in hex tells apart controllers for the same MAC in the logs.
        return MoreObjects.toStringHelper(this)
                .add("mac", mMacAddress)
                .addValue(mController)
                .add("this", Integer.toHexString(hashCode()))
                .toString();
    }

    /* ---------------------------------------------------------------------------------------------
       Activity lifecycle
       ---------------------------------------------------------------------------------------------
    */

    public final UpdateController onResume() {
        Log.i(DTAG, "onResume() " + this);
        // The download listener is registered through a static factory method and filters events
        // by URL in isCurrentTracker.
        PUPStreamFactory.registerPUPStreamListener(mPUPStreamListener);
        // Device callbacks reach this controller only after this call installs mControllerCB.
        mController.setListener(mControllerCB).onResume();
        return this;
    }

    public final UpdateController onDestroy() {
        Log.i(DTAG, "onDestroy() " + this);
        PUPStreamFactory.unregisterPUPStreamListener(mPUPStreamListener);
        // The device controller gets a null listener before it is destroyed, mirroring onResume.
        mController.setListener(null).onDestroy();
        return this;
    }

    public final synchronized UpdateController setOwner(String owner) {
        mController.setOwner(owner);
        return this;
    }
    public final synchronized UpdateController setFirmwareUrl(String url) {
        mUpdateUrl = url;
        return this;
    }

    public final synchronized UpdateController setListener(UpdateControllerCB listener) {
        mListener = listener;
        return this;
    }

    public final synchronized UpdateController setAutoUpdate(boolean autoUpdate) {
        mAutoUpdate = autoUpdate;
        return this;
    }

    public final synchronized UpdateController setVibrate(boolean vibrate) {
        mController.setVibrate(vibrate);
        return this;
    }

    public final synchronized UpdateController setAcknowledgeWrites(boolean ack) {
        // Stores the inverse flag; writeStreamData reads it to choose the write type.
        mNoWriteAck = !ack;
        Log.i(DTAG, "Writes ACK enabled: " + !mNoWriteAck);
        return this;
    }

    public final void check() {
        Log.i(DTAG, "Request to check update status - " + this);
        // onConnecting is reported right away; openConnectionOrReadStatus may report it again if
        // it has to open a connection.
        if(mListener != null) mListener.onConnecting(mMacAddress);
        openConnectionOrReadStatus();
    }

    // Drops the stream, the initial status and the counters so the next status read starts a fresh
    // update request; mUpdateSteps, mDownloadParams and the transfer stats are kept.
    public final synchronized UpdateController clear() {
        mPUPStream = null;
        mInitialStatus = null;
        mPollingAttempts = 0;
        mDownloadAttempts = 0;
        mWriteTypeCounter = 0;
        mPartsRequested.clear();
        return this;
    }

    public final void closeConnections() {
        Log.i(DTAG, "Request to close connections");
        // Pending polls, retries and animation steps are cancelled first, so none of them reopens
        // a connection or reads after the close.
        mHandler.removeCallbacksAndMessages(null);
        mController.closeConnections();
    }

    public final void readCharacteristic(UUID service, UUID characteristic) {
        mController.readCharacteristic(mMacAddress, service, characteristic);
    }

    public final void writeCharacteristic(UUID service, UUID characteristic, ByteBuffer data) {
        mController.writeCharacteristic(mMacAddress, service, characteristic, data);
    }

    public final void writeCharacteristic(UUID service, UUID characteristic, byte[] data) {
        mController.writeCharacteristic(mMacAddress, service, characteristic, data);
    }

    public final boolean isConnected() {
        return mController.isConnected(mMacAddress);
    }

    public final boolean isConnecting() {
        return mController.isConnecting(mMacAddress);
    }

    public final boolean isOngoing() {
        // Steps 1 to 11 count as ongoing; 0 before any stream and 12 after the end animation do
        // not.
        return mUpdateSteps > 0 && mUpdateSteps < MAX_UPDATE_STEPS;
    }

    // Interpolates between the curve values of the previous and the current step by the stream's
    // sub-progress; with mUpdateSteps 3 and sub-progress 0.5 it gives 0.370 + (0.5 - 0.370) * 0.5
    // = 0.435.
    public final float getProgress() {
        // Steps start from 1
        float progress = getProgressStepLength(mUpdateSteps -1);
        float subProgress = 0;
        if(mFirmwareDataStream != null) {
            subProgress = mFirmwareDataStream.getProgress();
        }
        return progress + (getProgressStepLength(mUpdateSteps) - progress) * subProgress;
    }

    public final long getTransferredSize() {
        return mStats.getTransferred();
    }

    // Maps a step number to cumulative progress 1 - exp(x * -0.23105); 0 gives 0, and larger steps
    // approach 1 without reaching it.
    private float getProgressStepLength(int x) {
        return (float)(1 - Math.exp(x * PROGRESS_STEP_FACTOR));
    }

    /* ---------------------------------------------------------------------------------------------
       Connection and PUPStream download
       ---------------------------------------------------------------------------------------------
     */
    private void openConnectionOrReadStatus() {
        Log.i(DTAG, "Request to connect or read status - " + this);
        // The 500 ms delay lets the check run later on the main thread; whether the device is
        // connected is decided when it runs, not when it is posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Update can be started when already connected or after a little delay
                if(mController.isConnected(mMacAddress)) {
                    Log.i(DTAG, "Already connected, reading status - " + UpdateController.this);
                    sendTrackerReadStatus();
                } else {
                    Log.i(DTAG, "Opening connection - " + UpdateController.this);
                    if(mListener != null) mListener.onConnecting(mMacAddress);
                    // No status read is issued here; it follows from onConnected through
                    // onTrackerConnected.
                    mController.openConnections();
                }
            }
        }, 500);
    }

    private void sendPUPStreamDownload() {
        Log.i(DTAG, "Downloading PUPStream for " + mMacAddress);
        if(mListener != null) mListener.onDownloading(mMacAddress);
        // Counted before the URL check, so a rejected URL still counts as an attempt and is
        // reported with that count.
        mDownloadAttempts++;

        if(mUpdateUrl == null || mUpdateUrl.isEmpty()) {
            Log.e(DTAG, "Invalid update url: " + mUpdateUrl);
            if(mListener != null) mListener.onDownloadFailed(mMacAddress, mDownloadAttempts);
        } else {
            // The result arrives asynchronously through mPUPStreamListener, which keeps only
            // streams whose URL contains this MAC.
            PUPStream pupStream = mPUPStreamFactory.allocate(mUpdateUrl, mMacAddress);
            mPUPStreamFactory.download(pupStream, mDownloadParams);
        }
    }

    private void onPUPStreamDownloaded(PUPStream pupStream) {
        // Ignored when no download was requested or a complete stream is already held, so a second
        // delivery does not restart the flow.
        if(mDownloadAttempts == 0 ||
           mPUPStream != null && mPUPStream.isComplete()) {
            return;
        }

        Log.i(DTAG, "Successfully downloaded " + pupStream);

        // Once stored and complete, this stream sends the next status read to the update handlers
        // instead of onInitialFirmwareStatus.
        mPUPStream = pupStream;
        if(mListener != null) mListener.onDownloadComplete(mMacAddress);

        // If tracker connected before download, continue the update process with PUPStream
        onPUPStreamAvailable();
    }

    private void onPUPStreamDownloadFailed() {
        Log.e(DTAG, "PUPStream download failed for " + mMacAddress + " - " +
            "Attempts: " + mDownloadAttempts);
        // Only reports; no retry is scheduled here, and the attempt count goes to the listener.
        if (mListener != null)
            mListener.onDownloadFailed(mMacAddress, mDownloadAttempts);
    }

    private void onPUPStreamAvailable() {
        // Check the tracker firmware status now that the PUPStream is available
        openConnectionOrReadStatus();
    }

    private boolean isCurrentTracker(PUPStream pupStream) {
        // Matches by substring, so the download URL must contain the MAC address in the same form
        // as mMacAddress.
        return pupStream.getUrl().contains(mMacAddress);
    }

    /* ---------------------------------------------------------------------------------------------
       Update Controller events
       ---------------------------------------------------------------------------------------------
    */
    private void onTrackerConnected(BleDevice device) {
        if(mListener != null) mListener.onConnected(device);
        Log.i(DTAG, "Connected - Reading status - " + this);
        // Read the status after a short delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendTrackerReadStatus();
            }
        }, 500);
    }

    private void onWriteCharacteristicSuccess() {
        // Runs through the handler after each command write and reports the interpolated progress
        // for the current step.
        BleDevice device = mController.getBleDevice(mMacAddress);
        float progress = getProgress();
        if (mListener != null)
            mListener.onUpdateProgressChanged(device, progress);
    }

    /* ---------------------------------------------------------------------------------------------
       Firmware update workflow
       ---------------------------------------------------------------------------------------------
    */
    private void sendTrackerReadStatus() {
        // Reads go out only for a known, connected device; otherwise the flow stops here with a
        // warning and nothing is retried.
        BleDevice bleDevice = mController.getBleDevice(mMacAddress);
        if (bleDevice == null) {
            Log.w(DTAG, "[BUG] BleDevice is null while reading status - " + this);
            return;
        }

        if (!bleDevice.isConnected()) {
            Log.w(DTAG, "[BUG] BleDevice not connected while reading status - " + this);
            return;
        }

        UUID service = mSettings.getUpdateService();
        UUID character = mSettings.getUpdateStatusCharacteristic();
        // The answer arrives in onReadResponse and reaches onReadStatusResponse when its UUID is
        // the status characteristic.
        mController.readCharacteristic(mMacAddress, service, character);
    }

    // Null or empty values are dropped with no retry, so the flow waits until something else
    // triggers a read.
    private void onReadStatusResponse(BleDevice device,
                                      BluetoothGattCharacteristic characteristic) {
        // Decode data
        Log.i(DTAG, "Decoding update status - " + this);
        byte[] response = characteristic.getValue();
        // Handle NULL response cases
        if (response == null) {
            Log.i(DTAG, "NULL data received...");
            return;
        } else if (response.length == 0) {
            Log.i(DTAG, "Empty data received...");
            return;
        }

        // The concrete subtype returned picks the handler below; a status that matches none of the
        // listed types is ignored.
        FirmwareStatusCore status = FirmwareStatusCore.parseStatus(response);
        Log.i(DTAG, "Update status: " + status + " - " + this);

        // Extract status if update started and pupstream available
        if (mInitialStatus != null && mPUPStream != null && mPUPStream.isComplete()) {
            // mInitialStatus should be STATUS1 the last time user made update request

            // Check any tracker firmware part requested more than 'x' times
            if (anyReachedMaxPartRequests()) {
                Log.e(DTAG, "Max firmware part requests reached: " + getPartsRequested() +
                        " - " + this);
                if (mListener != null)
                    mListener.onUpdateFailure(device, null, -1);
                return;
            }

            if (status instanceof FirmwareStatusReady) {
                onTrackerStatusReady((FirmwareStatusReady) status);
            } else if (status instanceof FirmwareStatusUpdate) {
                onTrackerStatusUpdate((FirmwareStatusUpdate) status);
            } else if (status instanceof FirmwareStatusInfoReq) {
                onTrackerStatusInfoReq((FirmwareStatusInfoReq) status);
            } else if (status instanceof FirmwareStatusComplete) {
                onTrackerStatusUpdateComplete((FirmwareStatusComplete) status);
            } else if (status instanceof FirmwareStatusFailure) {
                onTrackerUpdateFailure((FirmwareStatusFailure) status);
            } else if (status instanceof FirmwareStatusNodeData) {
                onTrackerStatusNodeData((FirmwareStatusNodeData) status);
            } else if (status instanceof FirmwareStatusBooting ||
                    status instanceof FirmwareStatusInstalling) {
                // Booting and installing are transient states, so they are polled again instead of
                // acted on.
                onTrackerStatusPolling(device);
            }
        } else {
            // Before an update is underway, the status only decides whether to download a stream.
            onInitialFirmwareStatus(status);
        }
    }

    private void onInitialFirmwareStatus(FirmwareStatusCore status) {
        Log.i(DTAG, "Handle initial status - " + this);
        // Only a FirmwareStatusCore1 starts an update request; its version and firmware ID select
        // the stream to download.
        if (status instanceof FirmwareStatusCore1) {
            // Keep track of the status used to start the update request
            mInitialStatus = status;
            mPartsRequested.clear();
            mDownloadParams.clear();

            FirmwareStatusCore1 s1 = (FirmwareStatusCore1) status;

            // Download the PUPStream matching the tracker firmware
            mDownloadParams.put("version", s1.getVersion());
            // Eight lowercase hex digits, zero-padded: an ID of 0x1A2B becomes "00001a2b".
            String fwid = String.format(Locale.US, "%08x", status.getFirmwareID());
            mDownloadParams.put("FWID", fwid);
            sendPUPStreamDownload();
        } else {
            // Clearing the initial status keeps the next read on this initial path.
            mInitialStatus = null;
            // Nothing to do, just abort the update request
            sendTrackerCmdAbort();
            // Check the status again afterwards
            openConnectionOrReadStatus();
        }
    }

    private void onTrackerStatusPolling(BleDevice device) {
        // Pre-increment: the 60th poll reports failure instead of scheduling another read.
        if (++mPollingAttempts >= MAX_POLLING_LOOPS) {
            Log.e(DTAG, "Max polling loop reached - count: " + mPollingAttempts +
                    " delay(ms): " + POLLING_DELAY + " - " + this);
            if (mListener != null)
                mListener.onUpdateFailure(device, null, -1);
        } else {
            Runnable poll = new Runnable() {
                @Override
                public void run() {
                    sendTrackerReadStatus();
                }
            };
            // The read after the delay comes back through onReadStatusResponse, which calls here
            // again while the device is still booting or installing.
            mHandler.postDelayed(poll, POLLING_DELAY);
            if (mListener != null)
                mListener.onUpdateStatusPolling(device);
        }
    }

    // A ready device whose firmware ID is already in the stream is finished; otherwise auto update
    // sends PUPINFO, or the listener is told an update is available.
    private void onTrackerStatusReady(FirmwareStatusReady status) {
        BleDevice device = mController.getBleDevice(mMacAddress);
        if (mPUPStream == null) {
            Log.e(DTAG, "[BUG] PUPStream is null - WTF");
        } else if (mPUPStream.containsID(status.getFirmwareID())) {
            // Tracker is up-to-date
            Log.i(DTAG, "Tracker update - " + this);
            onTrackerUpdate(status.getVersion(), status.getFirmwareID());
        } else if (mAutoUpdate) {
            // Autostart update
            Log.i(DTAG, "Auto update requested - Starting update - " + this);
            startFirmwareUpdate(status);
        } else {
            // Tracker is available for update
            Log.i(DTAG, "Update available: " + mPUPStream);
            if (mListener != null)
                mListener.onUpdateAvailable(device, status.getVersion(), status.getFirmwareID());
        }
    }

    private void onTrackerStatusInfoReq(FirmwareStatusInfoReq status) {
        // The tracker requests the node info: send it when auto update is enabled,
        // otherwise report the update as available
        BleDevice bleDevice = mController.getBleDevice(mMacAddress);
        if (mAutoUpdate) {
            startFirmwareUpdate(status);
        } else {
            Log.i(DTAG, "Update available: " + mPUPStream);
            if (mListener != null)
                mListener.onUpdateAvailable(bleDevice, status.getVersion(), status.getFirmwareID());
        }
    }

    // Reports the finished update; when the step counter is mid-range, it first plays out the
    // remaining steps as timed progress events and posts onUpdate after the last one.
    private void onTrackerUpdate(final String version, final int fwid) {
        final BleDevice tracker = mController.getBleDevice(mMacAddress);
        if(mUpdateSteps > 0 && mUpdateSteps < MAX_UPDATE_STEPS) {
            // Update steps to animate end of firmware update
            final long uploadTime = mStats.getDuration();
            final long uploadSize = mStats.getTransferred();
            long uploadRate = 0;
            if ( uploadTime > 0 ) {
                long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(uploadTime);
                // Kilobytes per whole second: 204800 bytes over 10000 ms gives 204800 / (1024 *
                // 10) = 20 KB/s, logged as 160 KBit/s.
                uploadRate = Math.round(uploadSize / ((double) 1024 * timeSeconds));
            }

            long bitRate = 8 * uploadRate;
            Log.i(DTAG, "Update Parts: " + getPartsRequested());
            Log.i(DTAG, "Update Stats: " + uploadTime + "ms Size: " + uploadSize + " Throughput: "
                    + uploadRate + "KB/s " + "Throughput: " + bitRate + "KBit/s");

            final long delay = 350;
            // postAtTime uses the uptime clock, so the schedule is built from
            // SystemClock.uptimeMillis rather than wall time.
            long uptime = SystemClock.uptimeMillis() + delay;
            // With mUpdateSteps 5 there are 7 ticks 350 ms apart, starting 350 ms from now, and
            // onUpdate fires 2800 ms from now, after the last tick raises the counter to 12.
            int steps = MAX_UPDATE_STEPS - mUpdateSteps;
            for(int i = 0; i < steps; i++) {
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateSteps++;
                        if (mListener != null) {
                            float progress = getProgress();
                            mListener.onUpdateProgressChanged(tracker, progress);
                        }
                    }
                }, delay * i + uptime);
            }

            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null) {
                        mListener.onUpdate(tracker, version, fwid);
                    }
                }
            }, uptime + steps * delay);
        } else {
            // With no update underway, the result is reported at once.
            if(mListener != null) {
                mListener.onUpdate(tracker, version, fwid);
            }
        }
    }

    private void onTrackerStatusUpdate(FirmwareStatusUpdate status) {
        onTrackerUpdate(status.getVersion(), status.getFirmwareID());
    }

    private void onTrackerStatusUpdateComplete(FirmwareStatusComplete status) {
        onTrackerUpdate(status.getVersion(), status.getFirmwareID());
    }

    private void onTrackerUpdateFailure(FirmwareStatusFailure status) {
        if (mPUPStream.containsID(status.getFirmwareID())) {
            // Tracker is up-to-date
            Log.i(DTAG, "Tracker update - " + this);
            onTrackerUpdate(status.getVersion(), status.getFirmwareID());
        }
        // The abort goes out in every case; once its stream drains, onWriteResponse schedules
        // another status read.
        sendTrackerCmdAbort();
    }

    private void onTrackerStatusNodeData(FirmwareStatusNodeData status) {
        BleDevice bleDevice = mController.getBleDevice(mMacAddress);
        int fwid = status.getFirmwareID();
        // The version given to the listener comes from the stream for the requested firmware ID,
        // not from the device.
        String version = mPUPStream.getVersion(fwid);
        if (!mAutoUpdate) {
            Log.i(DTAG, "Update available: " + mPUPStream);
            if(mListener != null) mListener.onUpdateAvailable(bleDevice, version, fwid);
            return;
        }

        // Extract data from PupStream
        String nodePath = status.getNodePath();
        int dataFlag = status.getDataFlag();
        // The size is asked first so the buffer matches the node exactly; a non-zero result from
        // getNodeData fails the update.
        int dataSize = mPUPStreamFactory.getNodeSize(mPUPStream, nodePath, dataFlag);
        byte[] data = new byte[dataSize];
        int result = mPUPStreamFactory.getNodeData(
                mPUPStream, nodePath, data, 0, dataSize, dataFlag);
        if (result != 0) {
            if(mListener != null) mListener.onUpdateFailure(bleDevice, version, fwid);
            Log.e(DTAG, "Firmware data Error: " + result);
            return;
        }

        // Check if need to UNZIP data
        if (status.unzipRequested()) {
            // Output is collected by allocating a larger buffer on each inflate call and copying
            // the old contents, so the buffer's capacity always equals the bytes inflated so far.
            ByteBuffer unzippedBuffer = ByteBuffer.allocate(0);
            Inflater decompressor = new Inflater();
            decompressor.setInput(data);
            byte[] buffer = new byte[1024];
            while (!decompressor.finished()) {
                try {
                    int nbBytes = decompressor.inflate(buffer);
                    int newCapacity = unzippedBuffer.capacity() + nbBytes;
                    ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
                    newBuffer.put(unzippedBuffer.array()).put(buffer, 0, nbBytes);
                    unzippedBuffer = newBuffer;
                } catch (Throwable t) {
                    Log.e(DTAG, "Exception while unzip", t);
                    // An inflate error empties the result so the zero-capacity check below reports
                    // failure.
                    unzippedBuffer = ByteBuffer.allocate(0);
                    break;
                }
            }

            // Store the unzipped data
            if (unzippedBuffer.capacity() > 0) {
                sendTrackerCmd(nodePath, CMD_WRITE_NODE_DATA, unzippedBuffer.array());
                if(mListener != null) mListener.onUpdating(bleDevice, version, fwid);
            } else {
                if(mListener != null) mListener.onUpdateFailure(bleDevice, version, fwid);
                Log.e(DTAG, "Unable to unzip data");
            }
        } else {
            sendTrackerCmd(nodePath, CMD_WRITE_NODE_DATA, data);
        }
    }

    // Begins sending with the stream's node info as part "PUPINFO"; the status passed in is a
    // FirmwareStatusCore1, the shared type of the ready and info-request statuses that call this.
    private void startFirmwareUpdate(FirmwareStatusCore1 status) {
        BleDevice bleDevice = mController.getBleDevice(mMacAddress);
        // Start sending PUPINFO data
        Log.i(DTAG, "Starting update to " + mPUPStream);

        String version = status.getVersion();
        int fwid = status.getFirmwareID();
        // An info request continues an update already counted, so its step is kept; other starts
        // reset it, and startDataStreaming then moves to step 1.
        if(!(status instanceof FirmwareStatusInfoReq)) {
            // Reset the animation step
            mUpdateSteps = 0;
        }

        if(mListener != null) mListener.onUpdating(bleDevice);

        // Setup PUPINFO Data and send the cmd to the device
        int infoSize = mPUPStreamFactory.getNodeInfoSize(mPUPStream);
        byte[] data = new byte[infoSize];
        int result = mPUPStreamFactory.getNodeInfo(mPUPStream, data, infoSize);

        if (result != 0) {
            // Update error, cannot start the update process
            Log.e(DTAG, "Unable to read firmware node info/");
            if (mListener != null) mListener.onUpdateFailure(bleDevice, version, fwid);
        } else {
            sendTrackerCmd("PUPINFO", CMD_WRITE_PUP_INFO, data);
        }
    }

    // The abort has no payload and goes out as a single 5-byte frame.
    private void sendTrackerCmdAbort() {
        Log.i(DTAG, "Sending update abort - " + this);
        sendTrackerCmd("ABORT", CMD_ABORT, null);
    }

    // Builds a 2500-byte frame from 2499 random bytes and their XOR, seeded with 1, and sends it
    // as part "Test".
    private void sendTrackerCmdTest() {
        Log.i(DTAG, "Sending write test...");

        int dataSize = 20 * 125 - 1;
        byte[] data = new byte[dataSize];
        new Random().nextBytes(data);
        byte crc = 0x1;
        for (int i = 0; i < data.length; i++) {
            crc = (byte)((byte)(crc ^ data[i]) & 0xFF);
        }

        int frameSize = dataSize + 1;
        ByteBuffer frame = ByteBuffer.allocate(frameSize);
        frame.put(data).put(crc);
        sendTrackerCmd("Test", CMD_WRITE_TEST, frame.array());
    }

    // Marks op parameters as one of the CMD_ values; it declares no members and enforces nothing.
    @interface TrackerCmdOp {}

    /* Commands for sending firmware data and info to devices */
    private static final int CMD_ABORT = 0x0;
    // Operation codes sit in the low bits of each frame's first byte; sendTrackerCmd adds 0x80 for
    // a first frame, 0x40 for a last frame and both for a single frame.
    private static final int CMD_WRITE_PUP_INFO = 0x1;
    private static final int CMD_WRITE_NODE_DATA = 0x2;
    private static final int CMD_WRITE_TEST = 0xF;

    /* Max requests of a single firmware part before failing the update */
    private static final int MAX_FIRMWARE_PART_REQUESTS = 7;

    // Frames a command for the command characteristic and starts sending it. The first frame holds
    // a code byte, the total payload length as a little-endian int, then as much payload as fits;
    // later frames hold a code byte and payload only. A payload that fits in one frame gets op +
    // 0xC0; otherwise the first frame gets op + 0x80, middle frames op, and the last op + 0x40.
    private void sendTrackerCmd(String part, @TrackerCmdOp int op, byte[] payload) {
        // Deduct the 3 ATT header bytes from the MTU, with 20 bytes as minimum payload
        int attMaxData = mController.getMtu(mMacAddress) - 3;
        // An MTU of 23 gives 20, and any MTU below 23 still gives 20.
        int maxSize = Math.max(attMaxData, 20);
        boolean hasPayload = payload != null && payload.length > 0;
        int dataSize = hasPayload ? payload.length : 0;
        Log.i(DTAG, "Send MTU: " + maxSize);
        Log.i(DTAG, "PAYLOAD to send SZ: " + dataSize);

        // Each call for the same part name counts as one more request, which is how repeated node
        // requests reach the failure limit.
        FirmwarePartInfo partInfo = mPartsRequested.get(part);
        if (partInfo  == null) partInfo = new FirmwarePartInfo(part, dataSize);
        else partInfo.incRequests();
        mPartsRequested.put(part, partInfo);

        // A fresh stream replaces the previous one, dropping any chunks not yet written.
        mFirmwareDataStream = new FirmwareDataStream();

        // Even command without payload write data
        if (hasPayload) {
            if (5 + payload.length <= maxSize) {
                ByteBuffer buffer = ByteBuffer.allocate(5 + payload.length)
                        .order(ByteOrder.LITTLE_ENDIAN);
                int code = op + 0xC0;
                buffer.put((byte)(code)).putInt(payload.length).put(payload);
                FirmwareDataChunk data = new FirmwareDataChunk(part, 0, code, payload.length, buffer);
                mFirmwareDataStream.add(data);
                startDataStreaming();
            } else {
                // Example with maxSize 20 and a 50-byte payload: the first frame carries 15 bytes,
                // then frames of 19 and 16 bytes follow, the last flagged with 0x40, so 15 + 19 +
                // 16 = 50.
                int offset = maxSize - 5;
                dataSize = payload.length - offset;
                ByteBuffer buffer = ByteBuffer.allocate(5 + offset)
                        .order(ByteOrder.LITTLE_ENDIAN);
                int code = op + 0x80;
                buffer.put((byte)(code))
                        .putInt(payload.length)
                        .put(payload, 0, offset);
                FirmwareDataChunk data = new FirmwareDataChunk(part, 0, code, offset, buffer);
                mFirmwareDataStream.add(data);

                int i = 1;
                while (offset < payload.length) {
                    // Each later frame has one code byte, so it carries at most maxSize - 1
                    // payload bytes; dataSize is what remains to send.
                    int chunkSize = (1 + dataSize > maxSize) ? maxSize - 1 : dataSize;
                    offset += chunkSize;
                    code = op;
                    if (offset >= payload.length) {
                        code += 0x40;
                    }

                    buffer = ByteBuffer.allocate(1 + chunkSize);
                    buffer.put((byte)code).put(payload, offset - chunkSize, chunkSize);
                    data = new FirmwareDataChunk(part, i++, code, chunkSize, buffer);

                    // Add the data chunk to the stream and keep track of data written
                    mFirmwareDataStream.add(data);
                    dataSize -= chunkSize;
                }
                startDataStreaming();
            }
        } else {
            // Without a payload the frame is the code byte and a zero length, which reads the same
            // in either byte order.
            ByteBuffer buffer = ByteBuffer.allocate(5);
            int code = op + 0xC0;
            buffer.put((byte)(code)).putInt(0);
            FirmwareDataChunk data = new FirmwareDataChunk(part, 0, code, dataSize, buffer);
            mFirmwareDataStream.add(data);
            startDataStreaming();
        }
    }

    private void startDataStreaming() {
        // Reset the update steps if we started the process again
        if( ++mUpdateSteps > MAX_UPDATE_STEPS) {
            mUpdateSteps = 1;
        }
        // Reset the Write type counter
        mWriteTypeCounter = 0;
        // The start time feeds the stream duration added to the stats when onWriteResponse finds
        // no chunk left.
        mFirmwareDataStream.setStartTime(System.currentTimeMillis());
        // Only the first chunk is written here; onWriteResponse writes each following one.
        FirmwareDataChunk chunk = mFirmwareDataStream.get();
        Log.i(DTAG, "Sending " + chunk);
        writeStreamData(chunk.getData());
    }

    // Writes one frame to the command characteristic. The counter advances on every call and wraps
    // at 4, so with acknowledged writes frames 0, 4, 8 and so on after a stream start use
    // WRITE_TYPE_DEFAULT and the rest WRITE_TYPE_NO_RESPONSE.
    private void writeStreamData(byte[] data) {
        // Identify write type
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        // With acknowledged writes, one write out of four waits for a response
        if (mNoWriteAck) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        } else {
            if (mWriteTypeCounter == 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            } else {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            }
        }

        mWriteTypeCounter ++;
        if (mWriteTypeCounter == 4) {
            mWriteTypeCounter = 0;
        }
        UUID service = mSettings.getUpdateService();
        UUID characteristic = mSettings.getUpdateCmdCharacteristic();
        mController.writeCharacteristic(mMacAddress, service, characteristic, data, writeType);
    }

    // True once any part was sent more than 7 times; onReadStatusResponse checks it on each status
    // read while an update is underway.
    private boolean anyReachedMaxPartRequests() {
        synchronized (mPartsRequested) {
            return FluentIterable.from(mPartsRequested.values()).anyMatch(new Predicate<FirmwarePartInfo>() {
                @Override
                public boolean apply(@Nullable FirmwarePartInfo firmwarePartInfo) {
                    return firmwarePartInfo != null
                            && firmwarePartInfo.getRequests() > MAX_FIRMWARE_PART_REQUESTS;
                }
            });
        }
    }
    // Snapshot of the part records, used for logging.
    private List<FirmwarePartInfo> getPartsRequested() {
        synchronized (mPartsRequested) {
            return FluentIterable.from(mPartsRequested.values()).toList();
        }
    }

    // Reports false for one brand and model pair read from Build and true for every other device.
    private boolean hasHighPriorityConnection() {
        boolean useNormal = "samsung".equals(Build.BRAND) && "SM-J120FN".equals(Build.MODEL);
        Log.i(DTAG, "Has working high priority connection support: " + !useNormal);
        return !useNormal;
    }

    // Matches on the characteristic UUID only; the service is not compared.
    private boolean isUpdateStatus(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getUpdateStatusCharacteristic());
    }

    private boolean isUpdateCmd(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().equals(mSettings.getUpdateCmdCharacteristic());
    }

    /* ---------------------------------------------------------------------------------------------
       PUPStream Listener
       ---------------------------------------------------------------------------------------------
    */
    private final PUPStreamListener mPUPStreamListener = new PUPStreamListener() {
        // Each method filters by URL first, because the listener is registered on the factory
        // class and can receive other devices' streams.
        @Override
        public void onPUPStreamDownloaded(PUPStream pupStream) {
            if(isCurrentTracker(pupStream)) {
                UpdateController.this.onPUPStreamDownloaded(pupStream);
            }
        }
        @Override
        public void onInvalidCredentials(Object key) {
            // Failure callbacks pass an Object key; only PUPStream keys for this device count.
            if(key instanceof PUPStream && isCurrentTracker((PUPStream)key)) {
                Log.i(DTAG, "Invalid credential error on " + key);
                onPUPStreamDownloadFailed();
            }
        }

        @Override
        public void onServerAuthFailure(Object key) {
            if(key instanceof PUPStream && isCurrentTracker((PUPStream)key)) {
                Log.i(DTAG, "Auth failure error on " + key);
                onPUPStreamDownloadFailed();
            }
        }

        @Override
        public void onServerTimeout(Object key) {
            if(key instanceof PUPStream && isCurrentTracker((PUPStream)key)) {
                Log.i(DTAG, "Server timeout on " + key);
                onPUPStreamDownloadFailed();
            }
        }

        @Override
        public void onServerError(Object key) {
            if(key instanceof PUPStream && isCurrentTracker((PUPStream)key)) {
                Log.i(DTAG, "Server error on " + key);
                onPUPStreamDownloadFailed();
            }
        }
    };

    /* ---------------------------------------------------------------------------------------------
       BLE Device Controller Listener
       ---------------------------------------------------------------------------------------------
       */
    private final BleDeviceControllerCB mControllerCB = new BleDeviceControllerCB() {
        @Override
        public void onBTDisabled() {
            if(mListener != null) mListener.onBTDisabled();
        }

        @Override
        public void onBTEnabled() {
            if(mListener != null) mListener.onBTEnabled();
        }

        @Override
        public void onConnected(BleDevice device) {
            onTrackerConnected(device);
        }

        // Drops every pending handler task, then passes the listener a flag that is true when a
        // stream exists and reports isEmpty().
        @Override
        public void onDisconnected(BleDevice device) {
            Log.i(DTAG, "Disconnected " + device);
            // Cancel some delayed operation like polling
            mHandler.removeCallbacksAndMessages(null);
            if (mListener != null) {
                boolean dmuMode = mFirmwareDataStream != null && mFirmwareDataStream.isEmpty();
                mListener.onDisconnected(device, dmuMode);
            }
        }

        @Override
        public void onConnectionFailed(BleDevice device) {
            // Only logged; no reconnect is scheduled for a failed connection.
            Log.i(DTAG, "Connection failed " + device);
        }

        @Override
        public void onReadResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
            // Reads of other characteristics are ignored here.
            if(isUpdateStatus(characteristic)) {
                onReadStatusResponse(device, characteristic);
            }
        }

        // Only status 143 is retried; any other failed read ends the flow without a callback.
        @Override
        public void onReadFailed(BleDevice device, BluetoothGattCharacteristic characteristic, int status) {
            // Status 143 signals a GATT congestion: retry the status read after a short delay
            if (status == 143) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only send a read status after a little delay, if still connected
                        if (mController.isConnected(mMacAddress)) {
                            Log.w(DTAG, "Send read status after congestion..");
                            sendTrackerReadStatus();
                        }  else { Log.w(DTAG, "Disconnect after congestion..."); }
                    }
                }, 500);
            }
        }

        /* -----------------------------------------------------------------------------------------
           Updating Firmware onWrite/onWriteFailed
           -----------------------------------------------------------------------------------------
        */
        @Override
        public void onWriteResponse(BleDevice device, BluetoothGattCharacteristic characteristic) {
            // Only handle writes on the update command characteristic
            if (!isUpdateCmd(characteristic)) return;

            // Counted from the characteristic's current value, so each response adds the size of
            // the frame just written to the transfer total.
            final long sizeSent = characteristic.getValue() == null
                    ? 0 : characteristic.getValue().length;
            mStats.plusTransferred(sizeSent);

            // Handle the next chunk of data to upload
            FirmwareDataChunk chunk = mFirmwareDataStream == null
                    ? null : mFirmwareDataStream.get();
            // Total chunk count, used only to log the first of every 50 chunks and the last one.
            int chunkCount = chunk == null ? 0 : mFirmwareDataStream.getAddDataCount();

            // Progress is reported through the handler, while the next write below is issued
            // straight from this callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onWriteCharacteristicSuccess();
                }
            });

            if (chunk != null) {
                // Upload the next chunk of data
                if(chunk.getIndex() % 50 == 0 || chunkCount == chunk.getIndex() + 1) {
                    Log.i(DTAG, "Sending next " + chunk);
                }
                writeStreamData(chunk.getData());
            } else {
                Log.i(DTAG, "No more chunk to send!");
                if (mFirmwareDataStream != null) {
                    // The duration runs from startDataStreaming to the last response and is added
                    // to the stats for each stream.
                    mFirmwareDataStream.setEndTime(System.currentTimeMillis());
                    long duration = mFirmwareDataStream.getDuration();
                    mStats.plusDuration(duration);
                    Log.i(DTAG, "Stream sending duration: " + duration);
                }

                // Trigger read status
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendTrackerReadStatus();
                    }
                });
            }
        }

        @Override
        public void onWriteFailed(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, int error) {
            Log.e(DTAG, "Characteristic " + characteristic.getUuid() + " write " + " Error - status: " + error);

            // Close the connections and reopen them after a delay
            mController.closeConnections();
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    Log.w(DTAG, "Opening connection  after write failed - " + UpdateController.this);
                    if(mListener != null) mListener.onConnecting(mMacAddress);
                    mController.openConnections();
                }
            };

            // Reconnecting after POLLING_DELAY leads through onConnected to a new status read,
            // which carries on from the state the device reports.
            mHandler.postDelayed(retry, POLLING_DELAY);
        }
    };

}
