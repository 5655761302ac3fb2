/*
 * Binds the views of the tracker_timeline_appbar layout, whose root is an AppBarLayout, to typed
 * final fields so callers can reach them without their own lookups. Callers either inflate the
 * layout through one of the two inflate methods or hand an already inflated root to bind. Both
 * routes end in bind, which finds each child by id, stops at the first one that is absent and
 * reports its resource name in a NullPointerException. Only bind calls the private constructor, so
 * every instance holds non-null references in all its fields.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.lanvalio.track.R;

/**
 * Implements ViewBinding so code that only knows that interface can still obtain the top view
 * through getRoot.
 */
public final class TrackerTimelineAppbarBinding implements ViewBinding {
  /**
   * Top view of the bound hierarchy; bind stores the same AppBarLayout object here and in
   * trackerTimelineToolbarContainer, so the two fields always refer to one view.
   */
  @NonNull
  private final AppBarLayout rootView;

  /**
   * The bark, eat, scratch, sorting and walk filter entries each come as a ConstraintLayout field
   * plus an ImageView field with the Avatar suffix; bind looks up all ten by their own ids, so
   * removing or renaming either view of a pair in the layout breaks binding on its own.
   */
  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivityBarkBtn;

  @NonNull
  public final ImageView trackerTimelineFilterActivityBarkBtnAvatar;

  /**
   * Looked up by id like the buttons, so holding it says nothing about which views sit inside it;
   * each lookup searches the whole tree under the root.
   */
  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivityContainer;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivityEatBtn;

  @NonNull
  public final ImageView trackerTimelineFilterActivityEatBtnAvatar;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivityScratchBtn;

  @NonNull
  public final ImageView trackerTimelineFilterActivityScratchBtnAvatar;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivitySortingBtn;

  @NonNull
  public final ImageView trackerTimelineFilterActivitySortingBtnAvatar;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterActivityWalkBtn;

  @NonNull
  public final ImageView trackerTimelineFilterActivityWalkBtnAvatar;

  /**
   * A ConstraintLayout rather than a button widget, and no listener is set on it here; any click
   * handling is attached by the caller.
   */
  @NonNull
  public final ConstraintLayout trackerTimelineFilterSummaryClose;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterSummaryContainer;

  /**
   * Start and end value texts are separate fields, and nothing in this class writes to them, so
   * they show the layout's initial text until a caller sets it.
   */
  @NonNull
  public final TextView trackerTimelineFilterSummaryValueEnd;

  @NonNull
  public final TextView trackerTimelineFilterSummaryValueStart;

  @NonNull
  public final ConstraintLayout trackerTimelineFilterSummaryValuesContainer;

  /**
   * Guideline fields hold ConstraintLayout helper views that only position other children; callers
   * can reposition them at runtime, for example with setGuidelinePercent.
   */
  @NonNull
  public final Guideline trackerTimelineFilterSummaryValuesStart;

  @NonNull
  public final ImageView trackerTimelineInfoAvatar;

  @NonNull
  public final ConstraintLayout trackerTimelineInfoAvatarContainer;

  @NonNull
  public final ConstraintLayout trackerTimelineInfoContainer;

  @NonNull
  public final TextView trackerTimelineInfoTitle;

  @NonNull
  public final Guideline trackerTimelineInfoVerticalEnd;

  @NonNull
  public final Guideline trackerTimelineInfoVerticalStart;

  @NonNull
  public final ConstraintLayout trackerTimelinePeriodDescContainer;

  @NonNull
  public final TextView trackerTimelinePeriodDescription;

  /**
   * Next and previous are plain ImageViews, so stepping through periods depends on listeners the
   * caller attaches.
   */
  @NonNull
  public final ImageView trackerTimelinePeriodNext;

  @NonNull
  public final ImageView trackerTimelinePeriodPrevious;

  @NonNull
  public final Guideline trackerTimelinePeriodVerticalEnd;

  @NonNull
  public final Guideline trackerTimelinePeriodVerticalStart;

  /**
   * This is the androidx.appcompat Toolbar, not the platform one, so it is the type
   * AppCompatActivity.setSupportActionBar accepts.
   */
  @NonNull
  public final Toolbar trackerTimelineToolbar;

