/*
 * Zone-level callbacks the adapter's owner implements; the adapter's edit and delete paths call
 * them with only the zone, never the holder.
 */
package com.lanvalio.track.view;

import com.lanvalio.appkit.view.UIListItemListener;
import com.lanvalio.track.cloud.CloudTrackerZone;

abstract class TrackerZoneItemListener extends UIListItemListener {

    ////////////////////////////////////
    abstract void onEdit(CloudTrackerZone entry);

    ////////////////////////////////////
    abstract void onDelete(CloudTrackerZone entry);

    ////////////////////////////////////
    abstract void onEnable(CloudTrackerZone entry, boolean newState);
}
