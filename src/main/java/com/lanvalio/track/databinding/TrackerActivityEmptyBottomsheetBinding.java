/*
 * Binds the tracker_activity_empty_bottomsheet layout, a PercentRelativeLayout root holding an
 * avatar area, a description block with three images, a header with a title, a toolbar and an OK
 * button container. inflate creates the views and always hands the result to bind, which resolves
 * ten children by id in declaration order and only then takes the root as
 * trackerActivityEmptyBottomsheetContainer. The fields are public and final, set once by the
 * private constructor, and callers read them directly. The first id that is not found stops the
 * lookups and is reported by resource name in a NullPointerException, so no partially filled
 * binding can exist.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class TrackerActivityEmptyBottomsheetBinding implements ViewBinding {
  /**
   * Returned by getRoot and also exposed as trackerActivityEmptyBottomsheetContainer; both fields
   * hold the same object.
   */
  @NonNull private final PercentRelativeLayout rootView;

  @NonNull public final ImageView trackerActivityBottomsheetEmptyAvatar;

  @NonNull public final PercentRelativeLayout trackerActivityBottomsheetEmptyAvatarContainer;

  @NonNull public final FrameLayout trackerActivityBottomsheetEmptyBtnOkContainer;

  @NonNull public final ImageView trackerActivityBottomsheetEmptyDescActiveAvatar;

  @NonNull public final RelativeLayout trackerActivityBottomsheetEmptyDescContainer;

  @NonNull public final ImageView trackerActivityBottomsheetEmptyDescDistanceAvatar;

  @NonNull public final ImageView trackerActivityBottomsheetEmptyDescSleepAvatar;

  @NonNull public final RelativeLayout trackerActivityBottomsheetEmptyHeader;

  @NonNull public final TextView trackerActivityBottomsheetEmptyHeaderTitle;

  @NonNull public final Toolbar trackerActivityBottomsheetEmptyToolbar;

  /**
   * Same instance as rootView; bind takes it by casting the root, not by an id lookup.
   */
  @NonNull public final PercentRelativeLayout trackerActivityEmptyBottomsheetContainer;

  /**
   * Reached only from bind after all ten lookups returned non-null views.
   */
  private TrackerActivityEmptyBottomsheetBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView trackerActivityBottomsheetEmptyAvatar,
      @NonNull PercentRelativeLayout trackerActivityBottomsheetEmptyAvatarContainer,
      @NonNull FrameLayout trackerActivityBottomsheetEmptyBtnOkContainer,
      @NonNull ImageView trackerActivityBottomsheetEmptyDescActiveAvatar,
      @NonNull RelativeLayout trackerActivityBottomsheetEmptyDescContainer,
      @NonNull ImageView trackerActivityBottomsheetEmptyDescDistanceAvatar,
      @NonNull ImageView trackerActivityBottomsheetEmptyDescSleepAvatar,
      @NonNull RelativeLayout trackerActivityBottomsheetEmptyHeader,
      @NonNull TextView trackerActivityBottomsheetEmptyHeaderTitle,
      @NonNull Toolbar trackerActivityBottomsheetEmptyToolbar,
      @NonNull PercentRelativeLayout trackerActivityEmptyBottomsheetContainer) {
    this.rootView = rootView;
    this.trackerActivityBottomsheetEmptyAvatar = trackerActivityBottomsheetEmptyAvatar;
    this.trackerActivityBottomsheetEmptyAvatarContainer = trackerActivityBottomsheetEmptyAvatarContainer;
    this.trackerActivityBottomsheetEmptyBtnOkContainer = trackerActivityBottomsheetEmptyBtnOkContainer;
    this.trackerActivityBottomsheetEmptyDescActiveAvatar = trackerActivityBottomsheetEmptyDescActiveAvatar;
    this.trackerActivityBottomsheetEmptyDescContainer = trackerActivityBottomsheetEmptyDescContainer;
    this.trackerActivityBottomsheetEmptyDescDistanceAvatar = trackerActivityBottomsheetEmptyDescDistanceAvatar;
    this.trackerActivityBottomsheetEmptyDescSleepAvatar = trackerActivityBottomsheetEmptyDescSleepAvatar;
    this.trackerActivityBottomsheetEmptyHeader = trackerActivityBottomsheetEmptyHeader;
    this.trackerActivityBottomsheetEmptyHeaderTitle = trackerActivityBottomsheetEmptyHeaderTitle;
    this.trackerActivityBottomsheetEmptyToolbar = trackerActivityBottomsheetEmptyToolbar;
    this.trackerActivityEmptyBottomsheetContainer = trackerActivityEmptyBottomsheetContainer;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityEmptyBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so layout_ attributes on the root apply only once the view is later
    // added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityEmptyBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; parent only shapes layout params,
    // and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.tracker_activity_empty_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityEmptyBottomsheetBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so on failure it names the view that was missing
    // rather than the last one found.
    int id;
    // Each missing view breaks to the error path after this block; completing it means all ten
    // views exist.
    missingId: {
      id = R.id.tracker_activity_bottomsheet_empty_avatar;
      // findViewById searches the whole subtree including the root; a matching view of another
      // class throws ClassCastException on this assignment.
      ImageView trackerActivityBottomsheetEmptyAvatar = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_avatar_container;
      PercentRelativeLayout trackerActivityBottomsheetEmptyAvatarContainer = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_btn_ok_container;
      FrameLayout trackerActivityBottomsheetEmptyBtnOkContainer = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyBtnOkContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_desc_active_avatar;
      ImageView trackerActivityBottomsheetEmptyDescActiveAvatar = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyDescActiveAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_desc_container;
      RelativeLayout trackerActivityBottomsheetEmptyDescContainer = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyDescContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_desc_distance_avatar;
      ImageView trackerActivityBottomsheetEmptyDescDistanceAvatar = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyDescDistanceAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_desc_sleep_avatar;
      ImageView trackerActivityBottomsheetEmptyDescSleepAvatar = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyDescSleepAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_header;
      RelativeLayout trackerActivityBottomsheetEmptyHeader = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyHeader == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_header_title;
      TextView trackerActivityBottomsheetEmptyHeaderTitle = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tracker_activity_bottomsheet_empty_toolbar;
      Toolbar trackerActivityBottomsheetEmptyToolbar = rootView.findViewById(id);
      if (trackerActivityBottomsheetEmptyToolbar == null) {
        break missingId;
      }

      // Placed after every lookup, so a missing id is reported before a root of the wrong type can
      // throw ClassCastException here.
      PercentRelativeLayout trackerActivityEmptyBottomsheetContainer = (PercentRelativeLayout) rootView;

      return new TrackerActivityEmptyBottomsheetBinding((PercentRelativeLayout) rootView,
          trackerActivityBottomsheetEmptyAvatar, trackerActivityBottomsheetEmptyAvatarContainer,
          trackerActivityBottomsheetEmptyBtnOkContainer, trackerActivityBottomsheetEmptyDescActiveAvatar,
          trackerActivityBottomsheetEmptyDescContainer, trackerActivityBottomsheetEmptyDescDistanceAvatar,
          trackerActivityBottomsheetEmptyDescSleepAvatar, trackerActivityBottomsheetEmptyHeader,
          trackerActivityBottomsheetEmptyHeaderTitle, trackerActivityBottomsheetEmptyToolbar,
          trackerActivityEmptyBottomsheetContainer);
    }
    // Example: if only tracker_activity_bottomsheet_empty_toolbar is absent, the nine earlier
    // lookups pass, id stays at that toolbar id, and its package:id/entry name is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
