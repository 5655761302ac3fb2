/*
 * Checks that settings written through APPSettingsManager survive a simulated restart of the
 * application. It writes credentials and flags, then inspects the raw JSON stored in shared
 * preferences. It then clears the static instance field of three singletons by reflection and
 * reads everything back from a newly made manager. The password must be absent from the stored
 * text, yet come back decrypted.
 */
package com.lanvalio.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvalio.appkit.security.CryptoManager;
import com.lanvalio.track.APPSettings;
import com.lanvalio.track.APPSettingsManager;
import com.lanvalio.track.AppHost;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericSettingsManagerTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void settingsWrittenThroughTheManagerAreReadBackByANewManagerWithThePasswordEncryptedAtRest() throws Exception {
        final APPSettingsManager manager = APPSettingsManager.getInstance(host.app);
        manager.setCloudUsername("ann@example.com");
        manager.setCloudPassword("s3cret-pw");
        manager.getSettings().setHasAcceptedEULA(true);
        manager.getSettings().setBleConsoleLogEnabled("C0:FF:EE:00:00:01", true);

        final String stored = host.app.getSharedPreferences("com.lanvalio.track.settings", Context.MODE_PRIVATE)
                .getString("settings", "{}");
        final JsonObject json = JsonParser.parseString(stored).getAsJsonObject();
        // The stored text is the assertion message, so a failure shows exactly what was written.
        assertFalse(stored, stored.contains("s3cret-pw"));
        assertTrue(json.get("hasEncryptionEnabled").getAsBoolean());
        // cloudUrl equals the host's server URL because AppHost sets it before each test.
        assertEquals(host.cloud.getUrl(), json.get("cloudUrl").getAsString());

        // A new start of the application: the managers are made again from what is stored
        for (Class<?> singleton : new Class<?>[]{APPSettingsManager.class, GenericSettingsManager.class, CryptoManager.class}) {
            final Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target sets the static field. CryptoManager is reset too, so the password is
            // decrypted by a new instance rather than by the one that encrypted it.
            instance.set(null, null);
        }
        final APPSettings settings = APPSettingsManager.getInstance(host.app).getSettings();
        assertEquals("s3cret-pw", settings.getCloudPassword());
        assertTrue(settings.hasEncryptionEnabled());
        assertTrue(settings.haveCloudCredentials());
        assertEquals(host.cloud.getUrl(), settings.getCloudUrl());
        assertTrue(settings.hasAcceptedEULA());
        assertTrue(settings.hasBleConsoleLogEnabled("C0:FF:EE:00:00:01"));
    }
}
