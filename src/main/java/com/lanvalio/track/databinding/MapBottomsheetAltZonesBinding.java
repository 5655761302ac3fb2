/*
 * Binds the views of the map_bottomsheet_alt_zones layout to typed public final fields. That
 * layout has a ConstraintLayout root holding a header, a zone list and a zone-create row. Callers
 * either call inflate, which inflates the layout detached, adds it to the parent when asked and
 * hands the root to bind, or call bind directly on a view that is already inflated. bind resolves
 * each required child by id in a fixed order and, on the first lookup that returns null, throws
 * with the resource name of that id. Otherwise it builds the binding with every field non-null,
 * and the binding keeps no state beyond these view references.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltZonesBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is the same object as
   * mapBottomsheetAltZonesContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mapBottomsheetAltAddZoneEmptyAvatar;

  @NonNull
  public final ImageView mapBottomsheetAltHeaderAvatar;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHeaderAvatarContainer;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHeaderClose;

  @NonNull
  public final TextView mapBottomsheetAltHeaderDivider;

  @NonNull
  public final RelativeLayout mapBottomsheetAltHeaderToolbarContainer;

  @NonNull
  public final TextView mapBottomsheetAltTrackerName;

  @NonNull
  public final RelativeLayout mapBottomsheetAltZoneCreate;

  /**
   * Not looked up by id: bind casts the root view itself to fill this field, so it and rootView
   * are one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetAltZonesContainer;

  @NonNull
  public final RecyclerView mapBottomsheetAltZonesList;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltZonesListContainer;

  /**
   * Private, so instances come only from bind, and only after every lookup has returned a non-null
   * view.
   */
  private MapBottomsheetAltZonesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mapBottomsheetAltAddZoneEmptyAvatar,
      @NonNull ImageView mapBottomsheetAltHeaderAvatar,
      @NonNull PercentRelativeLayout mapBottomsheetAltHeaderAvatarContainer,
      @NonNull PercentRelativeLayout mapBottomsheetAltHeaderClose,
      @NonNull TextView mapBottomsheetAltHeaderDivider,
      @NonNull RelativeLayout mapBottomsheetAltHeaderToolbarContainer,
      @NonNull TextView mapBottomsheetAltTrackerName,
      @NonNull RelativeLayout mapBottomsheetAltZoneCreate,
      @NonNull ConstraintLayout mapBottomsheetAltZonesContainer,
      @NonNull RecyclerView mapBottomsheetAltZonesList,
      @NonNull PercentRelativeLayout mapBottomsheetAltZonesListContainer) {
    this.rootView = rootView;
    this.mapBottomsheetAltAddZoneEmptyAvatar = mapBottomsheetAltAddZoneEmptyAvatar;
    this.mapBottomsheetAltHeaderAvatar = mapBottomsheetAltHeaderAvatar;
    this.mapBottomsheetAltHeaderAvatarContainer = mapBottomsheetAltHeaderAvatarContainer;
    this.mapBottomsheetAltHeaderClose = mapBottomsheetAltHeaderClose;
    this.mapBottomsheetAltHeaderDivider = mapBottomsheetAltHeaderDivider;
    this.mapBottomsheetAltHeaderToolbarContainer = mapBottomsheetAltHeaderToolbarContainer;
    this.mapBottomsheetAltTrackerName = mapBottomsheetAltTrackerName;
    this.mapBottomsheetAltZoneCreate = mapBottomsheetAltZoneCreate;
    this.mapBottomsheetAltZonesContainer = mapBottomsheetAltZonesContainer;
    this.mapBottomsheetAltZonesList = mapBottomsheetAltZonesList;
    this.mapBottomsheetAltZonesListContainer = mapBottomsheetAltZonesListContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root is left unattached and the
   * inflater applies no parent-derived layout params, so the caller must add getRoot() to a
   * hierarchy itself.
   */
  @NonNull
  public static MapBottomsheetAltZonesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltZonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent is used only to build layout params. Attaching happens below
    // instead, so bind gets the inflated root rather than the parent that inflate returns when it
    // attaches.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_zones, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetAltZonesBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break the code below can name the
    // view that was missing.
    int id;
    // Labeled block: each failed lookup breaks out to the throw, and only a full pass through
    // every check reaches the return inside it.
    missingId: {
      id = R.id.map_bottomsheet_alt_add_zone_empty_avatar;
      // findViewById searches rootView and its descendants. A view under this id whose class does
      // not match the declared type fails with ClassCastException rather than the missing-id
      // error.
      ImageView mapBottomsheetAltAddZoneEmptyAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltAddZoneEmptyAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_avatar;
      ImageView mapBottomsheetAltHeaderAvatar = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_avatar_container;
      PercentRelativeLayout mapBottomsheetAltHeaderAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_close;
      PercentRelativeLayout mapBottomsheetAltHeaderClose = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderClose == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_divider;
      TextView mapBottomsheetAltHeaderDivider = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderDivider == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_toolbar_container;
      RelativeLayout mapBottomsheetAltHeaderToolbarContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderToolbarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_tracker_name;
      TextView mapBottomsheetAltTrackerName = rootView.findViewById(id);
      if (mapBottomsheetAltTrackerName == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_create;
      RelativeLayout mapBottomsheetAltZoneCreate = rootView.findViewById(id);
      if (mapBottomsheetAltZoneCreate == null) {
        break missingId;
      }

      // The container is the root itself, so no lookup is needed. The cast throws
      // ClassCastException if the root is not a ConstraintLayout, but only after the eight lookups
      // above have passed.
      ConstraintLayout mapBottomsheetAltZonesContainer = (ConstraintLayout) rootView;

      id = R.id.map_bottomsheet_alt_zones_list;
      RecyclerView mapBottomsheetAltZonesList = rootView.findViewById(id);
      if (mapBottomsheetAltZonesList == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zones_list_container;
      PercentRelativeLayout mapBottomsheetAltZonesListContainer = rootView.findViewById(id);
      if (mapBottomsheetAltZonesListContainer == null) {
        break missingId;
      }

      return new MapBottomsheetAltZonesBinding((ConstraintLayout) rootView,
          mapBottomsheetAltAddZoneEmptyAvatar, mapBottomsheetAltHeaderAvatar,
          mapBottomsheetAltHeaderAvatarContainer, mapBottomsheetAltHeaderClose,
          mapBottomsheetAltHeaderDivider, mapBottomsheetAltHeaderToolbarContainer,
          mapBottomsheetAltTrackerName, mapBottomsheetAltZoneCreate, mapBottomsheetAltZonesContainer,
          mapBottomsheetAltZonesList, mapBottomsheetAltZonesListContainer);
    }
    // Reached only by a break, so id is the first required view not found. getResourceName turns
    // that numeric id into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an unchecked NullPointerException, so callers get no compile-time
    // prompt to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
