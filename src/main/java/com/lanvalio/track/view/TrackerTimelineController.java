/*
 * Binds a selected tracker's cached timeline to an app bar and a list. The app bar has day
 * navigation, activity filter buttons, a filter summary and a sort toggle; the list shows the
 * timeline items. The constructor registers the controller as a lifecycle observer. onViewCreated
 * must run before anything is bound, because it looks up every view, stores the initial today
 * filter tag and only then subscribes to the selected tracker's timeline status. Loading statuses
 * rebind the header, while success statuses push the timeline into the adapter and then switch
 * between list and empty view. The current day filter tag is kept as a view tag on the period
 * description container, and it is the state shared by navigation, filtering and binding. Fetch
 * decisions come from TimelineFetchController, which answers cache questions from the selected
 * tracker's timeline, and a fetch goes to CloudTrackersManager only when the network is available.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.R;
import com.lanvalio.track.TrackerDataFilterOneDayTag;
import com.lanvalio.track.TrackerDataFilterTag;
import com.lanvalio.track.TrackerDataFilterTodayTag;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerTimeline;
import com.lanvalio.track.cloud.CloudTrackerTimelineItem;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.model.TrackerSelected;
import com.lanvalio.track.model.TrackerTimelineObserver;
import com.lanvalio.track.timeline.TimelineFetchController;
import com.lanvalio.track.timeline.TimelineFetchController.DailyFetchParams;
import com.lanvalio.track.timeline.TimelineUtil;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Controller for the timeline of the selected tracker.
 */
public class TrackerTimelineController implements LifecycleObserver {

    private static final String DTAG = "TrackerTimelineController";

    /**
     * Both are obtained through getInstance with the constructor's context and are used to request
     * fetches, to persist sorting and to check connectivity.
     */
    private final CloudTrackersManager mTrackersManager;
    private final NetworkController mNetworkController;

    /**
     * Used both to receive this controller's lifecycle events and as the owner when observing the
     * selected tracker's timeline status.
     */
    private final LifecycleOwner mLifecycleOwner;

    /**
     * Source of the selected tracker, its cached timeline and that timeline's current status;
     * every read goes through it at call time.
     */
    private final TrackerSelected mTrackerSelected;
    /**
     * May be null, in which case the toolbar close button only logs.
     */
    private final TrackerTimelineListener mListener;

    private AppBarLayout mAppBarLayout;
    private View mRoot;
    private TextView mTitle;
    private ImageView mAvatar;

    private ViewGroup mPeriodDescriptionContainer;
    private TextView mPeriodDescription;

    private View mBtnBarkFilter;
    private View mBtnEatFilter;
    private View mBtnScratchFilter;
    private View mBtnWalkFilter;
    /**
     * Starts empty and is filled with the four activity buttons in onViewCreated;
     * UIUtils.toggleViewGroupChild gets it as the group of buttons the chosen one is toggled
     * against.
     */
    private ImmutableList<View> mBtnActivityFilters = ImmutableList.of();

    private View mFilterSummaryContainer;
    private TextView mFilterSummaryStart;
    private TextView mFilterSummaryEnd;

    private View mBtnPeriodBefore;
    private View mBtnPeriodNext;
    private ImageView mBtnSortingAvatar;

    private RecyclerView mRecyclerView;
    private View mEmptyContainer;

    /**
     * 2 × 60 × 1000 = 120000 ms; checkTimelineRefresh considers a refresh once the timeline status
     * has a lifetime longer than this.
     */
    private static final long REFRESH_TIME = 2 * 60 * 1000; // two minutes

