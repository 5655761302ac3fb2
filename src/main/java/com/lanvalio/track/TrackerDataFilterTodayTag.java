/*
 * Filter tag whose description is the timestamp alone, passed to TimeUtil.getTimestampAsText with
 * the stored Context each time getDescription runs.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterTodayTag extends TrackerDataFilterTag {
	private final Context mContext;

	public TrackerDataFilterTodayTag(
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
		// The third argument is fixed at false for every instance.
		return TimeUtil.getTimestampAsText(
				context,
				timestamp.getMillis(),
				false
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
