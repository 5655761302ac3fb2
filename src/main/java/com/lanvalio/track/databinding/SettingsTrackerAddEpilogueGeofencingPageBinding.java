/*
 * Wraps the settings_tracker_add_epilogue_geofencing_page layout, whose root is a ConstraintLayout
 * holding a TextView with the id settings_tracker_add_epilogue_p1_message. inflate turns the
 * layout into views and passes the root to bind. bind finds that one TextView and stores it with
 * the root, or throws if it is absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAddEpilogueGeofencingPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind stores the root here rather than looking it up.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueP1Container;

  @NonNull
  public final TextView settingsTrackerAddEpilogueP1Message;

  private SettingsTrackerAddEpilogueGeofencingPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueP1Container,
      @NonNull TextView settingsTrackerAddEpilogueP1Message) {
    this.rootView = rootView;
    this.settingsTrackerAddEpilogueP1Container = settingsTrackerAddEpilogueP1Container;
    this.settingsTrackerAddEpilogueP1Message = settingsTrackerAddEpilogueP1Message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddEpilogueGeofencingPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for layout parameters during inflation, but it must be non-null when
   * attachToParent is true, because the view is then added to it by hand.
   */
  @NonNull
  public static SettingsTrackerAddEpilogueGeofencingPageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_epilogue_geofencing_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddEpilogueGeofencingPageBinding bind(@NonNull View rootView) {
    // Cast without a check, so a root that is not a ConstraintLayout fails here with
    // ClassCastException before any lookup.
    ConstraintLayout p1Container = (ConstraintLayout) rootView;

    // The p1 message id is also used by the location frequency, pet page 1 and radar page
    // bindings, so this layout must define a TextView under that same id.
    int id = R.id.settings_tracker_add_epilogue_p1_message;
    TextView p1Message = rootView.findViewById(id);
    if (p1Message == null) {
      // The numeric id is turned into its resource name, so the NullPointerException message names
      // the id the layout lacks.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsTrackerAddEpilogueGeofencingPageBinding((ConstraintLayout) rootView,
        p1Container, p1Message);
  }
}
