package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;

/**
 * {@link RecyclerView.ItemDecoration} implementation. Applies no margin between the items.
 */
class TrackerTimelineItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    TrackerTimelineItemDecorator(Context ctx) {
        super();
        mSpacing = UIUtils.getDimensionPixelSize(ctx, R.dimen.marginStart);
    }

    /**
     * Every item gets zero offsets, so adjacent items sit edge to edge and their timeline line
     * segments join without gaps.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Don't apply a margin on each Timeline item, the view is complex enough regarding lines.
        outRect.set(0, 0, 0, 0);
    }
}
