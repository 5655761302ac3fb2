/*
 * Runs BLE tracker work inside a background task by handing almost every call to one of two
 * collaborators: a BleDeviceController taken from getController(), or a TrackerOps built on top of
 * it. restoreTrackerOps creates both the first time the task starts or stops. It takes settings
 * from the subclass hook, builds TrackerOps with the controller and those settings, and makes
 * TrackerOps the controller's listener. It then re-creates the registered callback by reflection
 * from the class name saved with putString. Tracker-level work such as tasks, unlocking, parsing
 * and characteristic reads and writes goes to TrackerOps, while connection state and raw device
 * queries go straight to the controller. Most delegating methods use the two fields without a null
 * check, so onStarting or onStopping must run before them.
 */
package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.ble.core.BleBackgroundController;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleDeviceController;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Class to perform tracker operations in background.
 * It is made available for subclasses to overwrite abstract and protected methods for a more
 * granular control on the phone.
 */
@SuppressWarnings("unused")
public abstract class TrackerBackgroundController extends BleBackgroundController implements TrackerControllerImplementer
{
    /**
     * Log tag passed to every Log.i call in this class.
     */
    private static final String DTAG = "TrackerBackgroundController";

    /**
     * Key under which registerListener saves the callback's class name through the base class's
     * putString, and from which restoreTrackerOps reads it back with getString.
     */
    private static final String POST_CONNECT_LISTENER_KEY = "com.lanvalio.ble.track.background.listener";

    /**
     * Set only by restoreTrackerOps, from getController(), and null until then; onCancelled asks
     * it to destroy itself.
     */
    private BleDeviceController                     mController  = null;
    /**
     * Built by restoreTrackerOps around mController and registered as that controller's listener;
     * null until the first onStarting or onStopping.
     */
    private TrackerOps                              mTrackerOps  = null;

    //Helper - to enrich Log traces
    private String                                  mOwner       = null;

    /**
     * Hook to provide the tracker settings
     */
    public abstract TrackerBleSettings getSettings(Context context);

    /**
     * Register the listener class, restored by name when the tracker ops are rebuilt
     */
    public final TrackerBackgroundController registerListener(TrackerControllerCB cb)
    {
        //Save listener name in background task
        //this is used when task is restored after being killed
        putString(POST_CONNECT_LISTENER_KEY, cb.getClass().getName());
        // Only the class name is stored, never the cb instance itself, so the callback class needs
        // an accessible no-argument constructor for restoreTrackerOps to re-create it; returns
        // this for chaining.
        return this;
    }

    /**
     * Comes straight from the controller, so it needs mController to have been built.
     */
    @Override
    public List<String> getDiscoverAddresses()
    {
        return mController.getDiscoverAddresses();
    }

    /* ******************************************************************************************
     * BleBackgroundController
     ***************************************************************************************** */

    @Override
    @NonNull
    public String toString()
    {
        // Guava names the runtime class, so a subclass shows its own name, e.g.
        // "MyController{owner=sync, this=1b6d3586}"; the log lines in this class append this text.
        MoreObjects.ToStringHelper sb = MoreObjects.toStringHelper(this);

        //Add owner (i.e.: caller)
        if ((mOwner != null) && (!mOwner.isEmpty()))
        {
            // A null or empty owner adds no entry at all, not an empty one.
            sb.add("owner", mOwner);
        }

        //Add this
        sb.add("this", Integer.toHexString(hashCode()));

        return sb.toString();
    }

    /**
     * Use this helper to let the background know who owns it
     */
    public final synchronized TrackerBackgroundController setOwner(String owner)
    {
        // Synchronized so that storing the owner and forwarding it to TrackerOps happen as one
        // step against other synchronized callers.
        mOwner = owner;

        // If TrackerOps has not been built yet, only the field is updated here.
        if (mTrackerOps != null)
        {
            mTrackerOps.setOwner(mOwner);
        }

        return this;
    }

    /**
     * Entry point of the background task; the result tells the base class whether starting should
     * go on, and TrackerOps decides it.
     */
    @Override
    public final boolean onStarting(Context context)
    {
        Log.i(DTAG, "Background task started - " + this);

        if (mTrackerOps == null)
        {
            // Builds the collaborators when this instance has none yet, as on the first start.
            restoreTrackerOps(context);
        }

        //Resume tracker ops
        mTrackerOps.onResume();

        // onResume runs first, so TrackerOps is active before it handles the start and gets this
        // controller as the task.
        return mTrackerOps.onBackgroundStarting(context, this);
    }

