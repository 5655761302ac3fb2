/*
 * Holds typed references to the views of the settings_tracker_add_bottomsheet_usages_lwt1 layout,
 * so callers can reach them without doing their own lookups. Both inflate overloads end in bind.
 * bind resolves each child by id under the root and calls the private constructor only when all of
 * them are found, so every public field of a returned instance is non-null. The layout has three
 * parallel groups, other, person and vehicle, each with an avatar image, a container around that
 * avatar, an outer container and a text label. The fields are final and set once, and instances
 * keep no other state.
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
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Final, and the constructor is private, so instances come only from inflate or bind.
 */
public final class SettingsTrackerAddBottomsheetUsagesLwt1Binding implements ViewBinding {
  /**
   * Either the view inflated by inflate or the view handed to bind; it is returned by getRoot.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Refers to the same object as rootView, because bind casts the root itself instead of looking
   * it up by id; changing one changes the other.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1Container;

  /**
   * Other group: avatar image, its percent-based container, outer container and label. Unlike the
   * person and vehicle groups, its outer container is a PercentRelativeLayout rather than a
   * RelativeLayout.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt1OtherText;

  /**
   * Person group, with the same four roles as the other group but a plain RelativeLayout as its
   * outer container.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt1PersonText;

  /**
   * Vehicle group, typed like the person group.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt1VehicleText;

  /**
   * Only copies its arguments and checks nothing, relying on bind to have rejected any missing
   * view. The argument order must match bind's call exactly: swapping two arguments of the same
   * type would still compile and would bind the wrong views.
   */
  private SettingsTrackerAddBottomsheetUsagesLwt1Binding(
      @NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1Container,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt1OtherText,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt1PersonText,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt1VehicleText) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetUsagesLwt1Container = settingsTrackerAddBottomsheetUsagesLwt1Container;
    this.settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar = settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1OtherContainer = settingsTrackerAddBottomsheetUsagesLwt1OtherContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1OtherText = settingsTrackerAddBottomsheetUsagesLwt1OtherText;
    this.settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar = settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1PersonContainer = settingsTrackerAddBottomsheetUsagesLwt1PersonContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1PersonText = settingsTrackerAddBottomsheetUsagesLwt1PersonText;
    this.settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar = settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer = settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt1VehicleText = settingsTrackerAddBottomsheetUsagesLwt1VehicleText;
  }

  /**
   * Narrows the ViewBinding return type to PercentRelativeLayout, so callers need no cast to use
   * layout-specific methods.
   */
  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt1Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater generates no layout params for the root from its XML
    // attributes; the caller supplies them when adding the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. The false argument stops
    // the inflater from attaching it, so attachment happens only through the addView below.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_usages_lwt1, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated view goes through the same checks as a caller-supplied one, so a layout
    // missing a required id fails here with bind's exception.
    return bind(root);
  }

  /**
   * The root must be a PercentRelativeLayout, or the first cast inside the block throws
   * ClassCastException before any lookup runs.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt1Binding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The return at the end of the block runs only if all twelve lookups succeed; every null
    // result leaves the block and skips it.
    missingId: {
      // No lookup is needed for the outer container, since it is the root itself.
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1Container = (PercentRelativeLayout) rootView;
      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_avatar;
      // findViewById searches the root's whole subtree, so a view with this id at any depth
      // satisfies the check.
      ImageView settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1OtherContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1OtherContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_other_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt1OtherText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1OtherText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_avatar;
      ImageView settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1PersonContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1PersonContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_person_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt1PersonText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1PersonText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_avatar;
      ImageView settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt1VehicleText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt1VehicleText == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as the container field, so the two
      // fields share one object.
      return new SettingsTrackerAddBottomsheetUsagesLwt1Binding((PercentRelativeLayout) rootView,
          settingsTrackerAddBottomsheetUsagesLwt1Container,
          settingsTrackerAddBottomsheetUsagesLwt1OtherAvatar,
          settingsTrackerAddBottomsheetUsagesLwt1OtherAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt1OtherContainer,
          settingsTrackerAddBottomsheetUsagesLwt1OtherText,
          settingsTrackerAddBottomsheetUsagesLwt1PersonAvatar,
          settingsTrackerAddBottomsheetUsagesLwt1PersonAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt1PersonContainer,
          settingsTrackerAddBottomsheetUsagesLwt1PersonText,
          settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatar,
          settingsTrackerAddBottomsheetUsagesLwt1VehicleAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt1VehicleContainer,
          settingsTrackerAddBottomsheetUsagesLwt1VehicleText);
    }
    // Reached only by a break. Example: if the layout lacks the vehicle text view, the eleven
    // earlier lookups succeed and id holds
    // R.id.settings_tracker_add_bottomsheet_usages_lwt1_vehicle_text. getResourceName then turns
    // that id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need not declare it. The block stops at the first missing view, so
    // only one id is reported even when several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
