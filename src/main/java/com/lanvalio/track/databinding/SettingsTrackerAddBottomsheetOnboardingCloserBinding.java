/*
 * Exposes the views of the settings_tracker_add_bottomsheet_onboarding_closer layout through final
 * typed fields: a header with a title, a ViewFlipper, a message, a footer and two Guidelines. The
 * inflate overloads build the tree and give its root to bind. bind looks up seven children by ID
 * in order and throws naming the first one missing. Otherwise it casts the root and calls the
 * private constructor. The root is stored twice, as rootView and as the container field.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetOnboardingCloserBinding implements ViewBinding {
  /**
   * Returned by getRoot; identical to the container field, since both hold the cast root from
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so bind accepts any kind of view under this ID; callers needing a subtype
   * must cast.
   */
  @NonNull
  public final View settingsTrackerAddBottomsheetCloserFooterContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetCloserHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetCloserHeaderTitle;

  @NonNull
  public final ViewFlipper settingsTrackerAddBottomsheetCloserIllustratorFlipper;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetCloserMessage;

  /**
   * Uses the same R.id constant as the guideline in the onboarding binding. Each lookup searches
   * only this binding's own tree, so the shared ID does not clash.
   */
  @NonNull
  public final Guideline settingsTrackerAddBottomsheetGuideBottom;

  @NonNull
  public final Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop;

  /**
   * Not found by ID; it is the root view itself.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetOnboardingCloserContainer;

  /**
   * Private; bind is the only caller and has already null-checked every view.
   */
  private SettingsTrackerAddBottomsheetOnboardingCloserBinding(@NonNull ConstraintLayout rootView,
      @NonNull View settingsTrackerAddBottomsheetCloserFooterContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetCloserHeader,
      @NonNull TextView settingsTrackerAddBottomsheetCloserHeaderTitle,
      @NonNull ViewFlipper settingsTrackerAddBottomsheetCloserIllustratorFlipper,
      @NonNull TextView settingsTrackerAddBottomsheetCloserMessage,
      @NonNull Guideline settingsTrackerAddBottomsheetGuideBottom,
      @NonNull Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetOnboardingCloserContainer) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetCloserFooterContainer = settingsTrackerAddBottomsheetCloserFooterContainer;
    this.settingsTrackerAddBottomsheetCloserHeader = settingsTrackerAddBottomsheetCloserHeader;
    this.settingsTrackerAddBottomsheetCloserHeaderTitle = settingsTrackerAddBottomsheetCloserHeaderTitle;
    this.settingsTrackerAddBottomsheetCloserIllustratorFlipper = settingsTrackerAddBottomsheetCloserIllustratorFlipper;
    this.settingsTrackerAddBottomsheetCloserMessage = settingsTrackerAddBottomsheetCloserMessage;
    this.settingsTrackerAddBottomsheetGuideBottom = settingsTrackerAddBottomsheetGuideBottom;
    this.settingsTrackerAddBottomsheetHeaderInnerGuideTop = settingsTrackerAddBottomsheetHeaderInnerGuideTop;
    this.settingsTrackerAddBottomsheetOnboardingCloserContainer = settingsTrackerAddBottomsheetOnboardingCloserContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCloserBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, returning a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCloserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return this layout's root. The parent, if
    // given, only shapes its LayoutParams, and addView below requires it to be non-null.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_onboarding_closer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCloserBinding bind(@NonNull View rootView) {
    // Each lookup writes its ID here before searching, so when a search returns null and breaks,
    // id names that view. For example, a missing flipper leaves id at the flipper ID after the
    // footer, header and title checks have passed.
    int id;
    missingId: {
      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth.
      id = R.id.settings_tracker_add_bottomsheet_closer_footer_container;
      View settingsTrackerAddBottomsheetCloserFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloserFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_closer_header;
      ConstraintLayout settingsTrackerAddBottomsheetCloserHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloserHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_closer_header_title;
      TextView settingsTrackerAddBottomsheetCloserHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloserHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_closer_illustrator_flipper;
      ViewFlipper settingsTrackerAddBottomsheetCloserIllustratorFlipper = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloserIllustratorFlipper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_closer_message;
      TextView settingsTrackerAddBottomsheetCloserMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloserMessage == null) {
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

      // The root cast comes after all seven lookups, so a missing ID is reported before a wrong
      // root type can cause ClassCastException.
      ConstraintLayout settingsTrackerAddBottomsheetOnboardingCloserContainer = (ConstraintLayout) rootView;

      return new SettingsTrackerAddBottomsheetOnboardingCloserBinding((ConstraintLayout) rootView, settingsTrackerAddBottomsheetCloserFooterContainer, settingsTrackerAddBottomsheetCloserHeader, settingsTrackerAddBottomsheetCloserHeaderTitle, settingsTrackerAddBottomsheetCloserIllustratorFlipper, settingsTrackerAddBottomsheetCloserMessage, settingsTrackerAddBottomsheetGuideBottom, settingsTrackerAddBottomsheetHeaderInnerGuideTop, settingsTrackerAddBottomsheetOnboardingCloserContainer);
    }
    // Reached only through a break; getResourceName gives the package:type/entry form used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than a separate exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
