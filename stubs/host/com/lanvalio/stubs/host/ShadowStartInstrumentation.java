package com.lanvalio.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Stand-in for Android's installation and start of the application on the host (Robolectric), which does
 * neither as Android does:
 * <ul>
 * <li>Android grants the permissions the manifest requests at install time, all but the runtime
 * (dangerous) ones, which the app asks the user for;</li>
 * <li>Android starts the content providers of the manifest (Firebase's initialisation among them) before
 * {@code Application.onCreate};</li>
 * <li>each start is a new process, with none of the previous application's Firebase apps, which Robolectric
 * keeps in Firebase's static registry from one test to the next.</li>
 * </ul>
 */
@Implements(Instrumentation.class)
public class ShadowStartInstrumentation extends ShadowInstrumentation {

    /**
     * Only these six count as runtime permissions here, so any other requested dangerous
     * permission, such as READ_CONTACTS, is granted, unlike Android, which waits for the user.
     */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE);

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        final PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        for (String permission : packageInfo.requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        FirebaseApp.clearInstancesForTest();
        if (packageInfo.providers != null) {
            for (ProviderInfo info : packageInfo.providers) {
                final ContentProvider provider = (ContentProvider) app.getClassLoader()
                        .loadClass(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(app, info);
            }
        }
        app.onCreate();
    }
}
