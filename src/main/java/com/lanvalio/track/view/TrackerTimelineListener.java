package com.lanvalio.track.view;

/**
 * Implemented by the host to react when the timeline view asks to close.
 */
public interface TrackerTimelineListener {

    /**
     * Callback called when close is asked, typically when the user touches the top left "<" button
     * in the toolbar.
     */
    void onClose();

}
