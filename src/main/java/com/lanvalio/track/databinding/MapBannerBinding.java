/*
 * Binds the map_banner layout, whose ConstraintLayout root holds two image views plus a title and
 * a subtitle text view. inflate builds the tree and hands its root to bind. bind looks up the four
 * children by id and throws for the first one missing; otherwise it stores them alongside the
 * root.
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

public final class MapBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mapBannerAvatarEnd;

  @NonNull
  public final ImageView mapBannerAvatarStart;

  /**
   * Filled from the root itself rather than by id, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout mapBannerContainer;

  @NonNull
  public final TextView mapBannerSubtitle;

  @NonNull
  public final TextView mapBannerTitle;

  private MapBannerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView mapBannerAvatarEnd,
      @NonNull ImageView mapBannerAvatarStart, @NonNull ConstraintLayout mapBannerContainer,
      @NonNull TextView mapBannerSubtitle, @NonNull TextView mapBannerTitle) {
    this.rootView = rootView;
    this.mapBannerAvatarEnd = mapBannerAvatarEnd;
    this.mapBannerAvatarStart = mapBannerAvatarStart;
    this.mapBannerContainer = mapBannerContainer;
    this.mapBannerSubtitle = mapBannerSubtitle;
    this.mapBannerTitle = mapBannerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Same contract as the other bindings: inflation never attaches, parent only shapes
   * LayoutParams, and parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static MapBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * MapBinding.bind also calls this on the view it finds under map_banner_container, so that view
   * must be a ConstraintLayout containing all four ids.
   */
  @NonNull
  public static MapBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.map_banner_avatar_end;
      ImageView mapBannerAvatarEnd = rootView.findViewById(R.id.map_banner_avatar_end);
      if (mapBannerAvatarEnd == null) {
        break missingId;
      }

      id = R.id.map_banner_avatar_start;
      ImageView mapBannerAvatarStart = rootView.findViewById(R.id.map_banner_avatar_start);
      if (mapBannerAvatarStart == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of the wrong type is only reported after both
      // avatar lookups succeed, and as ClassCastException rather than through the missing-id
      // exception.
      ConstraintLayout mapBannerContainer = (ConstraintLayout) rootView;

      id = R.id.map_banner_subtitle;
      TextView mapBannerSubtitle = rootView.findViewById(R.id.map_banner_subtitle);
      if (mapBannerSubtitle == null) {
        break missingId;
      }

      id = R.id.map_banner_title;
      TextView mapBannerTitle = rootView.findViewById(R.id.map_banner_title);
      if (mapBannerTitle == null) {
        break missingId;
      }

      return new MapBannerBinding((ConstraintLayout) rootView, mapBannerAvatarEnd,
          mapBannerAvatarStart, mapBannerContainer, mapBannerSubtitle, mapBannerTitle);
    }
    // id still holds the value set before the failed lookup, for example map_banner_title when
    // only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