  /**
   * Not found by id: bind casts the root itself into this field, so it equals rootView.
   */
  @NonNull
  public final AppBarLayout trackerTimelineToolbarContainer;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * looked-up argument against null; the root view and the toolbar container arrive as the same
   * object.
   */
  private TrackerTimelineAppbarBinding(@NonNull AppBarLayout rootView,
      @NonNull ConstraintLayout trackerTimelineFilterActivityBarkBtn,
      @NonNull ImageView trackerTimelineFilterActivityBarkBtnAvatar,
      @NonNull ConstraintLayout trackerTimelineFilterActivityContainer,
      @NonNull ConstraintLayout trackerTimelineFilterActivityEatBtn,
      @NonNull ImageView trackerTimelineFilterActivityEatBtnAvatar,
      @NonNull ConstraintLayout trackerTimelineFilterActivityScratchBtn,
      @NonNull ImageView trackerTimelineFilterActivityScratchBtnAvatar,
      @NonNull ConstraintLayout trackerTimelineFilterActivitySortingBtn,
      @NonNull ImageView trackerTimelineFilterActivitySortingBtnAvatar,
      @NonNull ConstraintLayout trackerTimelineFilterActivityWalkBtn,
      @NonNull ImageView trackerTimelineFilterActivityWalkBtnAvatar,
      @NonNull ConstraintLayout trackerTimelineFilterSummaryClose,
      @NonNull ConstraintLayout trackerTimelineFilterSummaryContainer,
      @NonNull TextView trackerTimelineFilterSummaryValueEnd,
      @NonNull TextView trackerTimelineFilterSummaryValueStart,
      @NonNull ConstraintLayout trackerTimelineFilterSummaryValuesContainer,
      @NonNull Guideline trackerTimelineFilterSummaryValuesStart,
      @NonNull ImageView trackerTimelineInfoAvatar,
      @NonNull ConstraintLayout trackerTimelineInfoAvatarContainer,
      @NonNull ConstraintLayout trackerTimelineInfoContainer,
      @NonNull TextView trackerTimelineInfoTitle, @NonNull Guideline trackerTimelineInfoVerticalEnd,
      @NonNull Guideline trackerTimelineInfoVerticalStart,
      @NonNull ConstraintLayout trackerTimelinePeriodDescContainer,
      @NonNull TextView trackerTimelinePeriodDescription,
      @NonNull ImageView trackerTimelinePeriodNext,
      @NonNull ImageView trackerTimelinePeriodPrevious,
      @NonNull Guideline trackerTimelinePeriodVerticalEnd,
      @NonNull Guideline trackerTimelinePeriodVerticalStart, @NonNull Toolbar trackerTimelineToolbar,
      @NonNull AppBarLayout trackerTimelineToolbarContainer) {
    // Plain field copies with no side effects, so their order does not matter.
    this.rootView = rootView;
    this.trackerTimelineFilterActivityBarkBtn = trackerTimelineFilterActivityBarkBtn;
    this.trackerTimelineFilterActivityBarkBtnAvatar = trackerTimelineFilterActivityBarkBtnAvatar;
    this.trackerTimelineFilterActivityContainer = trackerTimelineFilterActivityContainer;
    this.trackerTimelineFilterActivityEatBtn = trackerTimelineFilterActivityEatBtn;
    this.trackerTimelineFilterActivityEatBtnAvatar = trackerTimelineFilterActivityEatBtnAvatar;
    this.trackerTimelineFilterActivityScratchBtn = trackerTimelineFilterActivityScratchBtn;
    this.trackerTimelineFilterActivityScratchBtnAvatar = trackerTimelineFilterActivityScratchBtnAvatar;
    this.trackerTimelineFilterActivitySortingBtn = trackerTimelineFilterActivitySortingBtn;
    this.trackerTimelineFilterActivitySortingBtnAvatar = trackerTimelineFilterActivitySortingBtnAvatar;
    this.trackerTimelineFilterActivityWalkBtn = trackerTimelineFilterActivityWalkBtn;
    this.trackerTimelineFilterActivityWalkBtnAvatar = trackerTimelineFilterActivityWalkBtnAvatar;
    this.trackerTimelineFilterSummaryClose = trackerTimelineFilterSummaryClose;
    this.trackerTimelineFilterSummaryContainer = trackerTimelineFilterSummaryContainer;
    this.trackerTimelineFilterSummaryValueEnd = trackerTimelineFilterSummaryValueEnd;
    this.trackerTimelineFilterSummaryValueStart = trackerTimelineFilterSummaryValueStart;
    this.trackerTimelineFilterSummaryValuesContainer = trackerTimelineFilterSummaryValuesContainer;
    this.trackerTimelineFilterSummaryValuesStart = trackerTimelineFilterSummaryValuesStart;
    this.trackerTimelineInfoAvatar = trackerTimelineInfoAvatar;
    this.trackerTimelineInfoAvatarContainer = trackerTimelineInfoAvatarContainer;
    this.trackerTimelineInfoContainer = trackerTimelineInfoContainer;
    this.trackerTimelineInfoTitle = trackerTimelineInfoTitle;
    this.trackerTimelineInfoVerticalEnd = trackerTimelineInfoVerticalEnd;
    this.trackerTimelineInfoVerticalStart = trackerTimelineInfoVerticalStart;
    this.trackerTimelinePeriodDescContainer = trackerTimelinePeriodDescContainer;
    this.trackerTimelinePeriodDescription = trackerTimelinePeriodDescription;
    this.trackerTimelinePeriodNext = trackerTimelinePeriodNext;
    this.trackerTimelinePeriodPrevious = trackerTimelinePeriodPrevious;
    this.trackerTimelinePeriodVerticalEnd = trackerTimelinePeriodVerticalEnd;
    this.trackerTimelinePeriodVerticalStart = trackerTimelinePeriodVerticalStart;
    this.trackerTimelineToolbar = trackerTimelineToolbar;
    this.trackerTimelineToolbarContainer = trackerTimelineToolbarContainer;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    // Returns the root passed to bind, which is the freshly inflated view when one of the inflate
    // methods was used.
    return rootView;
  }

