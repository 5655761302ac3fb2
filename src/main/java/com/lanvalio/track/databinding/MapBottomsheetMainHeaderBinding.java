/*
 * Exposes the header part of the map bottom sheet as typed fields: the root ConstraintLayout plus
 * fourteen children located by id. Unlike the main sheet binding it holds no nested bindings;
 * every field is a plain view, such as ConstraintLayout containers, ImageViews, TextViews and one
 * untyped View. Construction follows one route: the inflate methods delegate to bind, and bind
 * checks each id in turn, then either builds the instance or throws with the first missing id.
 * MapBottomsheetMainBinding.bind calls bind here on its header child, so a failure here surfaces
 * while the whole sheet is being bound.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Every field is final and non-null once built, so callers can use any view without checking for
 * null.
 */
public final class MapBottomsheetMainHeaderBinding implements ViewBinding {
  /**
   * The same object as mapBottomsheetMainHeaderContainer; bind casts the root view for both, so
   * the root of the header layout must be a ConstraintLayout or the cast in bind fails.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerAvatarContainer;

  @NonNull
  public final ImageView mapBottomsheetMainHeaderTrackerBatteryAvatar;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerBatteryContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerNameContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerSettingsContainer;

  @NonNull
  public final ImageView mapBottomsheetMainHeaderTrackerStatusBtn;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerStatusContainer;

  @NonNull
  public final ImageView mapBottomsheetMainHeaderTrackerToggle;

  @NonNull
  public final ConstraintLayout mapBottomsheetMainHeaderTrackerToggleContainer;

  @NonNull
  public final ImageView mapBottomsheetMainHeaderTrackerUpdateBtn;

  /**
   * Typed as a plain View, so the layout may use any view class for this id without changing this
   * field.
   */
  @NonNull
  public final View mapBottomsheetMainTopIndication;

  @NonNull
  public final ImageView mapBottomsheetTrackerAvatar;

  @NonNull
  public final TextView mapBottomsheetTrackerName;

  @NonNull
  public final TextView mapBottomsheetTrackerSubname;

