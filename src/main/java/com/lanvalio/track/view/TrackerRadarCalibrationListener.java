/*
 * Every callback here is an empty no-op, so subclasses override only the radar events they need.
 */
package com.lanvalio.track.view;

public abstract class TrackerRadarCalibrationListener {

    public void onTrackerRadarCalibrationStart() {
    }

    public void onTrackerRadarCalibrationEnd() {
    }

    public void onTrackerRadarQuit() {
    }
}
