/*
 * Keeps typed references to the views of the tracker_entry layout. The inflate overloads build the
 * layout and delegate to bind, which finds eight child views by id in a fixed order and uses the
 * root itself as the container. If a view cannot be found, bind fails with a NullPointerException
 * that names the first missing id. Only a fully resolved set of views reaches the private
 * constructor, so every public field of a returned binding is non-null.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView trackerEntryAvatar;

  @NonNull
  public final ConstraintLayout trackerEntryAvatarContainer;

  @NonNull
  public final ImageView trackerEntryBattery;

  @NonNull
  public final ConstraintLayout trackerEntryBatteryContainer;

  /**
   * This holds the root view itself, the same object getRoot returns; bind never looks it up by
   * id.
   */
  @NonNull
  public final ConstraintLayout trackerEntryContainer;

  @NonNull
  public final TextView trackerEntryName;

  @NonNull
  public final ImageView trackerEntryStatusBtn;

  @NonNull
  public final ConstraintLayout trackerEntryStatusContainer;

  @NonNull
  public final ImageView trackerEntryUpdateBtn;

  private TrackerEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView trackerEntryAvatar,
      @NonNull ConstraintLayout trackerEntryAvatarContainer,
      @NonNull ImageView trackerEntryBattery,
      @NonNull ConstraintLayout trackerEntryBatteryContainer,
      @NonNull ConstraintLayout trackerEntryContainer, @NonNull TextView trackerEntryName,
      @NonNull ImageView trackerEntryStatusBtn,
      @NonNull ConstraintLayout trackerEntryStatusContainer,
      @NonNull ImageView trackerEntryUpdateBtn) {
    this.rootView = rootView;
    this.trackerEntryAvatar = trackerEntryAvatar;
    this.trackerEntryAvatarContainer = trackerEntryAvatarContainer;
    this.trackerEntryBattery = trackerEntryBattery;
    this.trackerEntryBatteryContainer = trackerEntryBatteryContainer;
    this.trackerEntryContainer = trackerEntryContainer;
    this.trackerEntryName = trackerEntryName;
    this.trackerEntryStatusBtn = trackerEntryStatusBtn;
    this.trackerEntryStatusContainer = trackerEntryStatusContainer;
    this.trackerEntryUpdateBtn = trackerEntryUpdateBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a parent and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout's own root, which bind
    // needs; the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.tracker_entry, parent, false);
    // If this is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerEntryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // A lookup that finds nothing jumps past the return and leaves id at the failing value. For
      // example, if tracker_entry_battery is absent, id still equals R.id.tracker_entry_battery
      // when the exception is built.
      id = R.id.tracker_entry_avatar;
      ImageView trackerEntryAvatar = rootView.findViewById(id);
      if (trackerEntryAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_entry_avatar_container;
      ConstraintLayout trackerEntryAvatarContainer = rootView.findViewById(id);
      if (trackerEntryAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_entry_battery;
      ImageView trackerEntryBattery = rootView.findViewById(id);
      if (trackerEntryBattery == null) {
        break missingId;
      }

      id = R.id.tracker_entry_battery_container;
      ConstraintLayout trackerEntryBatteryContainer = rootView.findViewById(id);
      if (trackerEntryBatteryContainer == null) {
        break missingId;
      }

      // Unlike the other steps, this cast of the root cannot yield null. It throws
      // ClassCastException if the root is not a ConstraintLayout, but only after the four earlier
      // lookups have passed.
      ConstraintLayout trackerEntryContainer = (ConstraintLayout) rootView;

      id = R.id.tracker_entry_name;
      TextView trackerEntryName = rootView.findViewById(id);
      if (trackerEntryName == null) {
        break missingId;
      }

      id = R.id.tracker_entry_status_btn;
      ImageView trackerEntryStatusBtn = rootView.findViewById(id);
      if (trackerEntryStatusBtn == null) {
        break missingId;
      }

      id = R.id.tracker_entry_status_container;
      ConstraintLayout trackerEntryStatusContainer = rootView.findViewById(id);
      if (trackerEntryStatusContainer == null) {
        break missingId;
      }

      id = R.id.tracker_entry_update_btn;
      ImageView trackerEntryUpdateBtn = rootView.findViewById(id);
      if (trackerEntryUpdateBtn == null) {
        break missingId;
      }

      return new TrackerEntryBinding((ConstraintLayout) rootView, trackerEntryAvatar, trackerEntryAvatarContainer, trackerEntryBattery, trackerEntryBatteryContainer, trackerEntryContainer, trackerEntryName, trackerEntryStatusBtn, trackerEntryStatusContainer, trackerEntryUpdateBtn);
    }
    // The exception message carries the resource name of the first missing view, resolved through
    // the root view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
