/*
 * Receives fused location fixes, saves each one as a BackgroundPhoneLocationRecord and keeps every
 * saved record in a sorted in-memory set. The two getLocationAt lookups search that set for the
 * first record whose coverage matches a single time or a time range.
 */
package com.lanvalio.track.bluetooth;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.Log;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

final class BackgroundLocationRecorder extends LocationCallback {
    @SuppressWarnings("HardCodedStringLiteral")
    private static final String DTAG =
            BackgroundLocationRecorder.class.getSimpleName();

    private final SortedSet<BackgroundPhoneLocationRecord> mData;
    private final FluentIterable<BackgroundPhoneLocationRecord> mFluentData;

    BackgroundLocationRecorder() {
        // The set is synchronized because onLocationResult adds to it from the provider's handler
        // thread while lookups run on caller threads. It is filled with every stored record during
        // construction, on the constructing thread.
        mData = Collections.synchronizedSortedSet(
                new TreeSet<BackgroundPhoneLocationRecord>());
        mFluentData = FluentIterable.from(mData);

        //--Initialise from DB
        mData.addAll(BackgroundPhoneLocationRecord.listAll().toList());
    }

    @Override
    public void onLocationAvailability(final LocationAvailability availability) {
        Log.i(DTAG, "Location availability changed - " + availability);
    }

    Optional<BackgroundPhoneLocationRecord> getLocationAt(final long timestamp) {
        // Iterating a synchronized set needs its lock held by hand, and holding it also keeps a
        // concurrent add out while the search runs.
        synchronized (mData) {
            // Returns the first match in the set's order, or absent when no record contains the
            // timestamp.
            return mFluentData.firstMatch(
                    input -> {
                        if (input == null) {
                            return false;
                        } else {
                            return input.containsTimestamp(timestamp);
                        }
                    });
        }
    }

    Optional<BackgroundPhoneLocationRecord> getLocationAt(final long from, final long to) {
        synchronized (mData) {
            return mFluentData.firstMatch(
                    input -> {
                        if (input == null) {
                            return false;
                        } else {
                            return input.containsTimestamp(from, to);
                        }
                    });
        }
    }

    @Override
    public void onLocationResult(final LocationResult result) {
        Log.i(DTAG, "Location result available - SZ: " + result.getLocations().size());

        // A result can carry several fixes. Each one is saved before it is cached, so a fix is
        // only in memory once it is in the database.
        for (final Location location : result.getLocations()) {
            //--Create our bounded object
            BackgroundPhoneLocationRecord locationRecord =
                    new BackgroundPhoneLocationRecord(location.getLatitude(),
                            location.getLongitude(),
                            location.getAccuracy(),
                            location.getTime());

            //--Save in DB
            locationRecord.save();

            //--Add to cache
            mData.add(locationRecord);
        }
    }
}
