package com.lanvalio.track.Util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The computing flag of a data task, with the start time of the computation it belongs to.
 * A result is only delivered while the flag is set for the same start time, so that a
 * newer computation supersedes the older ones.
 */
public class TaskAtomicBoolean extends AtomicBoolean {

    /**
     * Volatile so a check on another thread sees the latest start time. The timestamp and the flag
     * are two separate writes, not one atomic update.
     */
    private volatile long mTimestamp = 0L;

    /**
     * Set the start time of the current computation.
     *
     * @param timestamp The start time, 0 when none.
     * @return This flag, to chain {@link #set(boolean)}.
     */
    public TaskAtomicBoolean setTimestamp(final long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    /**
     * Check whether the current computation is the one started at <code>startTime</code>.
     *
     * @param startTime The start time of a computation.
     * @return True if it is the current one.
     */
    public boolean hasStartTime(final long startTime) {
        // Exact match. With no timestamp set, only 0 matches.
        return mTimestamp == startTime;
    }
}
