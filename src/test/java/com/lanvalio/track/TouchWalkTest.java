/*
 * Walks the app's first screens in Robolectric by real touch events, so a control that cannot be
 * hit at its centre fails the test. The single test seeds an account and a tracker in the host,
 * grants location, and then moves through signup, sign-in, the EULA, the map sheet, the zone
 * editor, the layers, tracker settings and the account dialog. It waits through host.await for
 * each screen before acting on it. The helpers build on each other: type calls tap, tap calls
 * reach, and reach and tap both rely on placed.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first screens on a phone of 360 by 740 dp (native graphics, robolectric.properties), followed by touch from
 * the start as a user does: each control is tapped through its window at its centre, so a control that is 0 px,
 * off the screen or covered is not reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest {

    /**
     * JUnit builds a new test instance, and so a new host, for each test method.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theFirstScreensAreReachedByTouch() {
        // The sign-in later types these same credentials, so they must be seeded before the
        // activity is built.
        host.cloud.addAccount("ann@example.com", "secret");
        host.cloud.addTracker("ann@example.com", "70b3d5fff0000001", "LWT3");
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> StartTest.find(activity, UILogin.class) != null);

        tap(activity.findViewById(R.id.login_join_btn));
        host.await(() -> StartTest.find(activity, UILoginSignup.class) != null);
        // The signup fields are only checked for reachability, because the sheet is closed without
        // sending.
        for (int id : new int[] {R.id.login_signup_email, R.id.login_signup_password, R.id.login_signup_send}) {
            reach(activity.findViewById(id));
        }
        tap(activity.findViewById(R.id.login_signup_close));
        host.await(() -> StartTest.find(activity, UILoginSignup.class) == null);

        tap(activity.findViewById(R.id.login_start_btn));
        // These views are awaited by id; findViewById returns null until they are in the
        // hierarchy.
        host.await(() -> activity.findViewById(R.id.login_signin_email) != null);
        type(activity.findViewById(R.id.login_signin_email), "ann@example.com");
        tap(activity.findViewById(R.id.login_signin_send));
        host.await(() -> activity.findViewById(R.id.login_password_password) != null);
        type(activity.findViewById(R.id.login_password_password), "secret");
        tap(activity.findViewById(R.id.login_password_send));
        host.await(() -> StartTest.find(activity, UIMap.class) != null);

        // Searching inside the privacy container keeps a button with the same id elsewhere from
        // being found first.
        tap(activity.findViewById(R.id.privacy_policy_container).findViewById(R.id.appkit_bottomsheet_dialog_btn_accept));
        host.await(() -> APPSettingsManager.getInstance(host.app).getSettings().hasAcceptedEULA());
        final TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        // The tracker name text stays empty until loaded, so the test waits before checking that
        // it is reachable.
        host.await(() -> name.getText().length() > 0);
        reach(name);

        tap(activity.findViewById(R.id.map_bottomsheet_main_header_tracker_name_container));
        tap(activity.findViewById(R.id.map_bottomsheet_tracker_zone_btn_container));
        tap(activity.findViewById(R.id.map_bottomsheet_alt_zone_create));
        reach(activity.findViewById(R.id.map_bottomsheet_alt_zone_edit_name));
        tap(activity.findViewById(R.id.map_bottomsheet_alt_zone_edit_cancel));

        tap(activity.findViewById(R.id.map_layers_btn));
        tap(activity.findViewById(R.id.map_type_btn_satellite));
        tap(activity.findViewById(R.id.map_bottomsheet_main_header_tracker_settings_container));
        host.await(() -> StartTest.find(activity, UISettingsTracker.class) != null);
        reach(activity.findViewById(R.id.settings_tracker_advanced_entry));
        activity.onBackPressed();
        host.await(() -> StartTest.find(activity, UISettingsTracker.class) == null);

        tap(activity.findViewById(R.id.map_settings_btn));
        host.await(() -> StartTest.find(activity, UIMainSettings.class) != null);
        tap(activity.findViewById(R.id.settings_account_container));
        // The account dialog has its own window, so its buttons are found in the dialog, not the
        // activity.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.settings_account_disconnect_dialog_action_cancel));
        host.await(() -> !dialog.isShowing());
    }

    /**
     * Fails unless the view, once its sheet or screen has moved in and it is scrolled to as a user would, is more
     * than 0 px and wholly inside its window.
     */
    private void reach(View view) {
        final String name = name(view);
        // The loop allows at most 40 rounds of 50 ms, or 2 s of looper time, for sheets to slide
        // in and scrolling parents to respond to the rectangle request.
        for (int i = 0; i < 40 && !placed(view); i++) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The checks run in this order so that the message names the first condition that fails.
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is off the screen", placed(view));
    }

    /**
     * For example, a view at y 2200 with height 48 in a root 2220 px tall ends at 2248 and is not
     * placed.
     */
    private static boolean placed(View view) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final View root = view.getRootView();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight();
    }

    /** Reaches the view, then touches its centre through the window, as a finger does. */
    private void tap(View view) {
        reach(view);
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (100, 400) that is 200 by 50 px, the touch lands at (200, 425).
        final float x = at[0] + view.getWidth() / 2f;
        final float y = at[1] + view.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout lets a view inside a scrolling parent set its pressed state.
        // isPressed then shows that the DOWN reached this view and not one covering it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 50));
        assertTrue(name(view) + " is not reached by a touch", view.isPressed());
        // The UP reuses the DOWN's time as its down time, completing one gesture, and idling runs
        // the posted click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource entry name is used only in assertion messages.
     */
    private static String name(View view) {
        return view.getResources().getResourceEntryName(view.getId());
    }

    private void type(TextView field, String text) {
        tap(field);
        // The text is set directly after the tap; the tap only proves that the field can be
        // touched.
        field.setText(text);
    }
}
