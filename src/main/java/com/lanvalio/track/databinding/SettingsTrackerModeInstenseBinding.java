/*
 * Gives typed access to the avatar, title and description views of the
 * settings_tracker_mode_instense layout, rooted at a PercentRelativeLayout. inflate passes the new
 * root to bind. bind casts the root first, then looks up each child by ID and throws a
 * NullPointerException naming the first one missing. Field names mix the
 * settingsTrackerModeInstense and settingsTrackerModeIntense prefixes, and they match the view IDs
 * as they stand.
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

public final class SettingsTrackerModeInstenseBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Taken from the root by a cast, so it is the same view as rootView.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerModeInstenseContainer;

  @NonNull
  public final ImageView settingsTrackerModeIntenseAvatar;

  @NonNull
  public final TextView settingsTrackerModeIntenseDescription;

  @NonNull
  public final TextView settingsTrackerModeIntenseTitle;

  private SettingsTrackerModeInstenseBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerModeInstenseContainer,
      @NonNull ImageView settingsTrackerModeIntenseAvatar,
      @NonNull TextView settingsTrackerModeIntenseDescription,
      @NonNull TextView settingsTrackerModeIntenseTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeInstenseContainer = settingsTrackerModeInstenseContainer;
    this.settingsTrackerModeIntenseAvatar = settingsTrackerModeIntenseAvatar;
    this.settingsTrackerModeIntenseDescription = settingsTrackerModeIntenseDescription;
    this.settingsTrackerModeIntenseTitle = settingsTrackerModeIntenseTitle;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeInstenseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is not attached and receives no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeInstenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the new root because attachToRoot is false; attaching happens next and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_tracker_mode_instense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeInstenseBinding bind(@NonNull View rootView) {
    // id ends up holding the ID whose lookup failed, which the code after the block turns into the
    // error message.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
      // before any child is checked.
      PercentRelativeLayout settingsTrackerModeInstenseContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_intense_avatar;
      ImageView settingsTrackerModeIntenseAvatar = rootView.findViewById(id);
      if (settingsTrackerModeIntenseAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_intense_description;
      TextView settingsTrackerModeIntenseDescription = rootView.findViewById(id);
      if (settingsTrackerModeIntenseDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_intense_title;
      TextView settingsTrackerModeIntenseTitle = rootView.findViewById(id);
      if (settingsTrackerModeIntenseTitle == null) {
        break missingId;
      }

      // Reached only if all three lookups succeed; the root is cast again and matches the
      // container field.
      return new SettingsTrackerModeInstenseBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeInstenseContainer, settingsTrackerModeIntenseAvatar,
          settingsTrackerModeIntenseDescription, settingsTrackerModeIntenseTitle);
    }
    // Builds the message from the full resource name of the failing ID, for example one ending in
    // id/settings_tracker_mode_intense_title if the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
