/*
 * Binds the views of the settings_tracker_add_bottomsheet_missing_country layout to typed final
 * fields, so callers can use them without doing their own lookups. Either inflate overload builds
 * the layout's view tree and hands its root to bind. bind finds each required child by ID and
 * stops at the first one that is absent, throwing an exception that names it. When every child is
 * found, bind builds the binding through the private constructor. The object holds no state beyond
 * these references, and each is set once at construction.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetMissingCountryBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same object here and in the container field.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Not looked up by ID: bind casts the root itself to this type, so this field and getRoot refer
   * to one view.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetMissingCountryHeaderTitle;

  @NonNull
  public final Space settingsTrackerAddBottomsheetMissingCountryHeaderTop;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetMissingCountryMessage;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetMissingCountryOkBtn;

  /**
   * Private, so instances come only from bind, which has null-checked every view argument
   * beforehand.
   */
  private SettingsTrackerAddBottomsheetMissingCountryBinding(
      @NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryHeader,
      @NonNull TextView settingsTrackerAddBottomsheetMissingCountryHeaderTitle,
      @NonNull Space settingsTrackerAddBottomsheetMissingCountryHeaderTop,
      @NonNull TextView settingsTrackerAddBottomsheetMissingCountryMessage,
      @NonNull TextView settingsTrackerAddBottomsheetMissingCountryOkBtn) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetMissingCountryContainer = settingsTrackerAddBottomsheetMissingCountryContainer;
    this.settingsTrackerAddBottomsheetMissingCountryFooterContainer = settingsTrackerAddBottomsheetMissingCountryFooterContainer;
    this.settingsTrackerAddBottomsheetMissingCountryHeader = settingsTrackerAddBottomsheetMissingCountryHeader;
    this.settingsTrackerAddBottomsheetMissingCountryHeaderTitle = settingsTrackerAddBottomsheetMissingCountryHeaderTitle;
    this.settingsTrackerAddBottomsheetMissingCountryHeaderTop = settingsTrackerAddBottomsheetMissingCountryHeaderTop;
    this.settingsTrackerAddBottomsheetMissingCountryMessage = settingsTrackerAddBottomsheetMissingCountryMessage;
    this.settingsTrackerAddBottomsheetMissingCountryOkBtn = settingsTrackerAddBottomsheetMissingCountryOkBtn;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetMissingCountryBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated detached and is not added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetMissingCountryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so inflate returns this layout's own
    // root rather than the parent. The parent, if given, still shapes the root's LayoutParams.
    // With attachToParent true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_missing_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetMissingCountryBinding bind(@NonNull View rootView) {
    // Holds the last ID tried, so after a break it names the view that was not found. For example,
    // if the header title is absent, the footer and header checks pass, id is left at the header
    // title ID, and the exception reports that name.
    int id;
    // Labelled block: each failed lookup breaks out to the throw below, and only a complete set of
    // views reaches the return inside.
    missingId: {
      // A root that is not a PercentRelativeLayout fails here with ClassCastException before any
      // ID is checked.
      PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryContainer = (PercentRelativeLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_missing_country_footer_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_missing_country_header;
      PercentRelativeLayout settingsTrackerAddBottomsheetMissingCountryHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_missing_country_header_title;
      TextView settingsTrackerAddBottomsheetMissingCountryHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_missing_country_header_top;
      Space settingsTrackerAddBottomsheetMissingCountryHeaderTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryHeaderTop == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_missing_country_message;
      TextView settingsTrackerAddBottomsheetMissingCountryMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryMessage == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_missing_country_ok_btn;
      TextView settingsTrackerAddBottomsheetMissingCountryOkBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetMissingCountryOkBtn == null) {
        break missingId;
      }

      return new SettingsTrackerAddBottomsheetMissingCountryBinding((PercentRelativeLayout) rootView, settingsTrackerAddBottomsheetMissingCountryContainer, settingsTrackerAddBottomsheetMissingCountryFooterContainer, settingsTrackerAddBottomsheetMissingCountryHeader, settingsTrackerAddBottomsheetMissingCountryHeaderTitle, settingsTrackerAddBottomsheetMissingCountryHeaderTop, settingsTrackerAddBottomsheetMissingCountryMessage, settingsTrackerAddBottomsheetMissingCountryOkBtn);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. This
    // string reuses the label's name, which Java allows because labels and variables live in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
