/*
 * Lazily creates one process-wide manager whose constructor registers a shared FCMEventDispatcher,
 * bound to the main looper, with FCMService so that service events reach it. Because the
 * dispatcher is a static field, the static register and unregister methods work even before
 * getInstance has ever been called. requestToken asks Firebase Instance ID for the current token
 * asynchronously and posts only successful, non-null results to the same dispatcher.
 * setTrackersManager hands a CloudTrackersManager to that dispatcher. The dispatcher is passed to
 * FCMService.register, so it must also be an FCMServiceListener.
 */
package com.lanvalio.track.fcm;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackersManager;

import javax.annotation.Nonnull;

public final class FCMManager {
    private static final String DTAG = "FCMManager";

    /**
     * Created when the class loads and shared by every caller. Listener registration and token
     * results all go through this one object.
     */
    private static final FCMEventDispatcher mFCMEventDispatcher = new FCMEventDispatcher(Looper.getMainLooper());

    private static FCMManager instance = null;

    /**
     * Only the first call builds the instance, so the context passed on later calls is ignored.
     * The caller string is used only in the constructor's log lines.
     */
    public static synchronized FCMManager getInstance(Context context) {
        if (instance == null) instance = new FCMManager(context, Log.getCaller());
        return instance;
    }

    private FCMManager(Context context, String from) {
        Log.i(DTAG, "Initializing from " + from + " ...");
        // This runs once per process, because the constructor is reached only through the null
        // check in the synchronized getInstance.
        FCMService.register(mFCMEventDispatcher);
        Log.i(DTAG, "End Initializing from " + from + " ...");
    }

    /**
     * Synchronized on the singleton. It only forwards the manager to the shared dispatcher.
     */
    public synchronized void setTrackersManager(CloudTrackersManager trackerManager) {
        mFCMEventDispatcher.setTrackersManager(trackerManager);
    }

    public static void register(final GenericEventListener eventListener) {
        Log.i(DTAG, "Request to register " + eventListener);
        mFCMEventDispatcher.register(eventListener);
    }

    public static void unregister(GenericEventListener eventListener) {
        Log.i(DTAG, "Request to unregister " + eventListener);
        mFCMEventDispatcher.unregister(eventListener);
    }

    public void requestToken() {
        Log.i(DTAG, "Requesting FCM Token");
        // The request is asynchronous and this method returns at once. When the task fails or
        // yields a null result, the failure is only logged and no token is posted, so listeners
        // get no callback at all.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@Nonnull final Task<InstanceIdResult> instanceIdResultTask) {
                        if (!instanceIdResultTask.isSuccessful()) {
                            Log.w(DTAG, "Failed to retrieve current FCM Token!");
                            return;
                        }
                        final InstanceIdResult result = instanceIdResultTask.getResult();
                        if (result == null) {
                            Log.i(DTAG, "Null result for current FCM Token!");
                            return;
                        }
                        final String token = result.getToken();
                        Log.i(DTAG, "Successfully retrieved FCM Token " + token);
                        mFCMEventDispatcher.postTokenResult(token);
                    }
                });
    }
}
