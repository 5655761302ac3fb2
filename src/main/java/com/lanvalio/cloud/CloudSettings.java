/*
 * Exposes the cloud account credentials and builds each cloud endpoint URL by putting the cloudUrl
 * setting, and where needed a profile or device id, into a fixed path pattern. The constructor
 * takes the app-wide settings object and request queue from their managers and logs which caller
 * created it. Every getter reads through to those settings at call time, so a changed cloudUrl or
 * password shows up on the next read without rebuilding this object. Request classes in this
 * package take a CloudSettings to get their URL, Gson instance, queue and credentials.
 */
package com.lanvalio.cloud;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.HttpRequestManager;

import java.util.Locale;

/**
 * The cloud account settings (credentials) and the URLs of the cloud account services, all built
 * from the {@code cloudUrl} setting.
 */
public class CloudSettings {
    private static final String DTAG = "CloudSettings";

    /**
     * Each pattern takes the base URL first, then the ids in the order they appear, and always
     * ends with a slash. Example: a base ending in /api and profile id 7 give .../api/profiles/7/.
     * The base is inserted unchanged in front of the pattern's own slash.
     */
    private static final String PROFILES_URL_FMT = "%s/profiles/";
    private static final String PROFILE_URL_FMT = "%s/profiles/%d/";
    private static final String PROFILE_DEVICES_URL_FMT = "%s/profiles/%d/devices/";
    private static final String PROFILE_DEVICE_URL_FMT = "%s/profiles/%d/devices/%d/";
    private static final String DEVICE_URL_FMT = "%s/devices/%d/";
    private static final String DEVICE_PROVISIONING_URL_FMT = "%s/devices/%d/provisioning/";
    private static final String DEVICE_LOG_URL_FMT = "%s/devices/%d/logs/";
    private static final String GROUP_CHECK_URL_FMT = "%s/groups/check/";
    private static final String GROUP_CREATE_URL_FMT = "%s/groups/";
    private static final String USER_OPTIONS_URL_FMT = "%s/users/options/";
    private static final String USER_SETTINGS_URL_FMT = "%s/users/settings/";

    /**
     * Protected, so subclasses reach the same settings object this class reads from.
     */
    protected final GenericSettings mSettings;
    private final RequestQueue mRequestQueue;

    protected CloudSettings(Context context, String tag) {
        mSettings = GenericSettingsManager.getInstance(context).getSettings();
        mRequestQueue = HttpRequestManager.getInstance(context).getRequestQueue();
        // The tag only names the caller for this log line; it is not stored.
        Log.i(DTAG, "Created from " + tag);
    }

    public Gson getGson() {
        return GsonUtils.mGson;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public boolean haveCloudCredentials() {
        return mSettings.haveCloudCredentials();
    }

    public boolean isCloudUsernameValid() {
        return mSettings.isCloudUsernameValid();
    }

    public String getCloudUsername() {
        return mSettings.getCloudUsername();
    }

    public String getCloudPassword() {
        return mSettings.getCloudPassword();
    }

    public void setCloudPassword(String password) {
        mSettings.setCloudPassword(password);
    }

    public String getVersion() {
        return mSettings.getVersion();
    }

    public String installID() {
        return mSettings.installID();
    }

    public String getProfilesUrl() {
        return String.format(PROFILES_URL_FMT, mSettings.getCloudUrl());
    }

    public String getProfileUrl(CloudProfile profile) {
        // Locale.US keeps the %d ids in ASCII digits whatever the device locale is; the patterns
        // that take only the %s base are formatted with the default locale, which does not affect
        // a string argument.
        return String.format(Locale.US, PROFILE_URL_FMT, mSettings.getCloudUrl(), profile.getProfileId());
    }

    public String getDevicesUrl(CloudProfile profile) {
        return String.format(Locale.US, PROFILE_DEVICES_URL_FMT, mSettings.getCloudUrl(), profile.getProfileId());
    }

    public String getDeviceUnregisterUrl(CloudProfile profile) {
        // Takes both the profile id and the device id from the same profile object, so that
        // profile must already carry the device it refers to.
        return String.format(Locale.US, PROFILE_DEVICE_URL_FMT, mSettings.getCloudUrl(),
                profile.getProfileId(), profile.getDeviceId());
    }

    public String getDeviceUrl(CloudDevice device) {
        // Delegates to the id overload so that both forms build the same URL.
        return getDeviceUrl(device.getDeviceId());
    }

    public String getDeviceUrl(long deviceId) {
        return String.format(Locale.US, DEVICE_URL_FMT, mSettings.getCloudUrl(), deviceId);
    }

    public String getDeviceProvisioningUrl(long deviceId) {
        return String.format(Locale.US, DEVICE_PROVISIONING_URL_FMT, mSettings.getCloudUrl(), deviceId);
    }

    public String getDeviceLogUrl(long deviceId) {
        return String.format(Locale.US, DEVICE_LOG_URL_FMT, mSettings.getCloudUrl(), deviceId);
    }

    public String getGroupCheckUrl() {
        return String.format(GROUP_CHECK_URL_FMT, mSettings.getCloudUrl());
    }

    public String getGroupCreateUrl() {
        return String.format(GROUP_CREATE_URL_FMT, mSettings.getCloudUrl());
    }

    public String getUserOptionsUrl() {
        return String.format(USER_OPTIONS_URL_FMT, mSettings.getCloudUrl());
    }

    public String getUserSettingsUrl() {
        return String.format(USER_SETTINGS_URL_FMT, mSettings.getCloudUrl());
    }
}
