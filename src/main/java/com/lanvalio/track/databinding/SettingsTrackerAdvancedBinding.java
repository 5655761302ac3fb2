/*
 * Binds the advanced tracker settings screen to typed fields for its scroll view, its five
 * RelativeLayout entries and its two TextViews; the FrameLayout root also serves as the container.
 * Both inflate overloads lead into bind, which resolves each required view by id in a fixed order
 * and builds the binding only when all eight lookups succeed. The first failed lookup stops the
 * search and turns the saved id into a NullPointerException message, so later ids are never
 * checked. The constructor is private, so every instance comes from bind and holds only non-null
 * references.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

public final class SettingsTrackerAdvancedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedConsoleEntry;

  /**
   * Same object as rootView; it is taken from the root by cast rather than looked up by id, so it
   * is never the cause of a missing-view error.
   */
  @NonNull
  public final FrameLayout settingsTrackerAdvancedContainer;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedDeleteEntry;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedJournalEntry;

  @NonNull
  public final ScrollView settingsTrackerAdvancedScrollview;

  @NonNull
  public final TextView settingsTrackerAdvancedSoftwareText;

  @NonNull
  public final TextView settingsTrackerAdvancedSoftwareVersion;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedUpdateEntry;

  @NonNull
  public final RelativeLayout settingsTrackerAdvancedVersionContainer;

  private SettingsTrackerAdvancedBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout settingsTrackerAdvancedConsoleEntry,
      @NonNull FrameLayout settingsTrackerAdvancedContainer,
      @NonNull RelativeLayout settingsTrackerAdvancedDeleteEntry,
      @NonNull RelativeLayout settingsTrackerAdvancedJournalEntry,
      @NonNull ScrollView settingsTrackerAdvancedScrollview,
      @NonNull TextView settingsTrackerAdvancedSoftwareText,
      @NonNull TextView settingsTrackerAdvancedSoftwareVersion,
      @NonNull RelativeLayout settingsTrackerAdvancedUpdateEntry,
      @NonNull RelativeLayout settingsTrackerAdvancedVersionContainer) {
    this.rootView = rootView;
    this.settingsTrackerAdvancedConsoleEntry = settingsTrackerAdvancedConsoleEntry;
    this.settingsTrackerAdvancedContainer = settingsTrackerAdvancedContainer;
    this.settingsTrackerAdvancedDeleteEntry = settingsTrackerAdvancedDeleteEntry;
    this.settingsTrackerAdvancedJournalEntry = settingsTrackerAdvancedJournalEntry;
    this.settingsTrackerAdvancedScrollview = settingsTrackerAdvancedScrollview;
    this.settingsTrackerAdvancedSoftwareText = settingsTrackerAdvancedSoftwareText;
    this.settingsTrackerAdvancedSoftwareVersion = settingsTrackerAdvancedSoftwareVersion;
    this.settingsTrackerAdvancedUpdateEntry = settingsTrackerAdvancedUpdateEntry;
    this.settingsTrackerAdvancedVersionContainer = settingsTrackerAdvancedVersionContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left detached and gets no layout params from a
   * container.
   */
  @NonNull
  public static SettingsTrackerAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsTrackerAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can produce matching layout params; attachToRoot
    // stays false and attaching happens on the next lines, which need a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_tracker_advanced, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsTrackerAdvancedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup searches rootView and its descendants; a view found with the right id but a
      // different class fails the implicit cast with ClassCastException instead of taking the
      // missing-view path.
      id = R.id.settings_tracker_advanced_console_entry;
      RelativeLayout settingsTrackerAdvancedConsoleEntry = rootView.findViewById(id);
      if (settingsTrackerAdvancedConsoleEntry == null) {
        break missingId;
      }

      // The root cast comes after the first lookup, so a layout lacking the console entry reports
      // that id even if its root is not a FrameLayout.
      FrameLayout settingsTrackerAdvancedContainer = (FrameLayout) rootView;

      id = R.id.settings_tracker_advanced_delete_entry;
      RelativeLayout settingsTrackerAdvancedDeleteEntry = rootView.findViewById(id);
      if (settingsTrackerAdvancedDeleteEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_journal_entry;
      RelativeLayout settingsTrackerAdvancedJournalEntry = rootView.findViewById(id);
      if (settingsTrackerAdvancedJournalEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_scrollview;
      ScrollView settingsTrackerAdvancedScrollview = rootView.findViewById(id);
      if (settingsTrackerAdvancedScrollview == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_software_text;
      TextView settingsTrackerAdvancedSoftwareText = rootView.findViewById(id);
      if (settingsTrackerAdvancedSoftwareText == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_software_version;
      TextView settingsTrackerAdvancedSoftwareVersion = rootView.findViewById(id);
      if (settingsTrackerAdvancedSoftwareVersion == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_update_entry;
      RelativeLayout settingsTrackerAdvancedUpdateEntry = rootView.findViewById(id);
      if (settingsTrackerAdvancedUpdateEntry == null) {
        break missingId;
      }

      id = R.id.settings_tracker_advanced_version_container;
      RelativeLayout settingsTrackerAdvancedVersionContainer = rootView.findViewById(id);
      if (settingsTrackerAdvancedVersionContainer == null) {
        break missingId;
      }

      return new SettingsTrackerAdvancedBinding((FrameLayout) rootView,
          settingsTrackerAdvancedConsoleEntry, settingsTrackerAdvancedContainer,
          settingsTrackerAdvancedDeleteEntry, settingsTrackerAdvancedJournalEntry,
          settingsTrackerAdvancedScrollview, settingsTrackerAdvancedSoftwareText,
          settingsTrackerAdvancedSoftwareVersion, settingsTrackerAdvancedUpdateEntry,
          settingsTrackerAdvancedVersionContainer);
    }
    // id still holds the last value assigned before the break; for example, a layout without the
    // update entry passes six lookups and fails here with the update entry's resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
