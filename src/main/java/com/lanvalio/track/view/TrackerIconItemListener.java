package com.lanvalio.track.view;

import com.lanvalio.appkit.view.UIListItemListener;

/**
 * Click listener for tracker icon entries.
 */

public abstract class TrackerIconItemListener extends UIListItemListener {

}
