/*
 * Lets callers reach the main_settings layout's views through typed final fields instead of
 * repeated lookups. Either inflate overload builds the view tree from R.layout.main_settings and
 * hands its root to bind. bind finds each required child by id and stops at the first one that is
 * absent. Otherwise it passes them all to the private constructor, which only stores references.
 * The object holds views it did not create, and callers reach the whole tree through getRoot.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MainSettingsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind and returned by getRoot; bind casts that same root to fill
   * mainSettingsContainer, so the two fields always refer to one object.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not looked up by id: bind fills this by casting the root itself, so it never adds a missing-id
   * failure of its own.
   */
  @NonNull
  public final FrameLayout mainSettingsContainer;

  @NonNull
  public final RelativeLayout settingsAccountContainer;

  @NonNull
  public final TextView settingsAccountEmail;

  @NonNull
  public final TextView settingsAppHelp;

  @NonNull
  public final ImageView settingsAppHelpAvatar;

  @NonNull
  public final RelativeLayout settingsAppHelpContainer;

  @NonNull
  public final TextView settingsAppVersion;

  @NonNull
  public final ImageView settingsAppVersionAvatar;

  @NonNull
  public final RelativeLayout settingsAppVersionContainer;

  @NonNull
  public final RelativeLayout settingsFeedbackBtn;

  @NonNull
  public final TextView settingsFeedbackTitle;

  @NonNull
  public final RelativeLayout settingsList;

  @NonNull
  public final TextView settingsPrivacyPolicy;

  @NonNull
  public final ImageView settingsPrivacyPolicyAvatar;

  @NonNull
  public final RelativeLayout settingsPrivacyPolicyContainer;

  @NonNull
  public final ScrollView settingsScrollview;

  @NonNull
  public final LinearLayout settingsSectionAccount;

  /**
   * Typed as plain View, so any view class carrying this id is accepted and only base View methods
   * are reachable without a cast.
   */
  @NonNull
  public final View settingsSectionAccountDivider;

  @NonNull
  public final LinearLayout settingsSectionApplication;

  @NonNull
  public final LinearLayout settingsSectionTrackers;

  /**
   * Like the account divider, a plain View, so its concrete class in the layout does not matter to
   * bind.
   */
  @NonNull
  public final View settingsSectionTrackersDivider;

  @NonNull
  public final RelativeLayout settingsTrackerAddBtn;

  @NonNull
  public final LinearLayout settingsTrackersList;

  /**
   * Private, so instances come only from bind, which has already rejected every null; the
   * constructor checks nothing and stores arguments by position, so the order in bind's call must
   * match this parameter list.
   */
  private MainSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mainSettingsContainer, @NonNull RelativeLayout settingsAccountContainer,
      @NonNull TextView settingsAccountEmail, @NonNull TextView settingsAppHelp,
      @NonNull ImageView settingsAppHelpAvatar, @NonNull RelativeLayout settingsAppHelpContainer,
      @NonNull TextView settingsAppVersion, @NonNull ImageView settingsAppVersionAvatar,
      @NonNull RelativeLayout settingsAppVersionContainer,
      @NonNull RelativeLayout settingsFeedbackBtn, @NonNull TextView settingsFeedbackTitle,
      @NonNull RelativeLayout settingsList, @NonNull TextView settingsPrivacyPolicy,
      @NonNull ImageView settingsPrivacyPolicyAvatar,
      @NonNull RelativeLayout settingsPrivacyPolicyContainer, @NonNull ScrollView settingsScrollview,
      @NonNull LinearLayout settingsSectionAccount, @NonNull View settingsSectionAccountDivider,
      @NonNull LinearLayout settingsSectionApplication,
      @NonNull LinearLayout settingsSectionTrackers,
      @NonNull View settingsSectionTrackersDivider, @NonNull RelativeLayout settingsTrackerAddBtn,
      @NonNull LinearLayout settingsTrackersList) {
    this.rootView = rootView;
    this.mainSettingsContainer = mainSettingsContainer;
    this.settingsAccountContainer = settingsAccountContainer;
    this.settingsAccountEmail = settingsAccountEmail;
    this.settingsAppHelp = settingsAppHelp;
    this.settingsAppHelpAvatar = settingsAppHelpAvatar;
    this.settingsAppHelpContainer = settingsAppHelpContainer;
    this.settingsAppVersion = settingsAppVersion;
    this.settingsAppVersionAvatar = settingsAppVersionAvatar;
    this.settingsAppVersionContainer = settingsAppVersionContainer;
    this.settingsFeedbackBtn = settingsFeedbackBtn;
    this.settingsFeedbackTitle = settingsFeedbackTitle;
    this.settingsList = settingsList;
    this.settingsPrivacyPolicy = settingsPrivacyPolicy;
    this.settingsPrivacyPolicyAvatar = settingsPrivacyPolicyAvatar;
    this.settingsPrivacyPolicyContainer = settingsPrivacyPolicyContainer;
    this.settingsScrollview = settingsScrollview;
    this.settingsSectionAccount = settingsSectionAccount;
    this.settingsSectionAccountDivider = settingsSectionAccountDivider;
    this.settingsSectionApplication = settingsSectionApplication;
    this.settingsSectionTrackers = settingsSectionTrackers;
    this.settingsSectionTrackersDivider = settingsSectionTrackersDivider;
    this.settingsTrackerAddBtn = settingsTrackerAddBtn;
    this.settingsTrackersList = settingsTrackersList;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers get FrameLayout methods on the
   * root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_* attributes have no parent to build LayoutParams
   * from and the returned tree is detached until the caller adds it somewhere.
   */
  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies LayoutParams for the root even when attachToParent is false.
   * Inflation itself never attaches, because inflate with attach set would return the parent
   * instead of the layout root. Attaching happens separately afterwards, so bind always receives
   * the layout's own root. With attachToParent true, parent must be non-null or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static MainSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from main_settings and resolves each required child with
   * findViewById, which searches the root and its descendants. Lookups follow field order, and the
   * first null ends the labeled block. So only one absent id is reported per call even if several
   * are missing.
   */
  @NonNull
  public static MainSettingsBinding bind(@NonNull View rootView) {
    // Set just before each findViewById so that, after a break, it names exactly the view that
    // came back null.
    int id;
    // Labeled block: a null lookup jumps past the constructor call to the error path below; the
    // block cannot finish normally because it ends in a return.
    missingId: {
      // The root doubles as mainSettingsContainer; a root that is not a FrameLayout throws
      // ClassCastException here, before any id lookup and outside the missing-id path.
      FrameLayout mainSettingsContainer = (FrameLayout) rootView;
      id = R.id.settings_account_container;
      // findViewById is generic, so the cast to RelativeLayout happens at this assignment; a view
      // with this id but another type throws ClassCastException rather than yielding null.
      RelativeLayout settingsAccountContainer = rootView.findViewById(R.id.settings_account_container);
      if (settingsAccountContainer == null) {
        break missingId;
      }

      id = R.id.settings_account_email;
      TextView settingsAccountEmail = rootView.findViewById(R.id.settings_account_email);
      if (settingsAccountEmail == null) {
        break missingId;
      }

      id = R.id.settings_app_help;
      TextView settingsAppHelp = rootView.findViewById(R.id.settings_app_help);
      if (settingsAppHelp == null) {
        break missingId;
      }

      id = R.id.settings_app_help_avatar;
      ImageView settingsAppHelpAvatar = rootView.findViewById(R.id.settings_app_help_avatar);
      if (settingsAppHelpAvatar == null) {
        break missingId;
      }

      id = R.id.settings_app_help_container;
      RelativeLayout settingsAppHelpContainer = rootView.findViewById(R.id.settings_app_help_container);
      if (settingsAppHelpContainer == null) {
        break missingId;
      }

      id = R.id.settings_app_version;
      TextView settingsAppVersion = rootView.findViewById(R.id.settings_app_version);
      if (settingsAppVersion == null) {
        break missingId;
      }

      id = R.id.settings_app_version_avatar;
      ImageView settingsAppVersionAvatar = rootView.findViewById(R.id.settings_app_version_avatar);
      if (settingsAppVersionAvatar == null) {
        break missingId;
      }

      id = R.id.settings_app_version_container;
      RelativeLayout settingsAppVersionContainer = rootView.findViewById(R.id.settings_app_version_container);
      if (settingsAppVersionContainer == null) {
        break missingId;
      }

      id = R.id.settings_feedback_btn;
      RelativeLayout settingsFeedbackBtn = rootView.findViewById(R.id.settings_feedback_btn);
      if (settingsFeedbackBtn == null) {
        break missingId;
      }

      id = R.id.settings_feedback_title;
      TextView settingsFeedbackTitle = rootView.findViewById(R.id.settings_feedback_title);
      if (settingsFeedbackTitle == null) {
        break missingId;
      }

      id = R.id.settings_list;
      RelativeLayout settingsList = rootView.findViewById(R.id.settings_list);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.settings_privacy_policy;
      TextView settingsPrivacyPolicy = rootView.findViewById(R.id.settings_privacy_policy);
      if (settingsPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.settings_privacy_policy_avatar;
      ImageView settingsPrivacyPolicyAvatar = rootView.findViewById(R.id.settings_privacy_policy_avatar);
      if (settingsPrivacyPolicyAvatar == null) {
        break missingId;
      }

      id = R.id.settings_privacy_policy_container;
      RelativeLayout settingsPrivacyPolicyContainer = rootView.findViewById(R.id.settings_privacy_policy_container);
      if (settingsPrivacyPolicyContainer == null) {
        break missingId;
      }

      id = R.id.settings_scrollview;
      ScrollView settingsScrollview = rootView.findViewById(R.id.settings_scrollview);
      if (settingsScrollview == null) {
        break missingId;
      }

      id = R.id.settings_section_account;
      LinearLayout settingsSectionAccount = rootView.findViewById(R.id.settings_section_account);
      if (settingsSectionAccount == null) {
        break missingId;
      }

      id = R.id.settings_section_account_divider;
      View settingsSectionAccountDivider = rootView.findViewById(R.id.settings_section_account_divider);
      if (settingsSectionAccountDivider == null) {
        break missingId;
      }

      id = R.id.settings_section_application;
      LinearLayout settingsSectionApplication = rootView.findViewById(R.id.settings_section_application);
      if (settingsSectionApplication == null) {
        break missingId;
      }

      id = R.id.settings_section_trackers;
      LinearLayout settingsSectionTrackers = rootView.findViewById(R.id.settings_section_trackers);
      if (settingsSectionTrackers == null) {
        break missingId;
      }

      id = R.id.settings_section_trackers_divider;
      View settingsSectionTrackersDivider = rootView.findViewById(R.id.settings_section_trackers_divider);
      if (settingsSectionTrackersDivider == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_btn;
      RelativeLayout settingsTrackerAddBtn = rootView.findViewById(R.id.settings_tracker_add_btn);
      if (settingsTrackerAddBtn == null) {
        break missingId;
      }

      id = R.id.settings_trackers_list;
      LinearLayout settingsTrackersList = rootView.findViewById(R.id.settings_trackers_list);
      if (settingsTrackersList == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root goes in twice, once as rootView and
      // once as mainSettingsContainer.
      return new MainSettingsBinding((FrameLayout) rootView, mainSettingsContainer,
          settingsAccountContainer, settingsAccountEmail, settingsAppHelp, settingsAppHelpAvatar,
          settingsAppHelpContainer, settingsAppVersion, settingsAppVersionAvatar,
          settingsAppVersionContainer, settingsFeedbackBtn, settingsFeedbackTitle, settingsList,
          settingsPrivacyPolicy, settingsPrivacyPolicyAvatar, settingsPrivacyPolicyContainer,
          settingsScrollview, settingsSectionAccount, settingsSectionAccountDivider,
          settingsSectionApplication, settingsSectionTrackers, settingsSectionTrackersDivider,
          settingsTrackerAddBtn, settingsTrackersList);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // For a layout lacking settings_list the message reads "Missing required view with ID:
    // com.lanvalio.track:id/settings_list".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
