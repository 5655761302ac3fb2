package com.lanvalio.track.view;

import android.view.View;

import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerZone;

/**
 * {@link TrackerMapController} listener.
 */
interface TrackerMapControllerAltListener {
    /**
     * Dragging/sliding of the bottom sheet.
     */
    void onDragging(View view, float slideOffset);

    /**
     * The bottom sheet is collapsed.
     */
    void onCollapsed(View view);

    /**
     * The bottom sheet is expanded.
     */
    void onExpanded(View view);

    /**
     * The bottom sheet is hidden.
     */
    void onHidden(View view);

    /**
     * Tracker zone edition is done.
     */
    void onTrackerZoneEditEnd();

    /**
     * Open a browser with the given URL.
     */
    void onOpenBrowser(final String url);

    /**
     * Create a new tracker zone using the map location / marker.
     *
     * @param zone The tracker zone to create in the cloud.
     */
    public void onTrackerZoneCreate(final CloudTracker tracker, final CloudTrackerZone zone);

    /**
     * Update an existing tracker zone.
     *
     * @param zone The tracker zone to update in the cloud.
     */
    public void onTrackerZoneUpdate(final CloudTracker tracker, final CloudTrackerZone zone);

    /**
     * Delete an existing tracker zone.
     *
     * @param zone The tracker zone to delete in the cloud.
     */
    public void onTrackerZoneDelete(final CloudTracker tracker, final CloudTrackerZone zone);

    /**
     * Edit the given tracker zone.
     */
    void onTrackerZoneEdit(final CloudTrackerZone zone);

    /**
     * Edit the radius of the given tracker zone.
     *
     * @param zone A tracker zone.
     */
    void onTrackerZoneEditRadius(final CloudTrackerZone zone);

    /**
     * Create a tracker zone from the given location object.
     */
    public void onTrackerZoneCreateFromLocation(Object location);

    /**
     * Bind tracker/zone data to map.
     */
    void onBindTrackerMapData();
}
