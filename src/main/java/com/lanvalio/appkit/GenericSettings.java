/*
 * Holds the app's settings as fields and persists each change as one member of a single JSON
 * object stored in SharedPreferences under mPrefSettingsKey. Most public setters update the field
 * and then call onPropertyChanged, which reads the stored JSON, adds or replaces that member and
 * writes the whole object back. The transient collaborators (context, preferences, key, parser,
 * Gson, crypto provider) are injected through chainable package-private setters and must be set
 * before any persisting setter or device query runs. The cloud password can be RSA-encrypted
 * through the crypto provider and stored as base64, with the plaintext kept only in memory. The
 * remaining methods read device and package state such as version, display, data saver, battery
 * optimization, Wi-Fi sleep policy and the presence of an su binary.
 */
package com.lanvalio.appkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.core.utils.ManifestUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class GenericSettings
{
    private static final transient String DTAG = "GenericSettings";

    /**
     * Manifest meta-data keys; of these, only the release-stage key is read here, in
     * getVersionName.
     */
    static transient String METADATA_SETTINGS_CLASS = "APPKit.Settings.Class";
    static transient String METADATA_SETTINGS_NAME = "APPKit.Settings.Name";
    static transient String METADATA_SETTINGS_RELEASE_STAGE = "APPKit.Settings.ReleaseStage";

    /**
     * Set through a protected setter that does not persist it, so any stored value must be loaded
     * elsewhere.
     */
    private long installTimestamp = 0;
    private String firstVersion;
    private String country;
    private String installID;
    private boolean batteryOptimizedAck = false;

    /**
     * Kept immutable; the add and clear methods build a new set and swap the reference, so the
     * getters can return it directly.
     */
    @SuppressWarnings("EmptyCollection") private ImmutableSet<String> requestedPermissions = ImmutableSet.of();
    @SuppressWarnings("EmptyCollection") private ImmutableSet<String> permissionsRationaleShown = ImmutableSet.of();

    /**
     * Persisted flag meaning cloudPassword holds base64 RSA ciphertext rather than plaintext.
     */
    private boolean hasEncryptionEnabled = false;
    /**
     * Plaintext cloud password kept only in memory; it is transient, which Gson's default
     * configuration skips, so it is never written to the stored JSON.
     */
    private transient String mDecryptedPassword = null;
    private transient GenericSettingsCryptoProvider mCrypto = null;
    private transient Context mContext = null;
    private transient SharedPreferences mSharedPreferences = null;
    private transient String mPrefSettingsKey = null;
    private transient JsonParser mJsonParser = null;
    private transient Gson mGson = null;

    private String email = "";
    private String devEmail = "";

    private String supportEmail = "";
    private String supportSMTP = "";
    private String supportSMTPPort = "";
    private String supportSMTPUsername = null;
    private String supportSMTPPassword = null;

    private String cloudUrl = null;
    private String reportUrl = null;
    private String cloudUsername = null;
    private String cloudPassword = null;

    private String terminatedTone = null;
    private String ringBackTone = null;
    /**
     * Defaults to the string form of the system default ringtone URI.
     */
    private String ringTone = Settings.System.DEFAULT_RINGTONE_URI.toString();

    private boolean clogging = false;
    private boolean flogging = false;
    private boolean vibratorOn = true;
    private boolean voipOnWifiOnly = false;
    private boolean notificationEnabled = true;

    /**
     * The version, display, power and connectivity methods and toString all dereference this
     * context, so it must be set first.
     */
    synchronized GenericSettings setContext(final Context context)
    {
        mContext = context;
        return this;
    }

    protected Context getContext()
    {
        return mContext;
    }

    synchronized GenericSettings setCryptoProvider(final GenericSettingsCryptoProvider cryptoProvider)
    {
        mCrypto = cryptoProvider;
        return this;
    }

    /**
     * onPropertyChanged reads and writes through these preferences, so they and the key must be
     * set before any persisting setter is called.
     */
    GenericSettings setSharedPreferences(final SharedPreferences preferences)
    {
        mSharedPreferences = preferences;
        return this;
    }

    GenericSettings setPreferencesKey(final String key)
    {
        mPrefSettingsKey = key;
        return this;
    }

    protected String getPreferencesKey()
    {
        return mPrefSettingsKey;
    }

    GenericSettings setJsonParser(final JsonParser jsonParser)
    {
        mJsonParser = jsonParser;
        return this;
    }

    protected JsonParser getJsonParser()
    {
        return mJsonParser;
    }

    GenericSettings setGson(final Gson gson)
    {
        mGson = gson;
        return this;
    }

    protected Gson getGson()
    {
        return mGson;
    }

    /**
     * Merges several members in one write: the stored string (or "{}" if absent) is parsed, each
     * entry is added with JsonObject.add, which replaces a member with the same key, and the
     * result is saved. For example, stored {"a":1} plus entries b=2 and a=3 becomes {"a":3,"b":2}.
     * If the stored string is not a JSON object, getAsJsonObject throws.
     */
    protected synchronized GenericSettings onPropertyChanged(final Set<Map.Entry<String, JsonElement>> jsonMemberSet)
    {
        final String jsonString = mSharedPreferences.getString(mPrefSettingsKey, "{}");
        // Uses the manager's static parser, not the injected mJsonParser.
        final JsonObject jsonSettings = GenericSettingsManager.mJsonParser.parse(jsonString).getAsJsonObject();
        for (final Map.Entry<String, JsonElement> jsonMember : jsonMemberSet)
        {
            jsonSettings.add(jsonMember.getKey(), jsonMember.getValue());
        }
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putString(mPrefSettingsKey, jsonSettings.toString());
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next read-modify-write already sees this change.
        prefEditor.apply();
        return this;
    }

    /**
     * Single-member read-modify-write of the whole blob; being synchronized on this instance keeps
     * two setters of this object from overwriting each other's update.
     */
    protected synchronized GenericSettings onPropertyChanged(final String memberName, final JsonElement jsonElement)
    {
        final String jsonString = mSharedPreferences.getString(mPrefSettingsKey, "{}");
        final JsonObject jsonSettings = GenericSettingsManager.mJsonParser.parse(jsonString).getAsJsonObject();
        jsonSettings.add(memberName, jsonElement);
        final SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        prefEditor.putString(mPrefSettingsKey, jsonSettings.toString());
        prefEditor.apply();
        return this;
    }

    /**
     * Converts any value through the injected Gson and parser, so setGson and setJsonParser must
     * have been called. For example, Boolean.TRUE becomes the text "true" and then a JSON
     * primitive true.
     */
    protected synchronized GenericSettings onPropertyChanged(final String memberName, final Object value)
    {
        final JsonElement jsonElement = mJsonParser.parse(mGson.toJson(value));
        return onPropertyChanged(memberName, jsonElement);
    }

    /**
     * The explicit type lets an ImmutableSet be serialized as List<String>, giving a JSON array
     * such as ["A","B"].
     */
    protected synchronized GenericSettings onPropertyChanged(final String memberName, final Object value, final Type type)
    {
        final JsonElement jsonElement = mJsonParser.parse(mGson.toJson(value, type));
        return onPropertyChanged(memberName, jsonElement);
    }

    /**
     * Not persisted here; only the in-memory field changes.
     */
    protected void setInstallID(final String id)
    {
        installID = id;
    }

    public String installID()
    {
        return installID;
    }

    public String getCloudUrl()
    {
        return cloudUrl;
    }

    /**
     * A null or empty URL is ignored and nothing is written, so this cannot clear a stored URL.
     */
    public synchronized GenericSettings setCloudUrl(final String url)
    {
        if (url == null || url.isEmpty())
        {
            return this;
        }
        cloudUrl = url;
        return onPropertyChanged("cloudUrl", cloudUrl);
    }

    public String getReportUrl()
    {
        return reportUrl;
    }

    public synchronized GenericSettings setReportUrl(final String url)
    {
        if (url == null || url.isEmpty())
        {
            return this;
        }
        reportUrl = url;
        return onPropertyChanged("reportUrl", reportUrl);
    }

    /**
     * Returns the in-memory plaintext when known, otherwise the stored value, which is base64
     * ciphertext whenever encryption is enabled and the plaintext has not been restored.
     */
    public String getCloudPassword()
    {
        return (mDecryptedPassword == null ? cloudPassword : mDecryptedPassword);
    }

    /**
     * Has three outcomes. Null or empty clears the plaintext, turns encryption off and stores the
     * value as given. With a provider whose rsaEncrypt succeeds, it stores the base64 ciphertext,
     * keeps the plaintext in memory and turns encryption on. If there is no provider or rsaEncrypt
     * returns null, it stores the plaintext with encryption off.
     */
    public synchronized GenericSettings setCloudPassword(final String passwd)
    {
        if (passwd == null || passwd.isEmpty())
        {
            mDecryptedPassword = null;

            hasEncryptionEnabled = false;

            cloudPassword = passwd;
        }
        else
        {
            if (mCrypto != null)
            {
                // getBytes() uses the platform default charset.
                final byte[] encData = mCrypto.rsaEncrypt(passwd.getBytes());
                if (encData != null)
                {
                    cloudPassword = mCrypto.base64Encode(encData);
                    mDecryptedPassword = passwd;
                    hasEncryptionEnabled = true;
                    Log.i(DTAG, "Successfully encrypted cloud password");
                }
                else
                {
                    cloudPassword = passwd;
                    mDecryptedPassword = null;
                    hasEncryptionEnabled = false;
                    Log.e(DTAG, "Error while encrypting cloud password!");
                }
            }
            else
            {
                cloudPassword = passwd;
                mDecryptedPassword = null;
                hasEncryptionEnabled = false;
            }
        }

        // The flag and the password are saved in two separate writes, flag first.
        onPropertyChanged("hasEncryptionEnabled", hasEncryptionEnabled);
        return onPropertyChanged("cloudPassword", cloudPassword);
    }

    /**
     * Sets only the in-memory plaintext and leaves cloudPassword untouched. A non-empty value
     * turns the encryption flag on and persists it; null or empty leaves the flag as it was.
     */
    public synchronized GenericSettings setDecryptedPassword(final String passwd)
    {
        mDecryptedPassword = passwd;
        if (mDecryptedPassword != null && !mDecryptedPassword.isEmpty())
        {
            hasEncryptionEnabled = true;
            onPropertyChanged("hasEncryptionEnabled", hasEncryptionEnabled);
        }
        return this;
    }

    public boolean hasEncryptionEnabled()
    {
        return hasEncryptionEnabled;
    }

    /**
     * Checks the stored field, which may be ciphertext, not the decrypted value.
     */
    public boolean isCloudPasswordValid()
    {
        return (cloudPassword != null && !cloudPassword.isEmpty());
    }

    public String getCloudUsername()
    {
        return cloudUsername;
    }

    public synchronized GenericSettings setCloudUsername(final String username)
    {
        cloudUsername = username;
        return onPropertyChanged("cloudUsername", cloudUsername);
    }

    public boolean isCloudUsernameValid()
    {
        return TextUtils.isEmailValid(cloudUsername);
    }

    public boolean haveCloudCredentials()
    {
        return isCloudPasswordValid() && isCloudUsernameValid();
    }

    public String email()
    {
        return email;
    }

    /**
     * Serializes through the manager's static Gson and parser. A null email becomes the text
     * "null", which parses to JsonNull and is stored as a JSON null member.
     */
    public synchronized void setEmail(final String email)
    {
        this.email = email;
        onPropertyChanged("email", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(email)));
    }

    public String getDevEmail()
    {
        return devEmail;
    }

    public synchronized void setDevEmail(final String email)
    {
        devEmail = email;
        onPropertyChanged("devEmail", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(email)));
    }

    /**
     * Requires a non-empty host, port and developer address; the SMTP username and password are
     * not checked.
     */
    public boolean isDevSMTPValid()
    {
        return supportSMTP != null && !supportSMTP.isEmpty()
                && supportSMTPPort != null && !supportSMTPPort.isEmpty()
                && devEmail != null && !devEmail.isEmpty();
    }

    public String getSupportEmail()
    {
        return supportEmail;
    }

    public synchronized void setSupportEmail(final String email)
    {
        supportEmail = email;
        onPropertyChanged("supportEmail", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(email)));
    }

    public String getSupportSMTP()
    {
        return supportSMTP;
    }

    public synchronized void setSupportSMTP(final String smtp)
    {
        supportSMTP = smtp;
        onPropertyChanged("supportSMTP", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(supportSMTP)));
    }

    public String getSupportSMTPPort()
    {
        return this.supportSMTPPort;
    }

    public synchronized void setSupportSMTPPort(final String port)
    {
        supportSMTPPort = port;
        onPropertyChanged("supportSMTPPort", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(port)));
    }

    /**
     * Same check as isDevSMTPValid but against the support address.
     */
    public boolean isSupportSMTPValid()
    {
        return supportSMTP != null && !supportSMTP.isEmpty()
                && supportSMTPPort != null && !supportSMTPPort.isEmpty()
                && supportEmail != null && !supportEmail.isEmpty();
    }

    public String getSupportSMTPUsername()
    {
        return supportSMTPUsername;
    }

    public synchronized void setSupportSMTPUsername(final String username)
    {
        supportSMTPUsername = username;
        onPropertyChanged("supportSMTPUsername", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(supportSMTPUsername)));
    }

    public String getSupportSMTPPassword()
    {
        return supportSMTPPassword;
    }

    public synchronized void setSupportSMTPPassword(final String password)
    {
        supportSMTPPassword = password;
        onPropertyChanged("supportSMTPPassword", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(supportSMTPPassword)));
    }

    /**
     * Also mirrors the flag into the manager's static CLOGGING, so code reading that static field
     * sees the change without this instance.
     */
    public synchronized void setCLogging(final boolean flag)
    {
        clogging = flag;
        GenericSettingsManager.CLOGGING = flag;
        onPropertyChanged("clogging", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(flag)));
    }

    public boolean clogging()
    {
        return this.clogging;
    }

    /**
     * Mirrors into the manager's static FLOGGING in the same way as setCLogging.
     */
    public synchronized void setFLogging(final boolean flag)
    {
        flogging = flag;
        GenericSettingsManager.FLOGGING = flag;
        onPropertyChanged("flogging", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(flag)));
    }

    public boolean flogging()
    {
        return this.flogging;
    }

    protected void setInstallTimestamp(final long timestamp)
    {
        installTimestamp = timestamp;
    }

    public long getInstallTimestamp()
    {
        return installTimestamp;
    }

    /**
     * Public but not persisted; only the field changes.
     */
    public void setFirstVersion(final String version)
    {
        this.firstVersion = version;
    }

    public String firstVersion()
    {
        return this.firstVersion;
    }

    public String getCountry()
    {
        return country;
    }

    public synchronized void setCountry(final String country)
    {
        this.country = country;
        onPropertyChanged("country", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(country)));
    }

    public String getRingTone()
    {
        return ringTone;
    }

    public synchronized void setRingTone(final String ringTone)
    {
        this.ringTone = ringTone;
        onPropertyChanged("ringTone", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(ringTone)));
    }

    public String getRingBackTone()
    {
        return ringBackTone;
    }

    public synchronized void setRingBackTone(final String ringBackTone)
    {
        this.ringBackTone = ringBackTone;
        onPropertyChanged("ringBackTone", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(ringBackTone)));
    }

    public String getTerminatedTone()
    {
        return terminatedTone;
    }

    public synchronized void setTerminatedTone(final String terminatedTone)
    {
        this.terminatedTone = terminatedTone;
        onPropertyChanged("terminatedTone", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(terminatedTone)));
    }

    public synchronized void setVibratorOn(final boolean vibrator)
    {
        vibratorOn = vibrator;
        onPropertyChanged("vibratorOn", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(vibrator)));
    }

    public boolean isVibratorOn()
    {
        return vibratorOn;
    }

    public synchronized void setVoIPOnWifiOnly(final boolean onWifiOnly)
    {
        voipOnWifiOnly = onWifiOnly;
        onPropertyChanged("voipOnWifiOnly", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(onWifiOnly)));
    }

    public boolean isVoipOnWifiOnly()
    {
        return voipOnWifiOnly;
    }

    public synchronized void setNotificationEnabled(final boolean enabled)
    {
        notificationEnabled = enabled;
        onPropertyChanged("notificationEnabled", GenericSettingsManager.mJsonParser.parse(GenericSettingsManager.mGson.toJson(enabled)));
    }

    public boolean isNotificationEnabled()
    {
        return notificationEnabled;
    }

    /**
     * Null or empty returns false without touching the set.
     */
    public boolean isRequestedPermission(final String permission)
    {
        return permission != null && !permission.isEmpty() && requestedPermissions.contains(permission);
    }

    /**
     * Copies the set to a list, appends and rebuilds; ImmutableSet.copyOf drops duplicates and
     * keeps first-occurrence order. For example, {A} plus B gives ["A","B"]; adding A again leaves
     * ["A","B"] but still rewrites it. Null or empty is ignored without a write.
     */
    public synchronized GenericSettings addRequestedPermission(final String permission)
    {
        if (permission != null && !permission.isEmpty())
        {
            final List<String> changes = Lists.newArrayList(requestedPermissions);
            changes.add(permission);
            // The anonymous TypeToken subclass captures the generic List<String> type, which
            // erasure would otherwise lose.
            final Type type = (new TypeToken<List<String>>() { }).getType();
            requestedPermissions = ImmutableSet.copyOf(changes);
            return onPropertyChanged("requestedPermissions", requestedPermissions, type);
        }
        return this;
    }

    /**
     * Persists an empty array [] rather than removing the member.
     */
    public synchronized GenericSettings clearRequestedPermissions()
    {
        final Type type = (new TypeToken<List<String>>() { }).getType();
        requestedPermissions = ImmutableSet.of();
        return onPropertyChanged("requestedPermissions", requestedPermissions, type);
    }

    public ImmutableSet<String> getRequestedPermissions()
    {
        return requestedPermissions;
    }

    public boolean permissionRationaleShown(final String permission)
    {
        return permission != null && !permission.isEmpty() && permissionsRationaleShown.contains(permission);
    }

    /**
     * Same copy, append and rebuild as addRequestedPermission, applied to the rationale set.
     */
    public synchronized GenericSettings addPermissionRationaleShown(final String permission)
    {
        if (permission != null && !permission.isEmpty())
        {
            final List<String> changes = Lists.newArrayList(permissionsRationaleShown);
            changes.add(permission);
            final Type type = (new TypeToken<List<String>>() { }).getType();
            permissionsRationaleShown = ImmutableSet.copyOf(changes);
            return onPropertyChanged("permissionsRationaleShown", permissionsRationaleShown, type);
        }
        return this;
    }

    public synchronized GenericSettings clearPermissionsRationaleShown()
    {
        final Type type = (new TypeToken<List<String>>() { }).getType();
        permissionsRationaleShown = ImmutableSet.of();
        return onPropertyChanged("permissionsRationaleShown", permissionsRationaleShown, type);
    }

    public ImmutableSet<String> getPermissionsRationaleShown()
    {
        return permissionsRationaleShown;
    }

    public boolean batteryOptimizedAck()
    {
        return batteryOptimizedAck;
    }

    /**
     * Goes through the Object overload, so it depends on the injected Gson and parser.
     */
    public synchronized GenericSettings setBatteryOptimizedAck(final boolean ack)
    {
        batteryOptimizedAck = ack;
        return onPropertyChanged("batteryOptimizedAck", batteryOptimizedAck);
    }

    /**
     * Treats any package name containing "debug" as a debug build. For example, versionName "1.2"
     * in a debug package gives "1.2-debug". If the package lookup fails, it returns "<unknown>".
     */
    public String getVersion()
    {
        final String packageName = mContext.getPackageName();
        final boolean isRelease = !packageName.contains("debug");
        String versionString = "<unknown>";
        try
        {
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionString = (isRelease ? info.versionName : info.versionName + "-debug");
        }
        catch (final PackageManager.NameNotFoundException e)
        {
        }
        return versionString;
    }

    /**
     * Prefixes the release-stage meta-data value. For example, stage "Beta" and version "1.2" give
     * "Beta version 1.2"; with an empty stage, trim turns " version 1.2" into "version 1.2".
     */
    public String getVersionName()
    {
        final String packageName = mContext.getPackageName();
        final boolean isRelease = !packageName.contains("debug");
        try
        {
            final String group = ManifestUtils.getMetaDataString(mContext, METADATA_SETTINGS_RELEASE_STAGE);
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            return (isRelease
                    ? String.format(Locale.US, "%s version %s", group, info.versionName)
                    : String.format(Locale.US, "%s version %s [debug]", group, info.versionName)
            ).trim();
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            return "Version <unknown>";
        }
    }

    /**
     * Any Throwable during the lookup yields 0; the int versionCode is widened to long.
     */
    public long getVersionCode()
    {
        final String packageName = mContext.getPackageName();
        try
        {
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        }
        catch (final Throwable ignored)
        {
        }
        return 0;
    }

    public boolean isReleaseVersion()
    {
        final String packageName = mContext.getPackageName();
        return !packageName.contains("debug");
    }

    /**
     * If no WindowManager is returned, the metrics object comes back without being filled in.
     */
    public DisplayMetrics getDisplayMetrics()
    {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wmgr = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wmgr != null)
        {
            final Display display = wmgr.getDefaultDisplay();
            display.getMetrics(metrics);
        }
        return metrics;
    }

    public boolean isInDataSaverMode()
    {
        // The short-circuit keeps the API 24 call from running on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInDataSaverModeApi24();
    }

    private boolean isInDataSaverModeApi24()
    {
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager, -1 matches no status constant, so the result is false.
        final int status = (cm != null ? cm.getRestrictBackgroundStatus() : -1);
        return (status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
    }

    public boolean isBatteryOptimized()
    {
        // Always false below API 23. It is also false when no PowerManager is available; otherwise
        // it is true unless the app is exempt from battery optimizations.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isBatteryOptimizedApi23();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isBatteryOptimizedApi23()
    {
        final String packageName = mContext.getPackageName();
        final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return (pm != null && !pm.isIgnoringBatteryOptimizations(packageName));
    }

    /**
     * Returns "NA" when the setting is absent or empty, and "Unknown" when it does not parse or
     * matches none of the three constants. Integer.decode also accepts hex and octal forms, so
     * "0x1" is read as 1.
     */
    public String getWifiSleepPolicyRaw()
    {
        String value = "Unknown";
        String policy = Settings.Global.getString(mContext.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY);
        if (policy == null || policy.isEmpty()) { value = "NA"; }
        else
        {
            try
            {
                final int policyInt = Integer.decode(policy);
                switch (policyInt)
                {
                    case Settings.Global.WIFI_SLEEP_POLICY_NEVER: value = "Never"; break;
                    case Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED: value = "Never while plugged"; break;
                    case Settings.Global.WIFI_SLEEP_POLICY_DEFAULT: value = "Default"; break;
                }
            }
            catch (final NumberFormatException ignored)
            {
            }
        }
        return value;
    }

    public String getWifiSleepPolicy()
    {
        // Wraps the raw label in angle brackets, for example "<Never>".
        return String.format("<%s>", getWifiSleepPolicyRaw());
    }

    /**
     * Only reports whether a file named su exists in one of the fixed directories below.
     */
    public boolean isRooted()
    {
        return findBinary("su");
    }

    /**
     * Appends the name to each directory in order and stops at the first existing file. For
     * example, if only /system/xbin/su exists, the check succeeds on the third entry; if none
     * exist, it returns false.
     */
    private boolean findBinary(final String binaryName)
    {
        boolean found = false;
        final String[] places = new String[] {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };

        for(final String where : places)
        {
            if (new File(where + binaryName).exists())
            {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    @Nonnull
    public String toString()
    {
        // Calls getVersion, so the context must be set. Only version, install and a few preference
        // fields are included; no email, cloud or SMTP values appear.
        return MoreObjects.toStringHelper("GenericSettings")
                .add("G-Version", getVersion())
                .add("G-InstallDate", getInstallTimestamp())
                .add("G-FirstVersion", firstVersion())
                .add("G-InstallID", installID())
                .add("G-Country", getCountry())
                .add("G-Vibrator", isVibratorOn())
                .add("G-Notification", isNotificationEnabled())
                .add("G-BatteryOptimizedAck", batteryOptimizedAck)
                .toString();
    }

}
