/*
 * Gives every tracker, provisioning, BLE packet, activity, points, zone and profile callback an
 * empty default, so a subclass overrides only the events it needs. Every method is marked
 * @UiThread, so callers are expected to invoke them on the main thread.
 */
package com.lanvalio.track.cloud;

import androidx.annotation.UiThread;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Generic tracker event listener
 */
public abstract class CloudTrackersListener implements
        GenericEventListener, CloudTrackerPointsListener, CloudTrackerActivitiesListener,
        CloudTrackerZonesListener {

    /**
     * From CloudTrackers, position is the tracker's index in the collection just after it was
     * appended.
     */
    @UiThread
    public void onTrackerAdded(int position, CloudTracker newTracker) {
        // Override to implement
    }

    /**
     * From CloudTrackers, position is the index the tracker held just before removal, and its
     * stored data is already deleted.
     */
    @UiThread
    public void onTrackerRemoved(int position, CloudTracker formerTracker) {
        // Override to implement
    }

    /**
     * From CloudTrackers' cloud merge, the tracker passed is the server instance, not the cached
     * one.
     */
    @UiThread
    public void onTrackerUpdated(int position, CloudTracker currTracker) {
        // Override to implement
    }

    @UiThread
    public void onTrackerBleDataSent(CloudTracker tracker, CloudTrackerNetworkPacketRecord record) {
        // Override to implement
    }

    @UiThread
    public void onTrackerBleDataSendError(CloudTracker tracker, CloudTrackerNetworkPacketRecord record) {
        // Override to implement
    }

    @UiThread
    public void onTrackerProvisioningReady(CloudTrackerCountry country, String identifier) {
        // Override to implement
    }

    @UiThread
    public void onTrackerProvisioningExhausted(String identifier) {
        // Override to implement
    }

    @UiThread
    public void onTrackerProvisioningServerError(String identifier) {
        // Override to implement
    }

    @UiThread
    public void onTrackerProvisioningAuthFailure(String identifier) {
        // Override to implement
    }

    @UiThread
    public void onTrackerProvisioningTimeout(String identifier) {
        // Override to implement
    }

    @UiThread
    public void onTrackerDownlinkError(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerActivityLoaded(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerActivityUpdated(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerActivityStreamTimeUpdated(CloudTracker tracker) {
    }

    @UiThread
    @Override
    public void onTrackerActivityStreamSent(CloudTracker tracker) {
    }

    @UiThread
    @Override
    public void onTrackerActivityStreamSendError(CloudTracker tracker) {
    }

    @UiThread
    @Override
    public void onTrackerActivitySendError(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerActivitySent(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerPointsUpdated(CloudTracker tracker) {
        // Override to implement
    }

    /**
     * CloudTrackers posts this after loading a tracker's stored points while rebuilding its
     * collection.
     */
    @UiThread
    @Override
    public void onTrackerPointsLoaded(CloudTracker tracker) {
        // Override to implement
    }

    @UiThread
    @Override
    public void onTrackerZoneCreated(int position, CloudTracker tracker, CloudTrackerZone zone) {
    }

    @UiThread
    @Override
    public void onTrackerZoneUpdated(int position, CloudTracker tracker, CloudTrackerZone zone) {
    }

    @UiThread
    @Override
    public void onTrackerZoneDeleted(int position, CloudTracker tracker, CloudTrackerZone zone) {
    }

    @UiThread
    @Override
    public void onTrackerZonesUpdated(CloudTracker tracker) {
    }

    @UiThread
    public void onCloudProfileLoaded() {
    }
}
