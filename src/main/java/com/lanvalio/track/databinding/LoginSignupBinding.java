/*
 * Gives typed, final references to the views of the login_signup layout: text inputs with their
 * wrapping layouts, a checkbox, image views, text labels and a floating send button. Callers get
 * an instance from one of the inflate overloads, which inflate the layout and hand the root to
 * bind, or they call bind directly on a view they inflated themselves. bind performs twenty-five
 * findViewById lookups in a fixed order and stops at the first one that returns null, throwing
 * with that id's resource name. The root must be a ScrollView and doubles as loginSignupContainer.
 * The binding only holds references; it reads no input and checks no field values.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class LoginSignupBinding implements ViewBinding {
  /**
   * Same ScrollView instance as loginSignupContainer; getRoot() returns it so a caller can set or
   * attach the whole layout at once.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The binding only stores this reference; reading the checked state is left to whoever holds the
   * binding.
   */
  @NonNull
  public final AppCompatCheckBox loginSignupAgreementCheckbox;

  @NonNull
  public final LinearLayout loginSignupAgreementCheckboxContainer;

  @NonNull
  public final TextView loginSignupAgreementCheckboxLabel;

  @NonNull
  public final RelativeLayout loginSignupAgreementContainer;

  @NonNull
  public final TextView loginSignupAgreementDisclaimer;

  @NonNull
  public final TextView loginSignupBirthday;

  @NonNull
  public final ImageView loginSignupBirthdayAvatar;

  @NonNull
  public final RelativeLayout loginSignupBirthdayContainer;

  @NonNull
  public final TextView loginSignupBirthdayLabel;

  @NonNull
  public final ImageView loginSignupClose;

  /**
   * Not looked up by id: bind assigns the root view itself here, so it is the same object as
   * rootView and getRoot().
   */
  @NonNull
  public final ScrollView loginSignupContainer;

  @NonNull
  public final TextInputEditText loginSignupEmail;

  @NonNull
  public final TextInputLayout loginSignupEmailWrapper;

  @NonNull
  public final RelativeLayout loginSignupFields;

  @NonNull
  public final TextInputEditText loginSignupFirstname;

  @NonNull
  public final TextInputLayout loginSignupFirstnameWrapper;

  @NonNull
  public final ConstraintLayout loginSignupFormContainer;

  @NonNull
  public final TextView loginSignupHelp;

  @NonNull
  public final TextInputEditText loginSignupLastname;

  @NonNull
  public final TextInputLayout loginSignupLastnameWrapper;

  /**
   * The password and its confirmation are separate inputs with separate ids, and both must exist
   * for bind to succeed; nothing here compares their contents.
   */
  @NonNull
  public final TextInputEditText loginSignupPassword;

  @NonNull
  public final TextInputEditText loginSignupPasswordConfirm;

  @NonNull
  public final TextInputLayout loginSignupPasswordConfirmWrapper;

  @NonNull
  public final TextInputLayout loginSignupPasswordWrapper;

  @NonNull
  public final FloatingActionButton loginSignupSend;

  @NonNull
  public final FrameLayout loginSignupToolbar;

  /**
   * Private, so the only way to get an instance is through bind, after every argument has passed
   * its null check. Each field is assigned once and never changes, tying the binding to one
   * inflated tree.
   */
  private LoginSignupBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatCheckBox loginSignupAgreementCheckbox,
      @NonNull LinearLayout loginSignupAgreementCheckboxContainer,
      @NonNull TextView loginSignupAgreementCheckboxLabel,
      @NonNull RelativeLayout loginSignupAgreementContainer,
      @NonNull TextView loginSignupAgreementDisclaimer, @NonNull TextView loginSignupBirthday,
      @NonNull ImageView loginSignupBirthdayAvatar,
      @NonNull RelativeLayout loginSignupBirthdayContainer,
      @NonNull TextView loginSignupBirthdayLabel, @NonNull ImageView loginSignupClose,
      @NonNull ScrollView loginSignupContainer, @NonNull TextInputEditText loginSignupEmail,
      @NonNull TextInputLayout loginSignupEmailWrapper, @NonNull RelativeLayout loginSignupFields,
      @NonNull TextInputEditText loginSignupFirstname,
      @NonNull TextInputLayout loginSignupFirstnameWrapper,
      @NonNull ConstraintLayout loginSignupFormContainer, @NonNull TextView loginSignupHelp,
      @NonNull TextInputEditText loginSignupLastname,
      @NonNull TextInputLayout loginSignupLastnameWrapper,
      @NonNull TextInputEditText loginSignupPassword,
      @NonNull TextInputEditText loginSignupPasswordConfirm,
      @NonNull TextInputLayout loginSignupPasswordConfirmWrapper,
      @NonNull TextInputLayout loginSignupPasswordWrapper,
      @NonNull FloatingActionButton loginSignupSend, @NonNull FrameLayout loginSignupToolbar) {
    this.rootView = rootView;
    this.loginSignupAgreementCheckbox = loginSignupAgreementCheckbox;
    this.loginSignupAgreementCheckboxContainer = loginSignupAgreementCheckboxContainer;
    this.loginSignupAgreementCheckboxLabel = loginSignupAgreementCheckboxLabel;
    this.loginSignupAgreementContainer = loginSignupAgreementContainer;
    this.loginSignupAgreementDisclaimer = loginSignupAgreementDisclaimer;
    this.loginSignupBirthday = loginSignupBirthday;
    this.loginSignupBirthdayAvatar = loginSignupBirthdayAvatar;
    this.loginSignupBirthdayContainer = loginSignupBirthdayContainer;
    this.loginSignupBirthdayLabel = loginSignupBirthdayLabel;
    this.loginSignupClose = loginSignupClose;
    this.loginSignupContainer = loginSignupContainer;
    this.loginSignupEmail = loginSignupEmail;
    this.loginSignupEmailWrapper = loginSignupEmailWrapper;
    this.loginSignupFields = loginSignupFields;
    this.loginSignupFirstname = loginSignupFirstname;
    this.loginSignupFirstnameWrapper = loginSignupFirstnameWrapper;
    this.loginSignupFormContainer = loginSignupFormContainer;
    this.loginSignupHelp = loginSignupHelp;
    this.loginSignupLastname = loginSignupLastname;
    this.loginSignupLastnameWrapper = loginSignupLastnameWrapper;
    this.loginSignupPassword = loginSignupPassword;
    this.loginSignupPasswordConfirm = loginSignupPasswordConfirm;
    this.loginSignupPasswordConfirmWrapper = loginSignupPasswordConfirmWrapper;
    this.loginSignupPasswordWrapper = loginSignupPasswordWrapper;
    this.loginSignupSend = loginSignupSend;
    this.loginSignupToolbar = loginSignupToolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root is returned unattached and without layout params
   * from a container; the caller must add getRoot() to a view tree.
   */
  @NonNull
  public static LoginSignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the layout root rather than
    // the parent, which bind needs. Attaching is done separately, and it requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.login_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSignupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps past the return to the exception code, with id still holding the lookup that
    // failed. For example, if login_signup_help is missing, the sixteen lookups before it succeed,
    // the seventeenth returns null, and the message names that id. Later views are never looked up
    // in that case.
    missingId: {
      id = R.id.login_signup_agreement_checkbox;
      // findViewById searches the root and all its descendants; if the view carrying this id is
      // not an AppCompatCheckBox, the assignment throws ClassCastException instead of the
      // missing-view error.
      AppCompatCheckBox loginSignupAgreementCheckbox = rootView.findViewById(id);
      if (loginSignupAgreementCheckbox == null) {
        break missingId;
      }

      // Lookups follow the alphabetical order of the id names, so when several views are missing
      // only the first in that order appears in the exception message.
      id = R.id.login_signup_agreement_checkbox_container;
      LinearLayout loginSignupAgreementCheckboxContainer = rootView.findViewById(id);
      if (loginSignupAgreementCheckboxContainer == null) {
        break missingId;
      }

      id = R.id.login_signup_agreement_checkbox_label;
      TextView loginSignupAgreementCheckboxLabel = rootView.findViewById(id);
      if (loginSignupAgreementCheckboxLabel == null) {
        break missingId;
      }

      id = R.id.login_signup_agreement_container;
      RelativeLayout loginSignupAgreementContainer = rootView.findViewById(id);
      if (loginSignupAgreementContainer == null) {
        break missingId;
      }

      id = R.id.login_signup_agreement_disclaimer;
      TextView loginSignupAgreementDisclaimer = rootView.findViewById(id);
      if (loginSignupAgreementDisclaimer == null) {
        break missingId;
      }

      // The birthday value is held in a TextView rather than an input field, so a view with this
      // id must be a TextView or a subclass of it.
      id = R.id.login_signup_birthday;
      TextView loginSignupBirthday = rootView.findViewById(id);
      if (loginSignupBirthday == null) {
        break missingId;
      }

      id = R.id.login_signup_birthday_avatar;
      ImageView loginSignupBirthdayAvatar = rootView.findViewById(id);
      if (loginSignupBirthdayAvatar == null) {
        break missingId;
      }

      id = R.id.login_signup_birthday_container;
      RelativeLayout loginSignupBirthdayContainer = rootView.findViewById(id);
      if (loginSignupBirthdayContainer == null) {
        break missingId;
      }

      id = R.id.login_signup_birthday_label;
      TextView loginSignupBirthdayLabel = rootView.findViewById(id);
      if (loginSignupBirthdayLabel == null) {
        break missingId;
      }

      id = R.id.login_signup_close;
      ImageView loginSignupClose = rootView.findViewById(id);
      if (loginSignupClose == null) {
        break missingId;
      }

      // The cast happens only after the first ten lookups succeed; a root that is not a ScrollView
      // then fails here with ClassCastException rather than a named missing id.
      ScrollView loginSignupContainer = (ScrollView) rootView;

      // From here on the alphabetical order continues after the close button, skipping the
      // container, which came from the root.
      id = R.id.login_signup_email;
      TextInputEditText loginSignupEmail = rootView.findViewById(id);
      if (loginSignupEmail == null) {
        break missingId;
      }

      id = R.id.login_signup_email_wrapper;
      TextInputLayout loginSignupEmailWrapper = rootView.findViewById(id);
      if (loginSignupEmailWrapper == null) {
        break missingId;
      }

      id = R.id.login_signup_fields;
      RelativeLayout loginSignupFields = rootView.findViewById(id);
      if (loginSignupFields == null) {
        break missingId;
      }

      id = R.id.login_signup_firstname;
      TextInputEditText loginSignupFirstname = rootView.findViewById(id);
      if (loginSignupFirstname == null) {
        break missingId;
      }

      id = R.id.login_signup_firstname_wrapper;
      TextInputLayout loginSignupFirstnameWrapper = rootView.findViewById(id);
      if (loginSignupFirstnameWrapper == null) {
        break missingId;
      }

      id = R.id.login_signup_form_container;
      ConstraintLayout loginSignupFormContainer = rootView.findViewById(id);
      if (loginSignupFormContainer == null) {
        break missingId;
      }

      id = R.id.login_signup_help;
      TextView loginSignupHelp = rootView.findViewById(id);
      if (loginSignupHelp == null) {
        break missingId;
      }

      id = R.id.login_signup_lastname;
      TextInputEditText loginSignupLastname = rootView.findViewById(id);
      if (loginSignupLastname == null) {
        break missingId;
      }

      id = R.id.login_signup_lastname_wrapper;
      TextInputLayout loginSignupLastnameWrapper = rootView.findViewById(id);
      if (loginSignupLastnameWrapper == null) {
        break missingId;
      }

      id = R.id.login_signup_password;
      TextInputEditText loginSignupPassword = rootView.findViewById(id);
      if (loginSignupPassword == null) {
        break missingId;
      }

      // Checked as its own id after login_signup_password, so a layout that has only one password
      // input fails here or at that earlier lookup.
      id = R.id.login_signup_password_confirm;
      TextInputEditText loginSignupPasswordConfirm = rootView.findViewById(id);
      if (loginSignupPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.login_signup_password_confirm_wrapper;
      TextInputLayout loginSignupPasswordConfirmWrapper = rootView.findViewById(id);
      if (loginSignupPasswordConfirmWrapper == null) {
        break missingId;
      }

      id = R.id.login_signup_password_wrapper;
      TextInputLayout loginSignupPasswordWrapper = rootView.findViewById(id);
      if (loginSignupPasswordWrapper == null) {
        break missingId;
      }

      id = R.id.login_signup_send;
      FloatingActionButton loginSignupSend = rootView.findViewById(id);
      if (loginSignupSend == null) {
        break missingId;
      }

      // The last of the twenty-five lookups; passing this check means every required view was
      // found and the constructor can be called.
      id = R.id.login_signup_toolbar;
      FrameLayout loginSignupToolbar = rootView.findViewById(id);
      if (loginSignupToolbar == null) {
        break missingId;
      }

      // rootView and loginSignupContainer are passed as the same object, cast twice from the one
      // root view.
      return new LoginSignupBinding((ScrollView) rootView, loginSignupAgreementCheckbox,
          loginSignupAgreementCheckboxContainer, loginSignupAgreementCheckboxLabel,
          loginSignupAgreementContainer, loginSignupAgreementDisclaimer, loginSignupBirthday,
          loginSignupBirthdayAvatar, loginSignupBirthdayContainer, loginSignupBirthdayLabel,
          loginSignupClose, loginSignupContainer, loginSignupEmail, loginSignupEmailWrapper,
          loginSignupFields, loginSignupFirstname, loginSignupFirstnameWrapper,
          loginSignupFormContainer, loginSignupHelp, loginSignupLastname,
          loginSignupLastnameWrapper, loginSignupPassword, loginSignupPasswordConfirm,
          loginSignupPasswordConfirmWrapper, loginSignupPasswordWrapper, loginSignupSend,
          loginSignupToolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
