/*
 * Declares callbacks, each given the CloudTracker concerned, for activity loading and updates, for
 * sent or failed activities and activity streams, and for a stream time update.
 */
package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudTrackerActivitiesListener extends GenericEventListener {
  void onTrackerActivityLoaded(CloudTracker tracker);
  void onTrackerActivityUpdated(CloudTracker tracker);
  void onTrackerActivitySent(CloudTracker tracker);
  void onTrackerActivitySendError(CloudTracker tracker);
  void onTrackerActivityStreamTimeUpdated(CloudTracker tracker);
  void onTrackerActivityStreamSent(CloudTracker tracker);
  void onTrackerActivityStreamSendError(CloudTracker tracker);
}
