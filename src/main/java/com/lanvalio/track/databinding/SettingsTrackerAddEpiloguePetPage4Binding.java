/*
 * Wraps the settings_tracker_add_epilogue_pet_page4 layout, holding its ConstraintLayout root and
 * the TextView with the id settings_tracker_add_epilogue_p4_message. The inflate overloads create
 * the views and hand the root to bind. bind returns an instance holding both views, or throws a
 * NullPointerException naming the missing id.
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

public final class SettingsTrackerAddEpiloguePetPage4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind fills this with the root view itself, so it is the same ConstraintLayout that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueP4Container;

  @NonNull
  public final TextView settingsTrackerAddEpilogueP4Message;

  private SettingsTrackerAddEpiloguePetPage4Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueP4Container,
      @NonNull TextView settingsTrackerAddEpilogueP4Message) {
    this.rootView = rootView;
    this.settingsTrackerAddEpilogueP4Container = settingsTrackerAddEpilogueP4Container;
    this.settingsTrackerAddEpilogueP4Message = settingsTrackerAddEpilogueP4Message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; parent only shapes layout parameters unless attachToParent is true,
   * when the view is added to it and parent must not be null.
   */
  @NonNull
  public static SettingsTrackerAddEpiloguePetPage4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_epilogue_pet_page4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage4Binding bind(@NonNull View rootView) {
    // Unchecked cast: the layout's root must be a ConstraintLayout, or ClassCastException is
    // thrown here.
    ConstraintLayout p4Container = (ConstraintLayout) rootView;

    // The p4 id is used by this page alone, so the lookup depends only on this layout defining it.
    int id = R.id.settings_tracker_add_epilogue_p4_message;
    TextView p4Message = rootView.findViewById(id);
    // A null result is reported by resource name rather than by the raw integer id.
    if (p4Message == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsTrackerAddEpiloguePetPage4Binding((ConstraintLayout) rootView, p4Container,
        p4Message);
  }
}
