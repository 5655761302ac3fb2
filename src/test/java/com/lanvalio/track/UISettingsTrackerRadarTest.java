/*
 * Follows the radar from the map. The tracker is found by its advertising and the calibration
 * steps are accepted. The device's signal strength is then changed, and the test reads which radar
 * band the avatar is constrained to. The test ends by toggling the ring button and reading the
 * ring duration the device received. The helpers anchor and accept read the layout directly,
 * returning NO_ID or null until the wanted state is on screen, so host.await can poll them.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.stubs.tracker.TrackerDevice;
import com.lanvalio.track.view.UISettingsTrackerRadarStep1;
import com.lanvalio.track.view.UISettingsTrackerRadarStep3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerRadarTest {

    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theRadarPlacesTheTrackerByItsSignalAndRingsIt() {
        host.signIn("ann@example.com", "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        TrackerDevice device = host.trackerDevice(SERIAL);
        device.publicKey = tracker.keys.getPublicKey();
        tracker.config.addProperty("firmware_path", host.firmwareOf(device));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.map_bottomsheet_tracker_name);
        // The sheet must be visible and show the serial before the radar button is pressed.
        host.await(() -> name.isShown() && SERIAL.contentEquals(name.getText()));
        activity.findViewById(R.id.map_radar_btn).performClick();

        // Found nearby (step 1), then calibrated where it lies (step 3).
        host.await(() -> { device.advertise(); return accept(activity, 1, UISettingsTrackerRadarStep1.class) != null; });
        // Step 1's accept is pressed once the tracker has been found.
        accept(activity, 1, UISettingsTrackerRadarStep1.class).performClick();
        // The next accept is looked for on pager index 3 with the step 3 class.
        host.await(() -> accept(activity, 3, UISettingsTrackerRadarStep3.class) != null);
        accept(activity, 3, UISettingsTrackerRadarStep3.class).performClick();
        // After calibration, the avatar sits in the near band.
        host.await(() -> anchor(activity) == R.id.settings_tracker_radar_location_near);

        // Brought closer, it shows in the immediate range; far away, in the unknown one.
        device.rssi = -45;
        // A signal of -45 moves the avatar to the immediate band, and -85 moves it to the unknown
        // one.
        host.await(() -> anchor(activity) == R.id.settings_tracker_radar_location_immediate);
        device.rssi = -85;
        host.await(() -> anchor(activity) == R.id.settings_tracker_radar_location_unknown);

        View ring = activity.findViewById(R.id.settings_tracker_radar_controls_btn_ring);
        host.await(ring::isShown);
        ring.performClick();
        // The first click gives the device a ring duration of 15 and the second sets it back to 0,
        // so the same button starts and stops the ring.
        host.await(() -> device.ringDurationMs == 15);
        ring.performClick();
        host.await(() -> device.ringDurationMs == 0);
    }

    /** The band of the radar where the tracker is drawn. */
    private static int anchor(MainActivity activity) {
        View avatar = activity.findViewById(R.id.settings_tracker_radar_location_avatar_container);
        // The band is the view that the avatar's top is constrained to; returning NO_ID when there
        // is no avatar keeps the comparison false instead of throwing.
        return avatar == null ? View.NO_ID : ((ConstraintLayout.LayoutParams) avatar.getLayoutParams()).topToTop;
    }

    /** The accept button of that radar step, when it is the one shown. */
    private static View accept(MainActivity activity, int index, Class<? extends Fragment> step) {
        ViewPager steps = activity.findViewById(R.id.settings_tracker_radar_steps_viewpager);
        // Returns null unless the pager exists, is shown and is on that page, so a button from
        // another page is never returned.
        if (steps == null || !steps.isShown() || steps.getCurrentItem() != index) {
            return null;
        }
        // Looks up the step's fragment by class in the activity's fragment manager, using the
        // helper from UISettingsTrackerAddTest.
        Fragment f = UISettingsTrackerAddTest.find(activity.getSupportFragmentManager(), step);
        View button = f == null || f.getView() == null ? null
                : f.getView().findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept);
        // Also null while the fragment has no view or the button is hidden.
        return button != null && button.isShown() ? button : null;
    }
}
