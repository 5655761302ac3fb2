/*
 * Wraps the settings_tracker layout so callers get its views as typed, non-null fields instead of
 * doing their own id lookups. Both inflate overloads inflate the layout, optionally add it to a
 * parent, and pass the root to bind. bind walks the tree once, resolving each required id in a
 * fixed order, and hands the results to a private constructor that only stores them. If a required
 * view is absent, bind throws NullPointerException naming the first absent id, so a binding either
 * has every view or does not exist. The root must be a CoordinatorLayout, and the toolbar area is
 * exposed as its own nested binding rather than as a view.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TrackerBottomSheetDialog;
import com.lanvalio.track.view.TrackerLocationPermission;

/**
 * Holds one reference per required view, all found and checked by bind before construction, so
 * code using the fields needs no null checks or casts. Every field is final, so the references
 * stay fixed for the life of the instance, and holding the binding keeps the whole view tree
 * reachable. Instances come only from bind, directly or through inflate, because the constructor
 * is private.
 */
public final class SettingsTrackerBinding implements ViewBinding {
  /**
   * Top of the bound tree, private and reachable only through getRoot. bind passes the same object
   * here and to settingsTrackerContainer, so the two always refer to one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedEntry;

  @NonNull
  public final RelativeLayout settingsTrackerBackgroundEventsEntry;

  @NonNull
  public final TextView settingsTrackerBluetoothConnectionHelp;

  @NonNull
  public final ImageView settingsTrackerBluetoothConnectionStatus;

  /**
   * Held as a ConstraintLayout Group helper, not as an ordinary widget, so callers use the Group
   * API on it. bind finds it by id and null-checks it like every other view.
   */
  @NonNull
  public final Group settingsTrackerBluetoothGroup;

  @NonNull
  public final ConstraintLayout settingsTrackerBluetoothNotificationsContainer;

  @NonNull
  public final RelativeLayout settingsTrackerBluetoothStatusContainer;

  /**
   * Typed as the app's own TrackerBottomSheetDialog view class. bind assigns it straight from
   * findViewById, so the view at that id must be of this class or a subclass, or the assignment
   * fails with ClassCastException.
   */
  @NonNull
  public final TrackerBottomSheetDialog settingsTrackerBottomsheetDialogContainer;

  /**
   * Same object as rootView. bind does not look it up by id; it casts the root itself, so changing
   * this view means changing the layout's root.
   */
  @NonNull
  public final CoordinatorLayout settingsTrackerContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerFooterContainer;

  /**
   * Held as a plain View, so only the base View API is available without a cast.
   * settingsTrackerRadarDivider is held the same way.
   */
  @NonNull
  public final View settingsTrackerFooterDivider;

  @NonNull
  public final TextView settingsTrackerFooterSerial;

  @NonNull
  public final TextView settingsTrackerFooterVersion;

  @NonNull
  public final FrameLayout settingsTrackerFrequencyChangeContainer;

  @NonNull
  public final TextView settingsTrackerFrequencyChangeCurrentLabel;

  @NonNull
  public final ConstraintLayout settingsTrackerFrequencyChangeEntry;

  @NonNull
  public final ConstraintLayout settingsTrackerFrequencyChangeLowPowerContainer;

  @NonNull
  public final TextView settingsTrackerFrequencyChangeLowPowerText;

  @NonNull
  public final TextView settingsTrackerFrequencyChangeSubheader;

  @NonNull
  public final TextView settingsTrackerFrequencyChangeTitle;

  @NonNull
  public final ImageView settingsTrackerFrequencyChangeTuneAvatar;

  @NonNull
  public final ImageView settingsTrackerLocationEnabledAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerLocationEnabledContainer;

  @NonNull
  public final TextView settingsTrackerLocationEnabledHelp;

  @NonNull
  public final TextView settingsTrackerLocationEnabledHelpMore;

