package com.lanvalio.track.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTrackerTimeline;
import com.lanvalio.track.cloud.CloudTrackerTimelineItem;
import com.lanvalio.track.timeline.TimelineUtil;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * View holder pointing to the view displaying an entry in the timeline view in
 * {@link TrackerTimelineAdapter}.
 */
class TrackerTimelineItemHolder extends RecyclerView.ViewHolder {

    private static final String DTAG = "TrackerTimelineItemHolder";

    /**
     * Date-time format for an item timestamp.
     */
    private static final DateTimeFormatter TIMESTAMP_HOUR_FORMAT = DateTimeFormat.shortTime();

    private final View mRoot;
    /**
     * Displayed title for this event item (animal/event name).
     */
    private final TextView mTitle;
    /**
     * Avatar of this event item (animal/tri-point signal).
     */
    private final ImageView mAvatar;
    /**
     * A text to display a info, here the distance keyword for the travel activity.
     */
    private final TextView mFooter;
    /**
     * The actual info value.
     */
    private final TextView mFooterValue;
    private final View mFooterGroup;
    /**
     * Displayed end timestamp, which could be the start or the end of this item depending on the
     * sorting.
     */
    private final TextView mTimestampEnd;
    /**
     * The start timestamp.
     */
    private final TextView mTimestampStart;
    /**
     * Line view from the start timestamp to the timestamp to fill the space between them.
     */
    private final View mTimestampLineGroup;
    private final ImageView mTimestampLineTop;
    private final ImageView mTimestampLineMiddle;
    private final ImageView mTimestampLineBottom;
    /**
     * Container of the sub-activities.
     */
    private final ViewGroup mDetailsContainer;
    /**
     * A view displaying all details for this activity. Used to disable all of them in a single call.
     */
    private final View mDetailsAndFooterGroup;

    TrackerTimelineItemHolder(View view) {
        super(view);
        mRoot = view;

        mTitle = mRoot.findViewById(R.id.tracker_timeline_item_description_title);
        mAvatar = mRoot.findViewById(R.id.tracker_timeline_item_description_title_avatar);
        mFooter = mRoot.findViewById(R.id.tracker_timeline_item_description_footer_text);
        mFooterValue = mRoot.findViewById(R.id.tracker_timeline_item_description_footer_value);
        mFooterGroup = mRoot.findViewById(R.id.tracker_timeline_item_description_footer_group);

        mTimestampEnd = mRoot.findViewById(R.id.tracker_timeline_item_timestamp_end);
        mTimestampStart = mRoot.findViewById(R.id.tracker_timeline_item_timestamp_start);
        mTimestampLineGroup = mRoot.findViewById(R.id.tracker_timeline_item_line_end_group);
        mTimestampLineTop = mRoot.findViewById(R.id.tracker_timeline_item_timestamp_line_bullet_top);
        mTimestampLineMiddle = mRoot.findViewById(R.id.tracker_timeline_item_timestamp_line_bullet_middle);
        mTimestampLineBottom = mRoot.findViewById(R.id.tracker_timeline_item_timestamp_line_bullet_bottom);

        mDetailsContainer = mRoot.findViewById(R.id.tracker_timeline_item_description_details_container);
        mDetailsAndFooterGroup = mRoot.findViewById(R.id.tracker_timeline_item_description_details_and_footer_group);
    }

