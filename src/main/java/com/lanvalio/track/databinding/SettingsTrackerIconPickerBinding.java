/*
 * Binds settings_tracker_icon_picker, a RelativeLayout tree holding a container and a
 * RecyclerView. The inflate overloads create the tree and pass it to bind. bind looks up both
 * views by ID and throws with the name of whichever is missing first.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerIconPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by ID, not by casting the root. findViewById also matches the view it is called on, so
   * this ID set on the root itself would satisfy the lookup.
   */
  @NonNull
  public final RelativeLayout settingsTrackerIconPickerContainer;

  @NonNull
  public final RecyclerView settingsTrackerIconPickerRecyclerview;

  private SettingsTrackerIconPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout settingsTrackerIconPickerContainer,
      @NonNull RecyclerView settingsTrackerIconPickerRecyclerview) {
    this.rootView = rootView;
    this.settingsTrackerIconPickerContainer = settingsTrackerIconPickerContainer;
    this.settingsTrackerIconPickerRecyclerview = settingsTrackerIconPickerRecyclerview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerIconPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent. The caller is responsible for adding getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerIconPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. attachToParent with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.settings_tracker_icon_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerIconPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The container is checked before the recycler view, and id keeps whichever ID was searched
    // last when a lookup comes back null.
    missingId: {
      id = R.id.settings_tracker_icon_picker_container;
      RelativeLayout settingsTrackerIconPickerContainer = rootView.findViewById(id);
      if (settingsTrackerIconPickerContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_icon_picker_recyclerview;
      RecyclerView settingsTrackerIconPickerRecyclerview = rootView.findViewById(id);
      if (settingsTrackerIconPickerRecyclerview == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a non-RelativeLayout root fails
      // here with ClassCastException.
      return new SettingsTrackerIconPickerBinding((RelativeLayout) rootView,
          settingsTrackerIconPickerContainer, settingsTrackerIconPickerRecyclerview);
    }
    // Turns the failing ID into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
