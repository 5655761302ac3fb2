/*
 * Ties the inflated tracker features sheet layout to typed view fields, so callers reach each
 * button, icon holder and label without their own lookups. Callers either inflate the layout
 * through one of the two inflate methods, which both end in bind, or pass an already inflated root
 * straight to bind. Bind looks up sixteen views under the root in a fixed order and hands them to
 * the private constructor. The seventeenth public field, the features container, is the root
 * itself. Once built, the object holds only final references and does no further lookups.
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

/**
 * Holds the root and seventeen public view references; the constructor is private, so instances
 * come only from bind.
 */
public final class MapBottomsheetTrackerFeaturesBinding implements ViewBinding {

  /**
   * Returned by getRoot; it is the same object as mapBottomsheetTrackerFeaturesContainer, so the
   * two names reach one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mapBottomsheetTrackerActivityBtnAvatar;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerActivityBtnAvatarContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerActivityBtnContainer;

  @NonNull
  public final ImageView mapBottomsheetTrackerActivityTimelineBtnAvatar;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnAvatarContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnContainer;

  /**
   * Not found by id: bind fills it with the root cast to ConstraintLayout, so it is the very view
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerFeaturesContainer;

  @NonNull
  public final ImageView mapBottomsheetTrackerHistoryBtnAvatar;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerHistoryBtnAvatarContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerHistoryBtnContainer;

  @NonNull
  public final TextView mapBottomsheetTrackerHistoryBtnText;

  @NonNull
  public final TextView mapBottomsheetTrackerZoneActivityText;

  @NonNull
  public final TextView mapBottomsheetTrackerZoneActivityTimelineText;

  @NonNull
  public final ImageView mapBottomsheetTrackerZoneBtnAvatar;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerZoneBtnAvatarContainer;

  @NonNull
  public final ConstraintLayout mapBottomsheetTrackerZoneBtnContainer;

  @NonNull
  public final TextView mapBottomsheetTrackerZoneBtnText;

  /**
   * Only stores its arguments; every null check has already happened in bind, and keeping this
   * private means no caller can build an instance that skips those checks.
   */
  private MapBottomsheetTrackerFeaturesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mapBottomsheetTrackerActivityBtnAvatar,
      @NonNull ConstraintLayout mapBottomsheetTrackerActivityBtnAvatarContainer,
      @NonNull ConstraintLayout mapBottomsheetTrackerActivityBtnContainer,
      @NonNull ImageView mapBottomsheetTrackerActivityTimelineBtnAvatar,
      @NonNull ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnAvatarContainer,
      @NonNull ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnContainer,
      @NonNull ConstraintLayout mapBottomsheetTrackerFeaturesContainer,
      @NonNull ImageView mapBottomsheetTrackerHistoryBtnAvatar,
      @NonNull ConstraintLayout mapBottomsheetTrackerHistoryBtnAvatarContainer,
      @NonNull ConstraintLayout mapBottomsheetTrackerHistoryBtnContainer,
      @NonNull TextView mapBottomsheetTrackerHistoryBtnText,
      @NonNull TextView mapBottomsheetTrackerZoneActivityText,
      @NonNull TextView mapBottomsheetTrackerZoneActivityTimelineText,
      @NonNull ImageView mapBottomsheetTrackerZoneBtnAvatar,
      @NonNull ConstraintLayout mapBottomsheetTrackerZoneBtnAvatarContainer,
      @NonNull ConstraintLayout mapBottomsheetTrackerZoneBtnContainer,
      @NonNull TextView mapBottomsheetTrackerZoneBtnText) {
    this.rootView = rootView;
    this.mapBottomsheetTrackerActivityBtnAvatar = mapBottomsheetTrackerActivityBtnAvatar;
    this.mapBottomsheetTrackerActivityBtnAvatarContainer = mapBottomsheetTrackerActivityBtnAvatarContainer;
    this.mapBottomsheetTrackerActivityBtnContainer = mapBottomsheetTrackerActivityBtnContainer;
    this.mapBottomsheetTrackerActivityTimelineBtnAvatar = mapBottomsheetTrackerActivityTimelineBtnAvatar;
    this.mapBottomsheetTrackerActivityTimelineBtnAvatarContainer = mapBottomsheetTrackerActivityTimelineBtnAvatarContainer;
    this.mapBottomsheetTrackerActivityTimelineBtnContainer = mapBottomsheetTrackerActivityTimelineBtnContainer;
    this.mapBottomsheetTrackerFeaturesContainer = mapBottomsheetTrackerFeaturesContainer;
    this.mapBottomsheetTrackerHistoryBtnAvatar = mapBottomsheetTrackerHistoryBtnAvatar;
    this.mapBottomsheetTrackerHistoryBtnAvatarContainer = mapBottomsheetTrackerHistoryBtnAvatarContainer;
    this.mapBottomsheetTrackerHistoryBtnContainer = mapBottomsheetTrackerHistoryBtnContainer;
    this.mapBottomsheetTrackerHistoryBtnText = mapBottomsheetTrackerHistoryBtnText;
    this.mapBottomsheetTrackerZoneActivityText = mapBottomsheetTrackerZoneActivityText;
    this.mapBottomsheetTrackerZoneActivityTimelineText = mapBottomsheetTrackerZoneActivityTimelineText;
    this.mapBottomsheetTrackerZoneBtnAvatar = mapBottomsheetTrackerZoneBtnAvatar;
    this.mapBottomsheetTrackerZoneBtnAvatarContainer = mapBottomsheetTrackerZoneBtnAvatarContainer;
    this.mapBottomsheetTrackerZoneBtnContainer = mapBottomsheetTrackerZoneBtnContainer;
    this.mapBottomsheetTrackerZoneBtnText = mapBottomsheetTrackerZoneBtnText;
  }

  /**
   * Returns the stored root with no lookup, so repeated calls yield the same ConstraintLayout
   * instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so no parent layout params are created for the root
   * and the caller is left to add it to a container.
   */
  @NonNull
  public static MapBottomsheetTrackerFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the view tree from the layout resource and binds it; parent may be null only when
   * attachToParent is false, since addView is then called on it.
   */
  @NonNull
  public static MapBottomsheetTrackerFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the inflater from attaching; a non-null parent still supplies layout params
    // for the root, and the returned view is the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.map_bottomsheet_tracker_features, parent, false);
    // Attaching by hand gives the same tree as letting the inflater attach, but with attachment
    // done by the inflater it would return parent instead, and bind would search the wrong view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child of rootView by id, then builds the binding; it throws
   * NullPointerException naming the first id that finds no view, and a rootView that is not a
   * ConstraintLayout makes the casts throw ClassCastException.
   */
  @NonNull
  public static MapBottomsheetTrackerFeaturesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // The labeled block returns on success, so code after it runs only after a break; id is
    // assigned before the first break, which lets the compiler accept its use below.
    missingId: {
      // Each lookup first stores its id so that, on a break, id names the view that was not found;
      // findViewById searches rootView and all of its descendants.
      id = R.id.map_bottomsheet_tracker_activity_btn_avatar;
      ImageView mapBottomsheetTrackerActivityBtnAvatar = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityBtnAvatar == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss: if the activity avatar is
      // found but this container is not, the error names
      // map_bottomsheet_tracker_activity_btn_avatar_container and later views are never checked.
      id = R.id.map_bottomsheet_tracker_activity_btn_avatar_container;
      ConstraintLayout mapBottomsheetTrackerActivityBtnAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityBtnAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_activity_btn_container;
      ConstraintLayout mapBottomsheetTrackerActivityBtnContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityBtnContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_activity_timeline_btn_avatar;
      ImageView mapBottomsheetTrackerActivityTimelineBtnAvatar = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityTimelineBtnAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_activity_timeline_btn_avatar_container;
      ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityTimelineBtnAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_activity_timeline_btn_container;
      ConstraintLayout mapBottomsheetTrackerActivityTimelineBtnContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerActivityTimelineBtnContainer == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself serves as the features container, and id
      // keeps the previous value, which causes no harm because no break follows until the next id
      // is set.
      ConstraintLayout mapBottomsheetTrackerFeaturesContainer = (ConstraintLayout) rootView;

      id = R.id.map_bottomsheet_tracker_history_btn_avatar;
      ImageView mapBottomsheetTrackerHistoryBtnAvatar = rootView.findViewById(id);
      if (mapBottomsheetTrackerHistoryBtnAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_history_btn_avatar_container;
      ConstraintLayout mapBottomsheetTrackerHistoryBtnAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerHistoryBtnAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_history_btn_container;
      ConstraintLayout mapBottomsheetTrackerHistoryBtnContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerHistoryBtnContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_history_btn_text;
      TextView mapBottomsheetTrackerHistoryBtnText = rootView.findViewById(id);
      if (mapBottomsheetTrackerHistoryBtnText == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_activity_text;
      TextView mapBottomsheetTrackerZoneActivityText = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneActivityText == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_activity_timeline_text;
      TextView mapBottomsheetTrackerZoneActivityTimelineText = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneActivityTimelineText == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_btn_avatar;
      ImageView mapBottomsheetTrackerZoneBtnAvatar = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneBtnAvatar == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_btn_avatar_container;
      ConstraintLayout mapBottomsheetTrackerZoneBtnAvatarContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneBtnAvatarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_btn_container;
      ConstraintLayout mapBottomsheetTrackerZoneBtnContainer = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneBtnContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_tracker_zone_btn_text;
      TextView mapBottomsheetTrackerZoneBtnText = rootView.findViewById(id);
      if (mapBottomsheetTrackerZoneBtnText == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root is cast again for the root
      // field, so both root references point to the same object.
      return new MapBottomsheetTrackerFeaturesBinding((ConstraintLayout) rootView,
          mapBottomsheetTrackerActivityBtnAvatar, mapBottomsheetTrackerActivityBtnAvatarContainer,
          mapBottomsheetTrackerActivityBtnContainer, mapBottomsheetTrackerActivityTimelineBtnAvatar,
          mapBottomsheetTrackerActivityTimelineBtnAvatarContainer,
          mapBottomsheetTrackerActivityTimelineBtnContainer, mapBottomsheetTrackerFeaturesContainer,
          mapBottomsheetTrackerHistoryBtnAvatar, mapBottomsheetTrackerHistoryBtnAvatarContainer,
          mapBottomsheetTrackerHistoryBtnContainer, mapBottomsheetTrackerHistoryBtnText,
          mapBottomsheetTrackerZoneActivityText, mapBottomsheetTrackerZoneActivityTimelineText,
          mapBottomsheetTrackerZoneBtnAvatar, mapBottomsheetTrackerZoneBtnAvatarContainer,
          mapBottomsheetTrackerZoneBtnContainer, mapBottomsheetTrackerZoneBtnText);
    }
    // getResourceName turns the numeric id into its full resource name, in the package:type/entry
    // form, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carries the failure, matching the non-null contract of the fields; no
    // partly bound object escapes, because the binding is built only after all lookups succeed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
