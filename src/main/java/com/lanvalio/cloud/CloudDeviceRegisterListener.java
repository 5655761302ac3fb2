/*
 * Callback contract for device registration outcomes: success delivers the profile with its
 * registered device, and each failure kind (auth failure, timeout, server error) has separate
 * register and unregister callbacks that receive only the profile.
 */
package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;

public interface CloudDeviceRegisterListener extends GenericEventListener {

    void onDeviceRegistered(CloudProfile profile, CloudDevice device);

    void onDeviceUnregistered(CloudProfile profile);

    // ___ Authentication failures
    void onDeviceRegisterAuthFailure(CloudProfile profile);

    void onDeviceUnregisterAuthFailure(CloudProfile profile);

    // ___ Timeouts
    void onDeviceRegisterTimeout(CloudProfile profile);

    void onDeviceUnregisterTimeout(CloudProfile profile);

    // ___ Server errors
    void onDeviceRegisterServerError(CloudProfile profile);

    void onDeviceUnregisterServerError(CloudProfile profile);
}
