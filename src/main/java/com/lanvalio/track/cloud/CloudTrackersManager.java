/*
 * Keeps one shared manager for cloud trackers: the tracker list, the tracker country list, user
 * role options and the tracker requests sent to the cloud. The constructor links the settings, the
 * profiles manager and the database. It starts a CloudTrackerTask on a background-priority
 * HandlerThread. Last, it registers four listeners with CloudProfilesManager so that profile,
 * registration, provisioning and user-option events keep this state up to date. Most public
 * methods log the request and hand it to a CloudTrackerTask post method, returning that method's
 * boolean. A few build a request object and send it at once. Listener registration is static and
 * goes through one dispatcher on the main looper, so callers can subscribe before getInstance is
 * first called.
 */
package com.lanvalio.track.cloud;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.lifecycle.LiveData;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.cloud.Analytics;
import com.lanvalio.cloud.CloudDB;
import com.lanvalio.cloud.CloudDevice;
import com.lanvalio.cloud.CloudDeviceAPPConfig;
import com.lanvalio.cloud.CloudDeviceProvisioning;
import com.lanvalio.cloud.CloudDeviceRegisterListener;
import com.lanvalio.cloud.CloudGroupEventListener;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfileDefaultListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.cloud.CloudProvisioningListener;
import com.lanvalio.cloud.CloudUserOptions;
import com.lanvalio.track.bluetooth.BackgroundTrackerLocationPlanned;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

public final class CloudTrackersManager {

    private static final String DTAG = "CloudTrackersManager";

    /**
     * Created when the class loads rather than in the constructor, so the static register and
     * unregister methods work before any instance exists. The same dispatcher is handed to
     * mTrackers, the task and every request object, and they all share it.
     */
    private static final CloudEventDispatcher mDispatcher = new CloudEventDispatcher(Looper.getMainLooper());

    /**
     * Created lazily by getInstance under the class lock and never reset, so the first caller's
     * context fixes the whole setup.
     */
    private static CloudTrackersManager instance;

    /**
     * Holds the application context taken from the constructor argument, never the caller's
     * context itself.
     */
    private final Context mContext;
    private final Analytics mAnalytics;
    private final CloudSettingsTracker mCloudSettings;
    private final CloudProfilesManager mCloudProfilesManager;
    /**
     * Tracker collection shared with mCloudTrackerTask; its cloud profile follows every
     * default-profile change reported to mDefaultProfileListener.
     */
    private final CloudTrackers mTrackers;
    private final CloudTrackerCountries mTrackerCountries;
    /**
     * Built on the looper of the HandlerThread started in the constructor; most public methods go
     * through its post methods.
     */
    private final CloudTrackerTask mCloudTrackerTask;

    // Current user options: may be null until loaded
    private CloudUserOptions mCloudUserOptions = null;

    /**
     * Keeps three copies of the user's role options in step: the field read by the hasOptions
     * helpers, the analytics role and the dispatcher's copy.
     */
    private final CloudGroupEventListener mCloudGroupEventListener = new CloudGroupEventListener() {

        @Override public void onUserOptionsUpdated(String cloudUsername, @Nonnull CloudUserOptions options) {
            Log.i(DTAG, "Updated current user -> " + options);
            mCloudUserOptions = options;
            mAnalytics.setUserOptionsRole(options.getRole());
            mDispatcher.setCloudUserOptions(options);
        }
    };

    /**
     * Receives provisioning results. A fetch is started from mDeviceRegisterListener after the
     * device registers. Only a successful fetch changes state; every failure callback just logs.
     */
    private final CloudProvisioningListener mCloudProvisioningListener = new CloudProvisioningListener() {
        @Override public void onProvisioningFetched(@Nonnull CloudDeviceProvisioning provisioning) {
            Log.i(DTAG, "Provisioning fetched...");
            CloudDeviceAPPConfig config = provisioning.getAPPConfig();
            // Debug is enabled only when the provisioning has an app config that reports
            // bug-report support. A provisioning with no config therefore turns debug off instead
            // of leaving the previous value.
            boolean debugEnabled = (null != config && config.hasBugReport());
            mCloudSettings.setDebugEnabled(debugEnabled);
        }

        @Override public void onInvalidCredentials(Object obj) {
            Log.i(DTAG, "Provisioning fetch invalid credentials!");
        }

        @Override public void onServerAuthFailure(Object obj) {
            Log.i(DTAG, "Provisioning fetch auth failure!");
        }

        @Override public void onServerTimeout(Object obj) {
            Log.i(DTAG, "Provisioning fetch timeout!");
        }

        @Override public void onServerError(Object obj) {
            Log.i(DTAG, "Provisioning fetch server error!");
        }
    };