    /**
     * Binds the view to the specified data item.
     *
     * @param item The data item to bind to this view
     */
    void bind(CloudTrackerTimeline timeline,
              CloudTrackerTimelineItem.Filter filter,
              CloudTrackerTimelineItem item) {
        // Holders are recycled, so detail rows of the previously bound item are removed before new
        // ones are added.
        final Context ctx = mDetailsContainer.getContext();
        mDetailsContainer.removeAllViews();
        // The order of the start/end timestamps depends on the sorting of the items
        final String stamp1;
        final String stamp2;
        // Ascending sorting puts the start time in the top label, descending puts the end time
        // there, so times read in list order.
        if (CloudTrackerTimelineItem.hasAscendantSorting()) {
            stamp1 = TIMESTAMP_HOUR_FORMAT.print(item.getStartTime());
            stamp2 = TIMESTAMP_HOUR_FORMAT.print(item.getEndTime());
        } else {
            stamp1 = TIMESTAMP_HOUR_FORMAT.print(item.getEndTime());
            stamp2 = TIMESTAMP_HOUR_FORMAT.print(item.getStartTime());
        }
        mTimestampStart.setText(stamp1);
        mTimestampEnd.setText(stamp2);

        // If the item is instantaneous, hide the line in end group, otherwise display the line
        if (item.isInstantaneous()) {
            mTimestampLineGroup.setVisibility(View.GONE);
        } else {
            mTimestampLineGroup.setVisibility(View.VISIBLE);
        }

        // Only pet activities set title, avatar, footer, details and the line level; other items
        // get timestamps and line visibility only.
        if (item.isPetActivity()) {
            bindPetActivity(ctx, timeline, filter, item);
        }
    }

