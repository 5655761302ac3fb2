package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanvalio.appkit.view.ManagedBottomSheetBehavior;

/**
 * Behavior of the map bottom sheets, declared in their layouts (app:layout_behavior).
 */
public class MapBottomSheetBehavior<V extends View> extends ManagedBottomSheetBehavior<V> {

    /**
     * The two-argument constructor is required to inflate the behavior from the layout attribute.
     */
    public MapBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
