/*
 * Holds typed references to the views of the settings_tracker_add_bottomsheet_onboarding layout: a
 * ViewPager, a LinearLayout of steps, a footer and a Guideline inside a ConstraintLayout root. The
 * inflate overloads create the tree and pass its root to bind. bind checks the required children
 * by ID in a fixed order and either throws on the first absent one or builds the binding. The root
 * serves both as rootView and as the onboarding container field.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetOnboardingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind also stores this same object in the container field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline settingsTrackerAddBottomsheetGuideBottom;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetOnboardingContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetOnboardingFooterContainer;

  @NonNull
  public final LinearLayout settingsTrackerAddBottomsheetOnboardingSteps;

  @NonNull
  public final ViewPager settingsTrackerAddBottomsheetViewpager;

  /**
   * Reachable only through bind, after every argument has passed its null check.
   */
  private SettingsTrackerAddBottomsheetOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline settingsTrackerAddBottomsheetGuideBottom,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetOnboardingContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetOnboardingFooterContainer,
      @NonNull LinearLayout settingsTrackerAddBottomsheetOnboardingSteps,
      @NonNull ViewPager settingsTrackerAddBottomsheetViewpager) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetGuideBottom = settingsTrackerAddBottomsheetGuideBottom;
    this.settingsTrackerAddBottomsheetOnboardingContainer = settingsTrackerAddBottomsheetOnboardingContainer;
    this.settingsTrackerAddBottomsheetOnboardingFooterContainer = settingsTrackerAddBottomsheetOnboardingFooterContainer;
    this.settingsTrackerAddBottomsheetOnboardingSteps = settingsTrackerAddBottomsheetOnboardingSteps;
    this.settingsTrackerAddBottomsheetViewpager = settingsTrackerAddBottomsheetViewpager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout root itself. When attachToParent is
    // true, the root is added by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up, so the throw below can name the one that was
    // missing.
    int id;
    missingId: {
      // The guideline is checked before the root cast, so a layout missing it reports the missing
      // ID even if its root is not a ConstraintLayout.
      id = R.id.settings_tracker_add_bottomsheet_guide_bottom;
      Guideline settingsTrackerAddBottomsheetGuideBottom = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetGuideBottom == null) {
        break missingId;
      }

      // Casts the root itself. A root that has the guideline but is not a ConstraintLayout fails
      // here with ClassCastException.
      ConstraintLayout settingsTrackerAddBottomsheetOnboardingContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_onboarding_footer_container;
      ConstraintLayout settingsTrackerAddBottomsheetOnboardingFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_steps;
      LinearLayout settingsTrackerAddBottomsheetOnboardingSteps = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingSteps == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_viewpager;
      ViewPager settingsTrackerAddBottomsheetViewpager = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetViewpager == null) {
        break missingId;
      }

      return new SettingsTrackerAddBottomsheetOnboardingBinding((ConstraintLayout) rootView, settingsTrackerAddBottomsheetGuideBottom, settingsTrackerAddBottomsheetOnboardingContainer, settingsTrackerAddBottomsheetOnboardingFooterContainer, settingsTrackerAddBottomsheetOnboardingSteps, settingsTrackerAddBottomsheetViewpager);
    }
    // Reached only through a break from the block above; the numeric ID becomes its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
