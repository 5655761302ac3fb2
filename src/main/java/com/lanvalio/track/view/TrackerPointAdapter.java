/*
 * Feeds a tracker's points to a RecyclerView. The list comes from getPoints().sorted(false) and is
 * reloaded whenever the tracker is set or updateDataSet runs. A single marker point drives
 * selection mode: a point counts as selected when it equals the marker or isBefore reports it as
 * earlier. Row binding, the selected count and getOlderUnselected all apply this rule to the same
 * list. setTracker resets the marker, and selectFrom and clearSelection change it and redraw every
 * row.
 */
package com.lanvalio.track.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;

import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class TrackerPointAdapter extends RecyclerView.Adapter<TrackerPointHolder> {
	private static final String DTAG = "TrackerPointAdapter";

	private final TrackerRawPointTouchListener mListener;
	private final boolean mIsInDebugMode;
	private final boolean mEnableCheckBox;

	/**
	 * Stays null until setTracker is called. A null list yields zero items.
	 */
	private CloudTracker mTracker = null;
	private List<CloudTrackerPoint> mList = null;
	/**
	 * A null marker means the adapter is not in selection mode.
	 */
	private CloudTrackerPoint mSelectFrom = null;

	public TrackerPointAdapter(final TrackerRawPointTouchListener listener,
							   final boolean isInDebugMode, final boolean enableCheckBox) {
		this.mListener = listener;
		this.mIsInDebugMode = isInDebugMode;
		this.mEnableCheckBox = enableCheckBox;
	}

	@Override
	public TrackerPointHolder onCreateViewHolder(final ViewGroup parent,
												 final int p) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		final View view = inflater.inflate(R.layout.tracker_rawpoint_entry, parent, false);
		return new TrackerPointHolder(view, this.mListener, this.mIsInDebugMode, this.mEnableCheckBox);
	}

	@Override
	public void onBindViewHolder(final TrackerPointHolder holder,
								 final int p) {
		// The second bind argument is the selected flag. It is true only in selection mode, and
		// only for the marker itself or points before it.
		final CloudTrackerPoint point = this.mList.get(p);
		holder.bind(
				point,
				this.mSelectFrom != null && (point.equals(this.mSelectFrom) || point.isBefore(this.mSelectFrom))
		);
	}

	@Override
	public int getItemCount() {
		int count = 0;
		if (this.mList != null) {
			count = this.mList.size();
		}
		return count;
	}

	/**
	 * Clears the marker before reloading, so a selection from a previous tracker is not applied to
	 * the new points. Returns this so calls can be chained.
	 */
	synchronized public TrackerPointAdapter setTracker(final CloudTracker tracker) {
		this.mSelectFrom = null;
		this.mTracker = tracker;
		updateDataSet();

		return this;
	}

	/**
	 * Start command selection (aka "edit mode"), all point equal or older than the parameter
	 * will be selected.
	 *
	 * @param selectFrom Point to start selection
	 */
    public void selectFrom(final CloudTrackerPoint selectFrom) {
		this.mSelectFrom = selectFrom;
		notifyDataSetChanged();
	}

	/**
	 * Clear the selection.
	 */
    public void clearSelection() {
		this.mSelectFrom = null;
		notifyDataSetChanged();
	}

	/**
	 * @return <code>true</code> if we are in selection mode.
	 */
    public boolean isInSelectMode() {
		return this.mSelectFrom != null;
	}

	/**
	 * @return the number of selectioned item displayed.
	 */
    public int getSelectItemCount() {
		int count = 0;
		if (this.mSelectFrom != null && this.mList != null) {
			// Counts the list with the same rule as onBindViewHolder, over the whole list rather
			// than only the visible rows.
			count = FluentIterable
					.from(this.mList)
					.filter(new Predicate<CloudTrackerPoint>() {
						@Override
						public boolean apply(@NullableDecl final CloudTrackerPoint p) {
							if (p == null) {
								return false;
							}
							return p.equals(mSelectFrom) || p.isBefore(mSelectFrom);
						}
					})
					.size();
		}
		return count;

	}

	/**
	 * @return The oldest point that is not selected.
	 */
    public CloudTrackerPoint getOlderUnselected() {
		CloudTrackerPoint unselected = null;
		// Returns null unless the marker is present in the list. Otherwise it returns the element
		// just before the marker's index, or the marker itself when the marker is at index 0. For
		// example, a marker at index 3 returns item 2.
		if (this.mSelectFrom != null && this.mList != null &&
				!this.mList.isEmpty() && this.mList.indexOf(this.mSelectFrom) != -1) {
			if (this.mList.indexOf(this.mSelectFrom) == 0) {
				unselected = this.mSelectFrom;
			} else {
				unselected = this.mList.get(this.mList.indexOf(this.mSelectFrom) - 1);
			}
		}
		return unselected;
	}

	public synchronized void updateDataSet() {
		// A null tracker empties the list. Either way, every row is redrawn.
		this.mList = this.mTracker == null ? null : this.mTracker.getPoints().sorted(false);
		notifyDataSetChanged();
	}

    public boolean isCurrentTracker(final CloudTracker tracker) {
		// Compares with equals, and returns false when no tracker has been set.
		return this.mTracker != null && this.mTracker.equals(tracker);
	}
}
