/*
 * Wraps the history-controls bottom-sheet layout, whose root is a LinearLayout, in typed
 * references to its header, cancel control, tracker name and subname texts, and two included
 * sections. Callers either inflate the layout, optionally adding it to a parent, or pass an
 * existing root to bind; both inflate overloads end in bind. bind looks up each required child by
 * id and builds the nested period and period-description bindings from the included views. It
 * throws a NullPointerException naming the first id it cannot find. All references are final, so
 * one instance always describes the same view tree.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltHistoryControlsBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind stores the same LinearLayout object here and in
   * mapBottomsheetMainHistoryControlsContainer, so the two always refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHistoryControlsCancel;

  @NonNull
  public final ImageView mapBottomsheetAltHistoryControlsCancelAvatar;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHistoryControlsHeader;

  @NonNull
  public final LinearLayout mapBottomsheetAltHistoryControlsNameContainer;

  @NonNull
  public final TextView mapBottomsheetAltHistoryControlsTrackerName;

  @NonNull
  public final TextView mapBottomsheetAltHistoryControlsTrackerSubname;

  /**
   * Holds a child binding rather than a view. Its own getRoot is the included view found under
   * map_bottomsheet_alt_history_period_container, and its fields reach the period entries inside
   * it.
   */
  @NonNull
  public final MapBottomsheetAltHistoryPeriodBinding mapBottomsheetAltHistoryPeriodContainer;

  @NonNull
  public final MapBottomsheetAltHistoryPeriodDescBinding mapBottomsheetAltHistoryPeriodDescContainer;

  @NonNull
  public final LinearLayout mapBottomsheetMainHistoryControlsContainer;

  private MapBottomsheetAltHistoryControlsBinding(@NonNull LinearLayout rootView,
      @NonNull PercentRelativeLayout mapBottomsheetAltHistoryControlsCancel,
      @NonNull ImageView mapBottomsheetAltHistoryControlsCancelAvatar,
      @NonNull PercentRelativeLayout mapBottomsheetAltHistoryControlsHeader,
      @NonNull LinearLayout mapBottomsheetAltHistoryControlsNameContainer,
      @NonNull TextView mapBottomsheetAltHistoryControlsTrackerName,
      @NonNull TextView mapBottomsheetAltHistoryControlsTrackerSubname,
      @NonNull MapBottomsheetAltHistoryPeriodBinding mapBottomsheetAltHistoryPeriodContainer,
      @NonNull MapBottomsheetAltHistoryPeriodDescBinding mapBottomsheetAltHistoryPeriodDescContainer,
      @NonNull LinearLayout mapBottomsheetMainHistoryControlsContainer) {
    this.rootView = rootView;
    this.mapBottomsheetAltHistoryControlsCancel = mapBottomsheetAltHistoryControlsCancel;
    this.mapBottomsheetAltHistoryControlsCancelAvatar = mapBottomsheetAltHistoryControlsCancelAvatar;
    this.mapBottomsheetAltHistoryControlsHeader = mapBottomsheetAltHistoryControlsHeader;
    this.mapBottomsheetAltHistoryControlsNameContainer = mapBottomsheetAltHistoryControlsNameContainer;
    this.mapBottomsheetAltHistoryControlsTrackerName = mapBottomsheetAltHistoryControlsTrackerName;
    this.mapBottomsheetAltHistoryControlsTrackerSubname = mapBottomsheetAltHistoryControlsTrackerSubname;
    this.mapBottomsheetAltHistoryPeriodContainer = mapBottomsheetAltHistoryPeriodContainer;
    this.mapBottomsheetAltHistoryPeriodDescContainer = mapBottomsheetAltHistoryPeriodDescContainer;
    this.mapBottomsheetMainHistoryControlsContainer = mapBottomsheetMainHistoryControlsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no parent supplies the root's layout params and the view stays
   * detached. The caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static MapBottomsheetAltHistoryControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltHistoryControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so a non-null parent only supplies layout
    // params here. Attaching is done by the explicit addView below, which means bind receives the
    // inflated root either way.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_history_controls, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView and its descendants for each required id in a fixed order. The first id not
   * found ends the search and is the one reported, even if later ids are missing too.
   */
  @NonNull
  public static MapBottomsheetAltHistoryControlsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.map_bottomsheet_alt_history_controls_cancel;
      PercentRelativeLayout mapBottomsheetAltHistoryControlsCancel = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsCancel == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_controls_cancel_avatar;
      ImageView mapBottomsheetAltHistoryControlsCancelAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsCancelAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_controls_header;
      PercentRelativeLayout mapBottomsheetAltHistoryControlsHeader = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsHeader == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_controls_name_container;
      LinearLayout mapBottomsheetAltHistoryControlsNameContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsNameContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_controls_tracker_name;
      TextView mapBottomsheetAltHistoryControlsTrackerName = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsTrackerName == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_controls_tracker_subname;
      TextView mapBottomsheetAltHistoryControlsTrackerSubname = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryControlsTrackerSubname == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_history_period_container;
      View mapBottomsheetAltHistoryPeriodContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryPeriodContainer == null) {
        break missingId;
      }
      // The included view is handed to the child binding's bind, which checks that binding's own
      // children. A missing child there throws from that call with its own id and never reaches
      // this method's missingId exit.
      MapBottomsheetAltHistoryPeriodBinding binding_mapBottomsheetAltHistoryPeriodContainer = MapBottomsheetAltHistoryPeriodBinding.bind(mapBottomsheetAltHistoryPeriodContainer);

      id = R.id.map_bottomsheet_alt_history_period_desc_container;
      View mapBottomsheetAltHistoryPeriodDescContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHistoryPeriodDescContainer == null) {
        break missingId;
      }
      MapBottomsheetAltHistoryPeriodDescBinding binding_mapBottomsheetAltHistoryPeriodDescContainer = MapBottomsheetAltHistoryPeriodDescBinding.bind(mapBottomsheetAltHistoryPeriodDescContainer);

      // The root itself serves as this container, so no lookup is done. A root that is not a
      // LinearLayout fails here with a ClassCastException instead of the missing-view message.
      LinearLayout mapBottomsheetMainHistoryControlsContainer = (LinearLayout) rootView;

      return new MapBottomsheetAltHistoryControlsBinding((LinearLayout) rootView,
          mapBottomsheetAltHistoryControlsCancel, mapBottomsheetAltHistoryControlsCancelAvatar,
          mapBottomsheetAltHistoryControlsHeader, mapBottomsheetAltHistoryControlsNameContainer,
          mapBottomsheetAltHistoryControlsTrackerName, mapBottomsheetAltHistoryControlsTrackerSubname,
          binding_mapBottomsheetAltHistoryPeriodContainer, binding_mapBottomsheetAltHistoryPeriodDescContainer,
          mapBottomsheetMainHistoryControlsContainer);
    }
    // Reached only by a break, so id still holds the id of the lookup that returned null.
    // getResourceName turns it into a package:type/entry string; for example, a missing header
    // gives a message ending in id/map_bottomsheet_alt_history_controls_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
