package com.lanvalio.appkit.view;

import android.view.View.MeasureSpec;

/**
 * Computes a size where width equals height times aspectRatio, within the MeasureSpec limits. The
 * result is kept until the next measure call.
 */
public class ViewAspectRatioMeasurer
{
    private double aspectRatio;

    /*
    Measured dimensions cache
     */
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    public ViewAspectRatioMeasurer(double aspectRatio)
    {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Must be called in the onMeasure override of the View we want to set a size.
     * Uses the aspectRatio property
     *
     * @param widthSpec from the view's onMeasure
     * @param heightSpec from the view's onMeasure
     */
    public void measure(int widthSpec, int heightSpec) {
        measure(widthSpec, heightSpec, aspectRatio);
    }

    /**
     * Must be called in the onMeasure override of the View we want to set a size.
     * Overrides the default aspect ratio.
     *
     * @param widthSpec      from the view's onMeasure
     * @param heightSpec     from the view's onMeasure
     * @param aspectRatio    the aspect ratio you want to use instead of the default one
     */
    public void measure(int widthSpec, int heightSpec, double aspectRatio) {
        // Read MeasureSpec
        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize;
        // UNSPECIFIED is treated as unbounded, so min() below picks the other side.
        if (widthMode == MeasureSpec.UNSPECIFIED)   { widthSize = Integer.MAX_VALUE; }
        else                                        { widthSize = MeasureSpec.getSize(widthSpec); }

        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize;
        if (heightMode == MeasureSpec.UNSPECIFIED)  { heightSize = Integer.MAX_VALUE; }
        else                                        { heightSize = MeasureSpec.getSize(heightSpec); }

        // Calculate X and Y
        if (heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.EXACTLY) {
            // both fixed: the given sizes are used as they are
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        }
        else if (heightMode == MeasureSpec.EXACTLY) {
            // must compute width from the height
            measuredHeight = (int) Math.min(heightSize, widthSize / aspectRatio);
            // Casts to int truncate toward zero.
            measuredWidth = (int) (measuredHeight * aspectRatio);
        }
        else if (widthMode == MeasureSpec.EXACTLY) {
            // must compute height from the width
            measuredWidth = (int) Math.min(widthSize, heightSize * aspectRatio);
            measuredHeight = (int) (measuredWidth / aspectRatio);
        }
        else {
            // must compute both x and y. Must fit within the given widthSize and heightSize
            if (widthSize > heightSize * aspectRatio) {
                measuredHeight = heightSize;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            }
            else {
                measuredWidth = widthSize;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }
    }

    public int getMeasuredWidth() {
        // The cache stays null until measure() has run at least once.
        if (measuredWidth == null) throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        return measuredHeight;
    }
}
