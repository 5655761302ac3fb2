/*
 * Gives typed access to the avatar, title and subtitle views of the settings_tracker_mode_entry
 * layout, whose root is a ConstraintLayout. inflate builds the layout and passes its root to bind.
 * bind looks up each child by ID and throws a NullPointerException naming the first ID it cannot
 * find. The root doubles as the container field, so getRoot and settingsTrackerModeEntryContainer
 * return the same view.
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

public final class SettingsTrackerModeEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeEntryAvatar;

  /**
   * Set by casting the root in bind, never by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerModeEntryContainer;

  @NonNull
  public final TextView settingsTrackerModeEntrySubtitle;

  @NonNull
  public final TextView settingsTrackerModeEntryTitle;

  private SettingsTrackerModeEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingsTrackerModeEntryAvatar,
      @NonNull ConstraintLayout settingsTrackerModeEntryContainer,
      @NonNull TextView settingsTrackerModeEntrySubtitle,
      @NonNull TextView settingsTrackerModeEntryTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeEntryAvatar = settingsTrackerModeEntryAvatar;
    this.settingsTrackerModeEntryContainer = settingsTrackerModeEntryContainer;
    this.settingsTrackerModeEntrySubtitle = settingsTrackerModeEntrySubtitle;
    this.settingsTrackerModeEntryTitle = settingsTrackerModeEntryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the entry root rather than parent; if
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.settings_tracker_mode_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeEntryBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break skips the constructor and falls through to the exception, with
    // id still set to the lookup that failed.
    missingId: {
      id = R.id.settings_tracker_mode_entry_avatar;
      ImageView settingsTrackerModeEntryAvatar = rootView.findViewById(id);
      if (settingsTrackerModeEntryAvatar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; this is checked only
      // after the avatar lookup succeeds.
      ConstraintLayout settingsTrackerModeEntryContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_mode_entry_subtitle;
      TextView settingsTrackerModeEntrySubtitle = rootView.findViewById(id);
      if (settingsTrackerModeEntrySubtitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_entry_title;
      TextView settingsTrackerModeEntryTitle = rootView.findViewById(id);
      if (settingsTrackerModeEntryTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeEntryBinding((ConstraintLayout) rootView,
          settingsTrackerModeEntryAvatar, settingsTrackerModeEntryContainer,
          settingsTrackerModeEntrySubtitle, settingsTrackerModeEntryTitle);
    }
    // Builds the message from the full resource name of the failing ID; a missing subtitle, for
    // example, gives one ending in id/settings_tracker_mode_entry_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
