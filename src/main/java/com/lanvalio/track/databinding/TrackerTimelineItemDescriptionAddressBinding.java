/*
 * Binds the tracker_timeline_item_description_address layout to three final fields: an address
 * text, an avatar image and a title text, all under a ConstraintLayout root. inflate builds the
 * view tree and passes it to bind. bind looks up the three IDs in order and constructs the object
 * only when all are present; otherwise it throws NullPointerException naming the first missing ID.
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

public final class TrackerTimelineItemDescriptionAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView trackerTimelineItemDescriptionAddress;

  @NonNull
  public final ImageView trackerTimelineItemDescriptionAddressAvatar;

  @NonNull
  public final TextView trackerTimelineItemDescriptionAddressTitle;

  /**
   * Private, so bind is the only way to create one, and it runs only after all three views are
   * found.
   */
  private TrackerTimelineItemDescriptionAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView trackerTimelineItemDescriptionAddress,
      @NonNull ImageView trackerTimelineItemDescriptionAddressAvatar,
      @NonNull TextView trackerTimelineItemDescriptionAddressTitle) {
    this.rootView = rootView;
    this.trackerTimelineItemDescriptionAddress = trackerTimelineItemDescriptionAddress;
    this.trackerTimelineItemDescriptionAddressAvatar = trackerTimelineItemDescriptionAddressAvatar;
    this.trackerTimelineItemDescriptionAddressTitle = trackerTimelineItemDescriptionAddressTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerTimelineItemDescriptionAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerTimelineItemDescriptionAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies LayoutParams here. Attaching happens in the check below,
    // so inflate(inflater) and inflate(inflater, null, false) give the same result.
    View root = inflater.inflate(R.layout.tracker_timeline_item_description_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerTimelineItemDescriptionAddressBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run address, avatar, title. Example: with the address present but the avatar
    // missing, the break leaves id at the avatar ID and the title is never searched.
    missingId: {
      id = R.id.tracker_timeline_item_description_address;
      TextView trackerTimelineItemDescriptionAddress = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionAddress == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_address_avatar;
      ImageView trackerTimelineItemDescriptionAddressAvatar = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionAddressAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_address_title;
      TextView trackerTimelineItemDescriptionAddressTitle = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionAddressTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when all three
      // children were found.
      return new TrackerTimelineItemDescriptionAddressBinding((ConstraintLayout) rootView,
          trackerTimelineItemDescriptionAddress, trackerTimelineItemDescriptionAddressAvatar,
          trackerTimelineItemDescriptionAddressTitle);
    }
    // The full resource name of the first missing ID goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
