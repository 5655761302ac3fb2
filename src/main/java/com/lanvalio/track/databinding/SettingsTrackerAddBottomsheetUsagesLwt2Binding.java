/*
 * Holds typed references to the views of the settings_tracker_add_bottomsheet_usages_lwt2 layout,
 * whose root is a ConstraintLayout. Both inflate overloads end in bind. bind looks up sixteen
 * children by id and casts the root into the container field, and it calls the private constructor
 * only when every lookup returns a view. The layout repeats one shape four times, for bike, cat,
 * dog and other: an avatar image in a percent-based container, an outer RelativeLayout and a text
 * label. The fields are final and set once, and instances keep no other state.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Final, and the constructor is private, so instances come only from inflate or bind.
 */
public final class SettingsTrackerAddBottomsheetUsagesLwt2Binding implements ViewBinding {
  /**
   * Either the view inflated by inflate or the view handed to bind; it is returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bike group: avatar image, its PercentRelativeLayout container, outer RelativeLayout and label.
   * All four groups in this class use exactly these types.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt2BikeText;

  /**
   * Cat group, with the same four roles and types as the bike group.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt2CatAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt2CatText;

  /**
   * Refers to the same object as rootView, because bind casts the root itself instead of looking
   * it up by id; changing one changes the other.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddBottomsheetUsagesLwt2Container;

  /**
   * Dog group, with the same four roles and types as the bike group.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt2DogAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt2DogText;

  /**
   * Other group, with the same four roles and types as the bike group. Unlike the other group in
   * the lwt1 binding, its outer container is a RelativeLayout.
   */
  @NonNull
  public final ImageView settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar;

  @NonNull
  public final PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherContainer;

  @NonNull
  public final TextView settingsTrackerAddBottomsheetUsagesLwt2OtherText;

