/*
 * Binds the prelogin layout, whose PercentRelativeLayout root is exposed both by getRoot and as
 * the prelogin field and whose one required child is preloginLogo. inflate builds the layout and
 * hands its root to bind, which throws an exception naming prelogin_logo if that view is absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class PreloginBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final PercentRelativeLayout prelogin;

  @NonNull
  public final ImageView preloginLogo;

  private PreloginBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout prelogin, @NonNull ImageView preloginLogo) {
    this.rootView = rootView;
    this.prelogin = prelogin;
    this.preloginLogo = preloginLogo;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreloginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent by hand afterwards so bind receives the root itself; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.prelogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreloginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast, not looked up, so a root of another type throws ClassCastException
      // before the logo lookup.
      PercentRelativeLayout prelogin = (PercentRelativeLayout) rootView;

      id = R.id.prelogin_logo;
      ImageView preloginLogo = rootView.findViewById(id);
      if (preloginLogo == null) {
        break missingId;
      }

      return new PreloginBinding((PercentRelativeLayout) rootView, prelogin, preloginLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
