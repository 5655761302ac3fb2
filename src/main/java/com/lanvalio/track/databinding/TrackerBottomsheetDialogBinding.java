/*
 * Holds direct references to the views of the tracker_bottomsheet_dialog layout, so callers do not
 * have to look views up by id again and again. Both inflate overloads build the view tree and pass
 * its root to bind, and a caller that already has an inflated tree can call bind directly. bind
 * finds nine child views by id and passes them, with the root, to the private constructor. If any
 * required id is absent, binding stops with a NullPointerException that names that id, so a
 * returned instance always has every field set. The root view is exposed both through getRoot and
 * as the container field.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerBottomsheetDialogBinding implements ViewBinding {
  /**
   * This is the same object as trackerBottomsheetDialogContainer, and it is reached from outside
   * only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind never looks this view up by id; it assigns the root view itself, so this is identical to
   * what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout trackerBottomsheetDialogContainer;

  @NonNull
  public final TextView trackerBottomsheetDialogFooterBtnAccept;

  @NonNull
  public final ImageView trackerBottomsheetDialogFooterBtnAcceptChevron;

  @NonNull
  public final TextView trackerBottomsheetDialogFooterBtnCancel;

  @NonNull
  public final ImageView trackerBottomsheetDialogHelpAvatar;

  @NonNull
  public final ConstraintLayout trackerBottomsheetDialogHelpAvatarContainer;

  @NonNull
  public final ConstraintLayout trackerBottomsheetDialogHelpContainer;

  @NonNull
  public final TextView trackerBottomsheetDialogHelpText;

  @NonNull
  public final TextView trackerBottomsheetDialogHelpTitle;

  @NonNull
  public final Toolbar trackerBottomsheetDialogToolbar;

  /**
   * The constructor is private, so instances come only from bind after every view has been found;
   * it stores the references without checking them.
   */
  private TrackerBottomsheetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout trackerBottomsheetDialogContainer,
      @NonNull TextView trackerBottomsheetDialogFooterBtnAccept,
      @NonNull ImageView trackerBottomsheetDialogFooterBtnAcceptChevron,
      @NonNull TextView trackerBottomsheetDialogFooterBtnCancel,
      @NonNull ImageView trackerBottomsheetDialogHelpAvatar,
      @NonNull ConstraintLayout trackerBottomsheetDialogHelpAvatarContainer,
      @NonNull ConstraintLayout trackerBottomsheetDialogHelpContainer,
      @NonNull TextView trackerBottomsheetDialogHelpText,
      @NonNull TextView trackerBottomsheetDialogHelpTitle,
      @NonNull Toolbar trackerBottomsheetDialogToolbar) {
    this.rootView = rootView;
    this.trackerBottomsheetDialogContainer = trackerBottomsheetDialogContainer;
    this.trackerBottomsheetDialogFooterBtnAccept = trackerBottomsheetDialogFooterBtnAccept;
    this.trackerBottomsheetDialogFooterBtnAcceptChevron = trackerBottomsheetDialogFooterBtnAcceptChevron;
    this.trackerBottomsheetDialogFooterBtnCancel = trackerBottomsheetDialogFooterBtnCancel;
    this.trackerBottomsheetDialogHelpAvatar = trackerBottomsheetDialogHelpAvatar;
    this.trackerBottomsheetDialogHelpAvatarContainer = trackerBottomsheetDialogHelpAvatarContainer;
    this.trackerBottomsheetDialogHelpContainer = trackerBottomsheetDialogHelpContainer;
    this.trackerBottomsheetDialogHelpText = trackerBottomsheetDialogHelpText;
    this.trackerBottomsheetDialogHelpTitle = trackerBottomsheetDialogHelpTitle;
    this.trackerBottomsheetDialogToolbar = trackerBottomsheetDialogToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerBottomsheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the layout's root gets no layout parameters from a parent and is
    // left detached until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerBottomsheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater would return the parent
    // instead of the layout's root, and bind needs the root. The parent, when given, only supplies
    // layout parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.tracker_bottomsheet_dialog, parent, false);
    // If this is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerBottomsheetDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any id lookup and throws ClassCastException if the layout's root is
      // not a ConstraintLayout.
      ConstraintLayout trackerBottomsheetDialogContainer = (ConstraintLayout) rootView;

      // The lookups run in this fixed order, so when several ids are absent the error names the
      // earliest one. For example, if both tracker_bottomsheet_dialog_help_title and
      // tracker_bottomsheet_dialog_toolbar are missing, the message reports help_title.
      id = R.id.tracker_bottomsheet_dialog_footer_btn_accept;
      // findViewById searches the root and all of its descendants. The result is cast to the
      // declared type, so a view of another class under this id raises ClassCastException rather
      // than returning null.
      TextView trackerBottomsheetDialogFooterBtnAccept = rootView.findViewById(id);
      if (trackerBottomsheetDialogFooterBtnAccept == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_footer_btn_accept_chevron;
      ImageView trackerBottomsheetDialogFooterBtnAcceptChevron = rootView.findViewById(id);
      if (trackerBottomsheetDialogFooterBtnAcceptChevron == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_footer_btn_cancel;
      TextView trackerBottomsheetDialogFooterBtnCancel = rootView.findViewById(id);
      if (trackerBottomsheetDialogFooterBtnCancel == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_help_avatar;
      ImageView trackerBottomsheetDialogHelpAvatar = rootView.findViewById(id);
      if (trackerBottomsheetDialogHelpAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_help_avatar_container;
      ConstraintLayout trackerBottomsheetDialogHelpAvatarContainer = rootView.findViewById(id);
      if (trackerBottomsheetDialogHelpAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_help_container;
      ConstraintLayout trackerBottomsheetDialogHelpContainer = rootView.findViewById(id);
      if (trackerBottomsheetDialogHelpContainer == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_help_text;
      TextView trackerBottomsheetDialogHelpText = rootView.findViewById(id);
      if (trackerBottomsheetDialogHelpText == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_help_title;
      TextView trackerBottomsheetDialogHelpTitle = rootView.findViewById(id);
      if (trackerBottomsheetDialogHelpTitle == null) {
        break missingId;
      }

      id = R.id.tracker_bottomsheet_dialog_toolbar;
      Toolbar trackerBottomsheetDialogToolbar = rootView.findViewById(id);
      if (trackerBottomsheetDialogToolbar == null) {
        break missingId;
      }

      // This is reached only when all nine lookups have succeeded. rootView is cast again for the
      // private root field, so root and container hold the same object.
      return new TrackerBottomsheetDialogBinding((ConstraintLayout) rootView, trackerBottomsheetDialogContainer, trackerBottomsheetDialogFooterBtnAccept, trackerBottomsheetDialogFooterBtnAcceptChevron, trackerBottomsheetDialogFooterBtnCancel, trackerBottomsheetDialogHelpAvatar, trackerBottomsheetDialogHelpAvatarContainer, trackerBottomsheetDialogHelpContainer, trackerBottomsheetDialogHelpText, trackerBottomsheetDialogHelpTitle, trackerBottomsheetDialogToolbar);
    }
    // Control gets here only through a break, so id still holds the id of the first missing view.
    // getResourceName turns that id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
