/*
 * Keeps the list of scan requests and runs one shared system BLE scan for all of them, serializing
 * start, stop and result handling as messages on its looper. postStartScan and postStopScan update
 * the list on the caller's thread and then queue a message; the handler stops the current scan and
 * restarts it with filters from the running requests, through the pending intent if any request is
 * passive and through the callback otherwise. Raw results from the callback or from
 * postPassiveScanResults are queued too, and on the looper each is matched by service UUID and
 * RSSI before going to the dispatcher.
 */
package com.lanvalio.ble.core;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.lanvalio.appkit.core.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Handler that serializes BLE scan start/stop requests and dispatches
 * scan results matching the registered requests.
 */
class BleScanner extends Handler {
    private static final String DTAG = "BleScanner";
    private static final int MSG_SCAN_RESULT = 50;
    private static final int MSG_START_SCAN = 0;
    private static final int MSG_STOP_SCAN = 1;
    /**
     * Orders the strongest signal first: a result at -40 sorts before one at -70, so batched
     * results are posted in descending RSSI.
     */
    private static final Comparator<ScanResult> SCAN_RESULT_COMPARATOR =
            new Comparator<ScanResult>() {
                @Override
                public int compare(final ScanResult left, final ScanResult right) {
                    return Integer.compare(right.getRssi(), left.getRssi());
                }
            };


    // List containing all scan requests
    private final List<BleScanRequest> mRequests = Collections.synchronizedList(
            new ArrayList<BleScanRequest>());
    /**
     * A live view over mRequests, so iterating it is not atomic; each use here is wrapped in
     * synchronized (mRequests).
     */
    private final FluentIterable<BleScanRequest> mRequestsFluent = FluentIterable.from(mRequests);
    private final BluetoothAdapter mAdapter;
    /**
     * Null while the adapter is off or missing; it is fetched again at the start of each start or
     * stop message.
     */
    private BluetoothLeScanner mScanner;
    private final ScanSettings mScanSettings;
    private final ScanCallback mScannerCB = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            final ScanRecord scanRecord = result.getScanRecord();
            // Results can arrive without a scan record; an empty array is posted in its place.
            byte[] scanRecordBytes = (scanRecord != null) ? scanRecord.getBytes() : new byte[0];
            postScanResult(result.getDevice(), scanRecordBytes, result.getRssi());
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Sorts a copy, leaving the caller's list untouched and queueing stronger devices
            // first.
            final ImmutableList<ScanResult> resultsSet = FluentIterable.from(results)
                    .toSortedList(SCAN_RESULT_COMPARATOR);
            for (Iterator<ScanResult> it = resultsSet.iterator(); it.hasNext(); ) {
                ScanResult result = it.next();

                final ScanRecord scanRecord = result.getScanRecord();
                byte[] scanRecordBytes = (scanRecord != null) ? scanRecord.getBytes() : new byte[0];
                postScanResult(result.getDevice(), scanRecordBytes, result.getRssi());

            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            Log.e(DTAG, "Scan Failed: " + scanFailedReason(errorCode) + " - " + BleScanner.this);
        }

