package com.lanvalio.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Task Processing for CloudProfiles object and their status
 */
final class CloudProfileTask extends Handler {
    private static final String DTAG = "CloudProfileTask";

    // Message handler id
    private static final int MSG_PROFILES_LOAD = 0;
    /**
     * Ids only need to be distinct within this handler; removeMessages(MSG_DEVICE_REGISTER)
     * depends on that.
     */
    private static final int MSG_PROFILES_FETCH = 1;
    private static final int MSG_PROFILES_UPDATE = 2;
    private static final int MSG_PROFILE_CREATED = 3;
    private static final int MSG_PROFILE_UPDATE = 4;
    private static final int MSG_PROFILE_UPDATED = 5;
    private static final int MSG_PROFILE_LOG_SEND = 6;

    // Device Register and Unregister
    private static final int MSG_DEVICE_REGISTER = 50;
    private static final int MSG_DEVICE_PROVISIONING_FETCH = 51;
    private static final int MSG_DEVICE_PROVISIONING_UPDATE = 52;
    private static final int MSG_DEVICE_UNREGISTER = 53;
    private static final int MSG_DEVICE_REGISTERED = 54;
    private static final int MSG_DEVICE_UNREGISTERED = 55;

    // Log file name in zip format
    private static final String ZIPNAME = "logs.zip";

    /**
     * Directory where logs.zip is built before upload.
     */
    private final String mFilesDir;

    // Cloud Profile list fetch request current operation
    private CloudProfilesReq mProfilesFetchReq = null;

    // Cloud Device register current operation
    private CloudDeviceRegisterReq mRegisterDeviceReq = null;

    // Support event handlers
    private final CloudSettings mCloudSettings;
    private final CloudProfiles mCloudProfiles;
    private final CloudProfileEventDispatcher mDispatcher;

    /**
     * handleMessage runs on the given looper's thread. The post* methods may be called from any
     * thread; they only validate and enqueue.
     */
    CloudProfileTask(Looper looper,
                     CloudProfileEventDispatcher dispatcher, CloudProfiles cloudProfiles,
                     CloudSettings cloudSettings, String getFilesDir) {
        super(looper);
        mFilesDir = getFilesDir;
        mDispatcher = dispatcher;
        mCloudProfiles = cloudProfiles;
        mCloudSettings = cloudSettings;
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown ids are ignored. Each cast must match the obj type enqueued by the matching post
        // method.
        switch (msg.what) {
            // Cloud Profile request for network fetching
            case MSG_PROFILES_LOAD:
                onProfilesLoad();
                break;
            case MSG_PROFILES_FETCH:
                onProfilesFetch((ProfilesFetchData) msg.obj);
                break;
            case MSG_PROFILES_UPDATE:
                // Unchecked cast; only postProfilesUpdate enqueues this id, with a
                // List<CloudProfile>.
                onProfilesUpdate((List<CloudProfile>) msg.obj);
                break;
            case MSG_PROFILE_CREATED:
                onProfileCreated((CloudProfile) msg.obj);
                break;
            case MSG_PROFILE_UPDATE:
                onProfileUpdate((CloudProfile) msg.obj);
                break;
            case MSG_PROFILE_UPDATED:
                onProfileUpdated((CloudProfile) msg.obj);
                break;
            case MSG_PROFILE_LOG_SEND:
                onSendDefaultProfileLog((CloudProfile) msg.obj);
                break;

            // Cloud Device provisioning / registration requests
            case MSG_DEVICE_REGISTER:
                onDeviceRegister((DeviceRegisterData) msg.obj);
                break;
            case MSG_DEVICE_UNREGISTER:
                onDeviceUnregister((CloudProfile) msg.obj);
                break;
            case MSG_DEVICE_REGISTERED:
                onDeviceRegistered((DeviceRegisterData) msg.obj);
                break;
            case MSG_DEVICE_UNREGISTERED:
                onDeviceUnregistered((CloudProfile) msg.obj);
                break;
            case MSG_DEVICE_PROVISIONING_FETCH:
                onDeviceProvisioningFetch();
                break;
            case MSG_DEVICE_PROVISIONING_UPDATE:
                onDeviceProvisioningUpdate((CloudDeviceProvisioning)msg.obj);
                break;
        }
    }

    /**
     * Submit message to indicate a new profile has been created
     */
    void postProfileCreated(CloudProfile cloudProfile) {
        sendMessage(obtainMessage(MSG_PROFILE_CREATED, cloudProfile));
    }

