/*
 * Launches MainActivity in three starting states and checks which screen it settles on. With no
 * account it shows the login screen. With a signed-in account it shows the map and that account's
 * cloud trackers. With invalid Play services it shows the missing-services sheet and no UIMain.
 * Each test prepares its state through the AppHost rule before building the activity, then polls
 * with host.await. The find helper is also used by the login, signup and settings tests to locate
 * a fragment by type.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.lanvalio.stubs.host.ShadowGoogleApiAvailability;
import com.lanvalio.track.view.GooglePlayServicesMissing;

import com.lanvalio.track.cloud.CloudTrackersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aStartWithNoAccountLandsOnTheLoginScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        host.await(() -> find(activity, UILogin.class) != null);
    }

    @Test
    public void aStartWithAnAccountLandsOnTheMapWithItsTrackers() {
        host.signIn("ann@example.com", "secret");
        // The tracker is registered on the server before launch, so it is among the trackers the
        // app can fetch after starting signed in.
        host.cloud.addTracker("ann@example.com", "70b3d5fff0000001", "LWT3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        host.await(() -> find(activity, UIMap.class) != null);
        CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        // Reaching the map does not prove the trackers were loaded, hence this second wait on the
        // trackers manager.
        host.await(() -> trackers.getTrackerBySerial("70b3d5fff0000001") != null);
    }

    @Test
    public void aStartWithUnusablePlayServicesShowsTheMissingServicesSheet() {
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.SERVICE_INVALID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GooglePlayServicesMissing sheet = activity.findViewById(R.id.playServicesMissingDialog);
        host.await(sheet::isExpanded);
        // UIMain is checked after the sheet is expanded, so its absence is not just a matter of it
        // not having been added yet.
        assertNull(find(activity, UIMain.class));
    }

    /**
     * Looks through the top-level fragments and one level of their child fragments, returning the
     * first instance of the type; a fragment nested deeper, or none at all, gives null, which
     * callers use to test absence.
     */
    static Fragment find(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return c;
            }
        }
        return null;
    }
}
