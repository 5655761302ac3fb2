package com.lanvalio.appkit.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Each lookup returns a default (null or false) instead of throwing. Any Throwable is swallowed,
 * including a missing manifest meta-data bundle.
 */
public final class ManifestUtils{

    /**
     * Retrieve the content of the metadata value defined in the application manifest.
     *
     * @param context The application context.
     * @param name    The metadata name to parse.
     * @return The metadata value as a string.
     */
    public static String getMetaDataString(final Context context, final String name) {
        final PackageManager pm = context.getPackageManager();
        String value = null;
        try {
            final ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the key is absent or not stored as a string.
            value = app.metaData.getString(name);
        } catch (final Throwable t) {
            // Will return null in case of exception
        }
        return value;
    }


    /**
     * Retrieve the content of the metadata value defined in the application manifest.
     *
     * @param context The application context.
     * @param name    The metadata name to parse.
     * @return The metadata value as boolean.
     */
    public static boolean getMetaDataBoolean(final Context context, final String name){
        final PackageManager pm = context.getPackageManager();
        boolean value = false;
        try{
            final ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // False when the key is absent or not a boolean.
            value = app.metaData.getBoolean(name);
        } catch (final Throwable t) {
            // Will return false in case of exception
        }
        return value;
    }


    /**
     * Retrieve the content of the metadata value defined in the application manifest. The read
     * value must be a string representing a Class otherwise it will return null.
     *
     * @param context The application context.
     * @param name    The metadata name to parse.
     * @return The metadata value as a class object.
     */
    public static Class getMetaDataClass(final Context context, final String name) {
        final PackageManager pm = context.getPackageManager();
        Class clazz = null;
        try {
            final ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final String className = app.metaData.getString(name);
            // A missing or empty name returns null without trying to load anything. An unknown
            // class name is caught and also gives null.
            if (className != null && !className.isEmpty()) {
                clazz = Class.forName(className);
            }
        } catch (final Throwable t) {
            // Will return null in case of exception
        }
        return clazz;
    }
}
