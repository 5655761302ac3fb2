/*
 * Shows the screen that follows adding a tracker: a swipeable series of onboarding pages chosen by
 * the tracker's usage, a row of step bullets, a title, and one button that either moves to the
 * next page or, on the last page, leaves the screen. A caller hands the tracker over through
 * prepare before the fragment is created. After a restore, the tracker is looked up again by its
 * saved serial. onCreate builds the page list from one of three layout lists and onViewCreated
 * wires the pager, adapter and bullets. Every page change re-colors the bullets and rebinds the
 * title and button.
 */
package com.lanvalio.track;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIPage;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;

import java.util.ArrayList;
import java.util.List;

public final class UISettingsTrackerAddEpilogue extends UIBase {
    private static final String DTAG = "UISettingsTrackerAddEpilogue";

    //----------------------------------------------------------------------------------------------
    private static final ImmutableList<Integer> GENERIC_PAGES_MAPPING = new ImmutableList.Builder<Integer>()
            .add(R.layout.settings_tracker_add_epilogue_location_frequency_page)
            .add(R.layout.settings_tracker_add_epilogue_geofencing_page)
            .add(R.layout.settings_tracker_add_epilogue_radar_page)
            .build();

    /**
     * Pet usage gets its own four pages instead of the generic three.
     */
    private static final ImmutableList<Integer> PET_PAGES_MAPPING = new ImmutableList.Builder<Integer>()
            .add(R.layout.settings_tracker_add_epilogue_pet_page1)
            .add(R.layout.settings_tracker_add_epilogue_pet_page2)
            .add(R.layout.settings_tracker_add_epilogue_pet_page3)
            .add(R.layout.settings_tracker_add_epilogue_pet_page4)
            .build();

    /**
     * Smart tracking mode puts the smart alarm page before the generic three, giving four pages.
     */
    private static final ImmutableList<Integer> VEHICLE_SMART_ALARM_PAGES = new ImmutableList.Builder<Integer>()
            .add(R.layout.settings_tracker_add_epilogue_smart_alarm_page)
            .addAll(GENERIC_PAGES_MAPPING)
            .build();

    //----------------------------------------------------------------------------------------------

    private boolean hasUsageCatOrDog = false;
    /**
     * Tracker whose epilogue is shown; it is set by prepare or, after a restore, looked up by
     * serial. If it is still null at onViewCreated or onResume, the screen returns to its parent.
     */
    private CloudTracker mTracker = null;
    private CloudTrackersManager mTrackersManager;

    private TextView mTitle = null;
    private TextView mBtnContinue = null;

    private ViewGroup mEpilogueBodyContainer;
    private View mEpilogueTerminatedContainer;
    private ImageView mEpilogueTerminatedAvatar;
    private View mEpiloguePagesContainer;


    // Page  ////////////////////////////////////////////////////////////////////////////////
    private UIPage.UIPageAdapter mPagesAdapter;
    /**
     * Page descriptors shared with mPagesAdapter, which is built over this same list in onCreate.
     * The list is filled once, in layout-list order, so pager position i is page i and bullet i.
     */
    private final List<UIPage.UIPageInfo<? extends UIPage>> mPages = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewGroup mStepsContainer;

