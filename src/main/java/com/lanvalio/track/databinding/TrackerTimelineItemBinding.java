/*
 * Binds the tracker_timeline_item layout to typed references: its ConstraintLayout root and
 * sixteen child views, held in final fields so callers skip repeated lookups. Both inflate
 * overloads end in bind. bind looks up every ID under the root in a fixed order and calls the
 * private constructor only after all sixteen are found, so no instance exists with a missing view.
 * A missing view ends the lookup at that ID and throws NullPointerException naming it. The object
 * keeps no other state, and its references never change after construction.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Every public field is final and already non-null when the constructor runs, because bind passes
 * only views it has checked against null.
 */
public final class TrackerTimelineItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout rather
   * than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout trackerTimelineItemDescriptionContainer;

  /**
   * A ConstraintLayout Group sets its visibility on every view it references in the layout, so one
   * call on this field shows or hides all of them together.
   */
  @NonNull
  public final Group trackerTimelineItemDescriptionDetailsAndFooterGroup;

  @NonNull
  public final LinearLayout trackerTimelineItemDescriptionDetailsContainer;

  @NonNull
  public final Group trackerTimelineItemDescriptionFooterGroup;

  @NonNull
  public final TextView trackerTimelineItemDescriptionFooterText;

  @NonNull
  public final TextView trackerTimelineItemDescriptionFooterValue;

  @NonNull
  public final TextView trackerTimelineItemDescriptionTitle;

  @NonNull
  public final ImageView trackerTimelineItemDescriptionTitleAvatar;

  @NonNull
  public final Group trackerTimelineItemLineEndGroup;

  @NonNull
  public final ConstraintLayout trackerTimelineItemTimestampContainer;

  @NonNull
  public final TextView trackerTimelineItemTimestampEnd;

  @NonNull
  public final ConstraintLayout trackerTimelineItemTimestampLine;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletBottom;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletMiddle;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletTop;

  @NonNull
  public final TextView trackerTimelineItemTimestampStart;

  /**
   * Private, so instances come only from bind; it stores its arguments as given and does no checks
   * of its own, relying on the null checks in bind.
   */
  private TrackerTimelineItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout trackerTimelineItemDescriptionContainer,
      @NonNull Group trackerTimelineItemDescriptionDetailsAndFooterGroup,
      @NonNull LinearLayout trackerTimelineItemDescriptionDetailsContainer,
      @NonNull Group trackerTimelineItemDescriptionFooterGroup,
      @NonNull TextView trackerTimelineItemDescriptionFooterText,
      @NonNull TextView trackerTimelineItemDescriptionFooterValue,
      @NonNull TextView trackerTimelineItemDescriptionTitle,
      @NonNull ImageView trackerTimelineItemDescriptionTitleAvatar,
      @NonNull Group trackerTimelineItemLineEndGroup,
      @NonNull ConstraintLayout trackerTimelineItemTimestampContainer,
      @NonNull TextView trackerTimelineItemTimestampEnd,
      @NonNull ConstraintLayout trackerTimelineItemTimestampLine,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletBottom,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletMiddle,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletTop,
      @NonNull TextView trackerTimelineItemTimestampStart) {
    this.rootView = rootView;
    this.trackerTimelineItemDescriptionContainer = trackerTimelineItemDescriptionContainer;
    this.trackerTimelineItemDescriptionDetailsAndFooterGroup = trackerTimelineItemDescriptionDetailsAndFooterGroup;
    this.trackerTimelineItemDescriptionDetailsContainer = trackerTimelineItemDescriptionDetailsContainer;
    this.trackerTimelineItemDescriptionFooterGroup = trackerTimelineItemDescriptionFooterGroup;
    this.trackerTimelineItemDescriptionFooterText = trackerTimelineItemDescriptionFooterText;
    this.trackerTimelineItemDescriptionFooterValue = trackerTimelineItemDescriptionFooterValue;
    this.trackerTimelineItemDescriptionTitle = trackerTimelineItemDescriptionTitle;
    this.trackerTimelineItemDescriptionTitleAvatar = trackerTimelineItemDescriptionTitleAvatar;
    this.trackerTimelineItemLineEndGroup = trackerTimelineItemLineEndGroup;
    this.trackerTimelineItemTimestampContainer = trackerTimelineItemTimestampContainer;
    this.trackerTimelineItemTimestampEnd = trackerTimelineItemTimestampEnd;
    this.trackerTimelineItemTimestampLine = trackerTimelineItemTimestampLine;
    this.trackerTimelineItemTimestampLineBulletBottom = trackerTimelineItemTimestampLineBulletBottom;
    this.trackerTimelineItemTimestampLineBulletMiddle = trackerTimelineItemTimestampLineBulletMiddle;
    this.trackerTimelineItemTimestampLineBulletTop = trackerTimelineItemTimestampLineBulletTop;
    this.trackerTimelineItemTimestampStart = trackerTimelineItemTimestampStart;
  }

  /**
   * Overrides ViewBinding.getRoot with a narrower return type, so callers get the ConstraintLayout
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerTimelineItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attachment; the caller must add the returned root to a
    // parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, so the inflater only uses the parent to build
    // matching LayoutParams for the root; any attaching is done by the addView below.
    View root = inflater.inflate(R.layout.tracker_timeline_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The view is added before bind runs, so if bind throws, the root has already been
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerTimelineItemBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up. Each step assigns it before calling findViewById, so after a
    // break it names the first view that was not found.
    int id;
    // The labelled block gives every failed lookup one exit: break jumps past the return to the
    // error path below, and full success returns from inside the block. Example: if the seven
    // views up to the title exist but the title avatar does not, the break fires at that step with
    // id equal to R.id.tracker_timeline_item_description_title_avatar, and the timestamp views are
    // never searched.
    missingId: {
      id = R.id.tracker_timeline_item_description_container;
      ConstraintLayout trackerTimelineItemDescriptionContainer = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_details_and_footer_group;
      Group trackerTimelineItemDescriptionDetailsAndFooterGroup = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionDetailsAndFooterGroup == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_details_container;
      LinearLayout trackerTimelineItemDescriptionDetailsContainer = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionDetailsContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_footer_group;
      Group trackerTimelineItemDescriptionFooterGroup = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionFooterGroup == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_footer_text;
      TextView trackerTimelineItemDescriptionFooterText = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionFooterText == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_footer_value;
      TextView trackerTimelineItemDescriptionFooterValue = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionFooterValue == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_title;
      TextView trackerTimelineItemDescriptionTitle = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_description_title_avatar;
      ImageView trackerTimelineItemDescriptionTitleAvatar = rootView.findViewById(id);
      if (trackerTimelineItemDescriptionTitleAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_line_end_group;
      Group trackerTimelineItemLineEndGroup = rootView.findViewById(id);
      if (trackerTimelineItemLineEndGroup == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_container;
      ConstraintLayout trackerTimelineItemTimestampContainer = rootView.findViewById(id);
      if (trackerTimelineItemTimestampContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_end;
      TextView trackerTimelineItemTimestampEnd = rootView.findViewById(id);
      if (trackerTimelineItemTimestampEnd == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_line;
      ConstraintLayout trackerTimelineItemTimestampLine = rootView.findViewById(id);
      if (trackerTimelineItemTimestampLine == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_line_bullet_bottom;
      ImageView trackerTimelineItemTimestampLineBulletBottom = rootView.findViewById(id);
      if (trackerTimelineItemTimestampLineBulletBottom == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_line_bullet_middle;
      ImageView trackerTimelineItemTimestampLineBulletMiddle = rootView.findViewById(id);
      if (trackerTimelineItemTimestampLineBulletMiddle == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_line_bullet_top;
      ImageView trackerTimelineItemTimestampLineBulletTop = rootView.findViewById(id);
      if (trackerTimelineItemTimestampLineBulletTop == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_item_timestamp_start;
      TextView trackerTimelineItemTimestampStart = rootView.findViewById(id);
      if (trackerTimelineItemTimestampStart == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so bind needs a root of that type; any other root
      // throws ClassCastException here even when every child was found.
      return new TrackerTimelineItemBinding((ConstraintLayout) rootView,
          trackerTimelineItemDescriptionContainer,
          trackerTimelineItemDescriptionDetailsAndFooterGroup,
          trackerTimelineItemDescriptionDetailsContainer,
          trackerTimelineItemDescriptionFooterGroup, trackerTimelineItemDescriptionFooterText,
          trackerTimelineItemDescriptionFooterValue, trackerTimelineItemDescriptionTitle,
          trackerTimelineItemDescriptionTitleAvatar, trackerTimelineItemLineEndGroup,
          trackerTimelineItemTimestampContainer, trackerTimelineItemTimestampEnd,
          trackerTimelineItemTimestampLine, trackerTimelineItemTimestampLineBulletBottom,
          trackerTimelineItemTimestampLineBulletMiddle, trackerTimelineItemTimestampLineBulletTop,
          trackerTimelineItemTimestampStart);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, so the message
    // shows the name used in the layout instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, since the return value and every field are declared
    // non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
