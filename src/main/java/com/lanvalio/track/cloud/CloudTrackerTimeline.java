/*
 * Keeps an in-memory, sorted copy of one tracker's timeline items and answers queries about it.
 * onLoadFromDB fills the set from the database for a serial. onFetchResult merges fetched items by
 * replacing every cached item on the days the fetch covers. Order comes from the items' own
 * compareTo, which follows a sort direction held statically on CloudTrackerTimelineItem, so first
 * and last mean earliest or latest depending on that direction. Compound reads and writes lock on
 * the set itself, while size, contains and isEmpty rely on the synchronized wrapper's own locking.
 */
package com.lanvalio.track.cloud;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.lanvalio.cache.CacheData;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class CloudTrackerTimeline extends CacheData<CloudTrackerTimeline, Collection<CloudTrackerTimelineItem>>
    implements Iterable<CloudTrackerTimelineItem> {
  private static final String DTAG = CloudTrackerTimeline.class.getSimpleName();

  CloudTrackerTimeline() {
  }

  /**
   * The wrapper locks on itself, so the explicit synchronized (mData) blocks below share that lock
   * with its single-call methods.
   */
  private final SortedSet<CloudTrackerTimelineItem> mData =
      Collections.synchronizedSortedSet(new TreeSet<CloudTrackerTimelineItem>());
  /**
   * A live view over mData, not a copy, so walking it must hold the mData lock.
   */
  private final FluentIterable<CloudTrackerTimelineItem> mDataFluent = FluentIterable.from(mData);
  /**
   * Serial of the last load, reused by setSorting to reload the same tracker.
   */
  private String mSerial = null;

  @Override
  protected CloudTrackerTimeline onLoadFromDB(@Nonnull String... args) {
    // args[0] is the tracker serial, and any further arguments are ignored.
    mSerial = args[0];
    List<CloudTrackerTimelineItem> items;
    synchronized (mData) {
      items = CloudTrackerTimelineItem.listAll(mSerial);
      mData.clear();
      mData.addAll(items);
    }
    return this;
  }

  @Override
  protected CloudTrackerTimeline onUnload() {
    mData.clear();
    return this;
  }

  /**
   * Clears first because the TreeSet was ordered under the old direction, and items left in it
   * would sit wrongly for the new comparator. It needs an earlier load so that mSerial is set.
   */
  synchronized void setSorting(String sorting) {
    CloudTrackerTimelineItem.setSorting(sorting);
    mData.clear();
    loadFromDB(mSerial);
  }

  @Override
  protected CloudTrackerTimeline onSendResult(Collection<CloudTrackerTimelineItem> result) {
    return this;
  }

  @Override
  protected CloudTrackerTimeline onFetchResult(Collection<CloudTrackerTimelineItem> result) {
    synchronized (mData) {
      ImmutableSortedSet<LocalDate> days;
      {
        // Days come from each fetched item's start in the default time zone; an empty result gives
        // no days, so nothing is removed.
        ImmutableSortedSet.Builder<LocalDate> daysSetBuilder = ImmutableSortedSet.naturalOrder();
        for (CloudTrackerTimelineItem item : result) {
          daysSetBuilder.add(item.getStartTime().toLocalDate());
        }
        days = daysSetBuilder.build();
      }

      // replace every cached item of the days covered by the fetched result
      ImmutableList<CloudTrackerTimelineItem> itemsInDays = mDataFluent
          .filter(new Predicate<CloudTrackerTimelineItem>() {
            @Override
            public boolean apply(@Nullable CloudTrackerTimelineItem input) {
              return days.contains(input.getStartTime().toLocalDate());
            }
          }).toList();

      // toList above copied the matches first, so removing them does not change the set while it
      // is being filtered. Example: with cached items on days A and B and a result holding only B
      // items, the A items stay, every old B item goes, and the fetched B items are added.
      mData.removeAll(itemsInDays);
      mData.addAll(result);
    }

    return this;
  }

  /**
   * Walks the set up to the position, so cost grows with the index; an index outside 0 to size
   * minus 1 throws IndexOutOfBoundsException.
   */
  public CloudTrackerTimelineItem get(int position) {
    synchronized (mData) {
      return mDataFluent.get(position);
    }
  }

  /**
   * Returns the cached instance equal to item, matched by serial, start and activity, so callers
   * reach the stored copy rather than their argument.
   */
  Optional<CloudTrackerTimelineItem> get(@Nonnull final CloudTrackerTimelineItem item) {
    synchronized (mData) {
      return mDataFluent.firstMatch(new Predicate<CloudTrackerTimelineItem>() {
        @Override
        public boolean apply(@Nullable CloudTrackerTimelineItem input) {
          return item.equals(input);
        }
      });
    }
  }

  /**
   * In ascending order the newest item is last, otherwise it is first; absent when the set is
   * empty.
   */
  public Optional<CloudTrackerTimelineItem> latest() {
    Optional<CloudTrackerTimelineItem> item;
    synchronized (mData) {
      item = hasAscendantSorting() ? mDataFluent.last() : mDataFluent.first();
    }
    return item;
  }

  public Optional<CloudTrackerTimelineItem> earliest() {
    Optional<CloudTrackerTimelineItem> item;
    synchronized (mData) {
      item = hasAscendantSorting() ? mDataFluent.first() : mDataFluent.last();
    }
    return item;
  }

  /**
   * Finds the validated item starting closest before time: in ascending order that is the last
   * match, in descending order the first. Example: validated items at 8:00 and 9:00 and a time of
   * 9:30 give 9:00. Only its start time is returned.
   */
  public Optional<DateTime> beforeValidatedTime(final DateTime time) {
    Optional<CloudTrackerTimelineItem> timeBefore;
    synchronized (mData) {
      Predicate<CloudTrackerTimelineItem> beforeValidatedItems =
          new Predicate<CloudTrackerTimelineItem>() {
            @Override
            public boolean apply(@Nullable CloudTrackerTimelineItem input) {
              return input != null && input.isBefore(time) && input.isValidated();
            }
          };
      if (CloudTrackerTimeline.hasAscendantSorting()) {
        timeBefore = mDataFluent.filter(beforeValidatedItems).last();
      } else {
        timeBefore = mDataFluent.filter(beforeValidatedItems).first();
      }
    }
    return timeBefore.isPresent() ?
        Optional.of(timeBefore.get().getStartTime()) :
        Optional.<DateTime>absent();
  }

  /**
   * Mirror of beforeValidatedTime, giving the start of the nearest validated item strictly after
   * time.
   */
  public Optional<DateTime> afterValidatedTime(final DateTime time) {
    Optional<CloudTrackerTimelineItem> timeAfter;
    synchronized (mData) {
      Predicate<CloudTrackerTimelineItem> afterValidatedItems =
          new Predicate<CloudTrackerTimelineItem>() {
            @Override
            public boolean apply(@Nullable CloudTrackerTimelineItem input) {
              return input != null && input.isAfter(time) && input.isValidated();
            }
          };
      if (CloudTrackerTimeline.hasAscendantSorting()) {
        timeAfter = mDataFluent.filter(afterValidatedItems).first();
      } else {
        timeAfter = mDataFluent.filter(afterValidatedItems).last();
      }
    }

    return timeAfter.isPresent() ?
        Optional.of(timeAfter.get().getStartTime()) :
        Optional.<DateTime>absent();
  }

  /**
   * True when the day has no items at all or at least one of them is not validated; false only
   * when the day has items and every one is validated.
   */
  public boolean hasNotValidatedDay(@Nonnull final LocalDate day) {
    synchronized (mData) {
      FluentIterable<CloudTrackerTimelineItem> items = mDataFluent
          .filter(new Predicate<CloudTrackerTimelineItem>() {
            @Override
            public boolean apply(@Nullable CloudTrackerTimelineItem input) {
              return input != null && input.occurredAt(day);
            }
          });

      return items.isEmpty() || items.anyMatch(new Predicate<CloudTrackerTimelineItem>() {
        @Override
        public boolean apply(@Nullable CloudTrackerTimelineItem input) {
          return input != null && !input.isValidated();
        }
      });
    }
  }

  /**
   * Position in the current sort order, matching the index get(int) accepts, or -1 when no equal
   * item is cached.
   */
  public int indexOf(@Nonnull final CloudTrackerTimelineItem item) {
    int position;
    synchronized (mData) {
       position = Iterables.indexOf(mData, new Predicate<CloudTrackerTimelineItem>() {
        @Override
        public boolean apply(@Nullable CloudTrackerTimelineItem input) {
          return item.equals(input);
        }
      });
    }
    return position;
  }

  /**
   * Single calls go through the synchronized wrapper, so no explicit block is needed.
   */
  public int size() {
    return mData.size();
  }

  public boolean contains(CloudTrackerTimelineItem item) {
    return mData.contains(item);
  }

  public boolean isEmpty() {
    return mData.isEmpty();
  }

  public FluentIterable<CloudTrackerTimelineItem> filter(Predicate<CloudTrackerTimelineItem> predicate) {
    synchronized (mData) {
      // Copies the matches under the lock, so the result keeps its contents when the timeline is
      // later reloaded or merged.
      return FluentIterable.from(mDataFluent.filter(predicate).toList());
    }
  }

  public <T> FluentIterable<T> transform(Function<CloudTrackerTimelineItem, T> function) {
    synchronized (mData) {
      // A lazy view: the function runs only when the result is iterated, against the set as it is
      // then.
      return mDataFluent.transform(function);
    }
  }

  @Override
  @Nonnull
  public Iterator<CloudTrackerTimelineItem> iterator() {
    Iterator<CloudTrackerTimelineItem> iterator;
    synchronized (mData) {
      // A snapshot copy, so callers iterate without the lock and later merges cannot disturb them.
      iterator = mDataFluent.toList().iterator();
    }
    return iterator;
  }

  @Override
  @Nonnull
  public String toString() {
    return MoreObjects.toStringHelper("Timeline")
        .add("size", mData.size())
        .toString();
  }

  /**
   * The direction is global to all items, not held per timeline.
   */
  private static boolean hasAscendantSorting() {
    return CloudTrackerTimelineItem.hasAscendantSorting();
  }
}
