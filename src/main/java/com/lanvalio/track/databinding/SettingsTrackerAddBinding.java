/*
 * Gives typed access to the add-tracker settings screen: a CoordinatorLayout root with constraint
 * containers, text and image views, a guideline, two custom view types and an included progress
 * layout. The inflate overloads build the tree and pass it to bind. bind looks up each child by id
 * in a fixed order and builds the nested ProgressIndeterminateHorizontalBinding for the included
 * part. It returns one instance with every reference set, or throws an exception naming a missing
 * id. The nested binding is created during this pass, so its own checks run before the remaining
 * lookups here.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TextViewAutoSizing;
import com.lanvalio.track.view.TrackerLocationPermission;

public final class SettingsTrackerAddBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a nested binding instead of a raw view. Callers reach the included root and its avatar
   * through that binding's getRoot and fields.
   */
  @NonNull
  public final ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal;

  @NonNull
  public final TextView settingsAddTrackerHelpCloudAddBtn;

  @NonNull
  public final ConstraintLayout settingsAddTrackerHelpCloudContainer;

  /**
   * TextViewAutoSizing and TrackerLocationPermission are app view classes, so the views with these
   * ids must be instances of them or the assignment in bind fails.
   */
  @NonNull
  public final TextViewAutoSizing settingsAddTrackerHelpCloudName;

  @NonNull
  public final ConstraintLayout settingsAddTrackerHelpContainer;

  @NonNull
  public final ImageView settingsAddTrackerHelpStatusAvatar;

  @NonNull
  public final ConstraintLayout settingsAddTrackerHelpStatusContainer;

  @NonNull
  public final RelativeLayout settingsAddTrackerHelpStatusProgressContainer;

  @NonNull
  public final ImageView settingsAddTrackerHelpStatusProgressLevel;

  @NonNull
  public final TextView settingsAddTrackerHelpStatusSubtitle;

  @NonNull
  public final TextView settingsAddTrackerHelpStatusTitle;

  @NonNull
  public final TrackerLocationPermission settingsAddTrackerLocationPermission;

  /**
   * This is the same object as rootView, filled by casting the root rather than by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout settingsTrackerAddRoot;

  /**
   * A Guideline is a ConstraintLayout helper, and bind treats it like any other required child, so
   * it must be present under the root with this id.
   */
  @NonNull
  public final Guideline settingsTrackerAddTopGuide;

  @NonNull
  public final ImageView trackerLogo;

  private SettingsTrackerAddBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal,
      @NonNull TextView settingsAddTrackerHelpCloudAddBtn,
      @NonNull ConstraintLayout settingsAddTrackerHelpCloudContainer,
      @NonNull TextViewAutoSizing settingsAddTrackerHelpCloudName,
      @NonNull ConstraintLayout settingsAddTrackerHelpContainer,
      @NonNull ImageView settingsAddTrackerHelpStatusAvatar,
      @NonNull ConstraintLayout settingsAddTrackerHelpStatusContainer,
      @NonNull RelativeLayout settingsAddTrackerHelpStatusProgressContainer,
      @NonNull ImageView settingsAddTrackerHelpStatusProgressLevel,
      @NonNull TextView settingsAddTrackerHelpStatusSubtitle,
      @NonNull TextView settingsAddTrackerHelpStatusTitle,
      @NonNull TrackerLocationPermission settingsAddTrackerLocationPermission,
      @NonNull CoordinatorLayout settingsTrackerAddRoot,
      @NonNull Guideline settingsTrackerAddTopGuide, @NonNull ImageView trackerLogo) {
    this.rootView = rootView;
    this.progressIndeterminateHorizontal = progressIndeterminateHorizontal;
    this.settingsAddTrackerHelpCloudAddBtn = settingsAddTrackerHelpCloudAddBtn;
    this.settingsAddTrackerHelpCloudContainer = settingsAddTrackerHelpCloudContainer;
    this.settingsAddTrackerHelpCloudName = settingsAddTrackerHelpCloudName;
    this.settingsAddTrackerHelpContainer = settingsAddTrackerHelpContainer;
    this.settingsAddTrackerHelpStatusAvatar = settingsAddTrackerHelpStatusAvatar;
    this.settingsAddTrackerHelpStatusContainer = settingsAddTrackerHelpStatusContainer;
    this.settingsAddTrackerHelpStatusProgressContainer = settingsAddTrackerHelpStatusProgressContainer;
    this.settingsAddTrackerHelpStatusProgressLevel = settingsAddTrackerHelpStatusProgressLevel;
    this.settingsAddTrackerHelpStatusSubtitle = settingsAddTrackerHelpStatusSubtitle;
    this.settingsAddTrackerHelpStatusTitle = settingsAddTrackerHelpStatusTitle;
    this.settingsAddTrackerLocationPermission = settingsAddTrackerLocationPermission;
    this.settingsTrackerAddRoot = settingsTrackerAddRoot;
    this.settingsTrackerAddTopGuide = settingsTrackerAddTopGuide;
    this.trackerLogo = trackerLogo;
  }

  /**
   * Returns the root as its concrete CoordinatorLayout type, which narrows the plain View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets it provide layout parameters. The
    // explicit addView then attaches the root, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.settings_tracker_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every search, so a break leaves it naming the view that was not found. The
    // first missing view in this order is the one reported.
    missingId: {
      id = R.id.progress_indeterminate_horizontal;
      // The included layout's root is fetched as a plain View here, because its type check is done
      // by the nested bind.
      View progressIndeterminateHorizontal = rootView.findViewById(id);
      if (progressIndeterminateHorizontal == null) {
        break missingId;
      }
      // The nested bind casts the included root to RelativeLayout and looks up its avatar. If the
      // avatar is missing, that call throws its own exception naming the avatar id, and this
      // method's error path is never reached.
      ProgressIndeterminateHorizontalBinding binding_progressIndeterminateHorizontal = ProgressIndeterminateHorizontalBinding.bind(progressIndeterminateHorizontal);

      id = R.id.settings_add_tracker_help_cloud_add_btn;
      TextView settingsAddTrackerHelpCloudAddBtn = rootView.findViewById(id);
      if (settingsAddTrackerHelpCloudAddBtn == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_cloud_container;
      ConstraintLayout settingsAddTrackerHelpCloudContainer = rootView.findViewById(id);
      if (settingsAddTrackerHelpCloudContainer == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_cloud_name;
      // findViewById is generic, so this assignment casts to the custom type. A view of another
      // class with this id throws ClassCastException rather than reporting a missing view.
      TextViewAutoSizing settingsAddTrackerHelpCloudName = rootView.findViewById(id);
      if (settingsAddTrackerHelpCloudName == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_container;
      ConstraintLayout settingsAddTrackerHelpContainer = rootView.findViewById(id);
      if (settingsAddTrackerHelpContainer == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_status_avatar;
      ImageView settingsAddTrackerHelpStatusAvatar = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusAvatar == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_status_container;
      ConstraintLayout settingsAddTrackerHelpStatusContainer = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusContainer == null) {
        break missingId;
      }

      // This container and the level image below are separate required lookups, and bind does not
      // check whether one contains the other.
      id = R.id.settings_add_tracker_help_status_progress_container;
      RelativeLayout settingsAddTrackerHelpStatusProgressContainer = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusProgressContainer == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_status_progress_level;
      ImageView settingsAddTrackerHelpStatusProgressLevel = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusProgressLevel == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_status_subtitle;
      TextView settingsAddTrackerHelpStatusSubtitle = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_help_status_title;
      TextView settingsAddTrackerHelpStatusTitle = rootView.findViewById(id);
      if (settingsAddTrackerHelpStatusTitle == null) {
        break missingId;
      }

      id = R.id.settings_add_tracker_location_permission;
      TrackerLocationPermission settingsAddTrackerLocationPermission = rootView.findViewById(id);
      if (settingsAddTrackerLocationPermission == null) {
        break missingId;
      }

      // The root cast sits after eleven successful lookups, so a root that is not a
      // CoordinatorLayout fails here with ClassCastException only once those children were found.
      CoordinatorLayout settingsTrackerAddRoot = (CoordinatorLayout) rootView;

      id = R.id.settings_tracker_add_top_guide;
      Guideline settingsTrackerAddTopGuide = rootView.findViewById(id);
      if (settingsTrackerAddTopGuide == null) {
        break missingId;
      }

      // This id has no screen-specific prefix, unlike most ids here. The search returns the first
      // view with this id inside rootView's subtree.
      id = R.id.tracker_logo;
      ImageView trackerLogo = rootView.findViewById(id);
      if (trackerLogo == null) {
        break missingId;
      }

      // The root is passed as both rootView and settingsTrackerAddRoot, so those two fields always
      // refer to the same object.
      return new SettingsTrackerAddBinding((CoordinatorLayout) rootView,
          binding_progressIndeterminateHorizontal, settingsAddTrackerHelpCloudAddBtn,
          settingsAddTrackerHelpCloudContainer, settingsAddTrackerHelpCloudName,
          settingsAddTrackerHelpContainer, settingsAddTrackerHelpStatusAvatar,
          settingsAddTrackerHelpStatusContainer, settingsAddTrackerHelpStatusProgressContainer,
          settingsAddTrackerHelpStatusProgressLevel, settingsAddTrackerHelpStatusSubtitle,
          settingsAddTrackerHelpStatusTitle, settingsAddTrackerLocationPermission,
          settingsTrackerAddRoot, settingsTrackerAddTopGuide, trackerLogo);
    }
    // This is reached only through a break in the block above. getResourceName turns the recorded
    // numeric id into its full resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
