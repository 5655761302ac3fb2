package com.lanvalio.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.common.base.Optional;
import com.lanvalio.appkit.core.Log;

import java.util.List;

/**
 * The manager to access all BLE features.
 */
public final class BleManager {
    private static final String DTAG = "BleManager";

    /**
     * Created lazily under the class lock by getInstance. Only the first caller's context is ever
     * used.
     */
    private static BleManager instance;
    private final Context mContext; // Application context
    /**
     * Looked up once when the class loads and shared by every caller. It may be null, which is why
     * the static helpers check it before use.
     */
    private static final BluetoothAdapter mBTAdapter =
            BluetoothAdapter.getDefaultAdapter();

    /**
     * Created when the class loads, before any manager exists, so the static register and
     * unregister work without getInstance. It receives a context only once the first instance is
     * built.
     */
    private static final BleEventDispatcher mBleEventDispatcher =
            new BleEventDispatcher(Looper.getMainLooper());

    /**
     * Evaluated once at construction. Every device operation below is gated on it and only logs an
     * error when it is false.
     */
    private final boolean hasBleSupport;

    private BleManager(Context context, String caller) {
        Log.i(DTAG, "Init from "+ caller +" ...");
        // The application context is kept, not the caller's, because the singleton lives for the
        // whole process.
        mContext = context.getApplicationContext();

        hasBleSupport = BleUtils.hasBleSupport(context);

        mBleEventDispatcher.setContext(mContext);

        Log.i(DTAG, "End init from "+ caller +" ...");
    }

    /**
     * @param context used to set the BleManager context first time this method is
     *                invoked. Consequent invocations would return a cached instance.
     * @return BleManager instance.
     */
    public synchronized static BleManager getInstance(final Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (null == instance) {
            instance = new BleManager(context, Log.getCaller());
        }
        return instance;
    }

    /**
     * @return true if the Bluetooth adapter is on.
     */
    public static boolean isBTEnabled() {
        return mBTAdapter != null && mBTAdapter.isEnabled();
    }

    /**
     * @return true if the bluetooth adapter was successfully enabled.
     */
    public static boolean enableBT() {
        return mBTAdapter != null && mBTAdapter.enable();
    }

    /**
     * Register an event listener. Future events will be sent to the listener.
     * @param listener to be registered.
     */
    public static void register(final BleEventListener listener) {
        Log.i(DTAG, "Request to register " + listener);
        mBleEventDispatcher.register(listener);
    }

    /**
     * Unregister listener.
     * @param listener to be unregistered.
     */
    public static void unregister(final BleEventListener listener) {
        Log.i(DTAG, "Request to unregister " + listener);
        mBleEventDispatcher.unregister(listener);
    }

    /**
     * Entry point for results that BleScanResultReceiver gets through a pending-intent scan.
     */
    void postPassiveScanResults(final List<ScanResult> scanResults) {
        mBleEventDispatcher.postPassiveScanResults(scanResults);
    }

    /**
     * @see #startScan(BleEventListener, List, List, int)
     */
    public void startScan(final BleEventListener listener,
                          final List<String> uuids,
                          final int discoverRssi) {

        // A null address list is passed, so only UUIDs and RSSI narrow this scan.
        startScan(listener, uuids, null, discoverRssi);
    }


    /**
     * Start scan for BLE devices using the set of filters specified.
     * The listener will receive events about scan and self discovery.
     * It takes list of services (eu: serviceUUIDS) and rssi as
     * filters to discover or publish devices.
     *
     * @param listener to which asynchronous events will be dispatched.
     * @param uuids list of service UUIDs we are interested in.
     * @param addresses list of MAC address we are interested in.
     * @param discoverRssi device's minimum rssi to pass the filter.
     * @return false if BLE is not supported by this device.
     */
    public boolean startScan(final BleEventListener listener,
                             final List<String> uuids,
                             final List<String> addresses,
                             final int discoverRssi) {

        if (hasBleSupport) {
            // The listener gets the application context before the request is posted.
            listener.setContext(mContext);
            return mBleEventDispatcher.postStartScan(listener, uuids, discoverRssi, addresses);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
            return false;
        }
    }

