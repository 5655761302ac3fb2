/*
 * Persists a paging window for one tracker's point download. start is set once at creation, and
 * end moves back to the oldest timestamp fetched so far as pages arrive. last returns the window
 * with the greatest start, so the most recently created sync is resumed first.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.orm.SugarRecord;
import com.orm.util.NamingHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class CloudTrackerPointsSync extends SugarRecord {
	private final long start;
	private long end;
	// Manual FK ID of the tracker
	private final long tracker_id;

	/**
	 * Sugar needs a no-arg constructor to load rows, and the fields then come from the stored
	 * columns.
	 */
	public CloudTrackerPointsSync() {
		start = 0;
		end = 0;
		tracker_id = -1;
	}

	CloudTrackerPointsSync(long trackerId) {
		start = System.currentTimeMillis();
		// end equals start until setEnd records a fetched page.
		end = start;
		tracker_id = trackerId;
	}

	CloudTrackerPointsSync setEnd(long end) {
		this.end = end;
		return this;
	}

	public long getEnd() {
		return end;
	}

	public long getEndSeconds() {
		// Truncates toward zero, for example 1500 ms gives 1 second.
		return TimeUnit.MILLISECONDS.toSeconds(end);
	}

	@Override
	@Nonnull
	public String toString() {
		final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
		helper.add("TrackerID", tracker_id)
				.add("Start", new LocalDateTime(this.start, DateTimeZone.UTC));
		// End is printed only after it has moved away from start.
		if (start != end)
			helper.add("End", new LocalDateTime(this.end, DateTimeZone.UTC));
		return helper.toString();
	}

	static CloudTrackerPointsSync last(long trackerId) {

		final String OrderingByDateDesc = String.format("%s DESC", NamingHelper.toSQLNameDefault("start"));
		final String FiltersTracker = String.format("%s=?", NamingHelper.toSQLNameDefault("tracker_id"));

		// A limit of "1" with descending start returns a single row, or null when the tracker has
		// no stored sync.
		List<CloudTrackerPointsSync> res = find(CloudTrackerPointsSync.class, FiltersTracker, new String[]{String.valueOf(trackerId)}, null,
				OrderingByDateDesc, "1");

		return res.isEmpty() ? null : res.get(0);
	}
}
