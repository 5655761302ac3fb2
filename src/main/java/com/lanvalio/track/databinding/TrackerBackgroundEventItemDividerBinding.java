/*
 * Binds a divider layout to final fields: a ConstraintLayout root and three ImageView bullets,
 * named bottom, middle and top. inflate creates the layout and hands its root to bind. bind uses
 * the root as the divider root field and looks up the three bullets by id. The first missing
 * bullet ends bind with a NullPointerException naming its id, so a binding is never returned with
 * a view missing.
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

public final class TrackerBackgroundEventItemDividerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it with a cast of the root, not a lookup.
   */
  @NonNull
  public final ConstraintLayout trackerBackgroundEventItemDividerRoot;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletBottom;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletMiddle;

  @NonNull
  public final ImageView trackerTimelineItemTimestampLineBulletTop;

  /**
   * Private: only bind creates instances, after all three bullet lookups have passed.
   */
  private TrackerBackgroundEventItemDividerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout trackerBackgroundEventItemDividerRoot,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletBottom,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletMiddle,
      @NonNull ImageView trackerTimelineItemTimestampLineBulletTop) {
    this.rootView = rootView;
    this.trackerBackgroundEventItemDividerRoot = trackerBackgroundEventItemDividerRoot;
    this.trackerTimelineItemTimestampLineBulletBottom = trackerTimelineItemTimestampLineBulletBottom;
    this.trackerTimelineItemTimestampLineBulletMiddle = trackerTimelineItemTimestampLineBulletMiddle;
    this.trackerTimelineItemTimestampLineBulletTop = trackerTimelineItemTimestampLineBulletTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerBackgroundEventItemDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached, and the layout_ attributes on the XML root are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerBackgroundEventItemDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root, rather than the parent, as the result passed to bind; a
    // non-null parent still provides fitting layout params.
    View root = inflater.inflate(R.layout.tracker_background_event_item_divider, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerBackgroundEventItemDividerBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs first, so a root of another type throws ClassCastException before any bullet
      // is looked up.
      ConstraintLayout trackerBackgroundEventItemDividerRoot = (ConstraintLayout) rootView;

      // Bottom is looked up first, then middle, then top; if bottom is missing, its id is the one
      // reported, whatever the state of the other two.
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

      // Reached only when all three bullets were found; rootView fills both the root slot and the
      // divider root slot.
      return new TrackerBackgroundEventItemDividerBinding((ConstraintLayout) rootView,
          trackerBackgroundEventItemDividerRoot, trackerTimelineItemTimestampLineBulletBottom,
          trackerTimelineItemTimestampLineBulletMiddle, trackerTimelineItemTimestampLineBulletTop);
    }
    // Example: if bottom and middle are found but top is not, id still holds the top bullet id,
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
