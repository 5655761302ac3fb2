package com.lanvalio.appkit.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;

import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;

import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.GenericSettingsManager;

/**
 * Checks and requests of the runtime permissions. The settings remember which permissions were
 * requested and which rationales were shown.
 */
public final class PermissionUtils {

    private static final int REQUEST_FINE_LOCATION = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_MICROPHONE = 3;

    private static PermissionUtils instance = null;

    private final Context mContext;
    private final GenericSettings mSettings;

    private PermissionUtils(final Context context) {
        mContext = context.getApplicationContext();
        mSettings = GenericSettingsManager.getInstance(mContext).getSettings();
    }

    public static synchronized PermissionUtils getInstance(final Context context) {
        if (instance == null) {
            instance = new PermissionUtils(context);
        }
        return instance;
    }

    private boolean hasGranted(final String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user refused the permission and asked not to be asked again.
     */
    private boolean hasNeverAsk(final Fragment fragment, final String permission) {
        return mSettings.isRequestedPermission(permission) && !hasGranted(permission)
                && !fragment.shouldShowRequestPermissionRationale(permission);
    }

    private void request(final Fragment fragment, final String permission, final int requestCode) {
        mSettings.addRequestedPermission(permission);
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    // Location

    public boolean isLocationEnabled() {
        final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    public boolean hasFineLocationGranted() {
        return hasGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasBackgroundLocationGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return hasFineLocationGranted();
    }

    public boolean hasFineLocationNeverAsk(final Fragment fragment) {
        return hasNeverAsk(fragment, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean shouldShowFineLocationRationale(final Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean fineLocationRationaleShown() {
        return mSettings.permissionRationaleShown(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void setFineLocationRationaleShown() {
        mSettings.addPermissionRationaleShown(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestFineLocation(final Fragment fragment) {
        request(fragment, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
    }

    // Camera

    public boolean hasCameraGranted() {
        return hasGranted(Manifest.permission.CAMERA);
    }

    public boolean hasCameraNeverAsk(final Fragment fragment) {
        return hasNeverAsk(fragment, Manifest.permission.CAMERA);
    }

    public boolean shouldShowCameraRationale(final Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
    }

    public boolean cameraRationaleShown() {
        return mSettings.permissionRationaleShown(Manifest.permission.CAMERA);
    }

    public void setCameraRationaleShown() {
        mSettings.addPermissionRationaleShown(Manifest.permission.CAMERA);
    }

    public void requestCamera(final Fragment fragment) {
        request(fragment, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    // Microphone

    public boolean hasMicrophoneGranted() {
        return hasGranted(Manifest.permission.RECORD_AUDIO);
    }

    public boolean hasMicrophoneNeverAsk(final Fragment fragment) {
        return hasNeverAsk(fragment, Manifest.permission.RECORD_AUDIO);
    }

    public boolean shouldShowMicrophoneRationale(final Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
    }

    public boolean microphoneRationaleShown() {
        return mSettings.permissionRationaleShown(Manifest.permission.RECORD_AUDIO);
    }

    public void setMicrophoneRationaleShown() {
        mSettings.addPermissionRationaleShown(Manifest.permission.RECORD_AUDIO);
    }

    public void requestMicrophone(final Fragment fragment) {
        request(fragment, Manifest.permission.RECORD_AUDIO, REQUEST_MICROPHONE);
    }
}
