/*
 * Gives typed access to a small layout whose root is a RelativeLayout holding one ImageView. Both
 * inflate overloads build the view tree from the layout resource and pass it to bind, which finds
 * the image by id and creates the instance. bind also works on a tree inflated elsewhere, such as
 * a copy included inside a larger layout.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class ProgressIndeterminateHorizontalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of looking it
   * up by id.
   */
  @NonNull
  public final RelativeLayout progressIndeterminateHorizontal;

  @NonNull
  public final ImageView progressIndeterminateHorizontalAvatar;

  private ProgressIndeterminateHorizontalBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout progressIndeterminateHorizontal,
      @NonNull ImageView progressIndeterminateHorizontalAvatar) {
    this.rootView = rootView;
    this.progressIndeterminateHorizontal = progressIndeterminateHorizontal;
    this.progressIndeterminateHorizontalAvatar = progressIndeterminateHorizontalAvatar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressIndeterminateHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressIndeterminateHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout parameters from the
    // parent, while attaching is left to the addView below. A non-null parent is therefore
    // required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.progress_indeterminate_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressIndeterminateHorizontalBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root of another type fails with ClassCastException
    // before the avatar is searched.
    RelativeLayout progressIndeterminateHorizontal = (RelativeLayout) rootView;

    int id;
    // The labeled block sends every failed lookup to one error path, and id still holds the id
    // that was being looked up.
    missingId: {
      id = R.id.progress_indeterminate_horizontal_avatar;
      ImageView progressIndeterminateHorizontalAvatar = rootView.findViewById(id);
      if (progressIndeterminateHorizontalAvatar == null) {
        break missingId;
      }

      return new ProgressIndeterminateHorizontalBinding((RelativeLayout) rootView,
          progressIndeterminateHorizontal, progressIndeterminateHorizontalAvatar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
