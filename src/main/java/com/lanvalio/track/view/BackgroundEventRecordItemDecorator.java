/*
 * Spaces the event rows and paints one shared divider view under every row but the last. The
 * divider is inflated once, never attached to a window, and measured and laid out by hand so it
 * can be drawn straight onto the canvas. getItemOffsets reserves its height below each qualifying
 * row and onDraw paints it into that space, and both get the size from measureDivider.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.track.R;

/**
 * {@link RecyclerView.ItemDecoration} implementation. Links the background events with the
 * timeline divider (layout tracker_background_event_item_divider) drawn below each event but
 * the last one.
 */
public class BackgroundEventRecordItemDecorator extends RecyclerView.ItemDecoration {

    private final View mDivider;
    private final RecyclerView.Adapter<?> mAdapter;
    /**
     * The width the divider was last measured for; -1 forces the first measurement.
     */
    private int mMeasuredWidth = -1;

    public BackgroundEventRecordItemDecorator(Context ctx, RecyclerView.Adapter<?> adapter) {
        super();
        mDivider = LayoutInflater.from(ctx).inflate(R.layout.tracker_background_event_item_divider, null, false);
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom offset is set.
        outRect.set(0, 0, 0, hasDividerBelow(parent, view) ? measureDivider(parent) : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int height = measureDivider(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (!hasDividerBelow(parent, child)) {
                continue;
            }
            canvas.save();
            // translationY is added so the divider follows rows while they animate.
            canvas.translate(child.getLeft(), child.getBottom() + child.getTranslationY());
            canvas.clipRect(0, 0, mDivider.getWidth(), height);
            mDivider.draw(canvas);
            canvas.restore();
        }
    }

    private boolean hasDividerBelow(RecyclerView parent, View child) {
        final int position = parent.getChildAdapterPosition(child);
        // Rows being removed have NO_POSITION and get no divider; with a null adapter no row gets
        // one.
        return position != RecyclerView.NO_POSITION && mAdapter != null
                && position < mAdapter.getItemCount() - 1;
    }

    private int measureDivider(RecyclerView parent) {
        final int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The divider is measured again only when the inner width changes, and Math.max keeps the
        // spec from getting a negative width before the list is laid out.
        if (mMeasuredWidth != width) {
            mMeasuredWidth = width;
            mDivider.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mDivider.layout(0, 0, mDivider.getMeasuredWidth(), mDivider.getMeasuredHeight());
        }
        return mDivider.getMeasuredHeight();
    }
}
