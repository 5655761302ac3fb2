package com.lanvalio.track.view;

import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerZone;

/**
 * {@link TrackerMapController} listener.
 */
public interface TrackerMapControllerListener {
    /**
     * The tracker switchboard was emptied, i.e. we know for sure there isn't trackers.
     */
    void onTrackersEmptied();

    /**
     * A map is ready.
     */
    void onMapReady();

    /**
     * A user tapped somewhere on the map.
     */
    boolean onMapClick();

    /**
     * A user is dragging the map.
     */
    void onMapDragging();
    
    /**
     * The tracker switchboard has been loaded at least once.
     */
    void onTrackersLoaded();

    /**
     * The bottom sheet is dragging/sliding.
     *
     * @param slideOffset Indicate the bottom sheet state. In case it is "expanding" the value is
     *                    greater than 0 otherwise it is "collapsing".
     */
    void onDragging(float slideOffset);

    /**
     * The bottom sheet is expanded to the full height.
     */
    void onFullyExpanded();

    /**
     * The bottom sheet is collapsed.
     */
    void onCollapsed();

    /**
     * A tracker device was selected.
     *
     * @param tracker The selected device.
     */
    void onTrackerSelected(final CloudTracker tracker);

    /**
     * Add a new tracker.
     */
    void onTrackerAdd();

    /**
     * Open the settings for the given tracker.
     */
    void onTrackerSettingsShow(final CloudTracker tracker);

    /**
     * Open the activity for the given tracker.
     */
    void onTrackerActivityShow(final CloudTracker tracker);

    /**
     * Open the main settings.
     */
    void onMainSettingsShow();

    /**
     * Show a tracker radar dialog with the given tracker.
     *
     * @param tracker A tracker to bind to the dialog.
     */
    void onTrackerRadarShow(final CloudTracker tracker);

    /**
     * Open a browser with the given URL.
     */
    void onOpenBrowser(final String url);

    /**
     * Open tracker firmware update for the given tracker.
     */
    void onTrackerFirmwareUpdate(final CloudTracker tracker);

    /**
     * Open the tracker downlink for the given tracker.
     */
    void onTrackerDownlink(final CloudTracker tracker);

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
    public void onTrackerZoneUpdate(CloudTracker tracker, final CloudTrackerZone zone);

    /**
     * Delete an existing tracker zone.
     *
     * @param zone The tracker zone to delete in the cloud.
     */
    public void onTrackerZoneDelete(CloudTracker tracker, final CloudTrackerZone zone);
}
