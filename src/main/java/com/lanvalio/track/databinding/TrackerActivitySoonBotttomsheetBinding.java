/*
 * Binds the views of the tracker_activity_soon_botttomsheet layout to typed, final fields, so
 * callers can reach them without doing their own lookups. Either inflate overload creates the
 * layout and hands its root to bind. bind looks up each required child by id in a fixed order and
 * passes them all to the private constructor. The first lookup that returns null stops bind with a
 * NullPointerException naming that id, so a returned binding always holds every view. The layout
 * root must be a PercentRelativeLayout, because bind casts it directly.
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

public final class TrackerActivitySoonBotttomsheetBinding implements ViewBinding {
  /**
   * Holds the same object as trackerActivitySoonBottomsheetContainer, since bind passes the root
   * into both slots; getRoot returns it.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ImageView trackerActivitySoonBottomsheetAvatar;

  @NonNull
  public final PercentRelativeLayout trackerActivitySoonBottomsheetAvatarContainer;

  @NonNull
  public final FrameLayout trackerActivitySoonBottomsheetBtnOkContainer;

  /**
   * This field is not filled by an id lookup: bind stores the root view itself here, so this field
   * and getRoot refer to the same layout.
   */
  @NonNull
  public final PercentRelativeLayout trackerActivitySoonBottomsheetContainer;

  @NonNull
  public final ImageView trackerActivitySoonBottomsheetDescActiveAvatar;

  @NonNull
  public final RelativeLayout trackerActivitySoonBottomsheetDescContainer;

  @NonNull
  public final ImageView trackerActivitySoonBottomsheetDescDistanceAvatar;

  @NonNull
  public final ImageView trackerActivitySoonBottomsheetDescSleepAvatar;

  @NonNull
  public final RelativeLayout trackerActivitySoonBottomsheetHeader;

  @NonNull
  public final TextView trackerActivitySoonBottomsheetHeaderTitle;

  @NonNull
  public final Toolbar trackerActivitySoonBottomsheetToolbar;

  /**
   * Private, so instances come only from bind, and only after every lookup has succeeded; the
   * constructor just stores the references without checking them.
   */
  private TrackerActivitySoonBotttomsheetBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ImageView trackerActivitySoonBottomsheetAvatar,
      @NonNull PercentRelativeLayout trackerActivitySoonBottomsheetAvatarContainer,
      @NonNull FrameLayout trackerActivitySoonBottomsheetBtnOkContainer,
      @NonNull PercentRelativeLayout trackerActivitySoonBottomsheetContainer,
      @NonNull ImageView trackerActivitySoonBottomsheetDescActiveAvatar,
      @NonNull RelativeLayout trackerActivitySoonBottomsheetDescContainer,
      @NonNull ImageView trackerActivitySoonBottomsheetDescDistanceAvatar,
      @NonNull ImageView trackerActivitySoonBottomsheetDescSleepAvatar,
      @NonNull RelativeLayout trackerActivitySoonBottomsheetHeader,
      @NonNull TextView trackerActivitySoonBottomsheetHeaderTitle,
      @NonNull Toolbar trackerActivitySoonBottomsheetToolbar) {
    this.rootView = rootView;
    this.trackerActivitySoonBottomsheetAvatar = trackerActivitySoonBottomsheetAvatar;
    this.trackerActivitySoonBottomsheetAvatarContainer = trackerActivitySoonBottomsheetAvatarContainer;
    this.trackerActivitySoonBottomsheetBtnOkContainer = trackerActivitySoonBottomsheetBtnOkContainer;
    this.trackerActivitySoonBottomsheetContainer = trackerActivitySoonBottomsheetContainer;
    this.trackerActivitySoonBottomsheetDescActiveAvatar = trackerActivitySoonBottomsheetDescActiveAvatar;
    this.trackerActivitySoonBottomsheetDescContainer = trackerActivitySoonBottomsheetDescContainer;
    this.trackerActivitySoonBottomsheetDescDistanceAvatar = trackerActivitySoonBottomsheetDescDistanceAvatar;
    this.trackerActivitySoonBottomsheetDescSleepAvatar = trackerActivitySoonBottomsheetDescSleepAvatar;
    this.trackerActivitySoonBottomsheetHeader = trackerActivitySoonBottomsheetHeader;
    this.trackerActivitySoonBottomsheetHeaderTitle = trackerActivitySoonBottomsheetHeaderTitle;
    this.trackerActivitySoonBottomsheetToolbar = trackerActivitySoonBottomsheetToolbar;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivitySoonBotttomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the layout_ attributes on the XML root into
    // layout params, and the root stays detached until the caller adds getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivitySoonBotttomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because with true LayoutInflater would
    // return the parent instead of the inflated root, and bind needs the root. Passing parent
    // still lets the inflater build layout params that fit that parent.
    View root = inflater.inflate(R.layout.tracker_activity_soon_botttomsheet, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can fail here only if the inflated XML lacks one of the ids it expects or declares a
    // view of another type.
    return bind(root);
  }

  @NonNull
  public static TrackerActivitySoonBotttomsheetBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out while id still holds the view that was not
    // found, skipping the return and falling through to the throw below. Lookups stop at the first
    // missing view, so only one id is reported even when several are absent.
    missingId: {
      id = R.id.tracker_activity_soon_bottomsheet_avatar;
      // findViewById searches rootView and its descendants. The result is cast to the declared
      // type on assignment, so a view of another class with this id throws ClassCastException.
      ImageView trackerActivitySoonBottomsheetAvatar = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_avatar_container;
      PercentRelativeLayout trackerActivitySoonBottomsheetAvatarContainer = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_btn_ok_container;
      FrameLayout trackerActivitySoonBottomsheetBtnOkContainer = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetBtnOkContainer == null) {
        break missingId;
      }

      // The root itself fills this slot, so no lookup or null check is needed; the cast throws
      // ClassCastException if the layout root is some other type.
      PercentRelativeLayout trackerActivitySoonBottomsheetContainer = (PercentRelativeLayout) rootView;

      id = R.id.tracker_activity_soon_bottomsheet_desc_active_avatar;
      ImageView trackerActivitySoonBottomsheetDescActiveAvatar = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetDescActiveAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_desc_container;
      RelativeLayout trackerActivitySoonBottomsheetDescContainer = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetDescContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_desc_distance_avatar;
      ImageView trackerActivitySoonBottomsheetDescDistanceAvatar = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetDescDistanceAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_desc_sleep_avatar;
      ImageView trackerActivitySoonBottomsheetDescSleepAvatar = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetDescSleepAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_header;
      RelativeLayout trackerActivitySoonBottomsheetHeader = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetHeader == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_header_title;
      TextView trackerActivitySoonBottomsheetHeaderTitle = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tracker_activity_soon_bottomsheet_toolbar;
      Toolbar trackerActivitySoonBottomsheetToolbar = rootView.findViewById(id);
      if (trackerActivitySoonBottomsheetToolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views. rootView is passed twice, once
      // as the root and once as the container field.
      return new TrackerActivitySoonBotttomsheetBinding((PercentRelativeLayout) rootView,
          trackerActivitySoonBottomsheetAvatar, trackerActivitySoonBottomsheetAvatarContainer,
          trackerActivitySoonBottomsheetBtnOkContainer, trackerActivitySoonBottomsheetContainer,
          trackerActivitySoonBottomsheetDescActiveAvatar, trackerActivitySoonBottomsheetDescContainer,
          trackerActivitySoonBottomsheetDescDistanceAvatar, trackerActivitySoonBottomsheetDescSleepAvatar,
          trackerActivitySoonBottomsheetHeader, trackerActivitySoonBottomsheetHeaderTitle,
          trackerActivitySoonBottomsheetToolbar);
    }
    // Example: if the header and every earlier lookup pass but header_title is not found, id still
    // holds the header_title id, and getResourceName turns it into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
