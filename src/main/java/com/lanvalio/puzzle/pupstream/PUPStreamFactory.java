/*
 * Loads the native library and sets up one event dispatcher on the main looper, both in the static
 * initializer. getInstance lazily builds a singleton that runs native init and obtains the shared
 * settings. Instance methods wrap PUPStream handles around the static native calls. A download
 * appends optional query parameters to the stream URL and starts a PUPStreamDownloadReq. Its
 * result comes back through the dispatcher, which calls every registered PUPStreamListener on the
 * main thread.
 */
package com.lanvalio.puzzle.pupstream;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.lanvalio.appkit.GenericSettings;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.core.GenericEventDispatcher;
import com.lanvalio.appkit.core.GenericEventListener;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.appkit.http.ErrorUtil;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Utility class to handle PUPStream events
 */

public class PUPStreamFactory
{
    private static final String DTAG = "PUPStreamFactory";
    /**
     * Static and shared by every factory and request, so listeners can register through the static
     * methods before getInstance has ever been called.
     */
    private static final PUPStreamEventDispatcher mDispatcher;
    private static PUPStreamFactory instance;
    private PUPStreamSettings mSettings;

    static
    {
        // Loading the library here guarantees it is present before any native method of this class
        // runs, including the static ones.
        System.loadLibrary("pupstream-nvx");
        // Binding to the main looper means handleMessage and every listener callback run on the
        // main thread, whatever thread posted the event.
        mDispatcher = new PUPStreamEventDispatcher(Looper.getMainLooper());
    }

    private PUPStreamFactory(Context context, String caller)
    {
        init(context, caller);
    }

