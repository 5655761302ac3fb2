/*
 * Binds the activity_main layout to typed fields: the root CoordinatorLayout and a
 * GooglePlayServicesMissing child found by id. Callers either use an inflate overload, which
 * inflates the layout and ends in bind, or pass an already inflated root straight to bind. Both
 * routes yield an immutable holder whose getRoot returns the same object as mainActivity.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.GooglePlayServicesMissing;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself into this field rather than
   * looking it up by id.
   */
  @NonNull
  public final CoordinatorLayout mainActivity;

  @NonNull
  public final GooglePlayServicesMissing playServicesMissingDialog;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout mainActivity,
      @NonNull GooglePlayServicesMissing playServicesMissingDialog) {
    this.rootView = rootView;
    this.mainActivity = mainActivity;
    this.playServicesMissingDialog = playServicesMissingDialog;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the inflated CoordinatorLayout, not the
    // parent that inflate returns when attaching; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand needs a non-null parent whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A missing view leaves the block early, skipping the return, with id naming that view for the
    // exception below.
    missingId: {
      CoordinatorLayout mainActivity = (CoordinatorLayout) rootView;

      id = R.id.playServicesMissingDialog;
      GooglePlayServicesMissing playServicesMissingDialog = rootView.findViewById(id);
      if (playServicesMissingDialog == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, mainActivity,
          playServicesMissingDialog);
    }
    // getResourceName turns the int id into a readable name of the form
    // package:id/playServicesMissingDialog for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
