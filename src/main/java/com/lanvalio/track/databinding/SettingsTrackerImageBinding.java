/*
 * Binds settings_tracker_image, a ConstraintLayout tree of avatar, header, toolbox and
 * image-collection views plus several Space views, exposing each as a typed public field. The
 * inflate overloads create the tree and pass its root to bind. bind resolves sixteen children by
 * ID and takes the root itself as settingsTrackerImageContainer before building the holder. The
 * first absent ID ends binding with an exception that names it.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerImageBinding implements ViewBinding {
  /**
   * Same object as settingsTrackerImageContainer; bind passes the one cast root to both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * Space views are required like any other, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Space avatarBottom;

  @NonNull
  public final ConstraintLayout avatarContainer;

  @NonNull
  public final Space avatarTop;

  /**
   * Typed as ConstraintLayout, like closeBtn and galleryBtn. The layout must use a
   * ConstraintLayout under this ID, or the assignment from findViewById in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout cameraBtn;

  @NonNull
  public final ConstraintLayout closeBtn;

  @NonNull
  public final ConstraintLayout galleryBtn;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final Space headerTop;

  /**
   * The list view sits apart from imageCollectionContainer. Both IDs are looked up separately, and
   * bind fails if either is absent.
   */
  @NonNull
  public final RecyclerView imageCollection;

  @NonNull
  public final FrameLayout imageCollectionContainer;

  /**
   * Not found by ID: bind casts the root view and stores it here.
   */
  @NonNull
  public final ConstraintLayout settingsTrackerImageContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final Space toolboxBottom;

  @NonNull
  public final ConstraintLayout toolboxContainer;

  @NonNull
  public final Space toolboxEndSpace;

  @NonNull
  public final Space toolboxStartSpace;

  /**
   * Private, so holders come only from bind, after all sixteen lookups have returned non-null
   * views.
   */
  private SettingsTrackerImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull Space avatarBottom, @NonNull ConstraintLayout avatarContainer,
      @NonNull Space avatarTop, @NonNull ConstraintLayout cameraBtn,
      @NonNull ConstraintLayout closeBtn, @NonNull ConstraintLayout galleryBtn,
      @NonNull ConstraintLayout headerContainer, @NonNull Space headerTop,
      @NonNull RecyclerView imageCollection, @NonNull FrameLayout imageCollectionContainer,
      @NonNull ConstraintLayout settingsTrackerImageContainer, @NonNull TextView title,
      @NonNull Space toolboxBottom, @NonNull ConstraintLayout toolboxContainer,
      @NonNull Space toolboxEndSpace, @NonNull Space toolboxStartSpace) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarBottom = avatarBottom;
    this.avatarContainer = avatarContainer;
    this.avatarTop = avatarTop;
    this.cameraBtn = cameraBtn;
    this.closeBtn = closeBtn;
    this.galleryBtn = galleryBtn;
    this.headerContainer = headerContainer;
    this.headerTop = headerTop;
    this.imageCollection = imageCollection;
    this.imageCollectionContainer = imageCollectionContainer;
    this.settingsTrackerImageContainer = settingsTrackerImageContainer;
    this.title = title;
    this.toolboxBottom = toolboxBottom;
    this.toolboxContainer = toolboxContainer;
    this.toolboxEndSpace = toolboxEndSpace;
    this.toolboxStartSpace = toolboxStartSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching. The caller must add getRoot() somewhere
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.settings_tracker_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its ID into id first, so a break leaves id naming the missing view.
    // Checks run in alphabetical ID order, so if both avatarTop and title are absent, avatarTop is
    // reported because it comes first.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatarBottom;
      Space avatarBottom = rootView.findViewById(id);
      if (avatarBottom == null) {
        break missingId;
      }

      id = R.id.avatarContainer;
      ConstraintLayout avatarContainer = rootView.findViewById(id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.avatarTop;
      Space avatarTop = rootView.findViewById(id);
      if (avatarTop == null) {
        break missingId;
      }

      id = R.id.cameraBtn;
      ConstraintLayout cameraBtn = rootView.findViewById(id);
      if (cameraBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ConstraintLayout closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.galleryBtn;
      ConstraintLayout galleryBtn = rootView.findViewById(id);
      if (galleryBtn == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      ConstraintLayout headerContainer = rootView.findViewById(id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.headerTop;
      Space headerTop = rootView.findViewById(id);
      if (headerTop == null) {
        break missingId;
      }

      id = R.id.imageCollection;
      RecyclerView imageCollection = rootView.findViewById(id);
      if (imageCollection == null) {
        break missingId;
      }

      id = R.id.imageCollectionContainer;
      FrameLayout imageCollectionContainer = rootView.findViewById(id);
      if (imageCollectionContainer == null) {
        break missingId;
      }

      // This cast sits between the lookups. A root that is not a ConstraintLayout therefore throws
      // ClassCastException only after the first eleven lookups have passed, and a missing view
      // among those eleven is reported first.
      ConstraintLayout settingsTrackerImageContainer = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolboxBottom;
      Space toolboxBottom = rootView.findViewById(id);
      if (toolboxBottom == null) {
        break missingId;
      }

      id = R.id.toolboxContainer;
      ConstraintLayout toolboxContainer = rootView.findViewById(id);
      if (toolboxContainer == null) {
        break missingId;
      }

      id = R.id.toolboxEndSpace;
      Space toolboxEndSpace = rootView.findViewById(id);
      if (toolboxEndSpace == null) {
        break missingId;
      }

      id = R.id.toolboxStartSpace;
      Space toolboxStartSpace = rootView.findViewById(id);
      if (toolboxStartSpace == null) {
        break missingId;
      }

      // rootView and settingsTrackerImageContainer receive the same cast object.
      return new SettingsTrackerImageBinding((ConstraintLayout) rootView, avatar, avatarBottom,
          avatarContainer, avatarTop, cameraBtn, closeBtn, galleryBtn, headerContainer, headerTop,
          imageCollection, imageCollectionContainer, settingsTrackerImageContainer, title,
          toolboxBottom, toolboxContainer, toolboxEndSpace, toolboxStartSpace);
    }
    // The message names the missing ID's resource, e.g. ending in id/toolboxStartSpace when that
    // is the only absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
