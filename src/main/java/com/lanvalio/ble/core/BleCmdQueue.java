/*
 * Serialises GATT commands for one device address. push adds a command by priority and runs the
 * head at once unless a response is awaited, and receivedResp pulls the next one. mWaitingResp
 * ensures one command is in flight at a time. The queue starts inactive and drops commands until
 * setInaActive(false); going inactive clears pending commands and resets the counter. cancel
 * removes an origin's pending commands and, if the current command is theirs, moves on after a
 * delay.
 */
package com.lanvalio.ble.core;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.core.Log;

import java.util.List;
import java.util.PriorityQueue;

/**
 * Class to schedule command by priority.
 * the higher priority are executed before the low priority.
 */
final class BleCmdQueue {

    private static final String DTAG = "BleCmdQueue";

    /**
     * A live view over mQueue that lets cancel filter by origin.
     */
    private final FluentIterable<BleCmd> mQueueFluent;
    private final PriorityQueue<BleCmd> mQueue;
    private final BleControllerHandler mHandler = new BleControllerHandler();
    private final String mAddress;

    private BleCmd mCurrent = null;
    private long counter;
    /**
     * Starts true, so add drops every command until setInaActive(false) is called.
     */
    private boolean mInactive = true;
    private boolean mWaitingResp = false;

    BleCmdQueue(@NonNull final String address) {
        counter = 0;
        mQueue = new PriorityQueue<>();
        mQueueFluent = FluentIterable.from(mQueue);
        mAddress = address;
    }

    synchronized void push(@NonNull final BleCmd cmd) {
        add(cmd);
        // The command is still queued and runs when receivedResp or cancel pulls it.
        if (mWaitingResp) {
            // Current cmd is already running skip.
            Log.i(DTAG, "Waiting response, do not pull Queue - " + this);
            return;
        }
        runNext(false);
    }

    synchronized void receivedResp() {
        runNext(false);
    }

    synchronized void cancel(@NonNull final String origin) {
        // Uses the same origin token that runNext(true) posts its delayed runs under.
        mHandler.removeCallbacksAndMessages(origin);
        // Remove all command filtered by origin and not running.
        final Predicate<BleCmd> pred = (BleCmd cmd) -> {
            if (cmd == null) {
                return false;
            }
            return origin.equals(cmd.getOrigin());
        };
        // toList copies the matches, so removeAll does not change the queue while it is being
        // iterated.
        final List<BleCmd> cmds =  this.mQueueFluent.filter(pred).toList();
        if (!cmds.isEmpty()) {
            mQueue.removeAll(cmds);
            Log.i(DTAG, "Cancelling Pending Cmd -> " + cmds + " - " + this);
        }
        // If the command last pulled belongs to this origin, its response is no longer awaited and
        // the next command is pulled.
        if (mCurrent != null && mCurrent.getOrigin().equals(origin)) {
            Log.i(DTAG, "Skip waiting response for " + mCurrent);
            runNext(true);
        }
    }

    synchronized void setInaActive(final boolean flag) {
        // Setting the flag it already has does nothing, so the queue is not cleared twice.
        if (this.mInactive == flag) {
            return;
        }
        this.mInactive = flag;
        if (this.mInactive) {
            Log.i(DTAG, "Now inactive " + this);
            // clear does not reset mCurrent.
            clear();
        } else {
            Log.i(DTAG, "Now active " + this);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mac", mAddress)
                .add("waitingResp", this.mWaitingResp)
                .add("inactive", this.mInactive)
                .toString();
    }

    private void runNext(final boolean force) {
        // When inactive, mWaitingResp stays as it is.
        if (mInactive) {
            Log.i(DTAG, "Queue is inactive skipping next cmd pull - " + this);
            return;
        }
        poll();
        if (mCurrent != null) {
            mWaitingResp = true;
            if (force) {
                final BleCmd cmd = mCurrent;
                final Runnable runnable = () -> cmd.run();
                // A forced pull runs the command 200 ms later on the handler, posted with its
                // origin as token, rather than on the caller's thread.
                mHandler.postRunnableDelayed(runnable, mCurrent.getOrigin(), 200L);
            } else  {
                mCurrent.run();
            }
        } else {
            // The queue is empty, so the next push runs its command at once.
            mWaitingResp = false;
        }
    }

    private void add(@NonNull final BleCmd cmd) {
        if (mInactive) {
            Log.w(DTAG, "Queue is inactive skipping " + cmd);
            return;
        }
        // Ids rise from 0 in the order commands are added and restart at 0 after clear.
        cmd.setId(counter);
        mQueue.add(cmd);
        counter++;
    }

    private void poll() {
        synchronized (mQueue) {
            mCurrent = mQueue.poll();
        }
    }

    private void clear() {
        mHandler.removeCallbacksAndMessages(null);
        counter = 0;
        mQueue.clear();
        mWaitingResp = false;
    }
}
