/*
 * Draws a filled oval in the builder's colour, with its text centred in white. The text size is
 * worked out again on each draw from the current bounds. The Builder collects the bold flag, and
 * buildRound sets the text and colour and creates the drawable.
 */
package com.lanvalio.appkit.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.annotation.NonNull;

/**
 * A round coloured drawable with a text (typically a letter) in its centre.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    private TextDrawable(final Builder builder) {
        super(new OvalShape());
        getPaint().setColor(builder.mColor);
        mText = builder.mText;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Fake bold thickens the strokes of the normal typeface, without needing a bold font.
        mTextPaint.setFakeBoldText(builder.mBold);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        super.draw(canvas);
        final Rect bounds = getBounds();
        // The text size is half the shorter side, so 100 by 60 bounds give a size of 30.
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative and descent positive, so subtracting their average centres the
        // glyphs. With ascent -28 and descent 7, the baseline sits 10.5 below the centre.
        final float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    public static final class Builder {
        private boolean mBold = false;
        /**
         * These defaults last only until buildRound overwrites the text and colour, so only the
         * bold flag is carried over from the chain.
         */
        private String mText = "";
        private int mColor = Color.GRAY;

        private Builder() {
        }

        /**
         * Returns the builder unchanged, so that configuration calls can be chained.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder bold() {
            mBold = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(final String text, final int color) {
            mText = text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
