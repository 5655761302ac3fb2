package com.lanvalio.track.view;

import android.view.View;

import com.lanvalio.appkit.view.UIListItemListener;

/**
 * Touch listener for the list of raw positions of a tracker. All non-overriden method are mere
 * wrappers to equivalent {@link UIListItemListener} methods.
 */
public abstract class TrackerRawPointTouchListener extends UIListItemListener {

    /**
     * Callback called when the checkbox of a point item is checked or unchecked.
     *
     * @param view      The entry view whose check box is clicked
     * @param isChecked The new state of the check box.
     */
    public void onChecked(View view, boolean isChecked) {}
}
