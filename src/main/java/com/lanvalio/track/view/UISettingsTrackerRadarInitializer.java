/*
 * Bottom sheet that walks through four tracker radar steps, each a fragment page in a pager that
 * only this code moves. setFragment must come first: it builds the step adapter once from the
 * parent's child fragment manager. onViewCreated must come next, because it attaches that adapter
 * and every show and is method uses the pager it sets. onResume wires the accept and close buttons
 * of the step fragments it finds. Accept on step 1 moves to step 2, which reports calibration
 * start. Accept on step 3 reports calibration end, and close reports quit.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIPage;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.view.UIBottomSheet;
import com.lanvalio.track.R;

import java.util.ArrayList;
import java.util.List;

public class UISettingsTrackerRadarInitializer extends UIBottomSheet {
    private static final String DTAG = "UISettingsTrackerRadarBottomSheet";

    /**
     * Step numbers are pager positions and match the order in which setupSteps adds the pages.
     */
    @IntDef(value = {TRACKER_RADAR_STEP0, TRACKER_RADAR_STEP1, TRACKER_RADAR_STEP2, TRACKER_RADAR_STEP3})
    @interface TrackerRadarStep {}

    private static final int TRACKER_RADAR_STEP0 = 0;
    private static final int TRACKER_RADAR_STEP1 = 1;
    private static final int TRACKER_RADAR_STEP2 = 2;
    private static final int TRACKER_RADAR_STEP3 = 3;

    //////////////
    // MEMBERS
    //////////////

    private FragmentManager mFragmentManager = null;
    private UIPage.UIPageAdapter mStepsAdapter = null;
    private ManagedViewPager mViewPager = null;

    /**
     * Given to the step 3 fragment in onResume; null until setCalibrationEndAvatar is called.
     */
    private Drawable mCalibrationEndAvatar = null;

    private TrackerRadarCalibrationListener mListener = null;

    //////////////////////
    // LISTENERS
    //////////////////////

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This class moves the pager with setCurrentItem, so that is how pages get selected
            // here.
            onNewPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Shared by the close buttons of all steps through onResume.
     */
    private final View.OnClickListener mOnCloseListener = view -> {
        if (mListener != null)
            mListener.onTrackerRadarQuit();
    };

    private final View.OnClickListener mOnClickListener = view -> {
        int id = view.getId();

        // The accept button and its chevron act the same.
        if (id == R.id.tracker_bottomsheet_dialog_footer_btn_accept || id == R.id.tracker_bottomsheet_dialog_footer_btn_accept_chevron)
            onBtnAccept(view);
    };

    //////////////////
    // CONSTRUCTORS
    //////////////////

    public UISettingsTrackerRadarInitializer(Context ctx) {
        this(ctx, null);
    }

    public UISettingsTrackerRadarInitializer(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public UISettingsTrackerRadarInitializer(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);

        int lightStatusBar = R.color.colorStatusBarLight;

        // The same light status-bar color is used for the default and expanded states.
        setUserHideable(false)
            .offsetStatusBar()
            .setDefaultStatusBarColor(lightStatusBar)
            .setExpandedStatusBarColor(lightStatusBar);
    }


    ///////////////////////////////////////////////
    // OVERRIDES: VIEW TREE LIFE CYCLE MANAGEMENT
    ///////////////////////////////////////////////

    @Override
    public UISettingsTrackerRadarInitializer setFragment(Fragment parent) {
        super.setFragment(parent);

        // The adapter is built only once; later calls keep the first fragment manager and step
        // list.
        if (mStepsAdapter != null)
            return this;

        // Child fragment manager, so the step fragments belong to the parent fragment and onResume
        // and getStep can find them there.
        mFragmentManager = parent.getChildFragmentManager();
        setupSteps();

        return this;
    }

    public UISettingsTrackerRadarInitializer onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        // Every show and is method uses mViewPager, so calling them before this method throws
        // NullPointerException.
        mViewPager = findViewById(R.id.settings_tracker_radar_steps_viewpager);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // mStepsAdapter is null unless setFragment ran before this.
        mViewPager.setAdapter(mStepsAdapter);
        mViewPager.setPagingEnabled(false);
        // A limit of 4 keeps all four pages alive at once, so getStep and onResume can always find
        // each step once it has been created.
        mViewPager.setOffscreenPageLimit(4);

        return this;
    }

    ////////////////////////////////
    // Lifecycle mgt
    ////////////////////////////////

    public void onResume() {
        Log.i(DTAG, "onResume()");
        // Needs mFragmentManager from setFragment, or this throws NullPointerException.
        List<Fragment> list = mFragmentManager.getFragments();

        for (Fragment fragment: list) {
            // The manager may hold other fragments; only radar steps get wired.
            if (!(fragment instanceof UISettingsTrackerRadarStep))
                continue;

            UISettingsTrackerRadarStep step = (UISettingsTrackerRadarStep) fragment;
            step.setBtnClickListener(mOnClickListener);
            step.setCloseClickListener(mOnCloseListener);

            // Receives null if setCalibrationEndAvatar has not been called yet.
            if (step instanceof UISettingsTrackerRadarStep3)
                step.setAvatar(mCalibrationEndAvatar);
        }
    }

    ///////////////
    // PUBLIC API
    ///////////////

    public UISettingsTrackerRadarInitializer setListener(TrackerRadarCalibrationListener listener) {
        mListener = listener;
        return this;
    }

    public UISettingsTrackerRadarInitializer showDiscovered() {
        // Animated move to step 1.
        mViewPager.setCurrentItem(TRACKER_RADAR_STEP1, true);

        return this;
    }

    public UISettingsTrackerRadarInitializer showCalibrationEnd() {
        mViewPager.setCurrentItem(TRACKER_RADAR_STEP3, true);

        return this;
    }

    public UISettingsTrackerRadarInitializer showBluetooth(boolean enable) {
        Optional<UISettingsTrackerRadarStep0> first = getStep(UISettingsTrackerRadarStep0.class);

        if (first.isPresent()) {
            UISettingsTrackerRadarStep0 step = first.get();

            step.setAvatar(R.drawable.ic_bluetooth_connecting_accent);
            step.setAvatar(enable);

            // When enabled, the title and content show the find text with the short tracker name;
            // when disabled, they show the Bluetooth-off messages.
            if (enable) {
                String name = getContext().getString(R.string.TRACKER_NAME_SHORT);
                step.setTitle(R.string.FIND_ME).setContent(R.string.BLE_PROXIMITY_CALIBRATE_STEP0_FMT, name);
            } else {
                step.setTitle(R.string.BLE_DEACTIVATED_TOP_FMT, "Android").setContent(R.string.BLE_DEACTIVATED_BOTTOM);
            }

        }

        // The page is shown and the sheet expanded even when step 0 isn't created yet and its text
        // could not be set.
        mViewPager.setCurrentItem(TRACKER_RADAR_STEP0);
        expand();

        return this;
    }

    public UISettingsTrackerRadarInitializer showTrackerRemotelyConnected(String remoteTrackerName) {
        Optional<UISettingsTrackerRadarStep0> first = getStep(UISettingsTrackerRadarStep0.class);

        if (first.isPresent()) {
            UISettingsTrackerRadarStep0 step = first.get();

            step.setAvatar(R.drawable.ic_bluetooth_connecting_animated_disabled);
            step.setAvatar(true);
            // The remote tracker's name fills the format argument of the content string.
            step.setTitle(R.string.FIND_ME).setContent(R.string.BLE_PROXIMITY_TRACKER_ALREADY_CONNECTED_FMT, remoteTrackerName);
        }

        mViewPager.setCurrentItem(TRACKER_RADAR_STEP0);
        expand();

        return this;
    }

    public UISettingsTrackerRadarInitializer setCalibrationEndAvatar(int avatar) {
        // mutate() gives this drawable its own state, so changing it later doesn't affect other
        // drawables loaded from the same resource.
        mCalibrationEndAvatar = UIUtils.getDrawable(getContext(), avatar, R.color.settings_drawable).mutate();

        return this;
    }

    public boolean isOnDiscovering() {
        // Step 0 counts as discovering, whichever content showBluetooth or
        // showTrackerRemotelyConnected put there.
        return (mViewPager.getCurrentItem() == TRACKER_RADAR_STEP0);
    }

    public boolean isOnDiscovered() {
        return (mViewPager.getCurrentItem() == TRACKER_RADAR_STEP1);
    }

    public boolean isOnCalibration() {
        return (mViewPager.getCurrentItem() == TRACKER_RADAR_STEP2);
    }

    //////////////////////
    // INTERNAL HELPERS
    //////////////////////

    private void setupSteps() {
        Context ctx = getContext();

        List<UIPage.UIPageInfo<? extends UIPage>> list = new ArrayList<>();

        // The order of the list sets the pager positions, which must match the step constants.
        list.add(new UIPage.UIPageInfo(ctx, UISettingsTrackerRadarStep0.class, "Tracker Radar Step0", TRACKER_RADAR_STEP0, -1, -1, -1));
        list.add(new UIPage.UIPageInfo(ctx, UISettingsTrackerRadarStep1.class, "Tracker Radar Step1", TRACKER_RADAR_STEP1, -1, -1, -1));
        list.add(new UIPage.UIPageInfo(ctx, UISettingsTrackerRadarStep2.class, "Tracker Radar Step2", TRACKER_RADAR_STEP2, -1, -1, -1));
        list.add(new UIPage.UIPageInfo(ctx, UISettingsTrackerRadarStep3.class, "Tracker Radar Step3", TRACKER_RADAR_STEP3, -1, -1, -1));

        mStepsAdapter = new UIPage.UIPageAdapter(mFragmentManager, list);
    }

    private void onNewPageSelected(int position) {
        if (mListener == null)
            return;

        // Only reaching step 2 starts calibration; the other pages report nothing here.
        if (position == TRACKER_RADAR_STEP2)
            mListener.onTrackerRadarCalibrationStart();
    }

    private void onBtnAccept(View widget) {
        // Expects the clicked view's tag to hold its step fragment; with a null tag, neither
        // branch runs.
        UISettingsTrackerRadarStep step = (UISettingsTrackerRadarStep) widget.getTag();

        // Moving to step 2 fires onPageSelected, which in turn reports calibration start.
        if (step instanceof UISettingsTrackerRadarStep1)
            mViewPager.setCurrentItem(TRACKER_RADAR_STEP2, true);
        else if (step instanceof UISettingsTrackerRadarStep3 && mListener != null)
            mListener.onTrackerRadarCalibrationEnd();
    }

    private <T extends UISettingsTrackerRadarStep> Optional<T> getStep(Class<T> step) {
        // Returns the first created fragment of that class, or absent if none exists yet.
        return FluentIterable.from(mFragmentManager.getFragments()).filter(step).first();
    }
}
