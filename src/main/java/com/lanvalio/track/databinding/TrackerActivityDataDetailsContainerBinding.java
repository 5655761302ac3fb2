/*
 * Holds direct references to the child views of one details layout, which has three parallel
 * sections: active, distance and sleep. Callers either call inflate, which inflates the layout and
 * passes its root to bind, or call bind on a view that is already inflated. bind finds each view
 * by id in a fixed order. It then either builds a fully populated instance through the private
 * constructor or throws an exception naming the first id it could not find. Once built, an
 * instance never changes, because every field is final and is set exactly once in the constructor.
 */
package com.lanvalio.track.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvalio.track.R;
import com.lanvalio.track.view.TrackerActivityBarChart;

/**
 * Implements ViewBinding, so generic code can reach the top view through getRoot. None of the
 * public fields is ever null, because bind refuses to construct an instance while any view is
 * missing.
 */
public final class TrackerActivityDataDetailsContainerBinding implements ViewBinding {
  /**
   * Top of the hierarchy returned by getRoot. bind passes the same view object here and to
   * trackerActivityDataDetailsContainer, so the two fields always hold the identical reference.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is the same
   * LinearLayout as rootView and cannot be missing.
   */
  @NonNull
  public final LinearLayout trackerActivityDataDetailsContainer;

  /**
   * Start of the active group. This field and the next sixteen each map one id with the active
   * prefix, seventeen in all. The distance group repeats the same seventeen, and the sleep group
   * repeats them without the two total legend views.
   */
  @NonNull
  public final ImageView trackerActivitySectionActiveAvatar;

  @NonNull
  public final RelativeLayout trackerActivitySectionActiveAvatarContainer;

  /**
   * Outer container for the active section. Every view is found anywhere below the root, so bind
   * does not require this container to be the direct parent of the other active fields.
   */
  @NonNull
  public final RelativeLayout trackerActivitySectionActiveContainer;

  @NonNull
  public final FrameLayout trackerActivitySectionActiveDataContainer;

  /**
   * The only view type in this binding that comes from the app's own view package; all the others
   * are platform or androidx classes.
   */
  @NonNull
  public final TrackerActivityBarChart trackerActivitySectionActiveGraphChart;

  @NonNull
  public final RelativeLayout trackerActivitySectionActiveGraphChartContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionActiveGraphContainer;

  /**
   * PercentRelativeLayout comes from the androidx percentlayout library, so that library must stay
   * a dependency for both inflating the layout and compiling this field.
   */
  @NonNull
  public final PercentRelativeLayout trackerActivitySectionActiveGraphFooterContainer;

  /**
   * Label half of the mean legend pair; its value counterpart is the next field, and both must be
   * present for bind to succeed.
   */
  @NonNull
  public final TextView trackerActivitySectionActiveGraphLegendMean;

  @NonNull
  public final TextView trackerActivitySectionActiveGraphLegendMeanValue;

  @NonNull
  public final TextView trackerActivitySectionActiveGraphLegendTotal;

  /**
   * Together with the total label above, the total legend exists only in the active and distance
   * groups; the sleep group has no equivalent fields.
   */
  @NonNull
  public final TextView trackerActivitySectionActiveGraphLegendTotalValue;

  /**
   * The binding sets no visibility or content on this or any other view. Whatever shows, hides or
   * fills it does so through this reference.
   */
  @NonNull
  public final RelativeLayout trackerActivitySectionActiveNodataContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionActiveSummaryContainer;

  @NonNull
  public final TextView trackerActivitySectionActiveSummarySubtitle;

  /**
   * The summary value and the summary subtitle are separate TextViews, so the text for each must
   * be set through its own field.
   */
  @NonNull
  public final TextView trackerActivitySectionActiveSummaryValue;

  @NonNull
  public final TextView trackerActivitySectionActiveTitle;

  /**
   * First field of the distance group, which mirrors the active group field for field, with the
   * same view type at each position.
   */
  @NonNull
  public final ImageView trackerActivitySectionDistanceAvatar;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceAvatarContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceContainer;

  @NonNull
  public final FrameLayout trackerActivitySectionDistanceDataContainer;

