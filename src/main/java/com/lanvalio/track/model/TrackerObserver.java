package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

import com.lanvalio.track.cloud.CloudTracker;

/**
 * Named type so models can overload observe() by the data observed.
 */
public interface TrackerObserver
    extends Observer<CloudTracker> {
}
