/*
 * Gives typed access to a spinner item layout that is a single TextView with no children. bind
 * just casts the root and stores it twice, so no id lookup can fail. The inflate overloads build
 * the view from the layout resource and pass it to bind.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsFeedbackSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This is the same object as rootView, because the layout's root is the text view itself.
   */
  @NonNull
  public final TextView customSpinnerItemText;

  private SettingsFeedbackSpinnerItemBinding(@NonNull TextView rootView,
      @NonNull TextView customSpinnerItemText) {
    this.rootView = rootView;
    this.customSpinnerItemText = customSpinnerItemText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFeedbackSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFeedbackSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout parameters, and attaching is left to addView. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_feedback_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFeedbackSpinnerItemBinding bind(@NonNull View rootView) {
    // This explicit check makes a null argument fail with message "rootView" before the cast is
    // reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no id lookup, the only failure left is ClassCastException when the root is not a
    // TextView.
    TextView customSpinnerItemText = (TextView) rootView;

    return new SettingsFeedbackSpinnerItemBinding((TextView) rootView, customSpinnerItemText);
  }
}
