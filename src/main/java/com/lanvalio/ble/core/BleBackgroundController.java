/*
 * Holds what a background BLE job needs to rebuild its device controller after the process
 * restarts. setController saves the controller's owner, discover RSSI, service UUIDs and addresses
 * into a PersistableBundle. BleBackgroundService stores that bundle in the job extras, hands it
 * back through setBundle when the job starts, and then calls restore to build a new
 * BleDeviceController from the same four keys. Subclasses keep their own values in the same bundle
 * through the put and get helpers. finished reports completion only after setJobParams has
 * supplied a job.
 */
package com.lanvalio.ble.core;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Abstract Background Controller for Background scanning.
 * <pre>
 * This class is responsible of doing the link between BleOwner and BleController during
 * background scanning.
 * When the background job starts and {@link #onStarting(Context)} accepts it, the
 * {@link #onStartConnecting(Context)} is triggered; {@link #onStopping(Context)} is
 * triggered when the job is stopped.
 *
 * Warning: The implementation must provide a constructor with zero parameter like:
 *     public MyBackgroundController() {}
 * The restoration of the controller depend on this empty contructor and {@link #restore()} method.
 * </pre>
 */
public abstract class BleBackgroundController {

    /**
     * These four keys share the bundle with subclass values, so a subclass key equal to one of
     * them overwrites the saved controller setting.
     */
    private static final String BACKGROUND_CONTROLLER_RSSI_KEY =
            "com.lanvalio.ble.core.scan.background.controller.rssi";
    private static final String BACKGROUND_CONTROLLER_UUIDS_KEY =
            "com.lanvalio.ble.core.scan.background.controller.uuids";
    private static final String BACKGROUND_CONTROLLER_ADDRESSES_KEY =
            "com.lanvalio.ble.core.scan.background.controller.addresses";
    private static final String BACKGROUND_CONTROLLER_OWNER_KEY =
            "com.lanvalio.ble.core.scan.background.controller.owner";

    private Context mContext = null;
    private BleDeviceController mController = null;
    private JobService mJobService = null;
    private JobParameters mJobParameters = null;
    /**
     * Starts empty so the put and get helpers work before any restore; setBundle replaces this
     * instance rather than merging into it.
     */
    private PersistableBundle mBundle = new PersistableBundle();

    synchronized BleBackgroundController setContext(@NonNull final Context context) {
        // Only the application context is kept, so a short-lived component passed in, such as the
        // job service, is not held by this object.
        this.mContext = context.getApplicationContext();
        return this;
    }

    public final Context getContext() {
        return this.mContext;
    }

    synchronized BleBackgroundController setController(
            @NonNull final BleDeviceController controller) {
        this.mController = controller;
        // Saving at once means the bundle later taken by getBundle for scheduling already carries
        // this controller's settings.
        save(this.mController);
        return this;
    }

    public final BleDeviceController getController() {
        return mController;
    }

    /**
     * Reads mBundle and mContext, so setContext and setBundle must run first, as the service does.
     * Absent keys give defaults: getInt yields 0 for the RSSI, absent arrays become empty lists
     * and the owner stays null. For example, a bundle holding only uuids ["180d"] yields a
     * controller with uuids [180d], no addresses and RSSI 0.
     */
    synchronized BleBackgroundController restore() {
        // Get the rssi.
        int rssi = mBundle.getInt(BACKGROUND_CONTROLLER_RSSI_KEY);
        // Get Uuids.
        String[] tmpUuids = mBundle.getStringArray(BACKGROUND_CONTROLLER_UUIDS_KEY);
        // A null array, meaning the key was never saved, becomes an empty list rather than null.
        List<String> uuids = tmpUuids == null
                ? ImmutableList.of()
                : ImmutableList.<String>builder().add(tmpUuids).build();
        // Get Addresses.
        String[] tmpAddresses = mBundle.getStringArray(BACKGROUND_CONTROLLER_ADDRESSES_KEY);
        List<String> addresses = tmpAddresses == null
                ? ImmutableList.of()
                : ImmutableList.<String>builder().add(tmpAddresses).build();
        // Get the owner.
        String owner = mBundle.getString(BACKGROUND_CONTROLLER_OWNER_KEY);
        mController = new BleDeviceController(mContext, uuids, addresses)
            .setOwner(owner)
            .withDiscoverRssi(rssi);
        // For chaining.
        return this;
    }

    final synchronized BleBackgroundController setBundle(
            @NonNull final PersistableBundle bundleToRestore) {
        // The whole bundle is replaced, including values put before this call.
        mBundle = bundleToRestore;
        return this;
    }

    final PersistableBundle getBundle() {
        return this.mBundle;
    }

    public final String getString(@NonNull final String key) {
        return mBundle.getString(key);
    }

    public final BleBackgroundController putString(
            @NonNull final String key,
            @NonNull final String value) {
        mBundle.putString(key, value);
        // For chaining.
        return this;
    }

    public final BleBackgroundController putStringList(
            @NonNull final String key,
            @NonNull final List<String> values) {
        // A null list stores a null array, which getStringList later returns as an empty list.
        final String[] array = values == null
                ? null
                : values.toArray(new String[0]);
        mBundle.putStringArray(key, array);
        return this;
    }

    public final List<String> getStringList(@NonNull final String key) {
        String[] strings = mBundle.getStringArray(key);
        // Returns an immutable copy, so callers cannot change the stored values through it; an
        // absent key gives an empty list.
        return strings == null
                ? ImmutableList.of()
                : ImmutableList.<String>builder().add(strings).build();
    }

    public final BleBackgroundController putInt(
            @NonNull final String key,
            final int value) {
        mBundle.putInt(key, value);
        // For chaining.
        return this;
    }

    public final int getInt(@NonNull final String key) {
        // Returns 0 for an absent key; use the two-argument form to tell unset apart from a stored
        // 0.
        return mBundle.getInt(key);
    }

    public final int getInt(
            @NonNull final String key,
            final int defaultValue) {
        return mBundle.getInt(key, defaultValue);
    }

    /**
     * Until this runs, finished has no job to report to and does nothing.
     */
    final synchronized BleBackgroundController setJobParams(
            @NonNull final JobService jobService,
            @NonNull final JobParameters parameters) {
        mJobService = jobService;
        mJobParameters = parameters;
        return this;
    }

    // Abstract.
    public abstract boolean onStarting(@NonNull final Context context);

    /**
     * The result is returned from onStopJob, where true asks JobScheduler to reschedule the job.
     */
    public abstract boolean onStopping(@NonNull final Context context);

    /**
     * Called by BleBackgroundService.cancel after the job has been removed from JobScheduler.
     */
    public abstract void onCancelled(@NonNull final Context context);

    // Overridable
    public void onStartConnecting(@NonNull final Context context) {
        // From API 26 the connections are opened with openConnectionsPassively, before that with
        // openConnections; mController must already be set by setController or restore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mController.openConnectionsPassively();
        } else {
            mController.openConnections();
        }
    }

    // Api
    public final BleBackgroundController finished(boolean reschedule) {
        // Outside a job run both fields are null and the call is a no-op.
        if (mJobService != null && mJobParameters != null) {
            // reschedule true asks JobScheduler to retry this run under its back-off policy.
            mJobService.jobFinished(mJobParameters, reschedule);
        }
        // For chaining.
        return this;
    }

    // Internal.
    private void save(final BleDeviceController controller) {
        // Collects the four settings that restore reads back.
        String owner = controller.getOwner();
        int rssi = controller.getDiscoverRssi();
        List<String> uuids = controller.getDiscoverServices();
        List<String> addresses = controller.getDiscoverAddresses();
        mBundle.putInt(BACKGROUND_CONTROLLER_RSSI_KEY, rssi);
        // The lists are stored as arrays because PersistableBundle holds String arrays but not
        // lists.
        mBundle.putStringArray(BACKGROUND_CONTROLLER_UUIDS_KEY,
                uuids.toArray(new String[0]));
        mBundle.putStringArray(BACKGROUND_CONTROLLER_ADDRESSES_KEY,
                addresses.toArray(new String[0]));
        mBundle.putString(BACKGROUND_CONTROLLER_OWNER_KEY, owner);
    }
}
