package com.lanvalio.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalio.appkit.Debug;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;

/**
 * Boot completion only starts the notification manager; every other action is also treated as a
 * network event.
 */
public class SystemEventReceiver extends BroadcastReceiver {
    // ..........................................................................................
    // Static constants
    // ..........................................................................................
    private final static String DTAG = "SystemEventReceiver";

    // ..........................................................................................
    // Public Methods
    // ..........................................................................................
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called ahead of any logging here, because a receiver can be the first component started
        // in a new process.
        Debug.init(context);

        // @formatter:off
        Log.i ( DTAG, "onReceive()" );
        // @formatter:on

        String action = intent.getAction();

        // Any action other than boot completion reaches the network branch.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            onDeviceBooted(context);
        } else {
            // Notify network controller of event queries to see if we should attempt to complete
            // any pending uploads
            NetworkController controller = NetworkController.getInstance(context);
            controller.onNetworkEvent();

            // Make sure notification manager is initialized and ready
            RemoteNotificationManager.getInstance(context);
        }
    }


    // ..........................................................................................
    // Private Methods
    // ..........................................................................................
    private void onDeviceBooted(Context context) {
        // @formatter:off
        Log.i ( DTAG, "Device boot event received" );
        // @formatter:on

        // Start our remote notification manager on device boot
        RemoteNotificationManager.getInstance(context);
    }
}
