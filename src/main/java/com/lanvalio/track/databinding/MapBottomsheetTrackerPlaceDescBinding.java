/*
 * Binds the place description layout, whose root is a RelativeLayout, to typed fields for an
 * address, a subheader and a timestamp, plus the two PercentRelativeLayout holders around them.
 * Both inflate methods create the tree and pass its root to bind, which finds five views by id and
 * reuses the root as the description container. A missing view fails at once with an exception
 * naming the first absent id.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Built only through bind; all six public fields and the root are final and set once.
 */
public final class MapBottomsheetTrackerPlaceDescBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mapBottomsheetTrackerPlaceDescAddress;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetTrackerPlaceDescAddressContainer;

  /**
   * Holds the same object as rootView, taken by casting the root rather than by id.
   */
  @NonNull
  public final RelativeLayout mapBottomsheetTrackerPlaceDescContainer;

  @NonNull
  public final TextView mapBottomsheetTrackerPlaceDescSubheader;

  @NonNull
  public final TextView mapBottomsheetTrackerPlaceDescTimestamp;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetTrackerPlaceDescTimestampContainer;

  private MapBottomsheetTrackerPlaceDescBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView mapBottomsheetTrackerPlaceDescAddress,
      @NonNull PercentRelativeLayout mapBottomsheetTrackerPlaceDescAddressContainer,
      @NonNull RelativeLayout mapBottomsheetTrackerPlaceDescContainer,
      @NonNull TextView mapBottomsheetTrackerPlaceDescSubheader,
      @NonNull TextView mapBottomsheetTrackerPlaceDescTimestamp,
      @NonNull PercentRelativeLayout mapBottomsheetTrackerPlaceDescTimestampContainer) {
    this.rootView = rootView;
    this.mapBottomsheetTrackerPlaceDescAddress = mapBottomsheetTrackerPlaceDescAddress;
    this.mapBottomsheetTrackerPlaceDescAddressContainer = mapBottomsheetTrackerPlaceDescAddressContainer;
    this.mapBottomsheetTrackerPlaceDescContainer = mapBottomsheetTrackerPlaceDescContainer;
    this.mapBottomsheetTrackerPlaceDescSubheader = mapBottomsheetTrackerPlaceDescSubheader;
    this.mapBottomsheetTrackerPlaceDescTimestamp = mapBottomsheetTrackerPlaceDescTimestamp;
    this.mapBottomsheetTrackerPlaceDescTimestampContainer = mapBottomsheetTrackerPlaceDescTimestampContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the caller is left to add getRoot to a container.
   */
  @NonNull
  public static MapBottomsheetTrackerPlaceDescBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetTrackerPlaceDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout; with true the inflater would return parent,
    // and bind would search the wrong view.
    View root = inflater.inflate(R.layout.map_bottomsheet_tracker_place_desc, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout with the five child ids somewhere under it; a wrong root
   * type throws ClassCastException, and a missing child throws NullPointerException.
   */
  @NonNull
  public static MapBottomsheetTrackerPlaceDescBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.map_bottomsheet_tracker_place_desc_address;
      TextView mapBottomsheetTrackerPlaceDescAddress = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescAddress == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_place_desc_address_container;
      PercentRelativeLayout mapBottomsheetTrackerPlaceDescAddressContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescAddressContainer == null) {
        break missingId;
      }

      // Cast without a check; id still holds the address container id, but no break occurs before
      // it is reassigned.
      RelativeLayout mapBottomsheetTrackerPlaceDescContainer = (RelativeLayout) rootView;

      id = R.id.map_bottomsheet_tracker_place_desc_subheader;
      TextView mapBottomsheetTrackerPlaceDescSubheader = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescSubheader == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_place_desc_timestamp;
      TextView mapBottomsheetTrackerPlaceDescTimestamp = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescTimestamp == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_place_desc_timestamp_container;
      PercentRelativeLayout mapBottomsheetTrackerPlaceDescTimestampContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerPlaceDescTimestampContainer == null) {
        break missingId;
      }

      // Only reached after all five lookups succeed; the root appears twice, as rootView and as
      // the description container.
      return new MapBottomsheetTrackerPlaceDescBinding((RelativeLayout) rootView,
          mapBottomsheetTrackerPlaceDescAddress, mapBottomsheetTrackerPlaceDescAddressContainer,
          mapBottomsheetTrackerPlaceDescContainer, mapBottomsheetTrackerPlaceDescSubheader,
          mapBottomsheetTrackerPlaceDescTimestamp, mapBottomsheetTrackerPlaceDescTimestampContainer);
    }
    // Turns the numeric id of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
