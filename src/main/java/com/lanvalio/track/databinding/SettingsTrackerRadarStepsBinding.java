/*
 * Binds the settings_tracker_radar_steps layout, whose root is the app's
 * UISettingsTrackerRadarInitializer view, to a binding holding that root and the ManagedViewPager
 * inside it. Both inflate methods end in bind, which checks the one looked-up child and throws
 * with its resource name when it is absent.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.ManagedViewPager;
import com.lanvalio.track.view.UISettingsTrackerRadarInitializer;

public final class SettingsTrackerRadarStepsBinding implements ViewBinding {
  @NonNull
  private final UISettingsTrackerRadarInitializer rootView;

  /**
   * The same object as rootView, taken by casting the root instead of by an ID lookup.
   */
  @NonNull
  public final UISettingsTrackerRadarInitializer settingsTrackerRadarStepsContainer;

  @NonNull
  public final ManagedViewPager settingsTrackerRadarStepsViewpager;

  private SettingsTrackerRadarStepsBinding(@NonNull UISettingsTrackerRadarInitializer rootView,
      @NonNull UISettingsTrackerRadarInitializer settingsTrackerRadarStepsContainer,
      @NonNull ManagedViewPager settingsTrackerRadarStepsViewpager) {
    this.rootView = rootView;
    this.settingsTrackerRadarStepsContainer = settingsTrackerRadarStepsContainer;
    this.settingsTrackerRadarStepsViewpager = settingsTrackerRadarStepsViewpager;
  }

  @Override
  @NonNull
  public UISettingsTrackerRadarInitializer getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsTrackerRadarStepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; the root is added to parent afterwards only when attachToParent is
   * true, which then needs a non-null parent.
   */
  @NonNull
  public static SettingsTrackerRadarStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_tracker_radar_steps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerRadarStepsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another class throws ClassCastException
      // here, before id is assigned.
      UISettingsTrackerRadarInitializer settingsTrackerRadarStepsContainer = (UISettingsTrackerRadarInitializer) rootView;

      id = R.id.settings_tracker_radar_steps_viewpager;
      ManagedViewPager settingsTrackerRadarStepsViewpager = rootView.findViewById(id);
      if (settingsTrackerRadarStepsViewpager == null) {
        break missingId;
      }

      return new SettingsTrackerRadarStepsBinding((UISettingsTrackerRadarInitializer) rootView,
          settingsTrackerRadarStepsContainer, settingsTrackerRadarStepsViewpager);
    }
    // Reached only when the view pager is absent, since that is the block's one break, so this
    // always names settings_tracker_radar_steps_viewpager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
