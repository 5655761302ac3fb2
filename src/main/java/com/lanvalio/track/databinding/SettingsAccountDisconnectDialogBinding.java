/*
 * Gives typed access to the account-disconnect dialog layout: a LinearLayout root with one
 * RelativeLayout and four TextViews, each held in a final field. The inflate overloads build the
 * tree and hand it to bind. bind looks up each child by id in a fixed order and either returns an
 * instance with every field filled or throws an exception naming the first id it could not find.
 * An instance only holds references and never changes the views.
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

import com.lanvalio.track.R;

public final class SettingsAccountDisconnectDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This view is found by id under the root, so the layout must contain a descendant with this id.
   * The findViewById search also checks the root itself.
   */
  @NonNull
  public final RelativeLayout settingsAccountDisconnectDialogAction;

  @NonNull
  public final TextView settingsAccountDisconnectDialogActionCancel;

  @NonNull
  public final TextView settingsAccountDisconnectDialogActionDisconnect;

  @NonNull
  public final TextView settingsAccountDisconnectDialogContent;

  @NonNull
  public final TextView settingsAccountDisconnectDialogTitle;

  private SettingsAccountDisconnectDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout settingsAccountDisconnectDialogAction,
      @NonNull TextView settingsAccountDisconnectDialogActionCancel,
      @NonNull TextView settingsAccountDisconnectDialogActionDisconnect,
      @NonNull TextView settingsAccountDisconnectDialogContent,
      @NonNull TextView settingsAccountDisconnectDialogTitle) {
    this.rootView = rootView;
    this.settingsAccountDisconnectDialogAction = settingsAccountDisconnectDialogAction;
    this.settingsAccountDisconnectDialogActionCancel = settingsAccountDisconnectDialogActionCancel;
    this.settingsAccountDisconnectDialogActionDisconnect = settingsAccountDisconnectDialogActionDisconnect;
    this.settingsAccountDisconnectDialogContent = settingsAccountDisconnectDialogContent;
    this.settingsAccountDisconnectDialogTitle = settingsAccountDisconnectDialogTitle;
  }

  /**
   * Returns the root as its concrete LinearLayout type, which narrows the plain View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAccountDisconnectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAccountDisconnectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and attaching happens explicitly below.
    // Because addView is called on it, parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_account_disconnect_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAccountDisconnectDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before calling findViewById, so a break leaves id set to the view
    // that is missing. For example, if the cancel text is absent, the break happens at that step
    // and the disconnect, content and title lookups never run.
    missingId: {
      id = R.id.settings_account_disconnect_dialog_action;
      // findViewById is generic, so the cast to the field type happens at this assignment. A view
      // with the right id but the wrong class throws ClassCastException instead of reaching the
      // error path.
      RelativeLayout settingsAccountDisconnectDialogAction = rootView.findViewById(id);
      if (settingsAccountDisconnectDialogAction == null) {
        break missingId;
      }

      id = R.id.settings_account_disconnect_dialog_action_cancel;
      TextView settingsAccountDisconnectDialogActionCancel = rootView.findViewById(id);
      if (settingsAccountDisconnectDialogActionCancel == null) {
        break missingId;
      }

      id = R.id.settings_account_disconnect_dialog_action_disconnect;
      TextView settingsAccountDisconnectDialogActionDisconnect = rootView.findViewById(id);
      if (settingsAccountDisconnectDialogActionDisconnect == null) {
        break missingId;
      }

      id = R.id.settings_account_disconnect_dialog_content;
      TextView settingsAccountDisconnectDialogContent = rootView.findViewById(id);
      if (settingsAccountDisconnectDialogContent == null) {
        break missingId;
      }

      id = R.id.settings_account_disconnect_dialog_title;
      TextView settingsAccountDisconnectDialogTitle = rootView.findViewById(id);
      if (settingsAccountDisconnectDialogTitle == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new SettingsAccountDisconnectDialogBinding((LinearLayout) rootView,
          settingsAccountDisconnectDialogAction, settingsAccountDisconnectDialogActionCancel,
          settingsAccountDisconnectDialogActionDisconnect, settingsAccountDisconnectDialogContent,
          settingsAccountDisconnectDialogTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the message. The
    // failure is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
