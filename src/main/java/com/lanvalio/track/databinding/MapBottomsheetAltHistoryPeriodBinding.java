/*
 * Binds the history-period selector layout, whose PercentRelativeLayout root holds six period
 * TextViews and a today element that is itself a PercentRelativeLayout. It can be inflated on its
 * own, and the history-controls binding also builds one by calling bind with its included view.
 * bind checks the seven child ids in a fixed order and throws a NullPointerException naming the
 * first one absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltHistoryPeriodBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Holds the root object itself, so this field and getRoot always return the same view.
   */
  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHistoryPeriodContainer;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod1d;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod1m;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod1w;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod1y;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod3m;

  @NonNull
  public final TextView mapBottomsheetTrackerPeriod6m;

  /**
   * Unlike the other period entries, this one is a layout, so it has no setText. None of its
   * children are bound here.
   */
  @NonNull
  public final PercentRelativeLayout mapBottomsheetTrackerPeriodToday;

  private MapBottomsheetAltHistoryPeriodBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout mapBottomsheetAltHistoryPeriodContainer,
      @NonNull TextView mapBottomsheetTrackerPeriod1d,
      @NonNull TextView mapBottomsheetTrackerPeriod1m,
      @NonNull TextView mapBottomsheetTrackerPeriod1w,
      @NonNull TextView mapBottomsheetTrackerPeriod1y,
      @NonNull TextView mapBottomsheetTrackerPeriod3m,
      @NonNull TextView mapBottomsheetTrackerPeriod6m,
      @NonNull PercentRelativeLayout mapBottomsheetTrackerPeriodToday) {
    this.rootView = rootView;
    this.mapBottomsheetAltHistoryPeriodContainer = mapBottomsheetAltHistoryPeriodContainer;
    this.mapBottomsheetTrackerPeriod1d = mapBottomsheetTrackerPeriod1d;
    this.mapBottomsheetTrackerPeriod1m = mapBottomsheetTrackerPeriod1m;
    this.mapBottomsheetTrackerPeriod1w = mapBottomsheetTrackerPeriod1w;
    this.mapBottomsheetTrackerPeriod1y = mapBottomsheetTrackerPeriod1y;
    this.mapBottomsheetTrackerPeriod3m = mapBottomsheetTrackerPeriod3m;
    this.mapBottomsheetTrackerPeriod6m = mapBottomsheetTrackerPeriod6m;
    this.mapBottomsheetTrackerPeriodToday = mapBottomsheetTrackerPeriodToday;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetAltHistoryPeriodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltHistoryPeriodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params, because false is always passed to the
    // inflater. The view is attached by the addView below when attachToParent is true, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_history_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetAltHistoryPeriodBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The root must be a PercentRelativeLayout. It is cast before any lookup, so a wrong root
      // type fails with a ClassCastException rather than a missing-id message.
      PercentRelativeLayout mapBottomsheetAltHistoryPeriodContainer = (PercentRelativeLayout) rootView;

      // findViewById checks the root itself and all its descendants, so each id only has to occur
      // somewhere in this tree. If an id appears more than once, the first match in traversal
      // order is used.
      id = R.id.map_bottomsheet_tracker_period_1d;
      TextView mapBottomsheetTrackerPeriod1d = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod1d == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_1m;
      TextView mapBottomsheetTrackerPeriod1m = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod1m == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_1w;
      TextView mapBottomsheetTrackerPeriod1w = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod1w == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_1y;
      TextView mapBottomsheetTrackerPeriod1y = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod1y == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_3m;
      TextView mapBottomsheetTrackerPeriod3m = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod3m == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_6m;
      TextView mapBottomsheetTrackerPeriod6m = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriod6m == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_period_today;
      PercentRelativeLayout mapBottomsheetTrackerPeriodToday = rootView.findViewById(id);
      if (mapBottomsheetTrackerPeriodToday == null) {
        break missingId;
      }

      return new MapBottomsheetAltHistoryPeriodBinding((PercentRelativeLayout) rootView,
          mapBottomsheetAltHistoryPeriodContainer, mapBottomsheetTrackerPeriod1d,
          mapBottomsheetTrackerPeriod1m, mapBottomsheetTrackerPeriod1w,
          mapBottomsheetTrackerPeriod1y, mapBottomsheetTrackerPeriod3m,
          mapBottomsheetTrackerPeriod6m, mapBottomsheetTrackerPeriodToday);
    }
    // id holds the last id tried, which is the one whose lookup returned null. For example, if
    // only the today element is absent, the six TextViews are found, id ends at
    // map_bottomsheet_tracker_period_today, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
