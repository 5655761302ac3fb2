/*
 * Wraps the settings_tracker_add_epilogue_pet_page3 layout, holding its ConstraintLayout root and
 * the TextView with the id settings_tracker_add_epilogue_p3_message. inflate creates the views and
 * passes the root to bind. bind finds the TextView and builds the instance, or throws a
 * NullPointerException that names the missing id.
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

public final class SettingsTrackerAddEpiloguePetPage3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root view stored a second time: bind passes the root here, so this field and getRoot
   * return one object.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueP3Container;

  @NonNull
  public final TextView settingsTrackerAddEpilogueP3Message;

  private SettingsTrackerAddEpiloguePetPage3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueP3Container,
      @NonNull TextView settingsTrackerAddEpilogueP3Message) {
    this.rootView = rootView;
    this.settingsTrackerAddEpilogueP3Container = settingsTrackerAddEpilogueP3Container;
    this.settingsTrackerAddEpilogueP3Message = settingsTrackerAddEpilogueP3Message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated detached and added to parent only when attachToParent is true, so a true
   * flag needs a non-null parent.
   */
  @NonNull
  public static SettingsTrackerAddEpiloguePetPage3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_epilogue_pet_page3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage3Binding bind(@NonNull View rootView) {
    // The root is cast unchecked, so a root that is not a ConstraintLayout fails with
    // ClassCastException before the lookup.
    ConstraintLayout p3Container = (ConstraintLayout) rootView;

    // The p3 id belongs to this page alone; findViewById searches the root and all its descendants
    // for it.
    int id = R.id.settings_tracker_add_epilogue_p3_message;
    TextView p3Message = rootView.findViewById(id);
    // When the TextView is absent, its id is turned into a resource name so the error says which
    // view is missing.
    if (p3Message == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsTrackerAddEpiloguePetPage3Binding((ConstraintLayout) rootView, p3Container,
        p3Message);
  }
}
