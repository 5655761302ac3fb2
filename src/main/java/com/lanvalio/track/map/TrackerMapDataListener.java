package com.lanvalio.track.map;

import com.lanvalio.track.cloud.CloudTracker;

/**
 * Activity listener for {@link TrackerMapData}
 * 
 */
public interface TrackerMapDataListener {
    /**
     * Called when {@link TrackerMapData} received a request for data conversion.
     * 
     * @param tracker the tracker for which data will be converted
     */
    public void onDataComputing(CloudTracker tracker);

    /**
     * Called when {@link TrackerMapData} data is ready.
     * 
     * @param tracker the tracker for which data are ready
     */
    public void onDataReady(CloudTracker tracker);

    /**
     * Called when the current most recent {@link TrackerMapPoint} is ready.
     * 
     * @param tracker the tracker for which the most recent data are available
     */
    public void onMostRecentDataAvailable(CloudTracker tracker);
}
