/*
 * Binds a ConstraintLayout-rooted layout to typed fields: the root plus nine views found by id,
 * among them text views, an image view, nested containers and two guidelines. Both inflate
 * overloads end in bind, which looks up each view, and the private constructor only stores what
 * bind found. A binding therefore exists only when every required view is present. A missing view
 * makes bind throw a NullPointerException naming its resource rather than return a partly filled
 * object.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetBluetoothConnectBtn;

  /**
   * Not looked up by id. bind casts the root itself, so this field and getRoot return the same
   * view.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetBluetoothContainer;

  @NonNull
  public final FrameLayout settingsTrackerAddBottomsheetBluetoothFooterContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetBluetoothHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetBluetoothHeaderTitle;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetBluetoothIllustratorAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetBluetoothIllustratorContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetBluetoothMessage;

  /**
   * A Guideline draws nothing, yet it is required like any other view here, so removing it from
   * the layout makes bind fail.
   */
  @NonNull
  public final Guideline settingsTrackerAddBottomsheetGuideBottom;

  @NonNull
  public final Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private SettingsTrackerAddBottomsheetBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingsTrackerAddBottomsheetBluetoothConnectBtn,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetBluetoothContainer,
      @NonNull FrameLayout settingsTrackerAddBottomsheetBluetoothFooterContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetBluetoothHeader,
      @NonNull TextView settingsTrackerAddBottomsheetBluetoothHeaderTitle,
      @NonNull ImageView settingsTrackerAddBottomsheetBluetoothIllustratorAvatar,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetBluetoothIllustratorContainer,
      @NonNull TextView settingsTrackerAddBottomsheetBluetoothMessage,
      @NonNull Guideline settingsTrackerAddBottomsheetGuideBottom,
      @NonNull Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetBluetoothConnectBtn = settingsTrackerAddBottomsheetBluetoothConnectBtn;
    this.settingsTrackerAddBottomsheetBluetoothContainer = settingsTrackerAddBottomsheetBluetoothContainer;
    this.settingsTrackerAddBottomsheetBluetoothFooterContainer = settingsTrackerAddBottomsheetBluetoothFooterContainer;
    this.settingsTrackerAddBottomsheetBluetoothHeader = settingsTrackerAddBottomsheetBluetoothHeader;
    this.settingsTrackerAddBottomsheetBluetoothHeaderTitle = settingsTrackerAddBottomsheetBluetoothHeaderTitle;
    this.settingsTrackerAddBottomsheetBluetoothIllustratorAvatar = settingsTrackerAddBottomsheetBluetoothIllustratorAvatar;
    this.settingsTrackerAddBottomsheetBluetoothIllustratorContainer = settingsTrackerAddBottomsheetBluetoothIllustratorContainer;
    this.settingsTrackerAddBottomsheetBluetoothMessage = settingsTrackerAddBottomsheetBluetoothMessage;
    this.settingsTrackerAddBottomsheetGuideBottom = settingsTrackerAddBottomsheetGuideBottom;
    this.settingsTrackerAddBottomsheetHeaderInnerGuideTop = settingsTrackerAddBottomsheetHeaderInnerGuideTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetBluetoothBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself, so bind sees either a detached root or one just
   * added by addView. attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetBluetoothBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetBluetoothBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup that returns null leaves the block early, with id still set to the view that
    // failed. Only when all nine lookups succeed does the return inside the block run, so the code
    // after the block is reached only for a missing view.
    missingId: {
      id = R.id.settings_tracker_add_bottomsheet_bluetooth_connect_btn;
      // findViewById searches the root and its descendants, so these views may sit at any depth. A
      // view that has the id but is of another class fails with ClassCastException rather than
      // with the message below.
      TextView settingsTrackerAddBottomsheetBluetoothConnectBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothConnectBtn == null) {
        break missingId;
      }

      // This cast runs after the first lookup. A root that is not a ConstraintLayout is therefore
      // reported only if the connect button was found; otherwise the missing-view error comes
      // first.
      ConstraintLayout settingsTrackerAddBottomsheetBluetoothContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_footer_container;
      FrameLayout settingsTrackerAddBottomsheetBluetoothFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_header;
      ConstraintLayout settingsTrackerAddBottomsheetBluetoothHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_header_title;
      TextView settingsTrackerAddBottomsheetBluetoothHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_illustrator_avatar;
      ImageView settingsTrackerAddBottomsheetBluetoothIllustratorAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothIllustratorAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_illustrator_container;
      ConstraintLayout settingsTrackerAddBottomsheetBluetoothIllustratorContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothIllustratorContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_bluetooth_message;
      TextView settingsTrackerAddBottomsheetBluetoothMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetBluetoothMessage == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_guide_bottom;
      Guideline settingsTrackerAddBottomsheetGuideBottom = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetGuideBottom == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_header_inner_guide_top;
      Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetHeaderInnerGuideTop == null) {
        break missingId;
      }

      return new SettingsTrackerAddBottomsheetBluetoothBinding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetBluetoothConnectBtn, settingsTrackerAddBottomsheetBluetoothContainer,
          settingsTrackerAddBottomsheetBluetoothFooterContainer, settingsTrackerAddBottomsheetBluetoothHeader,
          settingsTrackerAddBottomsheetBluetoothHeaderTitle, settingsTrackerAddBottomsheetBluetoothIllustratorAvatar,
          settingsTrackerAddBottomsheetBluetoothIllustratorContainer,
          settingsTrackerAddBottomsheetBluetoothMessage, settingsTrackerAddBottomsheetGuideBottom,
          settingsTrackerAddBottomsheetHeaderInnerGuideTop);
    }
    // getResourceName turns the numeric id into its package:type/entry form. For example, if only
    // the header title is absent, the first three lookups pass, id holds header_title's id, and
    // the message ends in :id/settings_tracker_add_bottomsheet_bluetooth_header_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
