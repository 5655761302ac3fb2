/*
 * Gives typed access to the views of the settings_tracker_usage_person layout, which adds a
 * birthday row of value, container and label to a name field, an avatar and a header. Either
 * inflate overload inflates the layout and forwards the root to bind, and bind may also be used on
 * a tree inflated elsewhere. bind performs fourteen findViewById lookups in a fixed order, takes
 * the root itself as a ScrollView and passes all fifteen views to the private constructor. The
 * first lookup that comes back null stops construction and raises a NullPointerException carrying
 * that id's resource name.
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
 * The binding has no mutable state: the sixteen final fields are assigned once in the constructor,
 * so refreshing after a new inflation means creating another binding rather than reusing this one.
 */
public final class SettingsTrackerUsagePersonBinding implements ViewBinding {
  /**
   * Holds the same ScrollView instance as settingsTrackerUsageAnimalContainerScrollview, since
   * bind passes the cast root for both.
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
   * Filled with the root view itself rather than a looked-up child, so it is identical to what
   * getRoot returns.
   */
  @NonNull
  public final ScrollView settingsTrackerUsageAnimalContainerScrollview;

  @NonNull
  public final ImageView settingsTrackerUsageAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAvatarContainer;

  /**
   * Checked after the two avatar views and before its container and label; a layout missing all
   * three birthday views reports only settings_tracker_usage_birthday.
   */
  @NonNull
  public final TextView settingsTrackerUsageBirthday;

  @NonNull
  public final RelativeLayout settingsTrackerUsageBirthdayContainer;

  @NonNull
  public final TextView settingsTrackerUsageBirthdayLabel;

  @NonNull
  public final TextView settingsTrackerUsageHeaderTitle;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsagePersonContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsagePersonDataContainer;

  @NonNull
  public final FrameLayout settingsTrackerUsagePersonFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsagePersonHeader;

  @NonNull
  public final Space settingsTrackerUsagePersonHeaderTop;

