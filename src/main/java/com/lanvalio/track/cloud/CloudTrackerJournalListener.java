/*
 * Base listener for journal uploads whose callbacks all default to doing nothing, so subclasses
 * override only the success or error events they need.
 */
package com.lanvalio.track.cloud;

import com.lanvalio.appkit.GenericEventListener;
import com.lanvalio.appkit.http.CloudErrorListener;

public abstract class CloudTrackerJournalListener implements GenericEventListener, CloudErrorListener {

    public void onTrackerJournalSent(CloudTracker tracker){}

    @Override
    public void onServerError(Object object) {}

    @Override
    public void onInvalidCredentials(Object object) {}

    @Override
    public void onServerAuthFailure(Object object) {}

    @Override
    public void onServerTimeout(Object object) {}
    
}
