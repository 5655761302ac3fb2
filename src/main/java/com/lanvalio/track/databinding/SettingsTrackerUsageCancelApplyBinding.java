/*
 * Binds the apply and later text buttons of the cancel/apply layout, plus its ConstraintLayout
 * root, to typed fields. inflate inflates R.layout.settings_tracker_usage_cancel_apply and passes
 * the root to bind, which looks up both buttons and throws a NullPointerException naming the first
 * missing id; the container field is the root itself, not a looked-up child.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerUsageCancelApplyBinding implements ViewBinding {
  /**
   * Same object as settingsTrackerUsageCancelApplyContainer; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsTrackerUsageApplyBtn;

  @NonNull
  public final ConstraintLayout settingsTrackerUsageCancelApplyContainer;

  @NonNull
  public final TextView settingsTrackerUsageLaterBtn;

  private SettingsTrackerUsageCancelApplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingsTrackerUsageApplyBtn,
      @NonNull ConstraintLayout settingsTrackerUsageCancelApplyContainer,
      @NonNull TextView settingsTrackerUsageLaterBtn) {
    this.rootView = rootView;
    this.settingsTrackerUsageApplyBtn = settingsTrackerUsageApplyBtn;
    this.settingsTrackerUsageCancelApplyContainer = settingsTrackerUsageCancelApplyContainer;
    this.settingsTrackerUsageLaterBtn = settingsTrackerUsageLaterBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerUsageCancelApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerUsageCancelApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_usage_cancel_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerUsageCancelApplyBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a failed lookup it names the missing button.
    int id;
    missingId: {
      id = R.id.settings_tracker_usage_apply_btn;
      TextView settingsTrackerUsageApplyBtn = rootView.findViewById(id);
      if (settingsTrackerUsageApplyBtn == null) {
        break missingId;
      }

      // The container is the root, so it is cast without an id check; a root that is not a
      // ConstraintLayout throws a ClassCastException.
      ConstraintLayout settingsTrackerUsageCancelApplyContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_usage_later_btn;
      TextView settingsTrackerUsageLaterBtn = rootView.findViewById(id);
      if (settingsTrackerUsageLaterBtn == null) {
        break missingId;
      }

      return new SettingsTrackerUsageCancelApplyBinding((ConstraintLayout) rootView,
          settingsTrackerUsageApplyBtn, settingsTrackerUsageCancelApplyContainer,
          settingsTrackerUsageLaterBtn);
    }
    // Reached only by a break; if the apply button exists but the later button is absent, id holds
    // R.id.settings_tracker_usage_later_btn and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
