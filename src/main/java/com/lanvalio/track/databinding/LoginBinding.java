/*
 * Binds the login layout: a FrameLayout root whose children include a ViewFlipper, four avatar
 * containers each paired with a Space, connection status views and two TextView buttons, each
 * exposed as a public final field. The inflate overloads inflate the layout and hand the root to
 * bind. Bind looks up every child by id in field order and either builds the holder through the
 * private constructor or throws, naming the first id it could not find. uiLogin is the root
 * itself, so it and getRoot return the same view.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class LoginBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PercentRelativeLayout loginConnectionBtnContainer;

  @NonNull
  public final ImageView loginConnectionStatusAvatar;

  @NonNull
  public final PercentRelativeLayout loginConnectionStatusContainer;

  @NonNull
  public final FrameLayout loginControlsContainer;

  @NonNull
  public final ViewFlipper loginFlipper;

  @NonNull
  public final PercentRelativeLayout loginFlipperDogAvatarContainer;

  @NonNull
  public final Space loginFlipperDogTop;

  @NonNull
  public final PercentRelativeLayout loginFlipperLuggageAvatarContainer;

  @NonNull
  public final Space loginFlipperLuggageTop;

  @NonNull
  public final PercentRelativeLayout loginFlipperSchoolAvatarContainer;

  @NonNull
  public final Space loginFlipperSchoolTop;

  @NonNull
  public final PercentRelativeLayout loginFlipperVehicleAvatarContainer;

  @NonNull
  public final Space loginFlipperVehicleTop;

  @NonNull
  public final TextView loginJoinBtn;

  @NonNull
  public final TextView loginStartBtn;

  /**
   * Not looked up by id: bind casts the root into it, so this is the same object as rootView.
   */
  @NonNull
  public final FrameLayout uiLogin;

  @NonNull
  public final RelativeLayout uiLoginContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor only stores references.
   */
  private LoginBinding(@NonNull FrameLayout rootView,
      @NonNull PercentRelativeLayout loginConnectionBtnContainer,
      @NonNull ImageView loginConnectionStatusAvatar,
      @NonNull PercentRelativeLayout loginConnectionStatusContainer,
      @NonNull FrameLayout loginControlsContainer, @NonNull ViewFlipper loginFlipper,
      @NonNull PercentRelativeLayout loginFlipperDogAvatarContainer,
      @NonNull Space loginFlipperDogTop,
      @NonNull PercentRelativeLayout loginFlipperLuggageAvatarContainer,
      @NonNull Space loginFlipperLuggageTop,
      @NonNull PercentRelativeLayout loginFlipperSchoolAvatarContainer,
      @NonNull Space loginFlipperSchoolTop,
      @NonNull PercentRelativeLayout loginFlipperVehicleAvatarContainer,
      @NonNull Space loginFlipperVehicleTop, @NonNull TextView loginJoinBtn,
      @NonNull TextView loginStartBtn, @NonNull FrameLayout uiLogin,
      @NonNull RelativeLayout uiLoginContainer) {
    this.rootView = rootView;
    this.loginConnectionBtnContainer = loginConnectionBtnContainer;
    this.loginConnectionStatusAvatar = loginConnectionStatusAvatar;
    this.loginConnectionStatusContainer = loginConnectionStatusContainer;
    this.loginControlsContainer = loginControlsContainer;
    this.loginFlipper = loginFlipper;
    this.loginFlipperDogAvatarContainer = loginFlipperDogAvatarContainer;
    this.loginFlipperDogTop = loginFlipperDogTop;
    this.loginFlipperLuggageAvatarContainer = loginFlipperLuggageAvatarContainer;
    this.loginFlipperLuggageTop = loginFlipperLuggageTop;
    this.loginFlipperSchoolAvatarContainer = loginFlipperSchoolAvatarContainer;
    this.loginFlipperSchoolTop = loginFlipperSchoolTop;
    this.loginFlipperVehicleAvatarContainer = loginFlipperVehicleAvatarContainer;
    this.loginFlipperVehicleTop = loginFlipperVehicleTop;
    this.loginJoinBtn = loginJoinBtn;
    this.loginStartBtn = loginStartBtn;
    this.uiLogin = uiLogin;
    this.uiLoginContainer = uiLoginContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false so the returned view is the inflated root; with true, inflate
    // would return the parent and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.login, parent, false);
    // Attaching by hand requires a non-null parent when attachToParent is true, otherwise addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Bind sees the same inflated root whether or not it was attached, so the same checks apply in
    // both cases.
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step stores its id before the lookup, so on a break id still holds the missing view's
    // id. Lookups after it are not run, so only the first missing view is reported.
    missingId: {
      id = R.id.login_connection_btn_container;
      // findViewById searches the root and its descendants and casts the result to the declared
      // type. A view with this id but another class throws ClassCastException instead of breaking
      // out.
      PercentRelativeLayout loginConnectionBtnContainer = rootView.findViewById(id);
      if (loginConnectionBtnContainer == null) {
        break missingId;
      }

      id = R.id.login_connection_status_avatar;
      ImageView loginConnectionStatusAvatar = rootView.findViewById(id);
      if (loginConnectionStatusAvatar == null) {
        break missingId;
      }

      id = R.id.login_connection_status_container;
      PercentRelativeLayout loginConnectionStatusContainer = rootView.findViewById(id);
      if (loginConnectionStatusContainer == null) {
        break missingId;
      }

      id = R.id.login_controls_container;
      FrameLayout loginControlsContainer = rootView.findViewById(id);
      if (loginControlsContainer == null) {
        break missingId;
      }

      id = R.id.login_flipper;
      ViewFlipper loginFlipper = rootView.findViewById(id);
      if (loginFlipper == null) {
        break missingId;
      }

      id = R.id.login_flipper_dog_avatar_container;
      PercentRelativeLayout loginFlipperDogAvatarContainer = rootView.findViewById(id);
      if (loginFlipperDogAvatarContainer == null) {
        break missingId;
      }

      id = R.id.login_flipper_dog_top;
      Space loginFlipperDogTop = rootView.findViewById(id);
      if (loginFlipperDogTop == null) {
        break missingId;
      }

      id = R.id.login_flipper_luggage_avatar_container;
      PercentRelativeLayout loginFlipperLuggageAvatarContainer = rootView.findViewById(id);
      if (loginFlipperLuggageAvatarContainer == null) {
        break missingId;
      }

      id = R.id.login_flipper_luggage_top;
      Space loginFlipperLuggageTop = rootView.findViewById(id);
      if (loginFlipperLuggageTop == null) {
        break missingId;
      }

      id = R.id.login_flipper_school_avatar_container;
      PercentRelativeLayout loginFlipperSchoolAvatarContainer = rootView.findViewById(id);
      if (loginFlipperSchoolAvatarContainer == null) {
        break missingId;
      }

      id = R.id.login_flipper_school_top;
      Space loginFlipperSchoolTop = rootView.findViewById(id);
      if (loginFlipperSchoolTop == null) {
        break missingId;
      }

      id = R.id.login_flipper_vehicle_avatar_container;
      PercentRelativeLayout loginFlipperVehicleAvatarContainer = rootView.findViewById(id);
      if (loginFlipperVehicleAvatarContainer == null) {
        break missingId;
      }

      id = R.id.login_flipper_vehicle_top;
      Space loginFlipperVehicleTop = rootView.findViewById(id);
      if (loginFlipperVehicleTop == null) {
        break missingId;
      }

      id = R.id.login_join_btn;
      TextView loginJoinBtn = rootView.findViewById(id);
      if (loginJoinBtn == null) {
        break missingId;
      }

      id = R.id.login_start_btn;
      TextView loginStartBtn = rootView.findViewById(id);
      if (loginStartBtn == null) {
        break missingId;
      }

      // The root itself, so there is no lookup and no null check here. It sits between lookups
      // only to keep field order, and it throws ClassCastException if the root is not a
      // FrameLayout.
      FrameLayout uiLogin = (FrameLayout) rootView;

      id = R.id.ui_login_container;
      RelativeLayout uiLoginContainer = rootView.findViewById(id);
      if (uiLoginContainer == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root is cast again for the rootView
      // parameter, giving the same object as uiLogin.
      return new LoginBinding((FrameLayout) rootView, loginConnectionBtnContainer, loginConnectionStatusAvatar, loginConnectionStatusContainer, loginControlsContainer, loginFlipper, loginFlipperDogAvatarContainer, loginFlipperDogTop, loginFlipperLuggageAvatarContainer, loginFlipperLuggageTop, loginFlipperSchoolAvatarContainer, loginFlipperSchoolTop, loginFlipperVehicleAvatarContainer, loginFlipperVehicleTop, loginJoinBtn, loginStartBtn, uiLogin, uiLoginContainer);
    }
    // Example: if login_flipper_dog_top is absent but every earlier view is found, id equals
    // R.id.login_flipper_dog_top, and the message ends with its resource name in
    // package:id/login_flipper_dog_top form.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, while a view of the wrong type surfaces as
    // ClassCastException from the lookup, so callers must handle the two separately.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
