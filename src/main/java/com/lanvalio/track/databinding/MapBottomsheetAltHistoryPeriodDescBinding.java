/*
 * Binds the period-description strip: a PercentRelativeLayout root with a description TextView and
 * previous and next ImageViews. The history-controls binding builds one from its included view,
 * and it can also be inflated alone. bind checks three child ids and throws a NullPointerException
 * naming the first one absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltHistoryPeriodDescBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Same object as rootView. bind takes it from the root cast rather than from a lookup.
   */
  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHistoryPeriodDescContainer;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriodDescription;

  @NonNull
  public final ImageView mapBottomsheetTrackerPeriodNext;

  @NonNull
  public final ImageView mapBottomsheetTrackerPeriodPrevious;

  private MapBottomsheetAltHistoryPeriodDescBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout mapBottomsheetAltHistoryPeriodDescContainer,
      @NonNull TextView mapBottomsheetTrackerPeriodDescription,
      @NonNull ImageView mapBottomsheetTrackerPeriodNext,
      @NonNull ImageView mapBottomsheetTrackerPeriodPrevious) {
    this.rootView = rootView;
    this.mapBottomsheetAltHistoryPeriodDescContainer = mapBottomsheetAltHistoryPeriodDescContainer;
    this.mapBottomsheetTrackerPeriodDescription = mapBottomsheetTrackerPeriodDescription;
    this.mapBottomsheetTrackerPeriodNext = mapBottomsheetTrackerPeriodNext;
    this.mapBottomsheetTrackerPeriodPrevious = mapBottomsheetTrackerPeriodPrevious;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflate: no parent supplies layout params and nothing is attached.
   */
  @NonNull
  public static MapBottomsheetAltHistoryPeriodDescBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltHistoryPeriodDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so bind always receives the inflated root. An
    // attachToParent of true needs a non-null parent.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_history_period_desc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetAltHistoryPeriodDescBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws a ClassCastException and
      // never reaches the missing-id message.
      PercentRelativeLayout mapBottomsheetAltHistoryPeriodDescContainer = (PercentRelativeLayout) rootView;

      id = R.id.map_bottomsheet_tracker_period_description;
      TextView mapBottomsheetTrackerPeriodDescription = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriodDescription == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_next;
      ImageView mapBottomsheetTrackerPeriodNext = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriodNext == null) {
        break missingId;
      }

      // Checked last. If both arrows are absent, next is the one reported, because its lookup
      // comes first.
      id = R.id.map_bottomsheet_tracker_period_previous;
      ImageView mapBottomsheetTrackerPeriodPrevious = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriodPrevious == null) {
        break missingId;
      }

      return new MapBottomsheetAltHistoryPeriodDescBinding((PercentRelativeLayout) rootView,
          mapBottomsheetAltHistoryPeriodDescContainer, mapBottomsheetTrackerPeriodDescription,
          mapBottomsheetTrackerPeriodNext, mapBottomsheetTrackerPeriodPrevious);
    }
    // Only reached after a break, with id naming the failed lookup. getResourceName gives a
    // package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
