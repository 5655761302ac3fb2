/*
 * Holds one integer location report status, which is set once at construction and exposed to the
 * package through a getter and a MoreObjects-based toString.
 */
package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Defines the Tracker location report status.
 */
/* package */ final class TrackerLocationStatusTag {

    private final int status;

    TrackerLocationStatusTag(int status) {
        this.status = status;
    }

    int getStatus() {
        return status;
    }

    @Nonnull
    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this)
                          .add("status", status)
                          .toString();
    }
}
