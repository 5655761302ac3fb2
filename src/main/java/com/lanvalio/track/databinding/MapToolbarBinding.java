/*
 * Gives typed, non-null access to the views of the map_toolbar layout. inflate creates the layout
 * and hands its root to bind, which looks up each required child by ID under that root and passes
 * them all to the private constructor. The root must be a ConstraintLayout, and it is exposed both
 * by getRoot and as the mapToolbar field. Binding either returns an instance with every field set
 * or throws an exception naming the first ID it could not find, so callers never get a partly
 * filled object.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapToolbarBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes this same view as mapToolbar too, so both fields always refer
   * to one object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mapLayersBtn;

  @NonNull
  public final RelativeLayout mapLayersBtnContainer;

  @NonNull
  public final RelativeLayout mapLayersContainer;

  @NonNull
  public final TextView mapLayersTitle;

  @NonNull
  public final ConstraintLayout mapNativeToolbarHolder;

  @NonNull
  public final TextView mapNativeToolbarText;

  @NonNull
  public final ConstraintLayout mapPhoneLocationBtn;

  @NonNull
  public final ConstraintLayout mapRadarBtn;

  @NonNull
  public final ConstraintLayout mapSettingsBtn;

  @NonNull
  public final ConstraintLayout mapToolbar;

  /**
   * A ConstraintLayout Group draws nothing itself; it holds references to other views by ID, and
   * changing its visibility applies to each view it references.
   */
  @NonNull
  public final Group mapToolbarLostModeGroup;

  @NonNull
  public final ConstraintLayout mapTypeBtnDefault;

  @NonNull
  public final RelativeLayout mapTypeBtnDefaultContainer;

  @NonNull
  public final ConstraintLayout mapTypeBtnSatellite;

  @NonNull
  public final RelativeLayout mapTypeBtnSatelliteContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor only stores references.
   */
  private MapToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mapLayersBtn, @NonNull RelativeLayout mapLayersBtnContainer,
      @NonNull RelativeLayout mapLayersContainer, @NonNull TextView mapLayersTitle,
      @NonNull ConstraintLayout mapNativeToolbarHolder, @NonNull TextView mapNativeToolbarText,
      @NonNull ConstraintLayout mapPhoneLocationBtn, @NonNull ConstraintLayout mapRadarBtn,
      @NonNull ConstraintLayout mapSettingsBtn, @NonNull ConstraintLayout mapToolbar,
      @NonNull Group mapToolbarLostModeGroup, @NonNull ConstraintLayout mapTypeBtnDefault,
      @NonNull RelativeLayout mapTypeBtnDefaultContainer,
      @NonNull ConstraintLayout mapTypeBtnSatellite,
      @NonNull RelativeLayout mapTypeBtnSatelliteContainer) {
    this.rootView = rootView;
    this.mapLayersBtn = mapLayersBtn;
    this.mapLayersBtnContainer = mapLayersBtnContainer;
    this.mapLayersContainer = mapLayersContainer;
    this.mapLayersTitle = mapLayersTitle;
    this.mapNativeToolbarHolder = mapNativeToolbarHolder;
    this.mapNativeToolbarText = mapNativeToolbarText;
    this.mapPhoneLocationBtn = mapPhoneLocationBtn;
    this.mapRadarBtn = mapRadarBtn;
    this.mapSettingsBtn = mapSettingsBtn;
    this.mapToolbar = mapToolbar;
    this.mapToolbarLostModeGroup = mapToolbarLostModeGroup;
    this.mapTypeBtnDefault = mapTypeBtnDefault;
    this.mapTypeBtnDefaultContainer = mapTypeBtnDefaultContainer;
    this.mapTypeBtnSatellite = mapTypeBtnSatellite;
    this.mapTypeBtnSatelliteContainer = mapTypeBtnSatelliteContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params from, so the root's
   * layout_ attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static MapToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, since it is then dereferenced to add
   * the view.
   */
  @NonNull
  public static MapToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here because LayoutInflater.inflate returns the parent, not the
    // inflated root, when it attaches, and bind needs the root.
    View root = inflater.inflate(R.layout.map_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout containing the listed IDs, whether it
   * came from inflate or not.
   */
  @NonNull
  public static MapToolbarBinding bind(@NonNull View rootView) {
    // Always holds the ID of the current lookup, so after a break it names exactly the view that
    // was missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; only the return at
    // its end leaves it with every view found.
    missingId: {
      id = R.id.map_layers_btn;
      ConstraintLayout mapLayersBtn = rootView.findViewById(id);
      if (mapLayersBtn == null) {
        break missingId;
      }

      id = R.id.map_layers_btn_container;
      RelativeLayout mapLayersBtnContainer = rootView.findViewById(id);
      if (mapLayersBtnContainer == null) {
        break missingId;
      }

      id = R.id.map_layers_container;
      RelativeLayout mapLayersContainer = rootView.findViewById(id);
      if (mapLayersContainer == null) {
        break missingId;
      }

      id = R.id.map_layers_title;
      TextView mapLayersTitle = rootView.findViewById(id);
      if (mapLayersTitle == null) {
        break missingId;
      }

      id = R.id.map_native_toolbar_holder;
      ConstraintLayout mapNativeToolbarHolder = rootView.findViewById(id);
      if (mapNativeToolbarHolder == null) {
        break missingId;
      }

      id = R.id.map_native_toolbar_text;
      TextView mapNativeToolbarText = rootView.findViewById(id);
      if (mapNativeToolbarText == null) {
        break missingId;
      }

      id = R.id.map_phone_location_btn;
      ConstraintLayout mapPhoneLocationBtn = rootView.findViewById(id);
      if (mapPhoneLocationBtn == null) {
        break missingId;
      }

      id = R.id.map_radar_btn;
      ConstraintLayout mapRadarBtn = rootView.findViewById(id);
      if (mapRadarBtn == null) {
        break missingId;
      }

      id = R.id.map_settings_btn;
      ConstraintLayout mapSettingsBtn = rootView.findViewById(id);
      if (mapSettingsBtn == null) {
        break missingId;
      }

      // The root itself fills mapToolbar, so there is no ID lookup or null check for it; a root of
      // another type throws ClassCastException here.
      ConstraintLayout mapToolbar = (ConstraintLayout) rootView;

      id = R.id.map_toolbar_lost_mode_group;
      Group mapToolbarLostModeGroup = rootView.findViewById(id);
      if (mapToolbarLostModeGroup == null) {
        break missingId;
      }

      id = R.id.map_type_btn_default;
      ConstraintLayout mapTypeBtnDefault = rootView.findViewById(id);
      if (mapTypeBtnDefault == null) {
        break missingId;
      }

      id = R.id.map_type_btn_default_container;
      RelativeLayout mapTypeBtnDefaultContainer = rootView.findViewById(id);
      if (mapTypeBtnDefaultContainer == null) {
        break missingId;
      }

      id = R.id.map_type_btn_satellite;
      ConstraintLayout mapTypeBtnSatellite = rootView.findViewById(id);
      if (mapTypeBtnSatellite == null) {
        break missingId;
      }

      id = R.id.map_type_btn_satellite_container;
      RelativeLayout mapTypeBtnSatelliteContainer = rootView.findViewById(id);
      if (mapTypeBtnSatelliteContainer == null) {
        break missingId;
      }

      return new MapToolbarBinding((ConstraintLayout) rootView, mapLayersBtn, mapLayersBtnContainer,
          mapLayersContainer, mapLayersTitle, mapNativeToolbarHolder, mapNativeToolbarText,
          mapPhoneLocationBtn, mapRadarBtn, mapSettingsBtn, mapToolbar, mapToolbarLostModeGroup,
          mapTypeBtnDefault, mapTypeBtnDefaultContainer, mapTypeBtnSatellite,
          mapTypeBtnSatelliteContainer);
    }
    // For example, if map_layers_btn is found but map_layers_btn_container is not, id still holds
    // R.id.map_layers_btn_container, and getResourceName turns it into the full package:id/name
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise on bind and on each field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
