/*
 * Bar chart that reads two view tags, the data filter (week, month or year) and the graph data
 * type, to size its bars, label its x axis and decide which bars may be highlighted. Its setTag
 * copies every tag to the marker too, so the marker that shows a selected bar's date and value
 * formats it by the same filter and type. Zoom, legend, description and both y axes are turned
 * off, and numbers above bars are drawn as empty strings.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvalio.track.R;
import com.lanvalio.track.TrackerDataFilterMonthTag;
import com.lanvalio.track.TrackerDataFilterTag;
import com.lanvalio.track.TrackerDataFilterWeekTag;
import com.lanvalio.track.TrackerDataFilterYearTag;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;
import com.lanvalio.track.graph.TrackerActivityGraphData;

import org.joda.time.DateTime;

public class TrackerActivityBarChart extends BarChart {

    private static final String DTAG = TrackerActivityBarChart.class.getSimpleName();

    /**
     * Bar width is the number of x values divided by this count; see setData.
     */
    private static final float mBarSpaceCount = 61;

    private static final float mMaxBarCount = 31;

    /**
     * Rounds an x value to an index, then gives a short day name for a week, the index itself for
     * a month, or a short month name for a year; indexes above 7 or 12 respectively, or no known
     * filter tag, give "?". For example, index 3 under a week filter gives the short name of ISO
     * day 3, Wednesday, taken in the tag timestamp's week.
     */
    private final IAxisValueFormatter mXAxisValueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            final int index = Math.round(value);

            final TrackerDataFilterTag dataFilterTag = (TrackerDataFilterTag) getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG);

            String text = "?";

            if (dataFilterTag instanceof TrackerDataFilterWeekTag) {
                if (index > 7) {
                    text = "?";
                } else {
                    final DateTime date = dataFilterTag.getTimestamp().withDayOfWeek(index);
                    text = date.dayOfWeek().getAsShortText();
                }
            } else if (dataFilterTag instanceof TrackerDataFilterMonthTag) {
                text = String.valueOf(index);
            } else if (dataFilterTag instanceof TrackerDataFilterYearTag) {
                if (index > 12) {
                    text = "?";
                } else {
                    final DateTime date = dataFilterTag.getTimestamp().withMonthOfYear(index);
                    text = date.monthOfYear().getAsShortText();
                }
            }

            return text;
        }
    };

    /**
     * An empty string hides the number over each bar, so values appear only in the marker.
     */
    private final IValueFormatter mValueFormatter = new IValueFormatter() {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "";
        }
    };

    /**
     * Keeps a selection only when the bar's counter reports activity and, for percentage graphs,
     * the value is zero or more; the negated comparison also rejects NaN. Otherwise passing null
     * clears the highlight so no marker is drawn. The entry's data must be a
     * CloudTrackerActivityCounter and the graph type tag must be set, or the cast or unboxing
     * throws.
     */
    private final OnChartValueSelectedListener mValueSelectListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry entry, Highlight highlight) {

            final CloudTrackerActivityCounter counter = (CloudTrackerActivityCounter) entry.getData();

            final float value = entry.getY();

            final int graphType = (Integer) getTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE);
            boolean canHighlight = true;

            if (graphType == TrackerActivityGraphData.GRAPH_DATA_TYPE_PERCENT) {
                if (!(value >= 0f)) {
                    canHighlight = false;
                }
            }

            if (!(counter.hasActivity() && canHighlight)) {
                highlight = null;
            }

            highlightValue(highlight);
        }

        @Override
        public void onNothingSelected() {

        }
    };

    public TrackerActivityBarChart(Context context) {
        this(context, null);
    }

    public TrackerActivityBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final TrackerActivityBarChartMarker mMarker;

    public TrackerActivityBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The marker is linked to this chart and installed as the view drawn over a highlighted
        // bar.
        mMarker = new TrackerActivityBarChartMarker(context);
        mMarker.setChartView(this);
        setMarker(mMarker);

        setFitBars(true);

        setScaleEnabled(false);
        getLegend().setEnabled(false);
        getDescription().setEnabled(false);

        setOnChartValueSelectedListener(mValueSelectListener);

        final YAxis axis_left = getAxisLeft();
        axis_left.setEnabled(false);
        // The left axis is hidden, but its minimum of zero still fixes the bottom of the value
        // range at zero.
        axis_left.setAxisMinimum(0f);

        final YAxis axis_right = getAxisRight();
        axis_right.setEnabled(false);

        final XAxis axis_x = getXAxis();
        axis_x.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis_x.setDrawGridLines(false);
        axis_x.setDrawAxisLine(false);
        // Granularity keeps labels on whole steps; the step size itself is set for each data set
        // in setData.
        axis_x.setGranularityEnabled(true);
        axis_x.setValueFormatter(mXAxisValueFormatter);
    }

    /**
     * The data filter tag must be set before this call, since bar width and label count come from
     * it; with no known filter maxValues stays 0 and bars get zero width. Earlier highlights are
     * cleared first because they point into the previous data. Example: a 30-day month gives width
     * 30/61 ≈ 0.49, 30 labels and a label step of 5; a week gives 7/61 ≈ 0.11 and step 1; a year
     * gives 12/61 ≈ 0.20 and step 1.
     */
    public void setData(final BarDataSet dataSet) {

        highlightValues(null);

        final TrackerDataFilterTag dataFilterTag = (TrackerDataFilterTag) getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG);

        int maxValues = 0;

        if (dataFilterTag instanceof TrackerDataFilterWeekTag) {
            // Joda's maximum gives 7 for weeks, the length of that particular month (28 to 31) for
            // months, and 12 for years.
            maxValues = dataFilterTag.getTimestamp().dayOfWeek().getMaximumValue();
        } else if (dataFilterTag instanceof TrackerDataFilterMonthTag) {
            maxValues = dataFilterTag.getTimestamp().dayOfMonth().getMaximumValue();
        } else if (dataFilterTag instanceof TrackerDataFilterYearTag) {
            maxValues = dataFilterTag.getTimestamp().monthOfYear().getMaximumValue();
        }

        final BarData data = new BarData(dataSet);
        data.setBarWidth(maxValues / mBarSpaceCount);
        data.setValueFormatter(mValueFormatter);

        final XAxis axis_x = getXAxis();
        axis_x.setLabelCount(maxValues);
        axis_x.setGranularity(maxValues > 12 ? 5f : 1f);

        super.setData(data);
    }

    /**
     * Each tag also goes to the marker, whose refreshContent reads the filter and graph type tags
     * from itself; this is how they reach it.
     */
    @Override
    public void setTag(int key, Object tag) {

        mMarker.setTag(key, tag);
        super.setTag(key, tag);
    }
}
