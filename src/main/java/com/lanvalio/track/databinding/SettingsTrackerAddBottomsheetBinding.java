/*
 * Gives typed access to a layout whose root is a single FrameLayout. Callers either inflate the
 * layout through one of the two inflate overloads, which both end in bind, or call bind on a view
 * they already hold. The binding keeps the root privately for getRoot and exposes the same
 * FrameLayout again under a public name.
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

public final class SettingsTrackerAddBottomsheetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because bind assigns both from the one cast of the root.
   */
  @NonNull
  public final FrameLayout settingsTrackerAddBottomsheetContainer;

  private SettingsTrackerAddBottomsheetBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingsTrackerAddBottomsheetContainer) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetContainer = settingsTrackerAddBottomsheetContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. Attaching is
    // left to the check below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetBinding bind(@NonNull View rootView) {
    // An explicit check is needed because no findViewById call follows that would fail on null;
    // without it, the cast would pass and a null root would be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout settingsTrackerAddBottomsheetContainer = (FrameLayout) rootView;

    return new SettingsTrackerAddBottomsheetBinding((FrameLayout) rootView,
        settingsTrackerAddBottomsheetContainer);
  }
}
