/*
 * Wraps the settings_tracker_add_epilogue_pet_page2 layout, holding its ConstraintLayout root and
 * the TextView with the id settings_tracker_add_epilogue_p2_message. The inflate overloads create
 * the views and pass the root to bind. bind finds that TextView and returns the instance, or
 * throws a NullPointerException naming the missing id.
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

public final class SettingsTrackerAddEpiloguePetPage2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root itself rather than a looked-up child, so it equals what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueP2Container;

  @NonNull
  public final TextView settingsTrackerAddEpilogueP2Message;

  private SettingsTrackerAddEpiloguePetPage2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueP2Container,
      @NonNull TextView settingsTrackerAddEpilogueP2Message) {
    this.rootView = rootView;
    this.settingsTrackerAddEpilogueP2Container = settingsTrackerAddEpilogueP2Container;
    this.settingsTrackerAddEpilogueP2Message = settingsTrackerAddEpilogueP2Message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters during inflation and is added to by hand only when
   * attachToParent is true, so it may be null only when that flag is false.
   */
  @NonNull
  public static SettingsTrackerAddEpiloguePetPage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_epilogue_pet_page2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAddEpiloguePetPage2Binding bind(@NonNull View rootView) {
    // Cast without a check; a root of another type fails here with ClassCastException.
    ConstraintLayout p2Container = (ConstraintLayout) rootView;

    // This page looks up its own p2 id, unlike the pages bound through the shared p1 message id.
    int id = R.id.settings_tracker_add_epilogue_p2_message;
    TextView p2Message = rootView.findViewById(id);
    // A null lookup means the layout lacks the id, and the message names it through
    // getResourceName.
    if (p2Message == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsTrackerAddEpiloguePetPage2Binding((ConstraintLayout) rootView, p2Container,
        p2Message);
  }
}
