package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

/**
 * Listener interface for FCM App Exit Event.
 */
public interface FCMAppExitEventListener extends GenericEventListener {

    /**
     * Callback for App Exit event.
     */
    void onAppExitEvent();

}
