/*
 * Gives typed access to the avatar, title and description views of the
 * settings_tracker_mode_keepalive layout, whose root is a PercentRelativeLayout. Both inflate
 * methods finish by calling bind on the new root. bind looks up the avatar, casts the root, then
 * looks up the description and title, and throws a NullPointerException naming the first ID not
 * found. The root is exposed both by getRoot and by the container field.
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

public final class SettingsTrackerModeKeepaliveBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeKeepaliveAvatar;

  /**
   * Same view as rootView, filled by casting the root in bind.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerModeKeepaliveContainer;

  @NonNull
  public final TextView settingsTrackerModeKeepaliveDescription;

  @NonNull
  public final TextView settingsTrackerModeKeepaliveTitle;

  private SettingsTrackerModeKeepaliveBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView settingsTrackerModeKeepaliveAvatar,
      @NonNull PercentRelativeLayout settingsTrackerModeKeepaliveContainer,
      @NonNull TextView settingsTrackerModeKeepaliveDescription,
      @NonNull TextView settingsTrackerModeKeepaliveTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeKeepaliveAvatar = settingsTrackerModeKeepaliveAvatar;
    this.settingsTrackerModeKeepaliveContainer = settingsTrackerModeKeepaliveContainer;
    this.settingsTrackerModeKeepaliveDescription = settingsTrackerModeKeepaliveDescription;
    this.settingsTrackerModeKeepaliveTitle = settingsTrackerModeKeepaliveTitle;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeKeepaliveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeKeepaliveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the keepalive root rather than parent; when
    // attachToParent is true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_tracker_mode_keepalive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeKeepaliveBinding bind(@NonNull View rootView) {
    int id;
    // Any break here skips the constructor and falls through to the exception, with id naming the
    // view that was not found.
    missingId: {
      id = R.id.settings_tracker_mode_keepalive_avatar;
      ImageView settingsTrackerModeKeepaliveAvatar = rootView.findViewById(id);
      if (settingsTrackerModeKeepaliveAvatar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a PercentRelativeLayout; this happens only
      // after the avatar has been found.
      PercentRelativeLayout settingsTrackerModeKeepaliveContainer =
          (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_keepalive_description;
      TextView settingsTrackerModeKeepaliveDescription = rootView.findViewById(id);
      if (settingsTrackerModeKeepaliveDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_keepalive_title;
      TextView settingsTrackerModeKeepaliveTitle = rootView.findViewById(id);
      if (settingsTrackerModeKeepaliveTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeKeepaliveBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeKeepaliveAvatar, settingsTrackerModeKeepaliveContainer,
          settingsTrackerModeKeepaliveDescription, settingsTrackerModeKeepaliveTitle);
    }
    // The full resource name of the failing ID goes into the message; a missing description, for
    // example, gives one ending in id/settings_tracker_mode_keepalive_description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
