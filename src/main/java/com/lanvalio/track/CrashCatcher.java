package com.lanvalio.track;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.Log;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

/**
 * CrashCatcher Singleton Manager Class
 * <p>
 * This class is created to capture/report potential crashes to a 3rd party Cloud Service Manager.
 * <p>
 * This class has two states (RELEASE and DEBUG).
 * <p>
 * In RELEASE state, if a potential Crash occurs, this class will send information to Firebase for analysis.
 * <p>
 * In DEBUG state, this class will not send any crash report info to Firebase.
 * <p>
 * NOTE:  The RELEASE/DEBUG state is taken from the application settings (isReleaseVersion)
 * <p>
 * *******************************************************************************************
 * *******************************************************************************************
 */

final class CrashCatcher {
    // ..........................................................................................
    // Static constants
    // ..........................................................................................
    private final static String DTAG = "CrashCatcher";


    // ..........................................................................................
    // Static variables
    // ..........................................................................................
    private static CrashCatcher instance = null;
    /**
     * Written only by the constructor, so reportException does nothing until getInstance has run
     * once in this process.
     */
    private static boolean isRelease = false;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    private CrashCatcher(final Context context, final String tag) {
        // The release flag is read once, at first construction; later changes to the setting are
        // not picked up until the process restarts.
        GenericSettings appSettings = GenericSettingsManager.getInstance(context).getSettings();
        isRelease = appSettings.isReleaseVersion();

        Log.init(context);

        Log.i(DTAG, "Initializing from " + tag + "...");

        // Collection is set explicitly in both branches, so it always matches the current release
        // flag.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (isRelease) {
            Log.i(DTAG, "Initializing Crashlytics");

            crashlytics.setCrashlyticsCollectionEnabled(true);

            // Add tag information
            int gmt = (int) (DateTimeZone.getDefault().getOffset(DateTime.now().getMillis()) / DateTimeConstants.MILLIS_PER_HOUR);

            Locale locale = Locale.getDefault();
            String countryCode = locale.getCountry();
            String languageTag = locale.getLanguage();

            crashlytics.setCustomKey("country_code", countryCode);
            // Whole-hour offset of the default zone at this moment, truncated toward zero: +5:30
            // gives 5 and -3:30 gives -3.
            crashlytics.setCustomKey("GMT", gmt);
            crashlytics.setCustomKey("language_tag", languageTag);
            crashlytics.setCustomKey("android_id", appSettings.installID());
        } else {
            Log.i(DTAG, "Crashlytics not initialized - Debug version");

            crashlytics.setCrashlyticsCollectionEnabled(false);
        }

        Log.i(DTAG, "Initialization from " + tag + " End...");
    }


    // ..........................................................................................
    // Static method(s)
    // ..........................................................................................
    /**
     * GetInstance (synchronized method)
     *
     * @param context calling context (Activity, Application, or Service)
     * @return the singleton CrashCatcher instance
     */
    public synchronized static CrashCatcher getInstance(Context context) {
        // Only the first caller's context and tag are used; later calls return the same instance
        // and ignore their arguments.
        if (instance == null) {
            instance = new CrashCatcher(context, Log.getCaller());
        }

        return instance;
    }


    /**
     * Add a Cloud Service Report of a call stack trace
     * <p>
     * If current state is RELEASE, record the exception; do nothing if state is DEBUG.
     *
     * @param exception the program exception to send to Firebase
     */
    public static void reportException(Throwable exception) {
        if (isRelease) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.recordException(exception);
        }
    }


    // ..........................................................................................
    // Public Methods
    // ..........................................................................................
    /**
     * Add key (String) and value (String) to current call stack trace
     * <p>
     * If current state is RELEASE, set the custom key; do nothing if state is DEBUG or if key or
     * value is null or empty.
     *
     * @param key   the key to be send to Firebase
     * @param value the value to be send to Firebase
     */
    public void setAccessoryKey(String key, String value) {
        if (isRelease) {
            // A null or empty key or value is dropped silently, and nothing is sent for that pair.
            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

                crashlytics.setCustomKey(key, value);
            }
        }
    }
}
