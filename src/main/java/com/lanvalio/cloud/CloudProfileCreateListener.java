/*
 * Callback contract for profile creation: success delivers the created profile, while the auth
 * failure, timeout and server error callbacks take no arguments.
 */
package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudProfileCreateListener extends GenericEventListener {

    void onProfileCreated(CloudProfile profile);

    // ___ Authentication failures
    void onProfileCreateAuthFailure();


    // ___ Timeouts
    void onProfileCreateTimeout();

    // ___ Server errors
    void onProfileCreateServerError();

}
