/*
 * Binds the settings_tracker_toolbar layout, a RelativeLayout root with a close button and an
 * ImageView found by ID, into one immutable object. It is either inflated standalone or bound from
 * an included toolbar view, as SettingsTrackerUpdateBinding does with its toolbar container. bind
 * checks the two looked-up children in order and throws with the resource name of the first
 * missing ID.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as PercentRelativeLayout, so the layout must declare that class for this ID; the generic
   * lookup casts to it at the assignment.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerToolbarBtnClose;

  @NonNull
  public final ImageView settingsTrackerToolbarBtnCloseAvatar;

  /**
   * The same object as rootView, not looked up by ID.
   */
  @NonNull
  public final RelativeLayout settingsTrackerToolbarContainer;

  private SettingsTrackerToolbarBinding(@NonNull RelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerToolbarBtnClose,
      @NonNull ImageView settingsTrackerToolbarBtnCloseAvatar,
      @NonNull RelativeLayout settingsTrackerToolbarContainer) {
    this.rootView = rootView;
    this.settingsTrackerToolbarBtnClose = settingsTrackerToolbarBtnClose;
    this.settingsTrackerToolbarBtnCloseAvatar = settingsTrackerToolbarBtnCloseAvatar;
    this.settingsTrackerToolbarContainer = settingsTrackerToolbarContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When SettingsTrackerUpdateBinding calls this, rootView is the included toolbar view, so that
   * view must be a RelativeLayout and contain both IDs.
   */
  @NonNull
  public static SettingsTrackerToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_tracker_toolbar_btn_close;
      PercentRelativeLayout settingsTrackerToolbarBtnClose = rootView.findViewById(id);
      if (settingsTrackerToolbarBtnClose == null) {
        break missingId;
      }

      // Searched from the root, not from the close button, so the avatar only has to lie somewhere
      // in the root's subtree.
      id = R.id.settings_tracker_toolbar_btn_close_avatar;
      ImageView settingsTrackerToolbarBtnCloseAvatar = rootView.findViewById(id);
      if (settingsTrackerToolbarBtnCloseAvatar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this adds no missing-ID case, but a root of
      // another class throws ClassCastException.
      RelativeLayout settingsTrackerToolbarContainer = (RelativeLayout) rootView;

      return new SettingsTrackerToolbarBinding((RelativeLayout) rootView,
          settingsTrackerToolbarBtnClose, settingsTrackerToolbarBtnCloseAvatar,
          settingsTrackerToolbarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
