/*
 * Collects the phone's platform release, model, time zone, locale and app identity into one
 * object, together with a name and push ID chosen by the caller. The type is always "android", and
 * the version and serial come from CloudSettings.
 */
package com.lanvalio.cloud;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class CloudDeviceRegInfo {

    private final String type;
    private final String revision;
    private final String board_name; // Device model
    private final String timezone;
    private final String name;
    private final String lang;   // ISO 639
    private final String country; // ISO 3166-1
    private final String version;
    private final String serial;
    private final String identifier;
    private final String pushid1;

    CloudDeviceRegInfo(Context ctx, CloudSettings settings, String name, String pushid) {
        type       = "android";
        revision   = Build.VERSION.RELEASE;
        board_name = Build.MODEL;
        timezone   = TimeZone.getDefault().getID();
        this.name  = name;
        lang       = Locale.getDefault().getLanguage();
        country    = Locale.getDefault().getCountry();
        version    = settings.getVersion();
        serial     = settings.installID();
        // Unlike lang and country, this is the full locale string, such as en_US for English in
        // the United States.
        identifier = Locale.getDefault().toString();
        pushid1    = pushid;
    }

    public static String getModel() {
        final String model = Build.MODEL;
        // Falls back to "Android" when the build reports no model; the constructor stores
        // Build.MODEL directly, without this fallback.
        return (model == null || model.isEmpty()) ? "Android" : model;
    }
}
