/*
 * Binds the views of the play_services_missing layout. inflate creates the layout and passes its
 * root to bind, which finds fifteen child views by ID, in declaration order, and stores them with
 * the root in an instance whose fields are all non-null. The root must be a PercentRelativeLayout
 * and is also exposed as criticalPermissionsContainer. A missing ID stops binding with an
 * exception that names it, so no partly bound instance is returned.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class PlayServicesMissingBinding implements ViewBinding {
  /**
   * bind passes the root in both this position and as criticalPermissionsContainer, so the two
   * fields hold one view.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final PercentRelativeLayout criticalPermissionsContainer;

  @NonNull
  public final PercentRelativeLayout playServicesMissingBtnSettings;

  @NonNull
  public final ImageView playServicesMissingBtnSettingsInfo;

  @NonNull
  public final TextView playServicesMissingBtnSettingsText;

  @NonNull
  public final TextView playServicesMissingBtnUnderstood;

  @NonNull
  public final PercentRelativeLayout playServicesMissingFooter;

  @NonNull
  public final PercentRelativeLayout playServicesMissingHeader;

  @NonNull
  public final TextView playServicesMissingHeaderContent;

  @NonNull
  public final TextView playServicesMissingHeaderTitle;

  /**
   * A Space draws nothing, yet bind still requires it, so removing it from the layout makes
   * binding fail like any other missing view.
   */
  @NonNull
  public final Space playServicesMissingHeaderTop;

  @NonNull
  public final PercentRelativeLayout playServicesMissingIllustratorContainer;

  @NonNull
  public final ImageView playServicesMissingIllustratorIcon1;

  @NonNull
  public final PercentRelativeLayout playServicesMissingIllustratorIcon1Container;

  @NonNull
  public final PercentRelativeLayout playServicesMissingIllustratorIcons;

  @NonNull
  public final PercentRelativeLayout playServicesMissingIllustratorMainContainer;

  @NonNull
  public final ImageView playServicesMissingIllustratorMainIco;

  /**
   * Called only from bind after every view is checked. Many arguments share a type, so a swapped
   * pair would still compile but store views in the wrong fields; keep this order in step with the
   * call in bind.
   */
  private PlayServicesMissingBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull PercentRelativeLayout criticalPermissionsContainer,
      @NonNull PercentRelativeLayout playServicesMissingBtnSettings,
      @NonNull ImageView playServicesMissingBtnSettingsInfo,
      @NonNull TextView playServicesMissingBtnSettingsText,
      @NonNull TextView playServicesMissingBtnUnderstood,
      @NonNull PercentRelativeLayout playServicesMissingFooter,
      @NonNull PercentRelativeLayout playServicesMissingHeader,
      @NonNull TextView playServicesMissingHeaderContent,
      @NonNull TextView playServicesMissingHeaderTitle,
      @NonNull Space playServicesMissingHeaderTop,
      @NonNull PercentRelativeLayout playServicesMissingIllustratorContainer,
      @NonNull ImageView playServicesMissingIllustratorIcon1,
      @NonNull PercentRelativeLayout playServicesMissingIllustratorIcon1Container,
      @NonNull PercentRelativeLayout playServicesMissingIllustratorIcons,
      @NonNull PercentRelativeLayout playServicesMissingIllustratorMainContainer,
      @NonNull ImageView playServicesMissingIllustratorMainIco) {
    this.rootView = rootView;
    this.criticalPermissionsContainer = criticalPermissionsContainer;
    this.playServicesMissingBtnSettings = playServicesMissingBtnSettings;
    this.playServicesMissingBtnSettingsInfo = playServicesMissingBtnSettingsInfo;
    this.playServicesMissingBtnSettingsText = playServicesMissingBtnSettingsText;
    this.playServicesMissingBtnUnderstood = playServicesMissingBtnUnderstood;
    this.playServicesMissingFooter = playServicesMissingFooter;
    this.playServicesMissingHeader = playServicesMissingHeader;
    this.playServicesMissingHeaderContent = playServicesMissingHeaderContent;
    this.playServicesMissingHeaderTitle = playServicesMissingHeaderTitle;
    this.playServicesMissingHeaderTop = playServicesMissingHeaderTop;
    this.playServicesMissingIllustratorContainer = playServicesMissingIllustratorContainer;
    this.playServicesMissingIllustratorIcon1 = playServicesMissingIllustratorIcon1;
    this.playServicesMissingIllustratorIcon1Container = playServicesMissingIllustratorIcon1Container;
    this.playServicesMissingIllustratorIcons = playServicesMissingIllustratorIcons;
    this.playServicesMissingIllustratorMainContainer = playServicesMissingIllustratorMainContainer;
    this.playServicesMissingIllustratorMainIco = playServicesMissingIllustratorMainIco;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes get no container to build layout params from.
   */
  @NonNull
  public static PlayServicesMissingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, as it is dereferenced to add the view.
   */
  @NonNull
  public static PlayServicesMissingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent while passing false lets it build layout params of the
    // parent's type, and the manual addView below keeps the returned view as the layout root,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.play_services_missing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose root is a PercentRelativeLayout containing the fifteen IDs, from
   * inflate or from an existing tree.
   */
  @NonNull
  public static PlayServicesMissingBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it identifies the view that could not be
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; the block is left
    // normally only through the return once all views are found.
    missingId: {
      // The root is cast rather than looked up, so it needs no ID check; a root of another type
      // throws ClassCastException before any child lookup runs.
      PercentRelativeLayout criticalPermissionsContainer = (PercentRelativeLayout) rootView;

      id = R.id.play_services_missing_btn_settings;
      // findViewById checks the root and then its descendants, so a view's nesting depth inside
      // the layout does not matter.
      PercentRelativeLayout playServicesMissingBtnSettings = rootView.findViewById(id);
      if (playServicesMissingBtnSettings == null) {
        break missingId;
      }

      id = R.id.play_services_missing_btn_settings_info;
      ImageView playServicesMissingBtnSettingsInfo = rootView.findViewById(id);
      if (playServicesMissingBtnSettingsInfo == null) {
        break missingId;
      }

      id = R.id.play_services_missing_btn_settings_text;
      TextView playServicesMissingBtnSettingsText = rootView.findViewById(id);
      if (playServicesMissingBtnSettingsText == null) {
        break missingId;
      }

      id = R.id.play_services_missing_btn_understood;
      TextView playServicesMissingBtnUnderstood = rootView.findViewById(id);
      if (playServicesMissingBtnUnderstood == null) {
        break missingId;
      }

      id = R.id.play_services_missing_footer;
      PercentRelativeLayout playServicesMissingFooter = rootView.findViewById(id);
      if (playServicesMissingFooter == null) {
        break missingId;
      }

      id = R.id.play_services_missing_header;
      PercentRelativeLayout playServicesMissingHeader = rootView.findViewById(id);
      if (playServicesMissingHeader == null) {
        break missingId;
      }

      id = R.id.play_services_missing_header_content;
      TextView playServicesMissingHeaderContent = rootView.findViewById(id);
      if (playServicesMissingHeaderContent == null) {
        break missingId;
      }

      id = R.id.play_services_missing_header_title;
      TextView playServicesMissingHeaderTitle = rootView.findViewById(id);
      if (playServicesMissingHeaderTitle == null) {
        break missingId;
      }

      id = R.id.play_services_missing_header_top;
      Space playServicesMissingHeaderTop = rootView.findViewById(id);
      if (playServicesMissingHeaderTop == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_container;
      PercentRelativeLayout playServicesMissingIllustratorContainer = rootView.findViewById(id);
      if (playServicesMissingIllustratorContainer == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_icon1;
      ImageView playServicesMissingIllustratorIcon1 = rootView.findViewById(id);
      if (playServicesMissingIllustratorIcon1 == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_icon1_container;
      PercentRelativeLayout playServicesMissingIllustratorIcon1Container = rootView.findViewById(id);
      if (playServicesMissingIllustratorIcon1Container == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_icons;
      PercentRelativeLayout playServicesMissingIllustratorIcons = rootView.findViewById(id);
      if (playServicesMissingIllustratorIcons == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_main_container;
      PercentRelativeLayout playServicesMissingIllustratorMainContainer = rootView.findViewById(id);
      if (playServicesMissingIllustratorMainContainer == null) {
        break missingId;
      }

      id = R.id.play_services_missing_illustrator_main_ico;
      ImageView playServicesMissingIllustratorMainIco = rootView.findViewById(id);
      if (playServicesMissingIllustratorMainIco == null) {
        break missingId;
      }

      return new PlayServicesMissingBinding((PercentRelativeLayout) rootView,
          criticalPermissionsContainer, playServicesMissingBtnSettings,
          playServicesMissingBtnSettingsInfo, playServicesMissingBtnSettingsText,
          playServicesMissingBtnUnderstood, playServicesMissingFooter, playServicesMissingHeader,
          playServicesMissingHeaderContent, playServicesMissingHeaderTitle,
          playServicesMissingHeaderTop, playServicesMissingIllustratorContainer,
          playServicesMissingIllustratorIcon1, playServicesMissingIllustratorIcon1Container,
          playServicesMissingIllustratorIcons, playServicesMissingIllustratorMainContainer,
          playServicesMissingIllustratorMainIco);
    }
    // If the first seven lookups succeed and header_title is absent, id is
    // R.id.play_services_missing_header_title when the break lands here, and getResourceName
    // expands it to the full package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind from ever returning null, matching its @NonNull annotation.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
