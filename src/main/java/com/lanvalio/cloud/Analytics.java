/*
 * Wraps one FirebaseAnalytics client in a lazily created, process-wide singleton, so user
 * properties, screen views and events all go to the same client. Callers get it through
 * getInstance and can chain calls, since every setter and logger returns this. The three
 * background-statistics methods each log the same event name with a different single parameter, so
 * each call produces a separate event that carries only a duration, a period or a location flag.
 */
package com.lanvalio.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvalio.appkit.Log;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gathers and uploads usage and preferences to the Firebase cloud.
 */
public final class Analytics {

    private final static String DTAG = "Analytics";

    private final static String PROPERTY_LANVALIO_EMPLOYEE = "is_lanvalio_employee";
    private final static String PROPERTY_USER_OPTIONS_ROLE = "user_options_role";

    private final static String BACKGROUND_EVENT = "nvx_app_background";
    private final static String BACKGROUND_PARAM_PERIOD  = "nvx_app_background_period";
    private final static String BACKGROUND_PARAM_DURATION = "nvx_app_background_duration_ms";
    private final static String BACKGROUND_PARAM_LOCATION_ALLOWED = "nvx_app_background_location_allowed";

    /**
     * The FirebaseAnalytics instance.
     */
    private final FirebaseAnalytics mFAnalytics;

    private static Analytics instance;

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; only the
     * first caller's Context is used, and later callers' Context arguments are ignored.
     */
    public static synchronized Analytics getInstance(Context ctx) {
        if (instance == null) {
            instance = new Analytics(ctx, Log.getCaller());
        }
        return instance;
    }

    private Analytics(Context ctx, String caller) {
        Log.i(DTAG, "Initializing from " + caller + " ...");
        // The application context is passed rather than the given one, so an Activity passed by
        // the first caller is never handed to Firebase.
        mFAnalytics = FirebaseAnalytics.getInstance(ctx.getApplicationContext());
        Log.i(DTAG, "Init from " + caller + " end!");
    }

    public Analytics setUserOptionsRole(String role) {
        mFAnalytics.setUserProperty(PROPERTY_USER_OPTIONS_ROLE, role);
        return this;
    }

    public Analytics setLanvalioEmployee(boolean isEmployee) {
        mFAnalytics.setUserProperty(PROPERTY_LANVALIO_EMPLOYEE, String.valueOf(isEmployee));
        return this;
    }

    /**
     * Passes name and value straight to Firebase with no check, unlike the two setters above,
     * which use fixed property names.
     */
    public Analytics setCustomProperty(@Nonnull String name, @Nonnull String value) {
        mFAnalytics.setUserProperty(name, value);
        return this;
    }

    public Analytics setCurrentScreen(@Nonnull Activity a,
                                      @Nullable String screenName,
                                      @Nullable String screenClassOverride) {
        mFAnalytics.setCurrentScreen(a, screenName, screenClassOverride);
        return this;
    }

    public Analytics logEvent(@Nonnull String name, @Nonnull Bundle parameters) {
        mFAnalytics.logEvent(name, parameters);
        return this;
    }

    public Analytics logBackgroundStatsDuration(long durationMilliSecond) {
        Bundle params = new Bundle();
        params.putLong(BACKGROUND_PARAM_DURATION, durationMilliSecond);
        mFAnalytics.logEvent(BACKGROUND_EVENT, params);
        return this;
    }

    public Analytics logBackgroundStatsPeriod(long periodMS) {
        Bundle params = new Bundle();
        params.putLong(BACKGROUND_PARAM_PERIOD, periodMS);
        mFAnalytics.logEvent(BACKGROUND_EVENT, params);
        return this;
    }

    public Analytics logBackgroundStatsLocationStatus(boolean locationAllowed) {
        Bundle params = new Bundle();
        // The boolean goes out as a long parameter: true becomes 1 and false becomes 0.
        params.putLong(BACKGROUND_PARAM_LOCATION_ALLOWED, locationAllowed ? 1: 0);
        mFAnalytics.logEvent(BACKGROUND_EVENT, params);
        return this;
    }
}
