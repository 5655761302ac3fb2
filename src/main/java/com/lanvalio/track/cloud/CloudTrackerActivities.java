/*
 * Holds a tracker's activity records in a ManagedTreeSet and folds them into summary counters for
 * a day, for each day of a week or month, and for each month of a year. Each summary filters the
 * set by the calendar date of every activity in the default time zone. computeCounter then adds up
 * eat, run, active, distance and rest, takes the mean morning sleep and counts the days spanned.
 * Week, month and year results are lazy Guava views, so their counters are built only when
 * iterated, from the set's contents at that moment.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.math.Stats;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.collect.ManagedTreeSet;
import com.lanvalio.track.Util.TimeUtil;

import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Months;

public class CloudTrackerActivities extends ManagedTreeSet<CloudTrackerActivity> {

  private static final String DTAG = "CloudTrackerActivities";

  /**
   * Keeps only activities timed before noon, local hour 0 to 11, that report sleep; only these
   * feed the mean sleep in computeCounter.
   */
  private static final Predicate<CloudTrackerActivity> mHasSleepFilter =
      new Predicate<CloudTrackerActivity>() {

        @Override
        public boolean apply(CloudTrackerActivity activity) {
          return new LocalDateTime(activity.getDatetime()).getHourOfDay() < 12 && activity.hasSleep();
        }
      };

  /**
   * Maps each activity to its sleep value so Guava's Stats can take their mean.
   */
  private static final Function<CloudTrackerActivity, Integer> mStatsSleepTransform =
      new Function<CloudTrackerActivity, Integer>() {

        @Override
        public Integer apply(CloudTrackerActivity activity) {
          return activity.getSleep();
        }
      };

  CloudTrackerActivities() {

  }

  /**
   * Clears and refills while holding this object's lock, the same lock computeDaySummary holds
   * while building its counter.
   */
  synchronized void setActivities(List<CloudTrackerActivity> activities) {
    clear();
    addAll(activities);
  }

  synchronized void addAll(List<CloudTrackerActivity> activities) {
    super.addAll(activities);
  }

  /**
   * Matches the activities falling on the calendar date of timestamp, counts them while holding
   * the same lock as setActivities, and stamps the counter with that date's midnight in the
   * default zone.
   */
  public CloudTrackerActivityCounter computeDaySummary(long timestamp) {

    // compute the start and stop date for the summary
    final LocalDate day = new LocalDate(timestamp);

    // filter and compute the daily summary
    Log.i(DTAG, "Computing activity summary counter for " + day);
    final FluentIterable<CloudTrackerActivity> iterable;
    final CloudTrackerActivityCounter counter;

    synchronized (this) {
      final Predicate<CloudTrackerActivity> predicate = generateFilter(day);
      iterable = FluentIterable.from(this).filter(predicate);
      counter = computeCounter(iterable);
    }

    counter.setDateTime(day.toDateTimeAtStartOfDay().getMillis());
    return counter;
  }

  /**
   * The range comes from TimeUtil's week bounds; one date per day is listed inclusively, so a
   * seven-day range gives days=6 and seven entries. Each entry re-filters the range's activities
   * down to its own date, and its counter's day count is forced to 1 after computeCounter.
   */
  public FluentIterable<CloudTrackerActivityCounter> computeWeekSummary(long timestamp) {

    // compute the start and stop date for the summary
    final LocalDate beginDay = TimeUtil.startDayOfWeek(timestamp).toLocalDate();
    final LocalDate endDay = TimeUtil.endDayOfWeek(timestamp).toLocalDate();

    // filter and compute the weekly summary
    Log.i(DTAG, "Computing weekly activity summary " + beginDay + " -> " + endDay);
    final FluentIterable<CloudTrackerActivity> activities;

    synchronized (mSet) {
      final Predicate<CloudTrackerActivity> predicate = generateFilter(beginDay, endDay);
      activities = FluentIterable.from(this).filter(predicate);
    }

    final ImmutableSortedSet.Builder<LocalDate> builder = ImmutableSortedSet.naturalOrder();
    final int days = Days.daysBetween(beginDay, endDay).getDays();
    for (int i = 0; i <= days; i++) {
      builder.add(beginDay.plusDays(i));
    }

    return FluentIterable.from(builder.build()).transform(new Function<LocalDate, CloudTrackerActivityCounter>() {
      @Override
      public CloudTrackerActivityCounter apply(LocalDate day) {
        final Predicate<CloudTrackerActivity> predicate = generateFilter(day);
        final FluentIterable<CloudTrackerActivity> filtered =
            activities.filter(predicate);

        final CloudTrackerActivityCounter counter = computeCounter(filtered);
        counter.setDateTime(day.toDateTimeAtStartOfDay().getMillis()).setDays(1);
        return counter;
      }
    });
  }

  /**
   * Same scheme as the week summary with TimeUtil's month bounds, e.g. a 30-day month gives
   * days=29 and 30 daily counters; here the day count from computeCounter is kept, so a date with
   * no activities keeps whatever a new counter starts with.
   */
  public FluentIterable<CloudTrackerActivityCounter> computeMonthSummary(long timestamp) {

    // compute the start and stop date for the summary
    final LocalDate beginDay = TimeUtil.startDayOfMonth(timestamp).toLocalDate();
    final LocalDate endDay = TimeUtil.endDayOfMonth(timestamp).toLocalDate();

    // filter and compute the monthly summary
    Log.i(DTAG, "Computing monthly activity summary " + beginDay + " -> " + endDay);
    final FluentIterable<CloudTrackerActivity> activities;

    synchronized (mSet) {
      final Predicate<CloudTrackerActivity> predicate = generateFilter(beginDay, endDay);
      activities = FluentIterable.from(this).filter(predicate);
    }

    final ImmutableSortedSet.Builder<LocalDate> builder = ImmutableSortedSet.naturalOrder();
    final int days = Days.daysBetween(beginDay, endDay).getDays();
    for (int i = 0; i <= days; i++) {
      builder.add(beginDay.plusDays(i));
    }

    return FluentIterable.from(builder.build()).transform(new Function<LocalDate, CloudTrackerActivityCounter>() {

      @Override
      public CloudTrackerActivityCounter apply(LocalDate day) {

        final Predicate<CloudTrackerActivity> predicate = generateFilter(day);
        final FluentIterable<CloudTrackerActivity> filtered =
            activities.filter(predicate);

        final CloudTrackerActivityCounter counter = computeCounter(filtered);
        counter.setDateTime(day.toDateTimeAtStartOfDay().getMillis());

        return counter;
      }
    });
  }

  /**
   * Lists one date per month from beginDay.plusMonths(i), e.g. eleven months between the bounds
   * give twelve entries, and each entry's counter covers that date through the last day of its
   * month.
   */
  public FluentIterable<CloudTrackerActivityCounter> computeYearSummary(long timestamp) {

    // compute the start and stop date for the summary
    final LocalDate beginDay = TimeUtil.startDayOfYear(timestamp).toLocalDate();
    final LocalDate endDay = TimeUtil.endDayOfYear(timestamp).toLocalDate();

    // filter and compute the yearly summary
    Log.i(DTAG, "Computing yearly activity summary " + beginDay + " -> " + endDay);
    final FluentIterable<CloudTrackerActivity> activities;

    synchronized (mSet) {
      final Predicate<CloudTrackerActivity> predicate = generateFilter(beginDay, endDay);
      activities = FluentIterable.from(this).filter(predicate);
    }

    final ImmutableSortedSet.Builder<LocalDate> builder = ImmutableSortedSet.naturalOrder();
    final int months = Months.monthsBetween(beginDay, endDay).getMonths();

    for (int i = 0; i <= months; i++) {
      builder.add(beginDay.plusMonths(i));
    }

    return FluentIterable.from(builder.build()).transform(new Function<LocalDate, CloudTrackerActivityCounter>() {
      @Override
      public CloudTrackerActivityCounter apply(LocalDate day) {

        final Predicate<CloudTrackerActivity> predicate =
            generateFilter(day, day.dayOfMonth().withMaximumValue());
        final FluentIterable<CloudTrackerActivity> filtered = activities.filter(predicate);
        final CloudTrackerActivityCounter counter = computeCounter(filtered);
        counter.setDateTime(day.toDateTimeAtStartOfDay().getMillis());

        return counter;
      }
    });
  }

  /**
   * Per activity, the eat and run shares are total times their percent, rounded, e.g. total 600
   * with eat percent 0.1 adds 60; active gets the rounded run, walk and other shares added one by
   * one, and rest is added only when hasRest is true.
   */
  private CloudTrackerActivityCounter computeCounter(FluentIterable<CloudTrackerActivity> iterable) {

    final CloudTrackerActivityCounter counter = new CloudTrackerActivityCounter();

    for (final CloudTrackerActivity activity : iterable) {

      final long total = activity.getTotal();
      final boolean hasRest = activity.hasRest();

      counter.addActivity(activity)
          .updateEat(Math.round(total * activity.getEatPercent()))
          .updateRun(Math.round(total * activity.getRunPercent()))
          .updateDistance(activity.getDistance())
          .updateActive(Math.round(total * activity.getRunPercent()))
          .updateActive(Math.round(total * activity.getWalkPercent()))
          .updateActive(Math.round(total * activity.getOtherPercent()));

      if (hasRest) {
        counter.updateRest(Math.round(activity.getRest()));
      }
    }

    // mean sleep of the activities recorded between midnight and noon
    final Stats sleepStats =
        Stats.of(iterable.filter(mHasSleepFilter).transform(mStatsSleepTransform));

    // Stats.mean throws on an empty sample, hence the count check; with no morning sleep the sleep
    // value stays unset. E.g. sleeps of 400 and 450 give 425.
    if(sleepStats.count() > 0) {
      counter.setSleep(Math.round(sleepStats.mean()));
    }

    // The day count spans the dates of the first and last activity in the set's order, e.g. first
    // on the 3rd and last on the 5th gives 2 + 1 = 3; an empty input leaves the days unset.
    if (!iterable.isEmpty()) {
      final CloudTrackerActivity firstActivity = iterable.first().orNull();
      final CloudTrackerActivity lastActivity = iterable.last().orNull();
      final int days = Days.daysBetween(
          new LocalDate(firstActivity.getDatetime()),
          new LocalDate(lastActivity.getDatetime())).getDays();

      // add 1 day to make the count inclusive
      counter.setDays(days + 1);
    }

    return counter;
  }

  /**
   * Matches an activity when its getDatetime value falls on the given date in the default time
   * zone.
   */
  private static Predicate<CloudTrackerActivity> generateFilter(LocalDate day) {
    return new Predicate<CloudTrackerActivity>() {
      @Override
      public boolean apply(CloudTrackerActivity activity) {

        // convert the activity timestamp; this gives us a full 24H period from midnight to midnight
        final LocalDate date = new LocalDate(activity.getDatetime());
        return date.equals(day);
      }
    };
  }

  /**
   * Both bounds are inclusive, so an activity on beginDay or on endDay passes.
   */
  private static Predicate<CloudTrackerActivity> generateFilter(final LocalDate beginDay,
                                                                final LocalDate endDay) {
    return new Predicate<CloudTrackerActivity>() {
      @Override
      public boolean apply(CloudTrackerActivity activity) {

        // convert the activity timestamp; this gives us a full 24H period from midnight to midnight
        final LocalDate date = new LocalDate(activity.getDatetime());
        return !date.isAfter(endDay) && !date.isBefore(beginDay);
      }
    };
  }
}
