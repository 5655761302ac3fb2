/*
 * Labels a single-day filter period by turning the tag's timestamp into display text through
 * TimeUtil each time a description is asked for.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterOneDayTag extends TrackerDataFilterTag {
    // ..........................................................................................
    // Private Variables
    // ..........................................................................................
    private final Context mContext;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    public TrackerDataFilterOneDayTag(Context context, DateTime ts) {
        super(ts);

        // The Context is kept for TimeUtil's text formatting, since the description is built
        // lazily rather than in the constructor.
        mContext = context;
    }


    // ..........................................................................................
    // Private Static Methods
    // ..........................................................................................
    private static String computeDescription(Context context, DateTime now) {
        // The timestamp is passed through as epoch milliseconds; nothing is computed here beyond
        // that conversion.
        return TimeUtil.getTimestampAsText(context, now.getMillis(), false);
    }


    // ..........................................................................................
    // TrackerFilterDataTag Overridden methods
    // ..........................................................................................
    @Override
    public String getDescription() {
        // Computed again on each call, including from toString in the base class.
        return computeDescription(mContext, getTimestamp());
    }
}
