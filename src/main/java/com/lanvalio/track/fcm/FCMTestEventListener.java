package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener for test events received through firebase messages.
 */
public interface FCMTestEventListener extends GenericEventListener {
    /**
     * Called with test event data; getTimestamp() on it returns milliseconds.
     */
    void onTestEventReceived(final FCMTestEventData event);
}
