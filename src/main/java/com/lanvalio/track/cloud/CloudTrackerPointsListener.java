package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Defines callbacks to receive tracker point updates from the network.
 */
public interface CloudTrackerPointsListener extends GenericEventListener {

	void onTrackerPointsLoaded(final CloudTracker tracker);


	void onTrackerPointsUpdated(final CloudTracker tracker);

}
