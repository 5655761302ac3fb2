package com.lanvalio.track.view;

import android.view.View;

import com.lanvalio.track.cloud.CloudTrackerZone;

/**
 * Internal listener of the tracker zone entries, called by their {@link TrackerZoneHolder}.
 */
abstract class ITrackerZoneItemListener {

    /**
     * The abstract methods are package-private, so only classes of this package can implement this
     * listener.
     */
    abstract void onEdit(TrackerZoneHolder holder, CloudTrackerZone entry);

    abstract void onDelete(TrackerZoneHolder holder, CloudTrackerZone entry);

    abstract void onEnable(TrackerZoneHolder holder, CloudTrackerZone entry, boolean newState);

    abstract void onClick(TrackerZoneHolder holder, View widget, CloudTrackerZone entry);
}
