/*
 * Binds settings_tracker_entry: a ConstraintLayout root with an icon image, a name text and a
 * status image. bind takes the root itself as settingsTrackerCurrentEntry and looks up the three
 * children by ID. It throws with the name of the first one missing. The inflate overloads feed a
 * freshly inflated tree into bind.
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

public final class SettingsTrackerEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView. bind assigns the cast root here instead of searching by ID.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerCurrentEntry;

  @NonNull
  public final ImageView settingsTrackerEntryIcon;

  @NonNull
  public final TextView settingsTrackerEntryName;

  @NonNull
  public final ImageView settingsTrackerEntryStatus;

  /**
   * Private, so holders are built only by bind, with all three children already checked for null.
   */
  private SettingsTrackerEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerCurrentEntry,
      @NonNull ImageView settingsTrackerEntryIcon, @NonNull TextView settingsTrackerEntryName,
      @NonNull ImageView settingsTrackerEntryStatus) {
    this.rootView = rootView;
    this.settingsTrackerCurrentEntry = settingsTrackerCurrentEntry;
    this.settingsTrackerEntryIcon = settingsTrackerEntryIcon;
    this.settingsTrackerEntryName = settingsTrackerEntryName;
    this.settingsTrackerEntryStatus = settingsTrackerEntryStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment. The caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only supplies layout params, and addView below
    // attaches when requested, throwing NullPointerException if the parent is null.
    View root = inflater.inflate(R.layout.settings_tracker_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each findViewById, so breaking out of this block leaves it holding the
    // missing child's ID. The icon is checked first, then the name, then the status.
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails with
      // ClassCastException before any child is searched for.
      ConstraintLayout settingsTrackerCurrentEntry = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_entry_icon;
      ImageView settingsTrackerEntryIcon = rootView.findViewById(id);
      if (settingsTrackerEntryIcon == null) {
        break missingId;
      }

      id = R.id.settings_tracker_entry_name;
      TextView settingsTrackerEntryName = rootView.findViewById(id);
      if (settingsTrackerEntryName == null) {
        break missingId;
      }

      id = R.id.settings_tracker_entry_status;
      ImageView settingsTrackerEntryStatus = rootView.findViewById(id);
      if (settingsTrackerEntryStatus == null) {
        break missingId;
      }

      return new SettingsTrackerEntryBinding((ConstraintLayout) rootView,
          settingsTrackerCurrentEntry, settingsTrackerEntryIcon, settingsTrackerEntryName,
          settingsTrackerEntryStatus);
    }
    // The exception message carries the resource name of the missing ID, for example ending in
    // id/settings_tracker_entry_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
