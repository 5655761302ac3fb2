/*
 * Binds the settings_tracker_add_bottomsheet_usage_vehicle_sharing layout into one object: a
 * ConstraintLayout root and two groups of the same shape, a "multiple" and a "single" one. Each
 * group is a ConstraintLayout holding an ImageView, an avatar ConstraintLayout and a TextView.
 * Either inflate overload inflates the layout and then calls bind. bind can also be called alone
 * on an existing tree. bind casts the root, looks up all eight children by ID and throws on the
 * first one missing, so any returned instance is fully populated and its references are fixed from
 * then on.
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

public final class SettingsTrackerAddBottomsheetUsageVehicleSharingBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot and also stored again as
   * settingsTrackerAddBottomsheetUsageVehicleSharingContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root, not by an ID lookup, so it is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingContainer;

  /**
   * Container of the "multiple" group; its avatar, avatar container and text follow, and the
   * "single" fields below mirror them one for one.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultiple;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingle;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsageVehicleSharingSingleText;

  /**
   * Private, so instances come only from bind; it stores the references without checking them.
   */
  private SettingsTrackerAddBottomsheetUsageVehicleSharingBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultiple,
      @NonNull ImageView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingle,
      @NonNull ImageView settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsageVehicleSharingSingleText) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingContainer = settingsTrackerAddBottomsheetUsageVehicleSharingContainer;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingMultiple = settingsTrackerAddBottomsheetUsageVehicleSharingMultiple;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar = settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer = settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText = settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingSingle = settingsTrackerAddBottomsheetUsageVehicleSharingSingle;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar = settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer = settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer;
    this.settingsTrackerAddBottomsheetUsageVehicleSharingSingleText = settingsTrackerAddBottomsheetUsageVehicleSharingSingleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleSharingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and attachToParent false; the returned
    // root sits in no hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleSharingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use the parent's type for the
    // root's LayoutParams without adding it; adding is done separately below.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_usage_vehicle_sharing, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root; any view of another class fails the
   * first statement of the block.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleSharingBinding bind(
      @NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first here, so a root of the wrong class throws ClassCastException before
      // any child is checked; id is not yet set at this point, which is fine because no break
      // comes before the first assignment.
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingContainer = (ConstraintLayout) rootView;

      // From here on, each ID is written to id just before its lookup, so after a break id holds
      // the first missing view in this order: the four "multiple" views, then the four "single"
      // views.
      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultiple = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingMultiple == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple_avatar;
      ImageView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple_avatar_container;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_multiple_text;
      TextView settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText == null) {
        break missingId;
      }

      // If a layout lacks the whole "single" group, this container is reported, not its avatar or
      // text, because it is looked up first.
      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingSingle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single_avatar;
      ImageView settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single_avatar_container;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_sharing_single_text;
      TextView settingsTrackerAddBottomsheetUsageVehicleSharingSingleText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleSharingSingleText == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as the container field, matching the
      // cast above.
      return new SettingsTrackerAddBottomsheetUsageVehicleSharingBinding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetUsageVehicleSharingContainer,
          settingsTrackerAddBottomsheetUsageVehicleSharingMultiple,
          settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatar,
          settingsTrackerAddBottomsheetUsageVehicleSharingMultipleAvatarContainer,
          settingsTrackerAddBottomsheetUsageVehicleSharingMultipleText,
          settingsTrackerAddBottomsheetUsageVehicleSharingSingle,
          settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatar,
          settingsTrackerAddBottomsheetUsageVehicleSharingSingleAvatarContainer,
          settingsTrackerAddBottomsheetUsageVehicleSharingSingleText);
    }
    // Runs only after a break; getResourceName gives the package:type/entry form of id for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in this exception, never in a null result, so code holding a binding can
    // use every field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
