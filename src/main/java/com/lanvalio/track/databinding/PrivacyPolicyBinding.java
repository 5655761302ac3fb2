/*
 * Wraps the privacy_policy layout, whose root must be a UIBottomSheetDialog; that root is the only
 * bound view, exposed by getRoot and as privacyPolicyContainer.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.appkit.view.UIBottomSheetDialog;
import com.lanvalio.track.R;

public final class PrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final UIBottomSheetDialog rootView;

  @NonNull
  public final UIBottomSheetDialog privacyPolicyContainer;

  private PrivacyPolicyBinding(@NonNull UIBottomSheetDialog rootView,
      @NonNull UIBottomSheetDialog privacyPolicyContainer) {
    this.rootView = rootView;
    this.privacyPolicyContainer = privacyPolicyContainer;
  }

  @Override
  @NonNull
  public UIBottomSheetDialog getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating so bind gets the inflated root rather than the
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // With no child IDs to look up, this explicit null test and the cast below are the only
    // checks; a root of another type throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    UIBottomSheetDialog privacyPolicyContainer = (UIBottomSheetDialog) rootView;

    return new PrivacyPolicyBinding((UIBottomSheetDialog) rootView, privacyPolicyContainer);
  }
}
