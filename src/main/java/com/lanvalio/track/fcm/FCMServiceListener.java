/*
 * Receives FCM tokens and message data payloads from FCMServiceDispatcher, on that dispatcher's
 * looper.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericServiceListener;

import java.util.Map;

public interface FCMServiceListener extends GenericServiceListener {
    void onTokenReceived(final String token);
    void onMessageReceived(final Map<String, String> msgData);
}
