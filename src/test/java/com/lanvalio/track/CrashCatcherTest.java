/*
 * Checks what reaches Crashlytics' on-disk open session when MainActivity starts for a signed-in
 * user while Play services report SERVICE_INVALID. The test polls until an event file exists. It
 * then checks that the event carries the missing-services reason and the Email key, and parses the
 * keys file as JSON to compare each custom key with the app's string resources and its install ID.
 * session locates those files by name prefix under the app's files directory, and read decodes
 * them as UTF-8.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvalio.stubs.host.ShadowGoogleApiAvailability;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash reporting: what the app's CrashCatcher hands to Crashlytics, as Crashlytics stores it under the app's
 * files (its open session: the custom keys, and one event per recorded exception).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashCatcherTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aStartWithoutPlayServicesIsReportedWithTheAppKeys() throws IOException {
        host.signIn("ann@example.com", "secret");
        // The status is set before the activity is built, so the Play services check made during
        // setup already sees it.
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.SERVICE_INVALID);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The event file may not exist right after setup, and calling get() on an empty Optional
        // would throw, so the test waits for it first.
        host.await(() -> session("event").isPresent());
        String event = read(session("event").get());
        assertTrue(event, event.contains("\"reason\":\"This device does not have correct play services!\""));
        assertTrue(event, event.contains("{\"key\":\"Email\",\"value\":\"ann@example.com\"}"));

        // The keys file is read only after the event appeared, on the assumption that both belong
        // to the same open session.
        JsonObject keys = JsonParser.parseString(read(session("keys").get())).getAsJsonObject();
        assertEquals("ann@example.com", keys.get("Email").getAsString());
        assertEquals(host.app.getString(R.string.appkit_core_version), keys.get("AppKitCore").getAsString());
        assertEquals(host.app.getString(R.string.ble_track_version), keys.get("BleTrack").getAsString());
        assertEquals(APPSettingsManager.getInstance(host.app).getSettings().installID(),
                keys.get("android_id").getAsString());
    }

    /** A file of Crashlytics' open session whose name starts so. */
    private Optional<Path> session(String prefix) {
        try (Stream<Path> files = Files.walk(host.app.getFilesDir().toPath())) {
            return files.filter(p -> p.getParent().getParent().getFileName().toString().equals("open-sessions")
                    && p.getFileName().toString().startsWith(prefix)).findFirst();
        } catch (IOException e) {
            // A failed walk counts as no file yet, so a caller polling through host.await keeps
            // waiting instead of failing.
            return Optional.empty();
        }
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