    /**
     * Unlike onStarting, this path does not call onResume before handing the stop to TrackerOps.
     */
    @Override
    public final boolean onStopping(Context context)
    {
        Log.i(DTAG, "background task stopped...");

        // Rebuilding here means a stop that reaches an instance which never started still has a
        // TrackerOps to answer it.
        if (mTrackerOps == null)
        {
            restoreTrackerOps(context);
        }

        return mTrackerOps.onBackgroundStopping(context, this);
    }

    /**
     * Nothing is rebuilt on cancel: if TrackerOps and the controller were never created, this only
     * logs.
     */
    @Override
    public final void onCancelled(Context context)
    {
        Log.i(DTAG, "Background task cancelled...");

        // TrackerOps hears of the cancel before the controller is destroyed, so it can still use
        // the controller while it handles it.
        if (mTrackerOps != null)
        {
            mTrackerOps.onBackgroundCancelled(context, this);
        }

        if (mController != null)
        {
            mController.onDestroy();
        }
    }

    /* ******************************************************************************************
     * BleDeviceController HELPERS
     ***************************************************************************************** */

    /**
     * Add a task to run once the device is connected
     */
    @Override
    public synchronized TrackerBackgroundController addPostConnectTask(String address,
                                                                       @NonNull TrackerBaseTask task)
    {
        // Synchronized on this controller; the task is queued in TrackerOps for the given address
        // and returns this for chaining.
        mTrackerOps.addPostConnectTask(address, task);
        return this;
    }

    /**
     * Provide a solution to perform a post connect routine
     */
    @Override
    public synchronized TrackerControllerImplementer addPostConnectRoutine(String address,
                                                                          @NonNull TrackerBaseTask task)
    {
        // Same delegation as addPostConnectTask but for a routine; the return type here is the
        // interface, not this class.
        mTrackerOps.addPostConnectRoutine(address, task);
        return this;
    }

    @Override
    public TrackerControllerImplementer clearPostConnectTasks(@NonNull String address)
    {
        // Drops what TrackerOps has queued for this address.
        mTrackerOps.clearPostConnectTasks(address);
        return this;
    }

    @Override
    public TrackerBackgroundController withMtuProbing(@NonNull String address, boolean enabled)
    {
        // Turns MTU probing on or off per address inside TrackerOps.
        mTrackerOps.withMtuProbing(address, enabled);
        return this;
    }

    @Override
    public boolean hasPendingTasks()
    {
        // Pending-task questions are all answered by TrackerOps, either over all addresses or for
        // one address.
        return mTrackerOps.hasPendingTasks();
    }

    @Override
    public boolean hasPendingTasks(String address)
    {
        return mTrackerOps.hasPendingTasks(address);
    }

    @Override
    public int getPendingTaskCount(String address)
    {
        return mTrackerOps.getPendingTaskCount(address);
    }

    /**
     * Use this method to retrieve the status information of a task
     * Note: Caller is responsible to use the task appropriately, such that there is no concurrent access to
     * the instance.
     */
    public <T extends TrackerBaseTask> Optional<T> getTask(String address, final UUID uuid, final Class<T> task)
    {
        // TrackerOps finds the task by address and UUID and returns it typed to the requested
        // class, wrapped in a Guava Optional.
        return mTrackerOps.getTask(address, uuid, task);
    }

    @Override
    public TrackerControllerImplementer setPrivateKey(String address, byte[] token)
    {
        // The unlock state and key are held per address in TrackerOps; this class keeps none of
        // it.
        mTrackerOps.setPrivateKey(address, token);
        return this;
    }

    @Override
    public boolean unlock(String address)
    {
        return mTrackerOps.unlock(address);
    }

    @Override
    public TrackerControllerImplementer setUnlocked(String address, byte[] token, boolean unlocked)
    {
        mTrackerOps.setUnlocked(address, token, unlocked);
        return this;
    }

    @Override
    public boolean isUnlocked(String address)
    {
        return mTrackerOps.isUnlocked(address);
    }

    /* ******************************************************************************************
     * BleDeviceController INTERFACE HANDLERS
     ***************************************************************************************** */

    @Override
    public Optional<Integer> parseTrackingMode(final BluetoothGattCharacteristic ch)
    {
        // The parse methods decode a characteristic's value through TrackerOps and return Optional
        // results.
        return mTrackerOps.parseTrackingMode(ch);
    }

