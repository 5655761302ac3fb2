/*
 * Filter tag for a one-week span, chosen by a constructor flag: either the calendar week that
 * holds the timestamp, or the rolling week that ends at it. getDescription recomputes the text on
 * each call, so the "this week" check uses the current time at that moment.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterWeekTag extends TrackerDataFilterTag {
	private final Context mContext;
	private final boolean mCalendarWeek;

	public TrackerDataFilterWeekTag(
			Context context,
			DateTime time,
			boolean calendarWeek
	) {
		super(time);
		mContext = context;
		mCalendarWeek = calendarWeek;
	}

	public TrackerDataFilterWeekTag(
			Context context,
			DateTime time
	) {
		// The two-argument form defaults to the rolling week.
		this(context, time, false);
	}

	private static String computeDescription(
			Context context,
			DateTime timestamp,
			boolean calendarWeek
	) {
		DateTime ts1;
		DateTime ts2;
		if (calendarWeek) {
			ts1 = TimeUtil.startDayOfWeek(timestamp.getMillis());
			ts2 = TimeUtil.endDayOfWeek(timestamp.getMillis());
		} else {
			ts1 = timestamp.minusWeeks(1);
			ts2 = timestamp;
		}
		DateTime today = DateTime.now();
		boolean thisWeek1 = TimeUtil.isThisWeek(ts1.getMillis(), today);
		boolean thisWeek2 = TimeUtil.isThisWeek(ts2.getMillis(), today);
		// The localized this_week string is used only when TimeUtil.isThisWeek holds for both
		// ends; otherwise the explicit range is built.
		if (thisWeek1 && thisWeek2) {
			return context.getString(R.string.this_week);
		}

		return TimeUtil.getRangeAsText(
				context,
				ts1.getMillis(),
				ts2.getMillis()
		);
	}

	@Override
	public String getDescription() {
		return computeDescription(
				mContext,
				getTimestamp(),
				mCalendarWeek
		);
	}
}
