/*
 * Binds the views of the animal tracker settings layout to typed fields so callers can reach them
 * without repeated lookups. A caller either calls inflate, which inflates
 * R.layout.settings_tracker_usage_animal and hands the root to bind, or calls bind directly on a
 * view tree that is already inflated. bind searches the tree once for each required id, and only
 * when every lookup succeeds does it call the private constructor, which stores the root and all
 * found views in final fields. If any required view is absent, bind throws a NullPointerException
 * naming the first missing id, so a returned binding never holds a null field.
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

public final class SettingsTrackerUsageAnimalBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind passes the same object here and as
   * settingsTrackerUsageAnimalContainerScrollview, so both fields refer to one ScrollView.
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
  public final PercentRelativeLayout settingsTrackerUsageAnimalContainer;

  /**
   * Not found by id: bind takes it from the root view itself, so it is the same instance as
   * rootView.
   */
  @NonNull
  public final ScrollView settingsTrackerUsageAnimalContainerScrollview;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAnimalDataContainer;

  @NonNull
  public final FrameLayout settingsTrackerUsageAnimalFooterContainer;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAnimalHeader;

  @NonNull
  public final Space settingsTrackerUsageAnimalHeaderTop;

  @NonNull
  public final ImageView settingsTrackerUsageAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerUsageAvatarContainer;

  @NonNull
  public final TextView settingsTrackerUsageBirthday;

  @NonNull
  public final RelativeLayout settingsTrackerUsageBirthdayContainer;

  @NonNull
  public final TextView settingsTrackerUsageBirthdayLabel;

  @NonNull
  public final RelativeLayout settingsTrackerUsageBreedContainer;

  @NonNull
  public final TextInputEditText settingsTrackerUsageBreedText;

  @NonNull
  public final TextInputLayout settingsTrackerUsageBreedWrapper;

  @NonNull
  public final TextView settingsTrackerUsageHeaderTitle;

  @NonNull
  public final RelativeLayout settingsTrackerUsageWeightContainer;

  @NonNull
  public final TextInputEditText settingsTrackerUsageWeightText;

  @NonNull
  public final TextInputLayout settingsTrackerUsageWeightWrapper;

  private SettingsTrackerUsageAnimalBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText settingsTrackerName,
      @NonNull RelativeLayout settingsTrackerNameContainer,
      @NonNull TextInputLayout settingsTrackerNameWrapper,
      @NonNull PercentRelativeLayout settingsTrackerUsageAnimalContainer,
      @NonNull ScrollView settingsTrackerUsageAnimalContainerScrollview,
      @NonNull PercentRelativeLayout settingsTrackerUsageAnimalDataContainer,
      @NonNull FrameLayout settingsTrackerUsageAnimalFooterContainer,
      @NonNull PercentRelativeLayout settingsTrackerUsageAnimalHeader,
      @NonNull Space settingsTrackerUsageAnimalHeaderTop, @NonNull ImageView settingsTrackerUsageAvatar,
      @NonNull PercentRelativeLayout settingsTrackerUsageAvatarContainer,
      @NonNull TextView settingsTrackerUsageBirthday,
      @NonNull RelativeLayout settingsTrackerUsageBirthdayContainer,
      @NonNull TextView settingsTrackerUsageBirthdayLabel,
      @NonNull RelativeLayout settingsTrackerUsageBreedContainer,
      @NonNull TextInputEditText settingsTrackerUsageBreedText,
      @NonNull TextInputLayout settingsTrackerUsageBreedWrapper,
      @NonNull TextView settingsTrackerUsageHeaderTitle,
      @NonNull RelativeLayout settingsTrackerUsageWeightContainer,
      @NonNull TextInputEditText settingsTrackerUsageWeightText,
      @NonNull TextInputLayout settingsTrackerUsageWeightWrapper) {
    this.rootView = rootView;
    this.settingsTrackerName = settingsTrackerName;
    this.settingsTrackerNameContainer = settingsTrackerNameContainer;
    this.settingsTrackerNameWrapper = settingsTrackerNameWrapper;
    this.settingsTrackerUsageAnimalContainer = settingsTrackerUsageAnimalContainer;
    this.settingsTrackerUsageAnimalContainerScrollview = settingsTrackerUsageAnimalContainerScrollview;
    this.settingsTrackerUsageAnimalDataContainer = settingsTrackerUsageAnimalDataContainer;
    this.settingsTrackerUsageAnimalFooterContainer = settingsTrackerUsageAnimalFooterContainer;
    this.settingsTrackerUsageAnimalHeader = settingsTrackerUsageAnimalHeader;
    this.settingsTrackerUsageAnimalHeaderTop = settingsTrackerUsageAnimalHeaderTop;
    this.settingsTrackerUsageAvatar = settingsTrackerUsageAvatar;
    this.settingsTrackerUsageAvatarContainer = settingsTrackerUsageAvatarContainer;
    this.settingsTrackerUsageBirthday = settingsTrackerUsageBirthday;
    this.settingsTrackerUsageBirthdayContainer = settingsTrackerUsageBirthdayContainer;
    this.settingsTrackerUsageBirthdayLabel = settingsTrackerUsageBirthdayLabel;
    this.settingsTrackerUsageBreedContainer = settingsTrackerUsageBreedContainer;
    this.settingsTrackerUsageBreedText = settingsTrackerUsageBreedText;
    this.settingsTrackerUsageBreedWrapper = settingsTrackerUsageBreedWrapper;
    this.settingsTrackerUsageHeaderTitle = settingsTrackerUsageHeaderTitle;
    this.settingsTrackerUsageWeightContainer = settingsTrackerUsageWeightContainer;
    this.settingsTrackerUsageWeightText = settingsTrackerUsageWeightText;
    this.settingsTrackerUsageWeightWrapper = settingsTrackerUsageWeightWrapper;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, since bind casts the root to that type
   * before it is stored.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static SettingsTrackerUsageAnimalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, parent.addView throws a NullPointerException.
   */
  @NonNull
  public static SettingsTrackerUsageAnimalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards lets the inflater still use parent to build the
    // root's layout params, while the inflater returns the layout's own root rather than parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.settings_tracker_usage_animal, parent, false);
    if (attachToParent) {
      // The attach happens before bind, so if a required id is missing the view is already added
      // to parent when bind throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerUsageAnimalBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; it is assigned before each findViewById so that when a lookup
    // fails and the block is left, it still names the view that was missing.
    int id;
    // Labeled block used as an early exit: any break jumps past the return to the error path
    // below, and reaching the return means every required view was found.
    missingId: {
      id = R.id.settings_tracker_name;
      // findViewById searches rootView and its descendants, and the first null in this order ends
      // the search, so later ids are not checked. For example, if the birthday text view is absent
      // but all earlier ids are present, id equals R.id.settings_tracker_usage_birthday when the
      // block breaks and the message names that id. A view that exists with the wrong class fails
      // at this assignment with a ClassCastException instead.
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

      id = R.id.settings_tracker_usage_animal_container;
      PercentRelativeLayout settingsTrackerUsageAnimalContainer = rootView.findViewById(id);
      if (settingsTrackerUsageAnimalContainer == null) {
        break missingId;
      }

      // The scroll container is the root itself, so it is cast rather than looked up and no id
      // check applies; a root that is not a ScrollView fails here with a ClassCastException rather
      // than the missing-view error.
      ScrollView settingsTrackerUsageAnimalContainerScrollview = (ScrollView) rootView;

      id = R.id.settings_tracker_usage_animal_data_container;
      PercentRelativeLayout settingsTrackerUsageAnimalDataContainer = rootView.findViewById(id);
      if (settingsTrackerUsageAnimalDataContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_animal_footer_container;
      FrameLayout settingsTrackerUsageAnimalFooterContainer = rootView.findViewById(id);
      if (settingsTrackerUsageAnimalFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_animal_header;
      PercentRelativeLayout settingsTrackerUsageAnimalHeader = rootView.findViewById(id);
      if (settingsTrackerUsageAnimalHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_animal_header_top;
      Space settingsTrackerUsageAnimalHeaderTop = rootView.findViewById(id);
      if (settingsTrackerUsageAnimalHeaderTop == null) {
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

      id = R.id.settings_tracker_usage_breed_container;
      RelativeLayout settingsTrackerUsageBreedContainer = rootView.findViewById(id);
      if (settingsTrackerUsageBreedContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_breed_text;
      TextInputEditText settingsTrackerUsageBreedText = rootView.findViewById(id);
      if (settingsTrackerUsageBreedText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_breed_wrapper;
      TextInputLayout settingsTrackerUsageBreedWrapper = rootView.findViewById(id);
      if (settingsTrackerUsageBreedWrapper == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_header_title;
      TextView settingsTrackerUsageHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerUsageHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_weight_container;
      RelativeLayout settingsTrackerUsageWeightContainer = rootView.findViewById(id);
      if (settingsTrackerUsageWeightContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_weight_text;
      TextInputEditText settingsTrackerUsageWeightText = rootView.findViewById(id);
      if (settingsTrackerUsageWeightText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_usage_weight_wrapper;
      TextInputLayout settingsTrackerUsageWeightWrapper = rootView.findViewById(id);
      if (settingsTrackerUsageWeightWrapper == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly, because several
      // parameters share a type (three TextInputEditText, three TextInputLayout, four
      // PercentRelativeLayout), so a swap would still compile but wire the wrong views to the
      // fields.
      return new SettingsTrackerUsageAnimalBinding((ScrollView) rootView, settingsTrackerName,
          settingsTrackerNameContainer, settingsTrackerNameWrapper,
          settingsTrackerUsageAnimalContainer, settingsTrackerUsageAnimalContainerScrollview,
          settingsTrackerUsageAnimalDataContainer, settingsTrackerUsageAnimalFooterContainer,
          settingsTrackerUsageAnimalHeader, settingsTrackerUsageAnimalHeaderTop,
          settingsTrackerUsageAvatar, settingsTrackerUsageAvatarContainer,
          settingsTrackerUsageBirthday, settingsTrackerUsageBirthdayContainer,
          settingsTrackerUsageBirthdayLabel, settingsTrackerUsageBreedContainer,
          settingsTrackerUsageBreedText, settingsTrackerUsageBreedWrapper,
          settingsTrackerUsageHeaderTitle, settingsTrackerUsageWeightContainer,
          settingsTrackerUsageWeightText, settingsTrackerUsageWeightWrapper);
    }
    // Reached only through a break, with id holding the first missing view's id; getResourceName
    // turns that int into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the resource name, so a crash log points straight at the layout entry
    // that is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
