/*
 * Represents one tracker timeline entry stored through Sugar ORM, with time values derived on
 * demand, sub-items parsed from a JSON details string, and static Guava predicates and comparators
 * for filtering and ordering. Rows are scoped by the tracker serial, and each static query selects
 * or deletes by that column. The class-wide sortingOrder is read by both compareTo and listAll, so
 * changing it through setSorting changes in-memory and database ordering together. Identity is the
 * triple of serial, start and activity. Sub-items are parsed on first use and parsed again after
 * updateFromCloud replaces details.
 */
package com.lanvalio.track.cloud;

import android.text.format.DateUtils;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Natural ordering compares start using the current class-wide sorting order, then activity with
 * null first; serial takes no part, so items from different trackers with equal start and activity
 * compare as 0.
 */
public class CloudTrackerTimelineItem extends SugarRecord implements Comparable<CloudTrackerTimelineItem> {
  public static final transient String ACTIVITY_EAT = "eat";
  public static final transient String ACTIVITY_MOVE = "move";
  public static final transient String ACTIVITY_BARK = "bark";
  public static final transient String ACTIVITY_SCRATCH = "scratch";
  static final transient String SORT_ORDER_ASC = "ASC";
  static final transient String SORT_ORDER_DESC = "DESC";
  private static final transient String DTAG = CloudTrackerTimelineItem.class.getSimpleName();
  /**
   * Column names come from the field names through Sugar's naming helper, so the query conditions
   * below target the columns of the persisted fields.
   */
  private static final transient String END_FIELD = NamingHelper.toSQLNameDefault("end");
  private static final transient String START_FIELD = NamingHelper.toSQLNameDefault("start");
  private static final transient String SERIAL_FIELD = NamingHelper.toSQLNameDefault("serial");
  private static final transient String ACTIVITY_FIELD = NamingHelper.toSQLNameDefault("activity");
  /**
   * The only activity values accepted by isPetActivity and Filter.getActivity.
   */
  private static final transient ImmutableList<String> mPetActivities = ImmutableList.of(
      ACTIVITY_EAT, ACTIVITY_MOVE, ACTIVITY_BARK, ACTIVITY_SCRATCH);
  /**
   * Starts ascending; any value other than DESC makes compareTo ascending, while listAll places
   * the value directly into its ORDER BY clause.
   */
  private static transient String sortingOrder = SORT_ORDER_ASC;
  /**
   * A null input maps to 0, so transforming a list that holds nulls still yields a number for each
   * element.
   */
  public static final Function<CloudTrackerTimelineItem, Integer> TransformDistance =
      new Function<CloudTrackerTimelineItem, Integer>() {
        @Override
        public Integer apply(@Nullable CloudTrackerTimelineItem input) {
          return input == null ? 0 : input.getDistance();
        }
      };
  public static final Function<CloudTrackerTimelineItem, Duration> TransformDuration =
      new Function<CloudTrackerTimelineItem, Duration>() {
        @Override
        public Duration apply(@Nullable CloudTrackerTimelineItem input) {
          return input == null ? Duration.ZERO : input.getDuration();
        }
      };
  /**
   * DateUtils.isToday checks the start millis against the current day in the device's time zone.
   */
  static final Filter FilterToday = new Filter() {
    @Override
    public boolean apply(@Nullable CloudTrackerTimelineItem input) {
      return input != null && DateUtils.isToday(input.start);
    }
  };
  static final Filter FilterNotToday = new Filter() {
    @Override
    public boolean apply(@Nullable CloudTrackerTimelineItem input) {
      return input != null && !DateUtils.isToday(input.start);
    }
  };
  static final Predicate<CloudTrackerTimelineItem> FilterInCache =
      new Predicate<CloudTrackerTimelineItem>() {
        @Override
        public boolean apply(@Nullable CloudTrackerTimelineItem input) {
          return input != null && input.isInCache();
        }
      };
  /**
   * Both comparators look at start millis only; the descending one swaps the operands, so it
   * returns the exact negation of the ascending result.
   */
  static final Comparator<CloudTrackerTimelineItem> COMPARATOR_ASC =
      new Comparator<CloudTrackerTimelineItem>() {

        @Override
        public int compare(CloudTrackerTimelineItem lhs,
            CloudTrackerTimelineItem rhs) {
          return Long.compare(lhs.start, rhs.start);
        }
      };
  static final Comparator<CloudTrackerTimelineItem> COMPARATOR_DESC =
      new Comparator<CloudTrackerTimelineItem>() {

        @Override
        public int compare(CloudTrackerTimelineItem lhs,
            CloudTrackerTimelineItem rhs) {
          return Long.compare(rhs.start, lhs.start);
        }
      };
  /**
   * Values derived from start and end, built on first access and kept for later calls.
   */
  private transient DateTime startTime = null;
  private transient DateTime middleTime = null;
  private transient DateTime endTime = null;
  private transient Duration duration = null;
  private transient FluentIterable<CloudTrackerTimelineSubItem> subItems = null;
  /**
   * A latitude and longitude that are both 0 mean "no coordinate" to hasCoordinate.
   */
  private double lat = 0;
  private double lng = 0;
  /**
   * Epoch milliseconds; start is part of the identity, end is not.
   */
  private long end = 0;
  private long start = 0;
  private String serial = null;
  private boolean validated = false;
  private String address = null;
  private String details = null;
  private String activity = null;
  private int distance = 0;

