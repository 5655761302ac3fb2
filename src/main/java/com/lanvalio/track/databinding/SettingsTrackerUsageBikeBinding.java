/*
 * Binds the views of the bike tracker settings layout to typed final fields. inflate inflates
 * R.layout.settings_tracker_usage_bike and passes the root to bind; bind can also be called on a
 * tree inflated elsewhere. bind looks up each required id in a fixed order and builds the binding
 * through the private constructor only if all are found; otherwise it throws a
 * NullPointerException naming the first id that was missing.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class SettingsTrackerUsageBikeBinding implements ViewBinding {
  /**
   * Root of the tree and the value getRoot returns; it is the same object stored in
   * settingsTrackerUsageBikeContainerScrollview.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText settingsTrackerName;

  @NonNull
  public final RelativeLayout settingsTrackerNameContainer;

  @NonNull
  public final TextInputLayout settingsTrackerNameWrapper;

  @NonNull
  public final ImageView settingsTrackerUsageAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAvatarContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageBikeContainer;

  /**
   * Taken from the root view, not found by id, so it always equals rootView.
   */
  @NonNull
  public final ScrollView settingsTrackerUsageBikeContainerScrollview;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageBikeDataContainer;

  @NonNull
  public final FrameLayout settingsTrackerUsageBikeFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageBikeHeader;

  @NonNull
  public final TextView settingsTrackerUsageBikeHeaderTitle;

  @NonNull
  public final Space settingsTrackerUsageBikeHeaderTop;

  private SettingsTrackerUsageBikeBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull RelativeLayout settingsTrackerNameContainer,
      @NonNull TextInputLayout settingsTrackerNameWrapper,
      @NonNull ImageView settingsTrackerUsageAvatar,
      @NonNull PercentRelativeLayout settingsTrackerUsageAvatarContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageBikeContainer,
      @NonNull ScrollView settingsTrackerUsageBikeContainerScrollview,
      @NonNull PercentRelativeLayout settingsTrackerUsageBikeDataContainer,
      @NonNull FrameLayout settingsTrackerUsageBikeFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageBikeHeader,
      @NonNull TextView settingsTrackerUsageBikeHeaderTitle,
      @NonNull Space settingsTrackerUsageBikeHeaderTop) {
    this.rootView = rootView;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameContainer = settingsTrackerNameContainer;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
    this.settingsTrackerUsageAvatar = settingsTrackerUsageAvatar;
    this.settingsTrackerUsageAvatarContainer = settingsTrackerUsageAvatarContainer;
    this.settingsTrackerUsageBikeContainer = settingsTrackerUsageBikeContainer;
    this.settingsTrackerUsageBikeContainerScrollview = settingsTrackerUsageBikeContainerScrollview;
    this.settingsTrackerUsageBikeDataContainer = settingsTrackerUsageBikeDataContainer;
    this.settingsTrackerUsageBikeFooterContainer = settingsTrackerUsageBikeFooterContainer;
    this.settingsTrackerUsageBikeHeader = settingsTrackerUsageBikeHeader;
    this.settingsTrackerUsageBikeHeaderTitle = settingsTrackerUsageBikeHeaderTitle;
    this.settingsTrackerUsageBikeHeaderTop = settingsTrackerUsageBikeHeaderTop;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and does not attach; the caller places getRoot() in a hierarchy.
   */
  @NonNull
  public static SettingsTrackerUsageBikeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static SettingsTrackerUsageBikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is done separately below so that bind
    // receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.settings_tracker_usage_bike, parent, false);
    // Adding to parent happens before bind runs, so a bind failure leaves the view already
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerUsageBikeBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block with id set to the lookup that returned null; falling through to
    // the return means all views exist.
    missingId: {
      id = R.id.settings_tracker_name;
      // Lookups run in this order, and the first null stops the search. If only
      // settings_tracker_usage_bike_header is missing, the six earlier lookups succeed and the
      // error names that header id.
      TextInputEditText settingsTrackerName = rootView.findViewById(id);
      if (settingsTrackerName == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_container;
      RelativeLayout settingsTrackerNameContainer = rootView.findViewById(id);
      if (settingsTrackerNameContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_name_wrapper;
      TextInputLayout settingsTrackerNameWrapper = rootView.findViewById(id);
      if (settingsTrackerNameWrapper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_avatar;
      ImageView settingsTrackerUsageAvatar = rootView.findViewById(id);
      if (settingsTrackerUsageAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_avatar_container;
      PercentRelativeLayout settingsTrackerUsageAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerUsageAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_bike_container;
      PercentRelativeLayout settingsTrackerUsageBikeContainer = rootView.findViewById(id);
      if (settingsTrackerUsageBikeContainer == null) {
        break missingId;
      }

      // The root doubles as the scroll container, so it is cast directly and has no id check; a
      // root of another type throws a ClassCastException here.
      ScrollView settingsTrackerUsageBikeContainerScrollview = (ScrollView) rootView;

      id = R.id.settings_tracker_usage_bike_data_container;
      PercentRelativeLayout settingsTrackerUsageBikeDataContainer = rootView.findViewById(id);
      if (settingsTrackerUsageBikeDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_bike_footer_container;
      FrameLayout settingsTrackerUsageBikeFooterContainer = rootView.findViewById(id);
      if (settingsTrackerUsageBikeFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_bike_header;
      PercentRelativeLayout settingsTrackerUsageBikeHeader = rootView.findViewById(id);
      if (settingsTrackerUsageBikeHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_bike_header_title;
      TextView settingsTrackerUsageBikeHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerUsageBikeHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_bike_header_top;
      Space settingsTrackerUsageBikeHeaderTop = rootView.findViewById(id);
      if (settingsTrackerUsageBikeHeaderTop == null) {
        break missingId;
      }

      // Argument order must match the constructor, since several parameters share the
      // PercentRelativeLayout type and a swap would silently bind wrong views.
      return new SettingsTrackerUsageBikeBinding((ScrollView) rootView, settingsTrackerName,
          settingsTrackerNameContainer, settingsTrackerNameWrapper, settingsTrackerUsageAvatar,
          settingsTrackerUsageAvatarContainer, settingsTrackerUsageBikeContainer,
          settingsTrackerUsageBikeContainerScrollview, settingsTrackerUsageBikeDataContainer,
          settingsTrackerUsageBikeFooterContainer, settingsTrackerUsageBikeHeader,
          settingsTrackerUsageBikeHeaderTitle, settingsTrackerUsageBikeHeaderTop);
    }
    // Converts the failing id to its resource name so the exception message identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
