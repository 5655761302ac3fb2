package com.lanvalio.appkit.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.collect.FluentIterable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The {@link GenericEventDispatcher} is a Thread helper class offering a structure to easily send
 * any event in a Thread.
 * It also add a way to filter the future broadcasted event on a single specific
 * {@link GenericEventListener}
 * Each of the postEvent methods will be executed from the same handler thread making it harder to
 * end <code>up with multi-threaded modules</code>
 */
public abstract class GenericEventDispatcher<T extends GenericEventListener> extends Handler {

    /**
     * The set of listeners
     */
    protected final Set<T> mListeners;

    /**
     * Creates a new dispatcher using the <code>Looper</code> for the current thread,
     * and a collection preserving insertion order
     */
    public GenericEventDispatcher() {
        // The no-argument Handler constructor binds to the calling thread's Looper, so that thread
        // must already have one. The set is synchronized because register and unregister may run
        // on any thread while filter reads it.
        this.mListeners = Collections.synchronizedSet(new LinkedHashSet<T>());
    }

    /**
     * Creates a new dispatcher using a specific <code>Looper</code>
     * and a collection preserving insertion order
     */
    public GenericEventDispatcher(final Looper pLooper) {
        super(pLooper);
        this.mListeners = Collections.synchronizedSet(new LinkedHashSet<T>());
    }

    /**
     * This method is called when a message has to be processed.
     *
     * @param pMessage the message
     */
    @Override
    public abstract void handleMessage(final Message pMessage);

    /**
     * Let a {@link GenericEventListener} register to this dispatcher
     * and listen to the notifications coming out of the dispatcher
     * if the parameter is null or already present it won't register twice,
     *
     * @param pListener the event listener that wants to be notified from new events that will
     *                  occur or being posted into this dispatcher
     */
    public void register(final T pListener) {
        // Null is ignored. A duplicate is absorbed by the set and keeps its first position in the
        // iteration order.
        if (pListener == null) {
            return;
        }
        mListeners.add(pListener);
    }

    /**
     * Unregister a listeners, so it won't be notified anymore with further events occurring
     * of being posted into this dispatcher
     *
     * @param pListener the listener to unregister
     */
    public void unregister(final T pListener) {
        if (pListener == null) {
            return;
        }
        mListeners.remove(pListener);
    }

    /**
     * Post an event to the dispatcher for being processed on the dispatcher thread
     *
     * @param pId     an identification of the event
     * @param pObject an optional object attached to the event describing it.
     *                Use it if you need the target to process something on the object
     */
    public void postEvent(final int pId, final Object pObject) {
        // pId becomes Message.what, which is the value clearEvents matches on.
        this.sendMessage(this.obtainMessage(pId, pObject));
    }

    /**
     * Send a delayed message to the event dispatcher
     *
     * @param pId     an identification of the event
     * @param pObject an optional object attached to the event describing it.
     *                Use it if you need the target to process something on the object
     * @param pDelay  event delay in millisecond
     */
    public void postEvent(final int pId,
                          final Object pObject,
                          final long pDelay) {
        // The delay is measured on the uptime clock, so time spent in deep sleep does not count
        // toward it.
        this.sendMessageDelayed(this.obtainMessage(pId, pObject), pDelay);
    }

    /**
     * Post an event to the dispatcher for being processed on the dispatcher thread
     *
     * @param pId an identification of the event
     */
    public void postEvent(final int pId) {
        // No object is attached, so handleMessage sees a null obj for this id.
        this.sendEmptyMessage(pId);
    }

    /**
     * Send a delayed message to the event dispatcher
     *
     * @param pId     an identification of the event
     * @param pDelay  event delay in millisecond
     */
    public void postEvent(final int pId,
                          final long pDelay) {
        this.sendEmptyMessageDelayed(pId, pDelay);
    }

    /**
     * Remove all the message currently in the Dispatcher
     */
    public void clearAllEvents() {
        // A null token removes every pending message and every Runnable posted to this handler.
        this.removeCallbacksAndMessages(null);
    }

    /**
     * Remove the messages matching the specified pId
     *
     * @param pId the pId of the message to remove
     */
    public void clearEvents(final int pId) {
        this.removeMessages(pId);
    }

    /**
     * Remove the messages matching the specified pId
     *
     * @param pId     the pId of the message to remove
     * @param pToken  the token associated to message. Can be null
     */
    public void clearEvents(final int pId, final Object pToken) {
        // Only messages whose obj is pToken are removed. A null pToken removes every message with
        // this id.
        this.removeMessages(pId, pToken);
    }

    /**
     * Permit to filter the listener you are interested by events.
     *
     * @param clazz the class type of the listeners you are interested in
     *              examples:
     *              CallListener.class
     *              CallProgressListener.class
     * @param <E>   the type of the class to filter
     * @return      a snapshot of the matching registered listeners, possibly empty.
     */
    public <E> FluentIterable<E> filter(final Class<E> clazz) {
        FluentIterable<E> streamingTargets;
        // Iterating a synchronized set requires holding its lock. toList copies the matches while
        // the lock is held, so later register or unregister calls never change the returned
        // iterable.
        synchronized (mListeners) {
            streamingTargets = FluentIterable.from(FluentIterable.from(mListeners)
                                                                 .filter(clazz)
                                                                 .toList());
        }
        return streamingTargets;
    }
}
