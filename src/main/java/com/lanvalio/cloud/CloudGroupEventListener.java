/*
 * Adapter base for group account events: every callback has an empty body, including the four
 * error callbacks from CloudErrorListener. Subclasses therefore override only the events they
 * need.
 */
package com.lanvalio.cloud;

import com.lanvalio.appkit.http.CloudErrorListener;

/**
 * Base class for handling cloud account events.
 */
public abstract class CloudGroupEventListener implements CloudErrorListener {

    public void onGroupCreated(String group) {}

    public void onGroupExists(String group) {}

    public void onGroupDeleted(String group) {}

    public void onGroupPasswordChanged(String group) {}

    public void onGroupPasswordReset(String group) {}

    public void onUserSettingsUpdated(String group) {}

    public void onUserOptionsUpdated(String group, CloudUserOptions cloudUserOptions) {}

    /**
     * Unlike the other group callbacks, this one receives no group name.
     */
    public void onGroupPasswordResetConfirmed() {}

    @Override
    public void onInvalidCredentials(Object o) {}

    @Override
    public void onServerAuthFailure(Object o) {}

    @Override
    public void onServerError(Object o) {}

    @Override
    public void onServerTimeout(Object o) {}

}
