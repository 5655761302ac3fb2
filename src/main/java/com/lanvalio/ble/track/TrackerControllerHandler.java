/*
 * Android Handler that posts runnables under a token at an absolute uptime and keeps a
 * string-keyed map of tags; posting and setting tags lock on the instance.
 */
package com.lanvalio.ble.track;

import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler used as message loop for the Track System.
 *
 */

class TrackerControllerHandler extends Handler {
    private final Map<String, Object> mTags = new HashMap<>();

    synchronized TrackerControllerHandler postRunnableDelayed(final Runnable r, final Object token, long delay) {
        final long now = SystemClock.uptimeMillis();
        // A negative delay is clamped to zero, so a delay of -50 posts at the current uptime.
        if (delay < 0) {
            delay = 0;
        }
        postAtTime(r, token, now + delay);
        return this;
    }

    synchronized TrackerControllerHandler seTag(final String key, final Object tag) {
        mTags.put(key, tag);
        return this;
    }

    Object getTag(final String key) {
        return mTags.get(key);
    }
}