    /**
     * Binds the view to the specified pet item. This item is disabled unless the specified filter
     * has no activity or is for the activity of this item.
     */
    private void bindPetActivity(Context ctx,
                                 CloudTrackerTimeline timeline,
                                 CloudTrackerTimelineItem.Filter filter,
                                 CloudTrackerTimelineItem petItem) {
        final Resources res = ctx.getResources();
        // The activity of this event item
        final String activity = petItem.getPetActivity();

        // Disable the view (whole tree) if this item is filtered and
        // if the - filter - is applied
        final boolean activityEnabled = filter.hasNoActivity() || filter.isForActivity(activity);
        mRoot.setEnabled(activityEnabled);

        // Default values used for an unknown activity
        String title = "";
        Drawable avatar = null;
        CharSequence footer = "";
        CharSequence footerValue = "";
        int style = R.style.Timeline_Item_Description_Title;
        int level = 0;

        // activity must not be null: switching on a null String throws NullPointerException.
        switch (activity) {
            case "eat":
                title = ctx.getString(R.string.ACTIVITY_PETFOOD);
                avatar = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_eat);
                addDetailsPetEat(ctx, timeline, filter, petItem);
                mDetailsAndFooterGroup.setVisibility(View.VISIBLE);
                mFooterGroup.setVisibility(View.GONE);
                // This level is applied to the three line bullets at the end of the method.
                level = res.getInteger(R.integer.tracker_timeline_item_activity_eat_level);
                style = R.style.Timeline_Item_Description_Title_Eat;
                break;
            case "bark":
                title = ctx.getString(R.string.ACTIVITY_BARKING);
                avatar = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_bark);
                // No sub-activities for a pet bark
                addDetailsPetBark(ctx, timeline, filter, petItem);
                mDetailsAndFooterGroup.setVisibility(View.GONE);
                level = res.getInteger(R.integer.tracker_timeline_item_activity_bark_level);
                style = R.style.Timeline_Item_Description_Title_Bark;
                break;
            case "scratch":
                title = ctx.getString(R.string.ACTIVITY_SCRATCHING);
                avatar = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_scratch);
                // No sub-activities for a pet scratch
                addDetailsPetScratch(ctx, timeline, filter, petItem);
                mDetailsAndFooterGroup.setVisibility(View.GONE);
                level = res.getInteger(R.integer.tracker_timeline_item_activity_scratch_level);
                style = R.style.Timeline_Item_Description_Title_Scratch;
                break;
            case "move":
                addDetailsPetMove(ctx, filter, petItem, activityEnabled);
                mDetailsAndFooterGroup.setVisibility(View.VISIBLE);
                mFooterGroup.setVisibility(View.VISIBLE);
                title = ctx.getString(R.string.ACTIVITY_PETWALK);
                avatar = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_walk);
                footer = ctx.getString(R.string.DISTANCE_COVERED);
                footerValue = UIUtil.getDistanceStyledValue(ctx, petItem.getDistance());
                style = R.style.Timeline_Item_Description_Title_Walk;
                level = res.getInteger(R.integer.tracker_timeline_item_activity_walk_level);
                break;
            default:
                mDetailsAndFooterGroup.setVisibility(View.VISIBLE);
                mFooterGroup.setVisibility(View.GONE);
                break;
        }

        mTitle.setText(title);
        mTitle.setTextAppearance(ctx, style);
        final Drawable drawable = avatar;
        mAvatar.setImageDrawable(drawable);
        mFooter.setText(footer);
        mFooterValue.setText(footerValue);

        // The same level on all three bullets keeps the line segments of one item consistent.
        mTimestampLineTop.setImageLevel(level);
        mTimestampLineMiddle.setImageLevel(level);
        mTimestampLineBottom.setImageLevel(level);
    }

    /**
     * Adds the details of the specified move item to this holder.
     */
    private void addDetailsPetMove(Context ctx,
                                   CloudTrackerTimelineItem.Filter filter,
                                   CloudTrackerTimelineItem petItem,
                                   boolean enabled) {
        // Added first so the address appears above the sub-activity rows.
        if (petItem.hasAddress()) {
            addDetailsAddress(ctx, petItem, enabled);
        }

        Drawable drawable = null;
        CharSequence text;
        boolean sameActivity = false;
        // Bark sub-activity
        int subCount = petItem.getSubItemCount("bark");
        if (subCount > 0) {
            drawable = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_bark);
            // The sub-activity row is enabled only when the filter targets that sub-activity.
            sameActivity = filter.isForActivity("bark");
            text = ctx.getString(R.string.ACTIVITY_BARKING_DURING_WALK_SINGULAR_FORMAT, "");
            text = UIUtil.getStyledText(ctx, R.string.DATA_MEDIUM_VALUE_REGULAR_FMT, "", text);
            addDetailsGeneric(ctx, drawable, text, sameActivity);
        }
        // Scratch
        subCount = petItem.getSubItemCount("scratch");
        if (subCount > 0) {
            drawable = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_scratch);
            text = ctx.getString(R.string.ACTIVITY_SCRATCHING_DURING_WALK_SINGULAR_FORMAT, "");
            sameActivity = filter.isForActivity("scratch");
            text = UIUtil.getStyledText(ctx, R.string.DATA_MEDIUM_VALUE_REGULAR_FMT, "", text);
            addDetailsGeneric(ctx, drawable, text, sameActivity);
        }
    }

    /**
     * Adds a generic line with a style associated to the actual filter.
     */
    private void addDetailsPetEat(Context ctx,
                                  CloudTrackerTimeline timeline,
                                  CloudTrackerTimelineItem.Filter filter,
                                  CloudTrackerTimelineItem item) {
        Drawable drawable = null;
        CharSequence text;
        boolean sameActivity = false;

        // Count the eat events before this one in the filtered timeline
        final CloudTrackerTimelineItem.Filter f = CloudTrackerTimelineItem.filterActivityBefore(item, "eat");
        // Counts the eat events before this one within the currently filtered timeline.
        int numEatEvents = timeline.filter(filter).filter(f).size();
        // Count the current event + numEatEvents
        numEatEvents++;
        text = TimelineUtil.getPetEatTotal(ctx, numEatEvents);
        // The total row has no icon (drawable is still null) and is always enabled.
        addDetailsGeneric(ctx, drawable, text, true);

        // Bark sub-activity
        int subCount = item.getSubItemCount("bark");
        if (subCount > 0) {
            drawable = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_bark);
            text = ctx.getString(R.string.ACTIVITY_BARKING_DURING_MEAL_SINGULAR_FORMAT, "");
            sameActivity = filter.isForActivity("bark");
            text = UIUtil.getStyledText(ctx, R.string.DATA_MEDIUM_VALUE_REGULAR_FMT, "", text);
            addDetailsGeneric(ctx, drawable, text, sameActivity);
        }
        // Scratch
        subCount = item.getSubItemCount("scratch");
        if (subCount > 0) {
            drawable = UIUtils.getDrawable(ctx, R.drawable.ic_tracker_timeline_activity_scratch);
            text = ctx.getString(R.string.ACTIVITY_SCRATCHING_DURING_MEAL_SINGULAR_FORMAT, "");
            sameActivity = filter.isForActivity("scratch");
            text = UIUtil.getStyledText(ctx, R.string.DATA_MEDIUM_VALUE_REGULAR_FMT, "", text);
            addDetailsGeneric(ctx, drawable, text, sameActivity);
        }
    }

    /**
     * Adds a generic line with a style associated to the actual filter.
     */
    private void addDetailsPetBark(Context ctx,
                                   CloudTrackerTimeline timeline,
                                   CloudTrackerTimelineItem.Filter filter,
                                   CloudTrackerTimelineItem item) {
        Drawable drawable = null;
        CharSequence text;
        // Count the bark events before this one in the filtered timeline
        final CloudTrackerTimelineItem.Filter f = CloudTrackerTimelineItem.filterActivityBefore(item, "bark");
        // Earlier bark events in the filtered timeline; 0 gives a total of 1 with this one.
        final int numBarkEvents = timeline.filter(filter).filter(f).size();
        text = TimelineUtil.getPetBarkTotal(ctx, numBarkEvents + 1);
        addDetailsGeneric(ctx, drawable, text, true);

        // A bark item only has 1 timestamp
        final String time = TIMESTAMP_HOUR_FORMAT.print(item.getMiddleTime());
        mTimestampStart.setText(time);
        mTimestampLineGroup.setVisibility(View.GONE);
    }

    /**
     * Adds a generic line with a style associated to the actual filter.
     */
    private void addDetailsPetScratch(Context ctx,
                                      CloudTrackerTimeline timeline,
                                      CloudTrackerTimelineItem.Filter filter,
                                      CloudTrackerTimelineItem item) {
        Drawable drawable = null;
        CharSequence text;
        // Count the scratch events before this one in the filtered timeline
        final CloudTrackerTimelineItem.Filter f = CloudTrackerTimelineItem.filterActivityBefore(item, "scratch");
        // Earlier scratch events in the filtered timeline; 0 gives a total of 1 with this one.
        final int numScratchEvents = timeline.filter(filter).filter(f).size();
        text = TimelineUtil.getPetScratchTotal(ctx, numScratchEvents + 1);
        addDetailsGeneric(ctx, drawable, text, true);

        // A scratch item only has 1 timestamp
        final String time = TIMESTAMP_HOUR_FORMAT.print(item.getMiddleTime());
        mTimestampStart.setText(time);
        mTimestampLineGroup.setVisibility(View.GONE);
    }

    /**
     * Adds the address of the specified sub-item to this holder.
     */
    private void addDetailsAddress(Context ctx,
                                   CloudTrackerTimelineItem petMove,
                                   boolean enabled) {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated against the container for its layout params but not attached; addView below
        // attaches it once filled.
        final View view = inflater.inflate(
                R.layout.tracker_timeline_item_description_address,
                mDetailsContainer,
                false);
        // Greys out the address when the item does not match the activity filter.
        view.setEnabled(enabled);
        final TextView addressAsText = view.findViewById(R.id.tracker_timeline_item_description_address);
        addressAsText.setText(petMove.getAddress());
        mDetailsContainer.addView(view);
    }

    /**
     * Adds a generic line with a style associated to the actual filter.
     */
    private void addDetailsGeneric(Context ctx,
                                   Drawable iconIncludedActivity,
                                   CharSequence text,
                                   boolean enabled) {
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(
                R.layout.tracker_timeline_item_description_generic,
                mDetailsContainer,
                false);
        final ImageView icon = view.findViewById(R.id.tracker_timeline_item_description_generic_avatar);
        // Each row is freshly inflated, so a hidden icon never carries over to another row.
        if (iconIncludedActivity == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(iconIncludedActivity);
            icon.setEnabled(enabled);
        }

        final TextView view2 = view.findViewById(R.id.tracker_timeline_item_description_generic_text);
        view2.setText(text);
        // The text follows the same enabled state as the icon, so a row not matching the filter is
        // greyed out as a whole.
        view2.setEnabled(enabled);
        mDetailsContainer.addView(view);
    }

}