    private void init(Context context, String caller)
    {
        Log.i(DTAG, "Initializing from " + caller + " ...");
        GenericSettings settings = GenericSettingsManager.getInstance(context).getSettings();
        // This resolves to the static native init(String, String, boolean); verbose is true for
        // non-release builds.
        init(GenericSettingsManager.ROOTDIR, settings.getVersion(), !settings.isReleaseVersion());
        mSettings = PUPStreamSettings.getInstance(context);
        Log.i(DTAG, "Init from " + caller + " end!");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context and caller
     * of any later call are ignored.
     */
    public static synchronized PUPStreamFactory getInstance(@NonNull Context context)
    {
        if (instance == null)
            instance = new PUPStreamFactory(context, Log.getCaller());
        return instance;
    }

    public PUPStream allocate(@NonNull String url, @NonNull String mac)
    {
        final Object s = allocate();
        return new PUPStream(mSettings.getUpdateUrl(url, mac), s);
    }

    public void free(@NonNull PUPStream stream)
    {
        // A stream without a handle is skipped, so the native free never receives null.
        if (stream.getStream() == null)
            return;

        free(stream.getStream());
    }

    public void download(@NonNull PUPStream stream)
    {
        download(stream, null);
    }

    public void download(@NonNull PUPStream stream, Map<String, String> queries)
    {
        if (queries != null && !queries.isEmpty())
        {
            for (Map.Entry<String, String> entry : queries.entrySet())
                stream.addQueryParameter(entry.getKey(), entry.getValue());
        }

        // This returns at once; the outcome arrives later through the registered listeners.
        new PUPStreamDownloadReq(mDispatcher, mSettings, stream).send();
    }

    public void dump(@NonNull PUPStream stream)
    {
        dump(stream.getStream());
    }

    public int getNodeInfo(@NonNull PUPStream stream, byte[] info, int size)
    {
        return getNodeInfo(stream.getStream(), info, size);
    }

    public int getNodeInfoSize(@NonNull PUPStream stream)
    {
        return getNodeInfoSize(stream.getStream());
    }

    public int getNodeSize(@NonNull PUPStream stream, @NonNull String path, int id)
    {
        return getNodeSize(stream.getStream(), path, id);
    }

    public int getNodeData(@NonNull PUPStream stream, @NonNull String path, byte[] data, int offset, int size, int id)
    {
        return getNodeData(stream.getStream(), path, data, offset, size, id);
    }

    public static void registerPUPStreamListener(@NonNull PUPStreamListener listener)
    {
        Log.i(DTAG, "Request to register " + listener);
        mDispatcher.register(listener);
    }

    public static void unregisterPUPStreamListener(@NonNull PUPStreamListener listener)
    {
        Log.i(DTAG, "Request to unregister " + listener);
        mDispatcher.unregister(listener);
    }

    /**
     * Each native entry point below takes the handle from allocate() as an opaque Object; the
     * wrappers above only unwrap it from PUPStream.
     */
    static native int init(String rootfs, String version, boolean verbose);

    static native Object allocate();

    static native void free(Object stream);

    static native void dump(Object stream);

    public native String strerror(int err);

    public static native String getArch();

    static native int parse(Object stream, byte[] data, int size);

    static native int parseID(Object stream);

    static native String parseVersion(Object stream);

    static native int getNodeInfo(Object stream, byte[] info, int size);

    static native int getNodeInfoSize(Object stream);

    static native int getNodeSize(Object stream, String path, int id);

    static native int getNodeData(Object stream, String path, byte[] data, int offset, int size, int id);

    /**
     * Turns network callbacks into main-thread messages and fans them out to the registered
     * listeners that implement PUPStreamListener.
     */
    static class PUPStreamEventDispatcher extends GenericEventDispatcher<GenericEventListener>
    {
        private static final int MSG_PUPSTREAM_DOWNLOADED = 0;
        private static final int MSG_PUPSTREAM_DOWNLOAD_ERROR = 1;

        private PUPStreamEventDispatcher(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The codes match the two post methods below; any other what value is ignored.
            switch (msg.what)
            {
                case MSG_PUPSTREAM_DOWNLOADED:
                    onPUPStreamDownloaded((PUPStream) msg.obj);
                    break;

                case MSG_PUPSTREAM_DOWNLOAD_ERROR:
                    onPUPStreamDownloadError((CloudErrorData) msg.obj);
                    break;
            }
        }

        void postPUPStreamDownloaded(PUPStream stream)
        {
            postEvent(MSG_PUPSTREAM_DOWNLOADED, stream);
        }

        void postPUPStreamDownloadError(PUPStream stream, VolleyError error)
        {
            // A message carries a single obj, so the stream and the error are bundled together.
            postEvent(MSG_PUPSTREAM_DOWNLOAD_ERROR, new CloudErrorData(stream, error));
        }

        private void onPUPStreamDownloaded(PUPStream stream)
        {
            // The listener lock is held during the callbacks, so a register or unregister call
            // from another thread waits. Listeners that are not PUPStreamListener are skipped,
            // here and in the three error fan-outs.
            synchronized (mListeners)
            {
                for (GenericEventListener l : mListeners)
                {
                    if (!(l instanceof PUPStreamListener))
                        continue;

                    PUPStreamListener listener = (PUPStreamListener) l;
                    listener.onPUPStreamDownloaded(stream);
                }
            }
        }

        private void onPUPStreamDownloadError(CloudErrorData mErrorData)
        {
            VolleyError error = mErrorData.error;
            PUPStream stream = (PUPStream) mErrorData.object;

            // Auth failure is checked first, then timeout. Anything else, including the ParseError
            // raised when native parse returns non-zero, is reported as a server error.
            if (ErrorUtil.isAuthFailureError(error))
                onPUPStreamDownloadAuthFailure(stream);
            else if (ErrorUtil.isTimeoutError(error))
                onPUPStreamDownloadTimeout(stream);
            else
                onPUPStreamDownloadsServerError(stream);
        }

        void onPUPStreamDownloadAuthFailure(PUPStream stream)
        {
            synchronized (mListeners)
            {
                for (GenericEventListener l : mListeners)
                {
                    if (!(l instanceof PUPStreamListener))
                        continue;

                    PUPStreamListener listener = (PUPStreamListener) l;
                    listener.onServerAuthFailure(stream);
                }
            }
        }

        void onPUPStreamDownloadTimeout(PUPStream stream)
        {
            synchronized (mListeners)
            {
                for (GenericEventListener l : mListeners)
                {
                    if (!(l instanceof PUPStreamListener))
                        continue;

                    PUPStreamListener listener = (PUPStreamListener) l;
                    listener.onServerTimeout(stream);
                }
            }
        }

        void onPUPStreamDownloadsServerError(PUPStream stream)
        {
            synchronized (mListeners)
            {
                for (GenericEventListener l : mListeners)
                {
                    if (!(l instanceof PUPStreamListener))
                        continue;

                    PUPStreamListener listener = (PUPStreamListener) l;
                    listener.onServerError(stream);
                }
            }
        }

        /**
         * Pairs the failed stream with its Volley error for transport in Message.obj.
         */
        private static class CloudErrorData
        {
            final VolleyError error;
            final Object object;

            CloudErrorData(Object object, VolleyError error)
            {
                this.error = error;
                this.object = object;
            }
        }
    }
}
