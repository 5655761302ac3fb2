/*
 * Binds the views of the tracker_timeline layout, a CoordinatorLayout whose tree contains an
 * empty-state group and a RecyclerView, to typed fields. Both inflate methods end in bind, which
 * looks up four children by id, casts the root, and throws a NullPointerException naming the first
 * view it cannot find.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerTimelineBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView trackerTimelineEmptyAvatar;

  @NonNull
  public final ConstraintLayout trackerTimelineEmptyContainer;

  @NonNull
  public final TextView trackerTimelineEmptyHelp;

  @NonNull
  public final RecyclerView trackerTimelineRecycler;

  /**
   * Same object as rootView: bind stores the cast root in both fields.
   */
  @NonNull
  public final CoordinatorLayout trackerTimelineRoot;

  private TrackerTimelineBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView trackerTimelineEmptyAvatar,
      @NonNull ConstraintLayout trackerTimelineEmptyContainer,
      @NonNull TextView trackerTimelineEmptyHelp,
      @NonNull RecyclerView trackerTimelineRecycler,
      @NonNull CoordinatorLayout trackerTimelineRoot) {
    this.rootView = rootView;
    this.trackerTimelineEmptyAvatar = trackerTimelineEmptyAvatar;
    this.trackerTimelineEmptyContainer = trackerTimelineEmptyContainer;
    this.trackerTimelineEmptyHelp = trackerTimelineEmptyHelp;
    this.trackerTimelineRecycler = trackerTimelineRecycler;
    this.trackerTimelineRoot = trackerTimelineRoot;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is the layout's own CoordinatorLayout; attaching, if
    // requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.tracker_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerTimelineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, so with both the avatar and the recycler absent the error names
      // the avatar.
      id = R.id.tracker_timeline_empty_avatar;
      ImageView trackerTimelineEmptyAvatar = rootView.findViewById(id);
      if (trackerTimelineEmptyAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_empty_container;
      ConstraintLayout trackerTimelineEmptyContainer = rootView.findViewById(id);
      if (trackerTimelineEmptyContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_empty_help;
      TextView trackerTimelineEmptyHelp = rootView.findViewById(id);
      if (trackerTimelineEmptyHelp == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_recycler;
      RecyclerView trackerTimelineRecycler = rootView.findViewById(id);
      if (trackerTimelineRecycler == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the root is not a CoordinatorLayout, and only after
      // all four lookups have succeeded.
      CoordinatorLayout trackerTimelineRoot = (CoordinatorLayout) rootView;

      return new TrackerTimelineBinding((CoordinatorLayout) rootView, trackerTimelineEmptyAvatar,
          trackerTimelineEmptyContainer, trackerTimelineEmptyHelp,
          trackerTimelineRecycler, trackerTimelineRoot);
    }
    // Reached only through a break; id then holds the missing view's id, turned into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