  static synchronized void setSorting(String sort) {
    sortingOrder = sort;
  }

  public static boolean hasAscendantSorting() {
    return SORT_ORDER_ASC.equals(sortingOrder);
  }

  public String getPetActivity() {
    return activity;
  }

  public int getDistance() {
    return distance;
  }

  synchronized CloudTrackerTimelineItem setValidated() {
    validated = true;
    return this;
  }

  public boolean isValidated() {
    return validated;
  }

  public DateTime getStartTime() {
    if (startTime == null) {
      startTime = new DateTime(start);
    }
    return startTime;
  }

  public DateTime getMiddleTime() {
    if (middleTime == null) {
      // Midpoint by integer division: start 1000, end 1005 gives 1000 + 5/2 = 1002.
      middleTime = new DateTime(start + (((end - start) / 2)));
    }
    return middleTime;
  }

  public DateTime getEndTime() {
    if (endTime == null) {
      endTime = new DateTime(end);
    }
    return endTime;
  }

  long getEndTimestamp() {
    return end;
  }

  /**
   * Compares the local calendar day of start in the default time zone, ignoring time of day.
   */
  public boolean occurredAt(LocalDate date) {
    return getStartTime().toLocalDate().equals(date);
  }

  public boolean isInstantaneous() {
    return start == end;
  }

  public Duration getDuration() {
    if (duration == null) {
      duration = new Duration(start, end);
    }
    return duration;
  }

  boolean hasCoordinate() {
    // A real position at exactly 0,0 is reported as having no coordinate.
    return lat != 0.0 || lng != 0.0;
  }

  public double getLatitude() {
    return lat;
  }

  public double getLongitude() {
    return lng;
  }

  public boolean hasAddress() {
    return address != null && !address.isEmpty();
  }

  public String getAddress() {
    return address;
  }

  synchronized CloudTrackerTimelineItem setAddress(String address) {
    this.address = address;
    return this;
  }

  synchronized CloudTrackerTimelineItem setTracker(String serial) {
    this.serial = serial;
    return this;
  }

  /**
   * When the given activity is null this returns false, because equals(null) is false; a null
   * activity filter therefore matches nothing.
   */
  private boolean hasPetActivity(String activity) {
    return this.activity != null && this.activity.equals(activity);
  }

  public boolean isPetActivity() {
    // Returns false for a null activity, since the list holds no null entry.
    return mPetActivities.contains(activity);
  }

  public static boolean isPetActivity(@Nullable String activity) {
    return activity != null && mPetActivities.contains(activity);
  }

