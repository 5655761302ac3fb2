package com.lanvalio.track.map;

import android.os.Handler;

import com.google.common.base.Predicate;

class MapDataTaskEvent{
    private final Object object;
    private final Handler handler;
    private final Predicate<TrackerMapPoint> filter;

    /**
     * In order to consume processing intensive operations synchronously we have to wrap each underlying
     * task into a self-sufficient instance which stores UI {@link Handler} to notify on callbacks and a
     * value to process internally and provides an *exception-less* way to handle task submission results.
     *
     * @param object any object to process in queue
     * @param handler a caller {@code UI}-thread handler
     * @param filter a {@link Predicate} to filter out mapPoints
     */
    MapDataTaskEvent(final Object object, final Handler handler, final Predicate<TrackerMapPoint> filter) {
        this.object = object;
        this.handler = handler;
        this.filter = filter;
    }

    Object getObject() {
        return object;
    }

    /**
     * The filter is only carried here; this class never applies it.
     */
    public Predicate<TrackerMapPoint> getFilter() {
        return filter;
    }

    boolean post(final Runnable r) {
        return handler.post(r);
    }

    /**
     * Returns false instead of throwing when the handler's looper is exiting. The delay is
     * measured in uptime milliseconds.
     */
    boolean postDelayed(final Runnable r, final long delayMillis){
        return handler.postDelayed(r, delayMillis);
    }

    /**
     * Clears every pending callback and message on the handler, including delayed posts, not only
     * ones from this event.
     */
    void cancel() {
        this.handler.removeCallbacksAndMessages(null);
    }
}