    /**
     * Like startScan, but scan results are delivered through a pending intent.
     * Requires Android O or later.
     *
     * @param listener used for scan results.
     * @param uuids a list of services uuids to scan.
     * @param addresses a list of interesting devices' addresses.
     * @param rssi the minimum reception rssi.
     * @return false if passive scanning or BLE is not supported by this device.
     */
    public boolean startScanPassively(final BleEventListener listener,
                                      final List<String> uuids,
                                      final List<String> addresses,
                                      final int rssi) {
        // The version check comes before the BLE support check, so pre-O devices return false even
        // when they support BLE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.e(DTAG, "Passive BLE scanning not supported by this device");
            return false;
        }

        if (hasBleSupport) {
            listener.setContext(mContext);
            return mBleEventDispatcher.postStartScanPassively(listener, uuids, rssi, addresses);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
            return false;
        }
    }

    /**
     * Stop devices discovery.
     */
    public void stopScan(final BleEventListener listener) {
        if (hasBleSupport) {
            mBleEventDispatcher.postStopScan(listener);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
        }
    }

    /**
     * Schedule background processing of devices with the given filters.
     *
     * @param controller Background controller define for different devices.
     */
    public void startBackground(final BleBackgroundController controller,
                                final List<String> uuids,
                                final List<String> addresses,
                                final int discoverRssi) {
        Log.i(DTAG, "Request to start background processing - " + controller);
        // The device controller carries the filters and is attached before scheduling, so the
        // scheduled work sees them.
        controller.setController(new BleDeviceController(mContext, uuids, addresses)
                .withDiscoverRssi(discoverRssi));

        BleBackgroundService.schedule(mContext, controller);
    }

    /**
     * Same as startBackground.
     */
    public void startBackgroundScan(final BleBackgroundController controller,
                                final List<String> uuids,
                                final List<String> addresses,
                                final int discoverRssi){
        startBackground(controller, uuids, addresses, discoverRssi);
    }

    /**
     * Stop background processing.
     */
    public void stopBackground() {
        Log.i(DTAG, "Request stop background scan...");
        BleBackgroundService.cancel(mContext);
    }

    /**
     * Stop background processing.
     */
    public void stopBackgroundScan() {
        stopBackground();
    }

    /**
     * Package-private accessors serialize on the manager instance before reaching the dispatcher.
     */
    synchronized void setDeviceMtu(final BleDevice device, final int mtu) {
        if (hasBleSupport) {
            mBleEventDispatcher.setDeviceMtu(device, mtu);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
        }
    }

    synchronized void forgetDevice(final BleDevice device) {
        if (hasBleSupport)
            mBleEventDispatcher.forgetDevice(device);
        else
            Log.e(DTAG, "BLE not supported by this device...");
    }

    /**
     * @return Returns the device advertising uuid.
     */
    synchronized Optional<String> getDeviceAdvertisingUUID(final BleDevice device) {
        if (hasBleSupport) {
            return mBleEventDispatcher.getDeviceAdvertisingUUID(device);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
        }
        // Absent is also returned when BLE is unsupported.
        return Optional.absent();
    }

    /**
     * @return true if local android system is connected with a remote device.
     */
    synchronized boolean isSystemConnected(final BleDevice device) {
        if (hasBleSupport) {
            return mBleEventDispatcher.isSystemConnected(device);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
            return false;
        }
    }


    synchronized boolean acquireDeviceMtuNegotiation(final BleDevice device) {
        if (hasBleSupport) {
            return mBleEventDispatcher.acquireDeviceMtuNegotiation(device);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
            return false;
        }
    }

    synchronized void setDeviceRssi(final BleDevice device, final int rssi) {
        if (hasBleSupport) {
            mBleEventDispatcher.setDeviceRssi(device, rssi);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
        }
    }

    synchronized Optional<BleDevice> getDevice(final BleEventListener listener,
                                               final BluetoothDevice device) {
        if (hasBleSupport) {
            return mBleEventDispatcher.getBleDevice(listener, device);
        } else {
            Log.e(DTAG, "BLE not supported by this device...");
            return Optional.absent();
        }
    }

}
