/*
 * Event listener type that receives an FCM token as a plain string.
 */
package com.lanvalio.track.fcm;

import com.lanvalio.appkit.GenericEventListener;

public interface FCMTokenListener extends GenericEventListener {
    void onTokenReceived(final String token);
}
