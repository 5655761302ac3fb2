package com.lanvalio.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.lanvalio.appkit.core.GenericEventDispatcher;
import com.lanvalio.appkit.core.GenericEventListener;
import com.lanvalio.appkit.core.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BLE event dispatcher
 */
final class BleEventDispatcher extends GenericEventDispatcher<GenericEventListener>
        implements BleScanResultDispatcher {

    private static final String DTAG = BleEventDispatcher.class.getSimpleName();

    /* Message id */
    private static final int MSG_DEVICE_DISCOVERED = 0;
    private static final int MSG_START_SCAN = 50;
    private static final int MSG_ADAPTER_ENABLED = 100;
    private static final int MSG_ADAPTER_DISABLED = 101;

    private static final String SAMSUNG_BRAND = "samsung";

    // Models known to have a buggy implementation of BLE scan filtering
    private static final ImmutableListMultimap<String, String>
            BUGGY_SCAN_FILTER_MODELS = ImmutableListMultimap.<String, String>builder()
            .put(SAMSUNG_BRAND, "SM-G920F")
            .put(SAMSUNG_BRAND, "SM-A600FN")
            .build();

    private Context mContext = null;
    private BluetoothAdapter mAdapter = null;
    private BluetoothManager mBTManger = null;
    private BleScanner mBleScanner = null;

    /**
     * Computed once per instance at construction and handed to the scanner when setContext creates
     * it.
     */
    private final boolean hasWorkingBleFiltering = hasWorkingBleFiltering();
    private final BleDevicesDiscovered mDevices = new BleDevicesDiscovered();
    private final RssiSamplingController mRssiSamplingController = new RssiSamplingController(mDevices);
    private final BroadcastReceiver mBTAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // STATE_TURNING_OFF is reported as disabled, so listeners are told before the
                    // adapter is fully off. STATE_TURNING_ON and unknown states (-1 default) are
                    // ignored.
                    postBTAdapterStateChanged(state == BluetoothAdapter.STATE_ON);
                    break;
            }
        }
    };

    BleEventDispatcher(Looper eventLooper) {
        super(eventLooper);
    }

    /**
     * Set the dispatcher context
     *
     * @param context The dispatcher context
     * @return This object for chaining
     */
    BleEventDispatcher setContext(Context context) {
        // The application context is kept, so the receiver registration is not tied to an activity
        // lifetime.
        mContext = context.getApplicationContext();
        // Get the bluetooth manager
        mBTManger = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBTManger != null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Allocate a dedicated BLE scanner
        if (mBleScanner == null) {
            final HandlerThread thread = new HandlerThread("BleEventDispatcherBleScanner");
            thread.start();
            mBleScanner = new BleScanner(context, thread.getLooper(), mAdapter, this, hasWorkingBleFiltering);
        }
        // Register BTAdapter reception
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBTAdapterReceiver, filter);
        return this;
    }


    @Override
    public void handleMessage(Message msg) {
        // Message ids not listed here are ignored.
        switch (msg.what) {
            case MSG_DEVICE_DISCOVERED:
                onDeviceDiscovered((BleScanEventData) msg.obj);
                break;

            case MSG_START_SCAN:
                onScanStart((BleEventListener) msg.obj);
                break;

            case MSG_ADAPTER_ENABLED:
                onBTAdapterStateChanged(true);
                break;

            case MSG_ADAPTER_DISABLED:
                onBTAdapterStateChanged(false);
                break;
        }
    }

    /**
     * Try to create a {@link BleDevice} from a {@link BluetoothDevice}
     *
     * @param listener  The BLE event listener
     * @param remote    The remote device
     * @return Resulting {@link BleDevice} put into a {@link Optional}
     */
    synchronized Optional<BleDevice> getBleDevice(BleEventListener listener, BluetoothDevice remote) {
        final Optional<BleDeviceWrapper> optDevice = mDevices.get(remote);
        if (optDevice.isPresent()) {
            final int rssi = optDevice.get().getRssi();
            final String adUUID = optDevice.get().getAdvertisedUUID();
            final BleCmdQueue queue = optDevice.get().getQueue();
            final AtomicInteger mtu = optDevice.get().getMtu();

            // The MTU holder and command queue come from the cached wrapper, so every BleDevice
            // built for the same remote shares them. Only the GATT callback differs per listener.
            return Optional.of(new BleDevice(mContext, listener.getGattCB(), remote, adUUID, rssi, mtu, queue));
        }
        // Absent when the remote was never discovered or was forgotten or cleared.
        return Optional.absent();
    }

    /**
     * Check whether a given {@link BleDevice} is currently connected at
     * system level. That is it was acquired through GATT's 'connectGatt()'
     * and a 'STATE_CONNECTED' has occurred.
     *
     * @param bleDevice The BLE device
     * @return True if connected at the system level, False otherwise
     */
    synchronized boolean isSystemConnected(final BleDevice bleDevice) {
        return getSystemConnected().firstMatch(new Predicate<BluetoothDevice>() {
            @Override
            public boolean apply(BluetoothDevice input) {
                // Devices are matched by address, not by object identity, and null entries in the
                // system list are skipped.
                return (input != null && input.getAddress().equals(bleDevice.getAddress()));
            }
        }).isPresent();
    }

    /**
     * Try to acquire a {@link BleDevice} for Mtu negotiation
     * The caller has to ensure to call setDeviceMtu() or forgetDevice()
     * for releasing the Mtu negotiation lock prior calling this method again.
     *
     * @param bleDevice The BLE device
     * @return True if the device is system connected and acquired, False otherwise
     */
    synchronized boolean acquireDeviceMtuNegotiation(BleDevice bleDevice) {
        // Short-circuits, so a device that is not system connected never gets the negotiating flag
        // set.
        return isSystemConnected(bleDevice) && mDevices.setMtuNegotiating(bleDevice);
    }

    /**
     * Try to query a {@link BleDevice} advertised UUID
     *
     * @param bleDevice The BLE device
     * @return The optional string value
     */
    synchronized Optional<String> getDeviceAdvertisingUUID(BleDevice bleDevice) {
        return mDevices.getAdvertisingUUID(bleDevice);
    }

    /**
     * Try to reference MTU negotiated
     *
     * @param bleDevice The BLE device
     * @param mtu       The MTU value
     */
    synchronized void setDeviceMtu(final BleDevice bleDevice, final int mtu) {
        // Connection state is read before the MTU is stored, and the wrapper's connected flag is
        // updated only if the device is already known.
        final boolean isConnected = isSystemConnected(bleDevice);

        final Optional<BleDeviceWrapper> device = mDevices.setMtu(bleDevice, mtu);
        if (device.isPresent()) {
            device.get().setConnected(isConnected);
        }
    }

    /**
     * Try to reference the current {@link BleDevice} RSSI
     *
     * @param bleDevice The BLE device
     * @param rssi      The RSSI value
     */
    synchronized void setDeviceRssi(final BleDevice bleDevice, final int rssi) {
        final boolean isConnected = isSystemConnected(bleDevice);

        // A connected device keeps its last RSSI when given BleDeviceWrapper.invalidRssi. A device
        // that is not connected accepts any value, including the invalid one.
        if (isConnected && rssi != BleDeviceWrapper.invalidRssi) {
            mDevices.setRssi(bleDevice, rssi);
        } else if (!isConnected) {
            mDevices.setRssi(bleDevice, rssi);
        } else {
            Log.w(DTAG, "Trying to invalidate rssi of connected device " + bleDevice);
        }
    }

    /**
     * Remove this device from the discovered devices.
     *
     * @param device The device to forget
     */
    synchronized void forgetDevice(BleDevice device) {
        mDevices.remove(device);
    }

    /**
     * Passive results are dropped when setContext has not created the scanner yet.
     */
    void postPassiveScanResults(List<ScanResult> scanResults) {
        if (mBleScanner != null) {
            mBleScanner.postPassiveScanResults(scanResults);
        }
    }

    /**
     * Post a BT adapter receiver event into the dispatcher queue
     *
     * @param state True when enabled, False otherwise
     */
    private void postBTAdapterStateChanged(boolean state) {
        postEvent(state ? MSG_ADAPTER_ENABLED : MSG_ADAPTER_DISABLED);
    }

    /**
     * Proceed with a change of BT adapter state
     *
     * @param state True when enabled, False otherwise
     */
    private void onBTAdapterStateChanged(boolean state) {
        Log.i(DTAG, "BTAdapter enabled: " + state);
        if (state) {
            notifyBTAdapterEnabled();
        } else {
            // Listeners are told first, then the cache and sampling state are reset, then each
            // listener's scan is stopped and reported stopped.
            notifyBTAdapterDisabled();
            Log.i(DTAG, "Clearing previously discovered BleDevice");

            mDevices.clear();

            // Resetting restarts the sampling window on the next scan result after the adapter
            // comes back.
            mRssiSamplingController.clear();

            // Stop any listener pending scanning
            final FluentIterable<BleEventListener> listeners;
            synchronized (mListeners) {
                listeners = FluentIterable
                        .from(mListeners)
                        .filter(BleEventListener.class);
            }

            for (BleEventListener listener : listeners) {
                onStopScan(listener);
            }
        }
    }

    /**
     * Notify all listeners of BTAdapter being disabled
     */
    private void notifyBTAdapterDisabled() {
        final FluentIterable<BleEventListener> listeners;
        synchronized (mListeners) {
            listeners = FluentIterable
                    .from(mListeners)
                    .filter(BleEventListener.class);
        }

        for (BleEventListener listener : listeners) {
            listener.onBTDisabled();
        }
    }

    /**
     * Notify all listeners of BTAdapter being enabled
     */
    private void notifyBTAdapterEnabled() {
        final FluentIterable<BleEventListener> listeners;
        synchronized (mListeners) {
            listeners = FluentIterable
                    .from(mListeners)
                    .filter(BleEventListener.class);
        }

        for (BleEventListener listener : listeners) {
            listener.onBTEnabled();
        }
    }

    /**
     * Unregister a listener and stop its scanning
     */
    synchronized void unregister(BleEventListener listener) {
        super.unregister(listener);
        // Runs on the calling thread rather than through the message queue, so the scan stops
        // before this method returns.
        postStopScan(listener);
    }

    /**
     * Post a start scan request into the dispatcher queue
     *
     * @param listener  The event listener
     * @param services  The service list to consider for connection
     * @param rssi      The minimum RSSI value to connect
     * @param names     The list of name prefixes a peer should have to consider for connection
     * @param passive   The scanning passive flag
     *
     * @return True if scanning was requested or is already pending, False otherwise
     */
    private boolean postStartScan(final BleEventListener listener,
                                  List<String> services,
                                  int rssi,
                                  List<String> names,
                                  boolean passive)
    {
        if (!mAdapter.isEnabled()) {
            Log.i(DTAG, "Request to start BLE scan while BT disabled");
            return false;
        }

        // Only the pending or running state is checked, so new services, rssi or names passed here
        // are ignored while a scan is active.
        if (listener.isScanning()) {
            Log.i(DTAG, "Scanning already pending for " + listener);
            return true;
        }

        // Notify the GATT callback of discovery started
        final BleGattCallbackWrapper gattCB = listener.getGattCB();
        gattCB.postDiscoverStarted();

        // Allocate a pending BLE scan request and send it
        final BleScanRequest scanRequest =
                new BleScanRequest(services, rssi, names, listener.getOwner(), passive).setPending();

        listener.setScanRequest(scanRequest);
        postEvent(MSG_START_SCAN, listener);

        return true;
    }

    synchronized boolean postStartScan(final BleEventListener listener,
                                       List<String> services,
                                       int rssi,
                                       List<String> names) {
        return postStartScan(listener, services, rssi, names, false);
    }

    synchronized boolean postStartScanPassively(final BleEventListener listener,
                                                List<String> services,
                                                int rssi,
                                                List<String> names) {
        return postStartScan(listener, services, rssi, names, true);
    }

    /**
     * Proceed with start scan for a BLE listener
     *
     * @param listener The event listener
     */
    private void onScanStart(BleEventListener listener) {
        final BleScanRequest scanRequest = listener.getScanRequest();
        final BleGattCallbackWrapper gattCB = listener.getGattCB();

        // Delay scanning when sampling
        if(mRssiSamplingController.isSampling() && mBleScanner.isScanning()) {
            Log.i(DTAG, "Delay scan start because of sampling - " + gattCB);

            final long delayMillis = 5000L;
            postEvent(MSG_START_SCAN, listener, delayMillis);
            return;
        }

        // Refresh the list of peers we are currently connected with
        final ImmutableList<BluetoothDevice> connectedDevices = getSystemConnected().toList();
        // Adds devices connected at system level to the cache so they can be replayed even if they
        // no longer advertise.
        mDevices.addConnected(connectedDevices);

        Log.i(DTAG, "Currently connected: " + connectedDevices);

        // The request may have been set idle between posting and handling, and then nothing is
        // replayed and no scan is started.
        if (scanRequest.isIdle()) {
            Log.i(DTAG, "Ble scanning cancelled - " + gattCB);
            return;
        }

        // Loop through already discovered devices and notify the listener for those
        // matching its criterion
        boolean ok = true;

        // Acquire discovered devices the scan request is applicable to
        List<BleDeviceWrapper> devices = mDevices.filter(scanRequest);

        // Now notify already discovered devices
        for (BleDeviceWrapper device : devices) {
            final int rssi = device.getRssi();
            final String adUUID = device.getAdvertisedUUID();
            final AtomicInteger mtu = device.getMtu();
            final BleCmdQueue queue = device.getQueue();
            final BleDevice bleDevice =
                    new BleDevice(mContext, gattCB, device.getDevice(), adUUID, rssi, mtu, queue);

            Log.i(DTAG, "Notifying already discovered " + device + " - " + gattCB);

            // If listener stops discovery, abort
            ok = gattCB.postDiscovered(bleDevice);
            // A false return stops replay of cached devices, marks the request idle and skips the
            // real scan start below.
            if (!ok) {
                Log.i(DTAG, "Ble scanning stopped earlier - " + gattCB);
                scanRequest.setIdle();
                break;
            }
        }

        // Start scanning for further devices
        if (ok) {
            mBleScanner.postStartScan(scanRequest);
        }
    }

    /**
     * Stop scanning for a BLE listener
     */
    synchronized void postStopScan(BleEventListener listener) {
        onStopScan(listener);
    }

    /**
     * Stop scanning for a BLE listener
     *
     * @param listener The event listener
     */
    private void onStopScan(BleEventListener listener) {
        final BleScanRequest scanRequest = listener.getScanRequest();
        // A listener that never requested a scan has nothing to stop and gets no stopped callback.
        if(scanRequest == null) {
            return;
        }
        // Stop the current scanning
        mBleScanner.postStopScan(scanRequest);
        // Report scan stopped
        final BleGattCallbackWrapper gattCB = listener.getGattCB();
        gattCB.postDiscoverStopped();
    }

    /**
     * Post a BLE discovered event into the dispatcher queue
     *
     * @param device        The BLE remote device discovered
     * @param advertisedId  The service UUID advertised
     * @param rssi          The current RSSI
     */
    @Override
    public void postDeviceDiscovered(BluetoothDevice device, String advertisedId, int rssi) {
        // Scan results are wrapped and queued so cache updates and listener callbacks run on the
        // dispatcher looper.
        postEvent(MSG_DEVICE_DISCOVERED, new BleScanEventData(device, advertisedId, rssi));
    }

    /**
     * Proceed with a BLE discovery
     *
     * @param eventData Wrapped event data
     */
    private void onDeviceDiscovered(BleScanEventData eventData) {
        final BluetoothDevice device = eventData.getDevice();
        final String advertisedId = eventData.getServiceUuid();
        final int rssi = eventData.getRssi();

        // Make sure BTAdapter is still alive
        if (!mAdapter.isEnabled()) {
            Log.i(DTAG, "BTAdapter disabled - skip " + device);
            return;
        }

        // Read before addOrUpdate because isSampling depends on the discovered set, so the new
        // sample can end sampling. Keeping the earlier value lets the sampling-to-done transition
        // be seen once and the sorted list be reported exactly at that point.
        final boolean wasSampling = mRssiSamplingController.isSampling();

        // Memorize the new discovered device and its RSSI for use further
        boolean firstDiscovers = mDevices.addOrUpdate(device, advertisedId, rssi);

        // Let's check whether we are sampling or not
        final Optional<BleDeviceWrapper> optDevice = mDevices.get(device);
        if(mRssiSamplingController.isSampling()) {
            if(mRssiSamplingController.shouldNotifySampling()) {
                Log.i(DTAG, "Start sampling...");
                mRssiSamplingController.setNotifySampling(false);
            }

        // Sampling is over, notify the sorted list of devices
        } else if(wasSampling) {
            Log.i(DTAG, "Sampling over...");

            final List<BleDeviceWrapper> devices = mDevices.toSortedList();

            for (BleDeviceWrapper dev : devices) {
                notifyDeviceDiscovered(dev);
            }

        // Report the discovered device to listener
        } else if(!optDevice.isPresent()) {
            Log.e(DTAG, "[BUG] should not happen - missing in discovered " + device);
        } else if (firstDiscovers) {
            notifyDeviceDiscovered(optDevice.get());
        } else {
            notifyRssiChanged(optDevice.get());
        }
    }

    /**
     * Post a BLE discovered event to listeners
     *
     * @param deviceWrapper The cached device
     */
    private void notifyDeviceDiscovered(final BleDeviceWrapper deviceWrapper) {
        final BluetoothDevice device = deviceWrapper.getDevice();
        final int rssi = deviceWrapper.getRssi();
        final String adUUID = deviceWrapper.getAdvertisedUUID();
        final AtomicInteger mtu = deviceWrapper.getMtu();
        final BleCmdQueue queue = deviceWrapper.getQueue();

        BleDevice bleDevice;
        final FluentIterable<BleEventListener> listeners;
        synchronized (mListeners) {
            listeners = FluentIterable
                    .from(mListeners)
                    .filter(BleEventListener.class)
                    .filter(BleEventListener.SCANNING_FILTER);
        }

        for (BleEventListener listener : listeners) {
            final BleGattCallbackWrapper gattCB = listener.getGattCB();
            bleDevice = new BleDevice(mContext, gattCB, device, adUUID, rssi, mtu, queue);

            Log.i(DTAG, "Discovered " + deviceWrapper + " - " + gattCB);

            // Stop discovery if the listener wants it
            boolean ok = gattCB.postDiscovered(bleDevice);
            // A false return stops only this listener's scan, and later listeners in the loop are
            // still notified.
            if (!ok) {
                Log.i(DTAG, "Stop device discover for " + gattCB);

                final BleScanRequest scanRequest = listener.getScanRequest();
                mBleScanner.postStopScan(scanRequest);
                gattCB.postDiscoverStopped();
            }
        }
    }

    /**
     * Post a BLE RSSI changed event to scanning listeners
     *
     * @param deviceWrapper The advertised device
     */
    private void notifyRssiChanged(final BleDeviceWrapper deviceWrapper) {
        final BluetoothDevice device = deviceWrapper.getDevice();
        final int rssi = deviceWrapper.getRssi();
        final String adUUID = deviceWrapper.getAdvertisedUUID();
        final AtomicInteger mtu = deviceWrapper.getMtu();
        final BleCmdQueue queue = deviceWrapper.getQueue();

        BleDevice bleDevice;
        final FluentIterable<BleEventListener> listeners;

        synchronized (mListeners) {
            listeners = FluentIterable
                    .from(mListeners)
                    .filter(BleEventListener.class);
        }

        for (BleEventListener listener : listeners) {
            if(!listener.isScanning()) {
                continue;
            }

            final BleGattCallbackWrapper gattCB = listener.getGattCB();

            bleDevice = new BleDevice(mContext, gattCB, device, adUUID, rssi, mtu, queue);
            gattCB.postRssiChanged(bleDevice);
        }
    }

    /**
     * Get the devices currently connected through GATT at system level
     */
    private FluentIterable<BluetoothDevice> getSystemConnected() {
        // Get the list of connected devices
        final List<BluetoothDevice> devices =
                mBTManger.getConnectedDevices(BluetoothProfile.GATT);

        return FluentIterable.from(devices);
    }

    /**
     * Check whether the hardware is having a buggy implementation of scan result filtering
     */
    private static boolean hasWorkingBleFiltering() {
        Log.i(DTAG, "MODEL       : " + Build.MODEL);
        Log.i(DTAG, "BRAND       : " + Build.BRAND);
        Log.i(DTAG, "MANUFACTURER: " + Build.MANUFACTURER);
        String brand = Build.BRAND;
        String model = Build.MODEL;

        final boolean result;
        // A missing or empty brand counts as having working filtering.
        if (brand == null || brand.isEmpty()) {
            result = false;
        } else {
            // Lookup is exact and case-sensitive on Build.BRAND, and an unlisted brand yields an
            // empty list, so filtering is treated as working.
            final ImmutableList<String> buggyModels = BUGGY_SCAN_FILTER_MODELS.get(brand);

            result = buggyModels.contains(model);
        }
        Log.i(DTAG, "Has working BLE filtering: " + !result);
        return !result;
    }

    /**
     * Helper class for RSSI sampling
     */
    private static class RssiSamplingController {
        private static final long SAMPLING_TIMEOUT_MS = 20000L;

        private final BleDevicesDiscovered mDevices;

        private long mLastCheckTime = 0L;
        private boolean mNotifySampling = true;

        RssiSamplingController(BleDevicesDiscovered devices) {
            mDevices = devices;
        }

        boolean isSampling() {
            final long currentTime = System.currentTimeMillis();
            // Zero marks "window not started", so the first query starts the timing window rather
            // than construction time.
            if(mLastCheckTime == 0L) {
                mLastCheckTime = currentTime;
            }
            // Sampling lasts until 20000 ms after the first call following construction or
            // clear(), or ends sooner once mDevices.noneHasMinRssiSamples() returns false. For
            // example, a first call at t=1000 keeps sampling up to t=20999 at most.
            final boolean isTimeoutExpired = (currentTime - mLastCheckTime) >= SAMPLING_TIMEOUT_MS;
            return !isTimeoutExpired && mDevices.noneHasMinRssiSamples();
        }

        boolean shouldNotifySampling() {
            return mNotifySampling;
        }

        void setNotifySampling(boolean notifySampling) {
            mNotifySampling = notifySampling;
        }

        void clear() {
            mLastCheckTime = 0L;
            mNotifySampling = true;
        }
    }

    /**
     * Helper class to wrap dispatched event data
     */
    private static class BleEventData {
        private final BleEventListener mListener;
        private final BleDevice device;
        private final Object object;

        BleEventData(BleEventListener listener, BleDevice device, Object object) {
            mListener = listener;
            this.device = device;
            this.object = object;
        }

        Object getObject() {
            return object;
        }

        BleDevice getDevice() {
            return device;
        }

        BleEventListener getListener() {
            return mListener;
        }
    }

    /**
     * Helper class to wrap scan event data
     */
    private static class BleScanEventData {
        private final int mRssi;
        private final BluetoothDevice mDevice;
        private final String mServiceUuid;

        BleScanEventData(BluetoothDevice device, String serviceUuid, int rssi) {
            mRssi = rssi;
            mDevice = device;
            mServiceUuid = serviceUuid;
        }

        String getServiceUuid() {
            return mServiceUuid;
        }

        BluetoothDevice getDevice() {
            return mDevice;
        }

        int getRssi() {
            return mRssi;
        }
    }
}
