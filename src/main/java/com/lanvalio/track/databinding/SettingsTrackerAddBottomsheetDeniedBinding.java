/*
 * Gives typed access to a layout whose root is one FrameLayout, with no child views looked up. The
 * inflate overloads build the view from the layout and bind wraps it. The root is kept privately
 * for getRoot and exposed again as a public container field.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetDeniedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because both come from the single cast in bind.
   */
  @NonNull
  public final FrameLayout settingsTrackerAddBottomsheetDeniedContainer;

  private SettingsTrackerAddBottomsheetDeniedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsTrackerAddBottomsheetDeniedContainer) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetDeniedContainer = settingsTrackerAddBottomsheetDeniedContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetDeniedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetDeniedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout params. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_denied, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetDeniedBinding bind(@NonNull View rootView) {
    // This check is needed because nothing else here would fail on null: casting null succeeds, so
    // without it a binding with a null root would be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root becomes any view type other than FrameLayout.
    FrameLayout settingsTrackerAddBottomsheetDeniedContainer = (FrameLayout) rootView;

    return new SettingsTrackerAddBottomsheetDeniedBinding((FrameLayout) rootView,
        settingsTrackerAddBottomsheetDeniedContainer);
  }
}