    /**
     * Device registration starts the provisioning fetch whose result arrives in
     * mCloudProvisioningListener. Timeouts, server errors and all unregister events are ignored.
     */
    private final CloudDeviceRegisterListener mDeviceRegisterListener = new CloudDeviceRegisterListener() {
        @Override public void onDeviceRegistered(CloudProfile profile, @Nonnull CloudDevice device) {
            Log.i(DTAG, "Device Registered - Fetching provisioning...");
            mCloudProfilesManager.fetchProvisioning();
        }

        @Override public void onDeviceRegisterTimeout(CloudProfile profile) {
        }

        @Override public void onDeviceRegisterServerError(CloudProfile profile) {
        }

        @Override public void onDeviceRegisterAuthFailure(CloudProfile profile) {
            Log.i(DTAG, "Auth Failure while register device to cloud " + profile);
            // Logs out on an auth failure only when the failing profile is a tracker profile;
            // failures on other profiles only log.
            if (isTrackerProfile(profile)) {
                mCloudProfilesManager.logout();
            }
        }

        @Override public void onDeviceUnregistered(CloudProfile profile) {
        }

        @Override public void onDeviceUnregisterTimeout(CloudProfile profile) {
        }

        @Override public void onDeviceUnregisterServerError(CloudProfile profile) {
        }

        @Override public void onDeviceUnregisterAuthFailure(CloudProfile profile) {
        }
    };

    /**
     * Follows default-profile changes and decides whether trackers are loaded, kept or unloaded.
     */
    private final CloudProfileDefaultListener mDefaultProfileListener = new CloudProfileDefaultListener() {

        @Override public void onDefaultProfileChanged(CloudProfile profile) {
            Log.i(DTAG, "Default Profile changed to: " + profile);

            // Set before the branch, so mTrackers always holds the current default profile, even a
            // null or non-tracker one.
            mTrackers.setCloudProfile(profile);

            if (isTrackerProfile(profile)) {
                // Loads only when the list is empty, so a repeated change to a tracker profile
                // keeps trackers already in memory. The profile-loaded event is posted in both
                // cases.
                if (mTrackers.isEmpty()) {
                    mCloudTrackerTask.postLoadTrackers();
                }
                mDispatcher.postCloudProfileLoaded();
            } else {
                // A null or non-tracker default profile unloads all trackers.
                mCloudTrackerTask.postUnloadTrackers();
            }
        }

        @Override public void onDefaultProfileLogSent(CloudProfile profile) {
        }

        @Override public void onDefaultProfileLogSendFailed(CloudProfile profile) {
        }
    };

