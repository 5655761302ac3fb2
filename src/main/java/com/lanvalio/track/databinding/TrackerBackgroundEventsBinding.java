/*
 * Binds the tracker_background_events layout: a ConstraintLayout root holding a view with the id
 * toolbar and a RecyclerView. inflate creates the layout and passes its root to bind. bind looks
 * up the toolbar and then the recycler, and only after both are found uses the root itself as the
 * root field. A missing child ends bind with a NullPointerException naming its id.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerBackgroundEventsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so bind accepts a view of any class with this id, and callers must cast
   * it before using methods of a more specific type.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final RecyclerView trackerBackgroundEventsRecycler;

  /**
   * Same object as rootView, filled by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout trackerBackgroundEventsRoot;

  private TrackerBackgroundEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View toolbar, @NonNull RecyclerView trackerBackgroundEventsRecycler,
      @NonNull ConstraintLayout trackerBackgroundEventsRoot) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.trackerBackgroundEventsRecycler = trackerBackgroundEventsRecycler;
    this.trackerBackgroundEventsRoot = trackerBackgroundEventsRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerBackgroundEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerBackgroundEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value for bind, while a given parent still sets
    // its layout params.
    View root = inflater.inflate(R.layout.tracker_background_events, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerBackgroundEventsBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tracker_background_events_recycler;
      RecyclerView trackerBackgroundEventsRecycler = rootView.findViewById(id);
      if (trackerBackgroundEventsRecycler == null) {
        break missingId;
      }

      // Unlike the lookups, this cast runs only after both of them pass, so a missing child is
      // reported before a wrong root type could throw ClassCastException.
      ConstraintLayout trackerBackgroundEventsRoot = (ConstraintLayout) rootView;

      return new TrackerBackgroundEventsBinding((ConstraintLayout) rootView, toolbar,
          trackerBackgroundEventsRecycler, trackerBackgroundEventsRoot);
    }
    // Example: if the toolbar is found but the recycler is not, id holds the recycler id and its
    // full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
