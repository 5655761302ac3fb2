/*
 * Base for one queued GATT operation, recording the requesting origin, the device address and a
 * priority. BleCmdQueue orders subclasses by that priority and calls run, and it assigns the id
 * that toString shows.
 */
package com.lanvalio.ble.core;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;

/**
 * Base class for queue scheduling. Will run the command and wait for the response.
 */
abstract class BleCmd implements Comparable<BleCmd> {

    /**
     * compareTo sorts ascending, so -1 comes out of the queue ahead of any non-negative priority.
     */
    static final int PRIORITY_MAX = -1;

    private final String address;
    private final String origin;
    private final int priority;
    /**
     * Stays -1 until the queue assigns one in add.
     */
    private long id = -1;

    BleCmd(
            @NonNull final String origin,
            @NonNull final String address,
            final int priority) {
        this.address = address;
        this.origin = origin;
        this.priority = priority;
    }

    @NonNull
    String getOrigin() {
        return this.origin;
    }

    int getPriority() {
        return this.priority;
    }

    synchronized void setId(final long id) {
        this.id = id;
    }

    abstract void run();

    abstract String getOwner();

    @Override
    public final int compareTo(@NonNull final BleCmd cmd) {
        // Equal priorities compare as equal and the id is not used, so PriorityQueue gives no set
        // order among them.
        return Integer.compare(this.priority, cmd.priority);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("owner", getOwner())
                .add("mac", this.address)
                .add("id", this.id)
                .add("priority", getPriority())
                .toString();
    }
}