  /**
   * Another app-defined view class, subject to the same type rule as the bottom sheet field: the
   * view at its id must be a TrackerLocationPermission.
   */
  @NonNull
  public final TrackerLocationPermission settingsTrackerLocationPermissions;

  @NonNull
  public final ImageView settingsTrackerLostEntryAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerLostEntryContainer;

  @NonNull
  public final TextView settingsTrackerLostEntryText;

  @NonNull
  public final ConstraintLayout settingsTrackerModeSmartContainer;

  /**
   * This and the other two Switch fields are the platform android.widget.Switch type. Code that
   * reads or sets their checked state uses the framework Switch API.
   */
  @NonNull
  public final Switch settingsTrackerModeSmartSwitch;

  @NonNull
  public final TextView settingsTrackerModeSmartTitle;

  @NonNull
  public final TextView settingsTrackerModeTesting;

  @NonNull
  public final RelativeLayout settingsTrackerModeTestingContainer;

  @NonNull
  public final ConstraintLayout settingsTrackerModeVehicleContainer;

  @NonNull
  public final Switch settingsTrackerModeVehicleSwitch;

  @NonNull
  public final TextView settingsTrackerModeVehicleTitle;

  @NonNull
  public final TextView settingsTrackerMoveNotify;

  @NonNull
  public final ConstraintLayout settingsTrackerMoveNotifyContainer;

  @NonNull
  public final Switch settingsTrackerMoveNotifySwitch;

  @NonNull
  public final TextView settingsTrackerNotificationsSubheader;

  @NonNull
  public final View settingsTrackerRadarDivider;

  @NonNull
  public final RelativeLayout settingsTrackerRadarEntry;

  @NonNull
  public final RelativeLayout settingsTrackerRawpointsEntry;

  @NonNull
  public final NestedScrollView settingsTrackerScrollview;

  /**
   * Not a View but a nested SettingsTrackerAppbarBinding, which bind builds from the view at
   * R.id.settings_tracker_toolbar_container. Views inside the toolbar area are reached through
   * that object, not through fields here.
   */
  @NonNull
  public final SettingsTrackerAppbarBinding settingsTrackerToolbarContainer;

