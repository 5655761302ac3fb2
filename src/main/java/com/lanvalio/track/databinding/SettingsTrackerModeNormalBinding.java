/*
 * Holds the views of the settings_tracker_mode_normal layout in typed final fields: an avatar
 * image, title and description texts, and the root container. Both inflate methods build the view
 * tree and hand it to bind, which looks up each child by id and throws a NullPointerException
 * naming the first id it cannot find.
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
 * bind layout/settings_tracker_mode_normal.xml
 */
public final class SettingsTrackerModeNormalBinding implements ViewBinding {
  /**
   * Same object as settingsTrackerModeNormalContainer, because bind passes the one cast root view
   * for both.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView settingsTrackerModeNormalAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerModeNormalContainer;

  @NonNull
  public final TextView settingsTrackerModeNormalDescription;

  @NonNull
  public final TextView settingsTrackerModeNormalTitle;

  private SettingsTrackerModeNormalBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView settingsTrackerModeNormalAvatar,
      @NonNull PercentRelativeLayout settingsTrackerModeNormalContainer,
      @NonNull TextView settingsTrackerModeNormalDescription,
      @NonNull TextView settingsTrackerModeNormalTitle) {
    this.rootView = rootView;
    this.settingsTrackerModeNormalAvatar = settingsTrackerModeNormalAvatar;
    this.settingsTrackerModeNormalContainer = settingsTrackerModeNormalContainer;
    this.settingsTrackerModeNormalDescription = settingsTrackerModeNormalDescription;
    this.settingsTrackerModeNormalTitle = settingsTrackerModeNormalTitle;
  }

  @Override

  public PercentRelativeLayout getRoot() {
    return rootView;
  }


  public static  SettingsTrackerModeNormalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }


  /**
   * A true attachToParent needs a non-null parent, since addView is called on it. The parent is
   * still given to the inflater with false, so it only supplies layout params, and attaching
   * happens before bind.
   */
  public static  SettingsTrackerModeNormalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_mode_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  /**
   * Each lookup sets id before searching, so breaking out of the labelled block leaves id at the
   * missing view. For example, a layout without the title ends the message with that id's resource
   * name, in package:id/name form.
   */
  public static  SettingsTrackerModeNormalBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.settings_tracker_mode_normal_avatar;
      ImageView settingsTrackerModeNormalAvatar = rootView.findViewById(id);
      if (settingsTrackerModeNormalAvatar == null) {
        break missingId;
      }

      // The container is the root itself, not a looked-up child. If the root is another view type,
      // this cast throws ClassCastException rather than the missing-view error.
      PercentRelativeLayout settingsTrackerModeNormalContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_mode_normal_description;
      TextView settingsTrackerModeNormalDescription = rootView.findViewById(id);
      if (settingsTrackerModeNormalDescription == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_normal_title;
      TextView settingsTrackerModeNormalTitle = rootView.findViewById(id);
      if (settingsTrackerModeNormalTitle == null) {
        break missingId;
      }

      return new SettingsTrackerModeNormalBinding((PercentRelativeLayout) rootView,
          settingsTrackerModeNormalAvatar, settingsTrackerModeNormalContainer,
          settingsTrackerModeNormalDescription, settingsTrackerModeNormalTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
