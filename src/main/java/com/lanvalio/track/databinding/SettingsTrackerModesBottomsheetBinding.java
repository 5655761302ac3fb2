/*
 * Binds the settings_tracker_modes_bottomsheet layout: title and footer texts, a LinearLayout
 * list, and a nested entry row under a ConstraintLayout root. bind resolves each child by id. It
 * then wraps the keepalive container view in its own SettingsTrackerModeEntryBinding, so callers
 * reach that row's views through a second binding object rather than a raw view.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * This file originated from:
 * bind layout/settings_tracker_modes_bottomsheet.xml
 */
public final class SettingsTrackerModesBottomsheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout settingsTrackerModesBottomsheetContainer;

  @NonNull
  public final TextView settingsTrackerModesBottomsheetFooter;

  /**
   * A nested binding object rather than a view. The view found by id is passed to
   * SettingsTrackerModeEntryBinding.bind and only its result is kept.
   */
  @NonNull
  public final SettingsTrackerModeEntryBinding settingsTrackerModesBottomsheetKeepaliveContainer;

  @NonNull
  public final LinearLayout settingsTrackerModesBottomsheetList;

  @NonNull
  public final TextView settingsTrackerModesBottomsheetTitle;

  private SettingsTrackerModesBottomsheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerModesBottomsheetContainer,
      @NonNull TextView settingsTrackerModesBottomsheetFooter,
      @NonNull SettingsTrackerModeEntryBinding settingsTrackerModesBottomsheetKeepaliveContainer,
      @NonNull LinearLayout settingsTrackerModesBottomsheetList,
      @NonNull TextView settingsTrackerModesBottomsheetTitle) {
    this.rootView = rootView;
    this.settingsTrackerModesBottomsheetContainer = settingsTrackerModesBottomsheetContainer;
    this.settingsTrackerModesBottomsheetFooter = settingsTrackerModesBottomsheetFooter;
    this.settingsTrackerModesBottomsheetKeepaliveContainer = settingsTrackerModesBottomsheetKeepaliveContainer;
    this.settingsTrackerModesBottomsheetList = settingsTrackerModesBottomsheetList;
    this.settingsTrackerModesBottomsheetTitle = settingsTrackerModesBottomsheetTitle;
  }

  @Override

  public ConstraintLayout getRoot() {
    return rootView;
  }


  public static  SettingsTrackerModesBottomsheetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }


  /**
   * The parent goes to the inflater only for layout params; addView attaches it when asked. A true
   * attachToParent with the one-argument overload's null parent would fail there.
   */
  public static  SettingsTrackerModesBottomsheetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_modes_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }


  public static  SettingsTrackerModesBottomsheetBinding bind(View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast before any id is assigned. No break can happen before the
      // first lookup sets id, so the error path below never reads it unset.
      ConstraintLayout settingsTrackerModesBottomsheetContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_modes_bottomsheet_footer;
      TextView settingsTrackerModesBottomsheetFooter = rootView.findViewById(id);
      if (settingsTrackerModesBottomsheetFooter == null) {
        break missingId;
      }

      id = R.id.settings_tracker_modes_bottomsheet_keepalive_container;
      // Fetched as a plain View because only the nested binding's bind needs its concrete type.
      View settingsTrackerModesBottomsheetKeepaliveContainer = rootView.findViewById(id);
      if (settingsTrackerModesBottomsheetKeepaliveContainer == null) {
        break missingId;
      }
      // Runs before the list and title lookups. Any exception from the nested bind surfaces before
      // those two views are checked.
      SettingsTrackerModeEntryBinding binding_settingsTrackerModesBottomsheetKeepaliveContainer = SettingsTrackerModeEntryBinding.bind(settingsTrackerModesBottomsheetKeepaliveContainer);

      id = R.id.settings_tracker_modes_bottomsheet_list;
      LinearLayout settingsTrackerModesBottomsheetList = rootView.findViewById(id);
      if (settingsTrackerModesBottomsheetList == null) {
        break missingId;
      }

      id = R.id.settings_tracker_modes_bottomsheet_title;
      TextView settingsTrackerModesBottomsheetTitle = rootView.findViewById(id);
      if (settingsTrackerModesBottomsheetTitle == null) {
        break missingId;
      }

      // The first argument and the container are the same cast root, so getRoot and
      // settingsTrackerModesBottomsheetContainer return one object.
      return new SettingsTrackerModesBottomsheetBinding((ConstraintLayout) rootView,
          settingsTrackerModesBottomsheetContainer, settingsTrackerModesBottomsheetFooter,
          binding_settingsTrackerModesBottomsheetKeepaliveContainer,
          settingsTrackerModesBottomsheetList, settingsTrackerModesBottomsheetTitle);
    }
    // Reached only through a break, with id at the last child searched for. For example, a missing
    // list reports the resource name of settings_tracker_modes_bottomsheet_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
