/*
 * Formats a value as a localized percent string, rounding fractional inputs to a whole number
 * first.
 */
package com.lanvalio.track.graph;

import android.content.Context;

import com.lanvalio.track.R;

public class UIGraphUtil {
    static public String getPercentStringValue(final Context c, final double value){
        return getPercentStringValue(c, Math.round(value));
    }

    static public String getPercentStringValue(final Context c,final float value){
        // Math.round(float) returns int, which widens to long and selects the overload below.
        return getPercentStringValue(c, Math.round(value));
    }

    static public String getPercentStringValue(final Context c,final long value){
        return c.getString(R.string.TRACKER_ACTIVITY_PERCENT_FMT, value);
    }

}
