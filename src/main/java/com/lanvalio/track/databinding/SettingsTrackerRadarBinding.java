/*
 * Binds the views of the settings_tracker_radar layout to typed final fields, so callers reach
 * them without repeated lookups. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind looks up each required child by ID in a fixed order, stops at the first one that is absent,
 * and throws with that ID's resource name. Otherwise it builds one immutable instance holding
 * every view. The root must be a CoordinatorLayout, and that same object is exposed both by
 * getRoot and by settingsTrackerRadarRoot.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TrackerLocationPermission;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null once
 * an instance is returned.
 */
public final class SettingsTrackerRadarBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to CoordinatorLayout; it is kept private and returned by
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout settingsTrackerRadarContainer;

  @NonNull
  public final TextView settingsTrackerRadarControlsBtnRing;

  @NonNull
  public final RelativeLayout settingsTrackerRadarControlsContainer;

  @NonNull
  public final ImageView settingsTrackerRadarLocationAvatar;

  @NonNull
  public final RelativeLayout settingsTrackerRadarLocationAvatarContainer;

  @NonNull
  public final ImageView settingsTrackerRadarLocationAvatarUnderlay;

  @NonNull
  public final ConstraintLayout settingsTrackerRadarLocationContainer;

  @NonNull
  public final RelativeLayout settingsTrackerRadarLocationFar;

  @NonNull
  public final TextView settingsTrackerRadarLocationFarText;

  @NonNull
  public final ConstraintLayout settingsTrackerRadarLocationImmediate;

  @NonNull
  public final TextView settingsTrackerRadarLocationImmediateText;

  @NonNull
  public final RelativeLayout settingsTrackerRadarLocationNear;

  @NonNull
  public final TextView settingsTrackerRadarLocationNearText;

  /**
   * Typed as the app's TrackerLocationPermission view, so the layout must declare that class for
   * this ID.
   */
  @NonNull
  public final TrackerLocationPermission settingsTrackerRadarLocationPermission;

  @NonNull
  public final RelativeLayout settingsTrackerRadarLocationUnknown;

  @NonNull
  public final TextView settingsTrackerRadarLocationUnknownText;

  /**
   * The same object as rootView, taken by casting the root rather than by an ID lookup, so it can
   * never be reported missing.
   */
  @NonNull
  public final CoordinatorLayout settingsTrackerRadarRoot;

  /**
   * Held as a plain View with no nested binding for its children, unlike the toolbar in
   * SettingsTrackerUpdateBinding.
   */
  @NonNull
  public final View settingsTrackerRadarToolbar;

  /**
   * Only bind calls this, after confirming that every child exists; the arguments are stored as
   * given, in field order.
   */
  private SettingsTrackerRadarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout settingsTrackerRadarContainer,
      @NonNull TextView settingsTrackerRadarControlsBtnRing,
      @NonNull RelativeLayout settingsTrackerRadarControlsContainer,
      @NonNull ImageView settingsTrackerRadarLocationAvatar,
      @NonNull RelativeLayout settingsTrackerRadarLocationAvatarContainer,
      @NonNull ImageView settingsTrackerRadarLocationAvatarUnderlay,
      @NonNull ConstraintLayout settingsTrackerRadarLocationContainer,
      @NonNull RelativeLayout settingsTrackerRadarLocationFar,
      @NonNull TextView settingsTrackerRadarLocationFarText,
      @NonNull ConstraintLayout settingsTrackerRadarLocationImmediate,
      @NonNull TextView settingsTrackerRadarLocationImmediateText,
      @NonNull RelativeLayout settingsTrackerRadarLocationNear,
      @NonNull TextView settingsTrackerRadarLocationNearText,
      @NonNull TrackerLocationPermission settingsTrackerRadarLocationPermission,
      @NonNull RelativeLayout settingsTrackerRadarLocationUnknown,
      @NonNull TextView settingsTrackerRadarLocationUnknownText,
      @NonNull CoordinatorLayout settingsTrackerRadarRoot,
      @NonNull View settingsTrackerRadarToolbar) {
    this.rootView = rootView;
    this.settingsTrackerRadarContainer = settingsTrackerRadarContainer;
    this.settingsTrackerRadarControlsBtnRing = settingsTrackerRadarControlsBtnRing;
    this.settingsTrackerRadarControlsContainer = settingsTrackerRadarControlsContainer;
    this.settingsTrackerRadarLocationAvatar = settingsTrackerRadarLocationAvatar;
    this.settingsTrackerRadarLocationAvatarContainer = settingsTrackerRadarLocationAvatarContainer;
    this.settingsTrackerRadarLocationAvatarUnderlay = settingsTrackerRadarLocationAvatarUnderlay;
    this.settingsTrackerRadarLocationContainer = settingsTrackerRadarLocationContainer;
    this.settingsTrackerRadarLocationFar = settingsTrackerRadarLocationFar;
    this.settingsTrackerRadarLocationFarText = settingsTrackerRadarLocationFarText;
    this.settingsTrackerRadarLocationImmediate = settingsTrackerRadarLocationImmediate;
    this.settingsTrackerRadarLocationImmediateText = settingsTrackerRadarLocationImmediateText;
    this.settingsTrackerRadarLocationNear = settingsTrackerRadarLocationNear;
    this.settingsTrackerRadarLocationNearText = settingsTrackerRadarLocationNearText;
    this.settingsTrackerRadarLocationPermission = settingsTrackerRadarLocationPermission;
    this.settingsTrackerRadarLocationUnknown = settingsTrackerRadarLocationUnknown;
    this.settingsTrackerRadarLocationUnknownText = settingsTrackerRadarLocationUnknownText;
    this.settingsTrackerRadarRoot = settingsTrackerRadarRoot;
    this.settingsTrackerRadarToolbar = settingsTrackerRadarToolbar;
  }

  /**
   * Returns the CoordinatorLayout the binding was built from, the same object as
   * settingsTrackerRadarRoot.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes get no layout params from a parent,
   * and the caller must add the root to a hierarchy itself.
   */
  @NonNull
  public static SettingsTrackerRadarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent lets the inflater build layout params for the root; the root is added to parent only
   * afterwards, when attachToParent is true, so a true flag needs a non-null parent or addView
   * throws NullPointerException.
   */
  @NonNull
  public static SettingsTrackerRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding by hand below keeps the return value the inflated layout itself;
    // with true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.settings_tracker_radar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing child throws only after the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the required IDs, not only on one inflated here, but the
   * root must be a CoordinatorLayout or the casts below throw ClassCastException.
   */
  @NonNull
  public static SettingsTrackerRadarBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break it names exactly the view that was
    // missing.
    int id;
    // Every failed lookup breaks out to the code after this block, and the block can't fall
    // through because it ends with a return.
    missingId: {
      // Each step assigns id before its lookup, and findViewById returns null when nothing in the
      // root's subtree has that ID. Lookups run in field order, so if both the far and the near
      // views are absent, only the far one is reported.
      id = R.id.settings_tracker_radar_container;
      ConstraintLayout settingsTrackerRadarContainer = rootView.findViewById(id);
      if (settingsTrackerRadarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_controls_btn_ring;
      TextView settingsTrackerRadarControlsBtnRing = rootView.findViewById(id);
      if (settingsTrackerRadarControlsBtnRing == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_controls_container;
      RelativeLayout settingsTrackerRadarControlsContainer = rootView.findViewById(id);
      if (settingsTrackerRadarControlsContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_avatar;
      ImageView settingsTrackerRadarLocationAvatar = rootView.findViewById(id);
      if (settingsTrackerRadarLocationAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_avatar_container;
      RelativeLayout settingsTrackerRadarLocationAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerRadarLocationAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_avatar_underlay;
      ImageView settingsTrackerRadarLocationAvatarUnderlay = rootView.findViewById(id);
      if (settingsTrackerRadarLocationAvatarUnderlay == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_container;
      ConstraintLayout settingsTrackerRadarLocationContainer = rootView.findViewById(id);
      if (settingsTrackerRadarLocationContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_far;
      RelativeLayout settingsTrackerRadarLocationFar = rootView.findViewById(id);
      if (settingsTrackerRadarLocationFar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_far_text;
      TextView settingsTrackerRadarLocationFarText = rootView.findViewById(id);
      if (settingsTrackerRadarLocationFarText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_immediate;
      ConstraintLayout settingsTrackerRadarLocationImmediate = rootView.findViewById(id);
      if (settingsTrackerRadarLocationImmediate == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_immediate_text;
      TextView settingsTrackerRadarLocationImmediateText = rootView.findViewById(id);
      if (settingsTrackerRadarLocationImmediateText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_near;
      RelativeLayout settingsTrackerRadarLocationNear = rootView.findViewById(id);
      if (settingsTrackerRadarLocationNear == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_near_text;
      TextView settingsTrackerRadarLocationNearText = rootView.findViewById(id);
      if (settingsTrackerRadarLocationNearText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_permission;
      // The generic findViewById casts to TrackerLocationPermission at this assignment, so a view
      // of another class under this ID throws ClassCastException instead of being reported
      // missing.
      TrackerLocationPermission settingsTrackerRadarLocationPermission = rootView.findViewById(id);
      if (settingsTrackerRadarLocationPermission == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_unknown;
      RelativeLayout settingsTrackerRadarLocationUnknown = rootView.findViewById(id);
      if (settingsTrackerRadarLocationUnknown == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_location_unknown_text;
      TextView settingsTrackerRadarLocationUnknownText = rootView.findViewById(id);
      if (settingsTrackerRadarLocationUnknownText == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so there is no ID check here and id keeps the previous
      // value.
      CoordinatorLayout settingsTrackerRadarRoot = (CoordinatorLayout) rootView;

      id = R.id.settings_tracker_radar_toolbar;
      View settingsTrackerRadarToolbar = rootView.findViewById(id);
      if (settingsTrackerRadarToolbar == null) {
        break missingId;
      }

      return new SettingsTrackerRadarBinding((CoordinatorLayout) rootView,
          settingsTrackerRadarContainer, settingsTrackerRadarControlsBtnRing,
          settingsTrackerRadarControlsContainer, settingsTrackerRadarLocationAvatar,
          settingsTrackerRadarLocationAvatarContainer, settingsTrackerRadarLocationAvatarUnderlay,
          settingsTrackerRadarLocationContainer, settingsTrackerRadarLocationFar,
          settingsTrackerRadarLocationFarText, settingsTrackerRadarLocationImmediate,
          settingsTrackerRadarLocationImmediateText, settingsTrackerRadarLocationNear,
          settingsTrackerRadarLocationNearText, settingsTrackerRadarLocationPermission,
          settingsTrackerRadarLocationUnknown, settingsTrackerRadarLocationUnknownText,
          settingsTrackerRadarRoot, settingsTrackerRadarToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing with the resource name, rather than returning null, means callers never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
