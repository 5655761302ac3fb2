/*
 * Tooltip drawn above a selected bar: refreshContent fills a date line and an HTML value line from
 * the entry and from tags the chart copies onto this view. A year filter shows the counter's short
 * month name; any other filter shows the counter's timestamp as text. The value line depends on
 * the graph type tag, giving a duration, a distance or a percentage.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lanvalio.track.R;
import com.lanvalio.track.TrackerDataFilterTag;
import com.lanvalio.track.TrackerDataFilterYearTag;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTrackerActivityCounter;
import com.lanvalio.track.graph.TrackerActivityGraphData;
import com.lanvalio.track.graph.UIGraphUtil;

import org.joda.time.Period;

class TrackerActivityBarChartMarker extends MarkerView {

    private static final String DTAG = TrackerActivityBarChartMarker.class.getSimpleName();

    /**
     * Computed on the first getOffset call and reused after that.
     */
    private MPPointF mOffset = null;

    private final TextView mDate;
    private final TextView mValue;

    TrackerActivityBarChartMarker(Context context) {
        super(context, R.layout.tracker_activity_graph_chart_marker);

        mDate = findViewById(R.id.tracker_activity_graph_chart_marker_date);
        mValue = findViewById(R.id.tracker_activity_graph_chart_marker_value);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        final Context context = getContext();
        final CloudTrackerActivityCounter counter = (CloudTrackerActivityCounter) entry.getData();

        String date = "";

        final TrackerDataFilterTag dataFilterTag = (TrackerDataFilterTag) getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG);

        if (dataFilterTag instanceof TrackerDataFilterYearTag) {
            date = counter.getDateTime().monthOfYear().getAsShortText();
        } else {
            date = TimeUtil.getTimestampAsText(context, counter.getTimestamp(), false);
        }

        mDate.setText(date);

        String value = "";

        final float floatValue = entry.getY();

        final int graphType = (Integer) getTag(R.id.TRACKER_ACTIVITY_GRAPH_DATA_TYPE);
        // An unknown graph type leaves the value empty, so the value line is blank; the tag must
        // be set, as unboxing a missing one throws.
        switch (graphType) {
            // Duration
            case TrackerActivityGraphData.GRAPH_DATA_TYPE_DURATION:
                // Period(long) takes milliseconds, so the bar's value is read as a duration in
                // milliseconds; for example 90500.4 is rounded to 90500 ms.
                final Period period = new Period(Math.round(floatValue));
                value = UIUtil.getPeriodHtmlValue(context, period);
                break;
            // Distance
            case TrackerActivityGraphData.GRAPH_DATA_TYPE_DISTANCE:
                value = UIUtil.getDistanceHtmlValue(context, entry.getY());
                break;
            // Percentage
            case TrackerActivityGraphData.GRAPH_DATA_TYPE_PERCENT:
                value = UIGraphUtil.getPercentStringValue(context, floatValue);
                break;
        }

        mValue.setText(Html.fromHtml(value));

        // The superclass call comes last so the view is measured and laid out with the new text.
        super.refreshContent(entry, highlight);
    }

    /**
     * Shifts left by half the width and up by the full height, centring the marker over the
     * touched point with its bottom edge resting on it.
     */
    @Override
    public MPPointF getOffset() {
        if (mOffset == null) {
            mOffset = new MPPointF(-getWidth() / 2, -getHeight());
        }
        return mOffset;
    }
}
