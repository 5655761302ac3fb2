/*
 * Binds the tracker_zone_entry layout, whose root is a FrameLayout, to six child views: an avatar,
 * name and mode texts, a data container, and two views for a delete swipe hint. inflate produces
 * the view tree and passes it to bind. bind finds each ID in order and builds the object only when
 * all six exist; otherwise it throws NullPointerException naming the first missing ID.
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
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerZoneEntryBinding implements ViewBinding {
  /**
   * The root here is a FrameLayout, so getRoot returns that type and bind casts to it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView trackerZoneEntryAvatar;

  @NonNull
  public final RelativeLayout trackerZoneEntryDataContainer;

  /**
   * A PercentRelativeLayout from the androidx percentlayout library. Its type must match the view
   * found under this ID, or the assignment from findViewById in bind throws ClassCastException.
   */
  @NonNull
  public final PercentRelativeLayout trackerZoneEntryDataSwipeHintDelete;

  @NonNull
  public final RelativeLayout trackerZoneEntryDataSwipeHintDeleteContainer;

  @NonNull
  public final TextView trackerZoneEntryMode;

  @NonNull
  public final TextView trackerZoneEntryName;

  /**
   * Private, so bind is the only caller, and it passes only views that were found.
   */
  private TrackerZoneEntryBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView trackerZoneEntryAvatar,
      @NonNull RelativeLayout trackerZoneEntryDataContainer,
      @NonNull PercentRelativeLayout trackerZoneEntryDataSwipeHintDelete,
      @NonNull RelativeLayout trackerZoneEntryDataSwipeHintDeleteContainer,
      @NonNull TextView trackerZoneEntryMode, @NonNull TextView trackerZoneEntryName) {
    this.rootView = rootView;
    this.trackerZoneEntryAvatar = trackerZoneEntryAvatar;
    this.trackerZoneEntryDataContainer = trackerZoneEntryDataContainer;
    this.trackerZoneEntryDataSwipeHintDelete = trackerZoneEntryDataSwipeHintDelete;
    this.trackerZoneEntryDataSwipeHintDeleteContainer = trackerZoneEntryDataSwipeHintDeleteContainer;
    this.trackerZoneEntryMode = trackerZoneEntryMode;
    this.trackerZoneEntryName = trackerZoneEntryName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerZoneEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerZoneEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on to the inflater. The parent only supplies LayoutParams, and
    // the addView below does any attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.tracker_zone_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerZoneEntryBinding bind(@NonNull View rootView) {
    int id;
    // Checked in field order: avatar, data container, swipe hint delete, its container, mode,
    // name. Example: if only the name is absent, five lookups succeed and the sixth breaks with id
    // at R.id.tracker_zone_entry_name.
    missingId: {
      id = R.id.tracker_zone_entry_avatar;
      ImageView trackerZoneEntryAvatar = rootView.findViewById(id);
      if (trackerZoneEntryAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_zone_entry_data_container;
      RelativeLayout trackerZoneEntryDataContainer = rootView.findViewById(id);
      if (trackerZoneEntryDataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_zone_entry_data_swipe_hint_delete;
      PercentRelativeLayout trackerZoneEntryDataSwipeHintDelete = rootView.findViewById(id);
      if (trackerZoneEntryDataSwipeHintDelete == null) {
        break missingId;
      }

      id = R.id.tracker_zone_entry_data_swipe_hint_delete_container;
      RelativeLayout trackerZoneEntryDataSwipeHintDeleteContainer = rootView.findViewById(id);
      if (trackerZoneEntryDataSwipeHintDeleteContainer == null) {
        break missingId;
      }

      id = R.id.tracker_zone_entry_mode;
      TextView trackerZoneEntryMode = rootView.findViewById(id);
      if (trackerZoneEntryMode == null) {
        break missingId;
      }

      id = R.id.tracker_zone_entry_name;
      TextView trackerZoneEntryName = rootView.findViewById(id);
      if (trackerZoneEntryName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout, even when all six children
      // were found.
      return new TrackerZoneEntryBinding((FrameLayout) rootView, trackerZoneEntryAvatar,
          trackerZoneEntryDataContainer, trackerZoneEntryDataSwipeHintDelete,
          trackerZoneEntryDataSwipeHintDeleteContainer, trackerZoneEntryMode, trackerZoneEntryName);
    }
    // getResourceName turns the failing ID into its full resource name for the message; the
    // exception type matches the non-null contract of the fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
