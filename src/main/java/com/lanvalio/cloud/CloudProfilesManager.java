package com.lanvalio.cloud;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;

/**
 * This class provides a single facade class to handle all triby cloud requests associated
 * with Profiles.
 * <p>
 * It is a static class where reference shall be initialized once by a control component.
 * </p>
 */
public final class CloudProfilesManager {

    private static final String DTAG = "CloudProfilesManager";

    /**
     * Private, so getInstance is the only way to build the facade.
     */
    private CloudProfilesManager(Context context, CloudSettings cloudSettings, String caller) {
        init(context, cloudSettings, caller);
    }

    private void init(Context context, CloudSettings cloudSettings, String caller) {
        Log.i(DTAG, "Initializing from " + caller + " ...");
        // The application context is kept, so this long-lived singleton holds no shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mCloudSettings = cloudSettings;

        NetworkController nc = NetworkController.getInstance(mContext);
        // mDispatcher is static and built when the class loads, so it already exists when the
        // cache and task are created.
        mCloudProfiles = new CloudProfiles(mDispatcher, mCloudSettings, nc);

        // The thread must be started before getLooper is called, because getLooper returns null
        // for an unstarted HandlerThread.
        HandlerThread cPTT = new HandlerThread("CloudProfilesManager-CloudProfileTask");
        cPTT.start();

        mCloudProfileTask = new CloudProfileTask(cPTT.getLooper(), mDispatcher, mCloudProfiles,
                mCloudSettings,
                mContext.getFilesDir().getAbsolutePath());
        // The dispatcher is static, so this wiring ties it to the task, cache and settings of
        // whichever instance was built.
        mDispatcher.setCloudSettings(cloudSettings).
                setCloudProfileTask(mCloudProfileTask).
                setCloudProfiles(mCloudProfiles);

        final CloudDB db = CloudDB.getInstance(mContext);
        // A db structure change selects a different load path below.
        boolean dbNeedsWipe = db.hasStructureChanges();

        if (mCloudSettings.haveCloudCredentials()) {
            // After a structure change the load is called directly, not posted, so it runs on the
            // thread calling init.
            if (dbNeedsWipe) {
                mCloudProfileTask.onProfilesLoad();
            } else {
                mCloudProfileTask.postProfilesLoad();
            }
        } else {
            // Without credentials nothing is loaded. The cache stays empty until a later fetch
            // fills it.
            Log.i(DTAG, "Invalid cloud credentials - Skipping profiles cache load");
        }
        Log.i(DTAG, "Init from " + caller + " end!");
    }

    private Context mContext;
    private static CloudProfilesManager instance;

    private CloudProfiles mCloudProfiles = null;
    private CloudProfileTask mCloudProfileTask = null;
    private CloudSettings mCloudSettings;

    /**
     * Built with the main looper and shared by every instance, so listeners can register before
     * getInstance is ever called.
     */
    private static CloudProfileEventDispatcher mDispatcher =
            new CloudProfileEventDispatcher(Looper.getMainLooper());

    /**
     * Provide the single Facade instance.
     *
     * @param context     application context
     * @param settings    application settings
     */
    public static CloudProfilesManager getInstance(Context context, CloudSettings settings) {

        // Only the first call's context and settings are used. Later arguments are ignored.
        if (instance == null) {
            instance = new CloudProfilesManager(context, settings, Log.getCaller());
        }
        return instance;
    }

    /**
     * Provides Profiles collection used and managed by Profiles facade.
     *
     * @return the current loaded cloudProfiles
     */
    public CloudProfiles getProfiles() {
        return mCloudProfiles;
    }

    /**
     * Provide the first cached profile with this name.
     *
     * @param name owner name of the cloudProfile.
     * @return the cloudProfile found or null
     */
    public CloudProfile getProfileByName(String name) {
        return mCloudProfiles.getProfileByName(name);
    }

    /**
     * Provide the first cached profile with this profileId.
     *
     * @param profileId Triby cloud server generated db property.
     * @return the cloudProfile found or null
     */
    public CloudProfile getProfileById(long profileId) {
        return mCloudProfiles.getProfileById(profileId);
    }

    /**
     * Helper that sets the application default profile.
     *
     * @param profile the selected one to use by the application.
     */
    public synchronized void setDefaultProfile(CloudProfile profile) {
        mCloudProfiles.setDefaultProfile(profile);
    }

    /**
     * Allow retrieval of the current default Profile.
     *
     * @return the default user Profile
     */
    public CloudProfile getDefaultProfile() {
        return mCloudProfiles.getDefaultProfile();
    }

    /**
     * Helper to determine if a default profile is set.
     *
     * @return true if a default profile is set, false otherwise
     */
    public boolean hasDefaultProfile() {
        return mCloudProfiles.getDefaultProfile() != null;
    }