  /**
   * Private, so bind is the only caller; it reaches this only after all fourteen lookups found
   * their views.
   */
  private MapBottomsheetMainHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderContainer,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerAvatarContainer,
      @NonNull ImageView mapBottomsheetMainHeaderTrackerBatteryAvatar,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerBatteryContainer,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerNameContainer,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerSettingsContainer,
      @NonNull ImageView mapBottomsheetMainHeaderTrackerStatusBtn,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerStatusContainer,
      @NonNull ImageView mapBottomsheetMainHeaderTrackerToggle,
      @NonNull ConstraintLayout mapBottomsheetMainHeaderTrackerToggleContainer,
      @NonNull ImageView mapBottomsheetMainHeaderTrackerUpdateBtn,
      @NonNull View mapBottomsheetMainTopIndication, @NonNull ImageView mapBottomsheetTrackerAvatar,
      @NonNull TextView mapBottomsheetTrackerName, @NonNull TextView mapBottomsheetTrackerSubname) {
    this.rootView = rootView;
    this.mapBottomsheetMainHeaderContainer = mapBottomsheetMainHeaderContainer;
    this.mapBottomsheetMainHeaderTrackerAvatarContainer = mapBottomsheetMainHeaderTrackerAvatarContainer;
    this.mapBottomsheetMainHeaderTrackerBatteryAvatar = mapBottomsheetMainHeaderTrackerBatteryAvatar;
    this.mapBottomsheetMainHeaderTrackerBatteryContainer = mapBottomsheetMainHeaderTrackerBatteryContainer;
    this.mapBottomsheetMainHeaderTrackerNameContainer = mapBottomsheetMainHeaderTrackerNameContainer;
    this.mapBottomsheetMainHeaderTrackerSettingsContainer = mapBottomsheetMainHeaderTrackerSettingsContainer;
    this.mapBottomsheetMainHeaderTrackerStatusBtn = mapBottomsheetMainHeaderTrackerStatusBtn;
    this.mapBottomsheetMainHeaderTrackerStatusContainer = mapBottomsheetMainHeaderTrackerStatusContainer;
    this.mapBottomsheetMainHeaderTrackerToggle = mapBottomsheetMainHeaderTrackerToggle;
    this.mapBottomsheetMainHeaderTrackerToggleContainer = mapBottomsheetMainHeaderTrackerToggleContainer;
    this.mapBottomsheetMainHeaderTrackerUpdateBtn = mapBottomsheetMainHeaderTrackerUpdateBtn;
    this.mapBottomsheetMainTopIndication = mapBottomsheetMainTopIndication;
    this.mapBottomsheetTrackerAvatar = mapBottomsheetTrackerAvatar;
    this.mapBottomsheetTrackerName = mapBottomsheetTrackerName;
    this.mapBottomsheetTrackerSubname = mapBottomsheetTrackerSubname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetMainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetMainHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from parent while
    // leaving attachment to the addView below. A null parent together with attachToParent set to
    // true fails at addView.
    View root = inflater.inflate(R.layout.map_bottomsheet_main_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after attaching means a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetMainHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    @NonNull ConstraintLayout mapBottomsheetMainHeaderContainer = (ConstraintLayout) rootView;

    // Updated before each lookup, so at the break it still names the child that could not be
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below, so only a full
    // set of views reaches the constructor.
    missingId: {
      // Lookups run in a fixed order and stop at the first failure, so with two children missing
      // only the earlier one is reported.
      id = R.id.map_bottomsheet_main_header_tracker_avatar_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_battery_avatar;
      // findViewById returns its generic type, so a view with this id but of another class throws
      // ClassCastException on assignment instead of reaching the null check.
      ImageView mapBottomsheetMainHeaderTrackerBatteryAvatar = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerBatteryAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_battery_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerBatteryContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerBatteryContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_name_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerNameContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerNameContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_settings_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerSettingsContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerSettingsContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_status_btn;
      ImageView mapBottomsheetMainHeaderTrackerStatusBtn = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerStatusBtn == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_status_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerStatusContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerStatusContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_toggle;
      ImageView mapBottomsheetMainHeaderTrackerToggle = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerToggle == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_toggle_container;
      ConstraintLayout mapBottomsheetMainHeaderTrackerToggleContainer = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerToggleContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_header_tracker_update_btn;
      ImageView mapBottomsheetMainHeaderTrackerUpdateBtn = rootView.findViewById(id);
      if (mapBottomsheetMainHeaderTrackerUpdateBtn == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_main_top_indication;
      // Any View subclass passes here because the declared type is View, which makes this the one
      // lookup without a narrowing cast.
      View mapBottomsheetMainTopIndication = rootView.findViewById(id);
      if (mapBottomsheetMainTopIndication == null) {
        break missingId;
      }

      // The search covers the whole subtree of the root, so these ids may sit at any depth inside
      // the header, not only as direct children.
      id = R.id.map_bottomsheet_tracker_avatar;
      ImageView mapBottomsheetTrackerAvatar = rootView.findViewById(id);
      if (mapBottomsheetTrackerAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_name;
      TextView mapBottomsheetTrackerName = rootView.findViewById(id);
      if (mapBottomsheetTrackerName == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_subname;
      TextView mapBottomsheetTrackerSubname = rootView.findViewById(id);
      if (mapBottomsheetTrackerSubname == null) {
        break missingId;
      }

      // The root appears twice, once as rootView and once as mapBottomsheetMainHeaderContainer,
      // because both fields point to the same layout.
      return new MapBottomsheetMainHeaderBinding((ConstraintLayout) rootView,
          mapBottomsheetMainHeaderContainer, mapBottomsheetMainHeaderTrackerAvatarContainer,
          mapBottomsheetMainHeaderTrackerBatteryAvatar, mapBottomsheetMainHeaderTrackerBatteryContainer,
          mapBottomsheetMainHeaderTrackerNameContainer, mapBottomsheetMainHeaderTrackerSettingsContainer,
          mapBottomsheetMainHeaderTrackerStatusBtn, mapBottomsheetMainHeaderTrackerStatusContainer,
          mapBottomsheetMainHeaderTrackerToggle, mapBottomsheetMainHeaderTrackerToggleContainer,
          mapBottomsheetMainHeaderTrackerUpdateBtn, mapBottomsheetMainTopIndication,
          mapBottomsheetTrackerAvatar, mapBottomsheetTrackerName, mapBottomsheetTrackerSubname);
    }
    // Reached only through a break; the resource name gives a readable id such as one ending in
    // id/map_bottomsheet_tracker_name when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a header binding is never partly filled; when
    // called from the main sheet's bind, this exception also stops that outer binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
