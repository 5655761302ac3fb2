package com.lanvalio.track.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Progress shown while the map data of the current tracker are computed.
 * <p>
 * The map data can start or end computing while the map view does not exist yet or any more:
 * the drawing state is kept, applied once the views exist, and again when the map resumes.
 */
public class MapDrawingProgress extends HProgressIndeterminateController {

    private boolean isDrawing = false;
    private boolean hasViews = false;

    /**
     * @param context The context of the map (the progress views come with the map view).
     */
    public MapDrawingProgress(Context context) {
        // The context is not used; the views come from onViewCreated.
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views must exist. Otherwise start and stop only record the state.
        hasViews = (getContainer() != null && getProgress() != null);
        if (hasViews && isDrawing) {
            // Replays a start that arrived before the views existed.
            super.start(0);
        }
    }

    @Override
    public void start(final long milliseconds) {
        isDrawing = true;
        if (hasViews) {
            super.start(milliseconds);
        }
    }

    @Override
    public void stop() {
        isDrawing = false;
        if (hasViews) {
            super.stop();
        }
    }

    @Override
    public void onResume() {
        if (hasViews && isDrawing) {
            // Shows the progress again when the map resumes while the data are still being
            // computed.
            super.start(0);
        }
    }

    @Override
    public void onDestroy() {
        if (hasViews) {
            super.stop();
        }
        // From here until the next onViewCreated, start and stop only record isDrawing.
        hasViews = false;
    }
}
