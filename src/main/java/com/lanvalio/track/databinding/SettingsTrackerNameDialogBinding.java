/*
 * Binds the settings_tracker_name_dialog layout: an avatar image, a text input inside a wrapper
 * layout, and title, cancel and rename texts under a LinearLayout root. The inflate methods
 * produce the tree and pass it to bind. bind looks up all six children by id in turn and returns a
 * binding only when every one exists; otherwise it throws a NullPointerException naming the first
 * missing id.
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
 * bind layout/settings_tracker_name_dialog.xml
 */
public final class SettingsTrackerNameDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through an id name also used by SettingsTrackerModeTestingDialogBinding. Each binding
   * searches only its own root, so the shared name does not mix up the two dialogs.
   */
  @NonNull
  public final ImageView settingsTrackerCurrentAvatar;

  @NonNull
  public final TextInputEditText settingsTrackerName;

  @NonNull
  public final TextView settingsTrackerNameDialogCancel;

  @NonNull
  public final TextView settingsTrackerNameDialogRename;

  @NonNull
  public final TextView settingsTrackerNameDialogTitle;

  @NonNull
  public final TextInputLayout settingsTrackerNameWrapper;

  private SettingsTrackerNameDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView settingsTrackerCurrentAvatar,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull TextView settingsTrackerNameDialogCancel,
      @NonNull TextView settingsTrackerNameDialogRename,
      @NonNull TextView settingsTrackerNameDialogTitle,
      @NonNull TextInputLayout settingsTrackerNameWrapper) {
    this.rootView = rootView;
    this.settingsTrackerCurrentAvatar = settingsTrackerCurrentAvatar;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameDialogCancel = settingsTrackerNameDialogCancel;
    this.settingsTrackerNameDialogRename = settingsTrackerNameDialogRename;
    this.settingsTrackerNameDialogTitle = settingsTrackerNameDialogTitle;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
  }

  @Override

  public LinearLayout getRoot() {
    return rootView;
  }


  /**
   * Delegates with a null parent and no attaching, so the returned root has no parent layout
   * params until the caller adds it somewhere.
   */
  public static  SettingsTrackerNameDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }


  /**
   * The inflater is always told not to attach, so the root is added at most once, here. This
   * requires a non-null parent whenever attachToParent is true.
   */
  public static  SettingsTrackerNameDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_name_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  /**
   * A labelled block serves as a single exit for all failed lookups. Each null check breaks to the
   * shared error code with id still set to the view that was not found.
   */
  public static  SettingsTrackerNameDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.settings_tracker_current_avatar;
      ImageView settingsTrackerCurrentAvatar = rootView.findViewById(id);
      if (settingsTrackerCurrentAvatar == null) {
        break missingId;
      }

      // The edit text and its wrapper are looked up separately by their own ids, so a layout
      // missing either one fails at that step.
      id = R.id.settings_tracker_name;
      TextInputEditText settingsTrackerName = rootView.findViewById(id);
      if (settingsTrackerName == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_dialog_cancel;
      TextView settingsTrackerNameDialogCancel = rootView.findViewById(id);
      if (settingsTrackerNameDialogCancel == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_dialog_rename;
      TextView settingsTrackerNameDialogRename = rootView.findViewById(id);
      if (settingsTrackerNameDialogRename == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_dialog_title;
      TextView settingsTrackerNameDialogTitle = rootView.findViewById(id);
      if (settingsTrackerNameDialogTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_wrapper;
      TextInputLayout settingsTrackerNameWrapper = rootView.findViewById(id);
      if (settingsTrackerNameWrapper == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only after all lookups pass. A root of another type
      // throws ClassCastException here instead of the missing-view exception.
      return new SettingsTrackerNameDialogBinding((LinearLayout) rootView,
          settingsTrackerCurrentAvatar, settingsTrackerName, settingsTrackerNameDialogCancel,
          settingsTrackerNameDialogRename, settingsTrackerNameDialogTitle,
          settingsTrackerNameWrapper);
    }
    // getResourceName turns the stored id into a package:id/name string, so the message shows, for
    // example, the name of settings_tracker_name_dialog_rename when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
