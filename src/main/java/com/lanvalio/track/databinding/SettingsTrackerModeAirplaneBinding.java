/*
 * Holds typed references to the avatar image, title and description of the
 * settings_tracker_mode_airplane layout, whose root is a PercentRelativeLayout. inflate builds the
 * layout and hands its root to bind. bind finds each child by ID and throws a NullPointerException
 * naming the first ID not found. The root serves both as getRoot and as the container field.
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

public final class SettingsTrackerModeAirplaneBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeAirplaneAvatar;

  /**
   * Same object as rootView: bind fills it by casting the root instead of searching by ID.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerModeAirplaneContainer;

  @NonNull
  public final TextView settingsTrackerModeAirplaneDescription;

  @NonNull
  public final TextView settingsTrackerModeAirplaneTitle;

  private SettingsTrackerModeAirplaneBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView settingsTrackerModeAirplaneAvatar,
      @NonNull PercentRelativeLayout settingsTrackerModeAirplaneContainer,
      @NonNull TextView settingsTrackerModeAirplaneDescription,
      @NonNull TextView settingsTrackerModeAirplaneTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeAirplaneAvatar = settingsTrackerModeAirplaneAvatar;
    this.settingsTrackerModeAirplaneContainer = settingsTrackerModeAirplaneContainer;
    this.settingsTrackerModeAirplaneDescription = settingsTrackerModeAirplaneDescription;
    this.settingsTrackerModeAirplaneTitle = settingsTrackerModeAirplaneTitle;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeAirplaneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeAirplaneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the new root; when attachToParent is true the
    // root is added to parent by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.settings_tracker_mode_airplane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeAirplaneBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last ID tried, so a break out of this block leaves it naming the missing view
    // for the message that follows.
    missingId: {
      id = R.id.settings_tracker_mode_airplane_avatar;
      ImageView settingsTrackerModeAirplaneAvatar = rootView.findViewById(id);
      if (settingsTrackerModeAirplaneAvatar == null) {
        break missingId;
      }

      // Cast rather than looked up; this throws ClassCastException if the root is not a
      // PercentRelativeLayout, and it happens after the avatar has already been found.
      PercentRelativeLayout settingsTrackerModeAirplaneContainer =
          (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_airplane_description;
      TextView settingsTrackerModeAirplaneDescription = rootView.findViewById(id);
      if (settingsTrackerModeAirplaneDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_airplane_title;
      TextView settingsTrackerModeAirplaneTitle = rootView.findViewById(id);
      if (settingsTrackerModeAirplaneTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeAirplaneBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeAirplaneAvatar, settingsTrackerModeAirplaneContainer,
          settingsTrackerModeAirplaneDescription, settingsTrackerModeAirplaneTitle);
    }
    // Turns the failing ID into its full resource name; a missing title, for example, gives a
    // message ending in id/settings_tracker_mode_airplane_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
