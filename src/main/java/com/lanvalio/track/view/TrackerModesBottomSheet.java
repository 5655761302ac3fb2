/*
 * Shows a tracker's tracking modes as a bottom sheet dialog and reports the user's pick.
 * show(tracker) rebuilds the list each time. It stores the tracker's current mode as a tag on the
 * list container, then inflates one row per non-keep-alive mode, with title and subtitle from
 * TrackerModeInfo. A separate fixed row in the layout is filled from the first keep-alive mode.
 * Every row shares one click listener: it hides the sheet, compares the tapped mode's period with
 * the stored current mode, and calls the selection listener only when the period differs.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lanvalio.track.R;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerMode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * @class TrackerModesBottomSheet
 *
 * <p>Tracker modes.</p>
 */
public final class TrackerModesBottomSheet extends BottomSheetDialog {
	private static final String DTAG = "TrackerModesBottomSheet";

	/**
	 * Rejects null elements instead of passing them to isNotKeepAlive, since Guava predicates may
	 * receive null.
	 */
	private static final Predicate<CloudTrackerMode> NotKeepAliveFilter = new Predicate<CloudTrackerMode>() {
		@Override
		public boolean apply(@Nullable final CloudTrackerMode mode) {
			return mode != null && mode.isNotKeepAlive();
		}
	};

	private static final Predicate<CloudTrackerMode> KeepAliveFilter = new Predicate<CloudTrackerMode>() {
		@Override
		public boolean apply(@Nullable final CloudTrackerMode mode) {
			return mode != null && mode.isKeepAlive();
		}
	};

	private final TextView mFooter;
	private final ViewGroup mModesContainer;
	private final View mKeepAliveModeContainer;

	private final TrackingModeSelectedListener mListener;
	/**
	 * One listener serves both the list rows and the keep-alive row. This works because show
	 * stores each row's CloudTrackerMode as that view's plain tag, and the listener relies on that
	 * tag being present.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			final TrackerModesBottomSheet sheet = TrackerModesBottomSheet.this;
			// The sheet is hidden before the comparison, so it closes even when the selection does
			// not change.
			sheet.hide();

			final CloudTrackerMode mode = (CloudTrackerMode) view.getTag();
			final int period = mode.getLocationPeriod();

			final CloudTrackerMode selected = (CloudTrackerMode) sheet.mModesContainer
					.getTag(R.id.TRACKER_SETTINGS_TRACKING_MODE);
			// changed is true when no current mode was stored or when the current mode lacks the
			// tapped period. Tapping the current period therefore fires no callback, and a null
			// listener is skipped.
			final boolean changed = selected == null || !selected.hasLocationPeriod(period);

			if (changed && sheet.mListener != null) {
				sheet.mListener.onTrackingPeriodSelected(mode);
			}
		}
	};

	/**
	 * Tracking mode selection listener.
	 */
	public interface TrackingModeSelectedListener {
		/**
		 * Record tracking mode on user selection.
		 *
		 * @param mode Tracking mode selected
		 */
		void onTrackingPeriodSelected(final CloudTrackerMode mode);
	}

	public TrackerModesBottomSheet(final Context context,
								   final TrackingModeSelectedListener listener) {
		super(context, R.style.UISettings_Tracker_BottomSheetDialog_Modal);

		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView(R.layout.settings_tracker_modes_bottomsheet);

		this.mListener = listener;

		this.mFooter = findViewById(R.id.settings_tracker_modes_bottomsheet_footer);
		this.mModesContainer = findViewById(R.id.settings_tracker_modes_bottomsheet_list);
		this.mKeepAliveModeContainer = findViewById(R.id.settings_tracker_modes_bottomsheet_keepalive_container);
	}

