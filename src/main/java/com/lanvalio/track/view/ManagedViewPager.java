/*
 * Adds one flag to ViewPager that turns swipe paging on or off, while pages can still be changed
 * from code.
 */
package com.lanvalio.track.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose paging by swipe can be disabled, the pages then change by code only.
 */
public class ManagedViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public ManagedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, the short circuit skips the super call and returns false. The
        // pager then neither intercepts touches meant for its children nor starts a drag of its
        // own.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }
}
