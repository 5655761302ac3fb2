/*
 * Binds the login_products layout: a FrameLayout root with two PercentRelativeLayout containers, a
 * ViewFlipper, a Space and three TextViews, each exposed as a public final field. The inflate
 * overloads inflate the layout and pass the root to bind. Bind looks up each child by id in field
 * order and returns the holder, or throws naming the first missing id. loginProductsRoot is the
 * root itself, so it equals getRoot.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class LoginProductsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PercentRelativeLayout loginProductsBtnContainer;

  @NonNull
  public final PercentRelativeLayout loginProductsContainer;

  @NonNull
  public final ViewFlipper loginProductsFlipper;

  @NonNull
  public final TextView loginProductsMessage;

  /**
   * Same object as rootView, filled by casting the root in bind rather than by an id lookup.
   */
  @NonNull
  public final FrameLayout loginProductsRoot;

  @NonNull
  public final TextView loginProductsStartBtn;

  @NonNull
  public final Space loginProductsTop;

  @NonNull
  public final TextView loginProductsWebstoreBtn;

  /**
   * Private, so instances come only from bind, which has ensured every argument is non-null.
   */
  private LoginProductsBinding(@NonNull FrameLayout rootView,
      @NonNull PercentRelativeLayout loginProductsBtnContainer,
      @NonNull PercentRelativeLayout loginProductsContainer,
      @NonNull ViewFlipper loginProductsFlipper, @NonNull TextView loginProductsMessage,
      @NonNull FrameLayout loginProductsRoot, @NonNull TextView loginProductsStartBtn,
      @NonNull Space loginProductsTop, @NonNull TextView loginProductsWebstoreBtn) {
    this.rootView = rootView;
    this.loginProductsBtnContainer = loginProductsBtnContainer;
    this.loginProductsContainer = loginProductsContainer;
    this.loginProductsFlipper = loginProductsFlipper;
    this.loginProductsMessage = loginProductsMessage;
    this.loginProductsRoot = loginProductsRoot;
    this.loginProductsStartBtn = loginProductsStartBtn;
    this.loginProductsTop = loginProductsTop;
    this.loginProductsWebstoreBtn = loginProductsWebstoreBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no layout params come from a parent and no attachment happens.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated FrameLayout as the return value; with true, inflate
    // would return the parent, and bind would search and cast the parent instead.
    View root = inflater.inflate(R.layout.login_products, parent, false);
    // Manual attachment needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginProductsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break carries the id of the first missing view and skips
    // all later lookups.
    missingId: {
      id = R.id.login_products_btn_container;
      PercentRelativeLayout loginProductsBtnContainer = rootView.findViewById(id);
      if (loginProductsBtnContainer == null) {
        break missingId;
      }

      id = R.id.login_products_container;
      PercentRelativeLayout loginProductsContainer = rootView.findViewById(id);
      if (loginProductsContainer == null) {
        break missingId;
      }

      id = R.id.login_products_flipper;
      ViewFlipper loginProductsFlipper = rootView.findViewById(id);
      if (loginProductsFlipper == null) {
        break missingId;
      }

      id = R.id.login_products_message;
      TextView loginProductsMessage = rootView.findViewById(id);
      if (loginProductsMessage == null) {
        break missingId;
      }

      // The root cast sits between lookups to keep field order; it cannot break out, but it throws
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout loginProductsRoot = (FrameLayout) rootView;

      id = R.id.login_products_start_btn;
      TextView loginProductsStartBtn = rootView.findViewById(id);
      if (loginProductsStartBtn == null) {
        break missingId;
      }

      id = R.id.login_products_top;
      // Like the other lookups, a view with this id that is not a Space throws ClassCastException
      // instead of reaching the null check.
      Space loginProductsTop = rootView.findViewById(id);
      if (loginProductsTop == null) {
        break missingId;
      }

      id = R.id.login_products_webstore_btn;
      TextView loginProductsWebstoreBtn = rootView.findViewById(id);
      if (loginProductsWebstoreBtn == null) {
        break missingId;
      }

      return new LoginProductsBinding((FrameLayout) rootView, loginProductsBtnContainer,
          loginProductsContainer, loginProductsFlipper, loginProductsMessage, loginProductsRoot,
          loginProductsStartBtn, loginProductsTop, loginProductsWebstoreBtn);
    }
    // Example: if login_products_top is missing but the earlier views exist, id is
    // R.id.login_products_top and the message ends with its name in package:id/login_products_top
    // form; login_products_webstore_btn is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
