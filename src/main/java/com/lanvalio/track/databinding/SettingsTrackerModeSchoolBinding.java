/*
 * Holds the views of the settings_tracker_mode_school layout as typed final fields: avatar, title,
 * description and the root container. The inflate methods create the layout and pass its root to
 * bind, which resolves every child by id. Callers then read the views from the fields or from
 * getRoot.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * This file originated from:
 * bind layout/settings_tracker_mode_school.xml
 */
public final class SettingsTrackerModeSchoolBinding implements ViewBinding {
  /**
   * Shares its object with settingsTrackerModeSchoolContainer, since bind hands the one cast root
   * view to both parameters.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeSchoolAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerModeSchoolContainer;

  @NonNull
  public final TextView settingsTrackerModeSchoolDescription;

  @NonNull
  public final TextView settingsTrackerModeSchoolTitle;

  private SettingsTrackerModeSchoolBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView settingsTrackerModeSchoolAvatar,
      @NonNull PercentRelativeLayout settingsTrackerModeSchoolContainer,
      @NonNull TextView settingsTrackerModeSchoolDescription,
      @NonNull TextView settingsTrackerModeSchoolTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeSchoolAvatar = settingsTrackerModeSchoolAvatar;
    this.settingsTrackerModeSchoolContainer = settingsTrackerModeSchoolContainer;
    this.settingsTrackerModeSchoolDescription = settingsTrackerModeSchoolDescription;
    this.settingsTrackerModeSchoolTitle = settingsTrackerModeSchoolTitle;
  }

  @Override

  public PercentRelativeLayout getRoot() {
    return rootView;
  }


  /**
   * Inflates with no parent, so the root is neither attached nor given parent layout params. The
   * caller must add it to a hierarchy itself.
   */
  public static  SettingsTrackerModeSchoolBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }


  public static  SettingsTrackerModeSchoolBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the root. Any attaching is done by the
    // addView call below, which fails if parent is null.
    View root = inflater.inflate(R.layout.settings_tracker_mode_school, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  public static  SettingsTrackerModeSchoolBinding bind(View rootView) {
    int id;
    // The id variable always holds the id last searched for. When a lookup returns null, the code
    // after this block turns that id into a resource name for the exception message.
    missingId: {
      id = R.id.settings_tracker_mode_school_avatar;
      ImageView settingsTrackerModeSchoolAvatar = rootView.findViewById(id);
      if (settingsTrackerModeSchoolAvatar == null) {
        break missingId;
      }

      // Cast rather than found by id, so the container never triggers the missing-view path. A
      // root of another type fails here with ClassCastException.
      PercentRelativeLayout settingsTrackerModeSchoolContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_school_description;
      TextView settingsTrackerModeSchoolDescription = rootView.findViewById(id);
      if (settingsTrackerModeSchoolDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_school_title;
      TextView settingsTrackerModeSchoolTitle = rootView.findViewById(id);
      if (settingsTrackerModeSchoolTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeSchoolBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeSchoolAvatar, settingsTrackerModeSchoolContainer,
          settingsTrackerModeSchoolDescription, settingsTrackerModeSchoolTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
