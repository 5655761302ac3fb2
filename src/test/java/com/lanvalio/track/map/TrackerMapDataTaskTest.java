/*
 * Checks that a map-data computation posted to the main looper and then cancelled before the
 * looper runs reaches no listener callback. The test signs in, adds one tracker to the stubbed
 * cloud and waits until the trackers manager knows it by serial. It then posts the computation
 * with a predicate that accepts every point, cancels it at once, and drains the main looper before
 * comparing the recorded events with an empty list.
 */
package com.lanvalio.track.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Predicates;
import com.lanvalio.track.AppHost;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The computation of a tracker's map data, as the map asks for it and cancels it. */
@RunWith(RobolectricTestRunner.class)
public class TrackerMapDataTaskTest {

    private static final String SERIAL = "70b3d5fff0000001";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aComputationCancelledBeforeItStartsDeliversNothing() {
        host.signIn("ann@example.com", "secret");
        host.cloud.addTracker("ann@example.com", SERIAL, "LWT3");
        final CloudTrackersManager trackers = CloudTrackersManager.getInstance(host.app);
        trackers.fetchTrackers();
        // The tracker must be known here, because postComputeData below is given the tracker this
        // lookup returns.
        host.await(() -> trackers.getTrackerBySerial(SERIAL) != null);

        // Each callback appends its own label, so any callback at all makes the list non-empty and
        // the failure shows which ones ran.
        final List<String> events = new ArrayList<>();
        final TrackerMapDataTask task = new TrackerMapDataTask(Looper.getMainLooper(), host.app, new TrackerMapDataTaskListener() {
            @Override public void onDataComputing(CloudTracker tracker) { events.add("computing"); }
            @Override public void onDataReady(CloudTracker tracker, SortedSet<TrackerMapPoint> data) { events.add("ready"); }
            @Override public void onMostRecentDataAvailable(CloudTracker tracker, TrackerMapPoint mapPoint) { events.add("most recent"); }
            @Override public void onDataBoundsReady(CloudTracker tracker, LatLngBounds bounds) { events.add("bounds"); }
        });
        task.postComputeData(trackers.getTrackerBySerial(SERIAL), Predicates.alwaysTrue());
        task.cancel();
        // Idling runs whatever is still queued on the main looper; without it the empty list would
        // pass whether or not cancel had worked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), events);
    }
}
