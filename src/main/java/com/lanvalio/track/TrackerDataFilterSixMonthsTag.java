/*
 * Labels a six-month filter period that ends at the tag's timestamp, formatting the range through
 * TimeUtil each time a description is requested.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterSixMonthsTag extends TrackerDataFilterTag {
    // ..........................................................................................
    // Private Variables
    // ..........................................................................................
    private final Context mContext;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    public TrackerDataFilterSixMonthsTag(Context context, DateTime ts) {
        super(ts);

        mContext = context;
    }


    // ..........................................................................................
    // Private Static Methods
    // ..........................................................................................
    private static String computeDescription(Context context, DateTime now) {
        // Joda clamps to the last valid day when needed, so a timestamp on the 31st moves to the
        // final day of a shorter month six months earlier.
        DateTime start = now.minusMonths(6);
        DateTime end = now;

        // Both ends are passed as epoch milliseconds; the end is the timestamp itself.
        return TimeUtil.getRangeAsText(context, start.getMillis(), end.getMillis());
    }


    // ..........................................................................................
    // TrackerFilterDataTag Overridden methods
    // ..........................................................................................
    @Override
    public String getDescription() {
        return computeDescription(mContext, getTimestamp());
    }
}
