/*
 * Binds the login_password layout: a ScrollView root plus child views of type ImageView,
 * RelativeLayout, TextView, TextInputEditText, TextInputLayout, FloatingActionButton and
 * FrameLayout, each exposed as a public final field. The inflate overloads inflate the layout and
 * pass the root to bind. Bind finds each child by id in field order and builds the holder, or
 * throws naming the first missing id. loginPasswordContainer is the root itself, so it equals
 * getRoot.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class LoginPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView loginPasswordClose;

  /**
   * Same object as rootView; bind casts the root into it instead of looking it up.
   */
  @NonNull
  public final ScrollView loginPasswordContainer;

  @NonNull
  public final RelativeLayout loginPasswordFields;

  @NonNull
  public final RelativeLayout loginPasswordFormContainer;

  @NonNull
  public final TextView loginPasswordHelp;

  @NonNull
  public final TextInputEditText loginPasswordPassword;

  @NonNull
  public final TextView loginPasswordPasswordReset;

  @NonNull
  public final TextInputLayout loginPasswordPasswordWrapper;

  @NonNull
  public final FloatingActionButton loginPasswordSend;

  @NonNull
  public final FrameLayout loginPasswordToolbar;

  /**
   * Only bind calls this, after every lookup has succeeded; it stores the references without
   * further checks.
   */
  private LoginPasswordBinding(@NonNull ScrollView rootView, @NonNull ImageView loginPasswordClose,
      @NonNull ScrollView loginPasswordContainer, @NonNull RelativeLayout loginPasswordFields,
      @NonNull RelativeLayout loginPasswordFormContainer, @NonNull TextView loginPasswordHelp,
      @NonNull TextInputEditText loginPasswordPassword,
      @NonNull TextView loginPasswordPasswordReset,
      @NonNull TextInputLayout loginPasswordPasswordWrapper,
      @NonNull FloatingActionButton loginPasswordSend,
      @NonNull FrameLayout loginPasswordToolbar) {
    this.rootView = rootView;
    this.loginPasswordClose = loginPasswordClose;
    this.loginPasswordContainer = loginPasswordContainer;
    this.loginPasswordFields = loginPasswordFields;
    this.loginPasswordFormContainer = loginPasswordFormContainer;
    this.loginPasswordHelp = loginPasswordHelp;
    this.loginPasswordPassword = loginPasswordPassword;
    this.loginPasswordPasswordReset = loginPasswordPasswordReset;
    this.loginPasswordPasswordWrapper = loginPasswordPasswordWrapper;
    this.loginPasswordSend = loginPasswordSend;
    this.loginPasswordToolbar = loginPasswordToolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the inflated ScrollView; with true, inflate
    // would return the parent, and the ScrollView cast in bind would fail.
    View root = inflater.inflate(R.layout.login_password, parent, false);
    // Manual attachment needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each id is assigned before its lookup, so a break leaves it naming the view that was
    // missing.
    missingId: {
      id = R.id.login_password_close;
      ImageView loginPasswordClose = rootView.findViewById(id);
      if (loginPasswordClose == null) {
        break missingId;
      }

      // Taken from the root by cast, so no id check is needed here; the cast throws
      // ClassCastException when the root is not a ScrollView.
      ScrollView loginPasswordContainer = (ScrollView) rootView;

      id = R.id.login_password_fields;
      RelativeLayout loginPasswordFields = rootView.findViewById(id);
      if (loginPasswordFields == null) {
        break missingId;
      }

      id = R.id.login_password_form_container;
      RelativeLayout loginPasswordFormContainer = rootView.findViewById(id);
      if (loginPasswordFormContainer == null) {
        break missingId;
      }

      id = R.id.login_password_help;
      TextView loginPasswordHelp = rootView.findViewById(id);
      if (loginPasswordHelp == null) {
        break missingId;
      }

      id = R.id.login_password_password;
      // The lookup casts to TextInputEditText, so a view with this id of another class throws
      // ClassCastException rather than breaking out.
      TextInputEditText loginPasswordPassword = rootView.findViewById(id);
      if (loginPasswordPassword == null) {
        break missingId;
      }

      id = R.id.login_password_password_reset;
      TextView loginPasswordPasswordReset = rootView.findViewById(id);
      if (loginPasswordPasswordReset == null) {
        break missingId;
      }

      id = R.id.login_password_password_wrapper;
      TextInputLayout loginPasswordPasswordWrapper = rootView.findViewById(id);
      if (loginPasswordPasswordWrapper == null) {
        break missingId;
      }

      id = R.id.login_password_send;
      FloatingActionButton loginPasswordSend = rootView.findViewById(id);
      if (loginPasswordSend == null) {
        break missingId;
      }

      id = R.id.login_password_toolbar;
      FrameLayout loginPasswordToolbar = rootView.findViewById(id);
      if (loginPasswordToolbar == null) {
        break missingId;
      }

      return new LoginPasswordBinding((ScrollView) rootView, loginPasswordClose,
          loginPasswordContainer, loginPasswordFields, loginPasswordFormContainer,
          loginPasswordHelp, loginPasswordPassword, loginPasswordPasswordReset,
          loginPasswordPasswordWrapper, loginPasswordSend, loginPasswordToolbar);
    }
    // Example: with login_password_help absent, lookups stop there and id is
    // R.id.login_password_help, whose resource name ends the message. Later views such as
    // login_password_send go unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
