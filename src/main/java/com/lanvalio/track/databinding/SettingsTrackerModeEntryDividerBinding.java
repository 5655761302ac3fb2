/*
 * Wraps the settings_tracker_mode_entry_divider layout, whose root is a single plain View with no
 * children to look up. bind does no ID lookups: it stores the given root both as rootView and as
 * settingsTrackerModeEntryDivider, so both fields always refer to the same view.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerModeEntryDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View settingsTrackerModeEntryDivider;

  private SettingsTrackerModeEntryDividerBinding(@NonNull View rootView,
      @NonNull View settingsTrackerModeEntryDivider) {
    this.rootView = rootView;
    this.settingsTrackerModeEntryDivider = settingsTrackerModeEntryDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerModeEntryDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerModeEntryDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the divider itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_tracker_mode_entry_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerModeEntryDividerBinding bind(@NonNull View rootView) {
    // A null root is the only failure bind can report, and the exception message is just the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SettingsTrackerModeEntryDividerBinding(rootView, rootView);
  }
}