    /**
     * Submit message to update a specific profile on the cloud
     */
    boolean postProfileUpdate(CloudProfile profile) {
        // Check pre-conditions
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.i(DTAG, "Invalid Cloud credentials");
            return false;
        }
        // Evaluated first so the null check below never dereferences a null profile.
        final String name = (profile == null? null : profile.getName());
        if ((profile == null) || (name== null) || name.isEmpty()) {
            Log.i(DTAG, "Invalid " + profile);
            return false;
        }

        // Make sure this Profile is part of our collection of profile
        if (!mCloudProfiles.contains(profile)) {
            Log.i(DTAG, "Request to update unknown Profile: " + profile);
            return false;
        }

        // All pre-conditions met, submit request
        sendMessage(obtainMessage(MSG_PROFILE_UPDATE, profile));
        // True only means the request was queued. onProfileUpdate checks again, since credentials
        // or the collection may change before the message runs.
        return true;
    }

    /**
     * Submit message to indicate an existing profile has been updated
     */
    void postProfiledUpdated(CloudProfile cloudProfile) {
        sendMessage(obtainMessage(MSG_PROFILE_UPDATED, cloudProfile));
    }

    /**
     * Submit message to update our profile list with the provided list of profile
     */
    void postProfilesUpdate(List<CloudProfile> profiles) {
        sendMessage(obtainMessage(MSG_PROFILES_UPDATE, profiles));
    }

    /**
     * Submit message to load existing profile from cache
     */
    void postProfilesLoad() {
        sendEmptyMessage(MSG_PROFILES_LOAD);
    }

    /**
     *  Submit request to fetch a specific Profile User list from the cloud
     */
    boolean postProfilesFetch(String user, String password) {
        // Validate our pre-conditions
        if ((user == null) || user.isEmpty()) {
            Log.e(DTAG, "Request to fetch profiles while username is invalid");
            return false;
        }
        if ((password == null) || password.isEmpty()) {
            Log.e(DTAG, "Request to fetch profiles while password is invalid");
            return false;
        }
        // Credentials travel with the message rather than coming from settings, so a fetch can use
        // credentials other than the stored ones.
        sendMessage(obtainMessage(MSG_PROFILES_FETCH, new ProfilesFetchData(user, password)));
        return true;
    }

    /**
     *  Cancel pending profile fetch request
     */
    synchronized void cancelProfilesFetch() {
        Log.i(DTAG, "Request to cancel profiles fetching...");
        // The field is not cleared; isProfilesFetchPending relies on the request's own isPending.
        if (mProfilesFetchReq != null)
            mProfilesFetchReq.cancel();
    }

    /**
     * Indicate if a request to fetch list of cloud profiles is pending or not
     */
    boolean isProfilesFetchPending() {
        // False when no fetch has ever been started.
        return ((mProfilesFetchReq != null) && mProfilesFetchReq.isPending());
    }

    /**
     *  Submit a request to perform cloud device registration
     */
    boolean postDeviceRegister(Context context, CloudProfile profile,
                               String pushId, long delay) {
        // Validate our pre-conditions
        if ((profile == null) || !mCloudProfiles.contains(profile)) {
            Log.e(DTAG, "Trying to register Device for unknown profile " + profile);
            return false;
        }
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return false;
        }

        // Submit message to handle profile register request...
        removeMessages(MSG_DEVICE_REGISTER);
        // Any queued, not yet run register is dropped, so only the latest request runs after its
        // delay in milliseconds. One already running is cancelled in onDeviceRegister.
        sendMessageDelayed(obtainMessage(MSG_DEVICE_REGISTER,
                new DeviceRegisterData(context, profile, pushId)), delay);
        return true;
    }

    /**
     * Submit message to mark this device as currently registered with the cloud
     */
    void postDeviceRegistered(CloudProfile profile, CloudDevice cloudDevice) {
        // This form carries the registered device instead of a context and push id.
        sendMessage(obtainMessage(MSG_DEVICE_REGISTERED,
                    new DeviceRegisterData(profile, cloudDevice)));
    }

    /*
     *  Submit a request to perform cloud device unregistration
     */
    boolean postDeviceUnregister(CloudProfile profile) {
        // Validate our pre-conditions
        if ((profile == null) || !mCloudProfiles.contains(profile)) {
            Log.e(DTAG, "Trying to unregister Device for unknown profile " + profile);
            return false;
        }
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return false;
        }

        // Submit message to handle profile unregister request...
        sendMessage(obtainMessage(MSG_DEVICE_UNREGISTER, profile));
        return true;
    }

    /**
     * Submit message to mark this device as currently NOT registered with the cloud
     */
    void postDeviceUnregistered(CloudProfile profile) {
        sendMessage(obtainMessage(MSG_DEVICE_UNREGISTERED, profile));
    }

    /**
     * Indicate if a device register request for this profile is pending or not
     */
    synchronized boolean isDeviceRegisterPending(CloudProfile profile) {
        // False when no register request has been created yet.
        return ((mRegisterDeviceReq != null) && mRegisterDeviceReq.isPending(profile));
    }

    /**
     * Submit request to retrieve device provisioning information
     */
    boolean postProvisioningFetch() {
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.e(DTAG, "Invalid Cloud credentials");
            return false;
        }

        sendMessage(obtainMessage(MSG_DEVICE_PROVISIONING_FETCH));
        return true;
    }

    /**
     * Submit request to update current device provisioning information.
     */
    void postDeviceProvisioningUpdate(CloudDeviceProvisioning config) {
        sendMessage(obtainMessage(MSG_DEVICE_PROVISIONING_UPDATE, config));
    }

    /**
     * Send the log file corresponding to default profile to cloud
     */
    boolean postSendDefaultProfileLog() {
        final CloudProfile profile = mCloudProfiles.getDefaultProfile();
        // The default profile is captured now and sent with its positive device id. A later change
        // of default does not affect this send.
        if ((profile == null) || (profile.getDeviceId() <= 0)) {
            Log.e(DTAG, "Invalid default profile " + profile);
            return false;
        }
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.w(DTAG, "Invalid cloud credentials");
            return false;
        }

        sendMessage(obtainMessage(MSG_PROFILE_LOG_SEND, profile));
        return true;
    }

    /**
     * Track successfully create profile to our internal list
     */
    private void onProfileCreated(CloudProfile cloudProfile) {
        Log.i(DTAG, "Created " + cloudProfile);
        // Added to the collection before the acknowledgment, so listeners see it already present.
        mCloudProfiles.addProfile(cloudProfile);
        mDispatcher.postProfileCreatedAck(cloudProfile);
    }

    /**
     * Submit update of an existing profile to remote cloud
     */
    private void onProfileUpdate(CloudProfile cloudProfile) {
        // Check preconditions
        if (!mCloudSettings.haveCloudCredentials()) {
            Log.i(DTAG, "Invalid Cloud credentials");
            return;
        }

        // Validate that this is an existing profile
        if (!mCloudProfiles.contains(cloudProfile)) {
            Log.i(DTAG, "Skip update - unknown profile: " + cloudProfile);
            return;
        }

        // Proceed to update request
        new CloudProfileCreateReq(mCloudSettings, mDispatcher, cloudProfile, true).send();
    }

    /**
     * Acknowledge a successful profile update
     */
    private void onProfileUpdated(CloudProfile cloudProfile) {
        // Broadcast acknowledgment
        mDispatcher.postProfileUpdatedAck(cloudProfile);
    }

    /**
     * Load cached profiles
     */
    synchronized void onProfilesLoad() {
        // Not private, so it can run off the looper thread as well as from a message; it is
        // synchronized for that reason.
        if (!mCloudSettings.isCloudUsernameValid()) {
            Log.w(DTAG, "Request to load cached profiles while user name is invalid");
            return;
        }

        // Load preferred user cached profiles
        final List<CloudProfile> profiles =
                CloudProfile.listAll(mCloudSettings.getCloudUsername());
        // listAll's result is used without a null check.
        Log.i(DTAG, "Cached CloudProfile SZ: " + profiles.size());
        mCloudProfiles.setProfiles(profiles);

        // Check our default cached profile
        final CloudProfile defaultProfile = mCloudProfiles.getDefaultProfile();

        // Broadcast acknowledgment
        Log.i(DTAG, "Default from cache: " + defaultProfile);
        // Posted even when there is no default profile, with null.
        mDispatcher.postDefaultProfileChanged(defaultProfile);
    }

    /**
     * Process request to fetch all profile for a specific Group
     */
    private void onProfilesFetch(ProfilesFetchData data) {
        Log.i(DTAG, "Request Profiles fetch for group: " + data.getUser());

        // Create new fetch request - abort current one if necessary
        if (mProfilesFetchReq != null)
            mProfilesFetchReq.cancel();
        // The previous fetch is cancelled first so only one fetch request is tracked at a time.
        mProfilesFetchReq = new CloudProfilesReq(mCloudSettings, mDispatcher)
                .setCredentials(data.getUser(), data.getPassword()).send();
    }

    /**
     * Replace current profile list with the provided one
     */
    private void onProfilesUpdate(List<CloudProfile> profiles) {
        mCloudProfiles.setProfiles(profiles);
        mDispatcher.postProfilesListUpdated();
    }

    /**
     * Proceed with cloud device registration request
     */
    private void onDeviceRegister(DeviceRegisterData data) {
        final CloudProfile profile = data.getProfile();
        final Context context = data.getContext();
        final String pushId = data.getPushId();

        // Cancel current register task if any in progress
        if (mRegisterDeviceReq != null)
            mRegisterDeviceReq.cancel();

        // Set up our SIP display name if not already set-up
        final String sipName = profile.getSIPDisplayName();
        // The display name is set to the device model and saved before the reg info is built,
        // because the info reads getSIPDisplayName.
        if ((sipName == null) || sipName.isEmpty()) {
            profile.setSIPDisplayName(CloudDeviceRegInfo.getModel());
            profile.save();
        }

        // Create a new request to register this device now
        final CloudDevice currentDevice = CloudDevice.getCached();
        // A null cached device is logged as a NEW registration, otherwise as an UPDATE.
        final CloudDeviceRegInfo info = new CloudDeviceRegInfo(context, mCloudSettings,
                profile.getSIPDisplayName(), pushId);
        mRegisterDeviceReq = new CloudDeviceRegisterReq(mCloudSettings, mDispatcher, profile,
                currentDevice, info);

        // Dump register info
        Log.i(DTAG, "Cloud Device register " + (currentDevice == null? "NEW" : "UPDATE")
                + " Info: " + GsonUtils.mGsonPretty.toJson(info));

        // Kept in mRegisterDeviceReq so a later register can cancel it and isDeviceRegisterPending
        // can query it.
        mRegisterDeviceReq.send();
    }

    /**
     * Proceed with cloud device unregistration request
     */
    private void onDeviceUnregister(final CloudProfile profile) {
        // Proceed with device unregister request
        new CloudDeviceUnregisterReq(mCloudSettings, mDispatcher, profile).send();
    }

    /**
     * Mark this device as currently registered with the cloud
     */
    private void onDeviceRegistered(DeviceRegisterData data) {
        final CloudDevice device = data.getDevice();

        // Inject device to our default profile ONLY
        final CloudProfile profile = data.getProfile();
        // Only the default profile receives the device. Other profiles are still acknowledged
        // below.
        if (profile.equals(mCloudProfiles.getDefaultProfile()))
            mCloudProfiles.setDefaultDevice(device);

        // Acknowledge registration
        mDispatcher.postDeviceRegisteredAck(device);
    }

    /**
     * Mark this device as currently NOT registered with the cloud
     */
    private void onDeviceUnregistered(final CloudProfile profile) {
        // Now unregister device from internal device registry
        if (profile.equals(mCloudProfiles.getDefaultProfile()))
            mCloudProfiles.setDefaultDevice(null);

        // Acknowledge unregistration
        mDispatcher.postDeviceUnregisteredAck(profile);
    }

    /**
     * Fetch provisioning information from the cloud for the currently cached device
     */
    private void onDeviceProvisioningFetch() {
        // Check if we currently have a valid device
        final CloudDevice device = CloudDevice.getCached();
        // Provisioning is keyed by the cached device id, so nothing is fetched before a
        // registration.
        if (device == null) {
            Log.e(DTAG, "Device not yet registered - skip provisioning fetch...");
            return;
        }

        // Allocate a new request to update our Device provisioning information
        new CloudDeviceProvReq(mCloudSettings, mDispatcher, device.getDeviceId()).send();
    }

    /**
     * Right now simply dump your new provisioning data
     */
    private void onDeviceProvisioningUpdate(CloudDeviceProvisioning deviceConfig) {
        // Gather all our configuration at once
        String cloudUrl;
        // deviceConfig must be non-null; each sub-config may be null and is checked before use.
        CloudDeviceWAMPConfig wampConfig = deviceConfig.getWampConfig();
        CloudDeviceWEBConfig webConfig = deviceConfig.getWEPConfig();
        CloudDeviceAPPConfig appConfig = deviceConfig.getAPPConfig();

        // Locate the current unique target for our cloud Device
        cloudUrl = ((webConfig == null)? null : webConfig.getUrl());
        if ((cloudUrl != null) && !cloudUrl.isEmpty())
            Log.i(DTAG, "PROV Cloud url: " + cloudUrl);

        // Compose our wamp URL and dump it
        if ((wampConfig != null) && (wampConfig.getHost() != null)) {
            final String host = wampConfig.getHost();
            final String port = wampConfig.getPort();
            cloudUrl = ((port != null) && !port.isEmpty()?
                    String.format(Locale.US, "ws://%s:%s", host, port) :
                    String.format(Locale.US, "ws://%s", host));
            // These URLs are only logged; nothing is stored.
            Log.i(DTAG, "PROV WAMP url: " + cloudUrl);
        }

        // Dump our APP configuration as well
        if (appConfig != null)
            Log.i(DTAG, "PROV APP telephony keyboard: " + appConfig.hasTelephonyKeyboard());
    }

    /**
     * Proceed to send our default profile log if pre-conditions have been met
     */
    private void onSendDefaultProfileLog(CloudProfile profile) {
        // Allocate a new log sender that shall remain alive until our I/O task has completed
        final long deviceID = profile.getDeviceId();
        // Zipping and file I/O run on a new thread so the looper is not blocked. Each call starts
        // its own thread.
        final LogSender sender = new LogSender(mFilesDir, deviceID, mDispatcher, mCloudSettings);
        new Thread(sender).start();
    }

    /**
     * Regroup all log files in a compressed zip format to be send to cloud
     * for analysis.
     */
    private static class LogSender implements Runnable {
        /**
         * Static, so it holds no reference to the handler.
         */
        private final String mFilesDir;
        private final long mDeviceID;
        private final CloudSettings mSettings;
        private final CloudProfileEventDispatcher mDispatcher;

        LogSender(String getFilesDir, long deviceId,
                  CloudProfileEventDispatcher dispatcher, CloudSettings settings) {
            mFilesDir = getFilesDir;
            mDeviceID = deviceId;
            mSettings = settings;
            mDispatcher = dispatcher;
        }

        @Override
        public void run() {
            // Remove any existing zip log file first
            File zipFile = new File(mFilesDir, ZIPNAME);
            // The delete result is ignored; FileOutputStream below truncates an existing file
            // anyway.
            if (zipFile.exists())
                //noinspection ResultOfMethodCallIgnored
                zipFile.delete();
            FileOutputStream streamWriter;
            try {
                 streamWriter = new FileOutputStream(zipFile);
            } catch (FileNotFoundException e) {
                Log.e(DTAG, "Unable to create output stream log file", e);
                return;
            }

            // Archive the whole logging directory under one file
            ZipOutputStream writerStream = new ZipOutputStream(streamWriter);
            File dir = new File(GenericSettingsManager.LOGDIR);
            // listFiles returns null when LOGDIR is missing or unreadable, which leaves the
            // archive with no entries.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Try adding current file to zip this one
                    final String fileName = file.getName();
                    ZipEntry entry = new ZipEntry(fileName);
                    // The whole file is read into memory; the buffer is sized from the file's
                    // length at this moment.
                    final byte[] buffer = new byte[(int) file.length()];
                    try {
                        FileInputStream in = new FileInputStream(file);
                        in.read(buffer);
                        in.close();
                        // The entry is added only after the read succeeds, so an unreadable file
                        // is skipped and the others are still archived.
                        writerStream.putNextEntry(entry);
                        writerStream.write(buffer);
                        writerStream.closeEntry();
                    } catch (IOException e) {
                        Log.e(DTAG, "Exception while collecting log files", e);
                    }
                }
            }

            // All files should have been collected, close now our zip archive
            try {
                // Closing writes the zip's central directory; the file is not a complete archive
                // until this succeeds.
                writerStream.close();
            } catch (IOException e) {
                Log.e(DTAG, "Unable to close created zip log file", e);
                // If the close fails, nothing is sent.
                return;
            }

            // Send now this file to cloud if file exists and not empty
            if (zipFile.exists() && (zipFile.length() > 0))
                new CloudDeviceLogSendReq(mSettings, mDispatcher, zipFile, mDeviceID).send();
            else
                Log.i(DTAG, "No log file to send");
        }
    }
}
