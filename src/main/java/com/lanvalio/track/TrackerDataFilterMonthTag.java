/*
 * Labels a one-month filter period for a timestamp. In calendar mode the period is the calendar
 * month containing the timestamp; otherwise it runs from one month before the timestamp up to it.
 * A period inside a single month is shown by month name, with the year added when it is not the
 * current year; any other period is shown as range text from TimeUtil.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TrackerDataFilterMonthTag extends TrackerDataFilterTag {
    // ..........................................................................................
    // Static Variables
    // ..........................................................................................
    private static final DateTimeFormatter mMonthFormatter;


    // ..........................................................................................
    // Private Variables
    // ..........................................................................................
    private final Context mContext;
    /**
     * Selects calendar-month mode over the rolling one-month mode.
     */
    private final boolean mCalendarMonth;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    TrackerDataFilterMonthTag(Context context, DateTime ts, boolean calendarMonth) {
        super(ts);

        mContext = context;
        mCalendarMonth = calendarMonth;
    }

    /**
     * Public callers always get the rolling mode; calendar mode is only reachable from this
     * package.
     */
    public TrackerDataFilterMonthTag(Context context, DateTime ts) {
        this(context, ts, false);
    }


    // ..........................................................................................
    // Static constructor(s)
    // ..........................................................................................
    static {
        // Full month name followed by the year, used only when the month falls in a year other
        // than the current one.
        mMonthFormatter = DateTimeFormat.forPattern("MMMM YYYY");
    }


    // ..........................................................................................
    // Private Static Methods
    // ..........................................................................................
    private static String computeDescription(Context context, DateTime now, boolean calendar) {
        DateTime start;
        DateTime end;

        // Both ends come from TimeUtil's start and end of the month containing the timestamp.
        if (calendar) {
            start = TimeUtil.startDayOfMonth(now.getMillis());
            end = TimeUtil.endDayOfMonth(now.getMillis());
        } else {
            // minusMonths(1) always lands in a different month, so in rolling mode the
            // single-month test below never passes and range text is returned.
            start = now.minusMonths(1);
            end = now;
        }

        // Property equality compares the field values, so this holds only when both ends share the
        // same year and month.
        if (start.year().equals(end.year()) && start.monthOfYear().equals(end.monthOfYear())) {
            DateTime nowDate = DateTime.now();

            // Compared with the current clock year, not the tag's timestamp, so the same tag can
            // be labelled differently as the year changes.
            if (nowDate.year().equals(start.year())) {
                // getAsText gives the month name in the default locale.
                return start.monthOfYear().getAsText();
            } else {
                return mMonthFormatter.print(start);
            }
        }

        return TimeUtil.getRangeAsText(context, start.getMillis(), end.getMillis());
    }


    // ..........................................................................................
    // TrackerFilterDataTag Overridden methods
    // ..........................................................................................
    @Override
    public String getDescription() {
        // The description is recomputed on every call, so it follows the clock and the current
        // locale.
        return computeDescription(mContext, getTimestamp(), mCalendarMonth);
    }
}
