/*
 * Delivers the results of cloud tracker requests to registered listeners. Callers in the package
 * use the package-private post* methods. Most of them wrap their arguments in a TrackerEventData,
 * TrackerZonesEventData or CloudErrorData and post a message whose what code is one of the MSG_
 * constants. handleMessage later casts msg.obj back and runs the matching private on* handler,
 * which picks out the listeners that implement the right interface and calls them. The other post*
 * methods skip the message and pass results straight to the CloudTrackerTask set through
 * setCloudTrackerTask. Error handlers sort each VolleyError into auth failure, connection trouble,
 * an HTTP 409 or 405 response, or a generic server error, and an auth failure on a tracker fetch
 * can remove the tracker.
 */
package com.lanvalio.track.cloud;

import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.GenericEventDispatcher;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.CloudErrorListener;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudUserOptions;

import java.util.List;

/**
 * mListeners and postEvent come from GenericEventDispatcher. The list is typed as
 * GenericEventListener, so each handler keeps only the listeners that also implement the interface
 * it needs. A single listener object that implements several interfaces, such as
 * CloudTrackersListener and CloudTrackerZonesListener, therefore receives each matching family of
 * events.
 */
class CloudEventDispatcher extends GenericEventDispatcher<GenericEventListener>
{
   /**
    * Log tag for the warnings written when a tracker fetch fails with an auth error, just before
    * onTrackerOpsAuthFailure runs.
    */
   private static final String DTAG = "CloudTrackerEventDispatcher";

   /**
    * handleMessage picks the handler by these values alone, so every code must stay distinct from
    * all the others. Their numeric order has no meaning to this class. A new event needs a value
    * that no other constant here uses, and a case in the switch.
    */
   private static final int MSG_CLOUD_PROFILE_LOADED = 150;

   private static final int MSG_TRACKER_ADDED = 7;
   private static final int MSG_TRACKER_UPDATED = 6;

   private static final int MSG_TRACKER_PROVISIONING_SUCCESS = 12;
   private static final int MSG_TRACKER_PROVISIONING_ERROR = 13;

   private static final int MSG_TRACKER_REGISTERED = 4;
   private static final int MSG_TRACKER_REGISTER_ERROR = 5;

   private static final int MSG_TRACKER_REMOVED = 8;
   private static final int MSG_TRACKER_REMOVE_ERROR = 9;
   private static final int MSG_TRACKER_POINTS_LOADED = 50;
   private static final int MSG_TRACKER_POINTS_FETCH_ERROR = 51;
   private static final int MSG_TRACKER_POINTS_UPDATED = 52;
   private static final int MSG_TRACKER_CONFIG_FETCH_ERROR = 54;
   private static final int MSG_TRACKER_STATUS_FETCH_ERROR = 56;

   private static final int MSG_TRACKER_ZONES_FETCH_ERROR = 57;
   private static final int MSG_TRACKER_ZONES_UPDATED = 58;
   private static final int MSG_TRACKER_ZONE_DELETED = 59;
   private static final int MSG_TRACKER_ZONE_DELETE_ERROR = 60;
   private static final int MSG_TRACKER_ZONE_UPDATED = 61;
   private static final int MSG_TRACKER_ZONE_UPDATE_ERROR = 62;
   private static final int MSG_TRACKER_ZONE_CREATED = 63;
   private static final int MSG_TRACKER_ZONE_CREATE_ERROR = 64;

   private static final int MSG_TRACKER_BSSIDS_UPDATED = 65;
   private static final int MSG_TRACKER_ACTIVITIES_LOADED = 66;
   private static final int MSG_TRACKER_ACTIVITIES_FETCH_ERROR = 67;
   private static final int MSG_TRACKER_ACTIVITIES_UPDATED = 68;
   private static final int MSG_TRACKER_JOURNAL_SUCCESS = 69;
   private static final int MSG_TRACKER_JOURNAL_ERROR = 70;
   private static final int MSG_TRACKER_ACTIVITY_STREAM_SENT = 71;
   private static final int MSG_TRACKER_ACTIVITY_STREAM_SEND_ERROR = 72;
   private static final int MSG_TRACKER_ACTIVITY_SENT = 73;
   private static final int MSG_TRACKER_ACTIVITY_SEND_ERROR = 74;
   private static final int MSG_TRACKER_ACTIVITY_STREAM_TIME = 75;
   private static final int MSG_TRACKER_ACTIVITY_STREAM_TIME_ERROR = 76;
   private static final int MSG_TRACKER_BLE_DATA_SENT = 77;
   private static final int MSG_TRACKER_BLE_DATA_SENT_ERROR = 78;

   // keys (1xx)
   private static final int MSG_TRACKER_KEYS_FETCHED = 100;
   private static final int MSG_TRACKER_KEYS_FETCH_ERROR = 101;
   private static final int MSG_TRACKER_SIGNED = 102;
   private static final int MSG_TRACKER_SIGN_ERROR = 103;

   /**
    * Receives the results that bypass the message queue: deletions, status, points, zones,
    * activities, keys and BSSID points. postTrackerDeleted and postTrackerUpdated(CloudTracker)
    * check it for null first. The other forwarding methods and onTrackerOpsAuthFailure call it
    * directly, so it must be set before any of them runs.
    */
   private CloudTrackerTask mCloudTrackerTask = null;

   /**
    * Read only by onTrackerOpsAuthFailure. While it is null the user is treated as having no
    * sub-user role, so an auth failure on a tracker fetch leads to removal.
    */
   private CloudUserOptions mCloudUserOptions = null;

   CloudEventDispatcher(Looper looper)
   {
      super(looper);
   }

   /**
    * Returns this, so the two setters can be chained right after the constructor.
    */
   CloudEventDispatcher setCloudTrackerTask(CloudTrackerTask cloudTrackerTask)
   {
      mCloudTrackerTask = cloudTrackerTask;
      return this;
   }

   CloudEventDispatcher setCloudUserOptions(CloudUserOptions cloudUserOptions)
   {
      mCloudUserOptions = cloudUserOptions;
      return this;
   }

