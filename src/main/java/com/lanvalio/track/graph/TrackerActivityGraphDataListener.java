/*
 * Callbacks telling a TrackerActivityGraphData user that computation has started and that results
 * are ready.
 */
package com.lanvalio.track.graph;

public interface TrackerActivityGraphDataListener {
    void onActivityGraphDataComputing();
    void onActivityGraphDataReady();
}
