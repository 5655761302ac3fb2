/*
 * Holds typed references to the views of the settings_tracker_usage_other layout so callers can
 * reach them without repeated lookups. Both inflate overloads create the layout and pass its root
 * to bind. bind can also be called directly on a tree that is already inflated. It looks up each
 * required view by id in a fixed order and hands them all to the private constructor. The root
 * must be a ScrollView and is kept twice, as rootView and as
 * settingsTrackerUsageOtherContainerScrollview. If a lookup returns null, no binding is built and
 * a NullPointerException naming that id's resource is thrown.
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
 * Every field is final and set once in the constructor, so an instance stays tied to the one view
 * tree it was bound to; binding a different tree needs a new instance from bind or inflate.
 */
public final class SettingsTrackerUsageOtherBinding implements ViewBinding {
  /**
   * Kept as ScrollView because bind casts the passed view to that type; it refers to the same
   * object as settingsTrackerUsageOtherContainerScrollview.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like the other public views, this one is found by findViewById, which searches the whole
   * subtree below the root, so nesting depth in the layout does not matter.
   */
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
  public final TextView settingsTrackerUsageHeaderTitle;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageOtherContainer;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field and getRoot return the
   * same ScrollView.
   */
  @NonNull
  public final ScrollView settingsTrackerUsageOtherContainerScrollview;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageOtherDataContainer;

  @NonNull
  public final FrameLayout settingsTrackerUsageOtherFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageOtherHeader;

  @NonNull
  public final Space settingsTrackerUsageOtherHeaderTop;

  /**
   * Private, so instances only come from bind, which has already checked that every view argument
   * is non-null.
   */
  private SettingsTrackerUsageOtherBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull RelativeLayout settingsTrackerNameContainer,
      @NonNull TextInputLayout settingsTrackerNameWrapper,
      @NonNull ImageView settingsTrackerUsageAvatar,
      @NonNull PercentRelativeLayout settingsTrackerUsageAvatarContainer,
      @NonNull TextView settingsTrackerUsageHeaderTitle,
      @NonNull PercentRelativeLayout settingsTrackerUsageOtherContainer,
      @NonNull ScrollView settingsTrackerUsageOtherContainerScrollview,
      @NonNull PercentRelativeLayout settingsTrackerUsageOtherDataContainer,
      @NonNull FrameLayout settingsTrackerUsageOtherFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageOtherHeader,
      @NonNull Space settingsTrackerUsageOtherHeaderTop) {
    this.rootView = rootView;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameContainer = settingsTrackerNameContainer;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
    this.settingsTrackerUsageAvatar = settingsTrackerUsageAvatar;
    this.settingsTrackerUsageAvatarContainer = settingsTrackerUsageAvatarContainer;
    this.settingsTrackerUsageHeaderTitle = settingsTrackerUsageHeaderTitle;
    this.settingsTrackerUsageOtherContainer = settingsTrackerUsageOtherContainer;
    this.settingsTrackerUsageOtherContainerScrollview = settingsTrackerUsageOtherContainerScrollview;
    this.settingsTrackerUsageOtherDataContainer = settingsTrackerUsageOtherDataContainer;
    this.settingsTrackerUsageOtherFooterContainer = settingsTrackerUsageOtherFooterContainer;
    this.settingsTrackerUsageOtherHeader = settingsTrackerUsageOtherHeader;
    this.settingsTrackerUsageOtherHeaderTop = settingsTrackerUsageOtherHeaderTop;
  }

  /**
   * Narrows the ViewBinding return type from View to ScrollView, which Java's covariant returns
   * allow.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to resolve the root's layout attributes against,
   * and the view is returned detached for the caller to place.
   */
  @NonNull
  public static SettingsTrackerUsageOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false as the attach flag and adds the root manually afterwards, so
   * parent only supplies layout params unless attachToParent is true; in that case parent must be
   * non-null, because addView is called on it.
   */
  @NonNull
  public static SettingsTrackerUsageOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_usage_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a view still throws, but only after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Each lookup is assigned to a typed local, so the generic findViewById result is cast on
   * assignment and an id that names a view of another class fails with ClassCastException rather
   * than the missing-view error.
   */
  @NonNull
  public static SettingsTrackerUsageOtherBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A null lookup breaks out of this labeled block with id still holding the id just tried; for
    // example, if settings_tracker_name_wrapper is absent, the first two lookups succeed, id stays
    // at that wrapper id, and the message names it.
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

      id = R.id.settings_tracker_usage_header_title;
      TextView settingsTrackerUsageHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerUsageHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_other_container;
      PercentRelativeLayout settingsTrackerUsageOtherContainer = rootView.findViewById(id);
      if (settingsTrackerUsageOtherContainer == null) {
        break missingId;
      }

      // If the root is not a ScrollView, this cast throws ClassCastException before the remaining
      // four lookups run.
      ScrollView settingsTrackerUsageOtherContainerScrollview = (ScrollView) rootView;

      id = R.id.settings_tracker_usage_other_data_container;
      PercentRelativeLayout settingsTrackerUsageOtherDataContainer = rootView.findViewById(id);
      if (settingsTrackerUsageOtherDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_other_footer_container;
      FrameLayout settingsTrackerUsageOtherFooterContainer = rootView.findViewById(id);
      if (settingsTrackerUsageOtherFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_other_header;
      PercentRelativeLayout settingsTrackerUsageOtherHeader = rootView.findViewById(id);
      if (settingsTrackerUsageOtherHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_other_header_top;
      Space settingsTrackerUsageOtherHeaderTop = rootView.findViewById(id);
      if (settingsTrackerUsageOtherHeaderTop == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view; the root is cast again for rootView, so
      // two arguments carry the same object.
      return new SettingsTrackerUsageOtherBinding((ScrollView) rootView, settingsTrackerName,
          settingsTrackerNameContainer, settingsTrackerNameWrapper, settingsTrackerUsageAvatar,
          settingsTrackerUsageAvatarContainer, settingsTrackerUsageHeaderTitle,
          settingsTrackerUsageOtherContainer, settingsTrackerUsageOtherContainerScrollview,
          settingsTrackerUsageOtherDataContainer, settingsTrackerUsageOtherFooterContainer,
          settingsTrackerUsageOtherHeader, settingsTrackerUsageOtherHeaderTop);
    }
    // getResourceName returns the full package:type/entry name, so the message points to the exact
    // layout id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
