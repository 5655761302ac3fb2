/*
 * Sends a boot broadcast and then a connectivity broadcast through the application context and
 * follows their effects. Boot must create the app's notification channel. A network change with no
 * active network must reach NetworkController listeners as exactly one NET_DISCONNECTED event.
 * Before each send, receives confirms that SystemEventReceiver is among the manifest receivers
 * matching the intent, so each assertion is known to come from that receiver.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanvalio.appkit.NetworkController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot and network broadcasts, as Android sends them to the receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiverTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void bootStartsTheNotificationsAndANetworkChangeReachesTheNetworkListeners() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Without this check, the channel could exist for some other reason and the test would
        // pass without the receiver ever running.
        assertTrue(receives(boot));
        host.app.sendBroadcast(boot);
        // Idling the main looper delivers the broadcast, so the channel lookup below runs after
        // the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("com.lanvalio.track.Channel.01"));

        List<NetworkController.NetEvent> heard = new ArrayList<>();
        NetworkController.NetEventListener listener = (ssid, event) -> heard.add(event);
        // The listener is registered on the class, not on an instance, so it would outlive this
        // test unless removed in the finally block.
        NetworkController.registerWifiEventListener(listener);
        try {
            ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network info, the change is expected to be reported as a disconnect.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            assertTrue(receives(network));
            host.app.sendBroadcast(network);
            host.await(() -> !heard.isEmpty());
            // Comparing the whole list also proves that only one event was delivered.
            assertEquals(List.of(NetworkController.NetEvent.NET_DISCONNECTED), heard);
        } finally {
            NetworkController.unregisterWifiEventListener(listener);
        }
    }

    private boolean receives(Intent intent) {
        // Asks Robolectric which registered receivers match the intent, and keeps only
        // SystemEventReceiver.
        return shadowOf(host.app).getReceiversForIntent(intent).stream().anyMatch(r -> r instanceof SystemEventReceiver);
    }
}
