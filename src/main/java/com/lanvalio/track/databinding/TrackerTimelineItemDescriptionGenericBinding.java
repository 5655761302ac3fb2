/*
 * Binds the tracker_timeline_item_description_generic layout, a ConstraintLayout root with one
 * avatar image and one text view, to typed fields. inflate creates the view tree and hands it to
 * bind. bind checks both IDs, avatar first, before building the object, and throws
 * NullPointerException with the resource name of the first one it cannot find.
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

public final class TrackerTimelineItemDescriptionGenericBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView trackerTimelineItemDescriptionGenericAvatar;

  @NonNull
  public final TextView trackerTimelineItemDescriptionGenericText;

  /**
   * Private, so instances come only from bind after both views are checked against null.
   */
  private TrackerTimelineItemDescriptionGenericBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView trackerTimelineItemDescriptionGenericAvatar,
      @NonNull TextView trackerTimelineItemDescriptionGenericText) {
    this.rootView = rootView;
    this.trackerTimelineItemDescriptionGenericAvatar = trackerTimelineItemDescriptionGenericAvatar;
    this.trackerTimelineItemDescriptionGenericText = trackerTimelineItemDescriptionGenericText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerTimelineItemDescriptionGenericBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Has no parent, so nothing is attached and the root gets no LayoutParams from a parent; the
    // caller adds it to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerTimelineItemDescriptionGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tracker_timeline_item_description_generic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerTimelineItemDescriptionGenericBinding bind(@NonNull View rootView) {
    int id;
    // With only two lookups, a missing avatar breaks out before the text is searched, so the error
    // names the avatar even if both views are absent.
    missingId: {
      id = R.id.tracker_timeline_item_description_generic_avatar;
      ImageView trackerTimelineItemDescriptionGenericAvatar = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionGenericAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_generic_text;
      TextView trackerTimelineItemDescriptionGenericText = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionGenericText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new TrackerTimelineItemDescriptionGenericBinding((ConstraintLayout) rootView,
          trackerTimelineItemDescriptionGenericAvatar, trackerTimelineItemDescriptionGenericText);
    }
    // Builds the message from the resource name of the ID held when the break fired.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