   /**
    * Each case casts msg.obj to the exact type that its post* method stored. If a payload and its
    * case ever disagree, the cast throws ClassCastException at this point rather than where the
    * event was posted. A message whose what is not listed falls to default and is dropped with no
    * notice to anyone.
    */
   @Override
   @SuppressWarnings("unchecked")
   public void handleMessage(Message msg)
   {
      switch (msg.what)
      {
         case MSG_CLOUD_PROFILE_LOADED:
            onCloudProfileLoaded();
            break;

         case MSG_TRACKER_ADDED:
            onTrackerAdded((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_UPDATED:
            onTrackerUpdated((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_REMOVED:
            onTrackerRemoved((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_REGISTERED:
            onTrackerRegistered((CloudProfile) msg.obj);
            break;

         case MSG_TRACKER_REGISTER_ERROR:
            // This is the only case unpacked inline. CloudErrorData keeps the CloudProfile in
            // object and the VolleyError in error, and the handler takes the two as separate
            // arguments.
            CloudErrorData registerData = (CloudErrorData) msg.obj;
            onTrackerRegisterError((CloudProfile) registerData.object, registerData.error);
            break;

         case MSG_TRACKER_REMOVE_ERROR:
            onTrackerRemoveError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_PROVISIONING_SUCCESS:
            onTrackerProvisioningSuccess((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_PROVISIONING_ERROR:
            onTrackerProvisioningError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_BSSIDS_UPDATED:
            onTrackerBSSIDSUpdated((CloudTracker) msg.obj);
            break;

         case MSG_TRACKER_POINTS_LOADED:
            onTrackerPointsLoaded((CloudTracker) msg.obj);
            break;

         case MSG_TRACKER_POINTS_FETCH_ERROR:
            onTrackerPointsLastError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_POINTS_UPDATED:
            onTrackerPointsUpdated((CloudTracker) msg.obj);
            break;

         case MSG_TRACKER_CONFIG_FETCH_ERROR:
            onTrackerConfigFetchError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_STATUS_FETCH_ERROR:
            onTrackerStatusFetchError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ZONES_FETCH_ERROR:
            onTrackerZonesFetchError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ZONES_UPDATED:
            onTrackerZonesUpdated((CloudTracker) msg.obj);
            break;

         case MSG_TRACKER_ZONE_UPDATED:
            onTrackerZoneUpdated((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_ZONE_UPDATE_ERROR:
            onTrackerZoneUpdateError((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_ZONE_CREATED:
            onTrackerZoneCreated((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_ZONE_CREATE_ERROR:
            onTrackerZoneCreateError((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_ZONE_DELETED:
            onTrackerZoneDeleted((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_ZONE_DELETE_ERROR:
            onTrackerZoneDeleteError((TrackerZonesEventData) msg.obj);
            break;

         case MSG_TRACKER_KEYS_FETCHED:
            onTrackerKeysFetched((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_KEYS_FETCH_ERROR:
            onTrackerKeysFetchedError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_SIGNED:
            onTrackerSigned((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_SIGN_ERROR:
            onTrackerSignError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ACTIVITIES_LOADED:
         {
            onTrackerActivitiesLoaded((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_ACTIVITIES_FETCH_ERROR:
            onTrackerActivitiesError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ACTIVITIES_UPDATED:
         {
            onTrackerActivitiesUpdated((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_JOURNAL_ERROR:
            onTrackerJournalError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_JOURNAL_SUCCESS:
         {
            onTrackerJournalSent((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_ACTIVITY_SEND_ERROR:
            onTrackerActivitySendError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ACTIVITY_SENT:
         {
            onTrackerActivitySendSuccess((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_ACTIVITY_STREAM_SEND_ERROR:
            onTrackerActivityStreamSendError((CloudErrorData) msg.obj);
            break;

         case MSG_TRACKER_ACTIVITY_STREAM_SENT:
         {
            onTrackerActivityStreamSendSuccess((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_ACTIVITY_STREAM_TIME:
         {
            onTrackerActivityStreamTime((CloudTracker) msg.obj);
            break;
         }
         case MSG_TRACKER_ACTIVITY_STREAM_TIME_ERROR:
         {
            onTrackerActivityStreamTimeError((CloudErrorData) msg.obj);
            break;
         }
         case MSG_TRACKER_BLE_DATA_SENT:
            // Both BLE messages carry a TrackerEventData holding the tracker and the packet
            // record. A send error therefore reaches listeners with the packet but with no
            // VolleyError.
            onTrackerBleDataSent((TrackerEventData) msg.obj);
            break;

         case MSG_TRACKER_BLE_DATA_SENT_ERROR:
            onTrackerBleDataSendError((TrackerEventData) msg.obj);
            break;

         default:
            break;
      }
   }

   void postCloudProfileLoaded()
   {
      // This message has no payload: listeners learn only that the profile finished loading, and
      // nothing about which profile it was.
      postEvent(MSG_CLOUD_PROFILE_LOADED);
   }

   private void onCloudProfileLoaded()
   {
      FluentIterable<CloudTrackersListener> listeners;
      // Guava's filter returns a view over mListeners, not a copy. The instanceof test therefore
      // runs while the for loop below walks the list, after this synchronized block has already
      // ended.
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(CloudTrackersListener.class);
      }

      for (CloudTrackersListener trackerListener : listeners)
      {
         trackerListener.onCloudProfileLoaded();
      }
   }

   void postTrackerDeleted(CloudTracker tracker)
   {
      // Skips the queue and gives the deleted tracker to the task. If setCloudTrackerTask has not
      // run yet, the deletion is dropped without any notice.
      if (mCloudTrackerTask != null)
      {
         mCloudTrackerTask.postTrackerDeleteSucceeded(tracker);
      }
   }

   void postTrackerDeletedError(CloudTracker tracker, VolleyError error)
   {
      // The tracker and the error travel together in a CloudErrorData, which handleMessage casts
      // back for MSG_TRACKER_REMOVE_ERROR.
      postEvent(MSG_TRACKER_REMOVE_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerRegistered(CloudProfile profile)
   {
      postEvent(MSG_TRACKER_REGISTERED, profile);
   }

   void postTrackerRegisterError(CloudProfile profile, VolleyError error)
   {
      postEvent(MSG_TRACKER_REGISTER_ERROR, new CloudErrorData(profile, error));
   }

   void postTrackerUpdated(int oldState, CloudTracker tracker)
   {
      // This overload notifies listeners through the queue, with the previous state boxed into
      // TrackerEventData.object for onTrackerUpdated to unbox. The one-argument overload below
      // only forwards the tracker to the task.
      postEvent(MSG_TRACKER_UPDATED, new TrackerEventData(tracker, oldState));
   }

   void postTrackerUpdated(CloudTracker tracker)
   {
      if (mCloudTrackerTask != null)
      {
         mCloudTrackerTask.postTrackerUpdated(tracker);
      }
   }

   void postTrackerAdded(int index, CloudTracker tracker)
   {
      // index is boxed into TrackerEventData.object, and onTrackerAdded unboxes it again.
      // postTrackerRemoved uses the same layout, which onTrackerRemoved reads back.
      postEvent(MSG_TRACKER_ADDED, new TrackerEventData(tracker, index));
   }

   void postTrackerRemoved(int index, CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_REMOVED, new TrackerEventData(tracker, index));
   }

   void postTrackerConfigFetchError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_CONFIG_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerStatusUpdated(CloudTracker tracker)
   {
      // Forwarded straight to the task with no null check, so setCloudTrackerTask must have run
      // before this is called. Status errors take the other path, through the queue as
      // MSG_TRACKER_STATUS_FETCH_ERROR.
      mCloudTrackerTask.postTrackerStatusSucceeded(tracker);
   }

   void postTrackerStatusFetchError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_STATUS_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerProvisioningSuccess(CloudTrackerCountry country, String trackerID)
   {
      // Uses the String-ID form of TrackerEventData, with the country stored as object. Here the
      // tracker is identified only by its ID and no CloudTracker is involved.
      postEvent(MSG_TRACKER_PROVISIONING_SUCCESS, new TrackerEventData(trackerID, country));
   }

   void postTrackerProvisioningError(String trackerID, VolleyError error)
   {
      // The tracker ID string becomes CloudErrorData.object, and onTrackerProvisioningError casts
      // it back to String.
      postEvent(MSG_TRACKER_PROVISIONING_ERROR, new CloudErrorData(trackerID, error));
   }

   /**
    * Process event for {@link #MSG_TRACKER_UPDATED}.
    *
    * @param eventData
    */
   private void onTrackerUpdated(TrackerEventData eventData)
   {
      final CloudTracker tracker = eventData.tracker;
      // Unboxing throws NullPointerException if object is null. postTrackerUpdated(int,
      // CloudTracker) always stores a boxed primitive, so that path never leaves it null.
      final int oldState = (Integer) eventData.object;

      synchronized (mListeners)
      {
         // Each CloudTrackersListener is called while the mListeners lock is held. Listeners of
         // other types in the same list are skipped.
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackersListener))
            {
               continue;
            }
            CloudTrackersListener trackerListener = (CloudTrackersListener) listener;

            trackerListener.onTrackerUpdated(oldState, tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ADDED}.
    *
    * @param eventData
    */
   private void onTrackerAdded(TrackerEventData eventData)
   {
      final CloudTracker tracker = eventData.tracker;
      // The index is unboxed from the Integer that postTrackerAdded stored.
      final int index = (Integer) eventData.object;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackersListener))
            {
               continue;
            }
            CloudTrackersListener trackerListener = (CloudTrackersListener) listener;

            trackerListener.onTrackerAdded(index, tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_REMOVED}.
    *
    * @param eventData
    */
   private void onTrackerRemoved(TrackerEventData eventData)
   {
      final CloudTracker tracker = eventData.tracker;
      // The index is unboxed from the Integer that postTrackerRemoved stored.
      final int index = (Integer) eventData.object;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackersListener))
            {
               continue;
            }
            CloudTrackersListener trackerListener = (CloudTrackersListener) listener;

            trackerListener.onTrackerRemoved(index, tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_REMOVE_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerRemoveError(CloudErrorData eventData)
   {

   }

   /**
    * Process event for {@link #MSG_TRACKER_CONFIG_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerConfigFetchError(CloudErrorData eventData)
   {
      // The auth failure test runs first. Only when it fails is a 405 ServerError reported as
      // onTrackerDownlinkError. Any other error, such as a ServerError with status 500 or a
      // timeout, reaches no listener from this handler.
      final VolleyError error = eventData.error;
      final CloudTracker tracker = (CloudTracker) eventData.object;

      if (ErrorUtil.isAuthFailureError(error))
      {
         Log.w(DTAG, "Forbidden on config req for " + tracker);
         onTrackerOpsAuthFailure(tracker);
      }
      else if (error instanceof ServerError)
      {
         ServerError serverError = (ServerError) error;
         NetworkResponse response = serverError.networkResponse;
         // networkResponse may be null on a ServerError, so its status is read only after the null
         // check. For example, status 405 calls onTrackerDownlinkError(tracker) on each
         // CloudTrackersListener, while status 409 calls nothing.
         if (response != null && response.statusCode == 405)
         {
            synchronized (mListeners)
            {
               for (GenericEventListener listener : mListeners)
               {
                  if (!(listener instanceof CloudTrackersListener))
                  {
                     continue;
                  }
                  CloudTrackersListener trackerListener = (CloudTrackersListener) listener;
                  trackerListener.onTrackerDownlinkError(tracker);
               }
            }
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_STATUS_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerStatusFetchError(CloudErrorData eventData)
   {
      // A status error matters only when it is an auth failure. Every other kind of failure is
      // dropped without a log line.
      final VolleyError error = eventData.error;
      final CloudTracker tracker = (CloudTracker) eventData.object;

      if (ErrorUtil.isAuthFailureError(error))
      {
         Log.w(DTAG, "Forbidden on status req for " + tracker);
         onTrackerOpsAuthFailure(tracker);
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_PROVISIONING_SUCCESS}.
    *
    * @param eventData
    */
   private void onTrackerProvisioningSuccess(TrackerEventData eventData)
   {
      final String trackerID = eventData.trackerID;
      // The country comes back from object, exactly as postTrackerProvisioningSuccess stored it.
      final CloudTrackerCountry country = (CloudTrackerCountry) eventData.object;

      FluentIterable<CloudTrackersListener> listeners;
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(CloudTrackersListener.class);
      }

      for (CloudTrackersListener trackerListener : listeners)
      {
         trackerListener.onTrackerProvisioningReady(country, trackerID);
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_PROVISIONING_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerProvisioningError(CloudErrorData eventData)
   {
      final VolleyError error = eventData.error;
      // The tracker ID is read back as a String, because postTrackerProvisioningError stored only
      // the ID.
      final String trackerID = (String) eventData.object;

      FluentIterable<CloudTrackersListener> listeners;
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(CloudTrackersListener.class);
      }

      // Becomes true only for a ServerError whose response is present and has status 409. Any
      // other error type, or a missing networkResponse, leaves it false.
      boolean isTrackerEntryFull = false; // tracker was refused
      if (error instanceof ServerError)
      {
         ServerError serverError = (ServerError) error;
         NetworkResponse response = serverError.networkResponse;
         if (response != null && response.statusCode == 409)
         {
            isTrackerEntryFull = true;
         }
      }

      // The order of the tests decides the callback. Auth failure comes first, then network or
      // no-connection errors, then the 409 flag, then everything else. A 409 therefore counts only
      // when neither earlier test matches. For example, a ServerError with status 409 calls
      // onTrackerProvisioningExhausted, while one with status 500 calls
      // onTrackerProvisioningServerError.
      if (ErrorUtil.isAuthFailureError(error))
      {
         for (CloudTrackersListener trackerListener : listeners)
         {
            trackerListener.onTrackerProvisioningAuthFailure(trackerID);
         }
      }
      else if (ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error))
      {
         for (CloudTrackersListener trackerListener : listeners)
         {
            trackerListener.onTrackerProvisioningTimeout(trackerID);
         }
      }
      else if (isTrackerEntryFull)
      {
         for (CloudTrackersListener trackerListener : listeners)
         {
            trackerListener.onTrackerProvisioningExhausted(trackerID);
         }
      }
      else
      {
         for (CloudTrackersListener trackerListener : listeners)
         {
            trackerListener.onTrackerProvisioningServerError(trackerID);
         }
      }
   }

   void postTrackerActivitiesLoaded(CloudTracker tracker)
   {
      // Sent to CloudTrackerActivitiesListener instances and not to CloudTrackersListener
      // instances.
      postEvent(MSG_TRACKER_ACTIVITIES_LOADED, tracker);
   }

   void postTrackerActivitiesResult(CloudTracker tracker, List<CloudTrackerActivity> activities)
   {
      // The fetched activities go to the task without a null check, so setCloudTrackerTask must
      // have run already. Listeners hear about them only through the separate loaded and updated
      // messages.
      mCloudTrackerTask.postTrackerActivitiesResult(tracker, activities);
   }

   void postTrackerActivitiesError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_ACTIVITIES_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerActivitiesUpdated(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_ACTIVITIES_UPDATED, tracker);
   }

   /**
    * Process event for {@link #MSG_TRACKER_ACTIVITIES_LOADED}.
    *
    * @param tracker
    */
   private void onTrackerActivitiesLoaded(CloudTracker tracker)
   {
      FluentIterable<CloudTrackerActivitiesListener> listeners;
      synchronized (mListeners)
      {
         // The same view-based filter as in onCloudProfileLoaded: the list is walked by the loop
         // below, outside the synchronized block.
         listeners = FluentIterable.from(mListeners).filter(CloudTrackerActivitiesListener.class);
      }
      for (CloudTrackerActivitiesListener activitiesListener : listeners)
      {
         activitiesListener.onTrackerActivityLoaded(tracker);
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ACTIVITIES_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerActivitiesError(CloudErrorData eventData)
   {
      final VolleyError error = eventData.error;
      final CloudTracker tracker = (CloudTracker) eventData.object;

      // Only an auth failure leads anywhere. In that case the tracker may be removed through
      // onTrackerOpsAuthFailure, depending on the user's role.
      if (ErrorUtil.isAuthFailureError(error))
      {
         Log.w(DTAG, "Forbidden on activities req for " + tracker);
         onTrackerOpsAuthFailure(tracker);
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ACTIVITIES_UPDATED}.
    *
    * @param tracker
    */
   private void onTrackerActivitiesUpdated(CloudTracker tracker)
   {
      // filter(Class) comes from GenericEventDispatcher. No synchronized block appears in this
      // method, unlike the handlers above that use FluentIterable.
      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivityUpdated(tracker);
      }
   }

   void postTrackerActivitySendSuccess(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_ACTIVITY_SENT, tracker);
   }

   /**
    * Process event for {@link #MSG_TRACKER_ACTIVITY_SENT}.
    *
    * @param tracker
    */
   private void onTrackerActivitySendSuccess(CloudTracker tracker)
   {
      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivitySent(tracker);
      }
   }

   void postTrackerActivitySendError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_ACTIVITY_SEND_ERROR, new CloudErrorData(tracker, error));
   }

   /**
    * Process event for {@link #MSG_TRACKER_ACTIVITY_SEND_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerActivitySendError(CloudErrorData eventData)
   {
      // Only the tracker is read from the CloudErrorData. The VolleyError is not passed on, so
      // listeners cannot tell an auth failure from a timeout.
      final CloudTracker tracker = (CloudTracker) eventData.object;

      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivitySendError(tracker);
      }
   }

   void postTrackerActivityStreamSendSuccess(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_ACTIVITY_STREAM_SENT, tracker);
   }

   /**
    * Process event for MSG_TRACKER_ACTIVITY_STREAM_SENT.
    *
    * @param tracker
    */
   private void onTrackerActivityStreamSendSuccess(CloudTracker tracker)
   {
      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivityStreamSent(tracker);
      }
   }

   void postTrackerActivityStreamSendError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_ACTIVITY_STREAM_SEND_ERROR, new CloudErrorData(tracker, error));
   }

   /**
    * Process event for MSG_TRACKER_ACTIVITY_STREAM_SEND_ERROR.
    *
    * @param eventData
    */
   private void onTrackerActivityStreamSendError(CloudErrorData eventData)
   {
      // As with a single activity send, only the tracker reaches listeners and the error itself is
      // not passed on.
      final CloudTracker tracker = (CloudTracker) eventData.object;

      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivityStreamSendError(tracker);
      }
   }

   void postTrackerActivityStreamTime(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_ACTIVITY_STREAM_TIME, tracker);
   }

   /**
    * Process event for MSG_TRACKER_ACTIVITY_STREAM_TIME.
    *
    * @param tracker
    */
   private void onTrackerActivityStreamTime(CloudTracker tracker)
   {
      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivityStreamTimeUpdated(tracker);
      }
   }

   void postTrackerActivityStreamTimeError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_ACTIVITY_STREAM_TIME_ERROR, new CloudErrorData(tracker, error));
   }

   /**
    * Process event for MSG_TRACKER_ACTIVITY_STREAM_TIME_ERROR.
    *
    * @param eventData
    */
   private void onTrackerActivityStreamTimeError(CloudErrorData eventData)
   {
      // Only the tracker is taken from the CloudErrorData, and the VolleyError is not read.
      final CloudTracker tracker = (CloudTracker) eventData.object;

      for (CloudTrackerActivitiesListener activityListener : filter(CloudTrackerActivitiesListener.class))
      {
         activityListener.onTrackerActivityStreamTimeUpdated(tracker);
      }
   }

   void postTrackerBleDataSent(CloudTracker tracker, CloudTrackerNetworkPacketRecord packet)
   {
      // Reuses TrackerEventData with the packet record as object, so the handler gets the tracker
      // and the packet in one payload.
      postEvent(MSG_TRACKER_BLE_DATA_SENT, new TrackerEventData(tracker, packet));
   }

   /**
    * Process event for {@link #MSG_TRACKER_BLE_DATA_SENT}.
    *
    * @param eventData
    */
   private void onTrackerBleDataSent(TrackerEventData eventData)
   {
      final CloudTracker tracker = eventData.tracker;
      // The cast matches the CloudTrackerNetworkPacketRecord that postTrackerBleDataSent stored.
      final CloudTrackerNetworkPacketRecord packet = (CloudTrackerNetworkPacketRecord) eventData.object;

      for (CloudTrackersListener trackersListener : filter(CloudTrackersListener.class))
      {
         trackersListener.onTrackerBleDataSent(tracker, packet);
      }
   }

   void postTrackerBleDataSendError(CloudTracker tracker, CloudTrackerNetworkPacketRecord packet)
   {
      postEvent(MSG_TRACKER_BLE_DATA_SENT_ERROR, new TrackerEventData(tracker, packet));
   }

   /**
    * Process event for {@link #MSG_TRACKER_BLE_DATA_SENT_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerBleDataSendError(TrackerEventData eventData)
   {
      final CloudTracker tracker = eventData.tracker;
      // The error path carries the same two values as success. Listeners receive the failed packet
      // but no cause for the failure.
      final CloudTrackerNetworkPacketRecord packet = (CloudTrackerNetworkPacketRecord) eventData.object;

      for (CloudTrackersListener trackersListener : filter(CloudTrackersListener.class))
      {
         trackersListener.onTrackerBleDataSendError(tracker, packet);
      }
   }

   void postTrackerPointsLoaded(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_POINTS_LOADED, tracker);
   }

   void postTrackerPointsResult(CloudTracker tracker, List<CloudTrackerPoint> points)
   {
      // Points go straight to the task with no null check. Listener notification comes separately,
      // from postTrackerPointsLoaded or postTrackerPointsUpdated.
      mCloudTrackerTask.postTrackerPointsResult(tracker, points);
   }

   void postTrackerPointsError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_POINTS_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerPointsUpdated(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_POINTS_UPDATED, tracker);
   }

   /**
    * Process event for {@link #MSG_TRACKER_POINTS_LOADED}.
    *
    * @param tracker
    */
   private void onTrackerPointsLoaded(CloudTracker tracker)
   {
      // Only CloudTrackerPointsListener instances are told, and they are called while the
      // mListeners lock is held.
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerPointsListener))
            {
               continue;
            }
            CloudTrackerPointsListener trackerListener = (CloudTrackerPointsListener) listener;
            trackerListener.onTrackerPointsLoaded(tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_POINTS_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerPointsLastError(CloudErrorData eventData)
   {
      final VolleyError error = eventData.error;
      final CloudTracker tracker = (CloudTracker) eventData.object;

      // As with the other tracker fetches, only an auth failure is acted on. Every other kind of
      // error is dropped here.
      if (ErrorUtil.isAuthFailureError(error))
      {
         Log.w(DTAG, "Forbidden on points req for " + tracker);
         onTrackerOpsAuthFailure(tracker);
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_POINTS_UPDATED}.
    *
    * @param tracker
    */
   private void onTrackerPointsUpdated(CloudTracker tracker)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerPointsListener))
            {
               continue;
            }
            CloudTrackerPointsListener trackerListener = (CloudTrackerPointsListener) listener;

            trackerListener.onTrackerPointsUpdated(tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_REGISTERED}.
    *
    * @param profile
    */
   private void onTrackerRegistered(CloudProfile profile)
   {
      synchronized (mListeners)
      {
         // Only CloudTrackerRegisterListener instances are told. The profile is passed on exactly
         // as postTrackerRegistered gave it.
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerRegisterListener))
            {
               continue;
            }
            CloudTrackerRegisterListener trackerListener = (CloudTrackerRegisterListener) listener;
            trackerListener.onTrackerRegistered(profile);
         }
      }
   }

   private void onTrackerRegisterError(CloudProfile profile, VolleyError error)
   {
      // The 409 flag is set only for a ServerError that has a response with status 409.
      boolean isTrackerEntryFull = false; // tracker was refused
      if (error instanceof ServerError)
      {
         ServerError serverError = (ServerError) error;
         NetworkResponse response = serverError.networkResponse;
         if (response != null && response.statusCode == 409)
         {
            isTrackerEntryFull = true;
         }
      }

      // Here 409 is tested before auth and network errors, the reverse of the provisioning
      // handler. For example, a ServerError with status 409 calls onTrackerRegisterDenied, a
      // no-connection error calls onServerTimeout, and a ServerError with status 500 calls
      // onServerError.
      if (isTrackerEntryFull)
      {
         notifyTrackerRegisterDenied(profile);
      }
      else if (ErrorUtil.isAuthFailureError(error))
      {
         notifyTrackerRegisterAuthFailure(profile);
      }
      else if (ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error))
      {
         notifyTrackerRegisterTimeout(profile);
      }
      else
      {
         notifyTrackerRegisterServerError(profile);
      }
   }

   /**
    * The four notify helpers that follow share the same loop and differ only in the
    * CloudTrackerRegisterListener callback they invoke. Each one passes the CloudProfile on
    * unchanged.
    */
   private void notifyTrackerRegisterDenied(CloudProfile profile)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerRegisterListener))
            {
               continue;
            }
            CloudTrackerRegisterListener trackerListener = (CloudTrackerRegisterListener) listener;
            trackerListener.onTrackerRegisterDenied(profile);
         }
      }
   }

   private void notifyTrackerRegisterAuthFailure(CloudProfile profile)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerRegisterListener))
            {
               continue;
            }
            CloudTrackerRegisterListener trackerListener = (CloudTrackerRegisterListener) listener;
            trackerListener.onServerAuthFailure(profile);
         }
      }
   }

   private void notifyTrackerRegisterTimeout(CloudProfile profile)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerRegisterListener))
            {
               continue;
            }
            CloudTrackerRegisterListener trackerListener = (CloudTrackerRegisterListener) listener;
            trackerListener.onServerTimeout(profile);
         }
      }
   }

   private void notifyTrackerRegisterServerError(CloudProfile profile)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerRegisterListener))
            {
               continue;
            }
            CloudTrackerRegisterListener trackerListener = (CloudTrackerRegisterListener) listener;
            trackerListener.onServerError(profile);
         }
      }
   }

   void postTrackerZonesResult(CloudTracker tracker, List<CloudTrackerZone> zonesList)
   {
      // The zone list goes straight to the task without a null check. MSG_TRACKER_ZONES_UPDATED is
      // posted separately, through postTrackerZonesUpdated.
      mCloudTrackerTask.postTrackerZonesResult(tracker, zonesList);
   }

   void postTrackerZonesError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_ZONES_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   void postTrackerZonesUpdated(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_ZONES_UPDATED, tracker);
   }

   void postTrackerZoneDeleted(CloudTracker tracker, CloudTrackerZone trackerZone)
   {
      // A successful delete goes to the task, while listeners are notified only through
      // postNotifyTrackerZoneDeleted. The two are separate calls.
      mCloudTrackerTask.postTrackerZoneDeleteSucceeded(tracker, trackerZone);
   }

   void postTrackerZoneDeleteError(CloudTracker tracker, CloudTrackerZone trackerZone, VolleyError error)
   {
      // ImmutableList.of rejects a null element with NullPointerException, so trackerZone must not
      // be null. The VolleyError takes the place that the success messages use for the correlation
      // ID.
      postEvent(MSG_TRACKER_ZONE_DELETE_ERROR, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), error));
   }

   /**
    * Posts a zone deletion event so all listeners get notified.
    *
    * @param tracker
    * @param trackerZone
    * @param correlationID
    */
   void postNotifyTrackerZoneDeleted(CloudTracker tracker, CloudTrackerZone trackerZone, int correlationID)
   {
      // correlationID is boxed into TrackerZonesEventData.object, and the zone is wrapped as a
      // one-element list. onTrackerZoneDeleted reads back both of them.
      postEvent(MSG_TRACKER_ZONE_DELETED, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), correlationID));
   }

   void postTrackerZoneUpdated(CloudTracker tracker, CloudTrackerZone trackerZone)
   {
      // The task receives the updated zone, and postNotifyTrackerZoneUpdated is the separate step
      // that tells listeners.
      mCloudTrackerTask.postTrackerZoneUpdatedSucceeded(tracker, trackerZone);
   }

   void postTrackerZoneUpdateError(CloudTracker tracker, CloudTrackerZone trackerZone, VolleyError error)
   {
      // Same layout as the delete error: a one-element zone list, with the VolleyError stored as
      // object.
      postEvent(MSG_TRACKER_ZONE_UPDATE_ERROR, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), error));
   }

   /**
    * Posts a zone update event so all listeners get notified.
    *
    * @param tracker
    * @param trackerZone
    * @param correlationID
    */
   void postNotifyTrackerZoneUpdated(CloudTracker tracker, CloudTrackerZone trackerZone, int correlationID)
   {
      // The correlation ID travels as a boxed Integer in object, and onTrackerZoneUpdated unboxes
      // it.
      postEvent(MSG_TRACKER_ZONE_UPDATED, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), correlationID));
   }

   void postTrackerZoneCreated(CloudTracker tracker, CloudTrackerZone trackerZone)
   {
      // The task receives the created zone, and postNotifyTrackerZoneCreated is the separate step
      // that tells listeners.
      mCloudTrackerTask.postTrackerZoneCreateSucceeded(tracker, trackerZone);
   }

   void postTrackerZoneCreateError(CloudTracker tracker, CloudTrackerZone trackerZone, VolleyError error)
   {
      // Same layout as the other zone errors, with the VolleyError stored as object.
      postEvent(MSG_TRACKER_ZONE_CREATE_ERROR, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), error));
   }

   /**
    * Posts a zone creation event so all listeners get notified.
    *
    * @param tracker
    * @param trackerZone
    * @param correlationID
    */
   void postNotifyTrackerZoneCreated(CloudTracker tracker, CloudTrackerZone trackerZone, int correlationID)
   {
      // The correlation ID is boxed into object and read back by onTrackerZoneCreated.
      postEvent(MSG_TRACKER_ZONE_CREATED, new TrackerZonesEventData(tracker, ImmutableList.of(trackerZone), correlationID));
   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONES_UPDATED}.
    *
    * @param tracker
    */
   private void onTrackerZonesUpdated(CloudTracker tracker)
   {
      // Only CloudTrackerZonesListener instances are told, and they are called while the
      // mListeners lock is held.
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerZonesListener))
            {
               continue;
            }
            CloudTrackerZonesListener trackerListener = (CloudTrackerZonesListener) listener;

            trackerListener.onTrackerZonesUpdated(tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONES_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerZonesFetchError(CloudErrorData eventData)
   {
      final VolleyError error = eventData.error;
      final CloudTracker tracker = (CloudTracker) eventData.object;

      // Only an auth failure is acted on. It can remove the tracker through
      // onTrackerOpsAuthFailure.
      if (ErrorUtil.isAuthFailureError(error))
      {
         Log.w(DTAG, "Forbidden on zones req for " + tracker);
         onTrackerOpsAuthFailure(tracker);
      }
   }

   /**
   * Process event for {@link #MSG_TRACKER_ZONE_DELETED}.
    *
    * @param eventData
   */
   private void onTrackerZoneDeleted(TrackerZonesEventData eventData)
   {
      // object holds a boxed Integer only on the success messages; the zone error messages store a
      // VolleyError there instead. Every post method wraps exactly one zone, so get(0) is the zone
      // concerned.
      final int correlationID = (Integer) eventData.object;
      final CloudTrackerZone trackerZone = eventData.zones.get(0);
      final CloudTracker tracker = eventData.tracker;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerZonesListener))
            {
               continue;
            }
            CloudTrackerZonesListener trackerZonesListener = (CloudTrackerZonesListener) listener;
            trackerZonesListener.onTrackerZoneDeleted(correlationID, tracker, trackerZone);
         }
      }
   }

   /**
   * Process event for {@link #MSG_TRACKER_ZONE_DELETE_ERROR}.
    *
    * @param eventData
   */
   private void onTrackerZoneDeleteError(TrackerZonesEventData eventData)
   {

   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONE_UPDATED}.
    *
    * @param eventData
    */
   private void onTrackerZoneUpdated(TrackerZonesEventData eventData)
   {
      // Valid only for MSG_TRACKER_ZONE_UPDATED, whose object is the boxed correlation ID set by
      // postNotifyTrackerZoneUpdated.
      final int correlationID = (Integer) eventData.object;
      final CloudTrackerZone trackerZone = eventData.zones.get(0);
      final CloudTracker tracker = eventData.tracker;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerZonesListener))
            {
               continue;
            }
            CloudTrackerZonesListener trackerZonesListener = (CloudTrackerZonesListener) listener;

            trackerZonesListener.onTrackerZoneUpdated(correlationID, tracker, trackerZone);

         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONE_UPDATE_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerZoneUpdateError(TrackerZonesEventData eventData)
   {

   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONE_CREATED}.
    *
    * @param eventData
    */
   private void onTrackerZoneCreated(TrackerZonesEventData eventData)
   {
      // Valid only for MSG_TRACKER_ZONE_CREATED, whose object is the boxed correlation ID set by
      // postNotifyTrackerZoneCreated.
      final int correlationID = (Integer) eventData.object;
      final CloudTrackerZone trackerZone = eventData.zones.get(0);
      final CloudTracker tracker = eventData.tracker;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerZonesListener))
            {
               continue;
            }
            CloudTrackerZonesListener trackerZonesListener = (CloudTrackerZonesListener) listener;

            trackerZonesListener.onTrackerZoneCreated(correlationID, tracker, trackerZone);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_ZONE_CREATE_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerZoneCreateError(TrackerZonesEventData eventData)
   {

   }

   void postTrackerKeysFetched(Object source, CloudTrackerKeys keys)
   {
      // The fetched keys go straight to the task without a null check. source is passed on as it
      // was received, whether a tracker or an ID.
      mCloudTrackerTask.postTrackerKeysFetchSucceeded(source, keys);
   }

   void postTrackerKeysFetchError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_KEYS_FETCH_ERROR, new CloudErrorData(tracker, error));
   }

   /**
    * source must be a CloudTracker or a String. Any other type fails the String cast with
    * ClassCastException. The TrackerEventData constructor chosen here decides whether
    * onTrackerKeysFetched finds tracker or trackerID set.
    */
   void postNotifyTrackerKeysFetched(Object source, CloudTrackerKeys result)
   {
      postEvent(MSG_TRACKER_KEYS_FETCHED,
         (source instanceof CloudTracker) ? new TrackerEventData((CloudTracker) source, result) : new TrackerEventData((String) source, result));
   }

   void postTrackerSigned(String trackerID, CloudTrackerSign sign)
   {
      // The ID form of TrackerEventData carries the sign result as object.
      postEvent(MSG_TRACKER_SIGNED, new TrackerEventData(trackerID, sign));
   }

   void postTrackerSignError(String trackerID, VolleyError error)
   {
      // The tracker ID is stored as object, and onTrackerSignError casts it back to String.
      postEvent(MSG_TRACKER_SIGN_ERROR, new CloudErrorData(trackerID, error));
   }

   /**
    * Process event for {@link #MSG_TRACKER_KEYS_FETCHED}.
    *
    * @param eventData
    */
   private void onTrackerKeysFetched(TrackerEventData eventData)
   {
      final String trackerID = eventData.trackerID;
      final CloudTracker tracker = eventData.tracker;
      final CloudTrackerKeys keys = (CloudTrackerKeys) eventData.object;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerSecurityListener = (CloudTrackerSecurityListener) listener;

            // Whether tracker is set picks the callback. The one-argument form receives no keys,
            // while the ID form gets the keys directly.
            if (tracker != null)
            {
               trackerSecurityListener.onTrackerKeysFetched(tracker);
            }
            else
            {
               trackerSecurityListener.onTrackerKeysFetched(trackerID, keys);
            }
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_KEYS_FETCH_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerKeysFetchedError(CloudErrorData eventData)
   {
      // The cast assumes that postTrackerKeysFetchError stored a CloudTracker.
      final CloudTracker tracker = (CloudTracker) eventData.object;
      final VolleyError error = eventData.error;

      // There is no 409 test here, unlike the register and sign handlers. Any error that is
      // neither an auth failure nor a network or no-connection error ends as onServerError,
      // whatever its status.
      if (ErrorUtil.isAuthFailureError(error))
      {
         notifyTrackerKeysAuthFailure(tracker);
      }
      else if (ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error))
      {
         notifyTrackerKeysTimeout(tracker);
      }
      else
      {
         notifyTrackerKeysServerError(tracker);
      }
   }

   /**
    * The three keys notify helpers share the same loop and differ only in the
    * CloudTrackerSecurityListener callback, each receiving the tracker.
    */
   private void notifyTrackerKeysAuthFailure(CloudTracker tracker)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerAuthFailure(tracker);
         }
      }
   }

   private void notifyTrackerKeysTimeout(CloudTracker tracker)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerTimeout(tracker);
         }
      }
   }

   private void notifyTrackerKeysServerError(CloudTracker tracker)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerError(tracker);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_SIGNED}.
    *
    * @param eventData
    */
   private void onTrackerSigned(TrackerEventData eventData)
   {
      final CloudTrackerSign sign = (CloudTrackerSign) eventData.object;
      // The ID form is used, because postTrackerSigned always stores a trackerID and never a
      // tracker.
      final String trackerID = eventData.trackerID;

      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;

            trackerListener.onTrackerSigned(trackerID, sign);
         }
      }
   }

   /**
    * Process event for {@link #MSG_TRACKER_SIGN_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerSignError(CloudErrorData eventData)
   {
      final String trackerID = (String) eventData.object;
      final VolleyError error = eventData.error;

      // The flag is set only for a ServerError with a response of status 409.
      boolean isTrackerEntryFull = false; // tracker was refused
      if (error instanceof ServerError)
      {
         ServerError serverError = (ServerError) error;
         NetworkResponse response = serverError.networkResponse;
         if (response != null && response.statusCode == 409)
         {
            isTrackerEntryFull = true;
         }
      }

      // Same order as registration, with 409 tested first. For example, a ServerError with status
      // 409 calls onTrackerSignDenied, an auth failure calls onServerAuthFailure(trackerID), and a
      // ServerError with status 500 calls onServerError(trackerID).
      if (isTrackerEntryFull)
      {
         notifyTrackerSignDenied(trackerID);
      }
      else if (ErrorUtil.isAuthFailureError(error))
      {
         notifyTrackerSignAuthFailure(trackerID);
      }
      else if (ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error))
      {
         notifyTrackerSignTimeout(trackerID);
      }
      else
      {
         notifyTrackerSignServerError(trackerID);
      }
   }

   /**
    * The four sign notify helpers share the same loop and pass the tracker ID string to the chosen
    * CloudTrackerSecurityListener callback.
    */
   private void notifyTrackerSignDenied(String trackerID)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onTrackerSignDenied(trackerID);
         }
      }
   }

   private void notifyTrackerSignAuthFailure(String trackerID)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerAuthFailure(trackerID);
         }
      }
   }

   private void notifyTrackerSignTimeout(String trackerID)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerTimeout(trackerID);
         }
      }
   }

   private void notifyTrackerSignServerError(String trackerID)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            if (!(listener instanceof CloudTrackerSecurityListener))
            {
               continue;
            }
            CloudTrackerSecurityListener trackerListener = (CloudTrackerSecurityListener) listener;
            trackerListener.onServerError(trackerID);
         }
      }
   }

   // sub-users keep the tracker; everyone else drops it on an auth failure
   private void onTrackerOpsAuthFailure(CloudTracker tracker)
   {
      // The config, status, activities, points and zones error handlers reach this only for auth
      // failures. A null mCloudUserOptions counts as having no sub-user role, so the tracker is
      // removed. The removal flag is set on the tracker before postTrackerDeleteSucceeded gives it
      // to the task, which must already be set.
      if (mCloudUserOptions == null || !mCloudUserOptions.hasRoleSubUser())
      {
         // remove the tracker
         tracker.setRemovalInProgress(true);
         mCloudTrackerTask.postTrackerDeleteSucceeded(tracker);
      }
   }

   void postCloudBSSIDPointSent(Object source, List<CloudBSSIDPoint> results)
   {
      // Only a CloudTracker source is forwarded; any other source type is dropped without notice.
      if (source instanceof CloudTracker)
      {
         mCloudTrackerTask.postTrackerBSSIDSendSucceeded((CloudTracker) source, results);
      }
   }

   void postNotifyTrackerBSSIDSUpdated(CloudTracker tracker)
   {
      // Listener notification for BSSIDs is a separate step from postCloudBSSIDPointSent, which
      // only gives the results to the task.
      postEvent(MSG_TRACKER_BSSIDS_UPDATED, tracker);
   }

   /**
    * Notify listeners that the tracker BSSIDs have been updated.
    *
    * @param tracker
    */
   private void onTrackerBSSIDSUpdated(CloudTracker tracker)
   {
      synchronized (mListeners)
      {
         for (GenericEventListener listener : mListeners)
         {
            // Only CloudTrackerBSSIDSListener instances are called, and the mListeners lock is
            // held throughout the loop.
            if (listener instanceof CloudTrackerBSSIDSListener)
            {
               ((CloudTrackerBSSIDSListener) listener).onTrackerBSSIDSUpdated(tracker);
            }
         }
      }
   }

   void postTrackerJournalSent(CloudTracker tracker)
   {
      postEvent(MSG_TRACKER_JOURNAL_SUCCESS, tracker);
   }

   /**
    * Process event for {@link #MSG_TRACKER_JOURNAL_SUCCESS}.
    *
    * @param tracker
    */
   private void onTrackerJournalSent(CloudTracker tracker)
   {
      FluentIterable<CloudTrackerJournalListener> listeners;
      synchronized (mListeners)
      {
         // The same view-based filter as in the other FluentIterable handlers, so the list is
         // walked by the loop below.
         listeners = FluentIterable.from(mListeners).filter(CloudTrackerJournalListener.class);
      }
      for (CloudTrackerJournalListener journalListener : listeners)
      {
         journalListener.onTrackerJournalSent(tracker);
      }
   }

   void postTrackerJournalError(CloudTracker tracker, VolleyError error)
   {
      postEvent(MSG_TRACKER_JOURNAL_ERROR, new CloudErrorData(tracker, error));
   }

   /**
    * Process event for {@link #MSG_TRACKER_JOURNAL_ERROR}.
    *
    * @param eventData
    */
   private void onTrackerJournalError(CloudErrorData eventData)
   {
      // The bound on handleCloudError requires CloudTrackerJournalListener to be a
      // CloudErrorListener, and the compiler checks this. Journal errors are the only ones in this
      // class routed through that generic handler.
      handleCloudError(eventData, CloudTrackerJournalListener.class);
   }

   /**
    * Three-way split: an auth failure calls onServerAuthFailure, a network or no-connection error
    * calls onServerTimeout, and anything else, including any ServerError status, calls
    * onServerError. eventData.object is passed on uncast, so listeners receive whatever was
    * posted.
    */
   private <T extends CloudErrorListener> void handleCloudError(CloudErrorData eventData, Class<T> clazz)
   {
      final Object object = eventData.object;
      final VolleyError error = eventData.error;

      if (ErrorUtil.isAuthFailureError(error))
      {
         notifyCloudAuthFailure(object, clazz);
      }
      else if (ErrorUtil.isNetworkError(error) || ErrorUtil.isNoConnectionError(error))
      {
         notifyCloudConnectionError(object, clazz);
      }
      else
      {
         notifyCloudServerError(object, clazz);
      }
   }

   /**
    * clazz limits delivery to one CloudErrorListener subtype. Other listeners in the list that
    * implement CloudErrorListener through a different interface are not called.
    */
   private <T extends CloudErrorListener> void notifyCloudAuthFailure(Object object, Class<T> clazz)
   {
      FluentIterable<T> listeners;
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(clazz);
      }

      for (CloudErrorListener listener : listeners)
      {
         listener.onServerAuthFailure(object);
      }
   }

   /**
    * Same filtering as notifyCloudAuthFailure; only the callback differs, here onServerTimeout.
    */
   private <T extends CloudErrorListener> void notifyCloudConnectionError(Object object, Class<T> clazz)
   {
      FluentIterable<T> listeners;
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(clazz);
      }

      for (CloudErrorListener listener : listeners)
      {
         listener.onServerTimeout(object);
      }
   }

   /**
    * Same filtering again, ending in onServerError for every error that was neither an auth
    * failure nor a connection error.
    */
   private <T extends CloudErrorListener> void notifyCloudServerError(Object object, Class<T> clazz)
   {
      FluentIterable<T> listeners;
      synchronized (mListeners)
      {
         listeners = FluentIterable.from(mListeners).filter(clazz);
      }

      for (CloudErrorListener listener : listeners)
      {
         listener.onServerError(object);
      }
   }

   /**
    * object holds a boxed correlation ID for the created, updated and deleted messages, and a
    * VolleyError for their error messages. Every post method here sets zones to a one-element
    * ImmutableList.
    */
   private static class TrackerZonesEventData
   {
      final CloudTracker tracker;
      final List<CloudTrackerZone> zones;
      final Object object;

      TrackerZonesEventData(CloudTracker tracker, List<CloudTrackerZone> zones, Object object)
      {
         this.zones = zones;
         this.object = object;
         this.tracker = tracker;
      }
   }

   /**
    * object is a CloudTracker, a CloudProfile or a tracker ID String, depending on the message.
    * Each handler casts it back to the type its post method stored. The private fields stay
    * readable from the enclosing class because this class is nested inside it.
    */
   private static class CloudErrorData
   {
      private final VolleyError error;
      private final Object object;

      CloudErrorData(Object object, VolleyError error)
      {
         this.error = error;
         this.object = object;
      }
   }
}
