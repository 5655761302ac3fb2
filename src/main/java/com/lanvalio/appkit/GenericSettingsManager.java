/*
 * Builds, on the first getInstance call, the single settings object for the application. It sets
 * the root and log directories, picks the settings class and preferences name from manifest
 * meta-data with fallbacks, reads the stored JSON into that class, and connects the settings to
 * the preferences, the crypto provider and Gson. On a first run it creates the install identity
 * values. When encryption is enabled it decrypts the stored cloud password into memory. The static
 * logging flags and directory paths are set only by the constructor, so they keep their defaults
 * until getInstance has run once.
 */
package com.lanvalio.appkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvalio.appkit.core.utils.ManifestUtils;
import com.lanvalio.appkit.security.CryptoManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Creates the one settings object that the whole application shares.
 * <p>
 * The settings class and the preferences name come from the application manifest meta-data
 * ({@code APPKit.Settings.Class}, {@code APPKit.Settings.Name}); the settings are stored as one JSON
 * object in {@link SharedPreferences}, which {@link GenericSettings} updates member by member.
 */
public class GenericSettingsManager {
    private static final String DTAG = "GenericSettingsManager";
    private static final String PREFERENCES_KEY = "settings";

    /**
     * Taken from GsonUtils, so the stored settings are read with the same immutable-collection
     * deserializers as the rest of the application.
     */
    public static final Gson mGson = GsonUtils.mGson;
    public static final JsonParser mJsonParser = GsonUtils.mJsonParser;
    public static boolean CLOGGING = false;
    public static boolean FLOGGING = false;
    /**
     * Stays null until the first getInstance call runs the constructor.
     */
    public static String ROOTDIR = null;
    public static String LOGDIR = null;

    private static GenericSettingsManager instance = null;
    private final GenericSettings mSettings;

    private GenericSettingsManager(final Context context) {
        final Context appContext = context.getApplicationContext();
        ROOTDIR = appContext.getFilesDir().getAbsolutePath();
        LOGDIR = ROOTDIR + "/logs";
        // mkdirs returns false when the directory already exists, so the message is logged only
        // when the directory is first created.
        if (new File(LOGDIR).mkdirs()) {
            Log.i(DTAG, "Log directory created: " + LOGDIR);
        }

        // Without the meta-data entry the base GenericSettings class is used.
        Class<?> settingsClass = ManifestUtils.getMetaDataClass(appContext, GenericSettings.METADATA_SETTINGS_CLASS);
        if (settingsClass == null) {
            settingsClass = GenericSettings.class;
        }
        String name = ManifestUtils.getMetaDataString(appContext, GenericSettings.METADATA_SETTINGS_NAME);
        // Without a configured name the preferences file is named after the application package.
        if (name == null) {
            name = appContext.getPackageName();
        }
        final SharedPreferences preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        final CryptoManager crypto = CryptoManager.getInstance(appContext);

        // A missing key reads as "{}", so a first run gets an object with its field defaults
        // rather than null. The cast requires the configured class to extend GenericSettings.
        mSettings = (GenericSettings) mGson.fromJson(preferences.getString(PREFERENCES_KEY, "{}"), settingsClass);
        // These collaborators are set before the install block and the password decryption below,
        // which both run on this object.
        mSettings.setContext(appContext)
                .setCryptoProvider(crypto)
                .setSharedPreferences(preferences)
                .setPreferencesKey(PREFERENCES_KEY)
                .setJsonParser(mJsonParser)
                .setGson(mGson);

        // A null install ID means no identity was stored yet, as on a first launch or after the
        // data was cleared.
        if (mSettings.installID() == null) {
            // The values are gathered in one JsonObject, so the same entries are set on the object
            // and then passed together to onPropertyChanged.
            final JsonObject install = new JsonObject();
            install.addProperty("installID", UUID.randomUUID().toString());
            install.addProperty("installTimestamp", System.currentTimeMillis());
            install.addProperty("firstVersion", mSettings.getVersion());
            mSettings.setInstallID(install.get("installID").getAsString());
            mSettings.setInstallTimestamp(install.get("installTimestamp").getAsLong());
            mSettings.setFirstVersion(install.get("firstVersion").getAsString());
            mSettings.onPropertyChanged(install.entrySet());
        }

        // The password is stored encrypted: keep its clear form in memory only
        if (mSettings.hasEncryptionEnabled() && mSettings.isCloudPasswordValid()) {
            // The stored password is Base64 text of RSA ciphertext, so it is decoded first and
            // then decrypted. rsaDecrypt returns null on failure.
            final byte[] password = crypto.rsaDecrypt(crypto.base64Decode(mSettings.getCloudPassword()));
            if (password != null) {
                mSettings.setDecryptedPassword(new String(password, StandardCharsets.UTF_8));
            } else {
                Log.e(DTAG, "Unable to decrypt the cloud password!");
            }
        }

        // The flags are copied into statics so that logging code can read them without a settings
        // instance.
        CLOGGING = mSettings.clogging();
        FLOGGING = mSettings.flogging();
        Log.i(DTAG, "Settings loaded: " + mSettings);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. The context is used only
     * by the call that creates it.
     */
    public static synchronized GenericSettingsManager getInstance(final Context context) {
        if (instance == null) {
            instance = new GenericSettingsManager(context);
        }
        return instance;
    }

    public GenericSettings getSettings() {
        return mSettings;
    }
}
