/*
 * Wraps a layout whose root is a single FloatingActionButton; bind needs no id lookups and stores
 * that one view as both the root and mapLocationFab.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanvalio.track.R;

public final class MapLocationFabBinding implements ViewBinding {

  @NonNull
  private final FloatingActionButton rootView;

  @NonNull
  public final FloatingActionButton mapLocationFab;

  /**
   * Both arguments are the same object, passed twice by bind.
   */
  private MapLocationFabBinding(@NonNull FloatingActionButton rootView,
      @NonNull FloatingActionButton mapLocationFab) {
    this.rootView = rootView;
    this.mapLocationFab = mapLocationFab;
  }

  @Override
  @NonNull
  public FloatingActionButton getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLocationFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLocationFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the button itself, so the cast in bind sees the button rather
    // than parent.
    View root = inflater.inflate(R.layout.map_location_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLocationFabBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so a null root is rejected here with a
    // NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    FloatingActionButton mapLocationFab = (FloatingActionButton) rootView;

    return new MapLocationFabBinding((FloatingActionButton) rootView, mapLocationFab);
  }
}
