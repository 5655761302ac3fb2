package com.lanvalio.track.view;

import android.view.View;

import com.lanvalio.track.cloud.CloudTracker;

/**
 * Click listener for tracker entries using ViewHolders.
 */

public abstract class TrackerEntryItemListener {

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void onClick(TrackerHolder tracker, View view, CloudTracker cloudTracker);
}
