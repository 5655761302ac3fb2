/*
 * Provides typed access to the views of the settings_tracker_usage_vehicle layout: name and type
 * text fields with their wrappers and containers, an avatar, and a header with its own title and
 * spacer. Both inflate overloads inflate the layout and pass the root to bind, which can also take
 * a tree inflated elsewhere. bind looks up fourteen views by id in a fixed order, reuses the root
 * as a ScrollView, and passes fifteen views plus the root to the private constructor. Construction
 * stops at the first lookup that returns null and throws a NullPointerException with that id's
 * resource name.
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

/**
 * All sixteen fields are final and assigned only in the constructor, so a binding refers to
 * exactly one view tree for its whole life.
 */
public final class SettingsTrackerUsageVehicleBinding implements ViewBinding {
  /**
   * bind supplies the cast root here, so this and settingsTrackerUsageAnimalContainerScrollview
   * hold the same ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText settingsTrackerName;

  @NonNull
  public final RelativeLayout settingsTrackerNameContainer;

  @NonNull
  public final TextInputLayout settingsTrackerNameWrapper;

  /**
   * Assigned the root itself rather than a child found by id, so it equals getRoot's result.
   */
  @NonNull
  public final ScrollView settingsTrackerUsageAnimalContainerScrollview;

  @NonNull
  public final ImageView settingsTrackerUsageAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerUsageTypeContainer;

  /**
   * Declared as TextInputEditText, so the view under settings_tracker_usage_type_text must be of
   * that class or of a subclass, or bind throws ClassCastException on assignment.
   */
  @NonNull
  public final TextInputEditText settingsTrackerUsageTypeText;

  @NonNull
  public final TextInputLayout settingsTrackerUsageTypeWrapper;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageVehicleContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageVehicleDataContainer;

  @NonNull
  public final FrameLayout settingsTrackerUsageVehicleFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageVehicleHeader;

  /**
   * Looked up under settings_tracker_usage_vehicle_header_title, not the
   * settings_tracker_usage_header_title id the other usage bindings use.
   */
  @NonNull
  public final TextView settingsTrackerUsageVehicleHeaderTitle;

  @NonNull
  public final Space settingsTrackerUsageVehicleHeaderTop;

