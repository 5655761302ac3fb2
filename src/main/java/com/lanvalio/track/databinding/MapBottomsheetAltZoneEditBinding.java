/*
 * Binds the zone editing bottom-sheet layout to typed references. These cover a header with cancel
 * and finish texts, a name input with its wrapper, address and current location views, a radio
 * group with three mode buttons, and the radius seekbar with its texts. Both inflate methods end
 * in bind, which looks up each view by ID in a fixed order and builds the binding only once all
 * are found. The first missing view stops the sequence and raises an error naming its resource. A
 * built binding holds only final references and keeps no other state.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

/**
 * Each public field is assigned once in the constructor and is never null on a returned binding,
 * because bind checks every lookup first.
 */
public final class MapBottomsheetAltZoneEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is one of the three mode RadioButtons, along with the in and out switches. bind looks
   * each one up on its own ID and does not check that it belongs to the RadioGroup field.
   */
  @NonNull
  public final RadioButton mapBottomsheetAltZoneBothSwitch;

  @NonNull
  public final TextView mapBottomsheetAltZoneEditAddress;

  @NonNull
  public final TextView mapBottomsheetAltZoneEditCancel;

  /**
   * Same object as rootView. bind uses the root itself here rather than an ID lookup.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetAltZoneEditContainer;

  @NonNull
  public final ImageView mapBottomsheetAltZoneEditCurrentLocation;

  @NonNull
  public final TextView mapBottomsheetAltZoneEditFinish;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltZoneEditHeader;

  /**
   * The editable text field and its TextInputLayout wrapper are looked up separately, so each must
   * carry its own ID in the layout.
   */
  @NonNull
  public final TextInputEditText mapBottomsheetAltZoneEditName;

  @NonNull
  public final TextInputLayout mapBottomsheetAltZoneEditNameWrapper;

  @NonNull
  public final RadioButton mapBottomsheetAltZoneInSwitch;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltZoneModeContainer;

  @NonNull
  public final RadioGroup mapBottomsheetAltZoneModesContainer;

  @NonNull
  public final RadioButton mapBottomsheetAltZoneOutSwitch;

  @NonNull
  public final RelativeLayout mapBottomsheetAltZoneRadiusContainer;

  @NonNull
  public final TextView mapBottomsheetAltZoneRadiusDesc;

  /**
   * Exposed as-is. The binding sets no range or progress, so any radius mapping lives with the
   * callers.
   */
  @NonNull
  public final SeekBar mapBottomsheetAltZoneRadiusSeekbar;

  @NonNull
  public final TextView mapBottomsheetAltZoneRadiusValue;

  @NonNull
  public final ConstraintLayout mapBottomsheetAltZoneRadiusValueContainer;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share a type (TextView,
   * RadioButton, ConstraintLayout, PercentRelativeLayout), so the call in bind must match this
   * order exactly, or views end up in the wrong fields without any error.
   */
  private MapBottomsheetAltZoneEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton mapBottomsheetAltZoneBothSwitch,
      @NonNull TextView mapBottomsheetAltZoneEditAddress,
      @NonNull TextView mapBottomsheetAltZoneEditCancel,
      @NonNull ConstraintLayout mapBottomsheetAltZoneEditContainer,
      @NonNull ImageView mapBottomsheetAltZoneEditCurrentLocation,
      @NonNull TextView mapBottomsheetAltZoneEditFinish,
      @NonNull PercentRelativeLayout mapBottomsheetAltZoneEditHeader,
      @NonNull TextInputEditText mapBottomsheetAltZoneEditName,
      @NonNull TextInputLayout mapBottomsheetAltZoneEditNameWrapper,
      @NonNull RadioButton mapBottomsheetAltZoneInSwitch,
      @NonNull PercentRelativeLayout mapBottomsheetAltZoneModeContainer,
      @NonNull RadioGroup mapBottomsheetAltZoneModesContainer,
      @NonNull RadioButton mapBottomsheetAltZoneOutSwitch,
      @NonNull RelativeLayout mapBottomsheetAltZoneRadiusContainer,
      @NonNull TextView mapBottomsheetAltZoneRadiusDesc,
      @NonNull SeekBar mapBottomsheetAltZoneRadiusSeekbar,
      @NonNull TextView mapBottomsheetAltZoneRadiusValue,
      @NonNull ConstraintLayout mapBottomsheetAltZoneRadiusValueContainer) {
    this.rootView = rootView;
    this.mapBottomsheetAltZoneBothSwitch = mapBottomsheetAltZoneBothSwitch;
    this.mapBottomsheetAltZoneEditAddress = mapBottomsheetAltZoneEditAddress;
    this.mapBottomsheetAltZoneEditCancel = mapBottomsheetAltZoneEditCancel;
    this.mapBottomsheetAltZoneEditContainer = mapBottomsheetAltZoneEditContainer;
    this.mapBottomsheetAltZoneEditCurrentLocation = mapBottomsheetAltZoneEditCurrentLocation;
    this.mapBottomsheetAltZoneEditFinish = mapBottomsheetAltZoneEditFinish;
    this.mapBottomsheetAltZoneEditHeader = mapBottomsheetAltZoneEditHeader;
    this.mapBottomsheetAltZoneEditName = mapBottomsheetAltZoneEditName;
    this.mapBottomsheetAltZoneEditNameWrapper = mapBottomsheetAltZoneEditNameWrapper;
    this.mapBottomsheetAltZoneInSwitch = mapBottomsheetAltZoneInSwitch;
    this.mapBottomsheetAltZoneModeContainer = mapBottomsheetAltZoneModeContainer;
    this.mapBottomsheetAltZoneModesContainer = mapBottomsheetAltZoneModesContainer;
    this.mapBottomsheetAltZoneOutSwitch = mapBottomsheetAltZoneOutSwitch;
    this.mapBottomsheetAltZoneRadiusContainer = mapBottomsheetAltZoneRadiusContainer;
    this.mapBottomsheetAltZoneRadiusDesc = mapBottomsheetAltZoneRadiusDesc;
    this.mapBottomsheetAltZoneRadiusSeekbar = mapBottomsheetAltZoneRadiusSeekbar;
    this.mapBottomsheetAltZoneRadiusValue = mapBottomsheetAltZoneRadiusValue;
    this.mapBottomsheetAltZoneRadiusValueContainer = mapBottomsheetAltZoneRadiusValueContainer;
  }

  /**
   * Returns the ConstraintLayout root for the ViewBinding contract. A caller that inflated without
   * attaching adds this view to its container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root carries no parent-derived layout params until the
   * caller adds it somewhere.
   */
  @NonNull
  public static MapBottomsheetAltZoneEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, since addView is called on it directly.
   */
  @NonNull
  public static MapBottomsheetAltZoneEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself, which is what bind
    // expects. The parent is still passed so the root's layout params are generated for that
    // parent type.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_zone_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views can be anywhere below rootView, since findViewById also searches descendants. For a
   * duplicated ID, the first match found is used.
   */
  @NonNull
  public static MapBottomsheetAltZoneEditBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Every success path returns from inside this block. Control falls past the block only when a
    // break fires on a null lookup.
    missingId: {
      id = R.id.map_bottomsheet_alt_zone_both_switch;
      RadioButton mapBottomsheetAltZoneBothSwitch = rootView.findViewById(id);
      if (mapBottomsheetAltZoneBothSwitch == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_address;
      TextView mapBottomsheetAltZoneEditAddress = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditAddress == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_cancel;
      TextView mapBottomsheetAltZoneEditCancel = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditCancel == null) {
        break missingId;
      }

      // Taken from the root with no ID, after the both switch, address and cancel lookups have
      // succeeded. A root that is not a ConstraintLayout fails here with ClassCastException, not
      // with the missing-view message.
      ConstraintLayout mapBottomsheetAltZoneEditContainer = (ConstraintLayout) rootView;

      id = R.id.map_bottomsheet_alt_zone_edit_current_location;
      ImageView mapBottomsheetAltZoneEditCurrentLocation = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditCurrentLocation == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_finish;
      TextView mapBottomsheetAltZoneEditFinish = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditFinish == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_header;
      PercentRelativeLayout mapBottomsheetAltZoneEditHeader = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditHeader == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_name;
      TextInputEditText mapBottomsheetAltZoneEditName = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditName == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_edit_name_wrapper;
      TextInputLayout mapBottomsheetAltZoneEditNameWrapper = rootView.findViewById(id);
      if (mapBottomsheetAltZoneEditNameWrapper == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_in_switch;
      RadioButton mapBottomsheetAltZoneInSwitch = rootView.findViewById(id);
      if (mapBottomsheetAltZoneInSwitch == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_mode_container;
      PercentRelativeLayout mapBottomsheetAltZoneModeContainer = rootView.findViewById(id);
      if (mapBottomsheetAltZoneModeContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_modes_container;
      RadioGroup mapBottomsheetAltZoneModesContainer = rootView.findViewById(id);
      if (mapBottomsheetAltZoneModesContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_out_switch;
      RadioButton mapBottomsheetAltZoneOutSwitch = rootView.findViewById(id);
      if (mapBottomsheetAltZoneOutSwitch == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_radius_container;
      RelativeLayout mapBottomsheetAltZoneRadiusContainer = rootView.findViewById(id);
      if (mapBottomsheetAltZoneRadiusContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_radius_desc;
      TextView mapBottomsheetAltZoneRadiusDesc = rootView.findViewById(id);
      if (mapBottomsheetAltZoneRadiusDesc == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_radius_seekbar;
      SeekBar mapBottomsheetAltZoneRadiusSeekbar = rootView.findViewById(id);
      if (mapBottomsheetAltZoneRadiusSeekbar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_radius_value;
      TextView mapBottomsheetAltZoneRadiusValue = rootView.findViewById(id);
      if (mapBottomsheetAltZoneRadiusValue == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_zone_radius_value_container;
      ConstraintLayout mapBottomsheetAltZoneRadiusValueContainer = rootView.findViewById(id);
      if (mapBottomsheetAltZoneRadiusValueContainer == null) {
        break missingId;
      }

      // The root is cast again to fill rootView. The arguments must stay in the constructor's
      // parameter order.
      return new MapBottomsheetAltZoneEditBinding((ConstraintLayout) rootView,
          mapBottomsheetAltZoneBothSwitch, mapBottomsheetAltZoneEditAddress,
          mapBottomsheetAltZoneEditCancel, mapBottomsheetAltZoneEditContainer,
          mapBottomsheetAltZoneEditCurrentLocation, mapBottomsheetAltZoneEditFinish,
          mapBottomsheetAltZoneEditHeader, mapBottomsheetAltZoneEditName,
          mapBottomsheetAltZoneEditNameWrapper, mapBottomsheetAltZoneInSwitch,
          mapBottomsheetAltZoneModeContainer, mapBottomsheetAltZoneModesContainer,
          mapBottomsheetAltZoneOutSwitch, mapBottomsheetAltZoneRadiusContainer,
          mapBottomsheetAltZoneRadiusDesc, mapBottomsheetAltZoneRadiusSeekbar,
          mapBottomsheetAltZoneRadiusValue, mapBottomsheetAltZoneRadiusValueContainer);
    }
    // id holds the ID whose lookup failed. Example: if every view up to the radius description
    // exists but the seekbar does not, id was last set to
    // R.id.map_bottomsheet_alt_zone_radius_seekbar before the break, and that name, in the form
    // package:id/entry, is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never hands out a binding with a null field. The exception reaches
    // the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
