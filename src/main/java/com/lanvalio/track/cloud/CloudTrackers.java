/*
 * Holds a user's cloud trackers as cached data in an insertion-ordered set, keeps that set in step
 * with the database and the cloud, and publishes the selected tracker through LiveData. Loading
 * from the database (onLoadFromDB to setTrackers) leaves out trackers still being configured,
 * sorts the rest, rehydrates each one from storage and settles on a single default. A cloud fetch
 * (onFetchResult to updateFromCloud) merges server trackers in, requests status and config,
 * removes trackers the server no longer lists and reselects a default. Compound reads lock on the
 * synchronized set and return snapshot lists, and listeners learn of adds, updates and removals
 * through the dispatcher.
 */
package com.lanvalio.track.cloud;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.security.CryptoManager;
import com.lanvalio.cache.CacheData;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.track.bluetooth.BackgroundEventRecord;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CloudTrackers extends CacheData<CloudTrackers, Collection<CloudTracker>> implements Iterable<CloudTracker> {

    private static final String DTAG = "CloudTrackers";

    /**
     * Every filter below treats a null element as not matching.
     */
    private static final Predicate<CloudTracker> TrackerHasLatestFirmwareFilter =
        tracker -> (tracker != null) && tracker.hasLatestFirmware();

    private static final Predicate<CloudTracker> TrackerOnlineFilter =
        tracker -> (tracker != null) && tracker.isOnline();

    private static final Predicate<CloudTracker> TrackerOfflineFilter =
        tracker -> (tracker != null) && tracker.isOffline();

    private static final Predicate<CloudTracker> TrackerDefaultFilter =
        tracker -> (tracker != null) && tracker.isDefault();

    private static final Predicate<CloudTracker> TrackerInConfigure =
        tracker -> (tracker != null) && tracker.hasConfigureInProgress();

    private static final Predicate<CloudTracker> TrackerHasBackgroundLocationFilter =
        tracker -> (tracker != null) && tracker.hasBackgroundLocationSupport();

    private static final Predicate<CloudTracker> TrackerSubscriptionExpired =
        tracker -> (tracker != null) && tracker.hasSubscriptionExpired();

    private static final Predicate<CloudTracker> TrackerNoRemovalInProgress =
        tracker -> (tracker != null) && !tracker.hasRemovalInProgress();

    /**
     * A LinkedHashSet keeps insertion order, so positions posted to listeners match get(i);
     * iterating it or mFluent must hold the mSet lock, which is why multi-step reads below
     * synchronize on it.
     */
    private final Set<CloudTracker> mSet = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * A live view over mSet, not a copy: reads through it see every later change to the set.
     */
    private final FluentIterable<CloudTracker> mFluent = FluentIterable.from(mSet);

    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;
    private final NetworkController mNetworkController;
    /**
     * The selected tracker, or null after unload or once the last tracker is deleted; written with
     * postValue, so getValue returns the old value until the main thread applies the new one.
     */
    private final MutableLiveData<CloudTracker> mTrackerSelected = new MutableLiveData<>();

    /**
     * Until setCloudProfile is called, sendRemoteDelete sends nothing.
     */
    private CloudProfile mCloudProfile = null;


    CloudTrackers(CloudEventDispatcher dispatcher, CloudSettingsTracker settings, NetworkController networkController) {
        mSettings = settings;
        mDispatcher = dispatcher;
        mNetworkController = networkController;
        // Timeline sort order is a static setting on CloudTrackerTimelineItem, taken from settings
        // when this collection is built.
        CloudTrackerTimelineItem.setSorting(mSettings.hasTimelineSortingAscendant() ? "ASC" : "DESC");
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("count", mSet.size())
            .toString();
    }

    /**
     * The position follows set order; an index outside 0..size-1 throws.
     */
    public CloudTracker get(int i) {
        synchronized (mSet) {
            return mFluent.get(i);
        }
    }

    /**
     * Returns -1 when absent; matching uses equals, so a separate but equal instance, such as a
     * tracker from the server in updateFromCloud, finds its cached position.
     */
    public int indexOf(@Nonnull final CloudTracker tracker) {
        synchronized (mSet) {
            return Iterables.indexOf(mSet, tracker::equals);
        }
    }

    public int size() {
        return mSet.size();
    }

    public boolean contains(CloudTracker tracker) {
        return mSet.contains(tracker);
    }

    public boolean isEmpty() {
        return mSet.isEmpty();
    }

    /**
     * An empty set gives true, since allMatch holds vacuously.
     */
    boolean allSubscriptionsExpired() {
        synchronized (mSet) {
            return mFluent.allMatch(TrackerSubscriptionExpired);
        }
    }

    // Iterable
    @Override
    @Nonnull
    public Iterator<CloudTracker> iterator() {
        synchronized (mSet) {
            // Iterates an immutable copy, so callers can loop without the lock and without seeing
            // concurrent changes; remove() on this iterator is unsupported.
            return mFluent.toList().iterator();
        }
    }

    /* Trackers without a removal in progress */
    public List<CloudTracker> allNoRemovalInProgress() {
        synchronized (mSet) {
            return mFluent.filter(TrackerNoRemovalInProgress).toList();
        }
    }

    /**
     * The filtered result is copied into a list, so it does not change when mSet changes later.
     */
    public synchronized FluentIterable<CloudTracker> filter(Predicate<CloudTracker> p) {
        synchronized (mSet) {
            return FluentIterable.from(mFluent.filter(p).toList());
        }
    }

    /**
     * Snapshot of the transformed trackers, as an iterable
     * backed by a list.
     */
    public synchronized <T> FluentIterable<T> transform(Function<CloudTracker, T> p) {
        synchronized (mSet) {
            return FluentIterable.from(mFluent.transform(p).toList());
        }
    }

    public synchronized <T> List<T> toList(Function<CloudTracker, T> p) {
        synchronized (mSet) {
            // The result is an ImmutableList, which rejects nulls, so a function returning null
            // for any tracker makes this throw.
            return mFluent.transform(p).toList();
        }
    }

    public synchronized Optional<CloudTracker> firstMatch(Predicate<CloudTracker> p) {
        synchronized (mSet) {
            return mFluent.firstMatch(p);
        }
    }


    // Remote query
    private boolean readyForCloudReq() {
        // Cloud requests need both network access and stored credentials.
        return mNetworkController.networkAvailable() && mSettings.haveCloudCredentials();
    }


    void setCloudProfile(CloudProfile cloudProfile) {
        mCloudProfile = cloudProfile;
    }


    // CacheData life cycle
    @Override
    protected CloudTrackers onFetchResult(Collection<CloudTracker> result) {
        updateFromCloud(result);
        return this;
    }

    @Override
    protected synchronized CloudTrackers onLoadFromDB(@Nonnull String... args) {
        // args[0] must be present, and an empty args array throws; toSet drops entries equal to an
        // earlier one and keeps first-seen order.
        setTrackers(FluentIterable.from(CloudTracker.listAll(args[0]))
            .toSet().asList());
        return this;
    }

    @Override
    protected CloudTrackers onSendResult(Collection<CloudTracker> result) {
        return this;
    }

    @Override
    protected synchronized CloudTrackers onUnload() {
        // Clears memory only and leaves stored rows in place; posting null tells observers nothing
        // is selected.
        mSet.clear();
        mTrackerSelected.postValue(null);
        return this;
    }

    /*
     * Replace collection with the given trackers
     */
    private synchronized void setTrackers(List<CloudTracker> trackers) {
        mSet.clear();

        // #1. Detect incomplete trackers
        final ImmutableList<CloudTracker> incompleteSet =
            FluentIterable.from(trackers)
                .filter(tracker -> (tracker != null) && tracker.hasConfigureInProgress())
                .toList();

        // Trackers with a configuration in progress stay out of the set and are sent for remote
        // deletion at the end; nulls are dropped as well.
        ImmutableList<CloudTracker> sortedSet =
            FluentIterable.from(trackers)
                .filter(tracker -> (tracker != null) && !incompleteSet.contains(tracker))
                .toSortedList(CloudTracker.Comparator);

        mSet.addAll(sortedSet);

        // #2. Apply sorted collection
        CloudTracker selectedTracker = null;

        for (final CloudTracker tracker : sortedSet) {
            // Keep only the first default tracker
            if ((selectedTracker == null) && (tracker.isDefault())) {
                selectedTracker = tracker;
            } else {
                tracker.setDefault(false).save();
            }

            // Rehydrate trackers contents ...
            loadTrackerKeys(tracker);
            loadTrackerPoints(tracker);
            loadTrackerZones(tracker);
            tracker.loadBanner();
            tracker.loadConfig();
            tracker.loadStatus();

            // Load Timeline, if available ...
            if (tracker.isDefault() && tracker.hasTimelineSupport()) {
                loadTrackerTimeline(tracker);
            }

            // Load activities, if available ...
            if (tracker.hasUsageDogOrCat()) {
                loadTrackerActivities(tracker);
                tracker.loadActivityStreamTime();
                mDispatcher.postTrackerActivitiesLoaded(tracker);
            }
        }

        // Reached only when no tracker was default; every tracker was just cleared, so firstMatch
        // finds none and the first tracker is chosen; the non-empty check guards get(0), which is
        // evaluated either way.
        if ((selectedTracker == null) && !mSet.isEmpty()) {
            selectedTracker = mFluent.firstMatch(TrackerDefaultFilter).or(get(0));
            selectedTracker.setDefault(true).save();
        }

        if (selectedTracker != null) {
            /* Notify live data case listener */
            mTrackerSelected.postValue(selectedTracker);
        }

        Log.i(DTAG, "Incomplete setup trackers " + incompleteSet);
        // Incomplete trackers are not kept locally; they are handed to the cloud for deletion.
        sendRemoteDelete(incompleteSet);
    }

    /*
     * Update tracker collection from last Cloud server request
     */
    private void updateFromCloud(Collection<CloudTracker> cloudTrackers) {
        // Existing trackers are updated in place, keeping the cached object and its position; new
        // ones are appended to the end.
        for (CloudTracker cloudTracker : cloudTrackers) {
            int indexOf = indexOf(cloudTracker);
            final boolean isExist = (indexOf != -1);
            final CloudTracker tracker;

            if (isExist) {
                tracker = get(indexOf);
                tracker.updateFromCloud(cloudTracker);
            } else {
                tracker = cloudTracker;
                mSet.add(tracker);
                tracker.loadBanner();
                // The position is recomputed after the add; with insertion order it is the last
                // index, e.g. 3 when the set held 3 before.
                indexOf = indexOf(tracker);
            }

            /*
             * Tracker removal or provisioning can be in progress.
             * Trigger extra status or config request only
             * if none are pending ...
             */
            if (!tracker.hasRemovalInProgress() && !tracker.hasConfigureInProgress()) {
                new CloudTrackerStatusReq(mSettings, mDispatcher, tracker).send();
                new CloudTrackerConfigReq(mSettings, mDispatcher, tracker, false, false, false).send();
            }

            if (isExist) {
                // Listeners get the server instance here, not the cached object it updated.
                mDispatcher.postTrackerUpdated(indexOf, cloudTracker);
            } else {
                mDispatcher.postTrackerAdded(indexOf, cloudTracker);
            }
        }

        /*
         * At this stage, obsolete trackers from local cached copy
         * should be considered deleted (no longer needed) and removed
         * from cache collection
         */
        List<CloudTracker> obsoleteTrackers;

        /* First collect obsolete list */
        synchronized (mSet) {
            // Obsolete trackers are collected under the lock first, so removal below does not
            // change the set while it is being iterated; membership uses the server collection's
            // contains.
            obsoleteTrackers = mFluent.filter(
                tracker -> !cloudTrackers.contains(tracker)).toList();
        }

        for (final CloudTracker tracker : obsoleteTrackers) {
            // The index is taken before each removal, so positions match the set at that moment;
            // removing A and C from [A, B, C] posts 0, then 1.
            final int indexOf = indexOf(tracker);
            // remove also deletes every stored entity of the tracker, not just the set entry.
            if (remove(tracker)) {
                mDispatcher.postTrackerRemoved(indexOf, tracker);
            }
        }

        // If selected tracker is no longer in collection, select the default one ...
        final CloudTracker currentSelected = mTrackerSelected.getValue();

        // A selection still present copies state from the set's equal entry, which may be a
        // different instance from the one LiveData holds.
        if ((currentSelected != null) && mSet.contains(currentSelected)) {
            currentSelected.updateFromCloud(get(indexOf(currentSelected)));

        } else if (!mSet.isEmpty()) {
            final CloudTracker tracker;

            synchronized (mSet) {
                // The fallback prefers a tracker already flagged default, otherwise the first one.
                tracker = mFluent.firstMatch(TrackerDefaultFilter).or(get(0));
            }

            tracker.setDefault(true).save();  // <- Push default flag in cache

            if (tracker.hasTimelineSupport()) {
                loadTrackerTimeline(tracker);
            }

            // The new selection is posted on the main looper after 350 ms, so getTrackerSelected
            // keeps returning the old value until then.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                mTrackerSelected.postValue(tracker);
            }, 350);
        }
    }

    /**
     * Replace default tracker in collection
     *
     * @param tracker Tracker to set as selected
     */
    synchronized void setDefault(CloudTracker tracker) {
        // A tracker not in the set is ignored, apart from a warning.
        if (!mSet.contains(tracker)) {
            Log.w(DTAG, "Unknown " + tracker);
            return;
        }

        boolean pushed = false;
        List<CloudTracker> defaultList;

        synchronized (mSet) {
            defaultList = mFluent.filter(CloudTracker::isDefault).toList();
        }

        for (CloudTracker t : defaultList) {
            t.setDefault(false).save();
            pushed = true;
        }

        // The new default is applied only if at least one tracker was flagged before; when none
        // was, nothing changes and no selection is posted.
        if (pushed) {
            // Uses the set's own instance equal to the argument, so the flag is saved on the
            // cached object.
            final CloudTracker defaultTracker = get(indexOf(tracker));
            defaultTracker.setDefault(true).save();
            Log.i(DTAG, "New default: " + defaultTracker);

            if (defaultTracker.hasTimelineSupport()) {
                loadTrackerTimeline(defaultTracker);
            }

            mTrackerSelected.postValue(defaultTracker);
        }
    }

    /**
     * Purge Trackers with configure in progress
     */
    synchronized void purgeRegistering() {
        // Gathers configuring trackers from both memory and storage and only requests their remote
        // deletion; nothing is removed locally here.
        final ImmutableList.Builder<CloudTracker> builder = new ImmutableList.Builder<>();

        /* #1. Trackers in collection with configure in progress */
        synchronized (mSet) {
            builder.addAll(mFluent
                .filter(TrackerInConfigure)
                .toList());
        }

        /* #2. Stored trackers with configure in progress */
        builder.addAll(FluentIterable.from(CloudTracker
                .listAll(mSettings.getCloudUsername()))
                .filter(TrackerInConfigure)
                .toList());

        final ImmutableList<CloudTracker> incompleteSet = builder.build();

        Log.i(DTAG, "Purge Incomplete setup trackers " + incompleteSet);
        sendRemoteDelete(incompleteSet);
    }

    /**
     * Delete tracker
     *
     * @param tracker Tracker to remove
     */
    synchronized void delete(CloudTracker tracker) {
        // The index is taken before removal so listeners get the old position; -1 means the
        // tracker was not cached, so no change or event is posted, though its stored data is still
        // deleted.
        final int indexOf = indexOf(tracker);

        /* Remove all */
        remove(tracker);

        if (indexOf != -1) {
            changed();
            mDispatcher.postTrackerRemoved(indexOf, tracker);
        }

        /* Eventually update default tracker */
        final CloudTracker selectedTracker = mTrackerSelected.getValue();

        // If the deleted tracker was selected, a default tracker or else the first one is selected
        // instead, or null when the set is now empty.
        if ((selectedTracker != null) && selectedTracker.equals(tracker)) {
            if (!mSet.isEmpty()) {
                final CloudTracker t;
                synchronized (mSet) {
                    t = mFluent.firstMatch(TrackerDefaultFilter).or(get(0));
                }

                t.setDefault(true).save();  // <- Push default flag in cache
                mTrackerSelected.postValue(t);
            } else {
                mTrackerSelected.postValue(null);
            }
        }
    }

    /**
     * Deletes stored entities keyed by MAC address or serial, then the tracker row, and returns
     * whether the set held the tracker; a null tracker returns false and deletes nothing.
     */
    private synchronized boolean remove(CloudTracker tracker) {
        if (tracker == null) {
            return false;
        }

        // Both keys are read before tracker.delete() runs below.
        final String macAddress = tracker.computeMacAddress();
        final String serial = tracker.getSerial();

        /* Remove all related entities */
        BackgroundEventRecord.deleteAll(macAddress);
        CloudBanner.delete(serial);
        CloudTrackerPoint.deleteAll(serial);
        CloudTrackerZone.deleteAll(serial);
        CloudTrackerConfig.delete(serial);
        CloudTrackerStatus.delete(serial);
        CloudTrackerActivity.deleteAll(serial);
        CloudTrackerKeysRecord.deleteAll(serial);
        CloudTrackerTimelineItem.deleteAll(serial);
        CloudTrackerNetworkPacketRecord.deleteAll(macAddress);
        CloudTrackerMode.deleteAll(serial);

        // Careful ~> this terminates the existing entity
        tracker.delete();

        return mSet.remove(tracker);
    }

    private void loadTrackerPoints(CloudTracker tracker) {
        Log.i(DTAG, "Loading points for " + tracker);

        // Times the points load in milliseconds for the log, then tells listeners the points are
        // ready.
        long start = System.currentTimeMillis();

        tracker.loadPoints();

        long stop = System.currentTimeMillis();

        Log.i(DTAG, "Persistent cached points SZ           : " + tracker.getPointsCount());
        Log.i(DTAG, "Persistent cached points load duration: " + (stop - start));

        mDispatcher.postTrackerPointsLoaded(tracker);
    }

    private void loadTrackerZones(CloudTracker tracker) {
        Log.i(DTAG, "Loading zones for " + tracker);
        tracker.loadZones();
        Log.i(DTAG, "Cached zones SZ: " + tracker.getZonesCount());
    }

    private void loadTrackerActivities(CloudTracker tracker) {
        Log.i(DTAG, "Loading activities for " + tracker);
        tracker.loadActivities();
        Log.i(DTAG, "Cached activities SZ: " + tracker.getActivitiesCount());
    }

    private void loadTrackerTimeline(CloudTracker tracker) {
        Log.i(DTAG, "Loading timeline for " + tracker);
        tracker.loadTimeline();
        Log.i(DTAG, "Cached timeline SZ: " + tracker.getTimelineItemCount());
    }

    private void loadTrackerKeys(CloudTracker tracker) {
        Log.i(DTAG, "Loading keys for " + tracker);
        // The stored key record holds both keys RSA-encrypted and is decrypted with the settings'
        // CryptoManager.
        final CloudTrackerKeysRecord record = CloudTrackerKeysRecord.get(tracker.getSerial());

        if (record != null) {
            final CryptoManager cryptoManager = mSettings.getCryptoManager();
            final long created = record.getCreated();
            final byte[] publicKey = cryptoManager.rsaDecrypt(record.getPublicKey());
            final byte[] privateKey = cryptoManager.rsaDecrypt(record.getPrivateKey());

            // If either key fails to decrypt, the record is deleted and the tracker keeps no sign
            // keys.
            if ((privateKey == null) || (publicKey == null)) {
                record.delete();
            } else {
                tracker.setSignKeys(new CloudTrackerKeys()
                    .setTracker(tracker.getSerial())
                    .setCreated(created)
                    .setPrivateKey(privateKey)
                    .setPublicKey(publicKey));
            }
        }

        Log.i(DTAG, "Cached keys: " + tracker.getSignKeys());
    }

    // Getters
    // VM - Selected tracker has changed
    public LiveData<CloudTracker> getSelectedLiveData() {
        // Exposes the mutable instance typed as LiveData, so observers cannot post values.
        return mTrackerSelected;
    }

    /**
     * @return Selected Tracker
     */
    CloudTracker getTrackerSelected() {
        return mTrackerSelected.getValue();
    }

    @Nullable
    synchronized Optional<CloudTracker> getBySerial(@Nonnull final String serial) {
        // No match yields Optional.absent().
        synchronized (mSet) {
            return mFluent.firstMatch(tracker -> (tracker != null) &&
                serial.equals(tracker.getSerial()));
        }
    }

    @Nullable
    public Optional<CloudTracker> getByMacAddress(@Nonnull final String macAddress) {
        synchronized (mSet) {
            // The MAC address is computed for each tracker on every lookup.
            return mFluent.firstMatch(tracker -> (tracker != null) &&
                macAddress.equals(tracker.computeMacAddress()));
        }
    }

    public boolean anyHasBackgroundLocation() {
        synchronized (mSet) {
            return mFluent.anyMatch(TrackerHasBackgroundLocationFilter);
        }
    }

    /**
     * @return Trackers count with latest firmware
     */
    synchronized int getUpToDateCount() {
        // Counts a filtered view while holding the lock; the value can be stale as soon as it
        // returns.
        synchronized (mSet) {
            return mFluent.filter(TrackerHasLatestFirmwareFilter).size();
        }
    }

    synchronized int getOnlineCount() {
        synchronized (mSet) {
            return mFluent.filter(TrackerOnlineFilter).size();
        }
    }

    synchronized int getOfflineCount() {
        synchronized (mSet) {
            return mFluent.filter(TrackerOfflineFilter).size();
        }
    }

    // #Cloud, remote DELETE of incomplete trackers
    private void sendRemoteDelete(List<CloudTracker> incompleteTracker) {
        // Does nothing for an empty list or without a profile; new Handler() binds to the calling
        // thread's looper, so the caller's thread needs one.
        if (!incompleteTracker.isEmpty() &&
            (mCloudProfile != null)) {

            // Post runnable
            new Handler().post(() -> {
                // Readiness is checked when the runnable runs, not when it is posted; if it is not
                // ready, these deletions are dropped and not retried.
                if (!readyForCloudReq()) {
                    return;
                }

                for (CloudTracker toDelete : incompleteTracker) {
                    new CloudTrackerDeleteReq(mSettings, mDispatcher, mCloudProfile, toDelete).send();
                }
            });
        }
    }

}