    /**
     * The adapter's filter and onDataSetUpdated calls take a callback that fires after the adapter
     * applies the change. Empty state, counts, duration and distance are all read from it after
     * that point.
     */
    private final TrackerTimelineAdapter mTimelineAdapter = new TrackerTimelineAdapter();
    /**
     * The three cache queries read the selected tracker's timeline at each call, never a captured
     * copy, so they follow timeline updates. With no timeline, no cached before or after time
     * exists and every day reports as uncached.
     */
    private final TimelineFetchController mFetchController =
        new TimelineFetchController() {
            @Override
            @Nonnull
            public Optional<DateTime> getCachedBefore(@Nonnull DateTime start) {
                final Optional<CloudTrackerTimeline> trackerTimeline =
                    mTrackerSelected.getTimeline();
                return trackerTimeline.isPresent() ?
                    trackerTimeline.get().beforeValidatedTime(start) : Optional.absent();
            }

            @Override
            @Nonnull
            public Optional<DateTime> getCachedAfter(@Nonnull DateTime start) {
                final Optional<CloudTrackerTimeline> trackerTimeline =
                    mTrackerSelected.getTimeline();
                return trackerTimeline.isPresent() ?
                    trackerTimeline.get().afterValidatedTime(start) : Optional.absent();
            }

            @Override
            public boolean hasNoCacheFor(@Nonnull LocalDate localDate) {
                final Optional<CloudTrackerTimeline> trackerTimeline =
                    mTrackerSelected.getTimeline();
                // True when no timeline is loaded yet, so a date with no timeline at all counts
                // the same as a day the timeline has not validated.
                return !trackerTimeline.isPresent()
                    || trackerTimeline.get().hasNotValidatedDay(localDate);
            }
        };

    private final TrackerTimelineObserver mTimelineObserver =
        new TrackerTimelineObserver() {
            @Override
            public void onChanged(CacheDataStatus<CloudTrackerTimeline> status) {
                Log.i(DTAG, "Timeline status: " + status);
                // Only loading and success are handled; any other status value is logged and
                // ignored.
                switch (status.getStatus()) {
                    case STATUS_LOADING:
                        onTimelineLoading();
                        break;
                    case STATUS_SUCCESS:
                        onTimelineSuccess(status);
                        break;
                    default:
                        break;
                }
            }
        };

