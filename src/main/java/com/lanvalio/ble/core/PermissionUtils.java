/*
 * Process-wide singleton that checks runtime location permissions against the application context.
 * The first getInstance call fixes the context, and later arguments are ignored.
 */
package com.lanvalio.ble.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

class PermissionUtils {

    private static PermissionUtils instance = null;

    private final Context mContext;

    private PermissionUtils(Context context) {
        // Holding the application context avoids keeping an Activity alive through the singleton.
        mContext = context.getApplicationContext();
    }

    static synchronized PermissionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionUtils(context);
        }
        return instance;
    }

    private boolean hasGranted(String permission) {
        boolean granted = true;
        // At API 22 and below permissions are granted at install time, so this reports true
        // without checking.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            granted = mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    boolean hasCoarseLocationGranted() {
        return hasGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    boolean hasFineLocationGranted() {
        return hasGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    boolean hasBackgroundLocationGranted() {
        // Before Android Q there is no separate background permission, so either foreground
        // location grant counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            return hasFineLocationGranted() || hasCoarseLocationGranted();
        }
    }
}
