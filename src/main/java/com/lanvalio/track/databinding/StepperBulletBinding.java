/*
 * Wraps the stepper_bullet layout, whose root is a single ImageView, so callers can inflate it or
 * adopt an existing view and reach it through getRoot. Both inflate paths end in bind, which looks
 * up no children and only checks for null and casts the root.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class StepperBulletBinding implements ViewBinding {
  @NonNull private final ImageView rootView;

  private StepperBulletBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static StepperBulletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepperBulletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a given parent only supplies layout params; attaching
    // is done by hand below, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.stepper_bullet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepperBulletBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view handed in is not an ImageView.
    return new StepperBulletBinding((ImageView) rootView);
  }
}