  /**
   * Counts sub-items whose name matches, parsing details on the first call; the result is 0 when
   * details is null.
   */
  public int getSubItemCount(final String name) {
    if (subItems == null) {
      loadSubItems();
    }
    return subItems.filter(new Predicate<CloudTrackerTimelineSubItem>() {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineSubItem input) {
        return input != null && input.hasName(name);
      }
    }).size();
  }

  public boolean isBefore(@Nonnull CloudTrackerTimelineItem item) {
    return this.start < item.start;
  }

  public boolean isBefore(@Nonnull DateTime time) {
    return getStartTime().isBefore(time);
  }

  public boolean isBefore(@Nonnull LocalDate day) {
    return getStartTime().toLocalDate().isBefore(day);
  }

  public boolean isAfter(@Nonnull CloudTrackerTimelineItem item) {
    return this.start > item.start;
  }

  public boolean isAfter(@Nonnull DateTime time) {
    return getStartTime().isAfter(time);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    // Only serial, start and activity are compared, so an item refreshed with a new end or
    // location still equals its stale copy; hashCode uses the same three fields to stay
    // consistent.
    if (obj instanceof CloudTrackerTimelineItem) {
      final CloudTrackerTimelineItem item = (CloudTrackerTimelineItem) obj;
      return
          Objects.equal(this.serial, item.serial) &&
              Objects.equal(this.start, item.start) &&
              Objects.equal(this.activity, item.activity);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(serial, start, activity);
  }

  @Override
  public int compareTo(CloudTrackerTimelineItem other) {
    // The start comparison decides first, and activity only breaks ties between items with the
    // same start.
    return ComparisonChain.start()
        .compare(this, other, SORT_ORDER_DESC.equals(sortingOrder) ? COMPARATOR_DESC : COMPARATOR_ASC)
        .compare(this.activity, other.activity, Ordering.natural().nullsFirst())
        .result();
  }

  public static Filter filterForDay(long timestamp, final String activity) {
    // The day is fixed once, in the default time zone, when the filter is built. An item passes if
    // it started on that day and either no activity was given, its activity equals the given one,
    // or it has at least one sub-item of that name.
    final LocalDate date = new DateTime(timestamp).toLocalDate();
    return new Filter(activity) {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineItem input) {
        if (input == null) {
          return false;
        }
        return
            input.getStartTime().toLocalDate().equals(date) &&
                (activity == null ||
                    activity.equals(input.activity) ||
                    input.getSubItemCount(activity) > 0);
      }
    };
  }

  public static Filter filterForDay(long timestamp) {
    return filterForDay(timestamp, null);
  }

  public static Filter filterForToday() {
    return FilterToday;
  }

  public static Filter filterBefore(final CloudTrackerTimelineItem item) {
    return new Filter() {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineItem input) {
        return input != null && input.isBefore(item);
      }
    };
  }

  /**
   * Matches items starting strictly earlier than the given item with exactly the given activity;
   * equal start times are excluded.
   */
  public static Filter filterActivityBefore(final CloudTrackerTimelineItem item,
      final String activity) {
    return new Filter(activity) {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineItem input) {
        return input != null && input.isBefore(item) && input.hasPetActivity(activity);
      }
    };
  }

  public static Filter filterAfter(final CloudTrackerTimelineItem item) {
    return new Filter() {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineItem input) {
        return input != null && input.isAfter(item);
      }
    };
  }

  /**
   * Mirror of filterActivityBefore: strictly later start and exactly the given activity.
   */
  public static Filter filterAfter(final CloudTrackerTimelineItem item, final String activity) {
    return new Filter(activity) {
      @Override
      public boolean apply(@Nullable CloudTrackerTimelineItem input) {
        return input != null && input.isAfter(item) && input.hasPetActivity(activity);
      }
    };
  }

  @Override
  @Nonnull
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("start", getStartTime())
        .add("end", getEndTime())
        .add("activity", activity)
        .add("distance", distance)
        .add("details", details)
        .add("lat", lat)
        .add("lng", lng)
        .toString();
  }

  /**
   * Copies location, end, details and address from the fresh copy but leaves serial, start and
   * activity, which form the identity, as well as distance and validated unchanged. The cached end
   * time is cleared because end may change, and sub-items are parsed again from the new details.
   */
  synchronized CloudTrackerTimelineItem updateFromCloud(CloudTrackerTimelineItem newer) {
    this.lat = newer.lat;
    this.lng = newer.lng;
    this.end = newer.end;
    this.details = newer.details;
    this.address = newer.address;
    this.endTime = null;
    loadSubItems();
    return this;
  }

  synchronized void loadSubItems() {
    // A null details string gives an empty list; otherwise details is parsed as a JSON list of
    // sub-items with the shared Gson instance.
    subItems = FluentIterable.from(details == null ?
        ImmutableList.<CloudTrackerTimelineSubItem>of() :
        CloudTrackerGsonUtils.mGson.<List<CloudTrackerTimelineSubItem>>fromJson(
            details, CloudTrackerTimelineSubItem.ListType));
  }

  private synchronized FluentIterable<CloudTrackerTimelineSubItem> getSubItems() {
    if (subItems == null) {
      loadSubItems();
    }
    return subItems;
  }

  static List<CloudTrackerTimelineItem> listAll(@Nonnull String serial) {
    // Produces a clause such as "start ASC" using the mapped column name and the current sorting
    // order.
    String sort = String.format("%s %s", START_FIELD, sortingOrder);
    return Select.from(CloudTrackerTimelineItem.class)
        .where(Condition.prop(SERIAL_FIELD).eq(serial))
        .orderBy(sort)
        .list();
  }

  static void deleteAll(String serial) {
    SugarRecord.deleteAll(CloudTrackerTimelineItem.class,
        String.format("%s=?", SERIAL_FIELD),
        serial);
  }

  /**
   * Builds one equality condition on start per item, ORs them together, ANDs the serial condition,
   * and deletes the matching rows in one transaction. Matching uses start alone within the serial,
   * so every stored row with that start is removed, whatever its activity.
   */
  public static void deleteAll(String serial, Iterable<CloudTrackerTimelineItem> items) {
    FluentIterable<Condition> conditionFluentIterable = FluentIterable.from(items)
        .transform(new Function<CloudTrackerTimelineItem, Condition>() {
          @Override
          @Nullable
          public Condition apply(@Nullable CloudTrackerTimelineItem input) {
            return input == null ?
                null :
                Condition.prop(START_FIELD).eq(input.start);
          }
        });
    // The transformed iterable is empty only when items is empty; returning early avoids an OR
    // over no conditions.
    if (conditionFluentIterable.isEmpty()) {
      return;
    }

    List<CloudTrackerTimelineItem> toDelete = Select.from(CloudTrackerTimelineItem.class)
        .whereOr(conditionFluentIterable.toArray(Condition.class))
        .and(Condition.prop(SERIAL_FIELD).eq(serial))
        .list();

    // Skips the transaction when no stored row matched.
    if (!toDelete.isEmpty()) {
      SugarRecord.deleteInTx(toDelete);
    }
  }

  private boolean isInCache() {
    // An item counts as cached when at least one stored row has the same serial, start and
    // activity as this one.
    return !Select.from(CloudTrackerTimelineItem.class)
        .where(Condition.prop(SERIAL_FIELD).eq(serial))
        .where(Condition.prop(START_FIELD).eq(start))
        .where(Condition.prop(ACTIVITY_FIELD).eq(activity))
        .list()
        .isEmpty();
  }

  static Optional<CloudTrackerTimelineItem> last(String serial) {
    // Sorting by start descending and taking one row gives the latest entry; absent when the
    // serial has no rows.
    String last = String.format("%s DESC", START_FIELD);
    List<CloudTrackerTimelineItem> items = Select.from(CloudTrackerTimelineItem.class)
        .where(Condition.prop(SERIAL_FIELD).eq(serial))
        .orderBy(last)
        .limit("1")
        .list();
    return items.isEmpty() ? Optional.<CloudTrackerTimelineItem>absent() : Optional.of(items.get(0));
  }

  static Optional<CloudTrackerTimelineItem> first(String serial) {
    // Same query as last with ascending order, giving the earliest entry.
    String first = String.format("%s ASC", START_FIELD);
    List<CloudTrackerTimelineItem> items = Select.from(CloudTrackerTimelineItem.class)
        .where(Condition.prop(SERIAL_FIELD).eq(serial))
        .orderBy(first)
        .limit("1")
        .list();
    return items.isEmpty() ? Optional.<CloudTrackerTimelineItem>absent() : Optional.of(items.get(0));
  }

  static List<CloudTrackerTimelineItem> get(String serial, LocalDate day) {
    // The bounds are exclusive: start must be greater than midnight minus 1 ms and less than the
    // next midnight, so the window runs from midnight inclusive to the next midnight exclusive.
    // For a day beginning at millis M, M matches, while M + 86400000 does not on days of that
    // length.
    DateTime dayEnd = day.plusDays(1).toDateTimeAtStartOfDay();
    DateTime dayStart = day.toDateTimeAtStartOfDay().minusMillis(1);
    return Select.from(CloudTrackerTimelineItem.class)
        .where(Condition.prop(SERIAL_FIELD).eq(serial))
        .where(Condition.prop(START_FIELD).gt(dayStart.getMillis()))
        .where(Condition.prop(START_FIELD).lt(dayEnd.getMillis()))
        .list();
  }

  public @interface PetActivity {
  }

  @interface SortingOrder {
  }

  /**
   * A predicate that also carries an activity label; subclasses built without one have a null
   * label.
   */
  public static abstract class Filter implements Predicate<CloudTrackerTimelineItem> {
    private final String mActivity;

    Filter() {
      this(null);
    }

    Filter(String activity) {
      mActivity = activity;
    }

    /**
     * A null or empty label both count as no activity.
     */
    public boolean hasNoActivity() {
      return mActivity == null || mActivity.isEmpty();
    }

    public Optional<String> getActivity() {
      // Returns the label only when it is one of the known activity values, so a sub-item name
      // used with filterForDay gives absent here.
      return mActivity != null && mPetActivities.contains(mActivity) ?
          Optional.of(mActivity) :
          Optional.<String>absent();
    }

    /**
     * Compares the argument with the label; a null label never matches.
     */
    public boolean isForActivity(@Nonnull String activity) {
      return activity.equals(mActivity);
    }
  }
}