    /**
     * Provide current default device associated with default cloudProfile!
     *
     * @return default device
     */
    public CloudDevice getDefaultDevice() {
        return mCloudProfiles.getDefaultDevice();
    }

    /**
     * Request a fetch of servers cloud devices provisioning options.
     * No cloud credentials are checked here.
     *
     * @return success or failure
     */
    public boolean fetchProvisioning() {
        Log.i(DTAG, "Request to fetch provisioning...");

        // Unlike the user-options and group-settings requests, this posts without checking
        // credentials.
        return mCloudProfileTask.postProvisioningFetch();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                              Event Listeners
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Registers a Group event listener.
     *
     * @param eventListener group look up listener
     * @see com.lanvalio.cloud.CloudGroupEventListener
     */
    public static void registerGroupEventListener(CloudGroupEventListener eventListener) {
        Log.i(DTAG, "Registering Group event listener: " + eventListener);
        // All register and unregister methods below pass through to the one static dispatcher, so
        // they work before any instance exists.
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers a Group event listener.
     *
     * @param eventListener group look up listener
     * @see com.lanvalio.cloud.CloudGroupEventListener
     */
    public static void unregisterGroupEventListener(CloudGroupEventListener eventListener) {
        Log.i(DTAG, "Un-Registering Group event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers an event listener to the profile event callbacks offered by this manager.
     *
     * @param eventListener the handler for all manager callbacks
     * @see com.lanvalio.cloud.CloudProfilesEventListener
     */
    public static void registerProfilesEventListener(CloudProfilesEventListener eventListener) {
        Log.i(DTAG, "Registering Profiles event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers an event listener.
     *
     * @param eventListener the handler for all manager callbacks
     * @see com.lanvalio.cloud.CloudProfilesEventListener
     */
    public static void unregisterProfilesEventListener(CloudProfilesEventListener eventListener) {
        Log.i(DTAG, "Un-Registering Profiles event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers event listener for account profiles creation.
     *
     * @see com.lanvalio.cloud.CloudProfilesManager#createProfile(com.lanvalio.cloud.CloudProfile)
     */
    public static void registerProfileCreateEventListener(CloudProfileCreateListener
                                                                  eventListener) {
        Log.i(DTAG, "Registering Profiles create event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers profile event creation listener.
     *
     * @param eventListener create listener
     * @see com.lanvalio.cloud.CloudProfilesManager#createProfile(com.lanvalio.cloud.CloudProfile)
     */
    public static void unregisterProfileCreateEventListener(CloudProfileCreateListener
                                                                    eventListener) {
        Log.i(DTAG, "Un-Registering Profiles create event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers event listener for account profiles update.
     *
     * @see com.lanvalio.cloud.CloudProfilesManager#sendProfileUpdate(com.lanvalio.cloud.CloudProfile)
     */
    public static void registerProfileUpdateListener(CloudProfileUpdateListener eventListener) {
        Log.i(DTAG, "Registering Profiles update event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers profile event update listener.
     *
     * @param eventListener update listener
     * @see CloudProfilesManager#sendProfileUpdate(com.lanvalio.cloud.CloudProfile)
     */
    public static void unregisterProfileUpdateListener(CloudProfileUpdateListener eventListener) {
        Log.i(DTAG, "Un-Registering Profiles update event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers profiles fetch event listener requests.
     *
     * @param eventListener profile fetch event listener callback.
     */
    public static void registerProfilesFetchListener(CloudProfilesFetchListener eventListener) {
        Log.i(DTAG, "Registering Profiles fetch event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers event listener Profiles fetch callbacks.
     *
     * @param eventListener profile fetch event listener callback to unregister.
     */
    public static void unregisterProfilesFetchListener(CloudProfilesFetchListener eventListener) {
        Log.i(DTAG, "Un-Registering Profiles fetch event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers DefaultProfile event callback listener.
     *
     * @param eventListener default profile listener
     * @see com.lanvalio.cloud.CloudProfileDefaultListener
     */
    public static void registerDefaultProfileListener(CloudProfileDefaultListener eventListener) {
        Log.i(DTAG, "Registering DefaultProfile event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Registers DefaultProfile event callback listener.
     *
     * @param eventListener default profile listener
     * @see com.lanvalio.cloud.CloudProfileDefaultListener
     */
    public static void unregisterDefaultProfileListener(CloudProfileDefaultListener eventListener) {
        Log.i(DTAG, "Un-Registering DefaultProfile event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers a CloudProfile delete event listener.
     *
     * @param eventListener delete event callback listener
     * @see com.lanvalio.cloud.CloudProfileDeleteListener
     */
    public static void registerProfileDeleteListener(CloudProfileDeleteListener eventListener) {
        Log.i(DTAG, "Registering Profile delete event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Un-Register a CloudProfile delete event listener.
     *
     * @param eventListener the registered delete event callback listener
     * @see com.lanvalio.cloud.CloudProfileDeleteListener
     */
    public static void unregisterProfileDeleteListener(CloudProfileDeleteListener eventListener) {
        Log.i(DTAG, "Un-Registering Profile delete event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers an event listener used when performing device(s) operations.
     *
     * @param eventListener user custom device call event handler
     */
    public static void registerDeviceEventListener(CloudDeviceEventListener eventListener) {
        Log.i(DTAG, "Register devices event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Unregister an event listener used to handle any event on all devices operations.
     *
     * @param eventListener user custom device call event handler
     */
    public static void unregisterDeviceEventListener(CloudDeviceEventListener eventListener) {
        Log.i(DTAG, "Un-Register devices event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers an event listener for device REGISTER event.
     *
     * @param eventListener user custom event handler
     */
    public static void registerDeviceRegisterListener(CloudDeviceRegisterListener eventListener) {
        Log.i(DTAG, "Register cloud devices REGISTER event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Unregisters an event listener for device REGISTER event.
     *
     * @param eventListener user custom event handler
     */
    public static void unregisterDeviceRegisterListener(CloudDeviceRegisterListener eventListener) {
        Log.i(DTAG, "Un-Register cloud devices UNREGISTER event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Registers an event listener for cloud provisioning event.
     *
     * @param eventListener user custom event handler
     */
    public static void registerProvisioningListener(CloudProvisioningListener eventListener) {
        Log.i(DTAG, "Register cloud provisioning event listener: " + eventListener);
        mDispatcher.register(eventListener);
    }

    /**
     * Unregisters an event listener for cloud provisioning event.
     *
     * @param eventListener user custom event handler
     * @see CloudProvisioningListener
     */
    public static void unregisterProvisioningListener(CloudProvisioningListener eventListener) {
        Log.i(DTAG, "Un-Register cloud provisioning event listener: " + eventListener);
        mDispatcher.unregister(eventListener);
    }

    /**
     * Checks whether a cloud account group exists.
     *
     * @param group    group to check
     * @return success if a valid group was provided and a request was send
     * @see com.lanvalio.cloud.CloudGroupEventListener
     */
    public boolean sendCheckGroup(String group) {
        Log.i(DTAG, "Request to check if group exists: " + group);
        // Only emptiness is checked, so a blank but non-empty group is sent. No credentials are
        // checked here either.
        if (group.isEmpty()) {
            Log.i(DTAG, "Invalid group supplied");
            return false;
        }

        new CloudGroupCheckReq(mCloudSettings, mDispatcher, group).send();
        return true;
    }

    /**
     * Creates a new cloud account group.
     *
     * @param group    new group requested
     * @param password group account password
     * @return success if a valid group was provided and a request was send
     * @see com.lanvalio.cloud.CloudGroupEventListener
     */
    public boolean createGroup(String group, String password) {

        if (group.isEmpty()) {
            Log.i(DTAG, "Invalid group supplied");
            return false;
        }

        // Both group and password must be non-empty before the request is built.
        if (password.isEmpty()) {
            Log.i(DTAG, "Invalid password supplied");
            return false;
        }
        new CloudGroupCreateReq(mCloudSettings, mDispatcher, group, password).send();
        return true;
    }

    /**
     * Updates group settings at remote cloud account.
     *
     * @param settings the one to update and post
     * @return success if posted otherwise false
     * @see com.lanvalio.cloud.CloudGroupEventListener
     */
    public boolean updateGroupSettings(CloudUserSettings settings) {
        if (settings == null) {
            Log.w(DTAG, "Null settings provided");
            return false;
        }

        // Null settings are rejected before credentials, so null returns false even with valid
        // credentials.
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.i(DTAG, "Invalid credentials!!");
            return false;
        }

        new CloudUserSettingsUpdateReq(mCloudSettings, mDispatcher, settings).send();
        return true;
    }

    /**
     * Request a fetch of user options from server.
     * REQUIRES: CLOUD CREDENTIALS
     *
     * @return success or failure
     */
    public boolean fetchUserOptions() {
        Log.i(DTAG, "Request to fetch user settings...");

        if (!mCloudSettings.haveCloudCredentials()) {
            Log.i(DTAG, "Invalid credentials!!");
            return false;
        }

        new CloudUserOptionsReq(mCloudSettings, mDispatcher).send();
        return true;
    }

    /**
     * Create new cloudProfile for a cloud server account
     * REQUIRES: CLOUD CREDENTIALS
     *
     * @param profile new cloudProfile to be added to server
     * @return true if the create request was sent otherwise false
     */
    public boolean createProfile(CloudProfile profile) {
        Log.i(DTAG, "Request to create cloudProfile: " + profile);

        // We need credentials... Make sure to validate at UI...
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.i(DTAG, "Invalid Cloud credentials");
            return false;
        }

        // The name is read only for a non-null profile, so the combined check below never
        // dereferences null.
        String name = profile == null ? null : profile.getName();

        // A null profile, null name or empty name is rejected without a request being sent.
        if (profile == null || name == null || name.isEmpty()) {
            Log.i(DTAG, "Invalid CloudProfile: " + profile);
            return false;
        }

        new CloudProfileCreateReq(mCloudSettings, mDispatcher, profile, false).send();
        return true;
    }

    /**
     * Supply an updated profile to give to cloud account server.
     * Use provided update listeners for validation process.
     *
     * @param profile a pre-created cloudProfile with required user description(s)
     * @return true if the update was queued otherwise false
     * @see CloudProfilesEventListener
     */
    public boolean sendProfileUpdate(CloudProfile profile) {
        Log.i(DTAG, "Request to update " + profile);

        // No credential or null check happens here. The result is whatever the task reports for
        // queuing.
        return mCloudProfileTask.postProfileUpdate(profile);
    }

    /**
     * Send a request for profiles associated with username.
     *
     * @param username user name associated with desired list of profiles
     * @param password associated with Triby cloud account
     * @return success or failure
     */
    public boolean sendProfilesFetch(String username, String password) {

        // No credential check here. The given username and password are handed to the task.
        return mCloudProfileTask.postProfilesFetch(username, password);
    }

    /**
     * Make sure an action is ongoing or queued.
     *
     * @return true if fetching of profiles is pending on queue
     */
    public boolean isProfilesFetchPending() {

        return mCloudProfileTask.isProfilesFetchPending();
    }

    /**
     * Sends a request to register device for given profile.
     *
     * @param profileId device will be added to this profile
     * @param deviceId  the device id to use
     * @return true if sent otherwise false
     */
    public synchronized boolean sendDeviceRegister(CloudProfile profileId, long deviceId) {

        // The device name is always null in this variant. The deviceId is passed through as given.
        return mCloudProfileTask.postDeviceRegister(mContext, profileId, null, deviceId);
    }

    /**
     * Sends a request to register device for given profile.
     *
     * @param profile the owner profile
     * @return true if sent otherwise false
     */
    public synchronized boolean sendDeviceRegister(CloudProfile profile) {

        // Both device name and device id are left unset, as null and 0.
        return mCloudProfileTask.postDeviceRegister(mContext, profile, null, 0 );
    }

    /**
     * Sends a request to register device for given profile.
     *
     * @param profile    device will be added to this profile
     * @param deviceName the name reference to use
     * @return true if sent otherwise false
     */
    public synchronized boolean sendDeviceRegister(CloudProfile profile, String deviceName) {

        // The device id is 0 here, and only the name is supplied.
        return mCloudProfileTask.postDeviceRegister(mContext, profile, deviceName, 0);
    }

    /**
     * Request a device removal.
     *
     * @param profile device will be removed from this profile
     * @return true if sent otherwise false
     */
    public boolean sendDeviceUnregister(CloudProfile profile) {

        return mCloudProfileTask.postDeviceUnregister(profile);
    }

    /**
     * Make sure an action is ongoing or queued.
     *
     * @param cloudProfile the owner profile
     * @return true if device register is pending on queue
     */
    public boolean isDeviceRegisterPending(CloudProfile cloudProfile) {

        return mCloudProfileTask.isDeviceRegisterPending(cloudProfile);
    }

    /**
     * Request a default profile log submission to server.
     *
     * @return true if queued otherwise send failed
     */
    public boolean sendDefaultProfileLog() {
        return mCloudProfileTask.postSendDefaultProfileLog();
    }

    /**
     * Helper to logout by clearing cached profiles, devices, pending events and the cloud password.
     */
    public synchronized void logout() {
        // Local device and profile rows are deleted first. The pending fetch is then cancelled,
        // since its parse step writes profiles back to the db.
        CloudDevice.deleteAll();
        CloudProfile.deleteAll();
        mCloudProfileTask.cancelProfilesFetch();
        // This posts a null event only when a default existed. clearAllEvents then runs right
        // after it.
        mCloudProfiles.resetDefaultProfile();

        mDispatcher.clearAllEvents();

        // Only the password is blanked. The username stays in the settings.
        mCloudSettings.setCloudPassword( "" );

        // Posted after clearAllEvents, so listeners always get one null default change on logout,
        // even when no default was set.
        mDispatcher.postDefaultProfileChanged(null);
    }
}
