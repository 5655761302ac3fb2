/*
 * Runs background BLE work through the platform JobScheduler and keeps one BleBackgroundController
 * in a static field that is shared by schedule, onStartJob, onStopJob and cancel. schedule stores
 * the controller and registers a persisted periodic job whose extras carry the controller's class
 * name and saved bundle. When a job starts with no controller in memory, for example in a new
 * process, onStartJob rebuilds it by reflection from those extras. It then checks Bluetooth and
 * location permission and lets the controller accept or refuse the run; cancel removes the job and
 * clears the field.
 */
package com.lanvalio.ble.core;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.lanvalio.appkit.core.Log;

/**
 * Service that extend JobService to manage the background scan.
 */
public class BleBackgroundService extends JobService {

    private static final String DTAG = "BleBackgroundService";
    /**
     * 15 × 60 × 1000 = 900000 ms, a fifteen-minute period.
     */
    private static final long BACKGROUND_SCAN_PERIOD = 15 * 60 * 1000L;
    /**
     * One fixed id, so each schedule call replaces the earlier job and cancel finds it.
     */
    private static final int BACKGROUND_SCAN_ID = 1000;
    private static final String BACKGROUND_CONTROLLER_CLASS_KEY =
            "com.lanvalio.ble.core.scan.background.controller";
    private static final String BACKGROUND_CONTROLLER_BUNDLE_KEY =
            "com.lanvalio.ble.core.scan.background.controller.bundle";
    /**
     * Static so it outlives a single service instance within the process; it is null after cancel
     * or in a new process.
     */
    private static BleBackgroundController mBackgroundController = null;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(DTAG, "Starting background scan from - " + this);
        // Get the Application Context.
        Context context = getApplicationContext();
        // Initialize scan if needed.
        if (mBackgroundController == null) {
            // Reaching this branch means no controller is in memory, so it is rebuilt from the job
            // extras.
            Log.i(DTAG, "Allocating new controller...");
            // Read the controller class name and its saved bundle.
            PersistableBundle bundle = params.getExtras();
            String className = bundle.getString(BACKGROUND_CONTROLLER_CLASS_KEY);
            PersistableBundle backgroundControllerBundle = bundle
                    .getPersistableBundle(BACKGROUND_CONTROLLER_BUNDLE_KEY);
            // The class must have a public no-argument constructor; in the chain, the context and
            // bundle are set before restore reads them. Any failure, including a missing class
            // name, is logged and ends the job.
            try {
                // Try to instantiate the new controller.
                mBackgroundController = ((BleBackgroundController) Class.forName(className)
                        .newInstance())
                        .setJobParams(this, params)
                        .setContext(context)
                        .setBundle(backgroundControllerBundle)
                        .restore();
            } catch (final Throwable e) {
                Log.e(DTAG, "Exception while instantiating controller", e);
                // false tells JobScheduler that no work continues for this run.
                return false;
            }
        } else {
            Log.i(DTAG, "Using already allocated controller...");
            // Refreshes the job parameters so finished reports against this run rather than an
            // earlier one.
            mBackgroundController.setJobParams(this, params);
        }
        // Check that the conditions that allow a scan are met.
        PermissionUtils permissionUtils = PermissionUtils.getInstance(context);
        // Check that Bluetooth is enabled.
        if (!BleManager.isBTEnabled()) {
            // This branch and the next fall through to return false; the periodic job simply runs
            // again in a later period.
            Log.w(DTAG, "BT adapter is disable - schedule scan for later...");
        } else if (!permissionUtils.hasCoarseLocationGranted() &&
                   !permissionUtils.hasFineLocationGranted()) {
            Log.w(DTAG, "Location permission not granted - schedule scan for later...");
        } else if (mBackgroundController.onStarting(context)) {
            // onStarting returned true, so the connection step runs.
            Log.i(DTAG, "Starting scan for: " + mBackgroundController);
            mBackgroundController.onStartConnecting(context);
            // true keeps the job open until the controller calls finished.
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Log.i(DTAG, "Stopping background scan from - " + this);
        // A missing controller, or onStopping returning true, asks JobScheduler to reschedule.
        if (mBackgroundController == null || mBackgroundController.onStopping(this)) {
            return true;
        }
        return false;
    }

    // Api
    static synchronized void schedule(
            @NonNull final Context context,
            @NonNull final BleBackgroundController controller) {
        // Save the new controller.
        mBackgroundController = controller;
        // Create a PersistableBundle for Saving the Service settings.
        PersistableBundle bundle = new PersistableBundle();
        // Only the class name and bundle go into the extras, because a persisted job must rebuild
        // the controller from stored values.
        bundle.putString(BACKGROUND_CONTROLLER_CLASS_KEY,
                mBackgroundController.getClass().getName());
        // Values the controller put into its bundle before this call travel with the job.
        bundle.putPersistableBundle(BACKGROUND_CONTROLLER_BUNDLE_KEY,
                mBackgroundController.getBundle());
        // Create the Service Component.
        ComponentName componentName = new ComponentName(context, BleBackgroundService.class);
        JobInfo.Builder builder = new JobInfo.Builder(BACKGROUND_SCAN_ID, componentName)
                .setPeriodic(BACKGROUND_SCAN_PERIOD)
                .setPersisted(true)
                .setExtras(bundle);
        // The battery-not-low constraint is set only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true);
        }
        JobScheduler jobScheduler = ((JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE));
        // Schedule the background scan.
        JobInfo jobInfo = builder.build();
        // Scheduling with the same id replaces any existing background scan job.
        jobScheduler.schedule(jobInfo);
        Log.i(DTAG, "Scheduled scan: " + jobInfo);
    }

    static synchronized void cancel(@NonNull final Context context) {
        JobScheduler jobScheduler = ((JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE));
        // The job is removed first; onCancelled then runs, and the static controller is dropped
        // after it.
        jobScheduler.cancel(BACKGROUND_SCAN_ID);
        if (mBackgroundController != null) {
            mBackgroundController.onCancelled(context);
        }
        // Free the controller.
        mBackgroundController = null;
    }
}
