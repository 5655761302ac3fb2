/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, 3.0 API), which Maven Central
 * does not serve: only the members that Lanvalio Track calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A bar chart: one rectangle per bar (per value of a stacked bar), scaled from the left axis
 * minimum to the highest bar, the x labels below or above, and the marker above the bar
 * the user tapped. No zoom, legend nor description.
 */
public class BarChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ComponentBase mLegend = new ComponentBase();
    private final ComponentBase mDescription = new ComponentBase();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData mData = null;
    private MarkerView mMarker = null;
    private OnChartValueSelectedListener mListener = null;
    private Highlight mHighlight = null;
    private boolean mFitBars = false;
    private float mPhase = 1f;

    // x and y ranges of the data, and the content area, computed when drawing
    private float mXMin, mXMax, mYMin, mYMax, mLeft, mTop, mRight, mBottom;

    /**
     * Only this three-argument constructor exists in this stub; MPAndroidChart's BarChart also has
     * one- and two-argument constructors, and inflating it from a layout calls the two-argument
     * one.
     */
    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
                getResources().getDisplayMetrics()));
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** Whether the x range is widened by half a bar on both sides, so that no bar is cut. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /** Pinch zoom: this stand-in never zooms, whatever the setting. */
    public void setScaleEnabled(boolean enabled) {
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * Neither y axis is drawn in this stub, so their labels take no room; MPAndroidChart draws
     * both y axes by default, with labels beside the bars.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Highlights the first given bar, none if null or empty. */
    public void highlightValues(Highlight[] highlights) {
        highlightValue(highlights == null || highlights.length == 0 ? null : highlights[0]);
    }

    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    /** Grows the bars from the axis, over the longest of both durations (ms). */
    public void animateXY(int durationX, int durationY) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(a -> {
            mPhase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, unlike MPAndroidChart, which draws a no-data text.
        if (mData == null || !computeRanges()) {
            return;
        }
        final float barWidth = mData.getBarWidth();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            final BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                final BarEntry entry = set.getEntryForIndex(i);
                final float[] vals = entry.isStacked() ? entry.getYVals() : new float[] { entry.getY() };
                final float left = toPixelX(entry.getX() - barWidth / 2f);
                final float right = toPixelX(entry.getX() + barWidth / 2f);
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    // Zero and negative values draw nothing in this stub; MPAndroidChart draws a
                    // negative value as a bar below zero.
                    if (vals[k] <= 0f) {
                        continue;
                    }
                    mPaint.setColor(set.getColor(entry.isStacked() ? k : i));
                    canvas.drawRect(left, toPixelY(base + vals[k]), right, toPixelY(base), mPaint);
                    base += vals[k];
                }
                drawValue(canvas, entry, s);
            }
        }
        drawXAxis(canvas);
        drawMarker(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !computeRanges()) {
            return super.onTouchEvent(event);
        }
        // Tapping the bar that is already highlighted highlights it again here, whereas
        // MPAndroidChart clears the highlight and calls onNothingSelected.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            final float x = mXMin + (event.getX() - mLeft) / (mRight - mLeft) * (mXMax - mXMin);
            final BarEntry entry = findEntry(x);
            if (entry == null) {
                highlightValue(null);
                if (mListener != null) {
                    mListener.onNothingSelected();
                }
            } else {
                final Highlight highlight = new Highlight(entry.getX());
                highlightValue(highlight);
                if (mListener != null) {
                    mListener.onValueSelected(entry, highlight);
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            final BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                final BarEntry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return false;
        }
        final float pad = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXMin = xMin - pad;
        mXMax = Math.max(xMax + pad, mXMin + 1f);
        mYMin = mAxisLeft.getAxisMinimum(yMin);
        mYMax = Math.max(yMax, mYMin + 1f);
        final float labels = mXAxis.isEnabled() ? mTextPaint.getTextSize() * 1.5f : 0f;
        final boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mLeft = getPaddingLeft();
        mRight = getWidth() - getPaddingRight();
        mTop = getPaddingTop() + (bottom ? 0f : labels);
        mBottom = getHeight() - getPaddingBottom() - (bottom ? labels : 0f);
        return mRight > mLeft && mBottom > mTop;
    }

    private float toPixelX(float x) {
        return mLeft + (x - mXMin) / (mXMax - mXMin) * (mRight - mLeft);
    }

    private float toPixelY(float y) {
        final float clamped = Math.max(y, mYMin);
        return mBottom - (clamped - mYMin) / (mYMax - mYMin) * (mBottom - mTop) * mPhase;
    }

    private BarEntry findEntry(float x) {
        final float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            final BarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                final BarEntry entry = set.getEntryForIndex(i);
                if (Math.abs(entry.getX() - x) <= half) {
                    return entry;
                }
            }
        }
        return null;
    }

    private void drawValue(Canvas canvas, BarEntry entry, int dataSetIndex) {
        if (mData.getValueFormatter() == null) {
            return;
        }
        final String text = mData.getValueFormatter()
                .getFormattedValue(entry.getY(), entry, dataSetIndex, mViewPortHandler);
        if (text != null && !text.isEmpty()) {
            canvas.drawText(text, toPixelX(entry.getX()), toPixelY(entry.getY()) - 4f, mTextPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        final boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        final float lineY = bottom ? mBottom : mTop;
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(mLeft, lineY, mRight, lineY, mTextPaint);
        }
        final float first = (float) Math.ceil(mXMin);
        final int count = Math.max(1, mXAxis.getLabelCount());
        float step = Math.max(1f, mXAxis.getGranularity());
        step = Math.max(step, (float) Math.ceil((mXMax - first) / count));
        final float textY = bottom ? mBottom + mTextPaint.getTextSize() * 1.2f : mTop - mTextPaint.getTextSize() * 0.4f;
        for (float x = first; x <= mXMax; x += step) {
            final float px = toPixelX(x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(px, mTop, px, mBottom, mTextPaint);
            }
            canvas.drawText(mXAxis.getFormattedLabel(x), px, textY, mTextPaint);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlight == null) {
            return;
        }
        final BarEntry entry = findEntry(mHighlight.getX());
        if (entry == null) {
            return;
        }
        mMarker.refreshContent(entry, mHighlight);
        mMarker.draw(canvas, toPixelX(entry.getX()), toPixelY(entry.getY()));
    }
}
