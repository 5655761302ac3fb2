package com.lanvalio.appkit.view;

import android.view.View;

/**
 * Click and long click on an entry of a list; the entry's data is the clicked view's tag.
 */
public abstract class UIListItemListener {

    public abstract void onClick(View view);

    /**
     * The view is the clicked entry, as for onClick.
     */
    public abstract boolean onLongClick(View view);
}
