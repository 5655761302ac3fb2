/*
 * Binds a ConstraintLayout-rooted layout to typed fields: the root, two nested ConstraintLayouts,
 * two ImageViews and a Guideline. The inflate overloads hand the inflated root to bind, which
 * finds five views by id in a fixed order. bind stops at the first missing view and throws a
 * NullPointerException that names its resource. Otherwise it passes all the views to the private
 * constructor, which only stores them, so every public field of a built binding is non-null.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetCloudBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same view as rootView, taken by casting the root rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetCloudContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetCloudHeader;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetCloudHeaderLogo;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetCloudIllustrator;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetCloudIllustratorContainer;

  @NonNull
  public final Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop;

  /**
   * Private; bind is the only caller, and it passes views it has already checked for null.
   */
  private SettingsTrackerAddBottomsheetCloudBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetCloudContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetCloudHeader,
      @NonNull ImageView settingsTrackerAddBottomsheetCloudHeaderLogo,
      @NonNull ImageView settingsTrackerAddBottomsheetCloudIllustrator,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetCloudIllustratorContainer,
      @NonNull Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetCloudContainer = settingsTrackerAddBottomsheetCloudContainer;
    this.settingsTrackerAddBottomsheetCloudHeader = settingsTrackerAddBottomsheetCloudHeader;
    this.settingsTrackerAddBottomsheetCloudHeaderLogo = settingsTrackerAddBottomsheetCloudHeaderLogo;
    this.settingsTrackerAddBottomsheetCloudIllustrator = settingsTrackerAddBottomsheetCloudIllustrator;
    this.settingsTrackerAddBottomsheetCloudIllustratorContainer = settingsTrackerAddBottomsheetCloudIllustratorContainer;
    this.settingsTrackerAddBottomsheetHeaderInnerGuideTop = settingsTrackerAddBottomsheetHeaderInnerGuideTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the root layout params suited to
    // that parent without adding it. The addView below does the attaching and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetCloudBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // The root cast comes first here, so a root of another type fails with ClassCastException
    // before any lookup. A null rootView passes the cast and fails at the first findViewById.
    missingId: {
      ConstraintLayout settingsTrackerAddBottomsheetCloudContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_cloud_header;
      // findViewById searches the whole tree under the root, and its result is cast to the
      // declared type, so a view with this id but another class fails with ClassCastException.
      ConstraintLayout settingsTrackerAddBottomsheetCloudHeader = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloudHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_cloud_header_logo;
      ImageView settingsTrackerAddBottomsheetCloudHeaderLogo = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloudHeaderLogo == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_cloud_illustrator;
      ImageView settingsTrackerAddBottomsheetCloudIllustrator = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloudIllustrator == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_cloud_illustrator_container;
      ConstraintLayout settingsTrackerAddBottomsheetCloudIllustratorContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetCloudIllustratorContainer == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all five views were found.
      id = R.id.settings_tracker_add_bottomsheet_header_inner_guide_top;
      Guideline settingsTrackerAddBottomsheetHeaderInnerGuideTop = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetHeaderInnerGuideTop == null) {
        break missingId;
      }

      return new SettingsTrackerAddBottomsheetCloudBinding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetCloudContainer, settingsTrackerAddBottomsheetCloudHeader,
          settingsTrackerAddBottomsheetCloudHeaderLogo, settingsTrackerAddBottomsheetCloudIllustrator,
          settingsTrackerAddBottomsheetCloudIllustratorContainer,
          settingsTrackerAddBottomsheetHeaderInnerGuideTop);
    }
    // For example, a layout lacking only the logo passes the header lookup and stops with id set
    // to the logo's id. The message then becomes the fixed prefix followed by the package name and
    // :id/settings_tracker_add_bottomsheet_cloud_header_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
