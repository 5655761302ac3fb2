/*
 * Holds typed references to the views of the login_signin layout, so callers need not look each
 * one up again. Instances come only from bind, which both inflate overloads reach after inflating
 * the layout. bind looks up every required id under the given root. It then either builds the
 * binding or throws an exception naming the first id it could not find. The root must be a
 * ScrollView, and that same object is exposed both through getRoot() and as loginSigninContainer.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class LoginSigninBinding implements ViewBinding {
  /**
   * The inflated layout root, and the same ScrollView instance as loginSigninContainer; getRoot()
   * hands it out so a caller can place the whole layout in one step.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView loginSigninClose;

  /**
   * Not found by id: bind fills it with the root view itself, so it always refers to the same
   * object as rootView.
   */
  @NonNull
  public final ScrollView loginSigninContainer;

  @NonNull
  public final TextInputEditText loginSigninEmail;

  @NonNull
  public final TextView loginSigninEmailDisclaimer;

  @NonNull
  public final TextView loginSigninEmailHint;

  @NonNull
  public final TextInputLayout loginSigninEmailWrapper;

  @NonNull
  public final RelativeLayout loginSigninFields;

  @NonNull
  public final ConstraintLayout loginSigninFormContainer;

  @NonNull
  public final TextView loginSigninHelp;

  @NonNull
  public final TextInputEditText loginSigninPassword;

  @NonNull
  public final TextView loginSigninPasswordReset;

  @NonNull
  public final TextInputLayout loginSigninPasswordWrapper;

  @NonNull
  public final FloatingActionButton loginSigninSend;

  @NonNull
  public final FrameLayout loginSigninToolbar;

  /**
   * Private, so every instance comes from bind, which passes only references it has already
   * checked against null. All fields are final and never reassigned, so a binding stays tied to
   * one inflated tree.
   */
  private LoginSigninBinding(@NonNull ScrollView rootView, @NonNull ImageView loginSigninClose,
      @NonNull ScrollView loginSigninContainer, @NonNull TextInputEditText loginSigninEmail,
      @NonNull TextView loginSigninEmailDisclaimer, @NonNull TextView loginSigninEmailHint,
      @NonNull TextInputLayout loginSigninEmailWrapper, @NonNull RelativeLayout loginSigninFields,
      @NonNull ConstraintLayout loginSigninFormContainer, @NonNull TextView loginSigninHelp,
      @NonNull TextInputEditText loginSigninPassword, @NonNull TextView loginSigninPasswordReset,
      @NonNull TextInputLayout loginSigninPasswordWrapper,
      @NonNull FloatingActionButton loginSigninSend, @NonNull FrameLayout loginSigninToolbar) {
    this.rootView = rootView;
    this.loginSigninClose = loginSigninClose;
    this.loginSigninContainer = loginSigninContainer;
    this.loginSigninEmail = loginSigninEmail;
    this.loginSigninEmailDisclaimer = loginSigninEmailDisclaimer;
    this.loginSigninEmailHint = loginSigninEmailHint;
    this.loginSigninEmailWrapper = loginSigninEmailWrapper;
    this.loginSigninFields = loginSigninFields;
    this.loginSigninFormContainer = loginSigninFormContainer;
    this.loginSigninHelp = loginSigninHelp;
    this.loginSigninPassword = loginSigninPassword;
    this.loginSigninPasswordReset = loginSigninPasswordReset;
    this.loginSigninPasswordWrapper = loginSigninPasswordWrapper;
    this.loginSigninSend = loginSigninSend;
    this.loginSigninToolbar = loginSigninToolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is neither attached nor given layout params from a container;
   * the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static LoginSigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view; attaching is done by hand below. When attachToParent is true,
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.login_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns the binding only if every required view exists in the freshly inflated tree;
    // otherwise the exception from bind propagates to the caller.
    return bind(root);
  }

  @NonNull
  public static LoginSigninBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves this block with id still holding the lookup that failed and skips the return
    // below, so only a full pass of lookups reaches the constructor. For example, if the layout
    // lacks login_signin_help, the seven lookups before it succeed, the eighth returns null, and
    // the exception names that id.
    missingId: {
      id = R.id.login_signin_close;
      // findViewById searches the root and its descendants; if a view with this id has another
      // class than the variable's type, the assignment throws ClassCastException instead of the
      // missing-view error.
      ImageView loginSigninClose = rootView.findViewById(id);
      if (loginSigninClose == null) {
        break missingId;
      }

      // This cast runs only after the close-button lookup succeeds; a root that is not a
      // ScrollView then fails with ClassCastException rather than a named missing id.
      ScrollView loginSigninContainer = (ScrollView) rootView;
      // Lookups run in alphabetical order of id names, so when several views are missing only the
      // first in that order is reported.
      id = R.id.login_signin_email;
      TextInputEditText loginSigninEmail = rootView.findViewById(id);
      if (loginSigninEmail == null) {
        break missingId;
      }

      id = R.id.login_signin_email_disclaimer;
      TextView loginSigninEmailDisclaimer = rootView.findViewById(id);
      if (loginSigninEmailDisclaimer == null) {
        break missingId;
      }

      id = R.id.login_signin_email_hint;
      TextView loginSigninEmailHint = rootView.findViewById(id);
      if (loginSigninEmailHint == null) {
        break missingId;
      }

      id = R.id.login_signin_email_wrapper;
      TextInputLayout loginSigninEmailWrapper = rootView.findViewById(id);
      if (loginSigninEmailWrapper == null) {
        break missingId;
      }

      id = R.id.login_signin_fields;
      RelativeLayout loginSigninFields = rootView.findViewById(id);
      if (loginSigninFields == null) {
        break missingId;
      }

      id = R.id.login_signin_form_container;
      ConstraintLayout loginSigninFormContainer = rootView.findViewById(id);
      if (loginSigninFormContainer == null) {
        break missingId;
      }

      id = R.id.login_signin_help;
      TextView loginSigninHelp = rootView.findViewById(id);
      if (loginSigninHelp == null) {
        break missingId;
      }

      id = R.id.login_signin_password;
      TextInputEditText loginSigninPassword = rootView.findViewById(id);
      if (loginSigninPassword == null) {
        break missingId;
      }

      id = R.id.login_signin_password_reset;
      TextView loginSigninPasswordReset = rootView.findViewById(id);
      if (loginSigninPasswordReset == null) {
        break missingId;
      }

      id = R.id.login_signin_password_wrapper;
      TextInputLayout loginSigninPasswordWrapper = rootView.findViewById(id);
      if (loginSigninPasswordWrapper == null) {
        break missingId;
      }

      id = R.id.login_signin_send;
      FloatingActionButton loginSigninSend = rootView.findViewById(id);
      if (loginSigninSend == null) {
        break missingId;
      }

      id = R.id.login_signin_toolbar;
      FrameLayout loginSigninToolbar = rootView.findViewById(id);
      if (loginSigninToolbar == null) {
        break missingId;
      }

      return new LoginSigninBinding((ScrollView) rootView, loginSigninClose, loginSigninContainer,
          loginSigninEmail, loginSigninEmailDisclaimer, loginSigninEmailHint, loginSigninEmailWrapper,
          loginSigninFields, loginSigninFormContainer, loginSigninHelp, loginSigninPassword,
          loginSigninPasswordReset, loginSigninPasswordWrapper, loginSigninSend,
          loginSigninToolbar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // it throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