  /**
   * Only stores what it is given, with no lookups or checks of its own; it relies on bind to pass
   * non-null views of the right classes. Arguments follow the field order. Many of them share a
   * type, so swapping two of the same type would still compile and silently wire the wrong views
   * to fields.
   */
  private SettingsTrackerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout settingsTrackerAdvancedEntry,
      @NonNull RelativeLayout settingsTrackerBackgroundEventsEntry,
      @NonNull TextView settingsTrackerBluetoothConnectionHelp,
      @NonNull ImageView settingsTrackerBluetoothConnectionStatus,
      @NonNull Group settingsTrackerBluetoothGroup,
      @NonNull ConstraintLayout settingsTrackerBluetoothNotificationsContainer,
      @NonNull RelativeLayout settingsTrackerBluetoothStatusContainer,
      @NonNull TrackerBottomSheetDialog settingsTrackerBottomsheetDialogContainer,
      @NonNull CoordinatorLayout settingsTrackerContainer,
      @NonNull ConstraintLayout settingsTrackerFooterContainer,
      @NonNull View settingsTrackerFooterDivider, @NonNull TextView settingsTrackerFooterSerial,
      @NonNull TextView settingsTrackerFooterVersion,
      @NonNull FrameLayout settingsTrackerFrequencyChangeContainer,
      @NonNull TextView settingsTrackerFrequencyChangeCurrentLabel,
      @NonNull ConstraintLayout settingsTrackerFrequencyChangeEntry,
      @NonNull ConstraintLayout settingsTrackerFrequencyChangeLowPowerContainer,
      @NonNull TextView settingsTrackerFrequencyChangeLowPowerText,
      @NonNull TextView settingsTrackerFrequencyChangeSubheader,
      @NonNull TextView settingsTrackerFrequencyChangeTitle,
      @NonNull ImageView settingsTrackerFrequencyChangeTuneAvatar,
      @NonNull ImageView settingsTrackerLocationEnabledAvatar,
      @NonNull ConstraintLayout settingsTrackerLocationEnabledContainer,
      @NonNull TextView settingsTrackerLocationEnabledHelp,
      @NonNull TextView settingsTrackerLocationEnabledHelpMore,
      @NonNull TrackerLocationPermission settingsTrackerLocationPermissions,
      @NonNull ImageView settingsTrackerLostEntryAvatar,
      @NonNull ConstraintLayout settingsTrackerLostEntryContainer,
      @NonNull TextView settingsTrackerLostEntryText,
      @NonNull ConstraintLayout settingsTrackerModeSmartContainer,
      @NonNull Switch settingsTrackerModeSmartSwitch, @NonNull TextView settingsTrackerModeSmartTitle,
      @NonNull TextView settingsTrackerModeTesting,
      @NonNull RelativeLayout settingsTrackerModeTestingContainer,
      @NonNull ConstraintLayout settingsTrackerModeVehicleContainer,
      @NonNull Switch settingsTrackerModeVehicleSwitch,
      @NonNull TextView settingsTrackerModeVehicleTitle, @NonNull TextView settingsTrackerMoveNotify,
      @NonNull ConstraintLayout settingsTrackerMoveNotifyContainer,
      @NonNull Switch settingsTrackerMoveNotifySwitch,
      @NonNull TextView settingsTrackerNotificationsSubheader, @NonNull View settingsTrackerRadarDivider,
      @NonNull RelativeLayout settingsTrackerRadarEntry,
      @NonNull RelativeLayout settingsTrackerRawpointsEntry,
      @NonNull NestedScrollView settingsTrackerScrollview,
      @NonNull SettingsTrackerAppbarBinding settingsTrackerToolbarContainer) {
    this.rootView = rootView;
    this.settingsTrackerAdvancedEntry = settingsTrackerAdvancedEntry;
    this.settingsTrackerBackgroundEventsEntry = settingsTrackerBackgroundEventsEntry;
    this.settingsTrackerBluetoothConnectionHelp = settingsTrackerBluetoothConnectionHelp;
    this.settingsTrackerBluetoothConnectionStatus = settingsTrackerBluetoothConnectionStatus;
    this.settingsTrackerBluetoothGroup = settingsTrackerBluetoothGroup;
    this.settingsTrackerBluetoothNotificationsContainer = settingsTrackerBluetoothNotificationsContainer;
    this.settingsTrackerBluetoothStatusContainer = settingsTrackerBluetoothStatusContainer;
    this.settingsTrackerBottomsheetDialogContainer = settingsTrackerBottomsheetDialogContainer;
    // bind passes the cast root here as well as to rootView, so this field and getRoot() return
    // the same instance.
    this.settingsTrackerContainer = settingsTrackerContainer;
    this.settingsTrackerFooterContainer = settingsTrackerFooterContainer;
    this.settingsTrackerFooterDivider = settingsTrackerFooterDivider;
    this.settingsTrackerFooterSerial = settingsTrackerFooterSerial;
    this.settingsTrackerFooterVersion = settingsTrackerFooterVersion;
    this.settingsTrackerFrequencyChangeContainer = settingsTrackerFrequencyChangeContainer;
    this.settingsTrackerFrequencyChangeCurrentLabel = settingsTrackerFrequencyChangeCurrentLabel;
    this.settingsTrackerFrequencyChangeEntry = settingsTrackerFrequencyChangeEntry;
    this.settingsTrackerFrequencyChangeLowPowerContainer = settingsTrackerFrequencyChangeLowPowerContainer;
    this.settingsTrackerFrequencyChangeLowPowerText = settingsTrackerFrequencyChangeLowPowerText;
    this.settingsTrackerFrequencyChangeSubheader = settingsTrackerFrequencyChangeSubheader;
    this.settingsTrackerFrequencyChangeTitle = settingsTrackerFrequencyChangeTitle;
    this.settingsTrackerFrequencyChangeTuneAvatar = settingsTrackerFrequencyChangeTuneAvatar;
    this.settingsTrackerLocationEnabledAvatar = settingsTrackerLocationEnabledAvatar;
    this.settingsTrackerLocationEnabledContainer = settingsTrackerLocationEnabledContainer;
    this.settingsTrackerLocationEnabledHelp = settingsTrackerLocationEnabledHelp;
    this.settingsTrackerLocationEnabledHelpMore = settingsTrackerLocationEnabledHelpMore;
    this.settingsTrackerLocationPermissions = settingsTrackerLocationPermissions;
    this.settingsTrackerLostEntryAvatar = settingsTrackerLostEntryAvatar;
    this.settingsTrackerLostEntryContainer = settingsTrackerLostEntryContainer;
    this.settingsTrackerLostEntryText = settingsTrackerLostEntryText;
    this.settingsTrackerModeSmartContainer = settingsTrackerModeSmartContainer;
    this.settingsTrackerModeSmartSwitch = settingsTrackerModeSmartSwitch;
    this.settingsTrackerModeSmartTitle = settingsTrackerModeSmartTitle;
    this.settingsTrackerModeTesting = settingsTrackerModeTesting;
    this.settingsTrackerModeTestingContainer = settingsTrackerModeTestingContainer;
    this.settingsTrackerModeVehicleContainer = settingsTrackerModeVehicleContainer;
    this.settingsTrackerModeVehicleSwitch = settingsTrackerModeVehicleSwitch;
    this.settingsTrackerModeVehicleTitle = settingsTrackerModeVehicleTitle;
    this.settingsTrackerMoveNotify = settingsTrackerMoveNotify;
    this.settingsTrackerMoveNotifyContainer = settingsTrackerMoveNotifyContainer;
    this.settingsTrackerMoveNotifySwitch = settingsTrackerMoveNotifySwitch;
    this.settingsTrackerNotificationsSubheader = settingsTrackerNotificationsSubheader;
    this.settingsTrackerRadarDivider = settingsTrackerRadarDivider;
    this.settingsTrackerRadarEntry = settingsTrackerRadarEntry;
    this.settingsTrackerRawpointsEntry = settingsTrackerRawpointsEntry;
    this.settingsTrackerScrollview = settingsTrackerScrollview;
    // The last argument is the nested binding, not the raw toolbar view, so this field gives no
    // direct View handle to that area.
    this.settingsTrackerToolbarContainer = settingsTrackerToolbarContainer;
  }

  /**
   * Implements the ViewBinding contract. Returns the CoordinatorLayout type rather than View
   * because bind has already cast the root successfully.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root gets no layout params from a
   * container, and the caller must place getRoot() in a view hierarchy itself.
   */
  @NonNull
  public static SettingsTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to LayoutInflater only so the root receives layout params generated by
   * that parent; attaching is done here with addView. If attachToParent is true, parent must be
   * non-null, because a null parent reaches parent.addView and throws NullPointerException.
   */
  @NonNull
  public static SettingsTrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is required here. With true, LayoutInflater returns the parent instead of the inflated
    // root, and bind would then search from the parent and cast it to CoordinatorLayout.
    View root = inflater.inflate(R.layout.settings_tracker, parent, false);
    if (attachToParent) {
      // This runs before bind. If bind then throws for a missing view, the inflated root has
      // already been added to parent.
      parent.addView(root);
    }
    // Both overloads end here, so a freshly inflated tree gets the same required-view checks as a
    // tree passed to bind directly.
    return bind(root);
  }

  /**
   * Resolves every required id under rootView and builds the binding, or throws. It accepts any
   * view tree, not only one inflated by this class. findViewById is generic over View subclasses,
   * so a view of the wrong class at one of these ids fails with ClassCastException at its
   * assignment, not with the missing-view message. findViewById also matches rootView itself if
   * the root carries the id.
   */
  @NonNull
  public static SettingsTrackerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block with its id.
    int id;
    // The label and the String declared after the block are both named missingId; Java keeps label
    // and variable names separate, so they do not clash. The success path returns from inside the
    // block, so the statements after it run only when a break has fired.
    missingId: {
      // Example: if the layout lacked this first id, the check below breaks out at once, id still
      // holds R.id.settings_tracker_advanced_entry, and the exception names that resource; no
      // later lookup runs. If two ids are absent, only the earlier one in this sequence is
      // reported.
      id = R.id.settings_tracker_advanced_entry;
      RelativeLayout settingsTrackerAdvancedEntry = rootView.findViewById(id);
      if (settingsTrackerAdvancedEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_background_events_entry;
      RelativeLayout settingsTrackerBackgroundEventsEntry = rootView.findViewById(id);
      if (settingsTrackerBackgroundEventsEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bluetooth_connection_help;
      TextView settingsTrackerBluetoothConnectionHelp = rootView.findViewById(id);
      if (settingsTrackerBluetoothConnectionHelp == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bluetooth_connection_status;
      ImageView settingsTrackerBluetoothConnectionStatus = rootView.findViewById(id);
      if (settingsTrackerBluetoothConnectionStatus == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bluetooth_group;
      Group settingsTrackerBluetoothGroup = rootView.findViewById(id);
      if (settingsTrackerBluetoothGroup == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bluetooth_notifications_container;
      ConstraintLayout settingsTrackerBluetoothNotificationsContainer = rootView.findViewById(id);
      if (settingsTrackerBluetoothNotificationsContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bluetooth_status_container;
      RelativeLayout settingsTrackerBluetoothStatusContainer = rootView.findViewById(id);
      if (settingsTrackerBluetoothStatusContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_bottomsheet_dialog_container;
      TrackerBottomSheetDialog settingsTrackerBottomsheetDialogContainer = rootView.findViewById(id);
      if (settingsTrackerBottomsheetDialogContainer == null) {
        break missingId;
      }

      // This step is not a lookup. The root itself is cast, so no id check applies and no break
      // can come from here. A root of another class that has all eight earlier views throws
      // ClassCastException at this point; an absent view among those eight is reported first.
      CoordinatorLayout settingsTrackerContainer = (CoordinatorLayout) rootView;

      id = R.id.settings_tracker_footer_container;
      ConstraintLayout settingsTrackerFooterContainer = rootView.findViewById(id);
      if (settingsTrackerFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_footer_divider;
      View settingsTrackerFooterDivider = rootView.findViewById(id);
      if (settingsTrackerFooterDivider == null) {
        break missingId;
      }

      id = R.id.settings_tracker_footer_serial;
      TextView settingsTrackerFooterSerial = rootView.findViewById(id);
      if (settingsTrackerFooterSerial == null) {
        break missingId;
      }

      id = R.id.settings_tracker_footer_version;
      TextView settingsTrackerFooterVersion = rootView.findViewById(id);
      if (settingsTrackerFooterVersion == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_container;
      FrameLayout settingsTrackerFrequencyChangeContainer = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_current_label;
      TextView settingsTrackerFrequencyChangeCurrentLabel = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeCurrentLabel == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_entry;
      ConstraintLayout settingsTrackerFrequencyChangeEntry = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_low_power_container;
      ConstraintLayout settingsTrackerFrequencyChangeLowPowerContainer = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeLowPowerContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_low_power_text;
      TextView settingsTrackerFrequencyChangeLowPowerText = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeLowPowerText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_subheader;
      TextView settingsTrackerFrequencyChangeSubheader = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeSubheader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_title;
      TextView settingsTrackerFrequencyChangeTitle = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_frequency_change_tune_avatar;
      ImageView settingsTrackerFrequencyChangeTuneAvatar = rootView.findViewById(id);
      if (settingsTrackerFrequencyChangeTuneAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_location_enabled_avatar;
      ImageView settingsTrackerLocationEnabledAvatar = rootView.findViewById(id);
      if (settingsTrackerLocationEnabledAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_location_enabled_container;
      ConstraintLayout settingsTrackerLocationEnabledContainer = rootView.findViewById(id);
      if (settingsTrackerLocationEnabledContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_location_enabled_help;
      TextView settingsTrackerLocationEnabledHelp = rootView.findViewById(id);
      if (settingsTrackerLocationEnabledHelp == null) {
        break missingId;
      }

      id = R.id.settings_tracker_location_enabled_help_more;
      TextView settingsTrackerLocationEnabledHelpMore = rootView.findViewById(id);
      if (settingsTrackerLocationEnabledHelpMore == null) {
        break missingId;
      }

      id = R.id.settings_tracker_location_permissions;
      TrackerLocationPermission settingsTrackerLocationPermissions = rootView.findViewById(id);
      if (settingsTrackerLocationPermissions == null) {
        break missingId;
      }

      id = R.id.settings_tracker_lost_entry_avatar;
      ImageView settingsTrackerLostEntryAvatar = rootView.findViewById(id);
      if (settingsTrackerLostEntryAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_lost_entry_container;
      ConstraintLayout settingsTrackerLostEntryContainer = rootView.findViewById(id);
      if (settingsTrackerLostEntryContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_lost_entry_text;
      TextView settingsTrackerLostEntryText = rootView.findViewById(id);
      if (settingsTrackerLostEntryText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_smart_container;
      ConstraintLayout settingsTrackerModeSmartContainer = rootView.findViewById(id);
      if (settingsTrackerModeSmartContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_smart_switch;
      Switch settingsTrackerModeSmartSwitch = rootView.findViewById(id);
      if (settingsTrackerModeSmartSwitch == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_smart_title;
      TextView settingsTrackerModeSmartTitle = rootView.findViewById(id);
      if (settingsTrackerModeSmartTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing;
      TextView settingsTrackerModeTesting = rootView.findViewById(id);
      if (settingsTrackerModeTesting == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_testing_container;
      RelativeLayout settingsTrackerModeTestingContainer = rootView.findViewById(id);
      if (settingsTrackerModeTestingContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_vehicle_container;
      ConstraintLayout settingsTrackerModeVehicleContainer = rootView.findViewById(id);
      if (settingsTrackerModeVehicleContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_vehicle_switch;
      Switch settingsTrackerModeVehicleSwitch = rootView.findViewById(id);
      if (settingsTrackerModeVehicleSwitch == null) {
        break missingId;
      }

      id = R.id.settings_tracker_mode_vehicle_title;
      TextView settingsTrackerModeVehicleTitle = rootView.findViewById(id);
      if (settingsTrackerModeVehicleTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_move_notify;
      TextView settingsTrackerMoveNotify = rootView.findViewById(id);
      if (settingsTrackerMoveNotify == null) {
        break missingId;
      }

      id = R.id.settings_tracker_move_notify_container;
      ConstraintLayout settingsTrackerMoveNotifyContainer = rootView.findViewById(id);
      if (settingsTrackerMoveNotifyContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_move_notify_switch;
      Switch settingsTrackerMoveNotifySwitch = rootView.findViewById(id);
      if (settingsTrackerMoveNotifySwitch == null) {
        break missingId;
      }

      id = R.id.settings_tracker_notifications_subheader;
      TextView settingsTrackerNotificationsSubheader = rootView.findViewById(id);
      if (settingsTrackerNotificationsSubheader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_divider;
      View settingsTrackerRadarDivider = rootView.findViewById(id);
      if (settingsTrackerRadarDivider == null) {
        break missingId;
      }

      id = R.id.settings_tracker_radar_entry;
      RelativeLayout settingsTrackerRadarEntry = rootView.findViewById(id);
      if (settingsTrackerRadarEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_rawpoints_entry;
      RelativeLayout settingsTrackerRawpointsEntry = rootView.findViewById(id);
      if (settingsTrackerRawpointsEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_scrollview;
      NestedScrollView settingsTrackerScrollview = rootView.findViewById(id);
      if (settingsTrackerScrollview == null) {
        break missingId;
      }

      id = R.id.settings_tracker_toolbar_container;
      // Found as a plain View because it is wrapped in the nested binding next rather than stored
      // itself.
      View settingsTrackerToolbarContainer = rootView.findViewById(id);
      if (settingsTrackerToolbarContainer == null) {
        break missingId;
      }
      // The toolbar view goes to SettingsTrackerAppbarBinding.bind, and its result is what the
      // constructor stores. This call runs only after every other lookup here has succeeded, so
      // whatever it does cannot mask an earlier missing view.
      SettingsTrackerAppbarBinding binding_settingsTrackerToolbarContainer = SettingsTrackerAppbarBinding.bind(settingsTrackerToolbarContainer);

      // The root is cast again for the first argument. That argument and settingsTrackerContainer
      // are the same object, so both CoordinatorLayout parameters get one view. Argument order
      // must match the constructor's parameter list exactly.
      return new SettingsTrackerBinding((CoordinatorLayout) rootView, settingsTrackerAdvancedEntry,
          settingsTrackerBackgroundEventsEntry, settingsTrackerBluetoothConnectionHelp,
          settingsTrackerBluetoothConnectionStatus, settingsTrackerBluetoothGroup,
          settingsTrackerBluetoothNotificationsContainer, settingsTrackerBluetoothStatusContainer,
          settingsTrackerBottomsheetDialogContainer, settingsTrackerContainer,
          settingsTrackerFooterContainer, settingsTrackerFooterDivider, settingsTrackerFooterSerial,
          settingsTrackerFooterVersion, settingsTrackerFrequencyChangeContainer,
          settingsTrackerFrequencyChangeCurrentLabel, settingsTrackerFrequencyChangeEntry,
          settingsTrackerFrequencyChangeLowPowerContainer,
          settingsTrackerFrequencyChangeLowPowerText, settingsTrackerFrequencyChangeSubheader,
          settingsTrackerFrequencyChangeTitle, settingsTrackerFrequencyChangeTuneAvatar,
          settingsTrackerLocationEnabledAvatar, settingsTrackerLocationEnabledContainer,
          settingsTrackerLocationEnabledHelp, settingsTrackerLocationEnabledHelpMore,
          settingsTrackerLocationPermissions, settingsTrackerLostEntryAvatar,
          settingsTrackerLostEntryContainer, settingsTrackerLostEntryText,
          settingsTrackerModeSmartContainer, settingsTrackerModeSmartSwitch,
          settingsTrackerModeSmartTitle, settingsTrackerModeTesting,
          settingsTrackerModeTestingContainer, settingsTrackerModeVehicleContainer,
          settingsTrackerModeVehicleSwitch, settingsTrackerModeVehicleTitle,
          settingsTrackerMoveNotify, settingsTrackerMoveNotifyContainer,
          settingsTrackerMoveNotifySwitch, settingsTrackerNotificationsSubheader,
          settingsTrackerRadarDivider, settingsTrackerRadarEntry, settingsTrackerRawpointsEntry,
          settingsTrackerScrollview, binding_settingsTrackerToolbarContainer);
    }
    // Reached only through a break, so id holds the absent view's id from R. getResourceName turns
    // it into the full resource name (package, type and entry), which makes the message name the
    // layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, which keeps the @NonNull return of bind and both inflate
    // overloads. A caller that must tolerate a layout without some of these views has to catch
    // this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
