/*
 * Draws a one pixel line under each visible child of a RecyclerView. getItemOffsets reserves one
 * pixel below every item, and onDraw paints a rectangle into that gap, inset from the parent's
 * padding by margins chosen per adapter position. The margins come from a MarginProvider set
 * through the Builder. By default it returns zero on both sides; marginResId resolves dimension
 * resources once into a fixed provider, and marginProvider lets the margins vary by position. The
 * paint colour is set once in the constructor and the builder offers no way to change it.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one pixel divider below each entry of a vertical list, with margins at its start and end.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Margins of the divider of each entry.
     */
    public interface MarginProvider {
        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    /**
     * Shared by every draw call; only its colour is set, so Paint's defaults apply to everything
     * else.
     */
    private final Paint mPaint = new Paint();
    private final MarginProvider mMarginProvider;

    private HorizontalDividerItemDecoration(final Builder builder) {
        mMarginProvider = builder.mMarginProvider;
        mPaint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view,
                               @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        // Only the bottom gets an offset, and its one pixel matches the height drawn in onDraw, so
        // the line sits in the reserved gap instead of over the next item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView parent,
                       @NonNull final RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // The position goes to the provider unchanged; for a child that is being removed
            // RecyclerView can report NO_POSITION (-1), which the fixed provider from marginResId
            // ignores.
            final int position = parent.getChildAdapterPosition(child);
            final int left = parent.getPaddingLeft() + mMarginProvider.dividerLeftMargin(position, parent);
            // Example: width 1080, padding 16 on each side and margins 72 and 0 give left 16 + 72
            // = 88 and right 1080 - 16 - 0 = 1064.
            final int right = parent.getWidth() - parent.getPaddingRight() - mMarginProvider.dividerRightMargin(position, parent);
            canvas.drawRect(left, child.getBottom(), right, child.getBottom() + 1, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private MarginProvider mMarginProvider;

        public Builder(final Context context) {
            mContext = context;
            // Installs a zero-margin provider, so a builder that never sets margins still yields
            // dividers spanning the padded width.
            marginResId(0, 0);
        }

        public Builder marginResId(@DimenRes final int startResId, @DimenRes final int endResId) {
            // A resource id of 0 means no margin and skips the lookup; the sizes are read once
            // here and captured, so the provider built from them never looks at resources again.
            final int start = startResId == 0 ? 0 : mContext.getResources().getDimensionPixelSize(startResId);
            final int end = endResId == 0 ? 0 : mContext.getResources().getDimensionPixelSize(endResId);
            return marginProvider(new MarginProvider() {
                @Override
                public int dividerLeftMargin(final int position, final RecyclerView parent) {
                    return start;
                }

                @Override
                public int dividerRightMargin(final int position, final RecyclerView parent) {
                    return end;
                }
            });
        }

        public Builder marginProvider(final MarginProvider provider) {
            mMarginProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
