/*
 * Binds the five required children of the map_bottomsheet_downlink_dialog layout, whose root is a
 * LinearLayout, to public final fields: an action row, its cancel and confirm texts, and the
 * content and title texts. inflate inflates the layout detached, adds it to the parent when asked
 * and passes the root to bind. bind resolves each id in turn and throws NullPointerException
 * naming the first id it cannot find. No field here aliases the root; the root is reachable only
 * through getRoot.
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

public final class MapBottomsheetDownlinkDialogBinding implements ViewBinding {
  /**
   * Root of the inflated layout; it has no public field and is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout mapBottomsheetDownlinkDialogAction;

  @NonNull
  public final TextView mapBottomsheetDownlinkDialogActionCancel;

  @NonNull
  public final TextView mapBottomsheetDownlinkDialogActionConfirm;

  @NonNull
  public final TextView mapBottomsheetDownlinkDialogContent;

  @NonNull
  public final TextView mapBottomsheetDownlinkDialogTitle;

  /**
   * Private: instances come only from bind, after every lookup has succeeded.
   */
  private MapBottomsheetDownlinkDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout mapBottomsheetDownlinkDialogAction,
      @NonNull TextView mapBottomsheetDownlinkDialogActionCancel,
      @NonNull TextView mapBottomsheetDownlinkDialogActionConfirm,
      @NonNull TextView mapBottomsheetDownlinkDialogContent,
      @NonNull TextView mapBottomsheetDownlinkDialogTitle) {
    this.rootView = rootView;
    this.mapBottomsheetDownlinkDialogAction = mapBottomsheetDownlinkDialogAction;
    this.mapBottomsheetDownlinkDialogActionCancel = mapBottomsheetDownlinkDialogActionCancel;
    this.mapBottomsheetDownlinkDialogActionConfirm = mapBottomsheetDownlinkDialogActionConfirm;
    this.mapBottomsheetDownlinkDialogContent = mapBottomsheetDownlinkDialogContent;
    this.mapBottomsheetDownlinkDialogTitle = mapBottomsheetDownlinkDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetDownlinkDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root stays unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetDownlinkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the value returned is the layout root, which bind requires.
    View root = inflater.inflate(R.layout.map_bottomsheet_downlink_dialog, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetDownlinkDialogBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check skips the return and falls through to the throw, with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.map_bottomsheet_downlink_dialog_action;
      RelativeLayout mapBottomsheetDownlinkDialogAction = rootView.findViewById(id);
      if (mapBottomsheetDownlinkDialogAction == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_downlink_dialog_action_cancel;
      TextView mapBottomsheetDownlinkDialogActionCancel = rootView.findViewById(id);
      if (mapBottomsheetDownlinkDialogActionCancel == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_downlink_dialog_action_confirm;
      TextView mapBottomsheetDownlinkDialogActionConfirm = rootView.findViewById(id);
      if (mapBottomsheetDownlinkDialogActionConfirm == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_downlink_dialog_content;
      TextView mapBottomsheetDownlinkDialogContent = rootView.findViewById(id);
      if (mapBottomsheetDownlinkDialogContent == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_downlink_dialog_title;
      TextView mapBottomsheetDownlinkDialogTitle = rootView.findViewById(id);
      if (mapBottomsheetDownlinkDialogTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all five lookups have passed.
      return new MapBottomsheetDownlinkDialogBinding((LinearLayout) rootView,
          mapBottomsheetDownlinkDialogAction, mapBottomsheetDownlinkDialogActionCancel,
          mapBottomsheetDownlinkDialogActionConfirm, mapBottomsheetDownlinkDialogContent,
          mapBottomsheetDownlinkDialogTitle);
    }
    // For example, if only the title view is missing, id is still
    // R.id.map_bottomsheet_downlink_dialog_title, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
