/*
 * Gives typed access to the feedback settings screen: a RelativeLayout root holding text inputs
 * with their wrappers, two spinners, a check box, images, text and container views. The inflate
 * overloads build the tree from the layout resource and pass it to bind. bind resolves all sixteen
 * child references by id, takes the root itself as the container field, and returns one instance
 * with every reference set. If any lookup fails, bind throws an exception naming the first missing
 * id in its order, so no partly filled binding can exist.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.track.R;

public final class SettingsFeedbackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The two TextInputEditText fields are found by their own ids. The matching TextInputLayout
   * wrappers are separate fields with separate ids and separate lookups.
   */
  @NonNull
  public final TextInputEditText feedbackDescription;

  @NonNull
  public final TextInputEditText feedbackEmail;

  /**
   * This is the same object as rootView. bind casts the root to fill it and does not search for it
   * by id.
   */
  @NonNull
  public final RelativeLayout settingsFeedbackContainer;

  @NonNull
  public final TextInputLayout settingsFeedbackDescriptionWrapper;

  @NonNull
  public final ImageView settingsFeedbackDeviceAvatar;

  @NonNull
  public final RelativeLayout settingsFeedbackDeviceContainer;

  @NonNull
  public final ImageView settingsFeedbackDeviceLostAvatar;

  @NonNull
  public final CheckBox settingsFeedbackDeviceLostCheckbox;

  @NonNull
  public final RelativeLayout settingsFeedbackDeviceLostContainer;

  @NonNull
  public final TextView settingsFeedbackDeviceLostHelp;

  /**
   * The two Spinner fields share a type, so only their distinct ids keep them from being swapped.
   */
  @NonNull
  public final Spinner settingsFeedbackDeviceSpinner;

  @NonNull
  public final TextView settingsFeedbackDisclaimer;

  @NonNull
  public final TextInputLayout settingsFeedbackEmailWrapper;

  @NonNull
  public final LinearLayout settingsFeedbackHeaderContainer;

  @NonNull
  public final ScrollView settingsFeedbackScrollview;

  @NonNull
  public final Spinner settingsFeedbackTypeSpinner;

  /**
   * Declared as a plain View, so this class does not know the toolbar's concrete widget type and
   * callers must cast it themselves.
   */
  @NonNull
  public final View toolbar;

  private SettingsFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText feedbackDescription, @NonNull TextInputEditText feedbackEmail,
      @NonNull RelativeLayout settingsFeedbackContainer,
      @NonNull TextInputLayout settingsFeedbackDescriptionWrapper,
      @NonNull ImageView settingsFeedbackDeviceAvatar,
      @NonNull RelativeLayout settingsFeedbackDeviceContainer,
      @NonNull ImageView settingsFeedbackDeviceLostAvatar,
      @NonNull CheckBox settingsFeedbackDeviceLostCheckbox,
      @NonNull RelativeLayout settingsFeedbackDeviceLostContainer,
      @NonNull TextView settingsFeedbackDeviceLostHelp, @NonNull Spinner settingsFeedbackDeviceSpinner,
      @NonNull TextView settingsFeedbackDisclaimer,
      @NonNull TextInputLayout settingsFeedbackEmailWrapper,
      @NonNull LinearLayout settingsFeedbackHeaderContainer,
      @NonNull ScrollView settingsFeedbackScrollview, @NonNull Spinner settingsFeedbackTypeSpinner,
      @NonNull View toolbar) {
    this.rootView = rootView;
    this.feedbackDescription = feedbackDescription;
    this.feedbackEmail = feedbackEmail;
    this.settingsFeedbackContainer = settingsFeedbackContainer;
    this.settingsFeedbackDescriptionWrapper = settingsFeedbackDescriptionWrapper;
    this.settingsFeedbackDeviceAvatar = settingsFeedbackDeviceAvatar;
    this.settingsFeedbackDeviceContainer = settingsFeedbackDeviceContainer;
    this.settingsFeedbackDeviceLostAvatar = settingsFeedbackDeviceLostAvatar;
    this.settingsFeedbackDeviceLostCheckbox = settingsFeedbackDeviceLostCheckbox;
    this.settingsFeedbackDeviceLostContainer = settingsFeedbackDeviceLostContainer;
    this.settingsFeedbackDeviceLostHelp = settingsFeedbackDeviceLostHelp;
    this.settingsFeedbackDeviceSpinner = settingsFeedbackDeviceSpinner;
    this.settingsFeedbackDisclaimer = settingsFeedbackDisclaimer;
    this.settingsFeedbackEmailWrapper = settingsFeedbackEmailWrapper;
    this.settingsFeedbackHeaderContainer = settingsFeedbackHeaderContainer;
    this.settingsFeedbackScrollview = settingsFeedbackScrollview;
    this.settingsFeedbackTypeSpinner = settingsFeedbackTypeSpinner;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root as its concrete RelativeLayout type, which narrows the plain View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets it supply layout parameters. The
    // explicit addView then attaches the root, which requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the id before searching, so on a break id names the view that was not
    // found. The lookup order decides which id the error reports when several views are missing.
    missingId: {
      id = R.id.feedback_description;
      // findViewById is generic, so the assignment casts the found view. A view with the right id
      // but another class throws ClassCastException instead of the missing-view error.
      TextInputEditText feedbackDescription = rootView.findViewById(id);
      if (feedbackDescription == null) {
        break missingId;
      }

      id = R.id.feedback_email;
      TextInputEditText feedbackEmail = rootView.findViewById(id);
      if (feedbackEmail == null) {
        break missingId;
      }

      // This root cast sits between lookups, so a root that is not a RelativeLayout fails here
      // with ClassCastException, but only after the description and email inputs were found.
      RelativeLayout settingsFeedbackContainer = (RelativeLayout) rootView;

      id = R.id.settings_feedback_description_wrapper;
      TextInputLayout settingsFeedbackDescriptionWrapper = rootView.findViewById(id);
      if (settingsFeedbackDescriptionWrapper == null) {
        break missingId;
      }

      id = R.id.settings_feedback_device_avatar;
      ImageView settingsFeedbackDeviceAvatar = rootView.findViewById(id);
      if (settingsFeedbackDeviceAvatar == null) {
        break missingId;
      }

      id = R.id.settings_feedback_device_container;
      RelativeLayout settingsFeedbackDeviceContainer = rootView.findViewById(id);
      if (settingsFeedbackDeviceContainer == null) {
        break missingId;
      }

      id = R.id.settings_feedback_device_lost_avatar;
      ImageView settingsFeedbackDeviceLostAvatar = rootView.findViewById(id);
      if (settingsFeedbackDeviceLostAvatar == null) {
        break missingId;
      }

      // The check box is looked up like the other children, and nothing in bind reads or changes
      // its checked state.
      id = R.id.settings_feedback_device_lost_checkbox;
      CheckBox settingsFeedbackDeviceLostCheckbox = rootView.findViewById(id);
      if (settingsFeedbackDeviceLostCheckbox == null) {
        break missingId;
      }

      id = R.id.settings_feedback_device_lost_container;
      RelativeLayout settingsFeedbackDeviceLostContainer = rootView.findViewById(id);
      if (settingsFeedbackDeviceLostContainer == null) {
        break missingId;
      }

      id = R.id.settings_feedback_device_lost_help;
      TextView settingsFeedbackDeviceLostHelp = rootView.findViewById(id);
      if (settingsFeedbackDeviceLostHelp == null) {
        break missingId;
      }

      // This is the first of the two spinners, found by its device id. The type spinner follows
      // later in the sequence.
      id = R.id.settings_feedback_device_spinner;
      Spinner settingsFeedbackDeviceSpinner = rootView.findViewById(id);
      if (settingsFeedbackDeviceSpinner == null) {
        break missingId;
      }

      id = R.id.settings_feedback_disclaimer;
      TextView settingsFeedbackDisclaimer = rootView.findViewById(id);
      if (settingsFeedbackDisclaimer == null) {
        break missingId;
      }

      id = R.id.settings_feedback_email_wrapper;
      TextInputLayout settingsFeedbackEmailWrapper = rootView.findViewById(id);
      if (settingsFeedbackEmailWrapper == null) {
        break missingId;
      }

      // Typed as LinearLayout, unlike the RelativeLayout containers above, so the view with this
      // id must really be a LinearLayout.
      id = R.id.settings_feedback_header_container;
      LinearLayout settingsFeedbackHeaderContainer = rootView.findViewById(id);
      if (settingsFeedbackHeaderContainer == null) {
        break missingId;
      }

      id = R.id.settings_feedback_scrollview;
      ScrollView settingsFeedbackScrollview = rootView.findViewById(id);
      if (settingsFeedbackScrollview == null) {
        break missingId;
      }

      id = R.id.settings_feedback_type_spinner;
      Spinner settingsFeedbackTypeSpinner = rootView.findViewById(id);
      if (settingsFeedbackTypeSpinner == null) {
        break missingId;
      }

      // This id carries no screen-specific prefix, unlike the other ids. The search returns the
      // first view with this id within rootView's subtree.
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and again as settingsFeedbackContainer, and is cast
      // once more here. Both fields always refer to the same object.
      return new SettingsFeedbackBinding((RelativeLayout) rootView, feedbackDescription,
          feedbackEmail, settingsFeedbackContainer, settingsFeedbackDescriptionWrapper,
          settingsFeedbackDeviceAvatar, settingsFeedbackDeviceContainer,
          settingsFeedbackDeviceLostAvatar, settingsFeedbackDeviceLostCheckbox,
          settingsFeedbackDeviceLostContainer, settingsFeedbackDeviceLostHelp,
          settingsFeedbackDeviceSpinner, settingsFeedbackDisclaimer, settingsFeedbackEmailWrapper,
          settingsFeedbackHeaderContainer, settingsFeedbackScrollview, settingsFeedbackTypeSpinner,
          toolbar);
    }
    // This is reached only through a break, so id holds the missing view's id. getResourceName
    // turns it into its full resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
