package com.lanvalio.track.timeline;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.lanvalio.appkit.Log;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Decides which range of days to fetch while navigating the timeline; subclasses answer the cache
 * lookups.
 */
public abstract class TimelineFetchController {
    private static final String DTAG = "TimelineFetchController";
    private final static DateTime REMOTE_LATEST_DEFAULT = new DateTime(2000, 1, 1, 0, 0);
    private static final int PREFETCH_DAYS_DEPTH = 5;

    @Nonnull
    public abstract Optional<DateTime> getCachedBefore(@Nonnull DateTime dateTime);

    @Nonnull
    public abstract Optional<DateTime> getCachedAfter(@Nonnull DateTime dateTime);

    /**
     * Start day is included and days is the count, so start 10th with 3 days prints end 13th and
     * covers 10th to 12th.
     */
    public static class DailyFetchParams {
        private final int mDays;
        private final DateTime mStart;

        private DailyFetchParams(DateTime start, int days) {
            mDays = days;
            mStart = start;
        }

        public int getDays() {
            return mDays;
        }

        public DateTime getStart() {
            return mStart;
        }

        @Nonnull
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("days", mDays)
                    .add("start", mStart)
                    .add("end", mStart.plusDays(mDays))
                    .toString();
        }
    }

    /**
     * Absent means nothing needs fetching.
     */
    @Nonnull
    public Optional<DailyFetchParams> shouldFetchDaily(@Nonnull DateTime day, boolean isForward) {
        // make sure dateTime is always at the start of day
        day = day.withTimeAtStartOfDay();
        return isForward ? shouldFetchDailyForward(day) : shouldFetchDailyBackward(day);
    }

    private Optional<DailyFetchParams> shouldFetchDailyForward(@Nonnull DateTime dateTime) {
        // Forward navigation
        Log.i(DTAG, "Forward navigation " + dateTime);

        int days;
        DateTime start;

        boolean cacheNotFound = hasNoCacheFor(dateTime.toLocalDate());
        // The lookup point is the day's last second, so the requested day itself is never taken as
        // the next cached one.
        Optional<DateTime> firstCached = getCachedAfter(dateTime.plusHours(23).plusMinutes(59).plusSeconds(59));
        if (firstCached.isPresent()) {
            int daysTillCached = daysBetween(dateTime, firstCached.get());
            if (cacheNotFound) {
                // cache not found for requested day. Prefetch the size of cached backlog (max PREFETCH_DAYS_DEPTH)
                start = dateTime; // Interval start point - daily source call includes start point
                days = Math.min(daysTillCached, PREFETCH_DAYS_DEPTH);
            } else {
                if (daysTillCached <= 1) { //Day after current has cache: return NONE
                    days = 0;
                    start = null;
                } else {
                    // Cache found for the requested day only.
                    // Prefetch the gap until the next cached day (max PREFETCH_DAYS_DEPTH).
                    days = (daysTillCached - 1 <= PREFETCH_DAYS_DEPTH) ? daysTillCached - 1 : PREFETCH_DAYS_DEPTH; // Maximum the size of cached backlog
                    start = dateTime.plusDays(1); // Interval start point - daily source call includes start point
                }
            }
        } else {
            // No cached day after the requested one: measure up to today
            DateTime latestCachedDayDate = DateTime.now().withTimeAtStartOfDay();
            int daysTillCached = daysBetween(dateTime, latestCachedDayDate);
            if (cacheNotFound) {
                // cache not found for requested day. Prefetch the size of cached backlog (max PREFETCH_DAYS_DEPTH)
                start = dateTime; // Interval start point - daily source call includes start point
                // Also reached for today or a later day, where the distance is 0 or negative; one
                // day is still fetched.
                days = Math.max(Math.min(daysTillCached, PREFETCH_DAYS_DEPTH), 1); // at least one day
            } else {
                // Also reached when the requested day is today or later, which fetches the
                // following day.
                if (daysTillCached <= 1) {
                    // Cache found for the requested day. Fetch the day after.
                    days = 1;
                    start = dateTime.plusDays(1); // Interval start point - daily source call includes start point
                } else {
                    // Cache found for the requested day. Prefetch the gap up to today (max
                    // PREFETCH_DAYS_DEPTH).
                    days = (daysTillCached - 1 <= PREFETCH_DAYS_DEPTH) ? daysTillCached - 1 : PREFETCH_DAYS_DEPTH; // Maximum the size of cached backlog
                    start = dateTime.plusDays(1); // Interval start point - daily source call includes start point
                }
            }
        }

        // A zero count, for example when the next day is already cached, yields absent.
        return days > 0 ? Optional.of(new DailyFetchParams(start, days)) : Optional.<DailyFetchParams>absent();
    }

    private Optional<DailyFetchParams> shouldFetchDailyBackward(@Nonnull DateTime dateTime) {
        // Backward navigation
        Log.i(DTAG, "Backward navigation " + dateTime);
        int days;
        DateTime start;

        Optional<DateTime> lastCached = getCachedBefore(dateTime);
        // With no earlier cached day the full depth is used.
        int daysTillCached = PREFETCH_DAYS_DEPTH;
        if (lastCached.isPresent()) {
            daysTillCached = daysBetween(lastCached.get(), dateTime);
        }

        boolean cacheNotFound = hasNoCacheFor(dateTime.toLocalDate());
        Optional<DailyFetchParams> dialyFetchParamsOptional;

        // Zero distance with no cache gives just the requested day; zero distance with cache, or a
        // negative distance, gives absent.
        if (daysTillCached == 0 && cacheNotFound) {
            // No cache, last day is current day. Ask for data
            dialyFetchParamsOptional = Optional.of(new DailyFetchParams(dateTime, 1));
        } else if (daysTillCached > 0) {
            // Prefetch cached backlog (max PREFETCH_DAYS_DEPTH).
            int days2Request = Math.min(daysTillCached, PREFETCH_DAYS_DEPTH); // Maximum the size of cached backlog

            // Requested 10th, nothing cached before, 10th uncached: 5 days back gives the 5th,
            // shift 0, 6 days, so the 5th to the 10th are fetched.
            DateTime startInterval = dateTime.minusDays(days2Request);
            // skip the interval start day if it is already cached
            int daysShift = hasNoCacheFor(startInterval.toLocalDate()) ? 0 : 1;

            start = startInterval.plusDays(daysShift); // Interval start point - daily source call includes start point
            days = (cacheNotFound) ? days2Request + 1 : days2Request; // If cache not found for current date, then prefetch + 1 day

            dialyFetchParamsOptional = Optional.of(new DailyFetchParams(start, days));
        } else {
            // nothing to fetch
            dialyFetchParamsOptional = Optional.absent();
        }

        return dialyFetchParamsOptional;
    }

    /**
     * Joda counts whole days only and gives a negative result when the second time is earlier.
     */
    private int daysBetween(DateTime dateTime1, DateTime dateTime2) {
        return Days.daysBetween(dateTime1, dateTime2).getDays();
    }

    public abstract boolean hasNoCacheFor(@Nonnull LocalDate dateTime);
}
