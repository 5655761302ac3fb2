package com.lanvalio.track.view;

/**
 * Observer of the soft keyboard height, see {@link KeyboardHeightProvider}.
 */
public interface KeyboardHeightObserver {

    /**
     * Called when the soft keyboard opens, closes or changes its height.
     *
     * @param height      The keyboard height in pixels, 0 when closed.
     * @param orientation The screen orientation, {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     *                    or {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}.
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