  /**
   * Private so every instance is built by bind after all fourteen lookups have returned non-null
   * views.
   */
  private SettingsTrackerUsageVehicleBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull RelativeLayout settingsTrackerNameContainer,
      @NonNull TextInputLayout settingsTrackerNameWrapper,
      @NonNull ScrollView settingsTrackerUsageAnimalContainerScrollview,
      @NonNull ImageView settingsTrackerUsageAvatar,
      @NonNull PercentRelativeLayout settingsTrackerUsageAvatarContainer,
      @NonNull RelativeLayout settingsTrackerUsageTypeContainer,
      @NonNull TextInputEditText settingsTrackerUsageTypeText,
      @NonNull TextInputLayout settingsTrackerUsageTypeWrapper,
      @NonNull PercentRelativeLayout settingsTrackerUsageVehicleContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageVehicleDataContainer,
      @NonNull FrameLayout settingsTrackerUsageVehicleFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageVehicleHeader,
      @NonNull TextView settingsTrackerUsageVehicleHeaderTitle,
      @NonNull Space settingsTrackerUsageVehicleHeaderTop) {
    this.rootView = rootView;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameContainer = settingsTrackerNameContainer;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
    this.settingsTrackerUsageAnimalContainerScrollview = settingsTrackerUsageAnimalContainerScrollview;
    this.settingsTrackerUsageAvatar = settingsTrackerUsageAvatar;
    this.settingsTrackerUsageAvatarContainer = settingsTrackerUsageAvatarContainer;
    this.settingsTrackerUsageTypeContainer = settingsTrackerUsageTypeContainer;
    this.settingsTrackerUsageTypeText = settingsTrackerUsageTypeText;
    this.settingsTrackerUsageTypeWrapper = settingsTrackerUsageTypeWrapper;
    this.settingsTrackerUsageVehicleContainer = settingsTrackerUsageVehicleContainer;
    this.settingsTrackerUsageVehicleDataContainer = settingsTrackerUsageVehicleDataContainer;
    this.settingsTrackerUsageVehicleFooterContainer = settingsTrackerUsageVehicleFooterContainer;
    this.settingsTrackerUsageVehicleHeader = settingsTrackerUsageVehicleHeader;
    this.settingsTrackerUsageVehicleHeaderTitle = settingsTrackerUsageVehicleHeaderTitle;
    this.settingsTrackerUsageVehicleHeaderTop = settingsTrackerUsageVehicleHeaderTop;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView return type.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not applied against a container
   * and the caller must attach the returned tree.
   */
  @NonNull
  public static SettingsTrackerUsageVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach; a true attachToParent then calls parent.addView,
   * which requires parent to be non-null.
   */
  @NonNull
  public static SettingsTrackerUsageVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_usage_vehicle, parent, false);
    if (attachToParent) {
      // Done before bind, so if a required view is missing the root is already in parent when the
      // exception is thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findViewById result is cast to its local's declared type on assignment, so an id that
   * maps to another view class fails with ClassCastException instead of reaching the missing-view
   * path.
   */
  @NonNull
  public static SettingsTrackerUsageVehicleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Any null lookup breaks out with id holding the id that failed; falling through to the return
    // means every lookup succeeded.
    missingId: {
      id = R.id.settings_tracker_name;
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

      // Sits after the three name lookups, so a missing name view is reported before a wrong root
      // type; once those views are found, a root that is not a ScrollView throws
      // ClassCastException here.
      ScrollView settingsTrackerUsageAnimalContainerScrollview = (ScrollView) rootView;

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

      id = R.id.settings_tracker_usage_type_container;
      RelativeLayout settingsTrackerUsageTypeContainer = rootView.findViewById(id);
      if (settingsTrackerUsageTypeContainer == null) {
        break missingId;
      }

      // Example trace: if the type text view is absent but its container exists, six lookups pass,
      // id becomes settings_tracker_usage_type_text, the break fires and the message names that
      // id, even though the wrapper after it may also be missing.
      id = R.id.settings_tracker_usage_type_text;
      TextInputEditText settingsTrackerUsageTypeText = rootView.findViewById(id);
      if (settingsTrackerUsageTypeText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_type_wrapper;
      TextInputLayout settingsTrackerUsageTypeWrapper = rootView.findViewById(id);
      if (settingsTrackerUsageTypeWrapper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_container;
      PercentRelativeLayout settingsTrackerUsageVehicleContainer = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_data_container;
      PercentRelativeLayout settingsTrackerUsageVehicleDataContainer = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_footer_container;
      FrameLayout settingsTrackerUsageVehicleFooterContainer = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_header;
      PercentRelativeLayout settingsTrackerUsageVehicleHeader = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_header_title;
      TextView settingsTrackerUsageVehicleHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_vehicle_header_top;
      Space settingsTrackerUsageVehicleHeaderTop = rootView.findViewById(id);
      if (settingsTrackerUsageVehicleHeaderTop == null) {
        break missingId;
      }

      // The root is cast again for rootView, so both ScrollView arguments share one instance.
      return new SettingsTrackerUsageVehicleBinding((ScrollView) rootView, settingsTrackerName,
          settingsTrackerNameContainer, settingsTrackerNameWrapper,
          settingsTrackerUsageAnimalContainerScrollview, settingsTrackerUsageAvatar,
          settingsTrackerUsageAvatarContainer, settingsTrackerUsageTypeContainer,
          settingsTrackerUsageTypeText, settingsTrackerUsageTypeWrapper,
          settingsTrackerUsageVehicleContainer, settingsTrackerUsageVehicleDataContainer,
          settingsTrackerUsageVehicleFooterContainer, settingsTrackerUsageVehicleHeader,
          settingsTrackerUsageVehicleHeaderTitle, settingsTrackerUsageVehicleHeaderTop);
    }
    // Reached only via a break; getResourceName expands id into its package:type/entry name,
    // giving the exact missing layout id in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