    /**
     * Registering the observer here means ON_RESUME reaches onResume. That path can call
     * bindDataFilterControls, which needs the views from onViewCreated, so onViewCreated must run
     * before the owner resumes whenever the tracker supports timelines and already has a status.
     */
    TrackerTimelineController(
        @NonNull Context context,
        @NonNull LifecycleOwner lifecycleOwner,
        @NonNull TrackerSelected trackerSelected,
        @Nullable TrackerTimelineListener listener) {
        mListener = listener;
        mTrackerSelected = trackerSelected;
        mLifecycleOwner = lifecycleOwner;

        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);

        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Order matters. The period container must be found before setDataFilterTag stores the tag on
     * it, and the previous and next buttons must be found before bindDataFilterControls uses them.
     * The observer is subscribed last so its callbacks find every view already assigned.
     */
    public void onViewCreated(@NonNull View fragmentView, @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        final Context context = fragmentView.getContext();
        mRoot = fragmentView.findViewById(R.id.tracker_timeline_root);

        // The view always opens on today, whatever period was shown before.
        final DateTime now = DateTime.now();
        final TrackerDataFilterTag initDataFilter = new TrackerDataFilterTodayTag(context, now);
        final CloudTrackerTimelineItem.Filter initFilter =
            CloudTrackerTimelineItem.filterForToday();

        // No callback is passed, so the list and empty views are not toggled here; that happens
        // after the first timeline success.
        mTimelineAdapter.filter(initFilter, null);

        mAppBarLayout = mRoot.findViewById(R.id.tracker_timeline_toolbar_container);
        // The listener pads the empty container once the app bar's scroll range is known; see
        // mAppBarOffsetListener.
        mAppBarLayout.addOnOffsetChangedListener(mAppBarOffsetListener);

        final Toolbar toolbar = mAppBarLayout.findViewById(R.id.tracker_timeline_toolbar);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        toolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(DTAG, "Request to quit timeline...");
                    if (mListener == null) return;
                    mListener.onClose();
                }
            });

        mAvatar = mAppBarLayout.findViewById(R.id.tracker_timeline_info_avatar);
        mTitle = mAppBarLayout.findViewById(R.id.tracker_timeline_info_title);

        mPeriodDescriptionContainer = mAppBarLayout
            .findViewById(R.id.tracker_timeline_period_desc_container);
        mPeriodDescription = mAppBarLayout.findViewById(R.id.tracker_timeline_period_description);
        mBtnPeriodBefore = mAppBarLayout.findViewById(R.id.tracker_timeline_period_previous);
        mBtnPeriodBefore.setOnClickListener(mOnClickListener);
        mBtnPeriodNext = mAppBarLayout.findViewById(R.id.tracker_timeline_period_next);
        mBtnPeriodNext.setOnClickListener(mOnClickListener);

        // The tag lives on mPeriodDescriptionContainer, so it is set only after that view is
        // found. bindDataFilterControls reads it back and, because it is today, disables the next
        // button.
        setDataFilterTag(initDataFilter);
        bindDataFilterControls();

        mBtnBarkFilter = mAppBarLayout.findViewById(R.id.tracker_timeline_filter_activity_bark_btn);
        mBtnBarkFilter.setOnClickListener(mOnClickListener);

        mBtnEatFilter = mAppBarLayout.findViewById(R.id.tracker_timeline_filter_activity_eat_btn);
        mBtnEatFilter.setOnClickListener(mOnClickListener);

        mBtnScratchFilter = mAppBarLayout
            .findViewById(R.id.tracker_timeline_filter_activity_scratch_btn);
        mBtnScratchFilter.setOnClickListener(mOnClickListener);

        mBtnWalkFilter = mAppBarLayout.findViewById(R.id.tracker_timeline_filter_activity_walk_btn);
        mBtnWalkFilter.setOnClickListener(mOnClickListener);

        // Used by UIUtils.toggleViewGroupChild, so the list must hold every activity button that
        // can be selected.
        mBtnActivityFilters = ImmutableList.of(
            mBtnBarkFilter,
            mBtnEatFilter,
            mBtnScratchFilter,
            mBtnWalkFilter);

        mFilterSummaryContainer = mAppBarLayout
            .findViewById(R.id.tracker_timeline_filter_summary_container);
        mFilterSummaryEnd = mAppBarLayout.findViewById(R.id.tracker_timeline_filter_summary_value_end);
        mFilterSummaryStart = mAppBarLayout.findViewById(R.id.tracker_timeline_filter_summary_value_start);

        mAppBarLayout.findViewById(R.id.tracker_timeline_filter_summary_close)
                     .setOnClickListener(mOnClickListener);

        mBtnSortingAvatar = mAppBarLayout
            .findViewById(R.id.tracker_timeline_filter_activity_sorting_btn_avatar);
        mAppBarLayout.findViewById(R.id.tracker_timeline_filter_activity_sorting_btn)
                     .setOnClickListener(mOnClickListener);
        // The sort icon reflects the static sorting flag in CloudTrackerTimelineItem, not any
        // per-tracker value held here.
        bindSortingOrderControls();

        bindActivityFilterControls(null);

        mEmptyContainer = mRoot.findViewById(R.id.tracker_timeline_empty_container);

        mRecyclerView = mRoot.findViewById(R.id.tracker_timeline_recycler);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mTimelineAdapter);

        final RecyclerView.ItemDecoration itemDecoration =
            new TrackerTimelineItemDecorator(context);
        mRecyclerView.addItemDecoration(itemDecoration);

        // From here on, timeline status changes for the selected tracker reach mTimelineObserver
        // while the owner's lifecycle allows it.
        mTrackerSelected.observe(mLifecycleOwner, mTimelineObserver);
    }

    /**
     * Does nothing for a missing tracker or one without timeline support. Without a status yet, it
     * waits for the observer's first success, which runs the same refresh check from
     * onTimelineLoaded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.i(DTAG, "onResume()...");
        final Optional<CloudTracker> trackerOptional = mTrackerSelected.get();
        if (!trackerOptional.isPresent() || !trackerOptional.get().hasTimelineSupport()) {
            return;
        }

        final CloudTracker tracker = trackerOptional.get();
        final Optional<CacheDataStatus<CloudTrackerTimeline>> statusOptional =
            mTrackerSelected.getTimelineStatus();
        if (statusOptional.isPresent()) {
            checkTimelineRefresh(tracker, statusOptional.get());
            return;
        }

        Log.i(DTAG, "Timeline status not yet ready...");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.i(DTAG, "onPause()...");
    }

    public View getNestedScrollView() {
        return mRoot;
    }

    /**
     * Dispatches on the operation string: "loaded" gets the full rebind and refresh check,
     * "fetched" only refreshes header and data, and any other value is ignored.
     */
    private void onTimelineSuccess(CacheDataStatus<CloudTrackerTimeline> status) {
        final CloudTrackerTimeline timeline = status.getData();
        switch (status.getSucceedOp()) {
            case "loaded":
                onTimelineLoaded(status);
                break;
            case "fetched":
                onTimelineUpdated(timeline);
                break;
            default:
                break;
        }
    }

    /**
     * During loading only the header is bound, so name, avatar and bark button appear before data
     * arrives.
     */
    private void onTimelineLoading() {
        bindTrackerInfo();
    }

    /**
     * Rebinds header, period controls and sort icon, then hands the timeline to the adapter. The
     * empty state is bound in the callback so isEmpty reflects the new data. A refresh check
     * follows, which may start a fetch.
     */
    private void onTimelineLoaded(CacheDataStatus<CloudTrackerTimeline> status) {
        final CloudTrackerTimeline timeline = status.getData();
        bindTrackerInfo();
        bindDataFilterControls();
        bindSortingOrderControls();

        final TrackerTimelineAdapterOnceObserver onceObserver =
            new TrackerTimelineAdapterOnceObserver(mTimelineAdapter) {
                @Override
                public void onTimelineChanged() {
                    bindDataContent(mTimelineAdapter.isEmpty());
                }
            };
        mTimelineAdapter.onDataSetUpdated(timeline, onceObserver);

        final Optional<CloudTracker> trackerOptional = mTrackerSelected.get();
        if (trackerOptional.isPresent()) {
            checkTimelineRefresh(trackerOptional.get(), status);
        }
    }

    /**
     * Unlike onTimelineLoaded, no refresh check runs here, so a fetched result does not start
     * another fetch from this path.
     */
    private void onTimelineUpdated(CloudTrackerTimeline timeline) {
        bindTrackerInfo();

        final TrackerTimelineAdapterOnceObserver onceObserver =
            new TrackerTimelineAdapterOnceObserver(mTimelineAdapter) {
                @Override
                public void onTimelineChanged() {
                    bindDataContent(mTimelineAdapter.isEmpty());
                }
            };
        mTimelineAdapter.onDataSetUpdated(timeline, onceObserver);
    }

    /**
     * Inverts the current static sort flag and asks the manager to store it for the tracker. The
     * sort icon is not rebound here; bindSortingOrderControls runs from onViewCreated and
     * onTimelineLoaded.
     */
    private void onTimelineSortingChange() {
        final Optional<CloudTracker> trackerOptional = mTrackerSelected.get();
        if (!trackerOptional.isPresent()) return;

        final boolean ascendant = !CloudTrackerTimelineItem.hasAscendantSorting();
        final CloudTracker tracker = trackerOptional.get();
        mTrackersManager.setTrackerTimelineSorting(tracker, ascendant);
    }

    /**
     * A null activity comes from the summary close button and clears the activity filter. The
     * activity is stored as the tag's object so later day navigation keeps it. The filter covers
     * the tag's day plus that activity.
     */
    private void onTimelineActivityFilter(String activity) {
        final TrackerDataFilterTag filterTag = getDataFilterTag();
        filterTag.setObject(activity);
        final CloudTrackerTimelineItem.Filter filter =
            CloudTrackerTimelineItem.filterForDay(filterTag.getMillis(), activity);

        final TrackerTimelineAdapterOnceObserver onceObserver =
            new TrackerTimelineAdapterOnceObserver(mTimelineAdapter) {
                @Override
                public void onTimelineChanged() {
                    // Bound only after the adapter applies the filter, because the summary counts,
                    // duration and distance are read from the filtered adapter.
                    bindActivityFilterControls(activity);
                    bindDataContent(mTimelineAdapter.isEmpty());
                }
            };
        mTimelineAdapter.filter(filter, onceObserver);
    }

    /**
     * Runs after the adapter has applied a new day's filter. It rebinds the period controls,
     * reselects the activity if the filter has one, and toggles the empty state. It then asks the
     * fetch controller whether days around dateTime, in the direction given by moveToNext, need
     * fetching.
     */
    private void onTimelineDateTimeChanged(
        DateTime dateTime,
        CloudTrackerTimelineItem.Filter filter,
        boolean moveToNext) {
        bindDataFilterControls();
        final Optional<String> activity = filter.getActivity();
        if (activity.isPresent()) {
            bindActivityFilterControls(activity.get());
        }
        bindDataContent(mTimelineAdapter.isEmpty());

        final Optional<CloudTracker> trackerOptional = mTrackerSelected.get();
        if (!trackerOptional.isPresent()) return;

        final Optional<DailyFetchParams> fetchParamsOptional = mFetchController.shouldFetchDaily(dateTime, moveToNext);
        if (fetchParamsOptional.isPresent()) {
            final DailyFetchParams fetchParams = fetchParamsOptional.get();
            Log.i(DTAG, "Timeline " + fetchParams);

            fetchTimeline(trackerOptional.get(), fetchParams.getStart(), fetchParams.getDays());
        }
    }

    /**
     * Skips everything while a fetch is pending. Otherwise it fetches when the status comes from a
     * successful load or is older than REFRESH_TIME, and only if the fetch controller asks for it
     * around now. The period controls are rebound in every case.
     */
    private void checkTimelineRefresh(
        @Nonnull CloudTracker tracker,
        @Nonnull CacheDataStatus<CloudTrackerTimeline> status) {

        Log.i(DTAG, "Checking timeline refresh " + status);
        if (status.isFetching()) {
            Log.i(DTAG, "Timeline fetching is already pending...");

        } else if (status.isLoadSuccess() || status.hasLifetimeLongerThan(REFRESH_TIME)) {

            final Optional<DailyFetchParams> fetchParamsOptional = mFetchController
                .shouldFetchDaily(DateTime.now(), false);
            if (fetchParamsOptional.isPresent()) {
                final DailyFetchParams fetchParams = fetchParamsOptional.get();
                Log.i(DTAG, "Timeline: " + fetchParams);

                fetchTimeline(tracker, fetchParams.getStart(), fetchParams.getDays());
            }
        }
        // Rebinding here also converts a stale today tag into a one-day tag. For example, a tag
        // created late on Monday that no longer reports today on a Tuesday resume becomes a
        // one-day tag for Monday, with next enabled.
        bindDataFilterControls();
    }

    private void fetchTimeline(@Nonnull CloudTracker tracker, DateTime dateTime, int days) {
        // Offline, the fetch is silently skipped and nothing here retries it; a later resume or
        // load runs the check again.
        if (!mNetworkController.networkAvailable()) return;

        mTrackersManager
            .fetchTrackerTimeline(tracker, dateTime.getMillis(), days);
    }

    /**
     * Adds the app bar height to the current top padding, so each call accumulates. For example,
     * with a top padding of 16 px and a 200 px scroll range, the result is 216. The offset
     * listener's guard limits this to one call.
     */
    private void adjustEmptyContainerPadding(int appBarHeight) {
        int paddingLeft = mEmptyContainer.getPaddingLeft();
        int paddingTop = mEmptyContainer.getPaddingTop() + appBarHeight;
        int paddingRight = mEmptyContainer.getPaddingRight();
        int paddingBottom = mEmptyContainer.getPaddingBottom();
        mEmptyContainer.setPadding(
            paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * With no tracker, the title is empty and icon resource 0 leaves the avatar with no image. The
     * bark filter button is shown only for trackers reporting dog usage.
     */
    private void bindTrackerInfo() {
        final Optional<CloudTracker> trackerOptional = mTrackerSelected.get();
        @DrawableRes
        final int icon;
        final String title;
        final boolean dogTracker;
        if (trackerOptional.isPresent()) {
            final CloudTracker tracker = trackerOptional.get();
            icon = TrackerIcons.getIconRes(tracker.getIcon());
            title = tracker.getName();
            dogTracker = tracker.hasUsageDog();
        } else {
            icon = 0;
            title = "";
            dogTracker = false;
        }

        mTitle.setText(title);
        mAvatar.setImageResource(icon);
        mBtnBarkFilter.setVisibility(dogTracker ? View.VISIBLE : View.GONE);
    }

    private void bindDataContent(boolean empty) {
        // INVISIBLE rather than GONE keeps both views' layout space while swapping between list
        // and empty content.
        mRecyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Decides the state of the arrows from the tag type. A today tag keeps next disabled while it
     * is still today, and otherwise becomes a one-day tag carrying the same activity. A one-day
     * tag enables next when the same time a day later is before now; for example, Monday 10:00
     * with now Wednesday gives Tuesday 10:00, so next is enabled. Any other tag type hides both
     * arrows.
     */
    private void bindDataFilterControls() {
        final Context context = mAppBarLayout.getContext();
        final DateTime now = DateTime.now();
        TrackerDataFilterTag dataFilter = getDataFilterTag();
        final Object filterContext = dataFilter.getObject();

        // Both arrows are reset to visible first, because an earlier pass with another tag type
        // may have hidden them.
        mBtnPeriodNext.setVisibility(View.VISIBLE);
        mBtnPeriodBefore.setVisibility(View.VISIBLE);
        if (dataFilter instanceof TrackerDataFilterTodayTag) {
            if (dataFilter.isToday()) {
                UIUtils.setBtnEnabled(mBtnPeriodNext, false);
            } else {
                final TrackerDataFilterTag oneDayFilter =
                    new TrackerDataFilterOneDayTag(context, dataFilter.getTimestamp());
                oneDayFilter.setObject(filterContext);
                setDataFilterTag(oneDayFilter);
                // Reassigned so the description below is built from the replacement tag, not the
                // stale today tag.
                dataFilter = oneDayFilter;

                UIUtils.setBtnEnabled(mBtnPeriodNext, true);
            }
        } else if (dataFilter instanceof TrackerDataFilterOneDayTag) {
            final DateTime nextDay = dataFilter
                .getTimestamp()
                .plusDays(1);
            UIUtils.setBtnEnabled(mBtnPeriodNext, nextDay.isBefore(now));
        } else {
            mBtnPeriodNext.setVisibility(View.INVISIBLE);
            mBtnPeriodBefore.setVisibility(View.INVISIBLE);
        }

        bindPeriodDescription(dataFilter);

    }

    /**
     * Picks the ascending or descending icon from the static sort flag at call time.
     */
    private void bindSortingOrderControls() {
        final Context context = mAppBarLayout.getContext();
        final boolean ascendant = CloudTrackerTimelineItem.hasAscendantSorting();
        @DrawableRes
        final int resId = ascendant
            ?  R.drawable.ic_tracker_timeline_sorting_asc
            : R.drawable.ic_tracker_timeline_sorting_desc;

        final Drawable drawable = UIUtils.getDrawable(context, resId);
        mBtnSortingAvatar.setImageDrawable(drawable);
    }

    /**
     * An activity that isn't a pet activity deselects all four buttons and hides the summary,
     * animating the app bar. A pet activity string not matched below leaves the controls as they
     * are. "move" is the value sent by the walk button.
     */
    private void bindActivityFilterControls(String activity) {
        if (!CloudTrackerTimelineItem.isPetActivity(activity)) {
            TransitionManager.beginDelayedTransition(mAppBarLayout);

            mBtnBarkFilter.setSelected(false);
            mBtnEatFilter.setSelected(false);
            mBtnScratchFilter.setSelected(false);
            mBtnWalkFilter.setSelected(false);
            mFilterSummaryContainer.setVisibility(View.GONE);

            return;
        }

        switch (activity) {
            case "bark":
                bindPetBarkFilterControls();
                break;

            case "eat":
                bindPetEatFilterControls();
                break;

            case "move":
                bindPetMoveFilterControls();
                break;

            case "scratch":
                bindPetScratchControls();
                break;

            default:
                break;
        }
    }

    /**
     * Highlights the bark button against the others, colours the summary, and shows the bark count
     * from the filtered adapter's item count with no end text.
     */
    private void bindPetBarkFilterControls() {
        final Context context = mAppBarLayout.getContext();
        final int barkColor = UIUtils.getColor(context,
            R.color.tracker_timeline_item_activity_bark_default);
        UIUtils.toggleViewGroupChild(mAppBarLayout, mBtnBarkFilter, mBtnActivityFilters);
        mFilterSummaryContainer.setBackgroundColor(barkColor);

        final Spanned start = TimelineUtil.getPetBarkTotal(context, mTimelineAdapter.getItemCount());
        mFilterSummaryStart.setText(start);
        mFilterSummaryEnd.setText("");
        mFilterSummaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The eat summary shows the filtered item count at the start and the adapter's total duration
     * at the end.
     */
    private void bindPetEatFilterControls() {
        final Context context = mAppBarLayout.getContext();
        final int eatColor = UIUtils.getColor(context,
            R.color.tracker_timeline_item_activity_eat_default);
        UIUtils.toggleViewGroupChild(mAppBarLayout, mBtnEatFilter, mBtnActivityFilters);
        mFilterSummaryContainer.setBackgroundColor(eatColor);

        final Spanned start = TimelineUtil.getPetEatTotal(context, mTimelineAdapter.getItemCount());
        mFilterSummaryStart.setText(start);
        final Spanned end = UIUtil.getPeriodStyledValue(context, mTimelineAdapter.getDuration());
        mFilterSummaryEnd.setText(end);

        mFilterSummaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The walk summary's end text joins distance and duration with " - ", for example a distance
     * value, then " - ", then a period value, each styled by UIUtil.
     */
    private void bindPetMoveFilterControls() {
        final Context context = mAppBarLayout.getContext();
        final int walkColor = UIUtils.getColor(context,
            R.color.tracker_timeline_item_activity_walk_default);
        UIUtils.toggleViewGroupChild(mAppBarLayout, mBtnWalkFilter, mBtnActivityFilters);
        mFilterSummaryContainer.setBackgroundColor(walkColor);

        final Spanned start = TimelineUtil.getPetWalkTotal(context, mTimelineAdapter.getItemCount());
        mFilterSummaryStart.setText(start);
        final Spanned distance = UIUtil.getDistanceStyledValue(context, mTimelineAdapter.getDistance());
        final Spanned period = UIUtil.getPeriodStyledValue(context, mTimelineAdapter.getDuration());
        final SpannableStringBuilder end = new SpannableStringBuilder()
            .append(distance)
            .append(" - ")
            .append(period);
        mFilterSummaryEnd.setText(end);
        mFilterSummaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Like the bark summary, the scratch summary has only a count and clears the end text.
     */
    private void bindPetScratchControls() {
        final Context context = mAppBarLayout.getContext();
        final int scratchColor = UIUtils.getColor(context,
            R.color.tracker_timeline_item_activity_scratch_default);
        UIUtils.toggleViewGroupChild(mAppBarLayout, mBtnScratchFilter, mBtnActivityFilters);
        mFilterSummaryContainer.setBackgroundColor(scratchColor);

        final Spanned start = TimelineUtil
            .getPetScratchTotal(context, mTimelineAdapter.getItemCount());
        mFilterSummaryStart.setText(start);
        mFilterSummaryEnd.setText("");
        mFilterSummaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the description change inside its container; a null tag shows an empty description.
     */
    private void bindPeriodDescription(TrackerDataFilterTag dataFilter) {
        TransitionManager.beginDelayedTransition(mPeriodDescriptionContainer);
        final CharSequence description = (dataFilter != null) ? dataFilter.getDescription() : "";
        mPeriodDescription.setText(description);
    }

    /**
     * Moves the shown day by one. Next on a today tag is refused, and tag types other than today
     * and one-day are ignored. The new tag is today's when the new date falls on the current local
     * date, and a one-day tag otherwise. The current activity is carried over, and the follow-up
     * work runs once the adapter has applied the new filter.
     */
    private void onShowPreviousNextPeriod(boolean next) {
        final Context context = mPeriodDescriptionContainer.getContext();
        final DateTime now = DateTime.now();
        final TrackerDataFilterTag currentDataFilter = getDataFilterTag();
        final Object filterContext = currentDataFilter.getObject();
        if (next && currentDataFilter instanceof TrackerDataFilterTodayTag) {
            Log.w(DTAG, "[BUG] trying to navigate to future...");
            return;
        } else if (!(currentDataFilter instanceof TrackerDataFilterOneDayTag)
            && !(currentDataFilter instanceof TrackerDataFilterTodayTag)) {
            return;
        }

        final DateTime dateTime = next
            ? currentDataFilter.getTimestamp().plusDays(1)
            : currentDataFilter.getTimestamp().minusDays(1);
        // Local dates are compared, not instants. For example, going next from Monday 15:00 when
        // now is Tuesday 09:00 gives Tuesday 15:00, still later than now, yet its date matches, so
        // it becomes a today tag.
        final boolean isToday = dateTime.toLocalDate().equals(now.toLocalDate());
        final long millis = dateTime.getMillis();
        final TrackerDataFilterTag newDataFilter = isToday
            ? new TrackerDataFilterTodayTag(context, dateTime)
            : new TrackerDataFilterOneDayTag(context, dateTime);
        newDataFilter.setObject(filterContext);
        setDataFilterTag(newDataFilter);

        // A null or non-string object fails the instanceof check, so the day is filtered without
        // an activity.
        final CloudTrackerTimelineItem.Filter filter = filterContext instanceof String
            ? CloudTrackerTimelineItem.filterForDay(millis, (String) filterContext)
            : CloudTrackerTimelineItem.filterForDay(millis);

        final TrackerTimelineAdapterOnceObserver onceObserver =
            new TrackerTimelineAdapterOnceObserver(mTimelineAdapter) {
                @Override
                public void onTimelineChanged() {
                    // dateTime, filter and next are captured, so the callback works on the values
                    // computed here even if the tag changes before it fires.
                    onTimelineDateTimeChanged(dateTime, filter, next);
                }
            };
        mTimelineAdapter.filter(filter, onceObserver);
    }

    /**
     * The tag is held by the container view under a resource id, so it lasts only as long as that
     * view; a new view starts from the today tag set in onViewCreated.
     */
    private void setDataFilterTag(TrackerDataFilterTag filter) {
        mPeriodDescriptionContainer.setTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG, filter);
    }

    /**
     * Returns null before onViewCreated has set a tag; callers dereference it without a check.
     */
    private TrackerDataFilterTag getDataFilterTag() {
        return (TrackerDataFilterTag) mPeriodDescriptionContainer
            .getTag(R.id.TRACKER_ACTIVITY_DATAFILTER_TAG);
    }

    /**
     * One listener serves every clickable control in the app bar and dispatches by view id; ids
     * not listed are ignored.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tracker_timeline_period_next:
                    onShowPreviousNextPeriod(true);
                    break;
                case R.id.tracker_timeline_period_previous:
                    onShowPreviousNextPeriod(false);
                    break;
                case R.id.tracker_timeline_filter_activity_bark_btn:
                    onTimelineActivityFilter("bark");
                    break;
                case R.id.tracker_timeline_filter_activity_eat_btn:
                    onTimelineActivityFilter("eat");
                    break;
                case R.id.tracker_timeline_filter_activity_scratch_btn:
                    onTimelineActivityFilter("scratch");
                    break;
                case R.id.tracker_timeline_filter_activity_walk_btn:
                    onTimelineActivityFilter("move");
                    break;
                case R.id.tracker_timeline_filter_activity_sorting_btn:
                    onTimelineSortingChange();
                    break;
                // Closing the summary re-filters the current day with no activity, which also
                // deselects the buttons.
                case R.id.tracker_timeline_filter_summary_close:
                    onTimelineActivityFilter(null);
                    break;
                default:
                    break;
            }
        }
    };

    private final AppBarLayout
        .OnOffsetChangedListener
        mAppBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {

        // Stays 0 until the app bar reports a positive scroll range, so the padding is applied on
        // the first offset change after layout gives it a height, and never again.
        private int topHeight = 0;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (topHeight <= 0) {
                topHeight = appBarLayout.getTotalScrollRange();
                adjustEmptyContainerPadding(topHeight);
            }
        }
    };
}
