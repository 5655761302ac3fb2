package com.lanvalio.track.map;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLngBounds;
import com.lanvalio.track.cloud.CloudTracker;

import java.util.SortedSet;

/**
 * This class listen to a {@link TrackerMapDataTask}
 */
interface TrackerMapDataTaskListener {

    /**
     * Method fired when a tracker map data are being computed.
     *
     * @param tracker The tracker whose data points are computing.
     */
    @MainThread
    void onDataComputing(@NonNull CloudTracker tracker);

    /**
     * Method fired when a tracker data points are ready.
     *
     * @param tracker a valid tracker computed to grab data points.
     * @param data the computed data points.
     */
    @MainThread
    void onDataReady(@NonNull CloudTracker tracker,
                     @NonNull SortedSet<TrackerMapPoint> data);

    /**
     * Method fired to notify the most recent position for the given tracker.
     *
     * @param tracker The most recent data tracker
     * @param mostRecent The most recent data point.
     */
    @MainThread
    void onMostRecentDataAvailable(@NonNull CloudTracker tracker,
                                   @NonNull TrackerMapPoint mostRecent);

    /**
     * Method fired to notify boundaries for the given tracker data are available.
     *
     * @param tracker The computed tracker data monitor.
     * @param bounds The computed bounds from the whole tracker data point.
     */
    @MainThread
    void onDataBoundsReady(@NonNull CloudTracker tracker, @NonNull LatLngBounds bounds);
}
