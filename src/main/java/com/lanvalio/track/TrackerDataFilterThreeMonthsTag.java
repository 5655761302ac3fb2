/*
 * Filter tag for a three-month span that ends at the tag's timestamp. getDescription rebuilds the
 * text on each call from the stored Context and the inherited timestamp.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterThreeMonthsTag extends TrackerDataFilterTag {
	private final Context mContext;

	public TrackerDataFilterThreeMonthsTag(
			Context context,
			DateTime time
	) {
		super(time);
		mContext = context;
	}

	private static String computeDescription(
			Context context,
			DateTime timestamp
	) {
		// Joda subtracts three calendar months to get the start of the span.
		DateTime ts2 = timestamp.minusMonths(3);
		return TimeUtil.getRangeAsText(
				context,
				ts2.getMillis(),
				timestamp.getMillis()
		);
	}

	@Override
	public String getDescription() {
		return computeDescription(
				mContext,
				getTimestamp()
		);
	}
}