        private String scanFailedReason(final int reason) {
            switch (reason) {
                case SCAN_FAILED_ALREADY_STARTED:
                    return "SCAN_FAILED_ALREADY_STARTED";
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    return "SCAN_FAILED_FEATURE_UNSUPPORTED:";
                case SCAN_FAILED_INTERNAL_ERROR:
                    return "SCAN_FAILED_INTERNAL_ERROR";
            }
            return "unknown";
        }
    };
    /**
     * Records which delivery path the current scan uses, so that stopping also cancels a
     * pending-intent scan; it is read and written only inside the message handlers.
     */
    private boolean isScanningPassively = false;
    /**
     * The same object is handed to both startScan and stopScan, so the system can match the
     * passive scan when stopping it.
     */
    private final PendingIntent mPendingIntent;
    private final BleScanResultDispatcher mDispatcher;
    private final String mToStringHelper;
    /**
     * When false, no system filters are installed and every advertisement reaches onScanResult,
     * where requests are still matched in software.
     */
    private final boolean hasWorkingScanFiltering;

    BleScanner(final Context context, final Looper looper,
               final BluetoothAdapter adapter, final BleScanResultDispatcher dispatcher,
               final boolean hasWorkingScanFiltering) {
        super(looper);
        mAdapter = adapter;
        mScanner = getScanner(mAdapter);
        // Low-latency mode with a report delay of 0 asks for each result as it is seen rather than
        // in batches.
        mScanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();

        mDispatcher = dispatcher;

        Intent intent = new Intent(context, BleScanResultReceiver.class);
        intent.setAction(context.getString(R.string.BLE_CORE_SCAN_RESULT_ACTION));
        mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mToStringHelper = MoreObjects.toStringHelper(DTAG).add("this", Integer.toHexString(this.hashCode())).toString();

        this.hasWorkingScanFiltering = hasWorkingScanFiltering;
    }

    @Override
    public String toString() {
        return mToStringHelper;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_START_SCAN:
                onStartScan((BleScanRequest) msg.obj);
                break;
            case MSG_STOP_SCAN:
                onStopScan((BleScanRequest) msg.obj);
                break;
            case MSG_SCAN_RESULT:
                onScanResult((BleScanResult) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Sends results delivered through the pending intent down the same batch path as callback
     * results, so they are sorted and queued to the looper.
     */
    synchronized void postPassiveScanResults(final List<ScanResult> scanResults) {
        mScannerCB.onBatchScanResults(scanResults);
    }

    /**
     * Always returns true; a request already recorded under the same ID is left as it is and gets
     * no second start message.
     */
    synchronized boolean postStartScan(final BleScanRequest request) {
        final Optional<BleScanRequest> Optional;
        synchronized (mRequests) {
            Optional = mRequestsFluent.firstMatch(new KnownRequestFilter(request));
        }
        if (Optional.isPresent()) {
            Log.w(DTAG, "Already recorded " + request);
            return true;
        }

        // The request is added before its message is queued, so the filter and passive checks in
        // onStartScan already see it.
        synchronized (mRequests) {
            mRequests.add(request);
        }
        sendMessage(obtainMessage(MSG_START_SCAN, request));
        return true;
    }


    @SuppressWarnings("deprecation")
    private void onStartScan(final BleScanRequest request) {
        Log.i(DTAG, "Starting scan for " + request);
        if (null == mScanner) {
            mScanner = getScanner(mAdapter);
        }
        if (null == mScanner) {
            Log.w(DTAG, "Failed to start scan - Adapter: " + mAdapter);
            return;
        }

        // Only one shared scan is kept, so the running one is stopped first; restarting it is how
        // the new filter set takes effect.
        try {
            // Try stopping both active and passive scanning
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isScanningPassively) {
                mScanner.stopScan(mPendingIntent);
            }

            mScanner.stopScan(mScannerCB);
        } catch (Throwable t) {
            Log.e(DTAG, "Exception while stopping scan", t);
        }

        // Marked running before the filters are built, because buildScanFilters uses only running
        // requests and would otherwise leave this request's UUIDs out.
        request.setRunning();

        // A single passive request switches the whole shared scan to pending-intent delivery.
        final boolean passive = usePassiveScan();

        final List<ScanFilter> filters =
                hasWorkingScanFiltering ? buildScanFilters() : null;
        final List<String> clients = getClients();

        Log.i(DTAG, "New " + (passive ? "Passive" : "Active") + " scan");
        Log.i(DTAG, "New Scan Requests: " + clients);
        Log.i(DTAG, "New Scan Filters : " + filters);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && passive) {
            isScanningPassively = true;
            mScanner.startScan(filters, mScanSettings, mPendingIntent);
        } else {
            isScanningPassively = false;
            mScanner.startScan(filters, mScanSettings, mScannerCB);
        }
    }

    /**
     * Returns false for an unknown request but still marks it idle; a known request is removed and
     * marked idle before the message, so the restart in onStopScan leaves it out.
     */
    synchronized boolean postStopScan(final BleScanRequest request) {
        final Optional<BleScanRequest> Optional;
        synchronized (mRequests) {
            Optional = mRequestsFluent.firstMatch(new KnownRequestFilter(request));
        }
        if (!Optional.isPresent()) {
            request.setIdle();
            return false;
        }

        synchronized (mRequests) {
            mRequests.remove(request);
            request.setIdle();
        }

        sendMessage(obtainMessage(MSG_STOP_SCAN, request));
        return true;
    }

    @SuppressWarnings("deprecation")
    private void onStopScan(final BleScanRequest request) {
        Log.i(DTAG, "Stopping BLE scan for " + request);
        if (null == mScanner) {
            mScanner = getScanner(mAdapter);
        }
        if (null == mScanner) {
            Log.w(DTAG, "Failed to stop scan - Adapter: " + mAdapter);
            return;
        }

        try {
            // Try stopping both active and passive scanning
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isScanningPassively) {
                mScanner.stopScan(mPendingIntent);
            }

            mScanner.stopScan(mScannerCB);
        } catch (Throwable t) {
            Log.e(DTAG, "Exception while stopping scan", t);
            // If stopping throws, this message ends here and the remaining requests are not
            // restarted.
            return;
        }

        // With requests left, the scan restarts for them: stopping one of two requests leaves a
        // scan filtered on the remaining running request's UUIDs.
        if (mRequests.isEmpty()) {
            Log.i(DTAG, "Stopped all scans...");
        } else {
            final List<ScanFilter> filters =
                    hasWorkingScanFiltering ? buildScanFilters() : null;
            final List<String> clients = getClients();
            final boolean passive = usePassiveScan();

            Log.i(DTAG, "Continue " + (passive ? "Passive" : "Active") + " scan");
            Log.i(DTAG, "Continue scan Requests: " + clients);
            Log.i(DTAG, "Continue Scan Filters : " + filters);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && passive) {
                isScanningPassively = true;
                mScanner.startScan(filters, mScanSettings, mPendingIntent);
            } else {
                isScanningPassively = false;
                mScanner.startScan(filters, mScanSettings, mScannerCB);
            }

        }
    }

    /**
     * True when at least one recorded request is running; the filtered list is copied while the
     * lock is held.
     */
    boolean isScanning() {
        final FluentIterable<BleScanRequest> requests;
        synchronized (mRequests) {
            requests = FluentIterable.from(mRequestsFluent.filter(BleScanRequest.RunningFilter).toList());
        }
        return !requests.isEmpty();
    }

    private void postScanResult(final BluetoothDevice device,
                                final byte[] record,
                                final int rssi) {
        sendMessage(obtainMessage(MSG_SCAN_RESULT, new BleScanResult(device, record, rssi)));
    }

    private void onScanResult(final BleScanResult scanResult) {
        final BluetoothDevice device = scanResult.getDevice();
        final int rssi = scanResult.getRssi();
        final byte[] record = scanResult.getRecord();

        // Results that arrive after the last request was removed, or that carry no device, are
        // dropped.
        if (mRequests.isEmpty() || null == device) {
            return;
        }

        final String serviceUUID = BleUtils.getServiceUUID(BleUtils.ParseRecord(record));
        if (null == serviceUUID) {
            // Device advertises nothing of interest, let's skip it
            return;
        }

        // Checked against every recorded request regardless of state, needing the exact UUID
        // string and an RSSI at or above the minimum; a result at -70 passes a -80 request but not
        // a -60 one.
        final MatchingUuidRssiFilter filter =
                new MatchingUuidRssiFilter(serviceUUID, rssi);
        final FluentIterable<BleScanRequest> requests;
        synchronized (mRequests) {
            requests = FluentIterable.from(mRequestsFluent.filter(filter).toList());
        }
        // The device is dispatched once per result, however many requests match it.
        if (requests.isEmpty()) {
            final List<String> clients = getClients();
            Log.i(DTAG, "!Skip discovered - " + BleUtils.devicePrettyName(device) + " - rssi: " + rssi + " - Clients: " + clients);
        } else {
            // Device discovered, dispatch it
            mDispatcher.postDeviceDiscovered(device, serviceUUID, rssi);
        }
    }

    /**
     * Builds one service-UUID filter for each parsed UUID of each running request; equal filters
     * collapse in the set, and requests with no valid UUIDs add none.
     */
    private List<ScanFilter> buildScanFilters() {
        final List<BleScanRequest> runningRequests;
        synchronized (mRequests) {
            runningRequests =
                    mRequestsFluent.filter(BleScanRequest.RunningFilter).toList();
        }
        final ImmutableSet.Builder<ScanFilter> builder = ImmutableSet.builder();
        for (BleScanRequest request : runningRequests) {
            for (UUID uuid : request.getUUIDS()) {
                ParcelUuid parcelUuid = new ParcelUuid(uuid);
                ScanFilter filter = new ScanFilter.Builder()
                        .setServiceUuid(parcelUuid)
                        .build();
                builder.add(filter);
            }
        }
        return builder.build().asList();
    }

    private List<String> getClients() {
        synchronized (mRequests) {
            return mRequestsFluent
                    .transform(BleScanRequest.OwnerTransform)
                    .toList();
        }
    }

    /**
     * The LE scanner is fetched only from an enabled adapter, so this is null when the adapter is
     * missing or turned off.
     */
    private static BluetoothLeScanner getScanner(final BluetoothAdapter adapter) {
        return (adapter != null && adapter.isEnabled()) ? adapter.getBluetoothLeScanner() : null;
    }

    /**
     * Looks at every recorded request, not only the running ones.
     */
    private boolean usePassiveScan() {
        synchronized (mRequests) {
            return mRequestsFluent.anyMatch(BleScanRequest.ForPendingIntentFilter);
        }
    }

    private static class MatchingUuidRssiFilter implements Predicate<BleScanRequest> {
        private final String uuid;
        private final int rssi;

        MatchingUuidRssiFilter(final String uuid, final int rssi) {
            this.rssi = rssi;
            this.uuid = uuid;
        }

        @Override
        public boolean apply(final BleScanRequest input) {
            if (null == input) {
                return false;
            }
            return input.containsUuid(uuid) && input.containsRssi(rssi);
        }
    }

    /**
     * Matches a request by its ID, the same test that BleScanRequest.equals uses.
     */
    private static class KnownRequestFilter implements Predicate<BleScanRequest> {
        final BleScanRequest mScanData;

        KnownRequestFilter(final BleScanRequest scanData) {
            mScanData = scanData;
        }

        @Override
        public boolean apply(final BleScanRequest input) {
            if (null == input || null == mScanData) {
                return false;
            }
            return input.getRequestID().equals(mScanData.getRequestID());
        }
    }

    /**
     * Carries one result from the scan callback to the looper thread; the record array is held as
     * given, without copying.
     */
    private static class BleScanResult {
        private final int mRssi;
        private final byte[] mRecord;
        private final BluetoothDevice mDevice;

        BleScanResult(final BluetoothDevice device,
                      final byte[] record, final int rssi) {
            mRssi = rssi;
            mRecord = record;
            mDevice = device;
        }

        BluetoothDevice getDevice() {
            return mDevice;
        }

        byte[] getRecord() {
            return mRecord;
        }

        int getRssi() {
            return mRssi;
        }
    }
}