  @NonNull
  public final TrackerActivityBarChart trackerActivitySectionDistanceGraphChart;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceGraphChartContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceGraphContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivitySectionDistanceGraphFooterContainer;

  @NonNull
  public final TextView trackerActivitySectionDistanceGraphLegendMean;

  @NonNull
  public final TextView trackerActivitySectionDistanceGraphLegendMeanValue;

  @NonNull
  public final TextView trackerActivitySectionDistanceGraphLegendTotal;

  @NonNull
  public final TextView trackerActivitySectionDistanceGraphLegendTotalValue;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceNodataContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionDistanceSummaryContainer;

  @NonNull
  public final TextView trackerActivitySectionDistanceSummarySubtitle;

  @NonNull
  public final TextView trackerActivitySectionDistanceSummaryValue;

  @NonNull
  public final TextView trackerActivitySectionDistanceTitle;

  /**
   * First field of the sleep group, which has fifteen fields instead of seventeen because it has
   * no total legend label or value.
   */
  @NonNull
  public final ImageView trackerActivitySectionSleepAvatar;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepAvatarContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepContainer;

  @NonNull
  public final FrameLayout trackerActivitySectionSleepDataContainer;

  @NonNull
  public final TrackerActivityBarChart trackerActivitySectionSleepGraphChart;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepGraphChartContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepGraphContainer;

  @NonNull
  public final PercentRelativeLayout trackerActivitySectionSleepGraphFooterContainer;

  @NonNull
  public final TextView trackerActivitySectionSleepGraphLegendMean;

  /**
   * Last legend field for sleep. Code that treats the three sections alike and expects a total
   * legend view must handle sleep separately, since no such field or lookup exists for it.
   */
  @NonNull
  public final TextView trackerActivitySectionSleepGraphLegendMeanValue;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepNodataContainer;

  @NonNull
  public final RelativeLayout trackerActivitySectionSleepSummaryContainer;

  @NonNull
  public final TextView trackerActivitySectionSleepSummarySubtitle;

  @NonNull
  public final TextView trackerActivitySectionSleepSummaryValue;

  @NonNull
  public final TextView trackerActivitySectionSleepTitle;

