/*
 * Checks that, after Log.init, both an info message and an error message reach the file logs/jlog
 * in the app's files directory. The test polls the file before reading it.
 */
package com.lanvalio.appkit;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {

    @Test
    public void messagesReachTheLogFileThatTheManifestTurnsOn() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final File log = new File(context.getFilesDir(), "logs/jlog");
        // mkdirs returns false when the directory already exists, so this also asserts a fresh
        // files directory.
        assertTrue(log.getParentFile().mkdirs());

        Log.init(context);
        Log.i("LogTest", "tracker found");
        Log.e("LogTest", "tracker lost", new IllegalStateException());

        // Up to 100 waits of 20 ms, about two seconds, ending early once the last logged message
        // is in the file.
        for (int i = 0; i < 100 && !(log.exists() && read(log).contains("tracker lost")); i++) {
            Thread.sleep(20);
        }
        final String text = read(log);
        assertTrue(text, text.contains(": tracker found") && text.contains(": tracker lost"));
    }

    private static String read(final File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