    // ON PAGE / TAB / REGION CHANGE //////////////////////////////////////////////
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Fires both on swipes and on the setCurrentItem call made by the button, so every
            // bullet, title and button update goes through one path.
            onNewPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    // ON CLICK BUTTON EVENT //////////////////////////////////////////////

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            if (viewId == R.id.settings_tracker_add_epilogue_continue_btn) {
                // The tag holds the string resource that bindPetUsage or bindGenericUsage last put
                // on the button, so it tells which action the current page wants.
                Integer buttonArt = (Integer) mBtnContinue
                        .getTag();
                if (buttonArt == null) {
                    Log.i(DTAG, "No tag for continue button...");
                } else if (buttonArt == R.string.CONTINUE) {
                    onQuit();
                } else if (buttonArt == R.string.wizard_next) {
                    int curr = mViewPager.getCurrentItem();
                    // Advancing fires onPageSelected, which rebinds the button; on the page before
                    // last this turns it into the CONTINUE button.
                    mViewPager.setCurrentItem(curr + 1);
                }

                return;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        mTrackersManager = CloudTrackersManager.getInstance(context);

        // Restores only when prepare was not called on this instance and there is saved state.
        // Without a stored serial the tracker stays null and no pages are built.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }

        final FragmentManager fragmentManager = getChildFragmentManager();
        mPagesAdapter = new UIPage.UIPageAdapter(fragmentManager, mPages);

        // The list is filled only when empty, so a second onCreate on the same instance does not
        // append the pages again.
        if (mPages.isEmpty()) {
            if (mTracker != null) {
                // Pet usage takes precedence over smart tracking mode. For example, a tracker
                // without pet usage that is in smart tracking mode gets VEHICLE_SMART_ALARM_PAGES,
                // four pages.
                final List<Integer> pagesMapping = mTracker.hasUsageDogOrCat() ? PET_PAGES_MAPPING : (mTracker.isInSmartTrackingMode() ? VEHICLE_SMART_ALARM_PAGES :
                        GENERIC_PAGES_MAPPING);
                setupOnboardingPages(context, pagesMapping);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.settings_tracker_add_epilogue,
                container,
                false);

        // Compensate statusbar
        final View header = view.findViewById(R.id.settings_tracker_add_epilogue_header);
        offsetStatusBar(header);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        // Repeats the restore in case the tracker is still missing at this point.
        if (mTracker == null && savedInstanceState != null) {
            restoreSavedKeys();
        }

        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        Log.i(DTAG, "USAGE: " + mTracker.getTrackerUsageMeta());
        // Cache views

        mTitle = view.findViewById(R.id.settings_tracker_add_epilogue_header_title);

        mBtnContinue = view.findViewById(R.id.settings_tracker_add_epilogue_continue_btn);
        mBtnContinue.setOnClickListener(mOnClickListener);

        mEpilogueBodyContainer = view.findViewById(R.id.settings_tracker_add_epilogue_body_container);

        mEpilogueTerminatedContainer = mEpilogueBodyContainer.findViewById(R.id.settings_tracker_add_epilogue_data_terminated_container);
        mEpilogueTerminatedAvatar = mEpilogueTerminatedContainer.findViewById(R.id.settings_tracker_add_epilogue_data_lwt1_check_avatar);

        mEpiloguePagesContainer = mEpilogueBodyContainer.findViewById(R.id.settings_tracker_add_epilogue_data_pager_container);
        mViewPager = mEpilogueBodyContainer.findViewById(R.id.settings_tracker_add_epilogue_data_viewpager);
        mStepsContainer = mEpilogueBodyContainer.findViewById(R.id.settings_tracker_add_epilogue_data_steps);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // The adapter also listens to page changes, alongside mOnPageChangeListener.
        mViewPager.addOnPageChangeListener(mPagesAdapter);

        // Wire adapter and 'remember' pages so not to reload them each time pager is being displayed.
        mViewPager.setAdapter(mPagesAdapter);
        // Every page list has at most four pages, so a limit of 5 keeps all pages alive at once.
        mViewPager.setOffscreenPageLimit(5);

        // Bullets must exist before onNewPageSelected colors them; the explicit call then binds
        // the title and button for the page shown first.
        bindPageStepViews();
        onNewPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(DTAG, "onResume()");

        if (mTracker == null) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // If not a pet usage, start relevant drawable animation
        if( !mTracker.hasUsageDogOrCat()) {
            // Only non-pet usage starts the avatar drawable, and only when that drawable is
            // Animatable; any other drawable is left as it is.
            final Drawable avatarSet = mEpilogueTerminatedAvatar.getDrawable();
            if (avatarSet instanceof Animatable) {
                ((Animatable) avatarSet).start();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.i(DTAG, "onStop()");
        super.onStop();
    }

    /**
     * Must be called before the fragment is created. It supplies the tracker and caches whether it
     * has pet usage, which decides between bindPetUsage and bindGenericUsage for every page.
     */
    public void prepare(CloudTracker tracker) {
        mTracker = tracker;
        hasUsageCatOrDog = tracker.hasUsageDogOrCat();
    }

    private void onQuit() {
        Log.i(DTAG, "Request to quit...");

        // The return to the parent is posted on the body container to run 100 ms later, instead of
        // running inside the click handler.
        mEpilogueBodyContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUIBaseBackToParent();
            }
        }, 100);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // -- NAV.

    private void restoreSavedKeys() {
        // Reads the serial through the inherited getString under this key; a null serial leaves
        // mTracker as it was.
        String serial = getString("com.lanvalio.track.serial");
        if (serial != null) {
            mTracker = mTrackersManager.getTrackerBySerial(serial);
        }
        Log.i(DTAG, "Restoring saved " + mTracker);
    }

    /**
     * Puts the terminated container above the pager container and swaps their visibility;
     * showDogOrCatUsage does the reverse.
     */
    private void showOtherUsage() {
        mEpilogueTerminatedContainer.bringToFront();
        mEpilogueBodyContainer.requestLayout();
        mEpilogueBodyContainer.invalidate();
        mEpiloguePagesContainer.setVisibility(View.INVISIBLE);
        mEpilogueTerminatedContainer.setVisibility(View.VISIBLE);
    }

    private void showDogOrCatUsage() {
        mEpiloguePagesContainer.bringToFront();
        mEpilogueBodyContainer.requestLayout();
        mEpilogueBodyContainer.invalidate();
        mEpilogueTerminatedContainer.setVisibility(View.INVISIBLE);
        mEpiloguePagesContainer.setVisibility(View.VISIBLE);
    }

    private void bindPetUsage(int currentIndex) {
        mTitle.setText(R.string.TRACKER_ALL_SET_MESSAGE);
        // For example, with four pet pages, index 3 gives size 4 == 3 + 1, so the last page shows
        // CONTINUE and indices 0 to 2 show wizard_next. The same resource goes into the tag so the
        // click listener can tell the two actions apart.
        boolean isLast = mPages.size() == currentIndex + 1;
        int artButton = isLast ? R.string.CONTINUE : R.string.wizard_next;
        mBtnContinue.setText(artButton);
        mBtnContinue.setTag(artButton);
    }

    private void bindGenericUsage(int currentIndex) {
        final int layout = mPages.get(currentIndex).getLayout();
        // All four layouts this screen builds for non-pet usage share the discovery title; any
        // other layout, such as a pet page, falls to the all-set title.
        switch (layout ){
            case R.layout.settings_tracker_add_epilogue_location_frequency_page :
            case  R.layout.settings_tracker_add_epilogue_geofencing_page :
            case R.layout.settings_tracker_add_epilogue_radar_page :
            case R.layout.settings_tracker_add_epilogue_smart_alarm_page :
                mTitle.setText(R.string.DISCOVER_TRACKER_TITLE);
                break;
            default:
                mTitle.setText(R.string.TRACKER_ALL_SET_MESSAGE);
                break;
        }

        boolean isLast = mPages.size() == currentIndex + 1;
        int artButton = isLast ? R.string.CONTINUE : R.string.wizard_next;
        mBtnContinue.setText(artButton);
        mBtnContinue.setTag(artButton);
    }

    private void onNewPageSelected(int index) {
        Log.i(DTAG, "Page Selected: " + index);
        // Update step bullets, then title and button according to usage.

        int previous = index - 1;
        int following = index + 1;

        // For example, at index 1 of four pages, bullet 0 is cleared by the backward walk and
        // bullets 2 and 3 by the forward walk, then bullet 1 turns active, so exactly one bullet
        // ends up active.
        setBtnPagePreviousStepsActive(previous, false);
        setBtnPageFollowingStepsActive(following, false);
        setBtnPageStepActive(index, true);

        if (hasUsageCatOrDog) {
            bindPetUsage(index);
        } else {
            bindGenericUsage(index);
        }
    }

    private void setupOnboardingPages(Context context, List<Integer> mPagesMapping) {
        // Each layout id becomes a page of UISettingsTrackerAddEpiloguePage with its list index as
        // its position, so the pager order follows the layout list.
        for(int idx=0; idx < mPagesMapping.size(); idx++) {
            int mappingId = mPagesMapping.get(idx);
            UIPage.UIPageInfo<UISettingsTrackerAddEpiloguePage> page = new UIPage.UIPageInfo<>(context,
                    UISettingsTrackerAddEpiloguePage.class,
                    "Tracker add epilogue Page" + idx,
                    idx,
                    mappingId,
                    -1,
                    -1);

            mPages.add(page);
        }
    }

    private void bindPageStepViews() {

        final View addTrackerRoot = mEpilogueBodyContainer;
        final Context context = addTrackerRoot.getContext();
        final int maxPages = mPagesAdapter.getCount();

        // Clears earlier bullets first, since onViewCreated runs again whenever the fragment's
        // view is recreated and the row would otherwise be duplicated.
        mStepsContainer.removeAllViews();
        for (Integer idx = 0; idx < maxPages; idx++) {
            final View bullet = LayoutInflater
                    .from(context)
                    .inflate(R.layout.stepper_bullet,
                            mStepsContainer,
                            false);
            // The boxed index is the tag that setBtnPageStepActive later finds with
            // findViewWithTag, which compares tags with equals.
            bullet.setTag(idx);
            mStepsContainer.addView(bullet);
        }

        // Clamped to 0 so the initial coloring never starts from a negative index.
        final int currentPageIndex = Math.max(mViewPager.getCurrentItem(), 0);
        setBtnPagePreviousStepsActive(currentPageIndex - 1, false);
        setBtnPageFollowingStepsActive(currentPageIndex + 1, false);
        setBtnPageStepActive(currentPageIndex, true);
    }

    private void setBtnPageStepActive(Integer boundedIndex, boolean active) {
        final Context context = mEpilogueBodyContainer.getContext();
        // The bullet layout's root must be an ImageView, since the result is assigned to one. An
        // index with no bullet, such as -1 or the page count, is ignored.
        ImageView stepBound = mStepsContainer.findViewWithTag(boundedIndex);
        if (stepBound == null) {
            return;
        }
        UIUtils.setDrawableColorFilter(context, stepBound,
                active ? R.color.stepper_bullet_active :
                        R.color.stepper_bullet_inactive);
    }

    private void setBtnPageFollowingStepsActive(Integer nextIndex, boolean active) {
        final int maxPages = mPagesAdapter.getCount();
        // On the last page, nextIndex equals the count and nothing is cleared; the loop would also
        // run zero times there.
        if (nextIndex == maxPages) {
            return;
        }
        for (Integer idx = nextIndex; idx < maxPages; idx++) {
            setBtnPageStepActive(idx, active);
        }
    }

    private void setBtnPagePreviousStepsActive(Integer previousIndex, boolean active) {
        final int maxPages = mPagesAdapter.getCount();
        if (previousIndex == maxPages) {
            return;
        }
        // Walks from previousIndex down to 0; on the first page previousIndex is -1 and the loop
        // body never runs.
        for (Integer idx = previousIndex; idx >= 0; idx--) {
            setBtnPageStepActive(idx, active);
        }
    }
}
