package com.lanvalio.track.fcm;

import com.google.common.base.MoreObjects;

/**
 * Test event sent from firebase message; the timestamp is held in seconds.
 */
public class FCMTestEventData {
    private final long ts;

    FCMTestEventData() {
        this.ts = 0;
    }

    public long getTimestamp() {
        // The timestamp is stored in seconds and returned in milliseconds: a ts of 1700 returns
        // 1700000.
        return ts * 1000L;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("ts", ts * 1000L)
                .toString();
    }
}
