package com.lanvalio.track.cloud;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.lanvalio.cache.CacheData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Cloud tracker modes</p>
 *
 */
public final class CloudTrackerModes extends CacheData<CloudTrackerModes, Collection<CloudTrackerMode>>
                                     implements Iterable<CloudTrackerMode>
{
    /**
     * Maps a null mode to INVALID_LOCATION_PERIOD rather than null, so the sorted set in
     * toLocationPeriods never has to compare a null Integer.
     */
    private static final Function<CloudTrackerMode, Integer> PeriodTransform = new Function<CloudTrackerMode, Integer>()
    {
        @Override
        public Integer apply(@Nullable final CloudTrackerMode m)
        {
            return m == null ? Integer.valueOf(CloudTrackerMode.INVALID_LOCATION_PERIOD) : Integer.valueOf(m.getLocationPeriod());
        }
    };
    /**
     * Each predicate rejects null, because firstMatch cannot return a matching null element in an
     * Optional.
     */
    private static final Predicate<CloudTrackerMode> PreferredFilter = new Predicate<CloudTrackerMode>()
    {
        @Override
        public boolean apply(@Nullable final CloudTrackerMode m)
        {
            return (m != null && m.isPreferred());
        }
    };
    private static final Predicate<CloudTrackerMode> OffFilter = new Predicate<CloudTrackerMode>()
    {
        @Override
        public boolean apply(@Nullable final CloudTrackerMode m)
        {
            return (m != null && m.isOff());
        }
    };
    private static final Predicate<CloudTrackerMode> NotOffFilter = new Predicate<CloudTrackerMode>()
    {
        @Override
        public boolean apply(@Nullable final CloudTrackerMode m)
        {
            return (m != null && !m.isOff());
        }
    };
    private static final Predicate<CloudTrackerMode> NotLostFilter = new Predicate<CloudTrackerMode>()
    {
        @Override
        public boolean apply(@Nullable final CloudTrackerMode m)
        {
            return (m != null && !m.isLost());
        }
    };
    private static final Predicate<CloudTrackerMode> HasSmartAlarmFilter = new Predicate<CloudTrackerMode>()
    {
        @Override
        public boolean apply(@Nullable final CloudTrackerMode m)
        {
            return (m != null && m.hasSmartAlarm());
        }
    };
    /**
     * A mode has a usable period only when it is neither lost nor off.
     */
    private static final Predicate<CloudTrackerMode> WithPeriodFilter = Predicates.and(NotLostFilter, NotOffFilter);
    /**
     * Reversed arguments give descending order. For example, 60, 300 and 10 become 300, 60, 10.
     */
    private static final Comparator<Integer> PeriodComparator = new Comparator<Integer>()
    {
        @Override
        public int compare(final Integer lhs, final Integer rhs)
        {
            return Integer.compare(rhs.intValue(), lhs.intValue());
        }
    };
    /**
     * The synchronized list guards single calls only. Reads that copy or iterate lock mModes
     * explicitly so they see one consistent state.
     */
    private final List<CloudTrackerMode> mModes = Collections.synchronizedList(new ArrayList<CloudTrackerMode>());
    /**
     * This is a live view over mModes, not a copy. Every public read copies it under the lock
     * before returning.
     */
    private final FluentIterable<CloudTrackerMode> mFluentModes = FluentIterable.from(mModes);
    private @Nullable String mSerial = null;

    /**
     * {@inheritDoc}
     * @param params  tracker serial number
     */
    @Override
    @SuppressWarnings("SynchronizeOnNonFinalField")
    protected @Nonnull CloudTrackerModes onLoadFromDB(final @Nonnull String... params)
    {
        // params[0] must be the tracker serial. An empty array throws
        // ArrayIndexOutOfBoundsException.
        mSerial = params[0];

        synchronized (mModes)
        {
            // Loading happens under the lock, so readers wait for the whole clear and addAll and
            // never see the list half replaced.
            final List<CloudTrackerMode> modes = CloudTrackerMode.listAll(mSerial);

            mModes.clear();
            mModes.addAll(modes);
            return this;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected @Nonnull CloudTrackerModes onUnload()
    {
        mModes.clear();
        return this;
    }

    /** {@inheritDoc} */
    @Override
    protected @Nonnull CloudTrackerModes onSendResult(final Collection<CloudTrackerMode> updates)
    {
        /* Nothing to do */
        return this;
    }

    /** {@inheritDoc} */
    @Override
    protected @Nonnull CloudTrackerModes onFetchResult(final Collection<CloudTrackerMode> fetches)
    {
        mModes.clear();
        mModes.addAll(fetches);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull Iterator<CloudTrackerMode> iterator()
    {
        synchronized (mModes)
        {
            // Copies under the lock, so the caller can iterate without holding it while the list
            // is replaced.
            return mFluentModes.toList().iterator();
        }
    }

    /**
     * Does this list contain any modes?
     * @return  {@code True} if this list is empty
     */
    public boolean isEmpty()
    {
        return mModes.isEmpty();
    }

    /**
     * Return a snapshot of the modes matching the predicate.
     * @param predicate  a condition to filter
     * @return           a fluentIterable over a copy of the modes filtered with predicate
     */
    public synchronized FluentIterable<CloudTrackerMode> filter(final Predicate<CloudTrackerMode> predicate)
    {
        synchronized (mModes)
        {
            // Copies the matches so the result does not change when the modes are reloaded.
            return FluentIterable.from(mFluentModes.filter(predicate).toList());
        }
    }

    /**
     * Construct fluent iterable with another list by applying function to all its elements
     * @param f     the function to apply to all elements
     * @param <T>   the type of the applied function
     * @return      a fluentIterable over a copy of all new types
     */
    public synchronized <T> FluentIterable<T> transform(final Function<CloudTrackerMode, T> f)
    {
        synchronized (mModes)
        {
           return FluentIterable.from(mFluentModes.transform(f).toList());
        }
    }

    /**
     * Apply the function to the list to return an immutable list
     * @param f   the function to apply to all elements
     * @param <T> the type that list contains
     * @return    the list contain type of T
     */
    public synchronized <T> List<T> toList(final Function<CloudTrackerMode, T> f)
    {
        synchronized (mModes)
        {
           // Returns an immutable copy; later reloads do not show through.
           return mFluentModes.transform(f).toList();
        }
    }

    /**
     * Apply the function to the list to return the Map
     * @param f   the function to apply to all elements
     * @param <T> the type that list contains
     * @return    the immutable map contain CloudTrackerMode as key and type of T as value
     */
    public synchronized <T> ImmutableMap<CloudTrackerMode, T> toMap(final Function<CloudTrackerMode, T> f)
    {
        synchronized (mModes)
        {
            // f must not return null, since an ImmutableMap rejects null values.
            return FluentIterable.from(mFluentModes.toList()).toMap(f);
        }
    }

    /**
     * Get the first value that satisfies the predicate
     * @param predicate     the predicate to filter with
     * @return              the first value that satisfies the predicate
     */
    public synchronized Optional<CloudTrackerMode> firstMatch(final Predicate<CloudTrackerMode> predicate)
    {
        synchronized (mModes)
        {
            return mFluentModes.firstMatch(predicate);
        }
    }

    /**
     * Fluent iterable of all modes with localisation period sorted according to {@link CloudTrackerMode#COMPARATOR}
     *
     * @return      sorted set of all matched CloudTrackerMode
     */
    public synchronized FluentIterable<CloudTrackerMode> filterWithPeriod()
    {
        synchronized (mModes)
        {
            // Modes that CloudTrackerMode.COMPARATOR ranks as equal collapse into one entry of the
            // sorted set.
            return FluentIterable.from(mFluentModes.filter(WithPeriodFilter).toSortedSet(CloudTrackerMode.COMPARATOR));
        }
    }

    /**
     * Retrieve mode matching provided period and value
     * @param period     period to filter
     * @param value      mode value
     * @return           matching CloudTrackerMode with given period and value
     */
    Optional<CloudTrackerMode> firstMatchingPeriodAndValue(final int period, final int value)
    {
        synchronized (mModes)
        {
            // Period and value must both match. The null check keeps firstMatch from failing on a
            // null element.
            return mFluentModes.firstMatch(new Predicate<CloudTrackerMode>()
            {
                @Override
                public boolean apply(final CloudTrackerMode m)
                {
                    return m != null && m.hasLocationPeriod(period) && m.hasValue(value);
                }
            });
        }
    }

    /**
     * Retrieve the first mode matching the input string value, unparsable values
     * are converted to the default 9999 value, which matches nothing.
     * @param value     the value to parse
     * @return          the matching mode, empty otherwise
     */
    Optional<CloudTrackerMode> firstMatchingValue(final String value)
    {
        // 9999 is the sentinel for "no match". Input "abc", null or "9999" all end with absent.
        int b = 9999;
        try
        {
            // Parse the new value and use 9999 for invalid values
            b = Integer.parseInt(value);
        }
        catch (Throwable t) { } // NOTE: return default
        // Only a parsed value other than the sentinel reaches the int lookup.
        if (b != 9999) return firstMatchingValue(b);
        return Optional.absent();
    }

    /**
     * Retrieve the first mode matching the given period, alarm and smart alarm status.
     *
     * @param   period      the period to filter
     * @param   alarm       alarm status
     * @param   smartAlarm  smart alarm status
     *
     * @return              the matching mode, empty otherwise
     */
    public Optional<CloudTrackerMode> firstMatching(final int period, final boolean alarm, final boolean smartAlarm)
    {
        synchronized (mModes)
        {
            return mFluentModes.firstMatch(new Predicate<CloudTrackerMode>()
            {
                @Override
                public boolean apply(final CloudTrackerMode m)
                {
                    if (m == null) return false;
                    // Both flags must be equal, so alarm false selects only modes without an
                    // alarm.
                    return m.hasLocationPeriod(period)
                            && alarm == m.hasAlarm()
                            && smartAlarm == m.hasSmartAlarm();
                }
            });
        }
    }

    /**
     * Get the first CloudTrackerMode matching the given period and activate alarm status
     * @param       period         the period
     * @param       alarm          if this mode has the alarm activated
     * @return                     the first matched CloudTrackerMode
     */
    public Optional<CloudTrackerMode> firstMatchingPeriodAndAlarm(final int period, final boolean alarm)
    {
        synchronized (mModes)
        {
            return mFluentModes.firstMatch(new Predicate<CloudTrackerMode>()
            {
                @Override
                public boolean apply(final CloudTrackerMode m)
                {
                    // Smart alarm status is ignored here. Only the period and the alarm flag must
                    // match.
                    return m != null && m.hasLocationPeriod(period) && (alarm == m.hasAlarm());
                }
            });
        }
    }

    /**
     * @return  {@code true} if one of the modes has Smart Alarm
     */
    public boolean containSmartAlarm()
    {
        synchronized (mModes)
        {
            return mFluentModes.anyMatch(HasSmartAlarmFilter);
        }
    }

    /**
     * Retrieve the first mode matching the given value
     */
    private Optional<CloudTrackerMode> firstMatchingValue(final int value)
    {
        synchronized (mModes)
        {
            return mFluentModes.firstMatch(new Predicate<CloudTrackerMode>()
            {
                @Override
                public boolean apply(final CloudTrackerMode m)
                {
                    return m != null && m.hasValue(value);
                }
            });
        }
    }

    /**
     * Retrieve the preferred mode if defined.
     * @return  the preferred mode if any, otherwise {@code Optional.absent()}
     */
    public Optional<CloudTrackerMode> getPreferred()
    {
        // Only the first preferred mode is returned if several are flagged.
        return firstMatch(PreferredFilter);
    }

    /**
     * Get mode off settings
     * @return    mode off settings or absent
     */
    public Optional<CloudTrackerMode> getOff()
    {
        return firstMatch(OffFilter);
    }

    /**
     * Retrieve a list of all periods supported by the tracker, in descending order
     * - off mode is not taken into account
     * @return      list of periods
     */
    public synchronized List<Integer> toLocationPeriods()
    {
        synchronized (mModes)
        {
            // Off modes are excluded, but lost modes are kept, and duplicates collapse. For
            // example, periods 60, 300, 60 give [300, 60].
            return ImmutableList.copyOf(mFluentModes.filter(NotOffFilter).transform(PeriodTransform).toSortedSet(PeriodComparator));
        }
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull String toString()
    {
        return MoreObjects.toStringHelper("Modes")
                .add("tracker", mSerial)
                .add("size", mModes.size())
                .toString();
    }
}
