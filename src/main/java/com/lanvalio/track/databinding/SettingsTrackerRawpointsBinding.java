/*
 * Binds the settings_tracker_rawpoints layout, a FrameLayout root holding one RecyclerView, into a
 * binding that exposes that list. inflate hands the inflated root to bind, which throws with the
 * ID's resource name if the list is absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerRawpointsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rawpointsList;

  private SettingsTrackerRawpointsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rawpointsList) {
    this.rootView = rootView;
    this.rawpointsList = rawpointsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerRawpointsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching and added to parent only when attachToParent is true,
   * so the method returns the layout's own root, not the parent.
   */
  @NonNull
  public static SettingsTrackerRawpointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_rawpoints, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerRawpointsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rawpoints_list;
      RecyclerView rawpointsList = rootView.findViewById(id);
      if (rawpointsList == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after the list is found, so a root of another type that
      // holds a rawpoints_list child still fails here, with ClassCastException.
      return new SettingsTrackerRawpointsBinding((FrameLayout) rootView, rawpointsList);
    }
    // Reached only when rawpoints_list is missing, since that is the only break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
