/*
 * Adapter for provisioning fetch results and cloud errors. Every callback has an empty body, so a
 * subclass overrides only the events it needs and ignores the rest.
 */
package com.lanvalio.cloud;

import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Base event listener interface for cloud provisioning fetching.
 *
 * @see com.lanvalio.cloud.CloudProfilesManager#registerProvisioningListener(CloudProvisioningListener)
 * @see com.lanvalio.cloud.CloudProfilesManager#unregisterProvisioningListener(CloudProvisioningListener)
 * @see CloudProfilesManager#fetchProvisioning()
 */
public abstract class CloudProvisioningListener implements GenericEventListener,
        CloudErrorListener {

    /**
     * Receives the provisioning options requested through fetchProvisioning, and does nothing
     * unless overridden.
     */
    public void onProvisioningFetched(CloudDeviceProvisioning provisioning) {
    }

    ///////////////////////////////////////////////////////////////////////////
    //                         CloudErrorListener Stuff
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onInvalidCredentials(Object obj) {
    }

    @Override
    public void onServerAuthFailure(Object obj) {
    }

    @Override
    public void onServerError(Object obj) {
    }

    @Override
    public void onServerTimeout(Object obj) {
    }
}
