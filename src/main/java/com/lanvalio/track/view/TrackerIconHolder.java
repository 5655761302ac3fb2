/*
 * Holds one icon row: bind shows a drawable resource, and setTag records a value. On a tap, that
 * value is copied onto the clicked view's tag before the listener is called. A receiver therefore
 * identifies the chosen icon by reading the view's tag. setSelected only toggles the selected
 * state of the row's root view.
 */
package com.lanvalio.track.view;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;

/**
 * Describes a tracker icon entry view.
 */
public class TrackerIconHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    private static final String DTAG = "TrackerIconHolder";

    private final ImageView mAvatar;
    private final View mView;
    private final TrackerIconItemListener mListener;

    /**
     * Null until the adapter sets it; a click before then puts a null tag on the view.
     */
    private Object mTag = null;

    TrackerIconHolder(final View view, final TrackerIconItemListener listener) {
        super(view);
        this.mView = view;
        this.mAvatar = view.findViewById(R.id.tracker_icon_avatar);
        this.mListener = listener;
        view.setOnClickListener(this);
    }

    TrackerIconHolder bind(final int res) {
        this.mAvatar.setImageResource(res);
        return this;
    }

    TrackerIconHolder setSelected(boolean selected) {
        this.mView.setSelected(selected);
        return this;
    }

    TrackerIconHolder setTag(final Object tag) {
        this.mTag = tag;
        return this;
    }

    @Override
    public void onClick(final View view) {
        // With no listener, a click returns at once and the view's tag is left untouched.
        if (this.mListener == null) {
            return;
        }

        // Pass the bound tag to the listener through the clicked view's tag.
        view.setTag(mTag);

        this.mListener.onClick(view);
    }
}
