/*
 * Binds the keyboard_listener_popup layout, whose root LinearLayout is the only view exposed, so
 * keyboardListenerPopupContainer and getRoot return the same object. The inflate overloads reach
 * bind after inflating. Bind does no child lookups, so a null root or a root of another type are
 * its only failures.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class KeyboardListenerPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout keyboardListenerPopupContainer;

  private KeyboardListenerPopupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout keyboardListenerPopupContainer) {
    this.rootView = rootView;
    this.keyboardListenerPopupContainer = keyboardListenerPopupContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardListenerPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardListenerPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the LinearLayout itself; attachment is done by hand
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.keyboard_listener_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardListenerPopupBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds; without this check the binding would hold null in both
    // @NonNull fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    LinearLayout keyboardListenerPopupContainer = (LinearLayout) rootView;

    return new KeyboardListenerPopupBinding((LinearLayout) rootView,
        keyboardListenerPopupContainer);
  }
}
