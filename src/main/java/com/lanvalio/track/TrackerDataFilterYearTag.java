/*
 * Filter tag for a one-year span, chosen by a constructor flag: either the calendar year that
 * holds the timestamp, or the rolling year that ends at it. The text is recomputed on each
 * getDescription call.
 */
package com.lanvalio.track;

import android.content.Context;

import com.lanvalio.track.Util.TimeUtil;

import org.joda.time.DateTime;

public class TrackerDataFilterYearTag extends TrackerDataFilterTag {
	private final Context mContext;
	private final boolean mCalendarYear;

	public TrackerDataFilterYearTag(
			Context context,
			DateTime time,
			boolean calendarYear
	) {
		super(time);
		mContext = context;
		mCalendarYear = calendarYear;
	}

	public TrackerDataFilterYearTag(
			Context context,
			DateTime time
	) {
		this(context, time, false);
	}

	private static String computeDescription(
			Context context,
			DateTime timestamp,
			boolean calendarYear
	) {
		DateTime ts1;
		DateTime ts2;
		if (calendarYear) {
			ts1 = TimeUtil.startDayOfYear(timestamp.getMillis());
			ts2 = TimeUtil.endDayOfYear(timestamp.getMillis());
		} else {
			ts1 = timestamp.minusYears(1);
			ts2 = timestamp;
		}

		// Joda property equality compares the year value, field and chronology. When both ends
		// share a year, only that year is shown. A rolling year always spans two year numbers, so
		// it falls through to the range text.
		if (ts1.year().equals(ts2.year()))
			return ts1.year().getAsText();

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
				mCalendarYear
		);
	}
}
