/*
 * Gives setup state observers their own type, so TrackerSetupModel.observe can be overloaded by
 * observer kind.
 */
package com.lanvalio.track.model;

import androidx.lifecycle.Observer;

public interface TrackerSetupStateObserver extends Observer<TrackerSetupState> {
}
