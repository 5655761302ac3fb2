/*
 * Covers the tracker settings entry that lists background events. For an account allowed to see
 * it, the test starts on the map with a firmware that makes the app run its background job. It
 * then sends the app to the background and back, opens the entry and checks that the first listed
 * event is the scheduling of the periodic job. For a customer account it checks that the entry is
 * not in the layout at all. Setup and navigation come from UISettingsTrackerTest, which also
 * provides the serial.
 */
package com.lanvalio.track;

import static com.lanvalio.track.UISettingsTrackerTest.SERIAL;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.stubs.cloud.CloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Background events log (job 20): the tracker settings' entry for employees, and the events it lists. */
@RunWith(RobolectricTestRunner.class)
public class UITrackerBackgroundEventsTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void anEmployeeSeesTheEventsTheBackgroundJobRecorded() {
        host.signIn("dev@lanvalio.com", "secret");
        // The account's role, not the tracker, differs from the customer test below; the build
        // value selects a firmware the app treats as having BLE status notifications.
        CloudServer.Tracker tracker = host.cloud.addTracker("dev@lanvalio.com", SERIAL, "LWT3");
        // A firmware with BLE status notifications: the app runs its background job for this tracker
        tracker.device.addProperty("version_build", "064d9905");
        ActivityController<MainActivity> controller = UISettingsTrackerTest.startOnTheMap(host, tracker);
        // The user leaves the app (the background job is scheduled), then comes back to it
        controller.pause().stop().restart().start().resume();

        MainActivity activity = UISettingsTrackerTest.showSettings(host, controller.get());
        activity.findViewById(R.id.settings_tracker_background_events_entry).performClick();
        // The fragment is added asynchronously after the click, so its view is looked up only
        // after this wait.
        host.await(() -> StartTest.find(activity, UITrackerBackgroundEvents.class) != null);
        RecyclerView list = StartTest.find(activity, UITrackerBackgroundEvents.class).requireView()
                .findViewById(R.id.tracker_background_events_recycler);
        // Rows bind after the events are loaded, so the list may be empty at first.
        host.await(() -> list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.tracker_background_event_item_description_title);
        assertEquals("Periodic background scheduled", title.getText().toString());
    }

    @Test
    public void theEntryIsHiddenFromCustomers() {
        host.signIn("ann@example.com", "secret");
        CloudServer.Tracker tracker = host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        MainActivity activity = UISettingsTrackerTest.openSettings(host, tracker);

        // GONE, not INVISIBLE: the entry takes no room in the settings layout.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_tracker_background_events_entry).getVisibility());
    }
}
