/*
 * Gives typed access to the avatar, title and description views of the
 * settings_tracker_mode_disabled layout, rooted at a PercentRelativeLayout. Both inflate methods
 * end in bind. bind checks the children in the order avatar, description, title and fails on the
 * first that is absent with a NullPointerException carrying that view's resource name. The root is
 * kept twice, as rootView and as the container field.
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

public final class SettingsTrackerModeDisabledBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeDisabledAvatar;

  /**
   * Filled from the root by a cast, so it is always the same view as rootView.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerModeDisabledContainer;

  @NonNull
  public final TextView settingsTrackerModeDisabledDescription;

  @NonNull
  public final TextView settingsTrackerModeDisabledTitle;

  private SettingsTrackerModeDisabledBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView settingsTrackerModeDisabledAvatar,
      @NonNull PercentRelativeLayout settingsTrackerModeDisabledContainer,
      @NonNull TextView settingsTrackerModeDisabledDescription,
      @NonNull TextView settingsTrackerModeDisabledTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeDisabledAvatar = settingsTrackerModeDisabledAvatar;
    this.settingsTrackerModeDisabledContainer = settingsTrackerModeDisabledContainer;
    this.settingsTrackerModeDisabledDescription = settingsTrackerModeDisabledDescription;
    this.settingsTrackerModeDisabledTitle = settingsTrackerModeDisabledTitle;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root itself; attaching, if asked for,
    // is done right after and needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_tracker_mode_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeDisabledBinding bind(@NonNull View rootView) {
    // Remembers the ID under lookup so that, after a break, the code below the block can name the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.settings_tracker_mode_disabled_avatar;
      ImageView settingsTrackerModeDisabledAvatar = rootView.findViewById(id);
      if (settingsTrackerModeDisabledAvatar == null) {
        break missingId;
      }

      // A cast, not a lookup: a root of any other type throws ClassCastException here instead of
      // the missing-ID exception.
      PercentRelativeLayout settingsTrackerModeDisabledContainer =
          (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_disabled_description;
      TextView settingsTrackerModeDisabledDescription = rootView.findViewById(id);
      // If the description is missing, id still holds its ID when the block is left, and the title
      // is never looked up.
      if (settingsTrackerModeDisabledDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_disabled_title;
      TextView settingsTrackerModeDisabledTitle = rootView.findViewById(id);
      if (settingsTrackerModeDisabledTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeDisabledBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeDisabledAvatar, settingsTrackerModeDisabledContainer,
          settingsTrackerModeDisabledDescription, settingsTrackerModeDisabledTitle);
    }
    // The message carries the full resource name of the ID, such as one ending in
    // id/settings_tracker_mode_disabled_description for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
