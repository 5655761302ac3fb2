/*
 * Binds the map marker layout, a PercentRelativeLayout holding a bubble image, a dot image and a
 * text label, to typed fields. The inflate methods build the tree and pass its root to bind, which
 * looks up three children by id, reuses the root as the marker container and throws if any child
 * is absent.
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

/**
 * Instances come only from bind; the root and four public views are final.
 */
public final class MapMarkerBinding implements ViewBinding {

  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView mapMarkerBubble;

  /**
   * The same object as the root, filled by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final PercentRelativeLayout mapMarkerContainer;

  @NonNull
  public final ImageView mapMarkerDot;

  @NonNull
  public final TextView mapMarkerText;

  private MapMarkerBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView mapMarkerBubble, @NonNull PercentRelativeLayout mapMarkerContainer,
      @NonNull ImageView mapMarkerDot, @NonNull TextView mapMarkerText) {
    this.rootView = rootView;
    this.mapMarkerBubble = mapMarkerBubble;
    this.mapMarkerContainer = mapMarkerContainer;
    this.mapMarkerDot = mapMarkerDot;
    this.mapMarkerText = mapMarkerText;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the next lines, so root stays the inflated marker view even when a
    // parent is given.
    View root = inflater.inflate(R.layout.map_marker, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a PercentRelativeLayout root; any other type throws ClassCastException at the
   * container cast.
   */
  @NonNull
  public static MapMarkerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.map_marker_bubble;
      ImageView mapMarkerBubble = rootView.findViewById(id);
      if (mapMarkerBubble == null) {
        break missingId;
      }

      // Runs after the bubble lookup, so a root without the bubble reports that id before its type
      // is checked.
      PercentRelativeLayout mapMarkerContainer = (PercentRelativeLayout) rootView;

      id = R.id.map_marker_dot;
      ImageView mapMarkerDot = rootView.findViewById(id);
      if (mapMarkerDot == null) {
        break missingId;
      }

      id = R.id.map_marker_text;
      TextView mapMarkerText = rootView.findViewById(id);
      if (mapMarkerText == null) {
        break missingId;
      }

      return new MapMarkerBinding((PercentRelativeLayout) rootView, mapMarkerBubble,
          mapMarkerContainer, mapMarkerDot, mapMarkerText);
    }
    // Names the first missing view: if the bubble and dot are found but the text is not, the
    // message ends with the map_marker_text resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
