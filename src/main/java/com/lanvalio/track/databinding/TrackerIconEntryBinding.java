/*
 * Wraps the tracker_icon_entry layout, whose root is a ConstraintLayout holding one required
 * ImageView. inflate builds the layout, optionally adds it to a parent, and hands the root to
 * bind. bind fails with a NullPointerException naming the avatar id if that view is absent, and
 * otherwise returns a binding holding the root and that view.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerIconEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView trackerIconAvatar;

  private TrackerIconEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView trackerIconAvatar) {
    this.rootView = rootView;
    this.trackerIconAvatar = trackerIconAvatar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerIconEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerIconEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind sees the inflated root. Attaching to parent happens
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.tracker_icon_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerIconEntryBinding bind(@NonNull View rootView) {
    // With a single view there is no labeled block, and the root is cast to ConstraintLayout only
    // after the avatar has been found.
    ImageView trackerIconAvatar = rootView.findViewById(R.id.tracker_icon_avatar);
    if (trackerIconAvatar == null) {
      String missingId = rootView.getResources().getResourceName(R.id.tracker_icon_avatar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new TrackerIconEntryBinding((ConstraintLayout) rootView, trackerIconAvatar);
  }
}
