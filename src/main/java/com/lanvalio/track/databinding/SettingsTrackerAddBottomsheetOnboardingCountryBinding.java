/*
 * Holds the view tree of R.layout.settings_tracker_add_bottomsheet_onboarding_country as one
 * object whose public final fields point at its views, so callers reach them without repeating id
 * lookups. Control runs from inflate to bind to the private constructor. inflate builds the tree
 * and may attach it to a parent, bind finds each view by id, and an instance is made only when
 * every lookup succeeds. A binding is therefore either complete or never created, because the
 * first view that cannot be found ends in a NullPointerException naming its id. The fields are set
 * once and never reassigned.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Implementing ViewBinding means getRoot is the one method this class must provide; everything
 * else is static factories and fields.
 */
public final class SettingsTrackerAddBottomsheetOnboardingCountryBinding implements ViewBinding {
  /**
   * The top of the inflated tree; bind stores this same object again in
   * settingsTrackerAddBottomsheetOnboardingCountryContainer.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryChooserContainer;

  /**
   * Never looked up by id: bind casts the root view itself into this field, so it and getRoot
   * return the same object.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryContainer;

  @NonNull
  public final FrameLayout settingsTrackerAddBottomsheetOnboardingCountryDataContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultUser;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle;

  /**
   * A Space view takes up room in layout but draws nothing, yet a view with this id must still
   * exist for bind to succeed.
   */
  @NonNull
  public final Space settingsTrackerAddBottomsheetOnboardingCountryHeaderTop;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetOnboardingCountryMissingMessage;

  /**
   * Typed as the com.shawnlin NumberPicker, not the platform one, so the view with this id must be
   * of that class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final NumberPicker settingsTrackerAddBottomsheetOnboardingCountryPicker;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetOnboardingCountrySelectBtn;

  /**
   * Private, so bind is the only way to build an instance; it is handed views that bind has
   * already checked for null and only stores them.
   */
  private SettingsTrackerAddBottomsheetOnboardingCountryBinding(
      @NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryChooserContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryContainer,
      @NonNull FrameLayout settingsTrackerAddBottomsheetOnboardingCountryDataContainer,
      @NonNull TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer,
      @NonNull TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultUser,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryHeader,
      @NonNull TextView settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle,
      @NonNull Space settingsTrackerAddBottomsheetOnboardingCountryHeaderTop,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer,
      @NonNull TextView settingsTrackerAddBottomsheetOnboardingCountryMissingMessage,
      @NonNull NumberPicker settingsTrackerAddBottomsheetOnboardingCountryPicker,
      @NonNull TextView settingsTrackerAddBottomsheetOnboardingCountrySelectBtn) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetOnboardingCountryChooserContainer = settingsTrackerAddBottomsheetOnboardingCountryChooserContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryContainer = settingsTrackerAddBottomsheetOnboardingCountryContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryDataContainer = settingsTrackerAddBottomsheetOnboardingCountryDataContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn = settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn;
    this.settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer = settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryDefaultUser = settingsTrackerAddBottomsheetOnboardingCountryDefaultUser;
    this.settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer = settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryFooterContainer = settingsTrackerAddBottomsheetOnboardingCountryFooterContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryHeader = settingsTrackerAddBottomsheetOnboardingCountryHeader;
    this.settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle = settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle;
    this.settingsTrackerAddBottomsheetOnboardingCountryHeaderTop = settingsTrackerAddBottomsheetOnboardingCountryHeaderTop;
    this.settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer = settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer;
    this.settingsTrackerAddBottomsheetOnboardingCountryMissingMessage = settingsTrackerAddBottomsheetOnboardingCountryMissingMessage;
    this.settingsTrackerAddBottomsheetOnboardingCountryPicker = settingsTrackerAddBottomsheetOnboardingCountryPicker;
    this.settingsTrackerAddBottomsheetOnboardingCountrySelectBtn = settingsTrackerAddBottomsheetOnboardingCountrySelectBtn;
  }

  /**
   * Narrows ViewBinding's View return type to PercentRelativeLayout, so callers can use layout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the layout_ attributes on the layout's
   * root are dropped, and whichever container the root is later added to supplies its own default
   * layout parameters.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCountryBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCountryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the layout's root rather than
    // parent. A non-null parent still lets the root's layout_ attributes become layout parameters.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_onboarding_country, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if it throws, the new root has already been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetOnboardingCountryBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, with its id in "id".
    int id;
    // Every break targets this label and skips the constructor, leaving id at the first lookup
    // that came back null. Lookups run in the order written, so that order decides which id an
    // error reports.
    missingId: {
      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_chooser_container;
      // findViewById searches rootView and every descendant and returns the first match. Its
      // generic result is cast to the declared type here, so a view with this id but another class
      // throws ClassCastException rather than yielding null.
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryChooserContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryChooserContainer == null) {
        break missingId;
      }

      // The root is cast, not found by id, so an inflated root that is not a PercentRelativeLayout
      // throws ClassCastException here, after the first lookup has passed.
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_data_container;
      FrameLayout settingsTrackerAddBottomsheetOnboardingCountryDataContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_default_change_btn;
      TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_default_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_default_user;
      TextView settingsTrackerAddBottomsheetOnboardingCountryDefaultUser = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryDefaultUser == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_default_user_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_footer_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_header;
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_header_title;
      TextView settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_header_top;
      Space settingsTrackerAddBottomsheetOnboardingCountryHeaderTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryHeaderTop == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_illustrator_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_missing_message;
      TextView settingsTrackerAddBottomsheetOnboardingCountryMissingMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryMissingMessage == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_picker;
      NumberPicker settingsTrackerAddBottomsheetOnboardingCountryPicker = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountryPicker == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_onboarding_country_select_btn;
      TextView settingsTrackerAddBottomsheetOnboardingCountrySelectBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetOnboardingCountrySelectBtn == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned views. rootView is cast once more for the
      // private root field, so both root-holding fields get the same object.
      return new SettingsTrackerAddBottomsheetOnboardingCountryBinding((PercentRelativeLayout) rootView,
          settingsTrackerAddBottomsheetOnboardingCountryChooserContainer,
          settingsTrackerAddBottomsheetOnboardingCountryContainer,
          settingsTrackerAddBottomsheetOnboardingCountryDataContainer,
          settingsTrackerAddBottomsheetOnboardingCountryDefaultChangeBtn,
          settingsTrackerAddBottomsheetOnboardingCountryDefaultContainer,
          settingsTrackerAddBottomsheetOnboardingCountryDefaultUser,
          settingsTrackerAddBottomsheetOnboardingCountryDefaultUserContainer,
          settingsTrackerAddBottomsheetOnboardingCountryFooterContainer,
          settingsTrackerAddBottomsheetOnboardingCountryHeader,
          settingsTrackerAddBottomsheetOnboardingCountryHeaderTitle,
          settingsTrackerAddBottomsheetOnboardingCountryHeaderTop,
          settingsTrackerAddBottomsheetOnboardingCountryIllustratorContainer,
          settingsTrackerAddBottomsheetOnboardingCountryMissingMessage,
          settingsTrackerAddBottomsheetOnboardingCountryPicker,
          settingsTrackerAddBottomsheetOnboardingCountrySelectBtn);
    }
    // getResourceName turns the integer id into its full package:type/entry name. For example, if
    // the picker lookup returned null, id still holds
    // R.id.settings_tracker_add_bottomsheet_onboarding_country_picker and the message ends with
    // id/settings_tracker_add_bottomsheet_onboarding_country_picker.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, which is unchecked, so inflate and bind declare nothing and
    // the failure reaches whichever caller first asked for the binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
