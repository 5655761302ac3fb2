/*
 * Binds the map_bottomsheet_low_power_illustrator layout to public final fields. That layout is a
 * PercentRelativeLayout root holding an icon inside its own container, plus a tracker-name text.
 * inflate inflates the layout detached, adds it to the parent if asked and calls bind. bind uses
 * the root as the outer container and resolves three children by id, throwing NullPointerException
 * naming the first one missing.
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

public final class MapBottomsheetLowPowerIllustratorBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetLowPowerIllustratorContainer;

  @NonNull
  public final ImageView mapBottomsheetLowPowerIllustratorIco;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetLowPowerIllustratorIcoContainer;

  @NonNull
  public final TextView mapBottomsheetLowPowerTrackerName;

  private MapBottomsheetLowPowerIllustratorBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout mapBottomsheetLowPowerIllustratorContainer,
      @NonNull ImageView mapBottomsheetLowPowerIllustratorIco,
      @NonNull PercentRelativeLayout mapBottomsheetLowPowerIllustratorIcoContainer,
      @NonNull TextView mapBottomsheetLowPowerTrackerName) {
    this.rootView = rootView;
    this.mapBottomsheetLowPowerIllustratorContainer = mapBottomsheetLowPowerIllustratorContainer;
    this.mapBottomsheetLowPowerIllustratorIco = mapBottomsheetLowPowerIllustratorIco;
    this.mapBottomsheetLowPowerIllustratorIcoContainer = mapBottomsheetLowPowerIllustratorIcoContainer;
    this.mapBottomsheetLowPowerTrackerName = mapBottomsheetLowPowerTrackerName;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetLowPowerIllustratorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left unattached, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetLowPowerIllustratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.map_bottomsheet_low_power_illustrator, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetLowPowerIllustratorBinding bind(@NonNull View rootView) {
    // Left unassigned until the first lookup. Every break follows an assignment, so the throw
    // below always has a definite id.
    int id;
    missingId: {
      // The outer container is the root itself, cast before any lookup. A root of another type
      // fails with ClassCastException before any missing-id check can run.
      PercentRelativeLayout mapBottomsheetLowPowerIllustratorContainer = (PercentRelativeLayout) rootView;

      id = R.id.map_bottomsheet_low_power_illustrator_ico;
      ImageView mapBottomsheetLowPowerIllustratorIco = rootView.findViewById(id);
      if (mapBottomsheetLowPowerIllustratorIco == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_low_power_illustrator_ico_container;
      // The icon container is a separate PercentRelativeLayout found by id, not the root.
      PercentRelativeLayout mapBottomsheetLowPowerIllustratorIcoContainer = rootView.findViewById(id);
      if (mapBottomsheetLowPowerIllustratorIcoContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_low_power_tracker_name;
      TextView mapBottomsheetLowPowerTrackerName = rootView.findViewById(id);
      if (mapBottomsheetLowPowerTrackerName == null) {
        break missingId;
      }

      return new MapBottomsheetLowPowerIllustratorBinding((PercentRelativeLayout) rootView,
          mapBottomsheetLowPowerIllustratorContainer, mapBottomsheetLowPowerIllustratorIco,
          mapBottomsheetLowPowerIllustratorIcoContainer, mapBottomsheetLowPowerTrackerName);
    }
    // Reached only by a break, so id names the first of the three children that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
