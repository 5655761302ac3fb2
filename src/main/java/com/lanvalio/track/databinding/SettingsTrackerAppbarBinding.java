/*
 * Gives typed access to the views of the tracker settings app bar: an AppBarLayout root holding a
 * collapsing toolbar, a subtitle area with type, lost-mode and new-version views, and expanded
 * avatar, battery and info containers. Either inflate overload creates the layout and passes its
 * root to bind. bind finds twelve required views by id in declaration order, takes the root itself
 * as the toolbar container, and builds the binding only when none is missing. On the first absent
 * view it throws a NullPointerException carrying that view's resource name, so no binding is built
 * from a partial layout.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lanvalio.track.R;

public final class SettingsTrackerAppbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final FrameLayout settingsTrackerSubtitleContainer;

  @NonNull
  public final TextView settingsTrackerSubtitleLostMode;

  @NonNull
  public final TextView settingsTrackerSubtitleType;

  @NonNull
  public final RelativeLayout settingsTrackerSubtitleVersionNew;

  @NonNull
  public final TextView settingsTrackerSubtitleVersionNewBadge;

  @NonNull
  public final CollapsingToolbarLayout settingsTrackerToolbarCollapsing;

  /**
   * Same object as rootView and getRoot(); bind gets it by casting the root, not by id, so it
   * never triggers the missing-view error.
   */
  @NonNull
  public final AppBarLayout settingsTrackerToolbarContainer;

  @NonNull
  public final ImageView settingsTrackerToolbarExpandedAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerToolbarExpandedAvatarContainer;

  @NonNull
  public final ImageView settingsTrackerToolbarExpandedBatteryAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerToolbarExpandedBatteryContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerToolbarExpandedInfoContainer;

  /**
   * Found by the unprefixed id toolbar, the only id here without a settings_tracker name, so any
   * descendant of the app bar that carries that id satisfies the lookup.
   */
  @NonNull
  public final Toolbar toolbar;

  private SettingsTrackerAppbarBinding(@NonNull AppBarLayout rootView,
      @NonNull FrameLayout settingsTrackerSubtitleContainer,
      @NonNull TextView settingsTrackerSubtitleLostMode,
      @NonNull TextView settingsTrackerSubtitleType,
      @NonNull RelativeLayout settingsTrackerSubtitleVersionNew,
      @NonNull TextView settingsTrackerSubtitleVersionNewBadge,
      @NonNull CollapsingToolbarLayout settingsTrackerToolbarCollapsing,
      @NonNull AppBarLayout settingsTrackerToolbarContainer,
      @NonNull ImageView settingsTrackerToolbarExpandedAvatar,
      @NonNull ConstraintLayout settingsTrackerToolbarExpandedAvatarContainer,
      @NonNull ImageView settingsTrackerToolbarExpandedBatteryAvatar,
      @NonNull ConstraintLayout settingsTrackerToolbarExpandedBatteryContainer,
      @NonNull ConstraintLayout settingsTrackerToolbarExpandedInfoContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.settingsTrackerSubtitleContainer = settingsTrackerSubtitleContainer;
    this.settingsTrackerSubtitleLostMode = settingsTrackerSubtitleLostMode;
    this.settingsTrackerSubtitleType = settingsTrackerSubtitleType;
    this.settingsTrackerSubtitleVersionNew = settingsTrackerSubtitleVersionNew;
    this.settingsTrackerSubtitleVersionNewBadge = settingsTrackerSubtitleVersionNewBadge;
    this.settingsTrackerToolbarCollapsing = settingsTrackerToolbarCollapsing;
    this.settingsTrackerToolbarContainer = settingsTrackerToolbarContainer;
    this.settingsTrackerToolbarExpandedAvatar = settingsTrackerToolbarExpandedAvatar;
    this.settingsTrackerToolbarExpandedAvatarContainer = settingsTrackerToolbarExpandedAvatarContainer;
    this.settingsTrackerToolbarExpandedBatteryAvatar = settingsTrackerToolbarExpandedBatteryAvatar;
    this.settingsTrackerToolbarExpandedBatteryContainer = settingsTrackerToolbarExpandedBatteryContainer;
    this.settingsTrackerToolbarExpandedInfoContainer = settingsTrackerToolbarExpandedInfoContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    // Returns the AppBarLayout type rather than a plain View, so callers can use app bar methods
    // without casting.
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the inflater only borrows parent for layout params; the
    // explicit addView below then attaches the root and needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_tracker_appbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAppbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup walks rootView and its descendants; because findViewById's return type is
      // inferred from the variable, a view with the right id but another class throws
      // ClassCastException here rather than reaching the missing-view path.
      id = R.id.settings_tracker_subtitle_container;
      FrameLayout settingsTrackerSubtitleContainer = rootView.findViewById(id);
      if (settingsTrackerSubtitleContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_subtitle_lost_mode;
      TextView settingsTrackerSubtitleLostMode = rootView.findViewById(id);
      if (settingsTrackerSubtitleLostMode == null) {
        break missingId;
      }

      id = R.id.settings_tracker_subtitle_type;
      TextView settingsTrackerSubtitleType = rootView.findViewById(id);
      if (settingsTrackerSubtitleType == null) {
        break missingId;
      }

      id = R.id.settings_tracker_subtitle_version_new;
      RelativeLayout settingsTrackerSubtitleVersionNew = rootView.findViewById(id);
      if (settingsTrackerSubtitleVersionNew == null) {
        break missingId;
      }

      id = R.id.settings_tracker_subtitle_version_new_badge;
      TextView settingsTrackerSubtitleVersionNewBadge = rootView.findViewById(id);
      if (settingsTrackerSubtitleVersionNewBadge == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_collapsing;
      CollapsingToolbarLayout settingsTrackerToolbarCollapsing = rootView.findViewById(id);
      if (settingsTrackerToolbarCollapsing == null) {
        break missingId;
      }

      // The root cast comes after six lookups, so a layout missing any of those reports the
      // missing id before the root's type is checked; a root that is not an AppBarLayout fails
      // here with ClassCastException.
      AppBarLayout settingsTrackerToolbarContainer = (AppBarLayout) rootView;

      id = R.id.settings_tracker_toolbar_expanded_avatar;
      ImageView settingsTrackerToolbarExpandedAvatar = rootView.findViewById(id);
      if (settingsTrackerToolbarExpandedAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_expanded_avatar_container;
      ConstraintLayout settingsTrackerToolbarExpandedAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerToolbarExpandedAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_expanded_battery_avatar;
      ImageView settingsTrackerToolbarExpandedBatteryAvatar = rootView.findViewById(id);
      if (settingsTrackerToolbarExpandedBatteryAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_expanded_battery_container;
      ConstraintLayout settingsTrackerToolbarExpandedBatteryContainer = rootView.findViewById(id);
      if (settingsTrackerToolbarExpandedBatteryContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_expanded_info_container;
      ConstraintLayout settingsTrackerToolbarExpandedInfoContainer = rootView.findViewById(id);
      if (settingsTrackerToolbarExpandedInfoContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // All twelve lookups and the root cast have succeeded; rootView is cast again for the
      // private field, so rootView and settingsTrackerToolbarContainer end up as the same object.
      return new SettingsTrackerAppbarBinding((AppBarLayout) rootView,
          settingsTrackerSubtitleContainer, settingsTrackerSubtitleLostMode,
          settingsTrackerSubtitleType, settingsTrackerSubtitleVersionNew,
          settingsTrackerSubtitleVersionNewBadge, settingsTrackerToolbarCollapsing,
          settingsTrackerToolbarContainer, settingsTrackerToolbarExpandedAvatar,
          settingsTrackerToolbarExpandedAvatarContainer, settingsTrackerToolbarExpandedBatteryAvatar,
          settingsTrackerToolbarExpandedBatteryContainer, settingsTrackerToolbarExpandedInfoContainer,
          toolbar);
    }
    // Worked case: a layout without the version badge passes the first four lookups and breaks
    // with id set to settings_tracker_subtitle_version_new_badge, so the message ends with that
    // name in the package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
