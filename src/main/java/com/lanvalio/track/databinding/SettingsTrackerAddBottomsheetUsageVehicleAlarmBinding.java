/*
 * Binds the settings_tracker_add_bottomsheet_usage_vehicle_alarm layout into one object that holds
 * typed references to seven child views plus the ConstraintLayout root. Callers either use an
 * inflate overload, which inflates the layout and passes the new tree to bind, or call bind
 * directly on a tree inflated elsewhere. bind looks the children up by ID in a fixed order and
 * throws on the first one it cannot find, so a returned instance has every field filled. The
 * object keeps no other state, and its references never change after construction.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; the same object is also stored in
   * settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn;

  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsageVehicleAlarmMessage;

  /**
   * Declared as the platform android.widget.Switch, so if the view at this ID is of an unrelated
   * class, the assignment in bind throws ClassCastException instead of reaching the null check.
   */
  @NonNull
  public final Switch settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch;

  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer;

  /**
   * Never looked up by ID: bind fills it by casting the root, so it and rootView are one object.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer;

  /**
   * Private, so bind is the only way to get an instance; the references are stored as given, with
   * no checks here.
   */
  private SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn,
      @NonNull TextView settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn,
      @NonNull ImageView settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsageVehicleAlarmMessage,
      @NonNull Switch settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn = settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn = settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar = settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer = settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmMessage = settingsTrackerAddBottomsheetUsageVehicleAlarmMessage;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch = settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer = settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer;
    this.settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer = settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has nothing to build LayoutParams for the root from, and the
   * caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can build LayoutParams for the root from the
    // parent's type; false keeps it detached, and attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_usage_vehicle_alarm, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it; with
    // false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root, or the cast near the end throws
   * ClassCastException, which happens only after every child lookup has passed.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before looking it up, so a break leaves id naming the first
    // missing view; with both the cancel button and the message absent, the cancel button's ID is
    // the one reported.
    missingId: {
      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_accept_btn;
      TextView settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_cancel_btn;
      TextView settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_illustrator_avatar;
      ImageView settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_illustrator_container;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_message;
      TextView settingsTrackerAddBottomsheetUsageVehicleAlarmMessage = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmMessage == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_smart_switch;
      Switch settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usage_vehicle_alarm_smart_switch_container;
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer == null) {
        break missingId;
      }

      // The root is its own container, so there is no lookup and no null check.
      ConstraintLayout settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer = (ConstraintLayout) rootView;

      return new SettingsTrackerAddBottomsheetUsageVehicleAlarmBinding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetUsageVehicleAlarmAcceptBtn,
          settingsTrackerAddBottomsheetUsageVehicleAlarmCancelBtn,
          settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorAvatar,
          settingsTrackerAddBottomsheetUsageVehicleAlarmIllustratorContainer,
          settingsTrackerAddBottomsheetUsageVehicleAlarmMessage,
          settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitch,
          settingsTrackerAddBottomsheetUsageVehicleAlarmSmartSwitchContainer,
          settingsTrackerAddBottomsheetUsageVehicleAlarmsContainer);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name to make the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so inflate and bind never hand back a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
