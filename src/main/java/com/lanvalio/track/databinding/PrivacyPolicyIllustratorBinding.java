/*
 * Binds the privacy_policy_illustrator layout. inflate creates it and passes the root to bind,
 * which checks two child IDs in order and builds an instance holding the root and both children.
 * The PercentRelativeLayout root also fills privacyPolicyIllustratorContainer, and a missing child
 * stops binding with an exception naming its ID.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class PrivacyPolicyIllustratorBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final PercentRelativeLayout privacyPolicyIllustratorContainer;

  @NonNull
  public final PercentRelativeLayout privacyPolicyIllustratorIcoContainer;

  @NonNull
  public final TextView privacyPolicyIllustratorTermsOfUse;

  /**
   * The two container arguments share a type, so swapping them would still compile but store views
   * in the wrong fields; keep this order in step with bind.
   */
  private PrivacyPolicyIllustratorBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout privacyPolicyIllustratorContainer,
      @NonNull PercentRelativeLayout privacyPolicyIllustratorIcoContainer,
      @NonNull TextView privacyPolicyIllustratorTermsOfUse) {
    this.rootView = rootView;
    this.privacyPolicyIllustratorContainer = privacyPolicyIllustratorContainer;
    this.privacyPolicyIllustratorIcoContainer = privacyPolicyIllustratorIcoContainer;
    this.privacyPolicyIllustratorTermsOfUse = privacyPolicyIllustratorTermsOfUse;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyIllustratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyIllustratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the root, which bind needs, while the
    // parent still supplies layout params; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.privacy_policy_illustrator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyIllustratorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than looked up, so it has no ID check; a root of another type
      // throws ClassCastException before either child lookup.
      PercentRelativeLayout privacyPolicyIllustratorContainer = (PercentRelativeLayout) rootView;

      id = R.id.privacy_policy_illustrator_ico_container;
      PercentRelativeLayout privacyPolicyIllustratorIcoContainer = rootView.findViewById(id);
      if (privacyPolicyIllustratorIcoContainer == null) {
        break missingId;
      }

      id = R.id.privacy_policy_illustrator_terms_of_use;
      TextView privacyPolicyIllustratorTermsOfUse = rootView.findViewById(id);
      if (privacyPolicyIllustratorTermsOfUse == null) {
        break missingId;
      }

      return new PrivacyPolicyIllustratorBinding((PercentRelativeLayout) rootView,
          privacyPolicyIllustratorContainer, privacyPolicyIllustratorIcoContainer,
          privacyPolicyIllustratorTermsOfUse);
    }
    // If the icon container is found but the terms-of-use text is not, id still holds
    // R.id.privacy_policy_illustrator_terms_of_use, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