  @NonNull
  public static TrackerTimelineAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is
    // attached nowhere; the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerTimelineAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching, so the returned view is the layout
    // root rather than parent; a non-null parent still supplies layout parameters for it.
    View root = inflater.inflate(R.layout.tracker_timeline_appbar, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      // Adding after inflation appends root as the last child of parent.
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing the exception is thrown with root
    // already inside parent.
    return bind(root);
  }

  /**
   * Requires rootView to be an AppBarLayout whose subtree contains every listed id; each call
   * returns a new binding, so calling it twice on the same root yields two instances referring to
   * the same views.
   */
  @NonNull
  public static TrackerTimelineAppbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump to the shared error path below, while success
    // returns from inside the block, so control reaches the lines after it only on failure.
    missingId: {
      // The lookup order fixes which id is reported when several views are absent: with both the
      // bark button and the toolbar missing, the message names the bark button, since it is
      // checked first.
      id = R.id.tracker_timeline_filter_activity_bark_btn;
      // findViewById searches rootView and its descendants; the assignment casts the match to
      // ConstraintLayout, so a view of another class carrying this id throws ClassCastException
      // instead of reaching the missing-view path.
      ConstraintLayout trackerTimelineFilterActivityBarkBtn = rootView.findViewById(id);
      if (trackerTimelineFilterActivityBarkBtn == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_bark_btn_avatar;
      ImageView trackerTimelineFilterActivityBarkBtnAvatar = rootView.findViewById(id);
      if (trackerTimelineFilterActivityBarkBtnAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_container;
      ConstraintLayout trackerTimelineFilterActivityContainer = rootView.findViewById(id);
      if (trackerTimelineFilterActivityContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_eat_btn;
      ConstraintLayout trackerTimelineFilterActivityEatBtn = rootView.findViewById(id);
      if (trackerTimelineFilterActivityEatBtn == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_eat_btn_avatar;
      ImageView trackerTimelineFilterActivityEatBtnAvatar = rootView.findViewById(id);
      if (trackerTimelineFilterActivityEatBtnAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_scratch_btn;
      ConstraintLayout trackerTimelineFilterActivityScratchBtn = rootView.findViewById(id);
      if (trackerTimelineFilterActivityScratchBtn == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_scratch_btn_avatar;
      ImageView trackerTimelineFilterActivityScratchBtnAvatar = rootView.findViewById(id);
      if (trackerTimelineFilterActivityScratchBtnAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_sorting_btn;
      ConstraintLayout trackerTimelineFilterActivitySortingBtn = rootView.findViewById(id);
      if (trackerTimelineFilterActivitySortingBtn == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_sorting_btn_avatar;
      ImageView trackerTimelineFilterActivitySortingBtnAvatar = rootView.findViewById(id);
      if (trackerTimelineFilterActivitySortingBtnAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_walk_btn;
      ConstraintLayout trackerTimelineFilterActivityWalkBtn = rootView.findViewById(id);
      if (trackerTimelineFilterActivityWalkBtn == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_activity_walk_btn_avatar;
      ImageView trackerTimelineFilterActivityWalkBtnAvatar = rootView.findViewById(id);
      if (trackerTimelineFilterActivityWalkBtnAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_summary_close;
      ConstraintLayout trackerTimelineFilterSummaryClose = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryClose == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_summary_container;
      ConstraintLayout trackerTimelineFilterSummaryContainer = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_summary_value_end;
      TextView trackerTimelineFilterSummaryValueEnd = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryValueEnd == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_summary_value_start;
      TextView trackerTimelineFilterSummaryValueStart = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryValueStart == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_filter_summary_values_container;
      ConstraintLayout trackerTimelineFilterSummaryValuesContainer = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryValuesContainer == null) {
        break missingId;
      }

      // Guidelines take no visible space but are still required here; a layout without this one
      // fails binding like any other missing view.
      id = R.id.tracker_timeline_filter_summary_values_start;
      Guideline trackerTimelineFilterSummaryValuesStart = rootView.findViewById(id);
      if (trackerTimelineFilterSummaryValuesStart == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_avatar;
      ImageView trackerTimelineInfoAvatar = rootView.findViewById(id);
      if (trackerTimelineInfoAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_avatar_container;
      ConstraintLayout trackerTimelineInfoAvatarContainer = rootView.findViewById(id);
      if (trackerTimelineInfoAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_container;
      ConstraintLayout trackerTimelineInfoContainer = rootView.findViewById(id);
      if (trackerTimelineInfoContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_title;
      TextView trackerTimelineInfoTitle = rootView.findViewById(id);
      if (trackerTimelineInfoTitle == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_vertical_end;
      Guideline trackerTimelineInfoVerticalEnd = rootView.findViewById(id);
      if (trackerTimelineInfoVerticalEnd == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_info_vertical_start;
      Guideline trackerTimelineInfoVerticalStart = rootView.findViewById(id);
      if (trackerTimelineInfoVerticalStart == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_desc_container;
      ConstraintLayout trackerTimelinePeriodDescContainer = rootView.findViewById(id);
      if (trackerTimelinePeriodDescContainer == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_description;
      TextView trackerTimelinePeriodDescription = rootView.findViewById(id);
      if (trackerTimelinePeriodDescription == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_next;
      ImageView trackerTimelinePeriodNext = rootView.findViewById(id);
      if (trackerTimelinePeriodNext == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_previous;
      ImageView trackerTimelinePeriodPrevious = rootView.findViewById(id);
      if (trackerTimelinePeriodPrevious == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_vertical_end;
      Guideline trackerTimelinePeriodVerticalEnd = rootView.findViewById(id);
      if (trackerTimelinePeriodVerticalEnd == null) {
        break missingId;
      }

      id = R.id.tracker_timeline_period_vertical_start;
      Guideline trackerTimelinePeriodVerticalStart = rootView.findViewById(id);
      if (trackerTimelinePeriodVerticalStart == null) {
        break missingId;
      }

      // Last lookup; the toolbar container needs none because it is the root itself.
      id = R.id.tracker_timeline_toolbar;
      Toolbar trackerTimelineToolbar = rootView.findViewById(id);
      if (trackerTimelineToolbar == null) {
        break missingId;
      }

      // Cast rather than lookup: if rootView is not an AppBarLayout this throws
      // ClassCastException, and only after all earlier lookups have succeeded.
      AppBarLayout trackerTimelineToolbarContainer = (AppBarLayout) rootView;

      // The same cast root fills both the rootView parameter and the toolbar container parameter;
      // argument order must match the constructor's parameter order exactly, since many parameters
      // share a type and a swap would still compile.
      return new TrackerTimelineAppbarBinding((AppBarLayout) rootView,
          trackerTimelineFilterActivityBarkBtn, trackerTimelineFilterActivityBarkBtnAvatar,
          trackerTimelineFilterActivityContainer, trackerTimelineFilterActivityEatBtn,
          trackerTimelineFilterActivityEatBtnAvatar, trackerTimelineFilterActivityScratchBtn,
          trackerTimelineFilterActivityScratchBtnAvatar, trackerTimelineFilterActivitySortingBtn,
          trackerTimelineFilterActivitySortingBtnAvatar, trackerTimelineFilterActivityWalkBtn,
          trackerTimelineFilterActivityWalkBtnAvatar, trackerTimelineFilterSummaryClose,
          trackerTimelineFilterSummaryContainer, trackerTimelineFilterSummaryValueEnd,
          trackerTimelineFilterSummaryValueStart, trackerTimelineFilterSummaryValuesContainer,
          trackerTimelineFilterSummaryValuesStart, trackerTimelineInfoAvatar,
          trackerTimelineInfoAvatarContainer, trackerTimelineInfoContainer,
          trackerTimelineInfoTitle, trackerTimelineInfoVerticalEnd,
          trackerTimelineInfoVerticalStart, trackerTimelinePeriodDescContainer,
          trackerTimelinePeriodDescription, trackerTimelinePeriodNext, trackerTimelinePeriodPrevious,
          trackerTimelinePeriodVerticalEnd, trackerTimelinePeriodVerticalStart,
          trackerTimelineToolbar, trackerTimelineToolbarContainer);
    }
    // Reached only from a break, so id holds the resource id of the first missing view;
    // getResourceName turns it into a name of the form package:id/entry, and throws
    // Resources.NotFoundException instead if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only tracker_timeline_period_next is absent, every earlier lookup passes, id is
    // that view's id, and the message ends with its full resource name, ending in
    // id/tracker_timeline_period_next.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