    @Override
    public Optional<byte[]> parseTrackingModeParams(final BluetoothGattCharacteristic ch)
    {
        return mTrackerOps.parseTrackingModeParams(ch);
    }

    @Override
    public Optional<TrackerTlvActivityReports> parseActivityReportsData(final BluetoothGattCharacteristic ch)
    {
        return mTrackerOps.parseActivityReportsData(ch);
    }

    @Override
    public Optional<TrackerTlvEcho> parseEchoData(final BluetoothGattCharacteristic ch)
    {
        return mTrackerOps.parseEchoData(ch);
    }

    @Override
    public void openConnections()
    {
        // From Android 8.0 (API 26, Build.VERSION_CODES.O) the connection is opened passively;
        // older releases use the controller's normal openConnections.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mController.openConnectionsPassively();
        }
        else
        {
            mController.openConnections();
        }
    }

    @Override
    public boolean openConnectionsPassively()
    {
        // Calls the passive open directly, whatever the Android version, and returns its result.
        return mController.openConnectionsPassively();
    }

    @Override
    public void closeConnections()
    {
        // Every discovered address is marked disconnected in TrackerOps before the links are
        // closed, so its per-address state is reset first; an empty list just closes.
        final List<String> addresses = mController.getDiscoverAddresses();

        for (final String address : addresses)
        {
            //clean tasks
            mTrackerOps.setDisconnectedState(address);
        }

        mController.closeConnections();
    }

    @Override
    public void closeConnection(String address)
    {
        // Unlike closeConnections, no TrackerOps state is reset here; only the controller is asked
        // to close this one address.
        mController.closeConnection(address);
    }

    @Override
    public boolean isConnecting(String address)
    {
        // Connection state queries go straight to the controller.
        return mController.isConnecting(address);
    }

    @Override
    public boolean isConnected(String address)
    {
        return mController.isConnected(address);
    }

    @Override
    public boolean hasAllDisconnected()
    {
       return mController.hasAllDisconnected();
    }

    @Override
    public boolean hasSupportFor(String address,
                                 @NonNull UUID serviceUuid,
                                 @NonNull UUID characteristicUuid)
    {
        // Support checks go through TrackerOps, with or without a service UUID.
        return mTrackerOps.hasSupportFor(address, serviceUuid, characteristicUuid);
    }

    @Override
    public boolean hasSupportFor(String address, @NonNull UUID characteristicUuid)
    {
        return mTrackerOps.hasSupportFor(address, characteristicUuid);
    }

    @Override
    public boolean enableNotification(String address, @NonNull UUID serviceUuid, @NonNull UUID characteristicUuid, boolean enabled)
    {
        // Notifications are switched by the controller directly, while reads and writes below pass
        // through TrackerOps.
        return mController.enableNotification(address, serviceUuid, characteristicUuid, enabled);
    }

    @Override
    public boolean readCharacteristic(String address, @NonNull UUID serviceUuid, @NonNull UUID characteristicUuid)
    {
        return mTrackerOps.readCharacteristic(address, serviceUuid, characteristicUuid);
    }

    @Override
    public boolean writeCharacteristic(String address,
                                       @NonNull UUID serviceUuid,
                                       @NonNull UUID characteristicUuid,
                                       @NonNull ByteBuffer buffer)
    {
        // ByteBuffer overload; the byte[] overload below goes to the matching TrackerOps method.
        return mTrackerOps.writeCharacteristic(address, serviceUuid, characteristicUuid, buffer);
    }

    @Override
    public boolean writeCharacteristic(String address,
                                       @NonNull UUID serviceUuid,
                                       @NonNull UUID characteristicUuid,
                                       @NonNull byte[] value)
    {
        return mTrackerOps.writeCharacteristic(address, serviceUuid, characteristicUuid, value);
    }

    @Override
    public BleDevice getBleDevice(String address)
    {
        // Device object and negotiated MTU are per-address values held by the controller.
        return mController.getBleDevice(address);
    }

    @Override
    public int getMtu(String address)
    {
        return mController.getMtu(address);
    }

    @Override
    public boolean isSecureAuth(@NonNull BluetoothGattCharacteristic characteristic)
    {
        // Each isSecure, isUpdate, isConsole, isSerialNumber and isHwRevision check asks
        // TrackerOps whether the characteristic plays that one role.
        return mTrackerOps.isSecureAuth(characteristic);
    }

    @Override
    public boolean isSecureBound(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureBound(characteristic);
    }

    @Override
    public boolean isSecureMode(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureMode(characteristic);
    }

    @Override
    public boolean isSecureBattery(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureBattery(characteristic);
    }

    @Override
    public boolean isSecureRing(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureRing(characteristic);
    }

    @Override
    public boolean isSecureTime(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureTime(characteristic);
    }

    @Override
    public boolean isSecureTLVCmd(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureTLVCmd(characteristic);
    }

    @Override
    public boolean isSecureTLVStatus(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureTLVStatus(characteristic);
    }

    @Override
    public boolean isSecureJournal(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSecureJournal(characteristic);
    }

    @Override
    public boolean isUpdateStatus(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isUpdateStatus(characteristic);
    }

    @Override
    public boolean isUpdateCmd(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isUpdateCmd(characteristic);
    }

    @Override
    public boolean isConsole(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isConsole(characteristic);
    }

    @Override
    public boolean isSerialNumber(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isSerialNumber(characteristic);
    }

    @Override
    public boolean isHwRevision(@NonNull BluetoothGattCharacteristic characteristic)
    {
        return mTrackerOps.isHwRevision(characteristic);
    }

    /* ******************************************************************************************
     * INTERFACE INTENTER HANDLERS
     ***************************************************************************************** */

    @Override
    public boolean readTLVStatus(String address)
    {
        // Requests from here on are started through TrackerOps, and the boolean is whatever it
        // returns for the request.
        return mTrackerOps.readTLVStatus(address);
    }

    /**
     * Request to set the device time
     */
    @Override
    public boolean setTime(String address)
    {
        // Several requests log with this controller's toString, so traces show the owner and the
        // instance hash.
        Log.i(DTAG, "Request to set time - " + this);
        return mTrackerOps.setTime(address);
    }

    /**
     * Request tracker serial number
     */
    @Override
    public boolean readSerialNumber(String address)
    {
        Log.i(DTAG, "Request to read SerialNumber - " + this);
        return mTrackerOps.readSerialNumber(address);
    }

    /**
     * Request tracker hw version
     */
    @Override
    public boolean readHardwareRevision(String address)
    {
        Log.i(DTAG, "Request to read HwRevision " + this);
        // The public name readHardwareRevision maps onto TrackerOps.readHwRevision.
        return mTrackerOps.readHwRevision(address);
    }

    @Override
    public boolean readBattery(String address)
    {
        Log.i(DTAG, "Request to read battery status - " + this);
        return mTrackerOps.readBattery(address);
    }

    /**
     * Request firmware update status
     */
    @Override
    public boolean readFirmwareUpdateStatus(String address, String version)
    {
        // The version string is passed on unchanged to TrackerOps.
        return mTrackerOps.readFirmwareUpdateStatus(address, version);
    }

    @Override
    public boolean readFirmwareInfo(String address)
    {
        return mTrackerOps.readFirmwareInfo(address);
    }

    @Override
    public boolean readActivityStream(String address, long timestamp)
    {
        Log.i(DTAG, "Request to read activity stream from " + address + " - " + this);
        // The timestamp is passed on unchanged; its meaning is set by TrackerOps.
        return mTrackerOps.readActivityStream(address, timestamp);
    }

    @Override
    public boolean readActivityReports(String address, long timestamp)
    {
        Log.i(DTAG, "Request to read activity reports - " + this);
        return mTrackerOps.readActivityReports(address, timestamp);
    }

    @Override
    public boolean readActivityReportsStatus(String address)
    {
        Log.i(DTAG, "Request to read activity reports status - " + this);
        return mTrackerOps.readActivityReportsStatus(address);
    }

    @Override
    public boolean readJournal(String address)
    {
        Log.i(DTAG, "Request to read journal from " + address + " - " + this);
        return mTrackerOps.readJournal(address);
    }

    @Override
    public boolean readTrackingMode(String address)
    {
        Log.i(DTAG, "Request to read tracking mode from " + address + " - " + this);
        return mTrackerOps.readTrackingMode(address);
    }

    @Override
    public boolean setTrackingMode(String address, int mode, byte[] parameters)
    {
        Log.i(DTAG, "Request to set tracking mode -> " + mode + " for " + address + " - " + this);
        return mTrackerOps.setTrackingMode(address, mode, parameters);
    }

    @Override
    public boolean setTrackingMode(String address, int mode)
    {
        Log.i(DTAG, "Request to set tracking mode -> " + mode + " for " + address + " - " + this);
        // The two-argument form sends null parameters to the same TrackerOps call as the
        // three-argument form.
        return mTrackerOps.setTrackingMode(address, mode, null);
    }

    @Override
    public boolean setSigfoxConfig(String address, String id, String key, int region, int timeout)
    {
        Log.i(DTAG, "Request to set sigfox config for - " + this);
        // Network settings are passed on as given; the logs leave out id, key and secret values.
        return mTrackerOps.setSigfoxConfig(address, id, key, region, timeout);
    }

    @Override
    public boolean setLoraConfig(String address, String id, String secret, String key, int timeout)
    {
        Log.i(DTAG, "Request to set lora region - " + this);
        return mTrackerOps.setLoraConfig(address, id, secret, key, timeout);
    }

    @Override
    public boolean setNetworkConfig(String address, @NonNull String config)
    {
        Log.i(DTAG, "Request to set network config - " + this);
        return mTrackerOps.setNetworkConfig(address, config);
    }

    @Override
    public boolean resetNetworkConfig(String address)
    {
        Log.i(DTAG, "Request to reset network config - " + this);
        // Resetting the network config takes only the address.
        return mTrackerOps.resetNetworkConfig(address);
    }

    @Override
    public boolean sendBSSID(String address, @NonNull String bssid)
    {
        // BSSID and echo requests are forwarded without logging.
        return mTrackerOps.sendBSSID(address, bssid);
    }

    @Override
    public boolean sendEcho(String address)
    {
        return mTrackerOps.sendEcho(address);
    }

    /**
     * Enable or disable the low connection mode
     */
    @Override
    public boolean setConnectionPowerMode(String address, boolean lowPower)
    {
        // lowPower true asks TrackerOps for the low-power connection mode; isInLowPowerMode below
        // reads that state back from TrackerOps.
        return mTrackerOps.setConnectionPowerMode(address, lowPower);
    }

    @Override
    public boolean isInLowPowerMode(String address)
    {
        return mTrackerOps.isInLowPowerMode(address);
    }

    @Override
    public boolean sendLocation(String address, long timestamp, double latitude, double longitude, int radius)
    {
        // Coordinates, radius and timestamp are passed on unchanged to TrackerOps.
        return mTrackerOps.sendLocation(address, timestamp, latitude, longitude, radius);
    }

    @Override
    public boolean sendLocationStatus(String address, int timeout)
    {
        return mTrackerOps.sendLocationStatus(address, timeout);
    }

    @Override
    public boolean sendNetworkPacketAck(String address, byte[] pkt, boolean ack)
    {
        Log.i(DTAG, "Request to send network packet ack - " + this);
        // The packet bytes and the ack flag go to TrackerOps; only the request itself is logged.
        return mTrackerOps.sendNetworkPacketAck(address, pkt, ack);
    }

    @Override
    public boolean enableLocationStatusNotification(String address, boolean enabled)
    {
        return mTrackerOps.enableLocationStatusNotification(address, enabled);
    }

    @Override
    public boolean enableStatusNotifications(String address, boolean enabled)
    {
        Log.i(DTAG, "Request to " + (enabled ? "enable" : "disable") + " status notification from " + address + " - " + this);
        // The log shows "enable" or "disable" from the flag before TrackerOps handles it.
        return mTrackerOps.enableStatusNotifications(address, enabled);
    }

    /* ******************************************************************************************
     * INTERNAL SYSTEM UTILITIES
     ***************************************************************************************** */

    /**
     * Helper to restore tracker reference after a shutdown
     */
    private void restoreTrackerOps(Context context)
    {
        //build settings
        TrackerBleSettings settings = getSettings(context);

        //(re)initialize tracking controller
        mController = getController();
        // Order matters: settings come from the subclass hook, the controller from the base class,
        // then TrackerOps is built around both, replacing any earlier references.
        mTrackerOps = new TrackerOps(context, mController, settings);

        //(re)link controller with tracker ops
        mController.setListener(mTrackerOps);

        //Restore the registered listener from its saved class name
        String listenerName = getString(POST_CONNECT_LISTENER_KEY);
        // Any failure while loading, building or casting the saved listener class is caught, and
        // TrackerOps then runs without a listener.
        try
        {
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // TrackerControllerCB fails the cast and ends up in the catch.
            TrackerControllerCB listener = (TrackerControllerCB) Class.forName(listenerName).newInstance();
            // The restored callback is attached to TrackerOps, not to this controller.
            mTrackerOps.setListener(listener);
        }
        catch (Throwable e)
        {
            //Listener could not be restored, keep going without it
        }
    }
}
