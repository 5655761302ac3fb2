/*
 * Binds the alternative location bottom sheet, whose RelativeLayout root holds header, cancel,
 * tracker name and subname views, an address text with its icon, container and divider, and a
 * define-zone icon and container. Its inflate overloads build the layout and then call bind, which
 * also works on a root inflated elsewhere. bind resolves twelve child ids in a fixed order and
 * takes the container from the root itself. It throws a NullPointerException naming the first id
 * it cannot find. The resulting object only hands out these final references and keeps no other
 * state.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltLocationBinding implements ViewBinding {
  /**
   * The same object as mapBottomsheetAltLocationContainer, because bind passes the cast root for
   * both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView mapBottomsheetAltLocationAddress;

  @NonNull
  public final ImageView mapBottomsheetAltLocationAddressAvatar;

  @NonNull
  public final RelativeLayout mapBottomsheetAltLocationAddressContainer;

  /**
   * Typed as a plain View, so only generic View operations such as visibility are available
   * through it. A view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View mapBottomsheetAltLocationAddressContainerDivider;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltLocationCancel;

  @NonNull
  public final ImageView mapBottomsheetAltLocationCancelAvatar;

  @NonNull
  public final RelativeLayout mapBottomsheetAltLocationContainer;

  @NonNull
  public final ImageView mapBottomsheetAltLocationDefineZoneAvatar;

  @NonNull
  public final RelativeLayout mapBottomsheetAltLocationDefineZoneContainer;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltLocationHeader;

  @NonNull
  public final TextView mapBottomsheetAltLocationTrackerName;

  @NonNull
  public final LinearLayout mapBottomsheetAltLocationTrackerNameContainer;

  @NonNull
  public final TextView mapBottomsheetAltLocationTrackerSubname;

  private MapBottomsheetAltLocationBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView mapBottomsheetAltLocationAddress,
      @NonNull ImageView mapBottomsheetAltLocationAddressAvatar,
      @NonNull RelativeLayout mapBottomsheetAltLocationAddressContainer,
      @NonNull View mapBottomsheetAltLocationAddressContainerDivider,
      @NonNull PercentRelativeLayout mapBottomsheetAltLocationCancel,
      @NonNull ImageView mapBottomsheetAltLocationCancelAvatar,
      @NonNull RelativeLayout mapBottomsheetAltLocationContainer,
      @NonNull ImageView mapBottomsheetAltLocationDefineZoneAvatar,
      @NonNull RelativeLayout mapBottomsheetAltLocationDefineZoneContainer,
      @NonNull PercentRelativeLayout mapBottomsheetAltLocationHeader,
      @NonNull TextView mapBottomsheetAltLocationTrackerName,
      @NonNull LinearLayout mapBottomsheetAltLocationTrackerNameContainer,
      @NonNull TextView mapBottomsheetAltLocationTrackerSubname) {
    this.rootView = rootView;
    this.mapBottomsheetAltLocationAddress = mapBottomsheetAltLocationAddress;
    this.mapBottomsheetAltLocationAddressAvatar = mapBottomsheetAltLocationAddressAvatar;
    this.mapBottomsheetAltLocationAddressContainer = mapBottomsheetAltLocationAddressContainer;
    this.mapBottomsheetAltLocationAddressContainerDivider = mapBottomsheetAltLocationAddressContainerDivider;
    this.mapBottomsheetAltLocationCancel = mapBottomsheetAltLocationCancel;
    this.mapBottomsheetAltLocationCancelAvatar = mapBottomsheetAltLocationCancelAvatar;
    this.mapBottomsheetAltLocationContainer = mapBottomsheetAltLocationContainer;
    this.mapBottomsheetAltLocationDefineZoneAvatar = mapBottomsheetAltLocationDefineZoneAvatar;
    this.mapBottomsheetAltLocationDefineZoneContainer = mapBottomsheetAltLocationDefineZoneContainer;
    this.mapBottomsheetAltLocationHeader = mapBottomsheetAltLocationHeader;
    this.mapBottomsheetAltLocationTrackerName = mapBottomsheetAltLocationTrackerName;
    this.mapBottomsheetAltLocationTrackerNameContainer = mapBottomsheetAltLocationTrackerNameContainer;
    this.mapBottomsheetAltLocationTrackerSubname = mapBottomsheetAltLocationTrackerSubname;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and leaves the result detached. The caller adds getRoot to a
   * hierarchy.
   */
  @NonNull
  public static MapBottomsheetAltLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, so the parent, if any, only provides layout params. The
    // explicit addView below does the attaching, which means bind always receives the inflated
    // root itself.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_location, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose tree contains the twelve ids. findViewById searches the root and its
   * descendants, so this also binds a view that was inflated without this class.
   */
  @NonNull
  public static MapBottomsheetAltLocationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.map_bottomsheet_alt_location_address;
      TextView mapBottomsheetAltLocationAddress = rootView.findViewById(id);
      if (mapBottomsheetAltLocationAddress == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_address_avatar;
      ImageView mapBottomsheetAltLocationAddressAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltLocationAddressAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_address_container;
      RelativeLayout mapBottomsheetAltLocationAddressContainer = rootView.findViewById(id);
      if (mapBottomsheetAltLocationAddressContainer == null) {
        break missingId;
      }

      // The other lookups assign to a concrete type and would throw a ClassCastException on a view
      // of another class. This one accepts any View, so only a missing id stops it.
      id = R.id.map_bottomsheet_alt_location_address_container_divider;
      View mapBottomsheetAltLocationAddressContainerDivider = rootView.findViewById(id);
      if (mapBottomsheetAltLocationAddressContainerDivider == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_cancel;
      PercentRelativeLayout mapBottomsheetAltLocationCancel = rootView.findViewById(id);
      if (mapBottomsheetAltLocationCancel == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_cancel_avatar;
      ImageView mapBottomsheetAltLocationCancelAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltLocationCancelAvatar == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root, and this step leaves id untouched. A
      // root that is not a RelativeLayout throws a ClassCastException here with no missing-id
      // message, and a later break still reports the right id.
      RelativeLayout mapBottomsheetAltLocationContainer = (RelativeLayout) rootView;

      id = R.id.map_bottomsheet_alt_location_define_zone_avatar;
      ImageView mapBottomsheetAltLocationDefineZoneAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltLocationDefineZoneAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_define_zone_container;
      RelativeLayout mapBottomsheetAltLocationDefineZoneContainer = rootView.findViewById(id);
      if (mapBottomsheetAltLocationDefineZoneContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_header;
      PercentRelativeLayout mapBottomsheetAltLocationHeader = rootView.findViewById(id);
      if (mapBottomsheetAltLocationHeader == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_tracker_name;
      TextView mapBottomsheetAltLocationTrackerName = rootView.findViewById(id);
      if (mapBottomsheetAltLocationTrackerName == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_location_tracker_name_container;
      LinearLayout mapBottomsheetAltLocationTrackerNameContainer = rootView.findViewById(id);
      if (mapBottomsheetAltLocationTrackerNameContainer == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all twelve ids were found.
      id = R.id.map_bottomsheet_alt_location_tracker_subname;
      TextView mapBottomsheetAltLocationTrackerSubname = rootView.findViewById(id);
      if (mapBottomsheetAltLocationTrackerSubname == null) {
        break missingId;
      }

      return new MapBottomsheetAltLocationBinding((RelativeLayout) rootView,
          mapBottomsheetAltLocationAddress, mapBottomsheetAltLocationAddressAvatar,
          mapBottomsheetAltLocationAddressContainer,
          mapBottomsheetAltLocationAddressContainerDivider, mapBottomsheetAltLocationCancel,
          mapBottomsheetAltLocationCancelAvatar, mapBottomsheetAltLocationContainer,
          mapBottomsheetAltLocationDefineZoneAvatar, mapBottomsheetAltLocationDefineZoneContainer,
          mapBottomsheetAltLocationHeader, mapBottomsheetAltLocationTrackerName,
          mapBottomsheetAltLocationTrackerNameContainer, mapBottomsheetAltLocationTrackerSubname);
    }
    // id names the lookup that returned null. For example, with only the header absent, the first
    // eight lookups succeed, the break happens while id is map_bottomsheet_alt_location_header,
    // and the message ends in id/map_bottomsheet_alt_location_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
