/*
 * Holds the view tree of R.layout.settings_tracker_add_bottomsheet_onboarding_power as one object
 * with a public final field per view, set once by a private constructor. inflate builds the tree,
 * optionally attaches it to a parent, and passes the root to bind. bind looks up nine views by id,
 * casts the root for one more field, and builds the instance only if none of the lookups returned
 * null. The first missing view ends in a NullPointerException carrying its resource name, so a
 * binding is never partly filled.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetOnboardingPowerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline is a ConstraintLayout helper that positions other views and is not drawn, yet bind
   * still requires a view with this id.
   */
  @NonNull
  public final Guideline settingsTrackerAddBottomsheetGuideBottom;

  @NonNull
  public final Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop;

  /**
   * Not found by id: bind fills this with the root itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetOnboardingPowerContainer;

  /**
   * Typed as plain View, so any view class with this id passes bind without a cast failure.
   */
  @NonNull
  public final View settingsTrackerAddBottomsheetPowerFooterContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetPowerHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetPowerHeaderTitle;

  @NonNull
  public final ViewFlipper settingsTrackerAddBottomsheetPowerIllustratorFlipper;

  /**
   * Both this and settingsTrackerAddBottomsheetPowerIllustratorLwt2 must be ImageView instances;
   * bind checks each separately and reports whichever is missing first.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt1;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt2;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetPowerMessage;

  /**
   * Private, so instances come only from bind, after every view passed in has been checked for
   * null.
   */
  private SettingsTrackerAddBottomsheetOnboardingPowerBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull Guideline settingsTrackerAddBottomsheetGuideBottom,
      @NonNull Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetOnboardingPowerContainer,
      @NonNull View settingsTrackerAddBottomsheetPowerFooterContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetPowerHeader,
      @NonNull TextView settingsTrackerAddBottomsheetPowerHeaderTitle,
      @NonNull ViewFlipper settingsTrackerAddBottomsheetPowerIllustratorFlipper,
      @NonNull ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt1,
      @NonNull ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt2,
      @NonNull TextView settingsTrackerAddBottomsheetPowerMessage) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetGuideBottom = settingsTrackerAddBottomsheetGuideBottom;
    this.settingsTrackerAddBottomsheetHeaderInnerGuideTop = settingsTrackerAddBottomsheetHeaderInnerGuideTop;
    this.settingsTrackerAddBottomsheetOnboardingPowerContainer = settingsTrackerAddBottomsheetOnboardingPowerContainer;
    this.settingsTrackerAddBottomsheetPowerFooterContainer = settingsTrackerAddBottomsheetPowerFooterContainer;
    this.settingsTrackerAddBottomsheetPowerHeader = settingsTrackerAddBottomsheetPowerHeader;
    this.settingsTrackerAddBottomsheetPowerHeaderTitle = settingsTrackerAddBottomsheetPowerHeaderTitle;
    this.settingsTrackerAddBottomsheetPowerIllustratorFlipper = settingsTrackerAddBottomsheetPowerIllustratorFlipper;
    this.settingsTrackerAddBottomsheetPowerIllustratorLwt1 = settingsTrackerAddBottomsheetPowerIllustratorLwt1;
    this.settingsTrackerAddBottomsheetPowerIllustratorLwt2 = settingsTrackerAddBottomsheetPowerIllustratorLwt2;
    this.settingsTrackerAddBottomsheetPowerMessage = settingsTrackerAddBottomsheetPowerMessage;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the root's layout
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument inflate with no parent and no attaching, so the root's layout_
   * attributes have no parent to turn into layout parameters.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingPowerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingPowerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching, when asked, is done by addView below, so root is
    // always the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_onboarding_power, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingPowerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, with its id in "id".
    int id;
    // Lookups run in the order written, and each break leaves id at the first null lookup, which
    // is the id the error then names.
    missingId: {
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

      // The root cast comes after the two Guideline lookups. A root that is not a ConstraintLayout
      // and also lacks R.id.settings_tracker_add_bottomsheet_guide_bottom reports that missing id.
      // A root that has both guidelines but is the wrong class throws ClassCastException here.
      ConstraintLayout settingsTrackerAddBottomsheetOnboardingPowerContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_power_footer_container;
      View settingsTrackerAddBottomsheetPowerFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_header;
      ConstraintLayout settingsTrackerAddBottomsheetPowerHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_header_title;
      TextView settingsTrackerAddBottomsheetPowerHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_illustrator_flipper;
      ViewFlipper settingsTrackerAddBottomsheetPowerIllustratorFlipper = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerIllustratorFlipper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_illustrator_lwt1;
      ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt1 = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerIllustratorLwt1 == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_illustrator_lwt2;
      ImageView settingsTrackerAddBottomsheetPowerIllustratorLwt2 = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerIllustratorLwt2 == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_power_message;
      TextView settingsTrackerAddBottomsheetPowerMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetPowerMessage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; rootView is cast again for the private root
      // field.
      return new SettingsTrackerAddBottomsheetOnboardingPowerBinding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetGuideBottom, settingsTrackerAddBottomsheetHeaderInnerGuideTop,
          settingsTrackerAddBottomsheetOnboardingPowerContainer,
          settingsTrackerAddBottomsheetPowerFooterContainer,
          settingsTrackerAddBottomsheetPowerHeader,
          settingsTrackerAddBottomsheetPowerHeaderTitle,
          settingsTrackerAddBottomsheetPowerIllustratorFlipper,
          settingsTrackerAddBottomsheetPowerIllustratorLwt1,
          settingsTrackerAddBottomsheetPowerIllustratorLwt2,
          settingsTrackerAddBottomsheetPowerMessage);
    }
    // getResourceName gives the full package:type/entry name, so a null flipper lookup, for
    // example, yields a message ending in
    // id/settings_tracker_add_bottomsheet_power_illustrator_flipper.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
