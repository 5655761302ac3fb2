/*
 * Binds one event item layout, rooted in a ConstraintLayout, to typed fields for a description
 * container, a title, a subtitle, an icon and a timestamp. The two inflate overloads create the
 * layout and pass its root to bind. bind reuses the root as the outer container and then looks up
 * the five children by id. The first lookup that returns null ends bind with a
 * NullPointerException naming that id, so every field of a returned binding is set.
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
import com.lanvalio.track.view.TextViewAutoSizing;

public final class TrackerBackgroundEventItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout trackerBackgroundEventItemContainer;

  @NonNull
  public final ConstraintLayout trackerBackgroundEventItemDescriptionContainer;

  /**
   * Declared as TextViewAutoSizing, and bind assigns the lookup result to this type, so the view
   * with this id in the layout must be one; the same holds for the title and timestamp fields.
   */
  @NonNull
  public final TextViewAutoSizing trackerBackgroundEventItemDescriptionSubtile;

  @NonNull
  public final TextViewAutoSizing trackerBackgroundEventItemDescriptionTitle;

  @NonNull
  public final ImageView trackerBackgroundEventItemIcon;

  @NonNull
  public final TextViewAutoSizing trackerBackgroundEventItemTimestamp;

  /**
   * Private: instances come only from bind, once all five lookups have succeeded.
   */
  private TrackerBackgroundEventItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout trackerBackgroundEventItemContainer,
      @NonNull ConstraintLayout trackerBackgroundEventItemDescriptionContainer,
      @NonNull TextViewAutoSizing trackerBackgroundEventItemDescriptionSubtile,
      @NonNull TextViewAutoSizing trackerBackgroundEventItemDescriptionTitle,
      @NonNull ImageView trackerBackgroundEventItemIcon,
      @NonNull TextViewAutoSizing trackerBackgroundEventItemTimestamp) {
    this.rootView = rootView;
    this.trackerBackgroundEventItemContainer = trackerBackgroundEventItemContainer;
    this.trackerBackgroundEventItemDescriptionContainer = trackerBackgroundEventItemDescriptionContainer;
    this.trackerBackgroundEventItemDescriptionSubtile = trackerBackgroundEventItemDescriptionSubtile;
    this.trackerBackgroundEventItemDescriptionTitle = trackerBackgroundEventItemDescriptionTitle;
    this.trackerBackgroundEventItemIcon = trackerBackgroundEventItemIcon;
    this.trackerBackgroundEventItemTimestamp = trackerBackgroundEventItemTimestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerBackgroundEventItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and the layout_ attributes on the XML root are
    // not applied, which matters when the item is later placed in a list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerBackgroundEventItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value for bind; the parent, when given, still
    // shapes the layout params.
    View root = inflater.inflate(R.layout.tracker_background_event_item, parent, false);
    // parent must be non-null here, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerBackgroundEventItemBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a wrong root type fails with ClassCastException
      // before any id is checked.
      ConstraintLayout trackerBackgroundEventItemContainer = (ConstraintLayout) rootView;

      // Lookups run in this order: description container, subtitle, title, icon, timestamp. That
      // order decides which id is reported when more than one is missing.
      id = R.id.tracker_background_event_item_description_container;
      ConstraintLayout trackerBackgroundEventItemDescriptionContainer = rootView.findViewById(id);
      if (trackerBackgroundEventItemDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.tracker_background_event_item_description_subtile;
      TextViewAutoSizing trackerBackgroundEventItemDescriptionSubtile = rootView.findViewById(id);
      if (trackerBackgroundEventItemDescriptionSubtile == null) {
        break missingId;
      }

      id = R.id.tracker_background_event_item_description_title;
      TextViewAutoSizing trackerBackgroundEventItemDescriptionTitle = rootView.findViewById(id);
      if (trackerBackgroundEventItemDescriptionTitle == null) {
        break missingId;
      }

      id = R.id.tracker_background_event_item_icon;
      ImageView trackerBackgroundEventItemIcon = rootView.findViewById(id);
      if (trackerBackgroundEventItemIcon == null) {
        break missingId;
      }

      id = R.id.tracker_background_event_item_timestamp;
      TextViewAutoSizing trackerBackgroundEventItemTimestamp = rootView.findViewById(id);
      if (trackerBackgroundEventItemTimestamp == null) {
        break missingId;
      }

      // Reached only when none of the five lookups returned null; rootView fills both the root and
      // the container slot.
      return new TrackerBackgroundEventItemBinding((ConstraintLayout) rootView,
          trackerBackgroundEventItemContainer, trackerBackgroundEventItemDescriptionContainer,
          trackerBackgroundEventItemDescriptionSubtile, trackerBackgroundEventItemDescriptionTitle,
          trackerBackgroundEventItemIcon, trackerBackgroundEventItemTimestamp);
    }
    // Example: if the icon is the first missing view, id still holds the icon id when the block is
    // left, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
