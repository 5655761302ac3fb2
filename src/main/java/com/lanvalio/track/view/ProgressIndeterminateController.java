/*
 * Shows and hides a progress indicator: start makes the container view fully opaque and visible
 * and starts the image's animated drawable, and stop reverses this. Subclasses supply both views
 * through getProgress and getContainer, which must return views whenever start or stop runs. The
 * pending auto-stop task is kept as a tag on the container, so start and stop each cancel a
 * timeout left by an earlier start on that container.
 */
package com.lanvalio.track.view;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvalio.track.R;

public abstract class ProgressIndeterminateController {

    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    protected abstract ImageView getProgress();

    protected abstract View getContainer();

    public void start() {
        start(0);
    }

    /**
     * A positive delay schedules stop after that many milliseconds; zero or negative keeps the
     * indicator running until stop is called. For example, start(3000) followed a second later by
     * start() cancels the three-second timer, so the second run is not hidden by it.
     */
    public void start(final long milliseconds) {

        final ImageView progress = getProgress();
        final View container = getContainer();
        final Runnable previousRunnable = (Runnable) container.getTag(R.id.PROGRESS_INDETERMINATE_TIMEOUT_RUNNABLE);

        if (previousRunnable != null) {
            container.removeCallbacks(previousRunnable);
        }

        // Clearing any running view animation and forcing alpha to 1 means a half-finished fade
        // cannot leave the container transparent; the drawable must implement Animatable or the
        // cast throws.
        container.clearAnimation();
        ((Animatable) progress.getDrawable()).start();
        container.setAlpha(1f);
        container.setVisibility(View.VISIBLE);

        // Schedule timer to stop the animation
        if (milliseconds <= 0) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressIndeterminateController.this.stop();
            }
        };

        container.setTag(R.id.PROGRESS_INDETERMINATE_TIMEOUT_RUNNABLE, runnable);
        container.postDelayed(runnable, milliseconds);
    }

    public void stop() {

        final ImageView progress = getProgress();
        final View container = getContainer();
        final Runnable previousRunnable = (Runnable) container.getTag(R.id.PROGRESS_INDETERMINATE_TIMEOUT_RUNNABLE);

        if (previousRunnable != null) {
            container.removeCallbacks(previousRunnable);
        }

        container.clearAnimation();
        container.setVisibility(View.GONE);
        container.setAlpha(1f);
        ((Animatable) progress.getDrawable()).stop();
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
