/*
 * Callback contract for notifications that a service has started or stopped.
 */
package com.lanvalio.appkit;

public interface GenericServiceListener extends GenericEventListener {

    void onServiceStarted();
    void onServiceStopped();

}
