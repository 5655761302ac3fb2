/*
 * Process-wide entry point that owns a background HandlerThread and a DataSender bound to that
 * thread's looper, so upload only posts a request and returns while matching and uploading run on
 * that thread.
 */
package com.lanvalio.track.bluetooth;

import android.content.Context;
import android.os.HandlerThread;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackersManager;

public final class DataManager
{
    private static final String DTAG = "DataManager";

    private static DataManager instance;

    /**
     * Lazily creates the single instance under the class lock; the context from the first call is
     * used and later contexts are ignored.
     */
    public static synchronized DataManager getInstance(final Context context)
    {
        if (null == instance)
        {
            instance = new DataManager(context, Log.getCaller());
        }
        return instance;
    }

    private final DataSender mSender;

    private DataManager(final Context context, final String caller)
    {
        Log.i(DTAG, "Start Initializing from " + caller + " ....");
        final CloudTrackersManager manager = CloudTrackersManager.getInstance(context);
        final HandlerThread thread = new HandlerThread("DataManager-Thread");
        thread.start();
        mSender = new DataSender(thread.getLooper(), manager);
        Log.i(DTAG, "End Initializing from " + caller + " ...");
    }

    public void upload()
    {
        Log.i(DTAG, "Request to upload recorded data...");
        mSender.postSend();
    }
}
