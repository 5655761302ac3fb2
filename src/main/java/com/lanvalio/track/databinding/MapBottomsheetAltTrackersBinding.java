/*
 * Binds the tracker bottom-sheet layout to typed view references, so callers reach its header,
 * tracker list and the online, offline and update summary views without repeated lookups. Both
 * inflate methods end in bind, and bind can also be called directly with an already inflated root.
 * bind resolves each view by ID in a fixed order and passes them to the private constructor, so a
 * binding exists only if every required view was found. The resulting object holds only final
 * references and keeps no other state.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * Every public field is final and set once by the constructor. bind reaches the constructor only
 * after every lookup returned a view, so no field of a built binding is null.
 */
public final class MapBottomsheetAltTrackersBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. It is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PercentRelativeLayout mapBottomsheetAltHeaderClose;

  @NonNull
  public final RelativeLayout mapBottomsheetAltHeaderToolbarContainer;

  @NonNull
  public final TextView mapBottomsheetAltTitle;

  /**
   * Refers to the same object as rootView, because bind assigns the root itself here instead of
   * looking it up by ID. Any change made through one is seen through the other.
   */
  @NonNull
  public final ConstraintLayout mapBottomsheetAltTrackersContainer;

  @NonNull
  public final RecyclerView mapBottomsheetAltTrackersList;

  @NonNull
  public final ConstraintLayout mapBottomsheetAltTrackersSummary;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryOffline;

  @NonNull
  public final View mapBottomsheetAltTrackersSummaryOfflineDivider;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryOfflineLegend;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryOnline;

  @NonNull
  public final ConstraintLayout mapBottomsheetAltTrackersSummaryOnlineContainer;

  @NonNull
  public final View mapBottomsheetAltTrackersSummaryOnlineDivider;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryOnlineLegend;

  @NonNull
  public final ConstraintLayout mapBottomsheetAltTrackersSummaryUpdateContainer;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryUpdatePercent;

  @NonNull
  public final TextView mapBottomsheetAltTrackersSummaryUpdatePercentLegend;

  /**
   * The binding only exposes this bar and sets no progress value on it. Callers own its range and
   * progress.
   */
  @NonNull
  public final ProgressBar mapBottomsheetAltTrackersSummaryUpdatePercentProgress;

  /**
   * Private so that instances come only from bind. The parameters are positional and several share
   * a type (TextView, ConstraintLayout, View), so the call in bind must keep exactly this order or
   * views are silently swapped without any error.
   */
  private MapBottomsheetAltTrackersBinding(@NonNull ConstraintLayout rootView,
      @NonNull PercentRelativeLayout mapBottomsheetAltHeaderClose,
      @NonNull RelativeLayout mapBottomsheetAltHeaderToolbarContainer,
      @NonNull TextView mapBottomsheetAltTitle,
      @NonNull ConstraintLayout mapBottomsheetAltTrackersContainer,
      @NonNull RecyclerView mapBottomsheetAltTrackersList,
      @NonNull ConstraintLayout mapBottomsheetAltTrackersSummary,
      @NonNull TextView mapBottomsheetAltTrackersSummaryOffline,
      @NonNull View mapBottomsheetAltTrackersSummaryOfflineDivider,
      @NonNull TextView mapBottomsheetAltTrackersSummaryOfflineLegend,
      @NonNull TextView mapBottomsheetAltTrackersSummaryOnline,
      @NonNull ConstraintLayout mapBottomsheetAltTrackersSummaryOnlineContainer,
      @NonNull View mapBottomsheetAltTrackersSummaryOnlineDivider,
      @NonNull TextView mapBottomsheetAltTrackersSummaryOnlineLegend,
      @NonNull ConstraintLayout mapBottomsheetAltTrackersSummaryUpdateContainer,
      @NonNull TextView mapBottomsheetAltTrackersSummaryUpdatePercent,
      @NonNull TextView mapBottomsheetAltTrackersSummaryUpdatePercentLegend,
      @NonNull ProgressBar mapBottomsheetAltTrackersSummaryUpdatePercentProgress) {
    this.rootView = rootView;
    this.mapBottomsheetAltHeaderClose = mapBottomsheetAltHeaderClose;
    this.mapBottomsheetAltHeaderToolbarContainer = mapBottomsheetAltHeaderToolbarContainer;
    this.mapBottomsheetAltTitle = mapBottomsheetAltTitle;
    this.mapBottomsheetAltTrackersContainer = mapBottomsheetAltTrackersContainer;
    this.mapBottomsheetAltTrackersList = mapBottomsheetAltTrackersList;
    this.mapBottomsheetAltTrackersSummary = mapBottomsheetAltTrackersSummary;
    this.mapBottomsheetAltTrackersSummaryOffline = mapBottomsheetAltTrackersSummaryOffline;
    this.mapBottomsheetAltTrackersSummaryOfflineDivider = mapBottomsheetAltTrackersSummaryOfflineDivider;
    this.mapBottomsheetAltTrackersSummaryOfflineLegend = mapBottomsheetAltTrackersSummaryOfflineLegend;
    this.mapBottomsheetAltTrackersSummaryOnline = mapBottomsheetAltTrackersSummaryOnline;
    this.mapBottomsheetAltTrackersSummaryOnlineContainer = mapBottomsheetAltTrackersSummaryOnlineContainer;
    this.mapBottomsheetAltTrackersSummaryOnlineDivider = mapBottomsheetAltTrackersSummaryOnlineDivider;
    this.mapBottomsheetAltTrackersSummaryOnlineLegend = mapBottomsheetAltTrackersSummaryOnlineLegend;
    this.mapBottomsheetAltTrackersSummaryUpdateContainer = mapBottomsheetAltTrackersSummaryUpdateContainer;
    this.mapBottomsheetAltTrackersSummaryUpdatePercent = mapBottomsheetAltTrackersSummaryUpdatePercent;
    this.mapBottomsheetAltTrackersSummaryUpdatePercentLegend = mapBottomsheetAltTrackersSummaryUpdatePercentLegend;
    this.mapBottomsheetAltTrackersSummaryUpdatePercentProgress = mapBottomsheetAltTrackersSummaryUpdatePercentProgress;
  }

  /**
   * Required by ViewBinding. This is the view a caller adds to a container when it inflated
   * without attaching.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root therefore gets no layout params from a
   * parent, and the caller must add it to a container itself.
   */
  @NonNull
  public static MapBottomsheetAltTrackersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced directly for
   * addView.
   */
  @NonNull
  public static MapBottomsheetAltTrackersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build fitting layout params for the root, but
    // attachToRoot is always false. Attaching inside inflate would return the parent rather than
    // the layout root. Doing the attach with addView below means bind always receives the layout
    // root.
    View root = inflater.inflate(R.layout.map_bottomsheet_alt_trackers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A view may sit at any depth under rootView, because findViewById searches the root and all its
   * descendants. If an ID occurs more than once, the first match found is bound.
   */
  @NonNull
  public static MapBottomsheetAltTrackersBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // The labeled block is the single exit for failures. Every successful path returns inside it,
    // so reaching the code after the block means a lookup came back null.
    missingId: {
      id = R.id.map_bottomsheet_alt_header_close;
      PercentRelativeLayout mapBottomsheetAltHeaderClose = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderClose == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_header_toolbar_container;
      RelativeLayout mapBottomsheetAltHeaderToolbarContainer = rootView.findViewById(id);
      if (mapBottomsheetAltHeaderToolbarContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_title;
      TextView mapBottomsheetAltTitle = rootView.findViewById(id);
      if (mapBottomsheetAltTitle == null) {
        break missingId;
      }

      // No ID is recorded for this view, since it is the root itself. If rootView is not a
      // ConstraintLayout, this cast throws ClassCastException instead of the missing-view error,
      // and only after the header close, toolbar container and title lookups have already passed.
      ConstraintLayout mapBottomsheetAltTrackersContainer = (ConstraintLayout) rootView;

      id = R.id.map_bottomsheet_alt_trackers_list;
      RecyclerView mapBottomsheetAltTrackersList = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersList == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary;
      ConstraintLayout mapBottomsheetAltTrackersSummary = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummary == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_offline;
      TextView mapBottomsheetAltTrackersSummaryOffline = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOffline == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_offline_divider;
      View mapBottomsheetAltTrackersSummaryOfflineDivider = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOfflineDivider == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_offline_legend;
      TextView mapBottomsheetAltTrackersSummaryOfflineLegend = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOfflineLegend == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_online;
      TextView mapBottomsheetAltTrackersSummaryOnline = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOnline == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_online_container;
      ConstraintLayout mapBottomsheetAltTrackersSummaryOnlineContainer = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOnlineContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_online_divider;
      View mapBottomsheetAltTrackersSummaryOnlineDivider = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOnlineDivider == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_online_legend;
      TextView mapBottomsheetAltTrackersSummaryOnlineLegend = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryOnlineLegend == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_update_container;
      ConstraintLayout mapBottomsheetAltTrackersSummaryUpdateContainer = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryUpdateContainer == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_update_percent;
      TextView mapBottomsheetAltTrackersSummaryUpdatePercent = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryUpdatePercent == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_update_percent_legend;
      TextView mapBottomsheetAltTrackersSummaryUpdatePercentLegend = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryUpdatePercentLegend == null) {
        break missingId;
      }

      id = R.id.map_bottomsheet_alt_trackers_summary_update_percent_progress;
      ProgressBar mapBottomsheetAltTrackersSummaryUpdatePercentProgress = rootView.findViewById(id);
      if (mapBottomsheetAltTrackersSummaryUpdatePercentProgress == null) {
        break missingId;
      }

      // The root is cast again for the rootView field. The arguments follow the constructor's
      // parameter order one for one.
      return new MapBottomsheetAltTrackersBinding((ConstraintLayout) rootView,
          mapBottomsheetAltHeaderClose, mapBottomsheetAltHeaderToolbarContainer,
          mapBottomsheetAltTitle, mapBottomsheetAltTrackersContainer, mapBottomsheetAltTrackersList,
          mapBottomsheetAltTrackersSummary, mapBottomsheetAltTrackersSummaryOffline,
          mapBottomsheetAltTrackersSummaryOfflineDivider,
          mapBottomsheetAltTrackersSummaryOfflineLegend, mapBottomsheetAltTrackersSummaryOnline,
          mapBottomsheetAltTrackersSummaryOnlineContainer,
          mapBottomsheetAltTrackersSummaryOnlineDivider,
          mapBottomsheetAltTrackersSummaryOnlineLegend,
          mapBottomsheetAltTrackersSummaryUpdateContainer,
          mapBottomsheetAltTrackersSummaryUpdatePercent,
          mapBottomsheetAltTrackersSummaryUpdatePercentLegend,
          mapBottomsheetAltTrackersSummaryUpdatePercentProgress);
    }
    // Reached only through a break, with id still holding the first ID not found. Example: if the
    // header close and toolbar container are found but the title is not, the third break leaves id
    // at R.id.map_bottomsheet_alt_title. Its resource name, in the form package:id/entry, goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never receive a
    // partly filled binding. Nothing here catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
