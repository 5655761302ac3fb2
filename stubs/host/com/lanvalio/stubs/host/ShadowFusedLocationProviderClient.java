/*
 * Stand-in for Play services' fused location provider on the host (Robolectric), which has no Play services to
 * bind to: FusedLocationProviderClient's tasks never complete there and its callbacks never come. This Robolectric
 * shadow, applied by src/test/resources/robolectric.properties, answers from the host's own location instead:
 * Android's LocationManager as Robolectric holds it (what a test gives with
 * shadowOf(locationManager).simulateLocation(location)), through its passive provider, which hears the locations
 * of every provider. No location is fixed here. Only the members the app calls are there.
 */
package com.lanvalio.stubs.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    @RealObject
    private FusedLocationProviderClient mClient;

    /** The host's listener that stands for each callback while its updates are on. */
    private final Map<LocationCallback, LocationListener> mListeners = new ConcurrentHashMap<>();

    /** A completed task holding the newest location the host was given, or null when there is none. */
    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
    }

    /** The callback hears, on the given looper, of the current location, if any, then of each later one. */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        mListeners.put(callback, listener);
        final LocationManager locations = locationManager();
        final Location current = locations.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (current != null) {
            new Handler(looper).post(() -> {
                if (mListeners.get(callback) == listener) {
                    listener.onLocationChanged(current);
                }
            });
        }
        // The request's interval and priority are ignored: every location the host is given is
        // passed on at once, unlike Play services, which paces updates by the request.
        locations.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, looper);
        return Tasks.forResult(null);
    }

    /** The callback hears of no more locations. */
    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        final LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The location of the client's own application (its callbacks may call in from their own threads). */
    private LocationManager locationManager() {
        return (LocationManager) mClient.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
