/*
 * Binds the chart marker layout, a RelativeLayout with a date text and a value text, to typed
 * fields. inflate creates the views and bind resolves both texts by id in that order, casting the
 * root to RelativeLayout only when both are found. A missing id ends in a NullPointerException
 * whose message carries that id's resource name.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;

/**
 * A Binding of the layout {@link com.lanvalio.track.R.layout#tracker_activity_graph_chart_marker}
 */
public final class TrackerActivityGraphChartMarkerBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to RelativeLayout.
   */
  @NonNull private final RelativeLayout rootView;

  /**
   * The View with the ID : {@link com.lanvalio.track.R.id#tracker_activity_graph_chart_marker_date}
   */
  @NonNull public final TextView trackerActivityGraphChartMarkerDate;

  /**
   * The View with the ID :
   * {@link com.lanvalio.track.R.id#tracker_activity_graph_chart_marker_value}
   */
  @NonNull public final TextView trackerActivityGraphChartMarkerValue;

  private TrackerActivityGraphChartMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView trackerActivityGraphChartMarkerDate,
      @NonNull TextView trackerActivityGraphChartMarkerValue) {
    this.rootView = rootView;
    this.trackerActivityGraphChartMarkerDate = trackerActivityGraphChartMarkerDate;
    this.trackerActivityGraphChartMarkerValue = trackerActivityGraphChartMarkerValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackerActivityGraphChartMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackerActivityGraphChartMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the marker's own root is returned; parent only supplies layout
    // params and is required when attachToParent is true.
    View root = inflater.inflate(R.layout.tracker_activity_graph_chart_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackerActivityGraphChartMarkerBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the id that returned null.
    missingId: {
      id = R.id.tracker_activity_graph_chart_marker_date;
      TextView trackerActivityGraphChartMarkerDate = rootView.findViewById(id);
      if (trackerActivityGraphChartMarkerDate == null) {
        break missingId;
      }

      id = R.id.tracker_activity_graph_chart_marker_value;
      TextView trackerActivityGraphChartMarkerValue = rootView.findViewById(id);
      if (trackerActivityGraphChartMarkerValue == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, checked only after both
      // texts were found.
      return new TrackerActivityGraphChartMarkerBinding((RelativeLayout) rootView,
          trackerActivityGraphChartMarkerDate, trackerActivityGraphChartMarkerValue);
    }
    // If the date text is present but the value text is not, id equals
    // R.id.tracker_activity_graph_chart_marker_value, and its full resource name follows "Missing
    // required view with ID: " in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
