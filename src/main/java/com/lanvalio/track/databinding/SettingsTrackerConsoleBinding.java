/*
 * Wraps the settings_tracker_console layout in a holder whose public fields give typed access to
 * its text view, location-permission view, scroll view, divider and two toolbar images. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks up each required
 * child by ID and either builds the holder or throws, naming the first ID it could not find. The
 * CoordinatorLayout root is stored twice: privately for getRoot and publicly as the container
 * field.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.appkit.view.LocationPermission;
import com.lanvalio.track.R;

public final class SettingsTrackerConsoleBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind passes the same cast object here and to
   * settingsTrackerConsoleContainer, so the two always refer to one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView settingsTrackerConsole;

  /**
   * Not found by ID: bind assigns the root view itself here.
   */
  @NonNull
  public final CoordinatorLayout settingsTrackerConsoleContainer;

  @NonNull
  public final LocationPermission settingsTrackerConsoleLocationPermission;

  @NonNull
  public final ScrollView settingsTrackerConsoleScrollview;

  @NonNull
  public final View settingsTrackerConsoleToolbarDivider;

  @NonNull
  public final ImageView settingsTrackerConsoleToolbarSend;

  @NonNull
  public final ImageView settingsTrackerConsoleToolbarStatusAvatar;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   */
  private SettingsTrackerConsoleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView settingsTrackerConsole,
      @NonNull CoordinatorLayout settingsTrackerConsoleContainer,
      @NonNull LocationPermission settingsTrackerConsoleLocationPermission,
      @NonNull ScrollView settingsTrackerConsoleScrollview,
      @NonNull View settingsTrackerConsoleToolbarDivider,
      @NonNull ImageView settingsTrackerConsoleToolbarSend,
      @NonNull ImageView settingsTrackerConsoleToolbarStatusAvatar) {
    this.rootView = rootView;
    this.settingsTrackerConsole = settingsTrackerConsole;
    this.settingsTrackerConsoleContainer = settingsTrackerConsoleContainer;
    this.settingsTrackerConsoleLocationPermission = settingsTrackerConsoleLocationPermission;
    this.settingsTrackerConsoleScrollview = settingsTrackerConsoleScrollview;
    this.settingsTrackerConsoleToolbarDivider = settingsTrackerConsoleToolbarDivider;
    this.settingsTrackerConsoleToolbarSend = settingsTrackerConsoleToolbarSend;
    this.settingsTrackerConsoleToolbarStatusAvatar = settingsTrackerConsoleToolbarStatusAvatar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the explicit addView below, which runs only when attachToParent is true. With
    // attachToParent true and a null parent, parent.addView throws NullPointerException.
    View root = inflater.inflate(R.layout.settings_tracker_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerConsoleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves id
    // holding the missing view's ID. Checks run in the order written, so when several views are
    // absent, only the earliest one is reported.
    missingId: {
      id = R.id.settings_tracker_console;
      TextView settingsTrackerConsole = rootView.findViewById(id);
      if (settingsTrackerConsole == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a CoordinatorLayout fails here
      // with ClassCastException, after the first lookup has passed, instead of reaching the
      // missing-view exception.
      CoordinatorLayout settingsTrackerConsoleContainer = (CoordinatorLayout) rootView;

      id = R.id.settings_tracker_console_location_permission;
      LocationPermission settingsTrackerConsoleLocationPermission = rootView.findViewById(id);
      if (settingsTrackerConsoleLocationPermission == null) {
        break missingId;
      }

      id = R.id.settings_tracker_console_scrollview;
      ScrollView settingsTrackerConsoleScrollview = rootView.findViewById(id);
      if (settingsTrackerConsoleScrollview == null) {
        break missingId;
      }

      id = R.id.settings_tracker_console_toolbar_divider;
      View settingsTrackerConsoleToolbarDivider = rootView.findViewById(id);
      if (settingsTrackerConsoleToolbarDivider == null) {
        break missingId;
      }

      id = R.id.settings_tracker_console_toolbar_send;
      ImageView settingsTrackerConsoleToolbarSend = rootView.findViewById(id);
      if (settingsTrackerConsoleToolbarSend == null) {
        break missingId;
      }

      id = R.id.settings_tracker_console_toolbar_status_avatar;
      ImageView settingsTrackerConsoleToolbarStatusAvatar = rootView.findViewById(id);
      if (settingsTrackerConsoleToolbarStatusAvatar == null) {
        break missingId;
      }

      // This is reached only when all six lookups returned non-null views.
      return new SettingsTrackerConsoleBinding((CoordinatorLayout) rootView,
          settingsTrackerConsole, settingsTrackerConsoleContainer,
          settingsTrackerConsoleLocationPermission, settingsTrackerConsoleScrollview,
          settingsTrackerConsoleToolbarDivider, settingsTrackerConsoleToolbarSend,
          settingsTrackerConsoleToolbarStatusAvatar);
    }
    // getResourceName turns the numeric ID into its package:type/entry name. For example, an
    // absent scroll view gives a message ending in id/settings_tracker_console_scrollview. The
    // exception is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