	/**
	 * Show bottom sheet editor.
	 *
	 * @param tracker Cloud tracker
	 */
	public void show(@Nonnull final CloudTracker tracker) {
		final String hwRevision = tracker.getHwRevision();
		final String network = tracker.getNetwork();

		final Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Removes earlier rows so that calling show again does not duplicate entries.
		this.mModesContainer.removeAllViews();

		final Optional<CloudTrackerMode> selected = tracker.getTrackingMode();
		// Stores the current mode, or null, under an id-keyed tag that onClick reads later.
		this.mModesContainer.setTag(R.id.TRACKER_SETTINGS_TRACKING_MODE,
				selected.isPresent() ? selected.get() : null);

		// Both the list and the keep-alive row draw from this same period-filtered sequence.
		final FluentIterable<CloudTrackerMode> trackingModes = tracker
				.getTrackingModes()
				.filterWithPeriod();

		final FluentIterable<CloudTrackerMode> modes = trackingModes.filter(NotKeepAliveFilter);
		for (CloudTrackerMode mode : modes) {
			final int period = mode.getLocationPeriod();

			final TrackerModeInfo info = TrackerModeInfo.from(context, hwRevision, network, mode);
			final View entryView = inflater.inflate(
					R.layout.settings_tracker_mode_entry,
					this.mModesContainer,
					false
			);

			TextView entryTitle = entryView.findViewById(R.id.settings_tracker_mode_entry_title);
			TextView entrySubtitle = entryView.findViewById(R.id.settings_tracker_mode_entry_subtitle);

			entryTitle.setText(info.getTitle());
			entrySubtitle.setText(info.getSubtitle());

			// Marks the row as selected when the tracker already uses this period.
			entryView.setSelected(tracker.hasTrackingPeriod(period));
			entryView.setTag(mode);
			entryView.setOnClickListener(this.mOnClickListener);

			this.mModesContainer.addView(entryView);

			// A divider is added after every entry, including the last one.
			final View dividerView = inflater.inflate(
					R.layout.settings_tracker_mode_entry_divider,
					this.mModesContainer,
					false
			);
			this.mModesContainer.addView(dividerView);
		}
		// The footer is hidden when there are no non-keep-alive modes. Otherwise its text comes
		// from getFooter for this network.
		if (modes.isEmpty()) {
			this.mFooter.setVisibility(View.GONE);
		} else {
			this.mFooter.setVisibility(View.VISIBLE);
			this.mFooter.setText(TrackerModeInfo.getFooter(context, network));
		}

		// Only the first keep-alive mode is shown. The row already exists in the layout, so only
		// its texts, selected state, tag, listener and visibility are rewritten.
		final Optional<CloudTrackerMode> optKeepAliveMode = trackingModes.firstMatch(KeepAliveFilter);
		if (optKeepAliveMode.isPresent()) {
			final CloudTrackerMode mode = optKeepAliveMode.get();
			final int period = mode.getLocationPeriod();

			final TrackerModeInfo info = TrackerModeInfo.from(context, hwRevision, network, mode);

			TextView entryTitle = this.mKeepAliveModeContainer.findViewById(R.id.settings_tracker_mode_entry_title);
			TextView entrySubtitle = this.mKeepAliveModeContainer.findViewById(R.id.settings_tracker_mode_entry_subtitle);

			entryTitle.setText(info.getTitle());
			entrySubtitle.setText(info.getSubtitle());

			this.mKeepAliveModeContainer.setSelected(tracker.hasTrackingPeriod(period));
			this.mKeepAliveModeContainer.setTag(mode);
			this.mKeepAliveModeContainer.setOnClickListener(this.mOnClickListener);
			this.mKeepAliveModeContainer.setVisibility(View.VISIBLE);
		} else {
			this.mKeepAliveModeContainer.setVisibility(View.GONE);
		}

		// Calls the dialog's own no-argument show only after all views have been filled.
		show();
	}

	/**
	 * Label/name for specific mobile type and location period.
	 *
	 * @param mobile Mobile type (e.g. LoRa)
	 * @param period Location period
	 * @return Label for location period
	 */
	public String getModeLabel(final String mobile,
							   final int period) {
		// Uses the dialog's context, so a label can be obtained without calling show.
		return TrackerModeInfo.getLabel(
				getContext(),
				mobile,
				period
		);
	}
}
