/*
 * Binds the views of the map_bottomsheet_lost_mode_hint layout to public final fields. That layout
 * is a ConstraintLayout holding accept and cancel texts, a constraint Group over the buttons, and
 * a help container with an avatar and text. inflate creates the layout detached, optionally adds
 * it to the parent and calls bind; bind can also wrap a view that already exists. bind resolves
 * six children by id in order, takes the outer container from the root itself, and throws
 * NullPointerException naming the first missing id.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetLostModeHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mapBottomsheetLostModeHintBtnAccept;

  @NonNull
  public final TextView mapBottomsheetLostModeHintBtnCancel;

  /**
   * A ConstraintLayout Group is a helper, not a parent of the buttons. Changing its visibility
   * applies to each view it references.
   */
  @NonNull
  public final Group mapBottomsheetLostModeHintButtonsGroup;

  /**
   * Same object as rootView; bind fills it by casting the root, not by lookup.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetLostModeHintContainer;

  @NonNull
  public final ImageView mapBottomsheetLostModeHintHelpAvatar;

  /**
   * A nested ConstraintLayout found by id, distinct from the root container.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetLostModeHintHelpContainer;

  @NonNull
  public final TextView mapBottomsheetLostModeHintHelpText;

  private MapBottomsheetLostModeHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mapBottomsheetLostModeHintBtnAccept,
      @NonNull TextView mapBottomsheetLostModeHintBtnCancel,
      @NonNull Group mapBottomsheetLostModeHintButtonsGroup,
      @NonNull ConstraintLayout mapBottomsheetLostModeHintContainer,
      @NonNull ImageView mapBottomsheetLostModeHintHelpAvatar,
      @NonNull ConstraintLayout mapBottomsheetLostModeHintHelpContainer,
      @NonNull TextView mapBottomsheetLostModeHintHelpText) {
    this.rootView = rootView;
    this.mapBottomsheetLostModeHintBtnAccept = mapBottomsheetLostModeHintBtnAccept;
    this.mapBottomsheetLostModeHintBtnCancel = mapBottomsheetLostModeHintBtnCancel;
    this.mapBottomsheetLostModeHintButtonsGroup = mapBottomsheetLostModeHintButtonsGroup;
    this.mapBottomsheetLostModeHintContainer = mapBottomsheetLostModeHintContainer;
    this.mapBottomsheetLostModeHintHelpAvatar = mapBottomsheetLostModeHintHelpAvatar;
    this.mapBottomsheetLostModeHintHelpContainer = mapBottomsheetLostModeHintHelpContainer;
    this.mapBottomsheetLostModeHintHelpText = mapBottomsheetLostModeHintHelpText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetLostModeHintBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the result is unattached, and the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetLostModeHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout root, not the parent.
    View root = inflater.inflate(R.layout.map_bottomsheet_lost_mode_hint, parent, false);
    // parent must be non-null here, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetLostModeHintBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw below. Only when all six lookups succeed is the
    // return inside the block reached.
    missingId: {
      id = R.id.map_bottomsheet_lost_mode_hint_btn_accept;
      TextView mapBottomsheetLostModeHintBtnAccept = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintBtnAccept == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_lost_mode_hint_btn_cancel;
      TextView mapBottomsheetLostModeHintBtnCancel = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintBtnCancel == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_lost_mode_hint_buttons_group;
      // Group is a View subclass, so findViewById returns it like any child. A missing Group fails
      // binding just as a missing visible view does.
      Group mapBottomsheetLostModeHintButtonsGroup = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintButtonsGroup == null) {
        break missingId;
      }

      // The root cast comes after the first three lookups. A root that is not a ConstraintLayout
      // but contains those ids fails here with ClassCastException.
      ConstraintLayout mapBottomsheetLostModeHintContainer = (ConstraintLayout) rootView;

      id = R.id.map_bottomsheet_lost_mode_hint_help_avatar;
      ImageView mapBottomsheetLostModeHintHelpAvatar = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintHelpAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_lost_mode_hint_help_container;
      ConstraintLayout mapBottomsheetLostModeHintHelpContainer = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintHelpContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_lost_mode_hint_help_text;
      TextView mapBottomsheetLostModeHintHelpText = rootView.findViewById(id);
      if (mapBottomsheetLostModeHintHelpText == null) {
        break missingId;
      }

      return new MapBottomsheetLostModeHintBinding((ConstraintLayout) rootView,
          mapBottomsheetLostModeHintBtnAccept, mapBottomsheetLostModeHintBtnCancel,
          mapBottomsheetLostModeHintButtonsGroup, mapBottomsheetLostModeHintContainer,
          mapBottomsheetLostModeHintHelpAvatar, mapBottomsheetLostModeHintHelpContainer,
          mapBottomsheetLostModeHintHelpText);
    }
    // id holds the first lookup that returned null, and its resource name is put into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