  /**
   * Private so that construction goes through bind, which guarantees every argument is a view
   * found in the same tree.
   */
  private SettingsTrackerUsagePersonBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull RelativeLayout settingsTrackerNameContainer,
      @NonNull TextInputLayout settingsTrackerNameWrapper,
      @NonNull ScrollView settingsTrackerUsageAnimalContainerScrollview,
      @NonNull ImageView settingsTrackerUsageAvatar,
      @NonNull PercentRelativeLayout settingsTrackerUsageAvatarContainer,
      @NonNull TextView settingsTrackerUsageBirthday,
      @NonNull RelativeLayout settingsTrackerUsageBirthdayContainer,
      @NonNull TextView settingsTrackerUsageBirthdayLabel,
      @NonNull TextView settingsTrackerUsageHeaderTitle,
      @NonNull PercentRelativeLayout settingsTrackerUsagePersonContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsagePersonDataContainer,
      @NonNull FrameLayout settingsTrackerUsagePersonFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsagePersonHeader,
      @NonNull Space settingsTrackerUsagePersonHeaderTop) {
    this.rootView = rootView;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameContainer = settingsTrackerNameContainer;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
    this.settingsTrackerUsageAnimalContainerScrollview = settingsTrackerUsageAnimalContainerScrollview;
    this.settingsTrackerUsageAvatar = settingsTrackerUsageAvatar;
    this.settingsTrackerUsageAvatarContainer = settingsTrackerUsageAvatarContainer;
    this.settingsTrackerUsageBirthday = settingsTrackerUsageBirthday;
    this.settingsTrackerUsageBirthdayContainer = settingsTrackerUsageBirthdayContainer;
    this.settingsTrackerUsageBirthdayLabel = settingsTrackerUsageBirthdayLabel;
    this.settingsTrackerUsageHeaderTitle = settingsTrackerUsageHeaderTitle;
    this.settingsTrackerUsagePersonContainer = settingsTrackerUsagePersonContainer;
    this.settingsTrackerUsagePersonDataContainer = settingsTrackerUsagePersonDataContainer;
    this.settingsTrackerUsagePersonFooterContainer = settingsTrackerUsagePersonFooterContainer;
    this.settingsTrackerUsagePersonHeader = settingsTrackerUsagePersonHeader;
    this.settingsTrackerUsagePersonHeaderTop = settingsTrackerUsagePersonHeaderTop;
  }

  /**
   * Returns the ScrollView root; the covariant override lets callers skip a cast from View.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Without a parent the inflater cannot apply the root's layout attributes against any container,
   * and the resulting tree is not attached anywhere.
   */
  @NonNull
  public static SettingsTrackerUsagePersonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The attach flag given to the inflater is always false, and attaching is done by hand below; a
   * true attachToParent with a null parent therefore fails in addView.
   */
  @NonNull
  public static SettingsTrackerUsagePersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_usage_person, parent, false);
    // Attaching happens before binding, so a missing view still throws after the root has been
    // added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns whatever bind produces, including its exception when the inflated layout lacks a
    // required id.
    return bind(root);
  }

  /**
   * findViewById is generic, so each typed local casts on assignment; an id present but bound to a
   * different view class throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public static SettingsTrackerUsagePersonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each null result leaves the block early with id holding the failing id; only a run in which
    // all fourteen lookups succeed reaches the return inside.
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

      // Placed after the name lookups, so a root that is not a ScrollView still reports a missing
      // name view first; once the three name views are found, a wrong root type throws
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

      // Example trace: if settings_tracker_usage_birthday is absent, the name and avatar lookups
      // pass, id is set to the birthday id, the break fires and the later lookups never run.
      id = R.id.settings_tracker_usage_birthday;
      TextView settingsTrackerUsageBirthday = rootView.findViewById(id);
      if (settingsTrackerUsageBirthday == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_birthday_container;
      RelativeLayout settingsTrackerUsageBirthdayContainer = rootView.findViewById(id);
      if (settingsTrackerUsageBirthdayContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_birthday_label;
      TextView settingsTrackerUsageBirthdayLabel = rootView.findViewById(id);
      if (settingsTrackerUsageBirthdayLabel == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_header_title;
      TextView settingsTrackerUsageHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerUsageHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_person_container;
      PercentRelativeLayout settingsTrackerUsagePersonContainer = rootView.findViewById(id);
      if (settingsTrackerUsagePersonContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_person_data_container;
      PercentRelativeLayout settingsTrackerUsagePersonDataContainer = rootView.findViewById(id);
      if (settingsTrackerUsagePersonDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_person_footer_container;
      FrameLayout settingsTrackerUsagePersonFooterContainer = rootView.findViewById(id);
      if (settingsTrackerUsagePersonFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_person_header;
      PercentRelativeLayout settingsTrackerUsagePersonHeader = rootView.findViewById(id);
      if (settingsTrackerUsagePersonHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_person_header_top;
      Space settingsTrackerUsagePersonHeaderTop = rootView.findViewById(id);
      if (settingsTrackerUsagePersonHeaderTop == null) {
        break missingId;
      }

      // The root is cast once more for the rootView parameter; the two ScrollView arguments are
      // the same object.
      return new SettingsTrackerUsagePersonBinding((ScrollView) rootView, settingsTrackerName,
          settingsTrackerNameContainer, settingsTrackerNameWrapper, 
          settingsTrackerUsageAnimalContainerScrollview, settingsTrackerUsageAvatar,
          settingsTrackerUsageAvatarContainer, settingsTrackerUsageBirthday,
          settingsTrackerUsageBirthdayContainer, settingsTrackerUsageBirthdayLabel,
          settingsTrackerUsageHeaderTitle, settingsTrackerUsagePersonContainer,
          settingsTrackerUsagePersonDataContainer, settingsTrackerUsagePersonFooterContainer,
          settingsTrackerUsagePersonHeader, settingsTrackerUsagePersonHeaderTop);
    }
    // Runs only after a break; getResourceName turns the integer id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