  /**
   * Only copies its arguments and checks nothing, relying on bind to have rejected any missing
   * view. The arguments follow the field order, with the container between the cat and dog groups.
   * Swapping two arguments of the same type would still compile and would bind the wrong views.
   */
  private SettingsTrackerAddBottomsheetUsagesLwt2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt2BikeText,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt2CatAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt2CatText,
      @NonNull ConstraintLayout settingsTrackerAddBottomsheetUsagesLwt2Container,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt2DogAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt2DogText,
      @NonNull ImageView settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar,
      @NonNull PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer,
      @NonNull RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherContainer,
      @NonNull TextView settingsTrackerAddBottomsheetUsagesLwt2OtherText) {
    this.rootView = rootView;
    this.settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar = settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2BikeContainer = settingsTrackerAddBottomsheetUsagesLwt2BikeContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2BikeText = settingsTrackerAddBottomsheetUsagesLwt2BikeText;
    this.settingsTrackerAddBottomsheetUsagesLwt2CatAvatar = settingsTrackerAddBottomsheetUsagesLwt2CatAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2CatContainer = settingsTrackerAddBottomsheetUsagesLwt2CatContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2CatText = settingsTrackerAddBottomsheetUsagesLwt2CatText;
    this.settingsTrackerAddBottomsheetUsagesLwt2Container = settingsTrackerAddBottomsheetUsagesLwt2Container;
    this.settingsTrackerAddBottomsheetUsagesLwt2DogAvatar = settingsTrackerAddBottomsheetUsagesLwt2DogAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2DogContainer = settingsTrackerAddBottomsheetUsagesLwt2DogContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2DogText = settingsTrackerAddBottomsheetUsagesLwt2DogText;
    this.settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar = settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar;
    this.settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer = settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2OtherContainer = settingsTrackerAddBottomsheetUsagesLwt2OtherContainer;
    this.settingsTrackerAddBottomsheetUsagesLwt2OtherText = settingsTrackerAddBottomsheetUsagesLwt2OtherText;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast to use
   * constraint-specific methods.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater generates no layout params for the root from its XML
    // attributes; the caller supplies them when adding the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. The false argument stops
    // the inflater from attaching it, so attachment happens only through the addView below.
    View root = inflater.inflate(R.layout.settings_tracker_add_bottomsheet_usages_lwt2, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated view goes through the same checks as a caller-supplied one, so a layout
    // missing a required id fails here with bind's exception.
    return bind(root);
  }

  /**
   * Unlike the lwt1 binding, the root is cast only after the bike and cat lookups. A root that is
   * not a ConstraintLayout therefore throws ClassCastException only if those eight views are all
   * present; otherwise the missing-view exception comes first.
   */
  @NonNull
  public static SettingsTrackerAddBottomsheetUsagesLwt2Binding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The return at the end of the block runs only if all sixteen lookups succeed. The order of
    // the steps decides which missing id is reported when several views are absent.
    missingId: {
      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_avatar;
      // findViewById searches the root's whole subtree, so a view with this id at any depth
      // satisfies the check.
      ImageView settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2BikeContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2BikeContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_bike_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt2BikeText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2BikeText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_avatar;
      ImageView settingsTrackerAddBottomsheetUsagesLwt2CatAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2CatAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2CatContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2CatContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_cat_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt2CatText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2CatText == null) {
        break missingId;
      }

      // No id lookup and no null check are needed here, since the container is the root itself.
      // The cast sits between the cat and dog lookups, which fixes where a wrong root type fails.
      ConstraintLayout settingsTrackerAddBottomsheetUsagesLwt2Container = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_avatar;
      ImageView settingsTrackerAddBottomsheetUsagesLwt2DogAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2DogAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2DogContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2DogContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt2DogText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2DogText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_avatar;
      ImageView settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_avatar_container;
      PercentRelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_container;
      RelativeLayout settingsTrackerAddBottomsheetUsagesLwt2OtherContainer = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2OtherContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_bottomsheet_usages_lwt2_other_text;
      TextView settingsTrackerAddBottomsheetUsagesLwt2OtherText = rootView.findViewById(id);
      if (settingsTrackerAddBottomsheetUsagesLwt2OtherText == null) {
        break missingId;
      }

      // The root is cast again here and passed both as rootView and, through the earlier cast, as
      // the container field, so the two fields share one object.
      return new SettingsTrackerAddBottomsheetUsagesLwt2Binding((ConstraintLayout) rootView,
          settingsTrackerAddBottomsheetUsagesLwt2BikeAvatar,
          settingsTrackerAddBottomsheetUsagesLwt2BikeAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt2BikeContainer,
          settingsTrackerAddBottomsheetUsagesLwt2BikeText,
          settingsTrackerAddBottomsheetUsagesLwt2CatAvatar,
          settingsTrackerAddBottomsheetUsagesLwt2CatAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt2CatContainer,
          settingsTrackerAddBottomsheetUsagesLwt2CatText,
          settingsTrackerAddBottomsheetUsagesLwt2Container,
          settingsTrackerAddBottomsheetUsagesLwt2DogAvatar,
          settingsTrackerAddBottomsheetUsagesLwt2DogAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt2DogContainer,
          settingsTrackerAddBottomsheetUsagesLwt2DogText,
          settingsTrackerAddBottomsheetUsagesLwt2OtherAvatar,
          settingsTrackerAddBottomsheetUsagesLwt2OtherAvatarContainer,
          settingsTrackerAddBottomsheetUsagesLwt2OtherContainer,
          settingsTrackerAddBottomsheetUsagesLwt2OtherText);
    }
    // Reached only by a break. Example: if the dog text view is missing, the twelve earlier
    // lookups and the root cast succeed, and id holds
    // R.id.settings_tracker_add_bottomsheet_usages_lwt2_dog_text. getResourceName then turns that
    // id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need not declare it. Only the first missing view in lookup order is
    // named, so after fixing it another missing view may surface on the next run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
