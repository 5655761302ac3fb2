/*
 * Binds the settings_tracker_update layout, a CoordinatorLayout root, to typed fields, including
 * two nested bindings for sub-layouts found by ID. bind looks up each child in a fixed order. For
 * the progress bar and the toolbar container, it hands the found view to that sub-binding's own
 * bind and stores the resulting binding, not the raw view. The first absent ID stops the walk and
 * is reported by resource name in a NullPointerException. Both inflate methods end in bind.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TrackerLocationPermission;

public final class SettingsTrackerUpdateBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Stored as a binding for the sub-layout rather than as a view, so its children are reached
   * through this object.
   */
  @NonNull
  public final ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal;

  @NonNull
  public final TextView settingsTrackerUpdateHelp;

  @NonNull
  public final ImageView settingsTrackerUpdateHelpAvatar;

  /**
   * The same custom view type as in SettingsTrackerRadarBinding; the generic lookup casts to it at
   * the assignment.
   */
  @NonNull
  public final TrackerLocationPermission settingsTrackerUpdateLocationPermission;

  @NonNull
  public final ConstraintLayout settingsTrackerUpdateMainContainer;

  @NonNull
  public final ImageView settingsTrackerUpdateProgress;

  @NonNull
  public final RelativeLayout settingsTrackerUpdateProgressContainer;

  /**
   * Built by SettingsTrackerToolbarBinding.bind from the view with this ID, so that view is the
   * toolbar's RelativeLayout root and exposes its close button and avatar.
   */
  @NonNull
  public final SettingsTrackerToolbarBinding settingsTrackerUpdateToolbarContainer;

  @NonNull
  public final TextView settingsTrackerUpdateVersion;

  @NonNull
  public final ImageView trackerLogo;

  /**
   * Private, so instances come only from bind, after every lookup and both nested binds have
   * succeeded.
   */
  private SettingsTrackerUpdateBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressIndeterminateHorizontalBinding progressIndeterminateHorizontal,
      @NonNull TextView settingsTrackerUpdateHelp,
      @NonNull ImageView settingsTrackerUpdateHelpAvatar,
      @NonNull TrackerLocationPermission settingsTrackerUpdateLocationPermission,
      @NonNull ConstraintLayout settingsTrackerUpdateMainContainer,
      @NonNull ImageView settingsTrackerUpdateProgress,
      @NonNull RelativeLayout settingsTrackerUpdateProgressContainer,
      @NonNull SettingsTrackerToolbarBinding settingsTrackerUpdateToolbarContainer,
      @NonNull TextView settingsTrackerUpdateVersion, @NonNull ImageView trackerLogo) {
    this.rootView = rootView;
    this.progressIndeterminateHorizontal = progressIndeterminateHorizontal;
    this.settingsTrackerUpdateHelp = settingsTrackerUpdateHelp;
    this.settingsTrackerUpdateHelpAvatar = settingsTrackerUpdateHelpAvatar;
    this.settingsTrackerUpdateLocationPermission = settingsTrackerUpdateLocationPermission;
    this.settingsTrackerUpdateMainContainer = settingsTrackerUpdateMainContainer;
    this.settingsTrackerUpdateProgress = settingsTrackerUpdateProgress;
    this.settingsTrackerUpdateProgressContainer = settingsTrackerUpdateProgressContainer;
    this.settingsTrackerUpdateToolbarContainer = settingsTrackerUpdateToolbarContainer;
    this.settingsTrackerUpdateVersion = settingsTrackerUpdateVersion;
    this.trackerLogo = trackerLogo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflated without attaching, so the return value is the layout's own root; the root is added to
   * parent afterwards only when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static SettingsTrackerUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerUpdateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progress_indeterminate_horizontal;
      // Found as a plain View because it is passed straight to the nested binding's bind.
      View progressIndeterminateHorizontal = rootView.findViewById(id);
      if (progressIndeterminateHorizontal == null) {
        break missingId;
      }
      // Bound right after the null check, so an exception thrown by the nested bind propagates
      // from here, before any later ID is checked.
      ProgressIndeterminateHorizontalBinding binding_progressIndeterminateHorizontal = ProgressIndeterminateHorizontalBinding.bind(progressIndeterminateHorizontal);

      id = R.id.settings_tracker_update_help;
      TextView settingsTrackerUpdateHelp = rootView.findViewById(id);
      if (settingsTrackerUpdateHelp == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_help_avatar;
      ImageView settingsTrackerUpdateHelpAvatar = rootView.findViewById(id);
      if (settingsTrackerUpdateHelpAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_location_permission;
      TrackerLocationPermission settingsTrackerUpdateLocationPermission = rootView.findViewById(id);
      if (settingsTrackerUpdateLocationPermission == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_main_container;
      ConstraintLayout settingsTrackerUpdateMainContainer = rootView.findViewById(id);
      if (settingsTrackerUpdateMainContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_progress;
      ImageView settingsTrackerUpdateProgress = rootView.findViewById(id);
      if (settingsTrackerUpdateProgress == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_progress_container;
      RelativeLayout settingsTrackerUpdateProgressContainer = rootView.findViewById(id);
      if (settingsTrackerUpdateProgressContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_update_toolbar_container;
      // Found as a plain View; SettingsTrackerToolbarBinding.bind next casts it to RelativeLayout
      // and checks for its close button and avatar. If either is missing, it throws its own
      // NullPointerException, so the reported ID may belong to the toolbar layout rather than to
      // this one.
      View settingsTrackerUpdateToolbarContainer = rootView.findViewById(id);
      if (settingsTrackerUpdateToolbarContainer == null) {
        break missingId;
      }
      SettingsTrackerToolbarBinding binding_settingsTrackerUpdateToolbarContainer = SettingsTrackerToolbarBinding.bind(settingsTrackerUpdateToolbarContainer);

      id = R.id.settings_tracker_update_version;
      TextView settingsTrackerUpdateVersion = rootView.findViewById(id);
      if (settingsTrackerUpdateVersion == null) {
        break missingId;
      }

      id = R.id.tracker_logo;
      ImageView trackerLogo = rootView.findViewById(id);
      if (trackerLogo == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded, so a root that is not a
      // CoordinatorLayout throws ClassCastException at this point.
      return new SettingsTrackerUpdateBinding((CoordinatorLayout) rootView,
          binding_progressIndeterminateHorizontal, settingsTrackerUpdateHelp,
          settingsTrackerUpdateHelpAvatar, settingsTrackerUpdateLocationPermission,
          settingsTrackerUpdateMainContainer, settingsTrackerUpdateProgress,
          settingsTrackerUpdateProgressContainer, binding_settingsTrackerUpdateToolbarContainer,
          settingsTrackerUpdateVersion, trackerLogo);
    }
    // id still holds the last ID assigned before the break; for example, it is
    // settings_tracker_update_version when only that view is absent. Failures inside the nested
    // binds never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
