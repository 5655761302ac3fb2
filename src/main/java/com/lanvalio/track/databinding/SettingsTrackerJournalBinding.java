/*
 * Holds typed references to the views of the settings_tracker_journal layout, whose root is a
 * CoordinatorLayout. The two inflate methods inflate that layout and pass the new root to bind.
 * bind looks up each required child by ID in a fixed order, stops at the first one not found and
 * throws a NullPointerException that names the missing ID. The nested progress data view is
 * wrapped in its own ProgressIndeterminateCircularBinding. The root is exposed both through
 * getRoot and through the settingsTrackerJournalRoot field. Every reference is final and set once
 * in the private constructor, so an instance exists only if every lookup succeeded.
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

public final class SettingsTrackerJournalBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object as
   * settingsTrackerJournalRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout settingsTrackerJournalBodyContainer;

  @NonNull
  public final TextView settingsTrackerJournalBottomContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerJournalContainer;

  @NonNull
  public final TrackerLocationPermission settingsTrackerJournalLocationPermission;

  @NonNull
  public final ImageView settingsTrackerJournalProgressBluetooth;

  @NonNull
  public final ImageView settingsTrackerJournalProgressCloud;

  @NonNull
  public final ImageView settingsTrackerJournalProgressCloudSent;

  @NonNull
  public final ConstraintLayout settingsTrackerJournalProgressCloudSentContainer;

  @NonNull
  public final RelativeLayout settingsTrackerJournalProgressContainer;

  /**
   * Binding for the included progress view, built by handing the view found under
   * settings_tracker_journal_progress_data to ProgressIndeterminateCircularBinding.bind rather
   * than storing that view itself.
   */
  @NonNull
  public final ProgressIndeterminateCircularBinding settingsTrackerJournalProgressData;

  @NonNull
  public final TextView settingsTrackerJournalProgressHelp;

  /**
   * Not found by lookup: bind fills it by casting the root view, so it always equals rootView.
   */
  @NonNull
  public final CoordinatorLayout settingsTrackerJournalRoot;

  /**
   * Held as a plain View, so callers must cast it themselves to reach any type-specific API.
   */
  @NonNull
  public final View settingsTrackerJournalToolbar;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so each argument is
   * known to be present.
   */
  private SettingsTrackerJournalBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout settingsTrackerJournalBodyContainer,
      @NonNull TextView settingsTrackerJournalBottomContainer,
      @NonNull ConstraintLayout settingsTrackerJournalContainer,
      @NonNull TrackerLocationPermission settingsTrackerJournalLocationPermission,
      @NonNull ImageView settingsTrackerJournalProgressBluetooth,
      @NonNull ImageView settingsTrackerJournalProgressCloud,
      @NonNull ImageView settingsTrackerJournalProgressCloudSent,
      @NonNull ConstraintLayout settingsTrackerJournalProgressCloudSentContainer,
      @NonNull RelativeLayout settingsTrackerJournalProgressContainer,
      @NonNull ProgressIndeterminateCircularBinding settingsTrackerJournalProgressData,
      @NonNull TextView settingsTrackerJournalProgressHelp,
      @NonNull CoordinatorLayout settingsTrackerJournalRoot,
      @NonNull View settingsTrackerJournalToolbar) {
    this.rootView = rootView;
    this.settingsTrackerJournalBodyContainer = settingsTrackerJournalBodyContainer;
    this.settingsTrackerJournalBottomContainer = settingsTrackerJournalBottomContainer;
    this.settingsTrackerJournalContainer = settingsTrackerJournalContainer;
    this.settingsTrackerJournalLocationPermission = settingsTrackerJournalLocationPermission;
    this.settingsTrackerJournalProgressBluetooth = settingsTrackerJournalProgressBluetooth;
    this.settingsTrackerJournalProgressCloud = settingsTrackerJournalProgressCloud;
    this.settingsTrackerJournalProgressCloudSent = settingsTrackerJournalProgressCloudSent;
    this.settingsTrackerJournalProgressCloudSentContainer = settingsTrackerJournalProgressCloudSentContainer;
    this.settingsTrackerJournalProgressContainer = settingsTrackerJournalProgressContainer;
    this.settingsTrackerJournalProgressData = settingsTrackerJournalProgressData;
    this.settingsTrackerJournalProgressHelp = settingsTrackerJournalProgressHelp;
    this.settingsTrackerJournalRoot = settingsTrackerJournalRoot;
    this.settingsTrackerJournalToolbar = settingsTrackerJournalToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerJournalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerJournalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with attachToRoot false so the root's layout params are built for that parent
    // while the inflater still returns the new root instead of the parent; attaching is then done
    // by hand.
    View root = inflater.inflate(R.layout.settings_tracker_journal, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerJournalBinding bind(@NonNull View rootView) {
    // Holds the ID of the view being looked up; when a lookup fails the block is left with id
    // still set, and the code after it turns that ID into the error message.
    int id;
    // Each break leaves this labelled block early; the return at its end is reached only when all
    // lookups succeed.
    missingId: {
      id = R.id.settings_tracker_journal_body_container;
      ConstraintLayout settingsTrackerJournalBodyContainer = rootView.findViewById(id);
      if (settingsTrackerJournalBodyContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_bottom_container;
      TextView settingsTrackerJournalBottomContainer = rootView.findViewById(id);
      if (settingsTrackerJournalBottomContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_container;
      ConstraintLayout settingsTrackerJournalContainer = rootView.findViewById(id);
      if (settingsTrackerJournalContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_location_permission;
      TrackerLocationPermission settingsTrackerJournalLocationPermission = rootView.findViewById(id);
      if (settingsTrackerJournalLocationPermission == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_bluetooth;
      ImageView settingsTrackerJournalProgressBluetooth = rootView.findViewById(id);
      if (settingsTrackerJournalProgressBluetooth == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_cloud;
      ImageView settingsTrackerJournalProgressCloud = rootView.findViewById(id);
      if (settingsTrackerJournalProgressCloud == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_cloud_sent;
      ImageView settingsTrackerJournalProgressCloudSent = rootView.findViewById(id);
      if (settingsTrackerJournalProgressCloudSent == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_cloud_sent_container;
      ConstraintLayout settingsTrackerJournalProgressCloudSentContainer = rootView.findViewById(id);
      if (settingsTrackerJournalProgressCloudSentContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_container;
      RelativeLayout settingsTrackerJournalProgressContainer = rootView.findViewById(id);
      if (settingsTrackerJournalProgressContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_journal_progress_data;
      // Looked up as a plain View because only its binding is kept, and that binding is made at
      // once below.
      View settingsTrackerJournalProgressData = rootView.findViewById(id);
      if (settingsTrackerJournalProgressData == null) {
        break missingId;
      }
      ProgressIndeterminateCircularBinding binding_settingsTrackerJournalProgressData = ProgressIndeterminateCircularBinding.bind(settingsTrackerJournalProgressData);

      id = R.id.settings_tracker_journal_progress_help;
      TextView settingsTrackerJournalProgressHelp = rootView.findViewById(id);
      if (settingsTrackerJournalProgressHelp == null) {
        break missingId;
      }

      // The root is cast, not looked up, so this throws ClassCastException rather than the
      // missing-ID error if the root is not a CoordinatorLayout.
      CoordinatorLayout settingsTrackerJournalRoot = (CoordinatorLayout) rootView;

      id = R.id.settings_tracker_journal_toolbar;
      View settingsTrackerJournalToolbar = rootView.findViewById(id);
      if (settingsTrackerJournalToolbar == null) {
        break missingId;
      }

      // rootView is cast again here, so the stored root and settingsTrackerJournalRoot refer to
      // the same object.
      return new SettingsTrackerJournalBinding((CoordinatorLayout) rootView,
          settingsTrackerJournalBodyContainer, settingsTrackerJournalBottomContainer,
          settingsTrackerJournalContainer, settingsTrackerJournalLocationPermission,
          settingsTrackerJournalProgressBluetooth, settingsTrackerJournalProgressCloud,
          settingsTrackerJournalProgressCloudSent, settingsTrackerJournalProgressCloudSentContainer,
          settingsTrackerJournalProgressContainer, binding_settingsTrackerJournalProgressData,
          settingsTrackerJournalProgressHelp, settingsTrackerJournalRoot,
          settingsTrackerJournalToolbar);
    }
    // getResourceName gives the full package:type/entry name; for example, if the bottom container
    // is missing, id was last set to R.id.settings_tracker_journal_bottom_container and the
    // message ends in id/settings_tracker_journal_bottom_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
