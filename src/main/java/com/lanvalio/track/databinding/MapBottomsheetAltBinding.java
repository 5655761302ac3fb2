/*
 * Binds the map_bottomsheet_alt layout, whose only exposed view is its FrameLayout root. bind
 * looks up no children, so it has no missing-id path; it only checks for null and casts.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class MapBottomsheetAltBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mapBottomsheetAlt;

  private MapBottomsheetAltBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mapBottomsheetAlt) {
    this.rootView = rootView;
    this.mapBottomsheetAlt = mapBottomsheetAlt;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBottomsheetAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapBottomsheetAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_bottomsheet_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBottomsheetAltBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java, so without this check the binding would hold
    // null in fields marked @NonNull; the message is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mapBottomsheetAlt and the root are the same view; a root that is not a FrameLayout throws
    // ClassCastException here.
    FrameLayout mapBottomsheetAlt = (FrameLayout) rootView;

    return new MapBottomsheetAltBinding((FrameLayout) rootView, mapBottomsheetAlt);
  }
}
