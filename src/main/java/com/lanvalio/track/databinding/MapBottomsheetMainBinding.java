/*
 * Binds the map bottom sheet's main layout to typed fields, so callers reach its children without
 * repeated lookups. Callers either inflate the layout through one of the two inflate methods or
 * pass an already inflated root to bind; both routes end in bind. bind finds each required child
 * by id, wraps three of them in their own nested bindings and hands everything to the private
 * constructor. A missing child stops binding with a NullPointerException that names the absent id,
 * so a finished instance holds every view. The root and the main container field refer to the same
 * RelativeLayout.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Instances are fixed once built: every field is final and set only in the constructor.
 */
public final class MapBottomsheetMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as mapBottomsheetMainContainer, because bind uses
   * the root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mapBottomsheetMainContainer;

  /**
   * Nested binding for the header sub-layout, so header children are reached through this object
   * rather than as fields of the sheet.
   */
  @NonNull
  public final MapBottomsheetMainHeaderBinding mapBottomsheetMainHeaderContainer;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetMainHeaderDividerContainer;

  @NonNull
  public final RelativeLayout mapBottomsheetTrackerAddContainer;

  @NonNull
  public final FrameLayout mapBottomsheetTrackerControlsContainer;

  /**
   * Like the header, this child and the progress bar below are exposed as nested bindings rather
   * than raw views.
   */
  @NonNull
  public final MapBottomsheetTrackerPlaceDescBinding mapBottomsheetTrackerPlaceDescContainer;

  @NonNull
  public final ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal;

  /**
   * Private, so bind is the only caller, and it passes every argument only after its null check
   * has passed.
   */
  private MapBottomsheetMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mapBottomsheetMainContainer,
      @NonNull MapBottomsheetMainHeaderBinding mapBottomsheetMainHeaderContainer,
      @NonNull PercentRelativeLayout mapBottomsheetMainHeaderDividerContainer,
      @NonNull RelativeLayout mapBottomsheetTrackerAddContainer,
      @NonNull FrameLayout mapBottomsheetTrackerControlsContainer,
      @NonNull MapBottomsheetTrackerPlaceDescBinding mapBottomsheetTrackerPlaceDescContainer,
      @NonNull ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal) {
    this.rootView = rootView;
    this.mapBottomsheetMainContainer = mapBottomsheetMainContainer;
    this.mapBottomsheetMainHeaderContainer = mapBottomsheetMainHeaderContainer;
    this.mapBottomsheetMainHeaderDividerContainer = mapBottomsheetMainHeaderDividerContainer;
    this.mapBottomsheetTrackerAddContainer = mapBottomsheetTrackerAddContainer;
    this.mapBottomsheetTrackerControlsContainer = mapBottomsheetTrackerControlsContainer;
    this.mapBottomsheetTrackerPlaceDescContainer = mapBottomsheetTrackerPlaceDescContainer;
    this.progressIndeterminateHorizontal = progressIndeterminateHorizontal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is attached nowhere and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false while still passing parent lets the inflater build layout
    // params for the root from parent, and the explicit addView below attaches only on request.
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.map_bottomsheet_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child throws with the root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    @NonNull RelativeLayout mapBottomsheetMainContainer = (RelativeLayout) rootView;
    // Holds the last id tried, so after a break it identifies the child that was not found.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
    // shared error path; only a complete run of lookups reaches the constructor.
    missingId: {
      id = R.id.map_bottomsheet_main_header_container;
      View mapBottomsheetMainHeaderContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderContainer == null) {
        break missingId;
      }
      // The header is bound at once, so a child missing inside the header throws from the nested
      // bind before the remaining lookups here run.
      MapBottomsheetMainHeaderBinding binding_mapBottomsheetMainHeaderContainer = MapBottomsheetMainHeaderBinding.bind(mapBottomsheetMainHeaderContainer);
      id = R.id.map_bottomsheet_main_header_divider_container;
      PercentRelativeLayout mapBottomsheetMainHeaderDividerContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderDividerContainer == null) {
        break missingId;
      }
      id = R.id.map_bottomsheet_tracker_add_container;
      RelativeLayout mapBottomsheetTrackerAddContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerAddContainer == null) {
        break missingId;
      }
      id = R.id.map_bottomsheet_tracker_controls_container;
      FrameLayout mapBottomsheetTrackerControlsContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerControlsContainer == null) {
        break missingId;
      }
      id = R.id.map_bottomsheet_tracker_place_desc_container;
      View mapBottomsheetTrackerPlaceDescContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescContainer == null) {
        break missingId;
      }
      MapBottomsheetTrackerPlaceDescBinding binding_mapBottomsheetTrackerPlaceDescContainer = MapBottomsheetTrackerPlaceDescBinding.bind(mapBottomsheetTrackerPlaceDescContainer);
      id = R.id.progress_indeterminate_horizontal;
      View progressIndeterminateHorizontal = rootView.findViewById(id);
      if (progressIndeterminateHorizontal == null) {
        break missingId;
      }
      ProgressIndeterminateHorizontalBinding binding_progressIndeterminateHorizontal = ProgressIndeterminateHorizontalBinding.bind(progressIndeterminateHorizontal);

      return new MapBottomsheetMainBinding((RelativeLayout) rootView, mapBottomsheetMainContainer,
          binding_mapBottomsheetMainHeaderContainer, mapBottomsheetMainHeaderDividerContainer,
          mapBottomsheetTrackerAddContainer, mapBottomsheetTrackerControlsContainer,
          binding_mapBottomsheetTrackerPlaceDescContainer, binding_progressIndeterminateHorizontal);
    }
    // getResourceName turns the numeric id into its package:type/entry form; if the tracker add
    // lookup failed, the message ends in id/map_bottomsheet_tracker_add_container.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
