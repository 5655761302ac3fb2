/*
 * Owns a BackgroundEvents cache and loads it on a dedicated background thread. loadFor posts a
 * load message to the EventsTask handler, whose looper runs on a HandlerThread started in the
 * constructor, and that thread calls loadFromDB. Observers read results through getEventsLiveData
 * or getEvents. As a lifecycle observer, it quits the worker and unloads the cache on ON_DESTROY.
 */
package com.lanvalio.track.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.lanvalio.appkit.Log;
import com.lanvalio.cache.CacheDataStatus;

public class BackgroundEventsManager implements LifecycleObserver {
    @SuppressWarnings("unused")
    private static final String DTAG =
            BackgroundEventsManager.class.getSimpleName();

    private final BackgroundEvents mBackgroundEvents;
    private final EventsTask mEventsTask;

    @MainThread
    public BackgroundEventsManager() {
        mBackgroundEvents = new BackgroundEvents();
        // Started here and used only by EventsTask. Its looper must exist before the handler is
        // built, and getLooper waits until it does.
        final HandlerThread handlerThread = new HandlerThread("BackgroundEventsManager-Task");
        handlerThread.start();
        mEventsTask = new EventsTask(handlerThread.getLooper(), mBackgroundEvents);
    }

    @SuppressWarnings("unused")
    @MainThread
    public void loadFor(final String... trackers) {
        Log.i(DTAG, "Loading background events records...");
        mEventsTask.postLoadFor(trackers);
    }

    @MainThread
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public synchronized void onDestroy() {
        Log.i(DTAG, "onDestroy()...");
        // Quitting drops any load still queued, and later loadFor calls post to a stopped looper,
        // so no load runs after destroy.
        mEventsTask.getLooper().quit();
        mBackgroundEvents.unload();
    }

    @NonNull
    @AnyThread
    public LiveData<CacheDataStatus<BackgroundEvents>> getEventsLiveData() {
        return mBackgroundEvents.asLiveData();
    }

    @AnyThread
    public BackgroundEvents getEvents() {
        return mBackgroundEvents;
    }

    private static final class EventsTask extends Handler {
        private static final int MSG_LOAD = 0;

        private final BackgroundEvents mEvents;

        EventsTask(final Looper looper, final BackgroundEvents events) {
            super(looper);
            mEvents = events;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Only MSG_LOAD is handled; any other message code is ignored.
            if (msg.what == MSG_LOAD) {
                onLoadFor((LoadData) msg.obj);
            }
        }

        synchronized void postLoadFor(final String... owners) {
            // Wraps the tracker list in LoadData so it travels as the message object to
            // handleMessage on the worker thread.
            Message msg = obtainMessage(MSG_LOAD, new LoadData(owners));
            sendMessage(msg);
        }

        private void onLoadFor(final LoadData data) {
            mEvents.loadFromDB(data.owners);
        }

        private static final class LoadData {
            final String[] owners;

            LoadData(final String[] owners) {
                this.owners = owners;
            }
        }
    }
}
