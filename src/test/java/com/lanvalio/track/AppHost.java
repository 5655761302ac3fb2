package com.lanvalio.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvalio.appkit.core.GenericEventDispatcher;
import com.lanvalio.appkit.http.HttpRequestManager;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.cloud.CloudProfile;
import com.lanvalio.cloud.CloudProfilesFetchListener;
import com.lanvalio.cloud.CloudProfilesManager;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.host.ShadowGoogleApiAvailability;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowGoogleMap;
import com.lanvalio.stubs.host.ShadowGoogleMaps.ShadowMapView;
import com.lanvalio.stubs.tracker.TrackerDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeZone;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host of a test: the stand-in cloud server, the app's {@code cloudUrl} and {@code reportUrl} settings
 * pointed at it, and the app's singletons dropped after the test, so that the next test's application starts
 * afresh.
 */
public final class AppHost extends ExternalResource {

    private static final String[] SINGLETONS = {
            "com.lanvalio.appkit.Debug", "com.lanvalio.appkit.GenericSettingsManager", "com.lanvalio.appkit.http.HttpRequestManager",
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

    /** Classes whose static event dispatchers keep the listeners of the test's objects. */
    private static final String[] DISPATCHERS = {
            "com.lanvalio.appkit.Debug", "com.lanvalio.appkit.NetworkController",
            "com.lanvalio.appkit.core.utils.AudioUtils", "com.lanvalio.ble.core.BleManager",
            "com.lanvalio.cloud.CloudProfilesManager", "com.lanvalio.puzzle.pupstream.PUPStreamFactory",
            "com.lanvalio.track.cloud.CloudTrackersManager", "com.lanvalio.track.fcm.FCMManager",
            "com.lanvalio.track.fcm.FCMService", "com.lanvalio.support.zendesk.ZendeskManager",
    };

    public Application app;
    public CloudServer cloud;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        // Android has one Bluetooth adapter a process, which the app keeps in static fields (BleManager);
        // Robolectric makes a new one for each test: give the test the app's.
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter",
                ReflectionHelpers.getStaticField(BleManager.class, "mBTAdapter"));
        cloud = new CloudServer().start(0);
        APPSettingsManager.getInstance(app).getSettings().setCloudUrl(cloud.getUrl()).setReportUrl(cloud.getUrl());
    }

    @Override
    protected void after() {
        cloud.stop();
        ShadowGoogleApiAvailability.reset();
        HttpRequestManager.getInstance(app).getRequestQueue().stop();
        // The app's Bluetooth dispatcher lives as long as the process: forget the devices it discovered
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(BleManager.class, "mBleEventDispatcher"), "mDevices"), "clear");
        for (String name : SINGLETONS) {
            try {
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
        try {
            clearDispatchers();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        endBluetoothRun();
    }

    /**
     * Drops the listeners and pending events of the static event dispatchers, as a new process would have none.
     */
    private static void clearDispatchers() throws ReflectiveOperationException {
        for (String name : DISPATCHERS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                final Object value = field.get(null);
                if (value instanceof GenericEventDispatcher) {
                    ((GenericEventDispatcher<?>) value).removeCallbacksAndMessages(null);
                    ReflectionHelpers.<Collection<?>>getField(value, "mListeners").clear();
                } else if (value instanceof Collection && field.getName().equals("mListeners")) {
                    ((Collection<?>) value).clear();
                }
            }
        }
    }

    /**
     * A test is one run of the app's process. Its Bluetooth LE scans end with it, and the BLE event dispatcher
     * that BleManager keeps in a static final field forgets that run's RSSI sampling and scanner (made with that
     * run's context, with its scan requests): the next test's BleManager makes a new one (setContext).
     */
    private static void endBluetoothRun() {
        final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        final ShadowBluetoothLeScanner scans = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scans.getActiveScans())) {
            if (scan.scanCallback() != null) {
                scanner.stopScan(scan.scanCallback());
            } else {
                scanner.stopScan(scan.pendingIntent());
            }
        }
        final Object dispatcher = ReflectionHelpers.getStaticField(BleManager.class, "mBleEventDispatcher");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(dispatcher, "mRssiSamplingController"), "clear");
        final Handler bleScanner = ReflectionHelpers.getField(dispatcher, "mBleScanner");
        if (bleScanner != null) {
            bleScanner.getLooper().quit();
            ReflectionHelpers.setField(dispatcher, "mBleScanner", null);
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
     * The stand-in of the tracker with this serial (its Bluetooth address is the one the app computes from the
     * serial), on a phone with Bluetooth on, Bluetooth LE, and the location permissions granted.
     */
    public TrackerDevice trackerDevice(String serial) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        final String mac = serial.substring(0, 6) + serial.substring(10);
        final TrackerDevice device = new TrackerDevice(APPSettingsManager.getInstance(app).getSettings(),
                mac.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
        device.cloudPublicKey = cloud.getSignPublicKey();
        return device;
    }

    /**
     * Puts on the cloud stand-in the firmware that this stand-in tracker runs (a PUP file with no node, and its
     * version list), as the cloud serves a tracker that is up to date.
     *
     * @return its URL, for a tracker config or a network operator entry (firmware_path)
     */
    public String firmwareOf(TrackerDevice device) {
        final byte[] version = device.firmwareVersion.getBytes(StandardCharsets.US_ASCII);
        final ByteBuffer pup = ByteBuffer.allocate(4 + 4 + 2 + version.length + 2).order(ByteOrder.LITTLE_ENDIAN)
                .put("PUP1".getBytes(StandardCharsets.US_ASCII)).putInt(device.firmwareId)
                .putShort((short) version.length).put(version).putShort((short) 0);
        final JsonObject info = new JsonObject();
        info.addProperty("version/complete", device.firmwareVersion);
        info.addProperty("version/FWID", String.format("%08x", device.firmwareId));
        final JsonArray infos = new JsonArray();
        infos.add(info);
        return cloud.putFirmware("fw-" + device.firmwareId + ".pup", pup.array(), infos);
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
     * As {@link #await}, with the tracker advertising while the app is not connected to it, as a tracker
     * near the phone does.
     */
    public void awaitNear(TrackerDevice device, BooleanSupplier condition) {
        await(() -> {
            if (!device.isConnected()) {
                device.advertise();
            }
            return condition.getAsBoolean();
        });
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

    /** Gives the phone this location, as its location provider would: Android's, as Robolectric holds it. */
    public void setPhoneLocation(double latitude, double longitude, float accuracy) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** What the map screen's map was asked to draw (the Google Maps stand-in). */
    public static ShadowGoogleMap mapOf(MainActivity activity) {
        final ShadowMapView view = Shadow.extract(activity.findViewById(R.id.mapView));
        return Shadow.extract(view.getMap());
    }

    /** Runs the steps with the phone's time zone (Java's and Joda's) in America/Chicago, west of UTC, and sets it back. */
    public static void westOfUtc(Runnable steps) {
        final TimeZone zone = TimeZone.getDefault();
        final DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Chicago"));
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    /** Types the date ("M/d/yyyy") into the Material date picker being opened, in its text mode, and confirms it. */
    public void pickDate(String date) {
        await(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        ((TextInputLayout) picker.findViewById(R.id.mtrl_picker_text_input_date)).getEditText().setText(date);
        picker.findViewById(R.id.confirm_button).performClick();
    }

    /**
     * Shows again the date picker being shown, as when the app's process was gone: a new picker with the state
     * that its fragment manager saved, taken through a parcel. Returns the new picker.
     */
    public MaterialDatePicker<?> restoreDatePicker(FragmentManager manager) {
        await(() -> ShadowDialog.getLatestDialog() != null);
        final MaterialDatePicker<?> shown = datePicker(manager);
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shown.getParentFragmentManager().saveFragmentInstanceState(shown), 0);
        parcel.setDataPosition(0);
        final MaterialDatePicker<Long> restored = new MaterialDatePicker<>();
        restored.setArguments(shown.getArguments());
        restored.setInitialSavedState(parcel.readParcelable(getClass().getClassLoader(), Fragment.SavedState.class));
        parcel.recycle();
        shown.dismiss();
        restored.show(shown.getParentFragmentManager(), "restored");
        shadowOf(Looper.getMainLooper()).idle();
        return restored;
    }

    private static MaterialDatePicker<?> datePicker(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            final MaterialDatePicker<?> picker = fragment instanceof MaterialDatePicker
                    ? (MaterialDatePicker<?>) fragment : datePicker(fragment.getChildFragmentManager());
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }
}
