package com.lanvalio.track.cloud;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.lanvalio.appkit.ManagedList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;

/**
 * Acts like a client cache for point data from the backend.
 *
 * The objects are NOT validated as may be incomplete points.
 */
public class CloudTrackerPoints extends ManagedList<CloudTrackerPoint> {

	private static final Comparator<CloudTrackerPoint> COMPARATOR = new Comparator<CloudTrackerPoint>() {
		@Override
		public int compare(CloudTrackerPoint lhs, CloudTrackerPoint rhs) {
			return lhs.compareTo(rhs);
		}
	};

	private final FluentIterable<CloudTrackerPoint> mFluent;

	CloudTrackerPoints() {
		super();
		// A live view over this list, not a snapshot, so the sorted results reflect the current
		// contents.
		mFluent = FluentIterable.from(this);
	}

	/**
	 * Warning: removes All existing points and add the given list values.
	 *
	 * @param points to set
	 */
	synchronized void setPoints(final Collection<CloudTrackerPoint> points) {
		clear();
		addAll(points);
	}

	@Override
	protected synchronized void addAll(Collection<CloudTrackerPoint> points) {
		super.addAll(points);
	}

	/**
	 * @param incremental ordering
	 * @return points sorted (desc or asc) by datetime field.
	 */
	public ImmutableList<CloudTrackerPoint> sorted(boolean incremental) {
		// Copies into a set ordered by datetime, so points with equal timestamps collapse to one.
		// Unlike first and last, this is not synchronized.
		if (incremental)
			return ImmutableSortedSet.copyOf(mList).asList();
		else
			return ImmutableSortedSet.copyOf(Collections.reverseOrder(), mList).asList();
	}

	public synchronized Optional<CloudTrackerPoint> last() {
		synchronized (mList) {
			// Holds both this object's monitor and mList's while copying. The sorted set drops
			// equal-timestamp duplicates, which is harmless when only one end is needed.
			final SortedSet<CloudTrackerPoint> sorted = mFluent.toSortedSet(COMPARATOR);
			return sorted.isEmpty() ? Optional.<CloudTrackerPoint>absent() : Optional.of(sorted.last());
		}
	}

	public synchronized Optional<CloudTrackerPoint> first() {
		synchronized (mList) {
			final SortedSet<CloudTrackerPoint> sorted = mFluent.toSortedSet(COMPARATOR);
			return sorted.isEmpty() ? Optional.<CloudTrackerPoint>absent() : Optional.of(sorted.first());
		}
	}

}
