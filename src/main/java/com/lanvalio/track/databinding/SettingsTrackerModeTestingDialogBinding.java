/*
 * Binds the settings_tracker_mode_testing_dialog layout: an avatar image, a text input with its
 * wrapper layout, and title, cancel and change texts under a LinearLayout root. The inflate
 * methods create the tree and call bind, which checks the six children in a fixed order. It throws
 * a NullPointerException for the first one absent, so callers get either a complete binding or an
 * exception.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

/**
 * This file originated from:
 * bind layout/settings_tracker_mode_testing_dialog.xml
 */
public final class SettingsTrackerModeTestingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView settingsTrackerCurrentAvatar;

  @NonNull
  public final TextInputEditText settingsTrackerModeTesting;

  @NonNull
  public final TextView settingsTrackerModeTestingDialogCancel;

  @NonNull
  public final TextView settingsTrackerModeTestingDialogChange;

  @NonNull
  public final TextView settingsTrackerModeTestingDialogTitle;

  @NonNull
  public final TextInputLayout settingsTrackerModeTestingWrapper;

  private SettingsTrackerModeTestingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView settingsTrackerCurrentAvatar,
      @NonNull TextInputEditText settingsTrackerModeTesting,
      @NonNull TextView settingsTrackerModeTestingDialogCancel,
      @NonNull TextView settingsTrackerModeTestingDialogChange,
      @NonNull TextView settingsTrackerModeTestingDialogTitle,
      @NonNull TextInputLayout settingsTrackerModeTestingWrapper) {
    this.rootView = rootView;
    this.settingsTrackerCurrentAvatar = settingsTrackerCurrentAvatar;
    this.settingsTrackerModeTesting = settingsTrackerModeTesting;
    this.settingsTrackerModeTestingDialogCancel = settingsTrackerModeTestingDialogCancel;
    this.settingsTrackerModeTestingDialogChange = settingsTrackerModeTestingDialogChange;
    this.settingsTrackerModeTestingDialogTitle = settingsTrackerModeTestingDialogTitle;
    this.settingsTrackerModeTestingWrapper = settingsTrackerModeTestingWrapper;
  }

  @Override

  public LinearLayout getRoot() {
    return rootView;
  }


  public static  SettingsTrackerModeTestingDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }


  /**
   * attachToParent set to true with a null parent throws from addView. Passing parent with false
   * lets the inflater read layout params from it without adding the view twice.
   */
  public static  SettingsTrackerModeTestingDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_mode_testing_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  /**
   * Lookups run in this order: avatar, input, cancel, change, title, wrapper. If both the cancel
   * and title views were missing, only the cancel id would be reported, since the first null
   * breaks out at once.
   */
  public static  SettingsTrackerModeTestingDialogBinding bind(View rootView) {
    int id;
    missingId: {
      // This id name is also looked up by SettingsTrackerNameDialogBinding. findViewById searches
      // only this root and its descendants, so each binding finds the avatar in its own tree.
      id = R.id.settings_tracker_current_avatar;
      ImageView settingsTrackerCurrentAvatar = rootView.findViewById(id);
      if (settingsTrackerCurrentAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing;
      TextInputEditText settingsTrackerModeTesting = rootView.findViewById(id);
      if (settingsTrackerModeTesting == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing_dialog_cancel;
      TextView settingsTrackerModeTestingDialogCancel = rootView.findViewById(id);
      if (settingsTrackerModeTestingDialogCancel == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing_dialog_change;
      TextView settingsTrackerModeTestingDialogChange = rootView.findViewById(id);
      if (settingsTrackerModeTestingDialogChange == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing_dialog_title;
      TextView settingsTrackerModeTestingDialogTitle = rootView.findViewById(id);
      if (settingsTrackerModeTestingDialogTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing_wrapper;
      // The wrapper and the input inside it are separate fields, so callers can reach the outer
      // layout and the edit text directly.
      TextInputLayout settingsTrackerModeTestingWrapper = rootView.findViewById(id);
      if (settingsTrackerModeTestingWrapper == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root that is not a LinearLayout
      // therefore fails with ClassCastException after all six lookups succeed.
      return new SettingsTrackerModeTestingDialogBinding((LinearLayout) rootView,
          settingsTrackerCurrentAvatar, settingsTrackerModeTesting,
          settingsTrackerModeTestingDialogCancel, settingsTrackerModeTestingDialogChange,
          settingsTrackerModeTestingDialogTitle, settingsTrackerModeTestingWrapper);
    }
    // id still holds the value set just before the failed lookup, so getResourceName reports that
    // view's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
