package com.lanvalio.track.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.ItemDecoration} implementation. Spaces the items of a grid evenly:
 * half the spacing around each item, so that two neighbours are one spacing apart.
 */
public class GridOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpacing;

    public GridOffsetItemDecoration(int spacing) {
        super();
        // Integer division. An odd spacing loses a pixel: 9 gives 4 on each side, so neighbours
        // end up 8 apart.
        mHalfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The grid edges get half a spacing too, so the outer margins are half the inner gaps.
        outRect.set(mHalfSpacing, mHalfSpacing, mHalfSpacing, mHalfSpacing);
    }
}
