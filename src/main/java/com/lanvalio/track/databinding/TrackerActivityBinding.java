/*
 * Binds the tracker_activity layout, whose root is a CoordinatorLayout, to typed fields for a
 * location-permission view, a data container, a scroll view and two bottom sheet views. Both
 * inflate methods funnel into bind, which finds five views by id and takes the root itself as
 * trackerActivitiesRoot. Lookups run in a fixed order, and the first id not found is reported by
 * name in a NullPointerException; no binding is built in that case.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TrackerActivityEmptyBottomSheet;
import com.lanvalio.track.view.TrackerActivitySoonBottomSheet;
import com.lanvalio.track.view.TrackerLocationPermission;

public final class TrackerActivityBinding implements ViewBinding {
  @NonNull private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  @NonNull public final TrackerLocationPermission settingsTrackerLocationPermissions;

  /**
   * Same object as rootView; it has no lookup of its own.
   */
  @NonNull public final androidx.coordinatorlayout.widget.CoordinatorLayout trackerActivitiesRoot;

  @NonNull public final FrameLayout trackerActivityDataContainer;

  @NonNull public final TrackerActivityEmptyBottomSheet trackerActivityEmptyBottomsheetContainer;

  @NonNull public final NestedScrollView trackerActivityScrollview;

  @NonNull public final TrackerActivitySoonBottomSheet trackerActivitySoonBottomsheetContainer;

  private TrackerActivityBinding(
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
      @NonNull TrackerLocationPermission settingsTrackerLocationPermissions,
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout trackerActivitiesRoot,
      @NonNull FrameLayout trackerActivityDataContainer,
      @NonNull TrackerActivityEmptyBottomSheet trackerActivityEmptyBottomsheetContainer,
      @NonNull NestedScrollView trackerActivityScrollview,
      @NonNull TrackerActivitySoonBottomSheet trackerActivitySoonBottomsheetContainer) {
    this.rootView = rootView;
    this.settingsTrackerLocationPermissions = settingsTrackerLocationPermissions;
    this.trackerActivitiesRoot = trackerActivitiesRoot;
    this.trackerActivityDataContainer = trackerActivityDataContainer;
    this.trackerActivityEmptyBottomsheetContainer = trackerActivityEmptyBottomsheetContainer;
    this.trackerActivityScrollview = trackerActivityScrollview;
    this.trackerActivitySoonBottomsheetContainer = trackerActivitySoonBottomsheetContainer;
  }

  @Override
  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root, not the parent; parent only
    // supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.tracker_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to the shared error path after it, carrying the
    // failing id in id.
    missingId: {
      id = R.id.settings_tracker_location_permissions;
      // The view found under this id must be a TrackerLocationPermission; a view of another class
      // throws ClassCastException on assignment.
      TrackerLocationPermission settingsTrackerLocationPermissions = rootView.findViewById(id);
      if (settingsTrackerLocationPermissions == null) {
        break missingId;
      }

      // The root is reused rather than looked up; the cast throws ClassCastException for a root
      // that is not a CoordinatorLayout, and runs only after the permission view was found.
      androidx.coordinatorlayout.widget.CoordinatorLayout trackerActivitiesRoot = (androidx.coordinatorlayout.widget.CoordinatorLayout) rootView;

      id = R.id.tracker_activity_data_container;
      FrameLayout trackerActivityDataContainer = rootView.findViewById(id);
      if (trackerActivityDataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_empty_bottomsheet_container;
      TrackerActivityEmptyBottomSheet trackerActivityEmptyBottomsheetContainer = rootView.findViewById(id);
      if (trackerActivityEmptyBottomsheetContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_scrollview;
      NestedScrollView trackerActivityScrollview = rootView.findViewById(id);
      if (trackerActivityScrollview == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_container;
      TrackerActivitySoonBottomSheet trackerActivitySoonBottomsheetContainer = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetContainer == null) {
        break missingId;
      }

      return new TrackerActivityBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView,
          settingsTrackerLocationPermissions, trackerActivitiesRoot, trackerActivityDataContainer,
          trackerActivityEmptyBottomsheetContainer, trackerActivityScrollview,
          trackerActivitySoonBottomsheetContainer);
    }
    // Example: if every lookup up to tracker_activity_scrollview succeeds but that one returns
    // null, id still equals R.id.tracker_activity_scrollview, so that name ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
