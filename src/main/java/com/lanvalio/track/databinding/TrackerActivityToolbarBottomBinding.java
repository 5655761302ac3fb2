/*
 * Binds the tracker_activity_toolbar_bottom layout to final fields; the root and all four child
 * containers are PercentRelativeLayouts. inflate creates the layout and passes its root to bind.
 * bind takes the root as the outer container, then looks up the day, month, week and year
 * containers by id in that order. The first lookup that returns null ends bind with a
 * NullPointerException naming that id, so a binding is built only when all four children are
 * present.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerActivityToolbarBottomBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root, not by looking up an id.
   */
  @NonNull
  public final PercentRelativeLayout trackerActivityToolbarBottomContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivityToolbarBottomDayContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivityToolbarBottomMonthContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivityToolbarBottomWeekContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivityToolbarBottomYearContainer;

  /**
   * Private: only bind creates instances, and only after every lookup has succeeded.
   */
  private TrackerActivityToolbarBottomBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout trackerActivityToolbarBottomContainer,
      @NonNull PercentRelativeLayout trackerActivityToolbarBottomDayContainer,
      @NonNull PercentRelativeLayout trackerActivityToolbarBottomMonthContainer,
      @NonNull PercentRelativeLayout trackerActivityToolbarBottomWeekContainer,
      @NonNull PercentRelativeLayout trackerActivityToolbarBottomYearContainer) {
    this.rootView = rootView;
    this.trackerActivityToolbarBottomContainer = trackerActivityToolbarBottomContainer;
    this.trackerActivityToolbarBottomDayContainer = trackerActivityToolbarBottomDayContainer;
    this.trackerActivityToolbarBottomMonthContainer = trackerActivityToolbarBottomMonthContainer;
    this.trackerActivityToolbarBottomWeekContainer = trackerActivityToolbarBottomWeekContainer;
    this.trackerActivityToolbarBottomYearContainer = trackerActivityToolbarBottomYearContainer;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityToolbarBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and the layout_ attributes on the XML root are not
    // applied until the caller places it in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityToolbarBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that the inflated root, not the parent, is returned for bind; parent is
    // still given so the layout params are built to fit it.
    View root = inflater.inflate(R.layout.tracker_activity_toolbar_bottom, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityToolbarBottomBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException
      // rather than the missing-view exception.
      PercentRelativeLayout trackerActivityToolbarBottomContainer = (PercentRelativeLayout) rootView;

      id = R.id.tracker_activity_toolbar_bottom_day_container;
      PercentRelativeLayout trackerActivityToolbarBottomDayContainer = rootView.findViewById(id);
      if (trackerActivityToolbarBottomDayContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_bottom_month_container;
      PercentRelativeLayout trackerActivityToolbarBottomMonthContainer = rootView.findViewById(id);
      if (trackerActivityToolbarBottomMonthContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_bottom_week_container;
      PercentRelativeLayout trackerActivityToolbarBottomWeekContainer = rootView.findViewById(id);
      if (trackerActivityToolbarBottomWeekContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_bottom_year_container;
      PercentRelativeLayout trackerActivityToolbarBottomYearContainer = rootView.findViewById(id);
      if (trackerActivityToolbarBottomYearContainer == null) {
        break missingId;
      }

      // Reached only after all four lookups are non-null; rootView fills both the root slot and
      // the outer-container slot.
      return new TrackerActivityToolbarBottomBinding((PercentRelativeLayout) rootView,
          trackerActivityToolbarBottomContainer, trackerActivityToolbarBottomDayContainer,
          trackerActivityToolbarBottomMonthContainer, trackerActivityToolbarBottomWeekContainer,
          trackerActivityToolbarBottomYearContainer);
    }
    // id holds the first missing view. For example, if the week container is absent, the day and
    // month lookups have already passed and the week id is named in the message, even if the year
    // container is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
