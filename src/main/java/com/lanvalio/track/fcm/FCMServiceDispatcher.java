/*
 * Handler-style dispatcher on a given Looper. The post methods enqueue a message tagged with a
 * code through postEvent. handleMessage later unwraps msg.obj and fans it out to the registered
 * listeners that implement FCMServiceListener. Other GenericEventListener types held in mListeners
 * are skipped. Codes outside the two defined are ignored.
 */
package com.lanvalio.track.fcm;

import android.os.Looper;
import android.os.Message;

import com.google.common.collect.FluentIterable;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvalio.appkit.GenericEventDispatcher;
import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;

import java.util.Map;

class FCMServiceDispatcher extends GenericEventDispatcher<GenericEventListener> {
    private static final String DTAG = "FCMServiceDispatcher";

    private static final int MSG_NEW_TOKEN = 0;
    private static final int MSG_MESSAGE_RECEIVED = 1;

    FCMServiceDispatcher(final Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(final Message msg) {
        // Each cast relies on the matching post method having enqueued that code with that object
        // type: a String for MSG_NEW_TOKEN and a RemoteMessage for MSG_MESSAGE_RECEIVED.
        switch (msg.what) {
            case MSG_NEW_TOKEN:
                onNewToken((String) msg.obj);
                break;
            case MSG_MESSAGE_RECEIVED:
                onMessageReceived((RemoteMessage) msg.obj);
                break;
        }
    }

    void postNewToken(String token) {
        postEvent(MSG_NEW_TOKEN, token);
    }

    private void onNewToken(final String token) {
        Log.i(DTAG, "FCM New Token: " + token);
        FluentIterable<FCMServiceListener> listeners;
        // Keeps only the listeners that are FCMServiceListener instances. A listener registered as
        // a plain GenericEventListener never receives tokens.
        synchronized (mListeners) {
            listeners = FluentIterable.from(mListeners).filter(FCMServiceListener.class);
        }
        for (FCMServiceListener serviceListener : listeners) serviceListener.onTokenReceived(token);
    }

    void postMessageReceived(RemoteMessage message) {
        postEvent(MSG_MESSAGE_RECEIVED, message);
    }

    private void onMessageReceived(final RemoteMessage message) {
        // The message's data payload, as string keys and values. It is logged as pretty-printed
        // JSON, and then the same map is handed to every service listener.
        Map<String, String> msgData = message.getData();
        Log.i(DTAG, "Message received: " + GsonUtils.mGsonPretty.toJson(msgData));

        FluentIterable<FCMServiceListener> listeners;
        synchronized (mListeners) {
            listeners = FluentIterable.from(mListeners).filter(FCMServiceListener.class);
        }
        for (FCMServiceListener serviceListener : listeners) serviceListener.onMessageReceived(msgData);
    }
}
