/*
 * Gives typed access to the tracker_activity_data_empty_container layout: a RelativeLayout root
 * holding an avatar image and a help text. bind finds the two children by id, reuses the root as
 * trackerActivityDataEmptyContainer, and throws a NullPointerException naming the first id it
 * cannot find.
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
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerActivityDataEmptyContainerBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull public final ImageView trackerActivityDataEmptyAvatar;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull public final RelativeLayout trackerActivityDataEmptyContainer;

  @NonNull public final TextView trackerActivityDataEmptyHelp;

  private TrackerActivityDataEmptyContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView trackerActivityDataEmptyAvatar,
      @NonNull RelativeLayout trackerActivityDataEmptyContainer,
      @NonNull TextView trackerActivityDataEmptyHelp) {
    this.rootView = rootView;
    this.trackerActivityDataEmptyAvatar = trackerActivityDataEmptyAvatar;
    this.trackerActivityDataEmptyContainer = trackerActivityDataEmptyContainer;
    this.trackerActivityDataEmptyHelp = trackerActivityDataEmptyHelp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityDataEmptyContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityDataEmptyContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is this layout's root; a non-null
    // parent only supplies layout params, and attachToParent true requires one.
    View root = inflater.inflate(R.layout.tracker_activity_data_empty_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityDataEmptyContainerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it pointing at the
    // missing view.
    missingId: {
      id = R.id.tracker_activity_data_empty_avatar;
      ImageView trackerActivityDataEmptyAvatar = rootView.findViewById(id);
      if (trackerActivityDataEmptyAvatar == null) {
        break missingId;
      }

      // The cast runs only once the avatar is found and throws ClassCastException if the root is
      // not a RelativeLayout.
      RelativeLayout trackerActivityDataEmptyContainer = (RelativeLayout) rootView;

      id = R.id.tracker_activity_data_empty_help;
      TextView trackerActivityDataEmptyHelp = rootView.findViewById(id);
      if (trackerActivityDataEmptyHelp == null) {
        break missingId;
      }

      return new TrackerActivityDataEmptyContainerBinding((RelativeLayout) rootView,
          trackerActivityDataEmptyAvatar, trackerActivityDataEmptyContainer,
          trackerActivityDataEmptyHelp);
    }
    // For example, a layout that keeps the avatar but drops the help text leaves id at
    // R.id.tracker_activity_data_empty_help, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
