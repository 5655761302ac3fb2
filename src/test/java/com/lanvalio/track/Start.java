package com.lanvalio.track;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in cloud server on 127.0.0.1, then MainActivity launched as the
 * launcher does, with the {@code cloudUrl} and {@code reportUrl} settings pointed at that server. Prints the
 * first screen's visible views (id and text) and writes target/first-screen.png. Not a test: run it with
 * {@code mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        System.out.println("Cloud server stand-in: " + host.cloud.getUrl());
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the activity the same intent as a tap on its
        // home-screen icon.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, MainActivity.class);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs up to 3 s of main-looper time so that delayed posts finish before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final View root = activity.getWindow().getDecorView();
        print(root, "");
        // Needs a laid-out window: a zero width or height would make createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream(new File("target", "first-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/first-screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is hidden by itself or an ancestor, or has no on-screen area, is skipped
        // along with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without an id are not printed, but their children still are, one indent deeper.
        if (view.getId() != View.NO_ID) {
            final String text = (view instanceof TextView) ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
