/*
 * Gives typed access to the tracker_activity_appbar layout: inflate turns the layout into views,
 * and bind walks the tree to find ten required views by id and hands them to the private
 * constructor. The root must be an AppBarLayout, and trackerActivityToolbarContainer is that same
 * root object rather than a separate child. The public final fields are set once and are read
 * directly by callers. Any id not found makes bind fail with a NullPointerException naming that
 * id, so a layout edit that drops or renames one of these ids breaks binding at runtime, not at
 * build time.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lanvalio.track.R;

public final class TrackerActivityAppbarBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object is also exposed as trackerActivityToolbarContainer.
   */
  @NonNull private final com.google.android.material.appbar.AppBarLayout rootView;

  @NonNull public final Toolbar toolbar;

  @NonNull public final ConstraintLayout trackerActivityPeriodDescContainer;

  @NonNull public final TextView trackerActivityPeriodDescription;

  @NonNull public final TextView trackerActivityPeriodDescriptionSecondary;

  @NonNull public final ImageView trackerActivityPeriodNext;

  @NonNull public final ImageView trackerActivityPeriodPrevious;

  @NonNull public final CollapsingToolbarLayout trackerActivityToolbarCollapsing;

  /**
   * Same instance as rootView, taken by a cast in bind rather than found by id.
   */
  @NonNull public final com.google.android.material.appbar.AppBarLayout trackerActivityToolbarContainer;

  @NonNull public final ImageView trackerActivityToolbarExpandedAvatar;

  @NonNull public final PercentRelativeLayout trackerActivityToolbarExpandedAvatarContainer;

  @NonNull public final PercentRelativeLayout trackerActivityToolbarExpandedInfoContainer;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null.
   */
  private TrackerActivityAppbarBinding(
      @NonNull com.google.android.material.appbar.AppBarLayout rootView,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout trackerActivityPeriodDescContainer,
      @NonNull TextView trackerActivityPeriodDescription,
      @NonNull TextView trackerActivityPeriodDescriptionSecondary,
      @NonNull ImageView trackerActivityPeriodNext,
      @NonNull ImageView trackerActivityPeriodPrevious,
      @NonNull CollapsingToolbarLayout trackerActivityToolbarCollapsing,
      @NonNull com.google.android.material.appbar.AppBarLayout trackerActivityToolbarContainer,
      @NonNull ImageView trackerActivityToolbarExpandedAvatar,
      @NonNull PercentRelativeLayout trackerActivityToolbarExpandedAvatarContainer,
      @NonNull PercentRelativeLayout trackerActivityToolbarExpandedInfoContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.trackerActivityPeriodDescContainer = trackerActivityPeriodDescContainer;
    this.trackerActivityPeriodDescription = trackerActivityPeriodDescription;
    this.trackerActivityPeriodDescriptionSecondary = trackerActivityPeriodDescriptionSecondary;
    this.trackerActivityPeriodNext = trackerActivityPeriodNext;
    this.trackerActivityPeriodPrevious = trackerActivityPeriodPrevious;
    this.trackerActivityToolbarCollapsing = trackerActivityToolbarCollapsing;
    this.trackerActivityToolbarContainer = trackerActivityToolbarContainer;
    this.trackerActivityToolbarExpandedAvatar = trackerActivityToolbarExpandedAvatar;
    this.trackerActivityToolbarExpandedAvatarContainer = trackerActivityToolbarExpandedAvatarContainer;
    this.trackerActivityToolbarExpandedInfoContainer = trackerActivityToolbarExpandedInfoContainer;
  }

  @Override
  @NonNull
  public com.google.android.material.appbar.AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes take effect only once the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when parent is given: parent only shapes the layout
    // params, and attaching is done by hand below so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.tracker_activity_appbar, parent, false);
    // attachToParent true with a null parent fails here in addView, so a parent is required
    // whenever attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityAppbarBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it still holds the id that was not
    // found.
    int id;
    // Breaking out of this labeled block is the only failure path; reaching the return inside it
    // means every view was found.
    missingId: {
      id = R.id.toolbar;
      // findViewById searches the root and all its descendants and casts to the declared type, so
      // a view with this id but another class throws ClassCastException here.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_period_desc_container;
      ConstraintLayout trackerActivityPeriodDescContainer = rootView.findViewById(id);
      if (trackerActivityPeriodDescContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_period_description;
      TextView trackerActivityPeriodDescription = rootView.findViewById(id);
      if (trackerActivityPeriodDescription == null) {
        break missingId;
      }

      id = R.id.tracker_activity_period_description_secondary;
      TextView trackerActivityPeriodDescriptionSecondary = rootView.findViewById(id);
      if (trackerActivityPeriodDescriptionSecondary == null) {
        break missingId;
      }

      id = R.id.tracker_activity_period_next;
      ImageView trackerActivityPeriodNext = rootView.findViewById(id);
      if (trackerActivityPeriodNext == null) {
        break missingId;
      }

      id = R.id.tracker_activity_period_previous;
      ImageView trackerActivityPeriodPrevious = rootView.findViewById(id);
      if (trackerActivityPeriodPrevious == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_collapsing;
      CollapsingToolbarLayout trackerActivityToolbarCollapsing = rootView.findViewById(id);
      if (trackerActivityToolbarCollapsing == null) {
        break missingId;
      }

      // The root itself serves as the container; this cast throws ClassCastException if the root
      // is not an AppBarLayout, and it runs only after the first seven lookups succeed.
      AppBarLayout trackerActivityToolbarContainer = (AppBarLayout) rootView;

      id = R.id.tracker_activity_toolbar_expanded_avatar;
      ImageView trackerActivityToolbarExpandedAvatar = rootView.findViewById(id);
      if (trackerActivityToolbarExpandedAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_expanded_avatar_container;
      PercentRelativeLayout trackerActivityToolbarExpandedAvatarContainer = rootView.findViewById(id);
      if (trackerActivityToolbarExpandedAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_toolbar_expanded_info_container;
      PercentRelativeLayout trackerActivityToolbarExpandedInfoContainer = rootView.findViewById(id);
      if (trackerActivityToolbarExpandedInfoContainer == null) {
        break missingId;
      }

      return new TrackerActivityAppbarBinding((com.google.android.material.appbar.AppBarLayout) rootView, toolbar,
          trackerActivityPeriodDescContainer, trackerActivityPeriodDescription,
          trackerActivityPeriodDescriptionSecondary, trackerActivityPeriodNext,
          trackerActivityPeriodPrevious, trackerActivityToolbarCollapsing, trackerActivityToolbarContainer,
          trackerActivityToolbarExpandedAvatar, trackerActivityToolbarExpandedAvatarContainer,
          trackerActivityToolbarExpandedInfoContainer);
    }
    // Turns the failing numeric id into its full resource name; for example, if
    // tracker_activity_period_next is absent, id still equals that id and the message ends with
    // its name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
