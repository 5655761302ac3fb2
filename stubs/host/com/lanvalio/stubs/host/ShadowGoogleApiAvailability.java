package com.lanvalio.stubs.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Google Play services on the host (Robolectric), which has no Play services app: it reports
 * them as available, or as the status a test sets. The application's own check
 * ({@code GoogleApiAvailability.makeGooglePlayServicesAvailable}) runs unchanged over it.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int status = ConnectionResult.SUCCESS;

    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Ignores both arguments, unlike the library, which checks the installed Play services
        // version against minApkVersion.
        return status;
    }

    @Resetter
    public static void reset() {
        status = ConnectionResult.SUCCESS;
    }
}
