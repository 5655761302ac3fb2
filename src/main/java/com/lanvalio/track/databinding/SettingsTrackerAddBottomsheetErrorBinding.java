/*
 * Binds a PercentRelativeLayout-rooted layout to typed fields: the root, four nested
 * PercentRelativeLayouts, four TextViews, two ImageViews and a Space. Callers inflate through
 * either inflate overload or call bind on an existing view. bind finds eleven views by id in
 * declaration order, and the first missing one ends binding with a NullPointerException naming its
 * resource. Only a fully found set reaches the private constructor, so every public field of a
 * built binding is non-null.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetErrorBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * This is the only field whose id does not carry the settings_tracker_add_bottomsheet_error
   * prefix. It is still required, and it is the first view bind checks.
   */
  @NonNull
  public final ImageView appkitCriticalPermissionsBtnSettingsInfo;

  /**
   * Same object as rootView, because bind takes it by casting the root rather than by id.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetErrorContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetErrorFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetErrorHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetErrorHeaderTitle;

  /**
   * A Space draws nothing but is required like the rest, so deleting it from the layout makes bind
   * throw.
   */
  @NonNull
  public final Space settingsTrackerAddBottomsheetErrorHeaderTop;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetErrorHelp;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetErrorIllustratorAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetErrorIllustratorContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetErrorMessage;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetErrorRetry;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetErrorRetryContainer;

  /**
   * Private; bind is the only caller, and it passes views it has already checked for null.
   */
  private SettingsTrackerAddBottomsheetErrorBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView appkitCriticalPermissionsBtnSettingsInfo,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetErrorContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetErrorFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetErrorHeader,
      @NonNull TextView settingsTrackerAddBottomsheetErrorHeaderTitle,
      @NonNull Space settingsTrackerAddBottomsheetErrorHeaderTop,
      @NonNull TextView settingsTrackerAddBottomsheetErrorHelp,
      @NonNull ImageView settingsTrackerAddBottomsheetErrorIllustratorAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetErrorIllustratorContainer,
      @NonNull TextView settingsTrackerAddBottomsheetErrorMessage,
      @NonNull TextView settingsTrackerAddBottomsheetErrorRetry,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetErrorRetryContainer) {
    this.rootView = rootView;
    this.appkitCriticalPermissionsBtnSettingsInfo = appkitCriticalPermissionsBtnSettingsInfo;
    this.settingsTrackerAddBottomsheetErrorContainer = settingsTrackerAddBottomsheetErrorContainer;
    this.settingsTrackerAddBottomsheetErrorFooterContainer = settingsTrackerAddBottomsheetErrorFooterContainer;
    this.settingsTrackerAddBottomsheetErrorHeader = settingsTrackerAddBottomsheetErrorHeader;
    this.settingsTrackerAddBottomsheetErrorHeaderTitle = settingsTrackerAddBottomsheetErrorHeaderTitle;
    this.settingsTrackerAddBottomsheetErrorHeaderTop = settingsTrackerAddBottomsheetErrorHeaderTop;
    this.settingsTrackerAddBottomsheetErrorHelp = settingsTrackerAddBottomsheetErrorHelp;
    this.settingsTrackerAddBottomsheetErrorIllustratorAvatar = settingsTrackerAddBottomsheetErrorIllustratorAvatar;
    this.settingsTrackerAddBottomsheetErrorIllustratorContainer = settingsTrackerAddBottomsheetErrorIllustratorContainer;
    this.settingsTrackerAddBottomsheetErrorMessage = settingsTrackerAddBottomsheetErrorMessage;
    this.settingsTrackerAddBottomsheetErrorRetry = settingsTrackerAddBottomsheetErrorRetry;
    this.settingsTrackerAddBottomsheetErrorRetryContainer = settingsTrackerAddBottomsheetErrorRetryContainer;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetErrorBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated detached, and parent only shapes its layout params. If
   * attachToParent is true, parent must be non-null for the addView below.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetErrorBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // This lookup runs before the root cast, so a missing info icon is reported even when the
      // root has the wrong type. A null rootView fails right here at findViewById.
      id = R.id.appkit_critical_permissions_btn_settings_info;
      ImageView appkitCriticalPermissionsBtnSettingsInfo = rootView.findViewById(id);
      if (appkitCriticalPermissionsBtnSettingsInfo == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a PercentRelativeLayout, for example
      // after the layout's top-level element is changed.
      PercentRelativeLayout settingsTrackerAddBottomsheetErrorContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_error_footer_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetErrorFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_header;
      PercentRelativeLayout settingsTrackerAddBottomsheetErrorHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_header_title;
      TextView settingsTrackerAddBottomsheetErrorHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_header_top;
      Space settingsTrackerAddBottomsheetErrorHeaderTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorHeaderTop == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_help;
      TextView settingsTrackerAddBottomsheetErrorHelp = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorHelp == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_illustrator_avatar;
      ImageView settingsTrackerAddBottomsheetErrorIllustratorAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorIllustratorAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_illustrator_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetErrorIllustratorContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorIllustratorContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_message;
      TextView settingsTrackerAddBottomsheetErrorMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorMessage == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_retry;
      // findViewById's result is cast to the declared type. A view with this id that is not a
      // TextView therefore fails with ClassCastException, not with the missing-view message.
      TextView settingsTrackerAddBottomsheetErrorRetry = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorRetry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_error_retry_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetErrorRetryContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetErrorRetryContainer == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null views.
      return new SettingsTrackerAddBottomsheetErrorBinding((PercentRelativeLayout) rootView,
          appkitCriticalPermissionsBtnSettingsInfo, settingsTrackerAddBottomsheetErrorContainer,
          settingsTrackerAddBottomsheetErrorFooterContainer, settingsTrackerAddBottomsheetErrorHeader,
          settingsTrackerAddBottomsheetErrorHeaderTitle, settingsTrackerAddBottomsheetErrorHeaderTop,
          settingsTrackerAddBottomsheetErrorHelp, settingsTrackerAddBottomsheetErrorIllustratorAvatar,
          settingsTrackerAddBottomsheetErrorIllustratorContainer, settingsTrackerAddBottomsheetErrorMessage,
          settingsTrackerAddBottomsheetErrorRetry, settingsTrackerAddBottomsheetErrorRetryContainer);
    }
    // For example, if the retry container alone is absent, ten lookups pass and id holds its id.
    // The message then reads the fixed prefix followed by the package name and
    // :id/settings_tracker_add_bottomsheet_error_retry_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
