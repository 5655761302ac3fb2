/*
 * Firebase messaging service that forwards new tokens and received messages to a static
 * FCMServiceDispatcher on the main looper, so registered listeners handle them later from that
 * looper rather than inside the service callback. onCreate first initializes the Debug, FCMManager
 * and RemoteNotificationManager singletons.
 */
package com.lanvalio.track.fcm;

import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvalio.appkit.Debug;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.RemoteNotificationManager;

public class FCMService extends FirebaseMessagingService {
    private static final String DTAG = "FCMService";

    /**
     * Static, so that listeners registered before the service exists stay registered across
     * service instances.
     */
    private static final FCMServiceDispatcher mDispatcher = new FCMServiceDispatcher(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.getInstance(this);
        Log.i(DTAG, "onCreate()");
        // Builds FCMManager if needed, and its constructor registers its dispatcher through
        // register below.
        FCMManager.getInstance(this);
        RemoteNotificationManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "OnDestroy()");
        super.onDestroy();
    }

    @Override
    public void onNewToken(String token) {
        mDispatcher.postNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(DTAG, "onMessageReceived()");
        mDispatcher.postMessageReceived(message);
    }

    public static void register(final FCMServiceListener listener) {
        Log.i(DTAG, "Request to register Event listener " + listener);
        mDispatcher.register(listener);
    }
}
