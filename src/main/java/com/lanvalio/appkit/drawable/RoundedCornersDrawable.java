package com.lanvalio.appkit.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that paints its bitmap through a shader clipped to a rounded rectangle, so the
 * corners are cut without making a second bitmap.
 */
public class RoundedCornersDrawable extends BitmapDrawable {

    private final Paint mPaint;
    private final RectF rect;
    private final float borderRadius;

    public RoundedCornersDrawable(Resources res, Bitmap bitmap, int borderRadiusResId) {
        super(res, bitmap);

        // The paint will be used to draw our rounded mBitmap.
        // Create altered image from the original, to be drawn
        final BitmapShader shader = new BitmapShader(getBitmap(), Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);

        // Get original source dimensions for creating the outcoming drawable.
        final Bitmap source = getBitmap();

        // Set the paint with anti-alias flag.
        mPaint = getPaint();
        // Anti-aliasing smooths the curved corner edges. The paint is the one BitmapDrawable owns.
        mPaint.setAntiAlias(true);
        mPaint.setShader(shader);

        // Configure the viewport rectangle of our original source.
        final int width = source.getWidth();
        final int height = source.getHeight();
        // Starts at the bitmap's own size. onBoundsChange replaces it with the drawable's bounds.
        rect = new RectF(0f, 0f, width, height);

        // Cache the corner rounded radius (pixels).
        borderRadius = res.getDimensionPixelSize(borderRadiusResId);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Map the bitmap shader onto the current bounds.
        final Bitmap source = getBitmap();
        // rect is shared by the shader mapping and draw(), so it must hold the new bounds before
        // the matrix is built. FILL ignores aspect ratio: a 100x50 bitmap in 200x200 bounds scales
        // 2x across and 4x down.
        rect.set(bounds);
        final Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), rect,
                Matrix.ScaleToFit.FILL);
        mPaint.getShader().setLocalMatrix(matrix);
    }

    /**
     * The radius is in pixels, from the dimension resource, and is used for both x and y.
     */
    @Override
    public void draw(Canvas canvas) {
        // Draw the rounded rectangle filled with the bitmap shader.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, mPaint);
    }
}
