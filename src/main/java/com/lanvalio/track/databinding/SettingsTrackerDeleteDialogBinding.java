/*
 * Binds the settings_tracker_delete_dialog layout, whose LinearLayout root holds a title, content
 * text, a password edit text with its TextInputLayout wrapper, and action views for cancel and
 * delete. Either inflate overload creates the tree and passes its root to bind. bind resolves all
 * seven children by ID and throws with the resource name of the first one it cannot find. Unlike
 * layouts whose root doubles as a public field, this root is reachable only through getRoot.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class SettingsTrackerDeleteDialogBinding implements ViewBinding {
  /**
   * The cast root from bind; every other field is a descendant (or the root) found by
   * findViewById.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout settingsTrackerRemoveDialogAction;

  @NonNull
  public final TextView settingsTrackerRemoveDialogActionCancel;

  @NonNull
  public final TextView settingsTrackerRemoveDialogActionDelete;

  @NonNull
  public final TextView settingsTrackerRemoveDialogContent;

  /**
   * The edit text and its wrapper are two separate lookups, and bind fails if either ID is absent
   * from the layout.
   */
  @NonNull
  public final TextInputEditText settingsTrackerRemoveDialogPassword;

  @NonNull
  public final TextInputLayout settingsTrackerRemoveDialogPasswordWrapper;

  @NonNull
  public final TextView settingsTrackerRemoveDialogTitle;

  /**
   * Private, so instances come only from bind, after all seven lookups have returned non-null
   * views.
   */
  private SettingsTrackerDeleteDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout settingsTrackerRemoveDialogAction,
      @NonNull TextView settingsTrackerRemoveDialogActionCancel,
      @NonNull TextView settingsTrackerRemoveDialogActionDelete,
      @NonNull TextView settingsTrackerRemoveDialogContent,
      @NonNull TextInputEditText settingsTrackerRemoveDialogPassword,
      @NonNull TextInputLayout settingsTrackerRemoveDialogPasswordWrapper,
      @NonNull TextView settingsTrackerRemoveDialogTitle) {
    this.rootView = rootView;
    this.settingsTrackerRemoveDialogAction = settingsTrackerRemoveDialogAction;
    this.settingsTrackerRemoveDialogActionCancel = settingsTrackerRemoveDialogActionCancel;
    this.settingsTrackerRemoveDialogActionDelete = settingsTrackerRemoveDialogActionDelete;
    this.settingsTrackerRemoveDialogContent = settingsTrackerRemoveDialogContent;
    this.settingsTrackerRemoveDialogPassword = settingsTrackerRemoveDialogPassword;
    this.settingsTrackerRemoveDialogPasswordWrapper = settingsTrackerRemoveDialogPasswordWrapper;
    this.settingsTrackerRemoveDialogTitle = settingsTrackerRemoveDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerDeleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment. The caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerDeleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens through addView below, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.settings_tracker_delete_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerDeleteDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so each break leaves it naming the view just found missing.
    // Lookups run in field order, so if both the content and title views are absent, the content
    // ID is reported because it is checked first.
    missingId: {
      id = R.id.settings_tracker_remove_dialog_action;
      RelativeLayout settingsTrackerRemoveDialogAction = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogAction == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_action_cancel;
      TextView settingsTrackerRemoveDialogActionCancel = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogActionCancel == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_action_delete;
      TextView settingsTrackerRemoveDialogActionDelete = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogActionDelete == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_content;
      TextView settingsTrackerRemoveDialogContent = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogContent == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_password;
      // findViewById's result is assigned to TextInputEditText, so a different view type under
      // this ID fails with ClassCastException rather than the missing-view exception.
      TextInputEditText settingsTrackerRemoveDialogPassword = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogPassword == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_password_wrapper;
      TextInputLayout settingsTrackerRemoveDialogPasswordWrapper = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogPasswordWrapper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_remove_dialog_title;
      TextView settingsTrackerRemoveDialogTitle = rootView.findViewById(id);
      if (settingsTrackerRemoveDialogTitle == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root that is not a LinearLayout
      // passes all seven lookups and then throws ClassCastException here.
      return new SettingsTrackerDeleteDialogBinding((LinearLayout) rootView,
          settingsTrackerRemoveDialogAction, settingsTrackerRemoveDialogActionCancel,
          settingsTrackerRemoveDialogActionDelete, settingsTrackerRemoveDialogContent,
          settingsTrackerRemoveDialogPassword, settingsTrackerRemoveDialogPasswordWrapper,
          settingsTrackerRemoveDialogTitle);
    }
    // Converts the failing numeric ID into its resource name so the exception message identifies
    // the layout entry, e.g. ending in id/settings_tracker_remove_dialog_title if the title is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
