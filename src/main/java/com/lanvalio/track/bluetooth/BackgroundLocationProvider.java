/*
 * Runs one process-wide fused location subscription, whose fixes BackgroundLocationRecorder
 * records on a dedicated handler thread. getInstance creates it lazily. start registers for
 * balanced-power updates and stop unregisters them. getLocationAt answers from the recorder's
 * stored fixes whether or not updates are running.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundLocationProvider {
    private static final String DTAG =
            BackgroundLocationProvider.class.getSimpleName();

    /**
     * Requested update interval: 2 × 60 × 1000 = 120000 ms, which is two minutes.
     */
    private static final long LOCATION_REQUEST_UPDATE_INTERVAL_MS = 2 * 60 * 1000L;

    private static BackgroundLocationProvider instance;

    private final AtomicBoolean mStarted = new AtomicBoolean(false);
    private final HandlerThread mHandler;
    private final BackgroundLocationRecorder mConsumer;
    private final FusedLocationProviderClient mLocationClient;

    private BackgroundLocationProvider(final Context context, final String caller) {
        Log.i(DTAG, "Start Initializing from "+caller+" ....");

        // Obtains the tracker manager instance up front; the result is not kept.
        CloudTrackersManager.getInstance(context);

        // Location callbacks are delivered on this thread's looper, off the caller's thread.
        mHandler = new HandlerThread("BackgroundLocationProvider-Thread");
        mHandler.start();
        mConsumer = new BackgroundLocationRecorder();
        mLocationClient = LocationServices.getFusedLocationProviderClient(context);

        Log.i(DTAG, "End Initializing from "+caller+" ...");
    }

    public static synchronized BackgroundLocationProvider getInstance(final Context context) {
        if (instance == null) {
            instance = new BackgroundLocationProvider(context, Log.getCaller());
        }
        return instance;
    }

    public Optional<BackgroundPhoneLocationRecord> getLocationAt(final long timestamp) {
        return mConsumer.getLocationAt(timestamp);
    }

    public Optional<BackgroundPhoneLocationRecord> getLocationAt(final long from, final long to) {
        return mConsumer.getLocationAt(from, to);
    }

    public synchronized void start() {
        // The flag makes start idempotent: only the call that moves it from false to true
        // registers, so repeated start calls never add a second subscription for mConsumer.
        if (mStarted.compareAndSet(false, true)) {
            Log.i(DTAG, "Starting...");
            final LocationRequest request =
                    LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                            .setInterval(LOCATION_REQUEST_UPDATE_INTERVAL_MS);
            mLocationClient.requestLocationUpdates(request, mConsumer, mHandler.getLooper());
        }
    }

    public synchronized void stop() {
        // Unregisters only if a start has registered; calling stop before start, or calling it
        // twice, does nothing.
        if (mStarted.compareAndSet(true, false)) {
            Log.i(DTAG, "Stopping...");
            mLocationClient.removeLocationUpdates(mConsumer);
        }
    }
}
