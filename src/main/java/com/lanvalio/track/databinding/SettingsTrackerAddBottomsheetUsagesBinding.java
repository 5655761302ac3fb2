/*
 * Binds the settings_tracker_add_bottomsheet_usages layout, whose root is an androidx
 * PercentRelativeLayout. The object holds typed references to the root and to six children: a
 * FrameLayout, a footer and a header layout, a title TextView, a Space and a TextView button. The
 * inflate overloads inflate the layout and then call bind, which casts the root first and then
 * looks up the six children by ID in a fixed order. It throws on the first one absent, so a
 * returned binding has no null fields.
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

public final class SettingsTrackerAddBottomsheetUsagesBinding implements ViewBinding {
  /**
   * Root of the tree and the value of getRoot; settingsTrackerAddBottomsheetUsagesContainer refers
   * to this same object.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  /**
   * Set by casting the root in bind rather than by an ID lookup.
   */
  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesContainer;

  @NonNull
  public final FrameLayout settingsTrackerAddBottomsheetUsagesDataContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesHeader;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesHeaderTitle;

  @NonNull
  public final Space settingsTrackerAddBottomsheetUsagesHeaderTop;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesOkBtn;

  /**
   * Private, so bind is the only way to build an instance.
   */
  private SettingsTrackerAddBottomsheetUsagesBinding(
      @NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesContainer,
      @NonNull FrameLayout settingsTrackerAddBottomsheetUsagesDataContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesHeader,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesHeaderTitle,
      @NonNull Space settingsTrackerAddBottomsheetUsagesHeaderTop,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesOkBtn) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetUsagesContainer = settingsTrackerAddBottomsheetUsagesContainer;
    this.settingsTrackerAddBottomsheetUsagesDataContainer = settingsTrackerAddBottomsheetUsagesDataContainer;
    this.settingsTrackerAddBottomsheetUsagesFooterContainer = settingsTrackerAddBottomsheetUsagesFooterContainer;
    this.settingsTrackerAddBottomsheetUsagesHeader = settingsTrackerAddBottomsheetUsagesHeader;
    this.settingsTrackerAddBottomsheetUsagesHeaderTitle = settingsTrackerAddBottomsheetUsagesHeaderTitle;
    this.settingsTrackerAddBottomsheetUsagesHeaderTop = settingsTrackerAddBottomsheetUsagesHeaderTop;
    this.settingsTrackerAddBottomsheetUsagesOkBtn = settingsTrackerAddBottomsheetUsagesOkBtn;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching; the caller places getRoot() in a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for LayoutParams of the root; false stops the inflater from attaching,
    // which is done below if requested.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_usages, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a PercentRelativeLayout, or the first cast throws ClassCastException before
   * any child lookup.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesContainer = (PercentRelativeLayout) rootView;

      // id is updated before every lookup, so a break leaves it naming the first missing view in
      // the order data container, footer, header, title, top Space, OK button.
      id = R.id.settings_tracker_add_bottomsheet_usages_data_container;
      FrameLayout settingsTrackerAddBottomsheetUsagesDataContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_footer_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_header;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_header_title;
      TextView settingsTrackerAddBottomsheetUsagesHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_header_top;
      Space settingsTrackerAddBottomsheetUsagesHeaderTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesHeaderTop == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_ok_btn;
      TextView settingsTrackerAddBottomsheetUsagesOkBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesOkBtn == null) {
        break missingId;
      }

      // rootView and the container field receive the same cast root.
      return new SettingsTrackerAddBottomsheetUsagesBinding((PercentRelativeLayout) rootView,
          settingsTrackerAddBottomsheetUsagesContainer,
          settingsTrackerAddBottomsheetUsagesDataContainer,
          settingsTrackerAddBottomsheetUsagesFooterContainer,
          settingsTrackerAddBottomsheetUsagesHeader, settingsTrackerAddBottomsheetUsagesHeaderTitle,
          settingsTrackerAddBottomsheetUsagesHeaderTop, settingsTrackerAddBottomsheetUsagesOkBtn);
    }
    // Only a break reaches here; the numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means inflate and bind return either a complete binding or nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
