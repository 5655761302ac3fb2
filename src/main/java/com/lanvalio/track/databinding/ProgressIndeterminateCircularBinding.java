/*
 * Binds the progress_indeterminate_circular layout, a RelativeLayout root exposed by getRoot and
 * as progressIndeterminateCircularContainer, which holds one required ImageView. inflate builds
 * the layout and hands the root to bind, which throws an exception naming the avatar ID if that
 * view is absent.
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

public final class ProgressIndeterminateCircularBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView progressIndeterminateCircularAvatar;

  @NonNull
  public final RelativeLayout progressIndeterminateCircularContainer;

  private ProgressIndeterminateCircularBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView progressIndeterminateCircularAvatar,
      @NonNull RelativeLayout progressIndeterminateCircularContainer) {
    this.rootView = rootView;
    this.progressIndeterminateCircularAvatar = progressIndeterminateCircularAvatar;
    this.progressIndeterminateCircularContainer = progressIndeterminateCircularContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressIndeterminateCircularBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressIndeterminateCircularBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent by hand so bind receives the root, not the parent; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_indeterminate_circular, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressIndeterminateCircularBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The avatar is looked up before the root is cast, so a missing avatar is reported even when
      // the root has the wrong type; only when the avatar is found does a non-RelativeLayout root
      // throw ClassCastException.
      id = R.id.progress_indeterminate_circular_avatar;
      ImageView progressIndeterminateCircularAvatar = rootView.findViewById(id);
      if (progressIndeterminateCircularAvatar == null) {
        break missingId;
      }

      RelativeLayout progressIndeterminateCircularContainer = (RelativeLayout) rootView;

      return new ProgressIndeterminateCircularBinding((RelativeLayout) rootView,
          progressIndeterminateCircularAvatar, progressIndeterminateCircularContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
