/*
 * Gives a named observer type for TrackerUpdateModel state changes.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

public interface TrackerUpdateStateObserver extends Observer<TrackerUpdateState> {
}
