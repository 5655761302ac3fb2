/*
 * Wraps the views of the settings_tracker_add_epilogue layout in one object with a typed final
 * field for each of its fourteen named parts, so callers reach them without repeated lookups. Both
 * inflate overloads turn the layout resource into a view tree and hand its root to bind. bind
 * checks the root and twelve descendants by id, then either returns a filled instance or throws.
 * The root view and the container field refer to the same ConstraintLayout. Instances are only
 * made through bind, so every field is set once and holds a view that was found.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.track.R;

/**
 * Answers the ViewBinding getRoot contract with the outermost ConstraintLayout of the layout and
 * otherwise only holds references, changing no view itself.
 */
public final class SettingsTrackerAddEpilogueBinding implements ViewBinding {
  /**
   * Outermost view of the inflated layout; it is the same object as
   * settingsTrackerAddEpilogueContainer, kept private and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout settingsTrackerAddEpilogueBodyContainer;

  /**
   * Not looked up by id: bind stores the root itself here, so changes made through this field and
   * through getRoot act on one view.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueContainer;

  @NonNull
  public final TextView settingsTrackerAddEpilogueContinueBtn;

  @NonNull
  public final ImageView settingsTrackerAddEpilogueDataLwt1CheckAvatar;

  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueDataPagerContainer;

  @NonNull
  public final LinearLayout settingsTrackerAddEpilogueDataSteps;

  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueDataTerminatedContainer;

  @NonNull
  public final ViewPager settingsTrackerAddEpilogueDataViewpager;

  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueFooterContainer;

  @NonNull
  public final Guideline settingsTrackerAddEpilogueFooterGuide;

  @NonNull
  public final ConstraintLayout settingsTrackerAddEpilogueHeader;

  @NonNull
  public final TextView settingsTrackerAddEpilogueHeaderTitle;

  @NonNull
  public final Guideline settingsTrackerAddEpilogueHeaderTop;

  /**
   * Private, so the only way to build an instance is bind, which has found every argument before
   * it is stored; arguments follow the order in which the fields are declared.
   */
  private SettingsTrackerAddEpilogueBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout settingsTrackerAddEpilogueBodyContainer,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueContainer,
      @NonNull TextView settingsTrackerAddEpilogueContinueBtn,
      @NonNull ImageView settingsTrackerAddEpilogueDataLwt1CheckAvatar,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueDataPagerContainer,
      @NonNull LinearLayout settingsTrackerAddEpilogueDataSteps,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueDataTerminatedContainer,
      @NonNull ViewPager settingsTrackerAddEpilogueDataViewpager,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueFooterContainer,
      @NonNull Guideline settingsTrackerAddEpilogueFooterGuide,
      @NonNull ConstraintLayout settingsTrackerAddEpilogueHeader,
      @NonNull TextView settingsTrackerAddEpilogueHeaderTitle,
      @NonNull Guideline settingsTrackerAddEpilogueHeaderTop) {
    this.rootView = rootView;
    this.settingsTrackerAddEpilogueBodyContainer = settingsTrackerAddEpilogueBodyContainer;
    this.settingsTrackerAddEpilogueContainer = settingsTrackerAddEpilogueContainer;
    this.settingsTrackerAddEpilogueContinueBtn = settingsTrackerAddEpilogueContinueBtn;
    this.settingsTrackerAddEpilogueDataLwt1CheckAvatar = settingsTrackerAddEpilogueDataLwt1CheckAvatar;
    this.settingsTrackerAddEpilogueDataPagerContainer = settingsTrackerAddEpilogueDataPagerContainer;
    this.settingsTrackerAddEpilogueDataSteps = settingsTrackerAddEpilogueDataSteps;
    this.settingsTrackerAddEpilogueDataTerminatedContainer = settingsTrackerAddEpilogueDataTerminatedContainer;
    this.settingsTrackerAddEpilogueDataViewpager = settingsTrackerAddEpilogueDataViewpager;
    this.settingsTrackerAddEpilogueFooterContainer = settingsTrackerAddEpilogueFooterContainer;
    this.settingsTrackerAddEpilogueFooterGuide = settingsTrackerAddEpilogueFooterGuide;
    this.settingsTrackerAddEpilogueHeader = settingsTrackerAddEpilogueHeader;
    this.settingsTrackerAddEpilogueHeaderTitle = settingsTrackerAddEpilogueHeaderTitle;
    this.settingsTrackerAddEpilogueHeaderTop = settingsTrackerAddEpilogueHeaderTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters generated from a container and
   * stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static SettingsTrackerAddEpilogueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToRoot false, so passing parent only lets it build layout
   * parameters suited to parent; the view is added afterwards by hand when attachToParent is true.
   */
  @NonNull
  public static SettingsTrackerAddEpilogueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_add_epilogue, parent, false);
    // parent may be null only when attachToParent is false; a true flag with a null parent fails
    // at addView before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind gets the layout's own root, not parent, because an inflate told not to attach returns
    // the inflated view.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout and that holds the twelve ids below; a
   * root of another type fails with ClassCastException at the cast rather than with the
   * missing-view error.
   */
  @NonNull
  public static SettingsTrackerAddEpilogueBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block and skips the return, so control reaches
    // the throw while id still holds the id that was not found; lookups run in a fixed order and
    // only the first missing view is reported.
    missingId: {
      id = R.id.settings_tracker_add_epilogue_body_container;
      FrameLayout settingsTrackerAddEpilogueBodyContainer = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueBodyContainer == null) {
        break missingId;
      }

      // The container is the root itself, so it needs no lookup and no null check.
      ConstraintLayout settingsTrackerAddEpilogueContainer = (ConstraintLayout) rootView;

      id = R.id.settings_tracker_add_epilogue_continue_btn;
      TextView settingsTrackerAddEpilogueContinueBtn = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueContinueBtn == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_data_lwt1_check_avatar;
      ImageView settingsTrackerAddEpilogueDataLwt1CheckAvatar = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueDataLwt1CheckAvatar == null) {
        break missingId;
      }

      // For example, if the body container, continue button and avatar are found but this pager
      // container is absent, id holds data_pager_container when the block is left, and the message
      // names that id even if later views are missing too.
      id = R.id.settings_tracker_add_epilogue_data_pager_container;
      ConstraintLayout settingsTrackerAddEpilogueDataPagerContainer = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueDataPagerContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_data_steps;
      LinearLayout settingsTrackerAddEpilogueDataSteps = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueDataSteps == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_data_terminated_container;
      ConstraintLayout settingsTrackerAddEpilogueDataTerminatedContainer = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueDataTerminatedContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_data_viewpager;
      ViewPager settingsTrackerAddEpilogueDataViewpager = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueDataViewpager == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_footer_container;
      ConstraintLayout settingsTrackerAddEpilogueFooterContainer = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueFooterContainer == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_footer_guide;
      Guideline settingsTrackerAddEpilogueFooterGuide = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueFooterGuide == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_header;
      ConstraintLayout settingsTrackerAddEpilogueHeader = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueHeader == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_header_title;
      TextView settingsTrackerAddEpilogueHeaderTitle = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueHeaderTitle == null) {
        break missingId;
      }

      id = R.id.settings_tracker_add_epilogue_header_top;
      Guideline settingsTrackerAddEpilogueHeaderTop = rootView.findViewById(id);
      if (settingsTrackerAddEpilogueHeaderTop == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the root is cast again for the
      // private rootView field, giving the same object as the container argument.
      return new SettingsTrackerAddEpilogueBinding((ConstraintLayout) rootView,
          settingsTrackerAddEpilogueBodyContainer, settingsTrackerAddEpilogueContainer,
          settingsTrackerAddEpilogueContinueBtn, settingsTrackerAddEpilogueDataLwt1CheckAvatar,
          settingsTrackerAddEpilogueDataPagerContainer, settingsTrackerAddEpilogueDataSteps,
          settingsTrackerAddEpilogueDataTerminatedContainer, settingsTrackerAddEpilogueDataViewpager,
          settingsTrackerAddEpilogueFooterContainer, settingsTrackerAddEpilogueFooterGuide,
          settingsTrackerAddEpilogueHeader, settingsTrackerAddEpilogueHeaderTitle,
          settingsTrackerAddEpilogueHeaderTop);
    }
    // getResourceName turns the numeric id into its package:type/entry name, read from the root's
    // own Resources, so the message names the id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so bind and both inflate overloads declare nothing and a layout
    // without one of the views fails at the first call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
