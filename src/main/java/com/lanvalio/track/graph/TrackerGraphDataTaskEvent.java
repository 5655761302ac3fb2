package com.lanvalio.track.graph;

import android.os.Handler;

/**
 * In order to consume processing intensive operations synchronously we have to wrap each underlying
 * task into a self-sufficient instance which stores UI {@link Handler} to notify on callbacks and a
 * value to process internally and provides an *exception-less* way to handle task submission results.
 */
class TrackerGraphDataTaskEvent {
    private final long ts;
    private final Object object;
    private final Handler handler;

    TrackerGraphDataTaskEvent(final Object object, final Handler handler, final long ts) {
        this.ts = ts;
        this.object = object;
        this.handler = handler;
    }

    public long getTimestamp() {
        return this.ts;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Returns false instead of throwing when the handler's looper is exiting.
     */
    boolean post(final Runnable r) {
        return handler.post(r);
    }

    /**
     * Removes every pending callback and message on this handler, not only those posted through
     * this event, so other users of a shared handler lose theirs too.
     */
    void cancel() {
        this.handler.removeCallbacksAndMessages(null);
    }
}