  /**
   * Private, so an instance can only come from bind, which passes only non-null views found in the
   * same hierarchy. The constructor checks nothing and stores each reference as given. The
   * argument order in bind must match this parameter list exactly: many adjacent parameters share
   * a type, so a swap would still compile and silently bind the wrong view to a field.
   */
  private TrackerActivityDataDetailsContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout trackerActivityDataDetailsContainer,
      @NonNull ImageView trackerActivitySectionActiveAvatar,
      @NonNull RelativeLayout trackerActivitySectionActiveAvatarContainer,
      @NonNull RelativeLayout trackerActivitySectionActiveContainer,
      @NonNull FrameLayout trackerActivitySectionActiveDataContainer,
      @NonNull TrackerActivityBarChart trackerActivitySectionActiveGraphChart,
      @NonNull RelativeLayout trackerActivitySectionActiveGraphChartContainer,
      @NonNull RelativeLayout trackerActivitySectionActiveGraphContainer,
      @NonNull PercentRelativeLayout trackerActivitySectionActiveGraphFooterContainer,
      @NonNull TextView trackerActivitySectionActiveGraphLegendMean,
      @NonNull TextView trackerActivitySectionActiveGraphLegendMeanValue,
      @NonNull TextView trackerActivitySectionActiveGraphLegendTotal,
      @NonNull TextView trackerActivitySectionActiveGraphLegendTotalValue,
      @NonNull RelativeLayout trackerActivitySectionActiveNodataContainer,
      @NonNull RelativeLayout trackerActivitySectionActiveSummaryContainer,
      @NonNull TextView trackerActivitySectionActiveSummarySubtitle,
      @NonNull TextView trackerActivitySectionActiveSummaryValue,
      @NonNull TextView trackerActivitySectionActiveTitle,
      @NonNull ImageView trackerActivitySectionDistanceAvatar,
      @NonNull RelativeLayout trackerActivitySectionDistanceAvatarContainer,
      @NonNull RelativeLayout trackerActivitySectionDistanceContainer,
      @NonNull FrameLayout trackerActivitySectionDistanceDataContainer,
      @NonNull TrackerActivityBarChart trackerActivitySectionDistanceGraphChart,
      @NonNull RelativeLayout trackerActivitySectionDistanceGraphChartContainer,
      @NonNull RelativeLayout trackerActivitySectionDistanceGraphContainer,
      @NonNull PercentRelativeLayout trackerActivitySectionDistanceGraphFooterContainer,
      @NonNull TextView trackerActivitySectionDistanceGraphLegendMean,
      @NonNull TextView trackerActivitySectionDistanceGraphLegendMeanValue,
      @NonNull TextView trackerActivitySectionDistanceGraphLegendTotal,
      @NonNull TextView trackerActivitySectionDistanceGraphLegendTotalValue,
      @NonNull RelativeLayout trackerActivitySectionDistanceNodataContainer,
      @NonNull RelativeLayout trackerActivitySectionDistanceSummaryContainer,
      @NonNull TextView trackerActivitySectionDistanceSummarySubtitle,
      @NonNull TextView trackerActivitySectionDistanceSummaryValue,
      @NonNull TextView trackerActivitySectionDistanceTitle,
      @NonNull ImageView trackerActivitySectionSleepAvatar,
      @NonNull RelativeLayout trackerActivitySectionSleepAvatarContainer,
      @NonNull RelativeLayout trackerActivitySectionSleepContainer,
      @NonNull FrameLayout trackerActivitySectionSleepDataContainer,
      @NonNull TrackerActivityBarChart trackerActivitySectionSleepGraphChart,
      @NonNull RelativeLayout trackerActivitySectionSleepGraphChartContainer,
      @NonNull RelativeLayout trackerActivitySectionSleepGraphContainer,
      @NonNull PercentRelativeLayout trackerActivitySectionSleepGraphFooterContainer,
      @NonNull TextView trackerActivitySectionSleepGraphLegendMean,
      @NonNull TextView trackerActivitySectionSleepGraphLegendMeanValue,
      @NonNull RelativeLayout trackerActivitySectionSleepNodataContainer,
      @NonNull RelativeLayout trackerActivitySectionSleepSummaryContainer,
      @NonNull TextView trackerActivitySectionSleepSummarySubtitle,
      @NonNull TextView trackerActivitySectionSleepSummaryValue,
      @NonNull TextView trackerActivitySectionSleepTitle) {
    // Each assignment stores the reference unchanged, with no copy or wrapper. Changes made
    // through a field therefore act on the live view in the hierarchy.
    this.rootView = rootView;
    this.trackerActivityDataDetailsContainer = trackerActivityDataDetailsContainer;
    this.trackerActivitySectionActiveAvatar = trackerActivitySectionActiveAvatar;
    this.trackerActivitySectionActiveAvatarContainer = trackerActivitySectionActiveAvatarContainer;
    this.trackerActivitySectionActiveContainer = trackerActivitySectionActiveContainer;
    this.trackerActivitySectionActiveDataContainer = trackerActivitySectionActiveDataContainer;
    this.trackerActivitySectionActiveGraphChart = trackerActivitySectionActiveGraphChart;
    this.trackerActivitySectionActiveGraphChartContainer = trackerActivitySectionActiveGraphChartContainer;
    this.trackerActivitySectionActiveGraphContainer = trackerActivitySectionActiveGraphContainer;
    this.trackerActivitySectionActiveGraphFooterContainer = trackerActivitySectionActiveGraphFooterContainer;
    this.trackerActivitySectionActiveGraphLegendMean = trackerActivitySectionActiveGraphLegendMean;
    this.trackerActivitySectionActiveGraphLegendMeanValue = trackerActivitySectionActiveGraphLegendMeanValue;
    this.trackerActivitySectionActiveGraphLegendTotal = trackerActivitySectionActiveGraphLegendTotal;
    this.trackerActivitySectionActiveGraphLegendTotalValue = trackerActivitySectionActiveGraphLegendTotalValue;
    this.trackerActivitySectionActiveNodataContainer = trackerActivitySectionActiveNodataContainer;
    this.trackerActivitySectionActiveSummaryContainer = trackerActivitySectionActiveSummaryContainer;
    this.trackerActivitySectionActiveSummarySubtitle = trackerActivitySectionActiveSummarySubtitle;
    this.trackerActivitySectionActiveSummaryValue = trackerActivitySectionActiveSummaryValue;
    this.trackerActivitySectionActiveTitle = trackerActivitySectionActiveTitle;
    this.trackerActivitySectionDistanceAvatar = trackerActivitySectionDistanceAvatar;
    this.trackerActivitySectionDistanceAvatarContainer = trackerActivitySectionDistanceAvatarContainer;
    this.trackerActivitySectionDistanceContainer = trackerActivitySectionDistanceContainer;
    this.trackerActivitySectionDistanceDataContainer = trackerActivitySectionDistanceDataContainer;
    this.trackerActivitySectionDistanceGraphChart = trackerActivitySectionDistanceGraphChart;
    this.trackerActivitySectionDistanceGraphChartContainer = trackerActivitySectionDistanceGraphChartContainer;
    this.trackerActivitySectionDistanceGraphContainer = trackerActivitySectionDistanceGraphContainer;
    this.trackerActivitySectionDistanceGraphFooterContainer = trackerActivitySectionDistanceGraphFooterContainer;
    this.trackerActivitySectionDistanceGraphLegendMean = trackerActivitySectionDistanceGraphLegendMean;
    this.trackerActivitySectionDistanceGraphLegendMeanValue = trackerActivitySectionDistanceGraphLegendMeanValue;
    this.trackerActivitySectionDistanceGraphLegendTotal = trackerActivitySectionDistanceGraphLegendTotal;
    this.trackerActivitySectionDistanceGraphLegendTotalValue = trackerActivitySectionDistanceGraphLegendTotalValue;
    this.trackerActivitySectionDistanceNodataContainer = trackerActivitySectionDistanceNodataContainer;
    this.trackerActivitySectionDistanceSummaryContainer = trackerActivitySectionDistanceSummaryContainer;
    this.trackerActivitySectionDistanceSummarySubtitle = trackerActivitySectionDistanceSummarySubtitle;
    this.trackerActivitySectionDistanceSummaryValue = trackerActivitySectionDistanceSummaryValue;
    this.trackerActivitySectionDistanceTitle = trackerActivitySectionDistanceTitle;
    this.trackerActivitySectionSleepAvatar = trackerActivitySectionSleepAvatar;
    this.trackerActivitySectionSleepAvatarContainer = trackerActivitySectionSleepAvatarContainer;
    this.trackerActivitySectionSleepContainer = trackerActivitySectionSleepContainer;
    this.trackerActivitySectionSleepDataContainer = trackerActivitySectionSleepDataContainer;
    this.trackerActivitySectionSleepGraphChart = trackerActivitySectionSleepGraphChart;
    this.trackerActivitySectionSleepGraphChartContainer = trackerActivitySectionSleepGraphChartContainer;
    this.trackerActivitySectionSleepGraphContainer = trackerActivitySectionSleepGraphContainer;
    this.trackerActivitySectionSleepGraphFooterContainer = trackerActivitySectionSleepGraphFooterContainer;
    this.trackerActivitySectionSleepGraphLegendMean = trackerActivitySectionSleepGraphLegendMean;
    this.trackerActivitySectionSleepGraphLegendMeanValue = trackerActivitySectionSleepGraphLegendMeanValue;
    this.trackerActivitySectionSleepNodataContainer = trackerActivitySectionSleepNodataContainer;
    this.trackerActivitySectionSleepSummaryContainer = trackerActivitySectionSleepSummaryContainer;
    this.trackerActivitySectionSleepSummarySubtitle = trackerActivitySectionSleepSummarySubtitle;
    this.trackerActivitySectionSleepSummaryValue = trackerActivitySectionSleepSummaryValue;
    this.trackerActivitySectionSleepTitle = trackerActivitySectionSleepTitle;
  }

  /**
   * Returns the LinearLayout passed to bind, with the return type narrowed from View so callers
   * can use LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a detached view. It passes a null parent, so LayoutInflater has no
   * parent to build layout params from, and the root's own layout width and height attributes are
   * not applied until the view is added somewhere.
   */
  @NonNull
  public static TrackerActivityDataDetailsContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes attachToParent as false, which keeps the null parent from reaching the addView call
    // in the three-argument overload.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the tracker_activity_data_details_container layout and binds it. parent may be null
   * only when attachToParent is false, because the attach step calls parent.addView without
   * checking.
   */
  @NonNull
  public static TrackerActivityDataDetailsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent set to false, even when the caller asked to attach.
    // LayoutInflater then returns the layout's own root instead of the parent, and that root is
    // the view bind needs. A non-null parent still supplies matching LayoutParams.
    View root = inflater.inflate(R.layout.tracker_activity_data_details_container, parent, false);
    // The view is attached before bind runs, so if bind then throws for a missing view, the
    // inflated root stays added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root and casts it to LinearLayout, so the layout's top-level
    // element has to be a LinearLayout.
    return bind(root);
  }

  /**
   * Finds every required child of an already inflated root by id and returns a binding, or throws
   * if any one is absent. rootView must be a LinearLayout; otherwise the first cast fails with
   * ClassCastException before any lookup runs. Lookups run in field order, so when several views
   * are missing, only the first one is reported, searching active, then distance, then sleep.
   */
  @NonNull
  public static TrackerActivityDataDetailsContainerBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. After a break it still holds the failing id, which
    // is how the code after the block knows which view was missing.
    int id;
    // Labeled block used as a forward jump. Each failed lookup breaks out of it, which skips the
    // return and lands on the throw below. Control never reaches the end of the block normally,
    // because the block ends in a return.
    missingId: {
      // The root itself is bound to this field, with no findViewById call and therefore no null
      // check.
      LinearLayout trackerActivityDataDetailsContainer = (LinearLayout) rootView;

      // findViewById searches rootView and all of its descendants, so a view counts as present
      // anywhere below the root, not only as a direct child.
      id = R.id.tracker_activity_section_active_avatar;
      ImageView trackerActivitySectionActiveAvatar = rootView.findViewById(id);
      if (trackerActivitySectionActiveAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_avatar_container;
      RelativeLayout trackerActivitySectionActiveAvatarContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_container;
      RelativeLayout trackerActivitySectionActiveContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveContainer == null) {
        break missingId;
      }

      // This data container is a FrameLayout, while most containers here are RelativeLayout. If
      // the element type in the layout changes, this assignment fails with ClassCastException.
      id = R.id.tracker_activity_section_active_data_container;
      FrameLayout trackerActivitySectionActiveDataContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveDataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_chart;
      // Assigned to the chart type. If the view with this id is of another class, the assignment
      // fails with ClassCastException right here instead of reaching the missing-view branch.
      TrackerActivityBarChart trackerActivitySectionActiveGraphChart = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphChart == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_chart_container;
      RelativeLayout trackerActivitySectionActiveGraphChartContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphChartContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_container;
      RelativeLayout trackerActivitySectionActiveGraphContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_footer_container;
      // The same cast rule applies here: the footer must be a PercentRelativeLayout in the layout,
      // not a plain RelativeLayout.
      PercentRelativeLayout trackerActivitySectionActiveGraphFooterContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphFooterContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_legend_mean;
      TextView trackerActivitySectionActiveGraphLegendMean = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphLegendMean == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_legend_mean_value;
      TextView trackerActivitySectionActiveGraphLegendMeanValue = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphLegendMeanValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_legend_total;
      TextView trackerActivitySectionActiveGraphLegendTotal = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphLegendTotal == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_graph_legend_total_value;
      TextView trackerActivitySectionActiveGraphLegendTotalValue = rootView.findViewById(id);
      if (trackerActivitySectionActiveGraphLegendTotalValue == null) {
        break missingId;
      }

      // The no-data container and the data container of each section are both required. Removing
      // either one from the layout makes binding fail for the whole screen, not just for that
      // section.
      id = R.id.tracker_activity_section_active_nodata_container;
      RelativeLayout trackerActivitySectionActiveNodataContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveNodataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_summary_container;
      RelativeLayout trackerActivitySectionActiveSummaryContainer = rootView.findViewById(id);
      if (trackerActivitySectionActiveSummaryContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_summary_subtitle;
      TextView trackerActivitySectionActiveSummarySubtitle = rootView.findViewById(id);
      if (trackerActivitySectionActiveSummarySubtitle == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_summary_value;
      TextView trackerActivitySectionActiveSummaryValue = rootView.findViewById(id);
      if (trackerActivitySectionActiveSummaryValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_active_title;
      TextView trackerActivitySectionActiveTitle = rootView.findViewById(id);
      if (trackerActivitySectionActiveTitle == null) {
        break missingId;
      }

      // The distance lookups follow the same sequence as the active ones, id for id, so a missing
      // distance view is reported only after all seventeen active lookups have succeeded.
      id = R.id.tracker_activity_section_distance_avatar;
      ImageView trackerActivitySectionDistanceAvatar = rootView.findViewById(id);
      if (trackerActivitySectionDistanceAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_avatar_container;
      RelativeLayout trackerActivitySectionDistanceAvatarContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_container;
      RelativeLayout trackerActivitySectionDistanceContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_data_container;
      FrameLayout trackerActivitySectionDistanceDataContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceDataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_chart;
      TrackerActivityBarChart trackerActivitySectionDistanceGraphChart = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphChart == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_chart_container;
      RelativeLayout trackerActivitySectionDistanceGraphChartContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphChartContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_container;
      RelativeLayout trackerActivitySectionDistanceGraphContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_footer_container;
      PercentRelativeLayout trackerActivitySectionDistanceGraphFooterContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphFooterContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_legend_mean;
      TextView trackerActivitySectionDistanceGraphLegendMean = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphLegendMean == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_legend_mean_value;
      TextView trackerActivitySectionDistanceGraphLegendMeanValue = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphLegendMeanValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_legend_total;
      TextView trackerActivitySectionDistanceGraphLegendTotal = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphLegendTotal == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_graph_legend_total_value;
      TextView trackerActivitySectionDistanceGraphLegendTotalValue = rootView.findViewById(id);
      if (trackerActivitySectionDistanceGraphLegendTotalValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_nodata_container;
      RelativeLayout trackerActivitySectionDistanceNodataContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceNodataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_summary_container;
      RelativeLayout trackerActivitySectionDistanceSummaryContainer = rootView.findViewById(id);
      if (trackerActivitySectionDistanceSummaryContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_summary_subtitle;
      TextView trackerActivitySectionDistanceSummarySubtitle = rootView.findViewById(id);
      if (trackerActivitySectionDistanceSummarySubtitle == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_summary_value;
      TextView trackerActivitySectionDistanceSummaryValue = rootView.findViewById(id);
      if (trackerActivitySectionDistanceSummaryValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_distance_title;
      TextView trackerActivitySectionDistanceTitle = rootView.findViewById(id);
      if (trackerActivitySectionDistanceTitle == null) {
        break missingId;
      }

      // The sleep lookups follow the same sequence, except that the two total legend lookups are
      // absent, matching the fields.
      id = R.id.tracker_activity_section_sleep_avatar;
      ImageView trackerActivitySectionSleepAvatar = rootView.findViewById(id);
      if (trackerActivitySectionSleepAvatar == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_avatar_container;
      RelativeLayout trackerActivitySectionSleepAvatarContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepAvatarContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_container;
      RelativeLayout trackerActivitySectionSleepContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_data_container;
      FrameLayout trackerActivitySectionSleepDataContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepDataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_graph_chart;
      TrackerActivityBarChart trackerActivitySectionSleepGraphChart = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphChart == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_graph_chart_container;
      RelativeLayout trackerActivitySectionSleepGraphChartContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphChartContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_graph_container;
      RelativeLayout trackerActivitySectionSleepGraphContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_graph_footer_container;
      PercentRelativeLayout trackerActivitySectionSleepGraphFooterContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphFooterContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_graph_legend_mean;
      TextView trackerActivitySectionSleepGraphLegendMean = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphLegendMean == null) {
        break missingId;
      }

      // Last legend lookup for sleep; the next lookup goes straight to the no-data container, with
      // no total legend in between.
      id = R.id.tracker_activity_section_sleep_graph_legend_mean_value;
      TextView trackerActivitySectionSleepGraphLegendMeanValue = rootView.findViewById(id);
      if (trackerActivitySectionSleepGraphLegendMeanValue == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_nodata_container;
      RelativeLayout trackerActivitySectionSleepNodataContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepNodataContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_summary_container;
      RelativeLayout trackerActivitySectionSleepSummaryContainer = rootView.findViewById(id);
      if (trackerActivitySectionSleepSummaryContainer == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_summary_subtitle;
      TextView trackerActivitySectionSleepSummarySubtitle = rootView.findViewById(id);
      if (trackerActivitySectionSleepSummarySubtitle == null) {
        break missingId;
      }

      id = R.id.tracker_activity_section_sleep_summary_value;
      TextView trackerActivitySectionSleepSummaryValue = rootView.findViewById(id);
      if (trackerActivitySectionSleepSummaryValue == null) {
        break missingId;
      }

      // The final lookup. Reaching the return below means all forty-nine lookups succeeded.
      id = R.id.tracker_activity_section_sleep_title;
      TextView trackerActivitySectionSleepTitle = rootView.findViewById(id);
      if (trackerActivitySectionSleepTitle == null) {
        break missingId;
      }

      // Every local variable is non-null here. rootView is cast to LinearLayout again, and this
      // cast cannot fail because the same cast already succeeded at the top of the block.
      return new TrackerActivityDataDetailsContainerBinding((LinearLayout) rootView,
          trackerActivityDataDetailsContainer, trackerActivitySectionActiveAvatar,
          trackerActivitySectionActiveAvatarContainer, trackerActivitySectionActiveContainer,
          trackerActivitySectionActiveDataContainer, trackerActivitySectionActiveGraphChart,
          trackerActivitySectionActiveGraphChartContainer,
          trackerActivitySectionActiveGraphContainer,
          trackerActivitySectionActiveGraphFooterContainer,
          trackerActivitySectionActiveGraphLegendMean,
          trackerActivitySectionActiveGraphLegendMeanValue,
          trackerActivitySectionActiveGraphLegendTotal,
          trackerActivitySectionActiveGraphLegendTotalValue,
          trackerActivitySectionActiveNodataContainer, trackerActivitySectionActiveSummaryContainer,
          trackerActivitySectionActiveSummarySubtitle, trackerActivitySectionActiveSummaryValue,
          trackerActivitySectionActiveTitle, trackerActivitySectionDistanceAvatar,
          trackerActivitySectionDistanceAvatarContainer, trackerActivitySectionDistanceContainer,
          trackerActivitySectionDistanceDataContainer, trackerActivitySectionDistanceGraphChart,
          trackerActivitySectionDistanceGraphChartContainer,
          trackerActivitySectionDistanceGraphContainer,
          trackerActivitySectionDistanceGraphFooterContainer,
          trackerActivitySectionDistanceGraphLegendMean,
          trackerActivitySectionDistanceGraphLegendMeanValue,
          trackerActivitySectionDistanceGraphLegendTotal,
          trackerActivitySectionDistanceGraphLegendTotalValue,
          trackerActivitySectionDistanceNodataContainer, trackerActivitySectionDistanceSummaryContainer,
          trackerActivitySectionDistanceSummarySubtitle, trackerActivitySectionDistanceSummaryValue,
          trackerActivitySectionDistanceTitle, trackerActivitySectionSleepAvatar,
          trackerActivitySectionSleepAvatarContainer, trackerActivitySectionSleepContainer,
          trackerActivitySectionSleepDataContainer, trackerActivitySectionSleepGraphChart,
          trackerActivitySectionSleepGraphChartContainer,
          trackerActivitySectionSleepGraphContainer,
          trackerActivitySectionSleepGraphFooterContainer,
          trackerActivitySectionSleepGraphLegendMean,
          trackerActivitySectionSleepGraphLegendMeanValue,
          trackerActivitySectionSleepNodataContainer, trackerActivitySectionSleepSummaryContainer,
          trackerActivitySectionSleepSummarySubtitle, trackerActivitySectionSleepSummaryValue,
          trackerActivitySectionSleepTitle);
    }
    // Reached only through a break, so id holds the failed lookup's id. getResourceName returns
    // the full package:type/entry form; for example, a missing sleep title gives a name ending in
    // ":id/tracker_activity_section_sleep_title". If the id is not a known resource, it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly filled binding. The
    // message is the fixed prefix followed by the resource name built above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
