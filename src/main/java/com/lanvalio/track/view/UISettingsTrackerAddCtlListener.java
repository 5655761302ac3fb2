/*
 * Callback contract for a controller that receives page changes, usage and country picks, quit,
 * retry and support requests.
 */
package com.lanvalio.track.view;

import android.view.View;

import com.lanvalio.track.cloud.CloudTrackerUsageMeta;

public interface UISettingsTrackerAddCtlListener {
    void onPageSelected(int page);

    void onUsageSelected(View widget, CloudTrackerUsageMeta usage);
    void onCountrySelected();

    void onQuit();

    void onRetryRequested();
    void onContactSupport();
}