    /**
     * Order matters here: settings and profiles manager first, then the database and indexes, then
     * the tracker collections, then the task thread, then the initial load, and listeners last.
     * The listeners are registered last because their callbacks use mTrackers and
     * mCloudTrackerTask.
     */
    private CloudTrackersManager(Context cx, String from) {
        Log.i(DTAG, "Initializing from " + from + " ...");

        mContext = cx.getApplicationContext();
        mAnalytics = Analytics.getInstance(mContext);
        // Takes the caller's context as given, while the other getInstance calls here get the
        // application context.
        mCloudSettings = CloudSettingsTracker.getInstance(cx);
        mCloudProfilesManager = CloudProfilesManager.getInstance(mContext, mCloudSettings);

        NetworkController networkController = NetworkController.getInstance(mContext);

        CloudDB db = CloudDB.getInstance(mContext);
        // Read before any load, because it chooses between a direct and a queued tracker load
        // further down.
        boolean loadAfterCacheChange = db.hasStructureChanges();

        // Runs before the tracker collections and the task are created, so it comes before any
        // tracker load started here.
        CloudTrackerPoint.createIndexes();

        mTrackerCountries = new CloudTrackerCountries(mContext, mCloudSettings.isBetaVersion());
        mTrackers = new CloudTrackers(mDispatcher, mCloudSettings, networkController);
        // Gives the collection the current default profile before the task exists. The value may
        // be null or a non-tracker profile.
        mTrackers.setCloudProfile(mCloudProfilesManager.getDefaultProfile());

        HandlerThread thread = new HandlerThread("CloudTrackerTask", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper is called. HandlerThread.getLooper returns
        // null for a thread that has not been started.
        thread.start();

        mCloudTrackerTask = new CloudTrackerTask(thread.getLooper(), mContext, mDispatcher, mCloudSettings, mTrackers, mTrackerCountries);
        // The dispatcher receives the task only now, after the task has been built with that same
        // dispatcher.
        mDispatcher.setCloudTrackerTask(mCloudTrackerTask);

        // Load trackers only if valid credentials exist
        if (mCloudSettings.haveCloudCredentials()) {

            // After a database structure change, the load is called directly on the constructing
            // thread instead of being queued with postLoadTrackers.
            if (loadAfterCacheChange) {
                mCloudTrackerTask.onLoadTrackers();
            } else {
                mCloudTrackerTask.postLoadTrackers();
            }

            // User options fetched only when user has credentials
            mCloudUserOptions = CloudUserOptions.get(mCloudSettings.getCloudUsername());
            // Hands the dispatcher the options read for the stored username. Without credentials
            // the field and the dispatcher stay unset until onUserOptionsUpdated fires.
            mDispatcher.setCloudUserOptions(mCloudUserOptions);
        } else {
            Log.i(DTAG, "Invalid cloud credentials - skip trackers load");
        }

        // Registered on CloudProfilesManager statically and never unregistered, which matches the
        // instance living as long as the process.
        CloudProfilesManager.registerDefaultProfileListener(mDefaultProfileListener);
        CloudProfilesManager.registerDeviceRegisterListener(mDeviceRegisterListener);
        CloudProfilesManager.registerProvisioningListener(mCloudProvisioningListener);
        CloudProfilesManager.registerGroupEventListener(mCloudGroupEventListener);

        Log.i(DTAG, "Init from " + from + " end!");
    }

    /**
     * Singleton getter.
     */
    public synchronized static CloudTrackersManager getInstance(Context cx) {
        // Only the first call builds the instance; its caller, from Log.getCaller, is logged in
        // the constructor. Later calls ignore their context argument.
        if (null == instance) {
            instance = new CloudTrackersManager(cx, Log.getCaller());
        }
        return instance;
    }


    /**************************************************************************************
     * Event registration methods
     **************************************************************************************/

    public static void registerCloudTrackersListener(@Nonnull CloudTrackersListener l) {
        Log.i(DTAG, "Request to register CloudTrackers event listener: " + l);
        // Every typed register method forwards to the same dispatcher; the typed signatures only
        // limit which listener kinds callers pass.
        mDispatcher.register(l);
    }

    public static void unregisterCloudTrackersListener(@Nonnull CloudTrackersListener l) {
        Log.i(DTAG, "Request to unregister CloudTrackers event listener: " + l);
        // Unregisters from the same shared dispatcher that register used.
        mDispatcher.unregister(l);
    }

    public static void registerCloudTrackerPointsListener(@Nonnull CloudTrackerPointsListener l) {
        Log.i(DTAG, "Request to register CloudTrackerPoints event listener: " + l);
        mDispatcher.register(l);
    }

    public static void unregisterCloudTrackerPointsListener(@Nonnull CloudTrackerPointsListener l) {
        Log.i(DTAG, "Request to unregister CloudTrackerPoints event listener: " + l);
        mDispatcher.unregister(l);
    }

    public static void registerCloudTrackerRegisterListener(@Nonnull CloudTrackerRegisterListener l) {
        Log.i(DTAG, "Request to register CloudTracker register listener: " + l);
        mDispatcher.register(l);
    }

    public static void unregisterCloudTrackerRegisterListener(@Nonnull CloudTrackerRegisterListener l) {
        Log.i(DTAG, "Request to unregister CloudTracker register listener: " + l);
        mDispatcher.unregister(l);
    }

    public static void registerCloudTrackerSecurityListener(@Nonnull CloudTrackerSecurityListener l) {
        Log.i(DTAG, "Request to register security listener: " + l);
        mDispatcher.register(l);
    }

    public static void unregisterCloudTrackerSecurityListener(@Nonnull CloudTrackerSecurityListener l) {
        Log.i(DTAG, "Request to unregister security listener: " + l);
        mDispatcher.unregister(l);
    }

    public static void registerCloudTrackerBSSIDSListener(@Nonnull CloudTrackerBSSIDSListener l) {
        Log.i(DTAG, "Request to register BSSIDS listener: " + l);
        mDispatcher.register(l);
    }

    public static void unregisterCloudTrackerBSSIDSListener(@Nonnull CloudTrackerBSSIDSListener l) {
        Log.i(DTAG, "Request to unregister BSSIDS listener: " + l);
        mDispatcher.unregister(l);
    }

    public static void register(@Nonnull GenericEventListener l) {
        Log.i(DTAG, "Request to register listener: " + l);
        // Generic entry point for listeners that have no typed register method here.
        mDispatcher.register(l);
    }

    public static void unregister(@Nonnull GenericEventListener l) {
        Log.i(DTAG, "Request to unregister listener: " + l);
        mDispatcher.unregister(l);
    }




    /**************************************************************************************
    *** Trackers management methods
    /**************************************************************************************/

    public boolean fetchBanner(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch banner for " + tracker);
        // Returns whatever the task's post method reports; nothing is checked here.
        return mCloudTrackerTask.postBannerFetch(tracker);
    }

    /**
     * Checks, in order, credentials, a non-empty token and that the default profile is a tracker
     * profile. Each failed check logs and returns false. On success the result is that of
     * sendDeviceRegister, and a later registration event leads on to the provisioning fetch.
     */
    public boolean sendTrackerProfileRegister(@Nonnull String token) {
        Log.i(DTAG, "Request to register Phone Tracker Profile");

        if (!mCloudSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid credentials...");
            return false;
        }

        // Sanity check on token
        if (null == token || token.isEmpty()) {
            // Guards against both null and an empty token, so "" is rejected here as well.
            Log.w(DTAG, "Invalid token received " + token);
            return false;
        }

        CloudProfile profile = mCloudProfilesManager.getDefaultProfile();

        // Only for Tracker default profile
        if (!isTrackerProfile(profile)) {
            Log.w(DTAG, "Current default profile is not Tracker profile");
            return false;
        }

        // Passes the same profile that was just checked, not a fresh read of the default profile.
        return mCloudProfilesManager.sendDeviceRegister(profile, token);
    }

    public boolean fetchTrackerRegistered(String name, @Nonnull String serial, String revision, String version,
                                          String build, long trackerId) {
        // The name, revision, version and build values are only logged; serial is the only
        // argument marked @Nonnull.
        Log.i(DTAG, "Request to fetch registered tracker " + serial);
        Log.i(DTAG, "Tracker Name      : " + name);
        Log.i(DTAG, "Tracker Serial    : " + serial);
        Log.i(DTAG, "Tracker Revision  : " + revision);
        Log.i(DTAG, "Tracker FW version: " + version);
        Log.i(DTAG, "Tracker FW build  : " + build);

        // Records or refreshes the local tracker first, so the fetch posted next finds the tracker
        // saved with configure-in-progress set.
        getOrCreateTrackerRegistering(name, serial, revision, version, build, trackerId);

        CloudProfile profile = getDefaultProfile();

        // Try fetching trackers for given profile
        mCloudTrackerTask.postFetchTrackers(profile, 0L);

        // Always returns true; the result of postFetchTrackers, called with no delay, is not
        // passed on.
        return true;
    }

    /**
     * Synchronized on the manager instance. It records the tracker like fetchTrackerRegistered but
     * posts no fetch, and it returns the saved tracker.
     */
    public synchronized @Nonnull CloudTracker recordTrackerRegistering(String name, @Nonnull String serial, String revision, String version,
                                                          String build, long trackerId) {
        Log.i(DTAG, "Request to record registering tracker " + serial);
        Log.i(DTAG, "Tracker Name      : " + name);
        Log.i(DTAG, "Tracker serial    : " + serial);
        Log.i(DTAG, "Tracker Revision  : " + revision);
        Log.i(DTAG, "Tracker FW version: " + version);
        Log.i(DTAG, "Tracker FW build  : " + build);

        return getOrCreateTrackerRegistering(name, serial, revision, version, build, trackerId);
    }

    public void purgeTrackerRegistering() {
        Log.i(DTAG, "Request to purge registering trackers...");

        // Queues the purge of registering trackers on the task; returns nothing.
        mCloudTrackerTask.postPurgeRegistering();
    }

    public boolean sendTrackerLocation(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to send current location for " + tracker);

        // Sends the current location, while the overload below sends the given coordinates and
        // accuracy.
        return mCloudTrackerTask.postTrackerLocationSend(tracker);
    }

    public boolean sendTrackerLocation(@Nonnull CloudTracker tracker, double latitude, double longitude, double accuracy) {
        Log.i(DTAG, "Request to send location for " + tracker);

        return mCloudTrackerTask.postTrackerLocationSend(tracker, latitude, longitude, accuracy);
    }

    public boolean sendTrackerLocations(@Nonnull CloudTracker tracker, List<BackgroundTrackerLocationPlanned> locations) {
        Log.i(DTAG, "Request to send background locations for " + tracker);

        return mCloudTrackerTask.postTrackerLocationsSend(tracker, locations);
    }

    public boolean sendTrackerBleData(@Nonnull CloudTracker tracker, CloudTrackerNetworkPacketRecord data) {
        Log.i(DTAG, "Request to send Ble data for " + tracker);

        // Wraps the single record in a one-element ImmutableList so both overloads use the same
        // list-based task call. Guava's ImmutableList.of throws NullPointerException for a null
        // element, so a null record fails here.
        return mCloudTrackerTask.postTrackerBleDataSend(tracker, ImmutableList.of(data));
    }

    public boolean sendTrackerBleData(@Nonnull CloudTracker tracker, List<CloudTrackerNetworkPacketRecord> datas) {
        Log.i(DTAG, "Request to send Ble data for " + tracker);

        return mCloudTrackerTask.postTrackerBleDataSend(tracker, datas);
    }

    public boolean sendTrackerDelete(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to delete " + tracker);

        // Deletes against the current default profile read at call time, which may be null.
        return mCloudTrackerTask.postTrackerDelete(mCloudProfilesManager.getDefaultProfile(), tracker);
    }

    /**
     * Rejects a null tracker, then missing credentials, each with false. Otherwise it sends the
     * update request right away, without going through the task queue.
     */
    public boolean sendTrackerUpdate(CloudTracker tracker) {
        Log.i(DTAG, "Request to update " + tracker);

        if (null == tracker) {
            Log.e(DTAG, "Null tracker supplied - Skip update...");
            return false;
        }

        if (!mCloudSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid credentials - Skip update...");
            return false;
        }

        new CloudTrackerUpdateReq(mCloudSettings, mDispatcher, tracker).send();
        // Returns true once the request is built and send is called; the outcome of the request is
        // not reflected in this value.
        return true;
    }

    /**
     * Validates credentials, then the country, then the serial; locale is passed on unchecked.
     */
    public boolean getTrackerProvisioning(CloudTrackerCountry country, String serial, String locale) {

        if (!mCloudSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid cloud credentials");
            return false;
        }

        // A country with id 0 or below counts as invalid, so id 0 returns false and id 5 passes
        // this check.
        if (null == country || country.getId() <= 0) {
            Log.e(DTAG, "Invalid country supplied: " + country);
            return false;
        }

        // Both null and "" serials are rejected.
        if (null == serial || serial.isEmpty()) {
            Log.e(DTAG, "Invalid serial supplied: " + serial);
            return false;
        }

        new CloudTrackerProvisioningReq(mCloudSettings, mDispatcher, country, serial, locale).send();
        return true;
    }

    public boolean fetchCountries(@Nonnull String locale, String name) {
        Log.i(DTAG, "Request to fetch tracker countries for " + locale);

        // Locale must be non-null; name may be null and goes to the task unchanged.
        return mCloudTrackerTask.postTrackerCountriesFetch(locale, name);
    }

    public boolean sendDefaultProfileLog() {
        // Handled wholly by the profiles manager; the result is reported through
        // mDefaultProfileListener's log-sent callbacks.
        return mCloudProfilesManager.sendDefaultProfileLog();
    }

    /**
     * Checks neither the tracker nor credentials, sends the journal request at once and always
     * returns true.
     */
    public boolean sendTrackerJournal(CloudTracker tracker) {
        Log.i(DTAG, "Request to upload journal for " + tracker);

        new CloudTrackerJournalSendReq(mCloudSettings, mDispatcher, tracker).send();
        return true;
    }

    public boolean fetchTrackers() {
        Log.i(DTAG, "Request to fetch default profile Trackers");

        CloudProfile profile = mCloudProfilesManager.getDefaultProfile();
        // Same as fetchTrackers(0) and uses the default profile read at call time.
        return mCloudTrackerTask.postFetchTrackers(profile, 0L);
    }

    public boolean fetchTrackers(long delayInMs) {
        Log.i(DTAG, "Request to fetch default profile Trackers in " + delayInMs + " (ms)");

        CloudProfile profile = mCloudProfilesManager.getDefaultProfile();
        // The delay in milliseconds is passed to the task unchanged.
        return mCloudTrackerTask.postFetchTrackers(profile, delayInMs);
    }

    public boolean fetchTrackerActivities(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch last activities for " + tracker);

        return mCloudTrackerTask.postFetchTrackerActivities(tracker);
    }

    public boolean fetchTrackerPoints(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch last points for " + tracker);

        return mCloudTrackerTask.postFetchTrackerPoints(tracker);
    }

    public boolean sendTrackerZoneCreate(@Nonnull CloudTracker tracker, CloudTrackerZone zone) {
        Log.i(DTAG, "Request to create zone for " + tracker);

        return mCloudTrackerTask.postTrackerZoneCreate(tracker, zone);
    }

    public boolean fetchTrackerZones(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch tracker zones for " + tracker);

        return mCloudTrackerTask.postFetchTrackerZones(tracker);
    }

    public boolean sendTrackerZoneDelete(@Nonnull CloudTracker tracker, CloudTrackerZone zone) {
        Log.i(DTAG, "Request to delete " + zone);

        return mCloudTrackerTask.postTrackerZoneDelete(tracker, zone);
    }

    public boolean sendTrackerZoneUpdate(@Nonnull CloudTracker tracker, CloudTrackerZone zone) {
        Log.i(DTAG, "Request to update " + zone);

        // Update and activate share one task call; the final flag is false here and true in
        // sendTrackerZoneActivate.
        return mCloudTrackerTask.postTrackerZoneUpdate(tracker, zone, false);
    }

    public boolean sendTrackerZoneActivate(@Nonnull CloudTracker tracker, CloudTrackerZone zone) {
        Log.i(DTAG, "Request to activate " + zone);

        // Passes true to mark the zone update as an activation.
        return mCloudTrackerTask.postTrackerZoneUpdate(tracker, zone, true);
    }

    public boolean fetchTrackerConfig(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch config for " + tracker);

        return mCloudTrackerTask.postFetchTrackerConfig(tracker);
    }

    public boolean fetchTrackerModes(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch modes for " + tracker);

        return mCloudTrackerTask.postFetchTrackerModes(tracker);
    }

    public boolean sendTrackerConfigUpdate(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to update config for " + tracker);

        return mCloudTrackerTask.postUpdateTrackerConfig(tracker);
    }

    public boolean sendTrackerConfigUsageUpdate(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to update usage config for " + tracker);

        return mCloudTrackerTask.postUpdateTrackerConfigUsage(tracker);
    }

    public boolean sendTrackingModeParamsSync(@Nonnull CloudTracker tracker, int mode, @Nonnull String json) {
        Log.i(DTAG, "Request to sync tracking mode " + mode + " params: " + json);

        // Both the mode number and the JSON text are passed on unchecked.
        return mCloudTrackerTask.postTrackingModeParamsSync(tracker, mode, json);
    }

    public boolean sendTrackingModeParamsUpdate(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to send tracking mode params update " + tracker);

        return mCloudTrackerTask.postTrackingModeParamsUpdate(tracker);
    }

    public boolean sendTrackerLeaveKeepAlive(CloudTracker tracker) {
        Log.i(DTAG, "Request to send leave keep alive to " + tracker);

        // Switches a non-null tracker to child tracking mode before the update is queued, so the
        // downlink carries that mode. A null tracker skips the switch but is still passed to the
        // task.
        if (null != tracker) {
            tracker.setChildTrackingMode();
        }
        return mCloudTrackerTask.postUpdateTrackerConfigWithDownlink(tracker);
    }

    public boolean sendTrackerConfigUpdateRemotely(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to update config remotely for " + tracker);

        // Uses the same downlink config update as sendTrackerLeaveKeepAlive, without changing the
        // tracking mode first.
        return mCloudTrackerTask.postUpdateTrackerConfigWithDownlink(tracker);
    }

    public boolean fetchTrackerStatus(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch status for " + tracker);

        return mCloudTrackerTask.postFetchTrackerStatus(tracker);
    }

    public boolean sendTrackerStatusBeginDate(@Nonnull CloudTracker tracker, long beginDate) {
        Log.i(DTAG, "Request to send begin date status for " + tracker);

        // beginDate is passed as given, with no range check here.
        return mCloudTrackerTask.postTrackerStatusBeginDate(tracker, beginDate);
    }

    public boolean sendTrackerStatusInstalling(@Nonnull CloudTracker tracker, boolean installing) {
        Log.i(DTAG, "Request to send installing{" + installing + "} status for " + tracker);

        return mCloudTrackerTask.postTrackerStatusInstalling(tracker, installing);
    }

    public boolean fetchTrackerKeys(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch keys for " + tracker);

        return mCloudTrackerTask.postTrackerKeysFetch(tracker);
    }

    public boolean fetchTrackerKeys(@Nonnull String serial, long deviceId) {
        Log.i(DTAG, "Request to fetch keys for " + serial + " deviceID: " + deviceId);

        // Overload for a tracker known only by serial and device id, for example one not yet in
        // the list.
        return mCloudTrackerTask.postTrackerKeysFetch(serial, deviceId);
    }

    public boolean sendTrackerSign(@Nonnull String serial, @Nonnull byte[] signData, String signHmac) {
        Log.i(DTAG, "Request send Sign request for " + serial);

        // The sign bytes and HMAC string go to the task unchanged; only serial and signData are
        // marked @Nonnull.
        return mCloudTrackerTask.postSendTrackerSign(serial, signData, signHmac);
    }

    public boolean sendTrackerBatteryUpdate(@Nonnull CloudTracker tracker, int trackerId,
                                            int batteryVoltage, Boolean charging) {
        Log.i(DTAG, "Request to send battery update for " + tracker);

        // charging is a boxed Boolean, so null is passed through to the task as is.
        return mCloudTrackerTask.postSendTrackerBattery(tracker, trackerId, batteryVoltage, charging);
    }

    public boolean sendTrackerStatusLostClear(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to send lost status clear for " + tracker);

        return mCloudTrackerTask.postTrackerStatusLostClear(tracker);
    }

    public boolean sendTrackerActivity(@Nonnull CloudTracker tracker, CloudTrackerActivity activity, boolean isBackground) {
        Log.i(DTAG, "Request to send activity from " + tracker);

        return mCloudTrackerTask.postSendTrackerActivity(tracker, activity, isBackground);
    }

    public boolean sendTrackerActivityStream(@Nonnull CloudTracker tracker, long beginDate, int dates, File stream) {
        Log.i(DTAG, "Request to send activity stream from " + tracker);

        return mCloudTrackerTask.postSendTrackerActivityStream(tracker, beginDate, dates, stream);
    }

    public boolean fetchTrackerActivityStreamTime(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to fetch activity stream time for " + tracker);

        return mCloudTrackerTask.postFetchTrackerActivityStreamTime(tracker);
    }

    public boolean fetchTrackerTimeline(@Nonnull CloudTracker tracker, long itemId, int itemsCount) {
        Log.i(DTAG, "Request to fetch timeline for " + tracker);

        // itemId and itemsCount set the timeline paging; they are not validated here.
        return mCloudTrackerTask.postFetchTrackerTimeline(tracker, itemId, itemsCount);
    }

    /**
     * A null tracker returns false before the settings are touched. Otherwise the preference is
     * stored and the tracker's timeline gets "ASC" for true or "DESC" for false.
     */
    public boolean setTrackerTimelineSorting(CloudTracker tracker, boolean ascendant) {
        Log.i(DTAG, "Request to set timeline sorting order " + (ascendant ? "ASC" : "DESC") + " for " + tracker);

        if (null == tracker) {
            Log.w(DTAG, "Null Tracker supplied...");
            return false;
        }

        // Persists the choice in settings before it is applied to this tracker's timeline.
        mCloudSettings.setTimelineSortingAscendant(ascendant);
        tracker.getTimeline().setSorting(ascendant ? "ASC" : "DESC");

        return true;
    }




    /**************************************************************************************
    *** Some getters / list methods
    /**************************************************************************************/

    public CloudTrackers getTrackers() {
        return mTrackers;
    }

    public LiveData<CacheDataStatus<CloudTrackers>> getTrackersLiveData() {
        return mTrackers.asLiveData();
    }

    public int getTrackersCount() {
        return mTrackers.size();
    }

    public boolean hasNoTracker() {
        // Uses size <= 0, the exact complement of hasTracker; an empty list gives true here and
        // false there.
        return (mTrackers.size() <= 0);
    }

    public boolean anyHasBackgroundLocation() {
        return mTrackers.anyHasBackgroundLocation();
    }

    public boolean hasTracker() {
        return (mTrackers.size() > 0);
    }

    public boolean allSubscriptionsExpired() {
        return mTrackers.allSubscriptionsExpired();
    }

    public List<CloudTracker> allNoRemovalInProgress() {
        return mTrackers.allNoRemovalInProgress();
    }

    public int getTrackersUpToDateCount() {
        return mTrackers.getUpToDateCount();
    }

    public int getTrackersOnlineCount() {
        return mTrackers.getOnlineCount();
    }

    public int getTrackersOfflineCount() {
        return mTrackers.getOfflineCount();
    }


    public CloudTrackerCountries getCountries() {
        return mTrackerCountries;
    }

    public LiveData<CacheDataStatus<CloudTrackerCountries>> getCountriesLiveData() {
        return mTrackerCountries.asLiveData();
    }

    public void clearTrackerCountries() {
        Log.i(DTAG, "Request to clear previous countries...");
        mTrackerCountries.unload();
    }

    public CloudTracker getTrackerBySerial(@Nonnull String serial) {
        // orNull turns an absent result into null, so callers must check for null.
        return mTrackers.getBySerial(serial).orNull();
    }

    public int indexOf(CloudTracker tracker) {
        return mTrackers.indexOf(tracker);
    }

    /**
     * Derives two serial forms from the MAC and returns true if either one matches a tracker in
     * the list.
     */
    public boolean isKnownTrackerByMac(@Nonnull String mac) {
        String serial16 = CloudTracker.computeSerial16(mac);
        String serial = CloudTracker.computeSerial(mac);
        return (mTrackers.getBySerial(serial16).isPresent() ||
                mTrackers.getBySerial(serial).isPresent());
    }

    public boolean setDefault(@Nonnull CloudTracker tracker) {
        Log.i(DTAG, "Request to set default " + tracker);
        // Queues the default change; the boolean is the task's own answer.
        return mCloudTrackerTask.postTrackerDefaultSet(tracker);
    }




    /**************************************************************************************
    *** Cloud Profile manager helper methods
    /**************************************************************************************/

    public boolean hasNoDefaultProfile() {
        // True both when there is no default profile and when the default profile is not of the
        // tracker type.
        CloudProfile profile = mCloudProfilesManager.getDefaultProfile();
        return !isTrackerProfile(profile);
    }

    public CloudProfilesManager getCloudProfilesManager() {
        return mCloudProfilesManager;
    }

    private CloudProfile getDefaultProfile() {
        return mCloudProfilesManager.getDefaultProfile();
    }

    public static boolean isTrackerProfile(CloudProfile profile) {
        // Null-safe; only a non-null profile whose type is "tracker" qualifies.
        return (null != profile && profile.isOfType("tracker"));
    }




    /**************************************************************************************
    *** Cloud User Options helper methods
    /**************************************************************************************/

    public boolean hasOptionsUser() {
        // Before options are loaded (null), this and hasOptionsSubUser answer true while
        // hasOptionsPro answers false, so a missing value acts as a plain user.
        return (null == mCloudUserOptions || mCloudUserOptions.hasRoleUser());
    }

    public boolean hasOptionsSubUser() {
        return (null == mCloudUserOptions || mCloudUserOptions.hasRoleSubUser());
    }

    public boolean hasOptionsPro() {
        return (null != mCloudUserOptions && mCloudUserOptions.hasRolePro());
    }




    /**************************************************************************************
    *** Private helper methods
    /**************************************************************************************/

    private @Nonnull CloudTracker getOrCreateTrackerRegistering(String name, @Nonnull String serial, String revision, String version, String build, long trackerId) {
        String user = mCloudSettings.getCloudUsername();
        Optional<CloudTracker> result = CloudTracker.get(user, serial);

        CloudTracker tracker;
        if (result.isPresent()) {
            tracker = result.get();
        } else {
            tracker = new CloudTracker();
        }

        // Each setter returns the tracker, so the chain runs in order. The tracker config is saved
        // first, then configure-in-progress is set, then the tracker itself is saved.
        tracker.setUser(user)
                .setSerial(serial)
                .setName(name)
                .setVersion(version)
                .setBuild(build)
                .setHwRevision(revision)
                .setTrackerId(trackerId)
                .saveTrackerConfig()
                .setConfigureInProgress(true)
                .save();

        return tracker;
    }
}
