package com.lanvalio.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.lanvalio.appkit.http.HttpRequestManager;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfilesFetchListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.host.ShadowGoogleApiAvailability;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowGoogleMap;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowMapView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The host of a test: the stand-in cloud server, the app's {@code cloudUrl} setting pointed at it, and
 * the app's singletons dropped after the test, so that the next test's application starts afresh.
 */
public final class AppHost extends ExternalResource {

    private static final String[] SINGLETONS = {
            "com.lanvalio.appkit.GenericSettingsManager", "com.lanvalio.appkit.http.HttpRequestManager",
            "com.lanvalio.appkit.security.CryptoManager", "com.lanvalio.appkit.permissions.PermissionUtils",
            "com.lanvalio.appkit.NetworkController", "com.lanvalio.appkit.PhoneAudioManager",
            "com.lanvalio.appkit.GSMStateManager", "com.lanvalio.appkit.core.Log",
            "com.lanvalio.appkit.core.utils.AudioUtils", "com.lanvalio.ble.core.BleManager",
            "com.lanvalio.ble.core.PermissionUtils", "com.lanvalio.puzzle.pupstream.PUPStreamSettings",
            "com.lanvalio.puzzle.pupstream.PUPStreamFactory", "com.lanvalio.support.zendesk.ZendeskManager",
            "com.lanvalio.track.APPSettingsManager", "com.lanvalio.track.CrashCatcher",
            "com.lanvalio.track.RemoteNotificationManager", "com.lanvalio.track.model.Factory",
            "com.lanvalio.track.bluetooth.DataManager", "com.lanvalio.track.bluetooth.BackgroundFeatures",
            "com.lanvalio.track.bluetooth.BackgroundLocationProvider",
            "com.lanvalio.track.bluetooth.TrackerNetworkPacketHandler", "com.lanvalio.track.fcm.FCMManager",
            "com.lanvalio.track.cloud.CloudSettingsTracker", "com.lanvalio.track.cloud.CloudTrackersManager",
            "com.lanvalio.cloud.CloudProfilesManager", "com.lanvalio.cloud.CloudDB", "com.lanvalio.cloud.Analytics",
    };

    public Application app;
    public CloudServer cloud;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        cloud = new CloudServer().start(0);
        APPSettingsManager.getInstance(app).getSettings().setCloudUrl(cloud.getUrl());
    }

    @Override
    protected void after() {
        cloud.stop();
        ShadowGoogleApiAvailability.reset();
        HttpRequestManager.getInstance(app).getRequestQueue().stop();
        for (String name : SINGLETONS) {
            try {
                dropListeners(Class.forName(name));
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("instance")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Signs an account of the cloud stand-in in, through the app's profile manager as the login screens do:
     * the profiles are fetched, then the default tracker profile is created.
     */
    public void signIn(String user, String password) {
        cloud.addAccount(user, password);
        final APPSettingsManager settings = APPSettingsManager.getInstance(app);
        final CloudProfilesManager profiles = CloudTrackersManager.getInstance(app).getCloudProfilesManager();
        final boolean[] fetched = {false};
        CloudProfilesManager.registerProfilesFetchListener(new CloudProfilesFetchListener() {
            @Override public void onProfilesFetched() { fetched[0] = true; }
            @Override public void onProfilesFetchAuthFailure() { }
            @Override public void onProfilesFetchTimeout() { }
            @Override public void onProfilesFetchServerError() { }
        });
        settings.setCloudUsername(user);
        profiles.sendProfilesFetch(user, password);
        await(() -> fetched[0]);
        settings.setCloudPassword(password);
        profiles.createProfile(new CloudProfile().setType("tracker").setName("auto_tracker").setDefault(true));
        await(() -> profiles.getProfileByName("auto_tracker") != null);
        profiles.setDefaultProfile(profiles.getProfileByName("auto_tracker"));
    }

    /**
     * Lets time pass (50 ms of the host's clock for each 10 ms of real time, for the server's and the
     * Bluetooth threads) on the main looper, where the app's replies and events arrive, until the condition
     * holds.
     */
    public void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Starts the app as its launcher does, for an account signed in earlier that has accepted the terms, and
     * waits for the map screen to bind the default tracker.
     */
    public MainActivity startMap(String serial) {
        APPSettingsManager.getInstance(app).getSettings().setHasAcceptedEULA(true);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        await(() -> CloudTrackersManager.getInstance(app).getTrackerBySerial(serial) != null
                && CloudTrackersManager.getInstance(app).getTrackerBySerial(serial).getName().contentEquals(name.getText()));
        return activity;
    }

    /** What the map screen's map was asked to draw (the Google Maps stand-in). */
    public static ShadowGoogleMap mapOf(MainActivity activity) {
        final ShadowMapView view = Shadow.extract(activity.findViewById(R.id.mapView));
        return Shadow.extract(view.getMap());
    }

    /**
     * Empties the app's static event dispatchers of a class: the screens of a test register on them and, not
     * being closed, would still hear the next test's events (a new process starts without them).
     */
    private static void dropListeners(Class<?> type) throws ReflectiveOperationException {
        final Field listeners = com.lanvalio.appkit.core.GenericEventDispatcher.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())
                    && com.lanvalio.appkit.core.GenericEventDispatcher.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                if (field.get(null) != null) {
                    ((java.util.Set<?>) listeners.get(field.get(null))).clear();
                }
            }
        }
    }
}
