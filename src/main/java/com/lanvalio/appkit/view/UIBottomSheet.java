/*
 * Wraps a fragment's layout in a FrameLayout that brings its own BottomSheetBehavior, so placing
 * it in a CoordinatorLayout gives the content sheet motion without extra setup. The sheet starts
 * hidden with peek height 0; expand, collapse and hide post their changes to the view's queue and
 * set the peek height and hideable flag each target state needs. The behavior's callback sends
 * state and slide changes to the optional listener and restores the default status bar color on
 * hide and collapse, while expand applies the expanded color. Both colors need an activity, either
 * set directly or taken from the fragment.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanvalio.appkit.R;
import com.lanvalio.appkit.UIUtils;

/**
 * @brief Custom BottomSheet view container aimed to enclose a whole Fragment.
 * The Purpose is to simply add a BottomSheet behavior to a fragment.
 * Simply declare a UIBottomSheet in your fragment XML layout as root view.
 *
 * @apiviz.uses com.lanvalio.appkit.view.UIBottomSheetListener
 *
 */

@SuppressWarnings("unused,WeakerAccess")
public class UIBottomSheet extends FrameLayout implements CoordinatorLayout.AttachedBehavior {

    private static final String DTAG = "UIBottomSheet";

    private UIBottomSheetListener mListener = null;
    private Fragment mFragment = null;
    private FragmentActivity mActivity = null;

    /**
     * Color resource ids, not color values; they are resolved only when applied to the status bar.
     */
    private int mDefaultStatusBarColor = R.color.colorStatusBar;
    private int mExpandedStatusBarColor = R.color.colorAccent;

    /**
     * Applied on collapse; when false, expand also pins the sheet open as described there.
     */
    private boolean mIsUserHideAble = true;
    /**
     * Used only by collapse(); setPeekHeight on this view does not touch the behavior directly.
     */
    private int mPeekHeight = 0;

    private final BottomSheetBehavior<ViewGroup> mBottomsheetBehavior;

    public UIBottomSheet(@NonNull Context context) {
        this(context, null);
    }

    public UIBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes so behavior attributes declared on this view are read,
        // then forced to start hidden with peek height 0.
        this.mBottomsheetBehavior = new BottomSheetBehavior<ViewGroup>(context, attrs);
        this.mBottomsheetBehavior.setPeekHeight(0);
        this.mBottomsheetBehavior.setHideable(true);
        this.mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior<ViewGroup> getBehavior() {
        return this.mBottomsheetBehavior;
    }

    /**
     * Here the Activity is used to colorize the status bar color if needed.
     */
    public UIBottomSheet setActivity(FragmentActivity activity) {
        this.mActivity = activity;
        return this;
    }

    @Nullable
    protected FragmentActivity getActivity() {
        return this.mActivity;
    }

    public UIBottomSheet setFragment(Fragment fragment) {
        this.mFragment = fragment;
        return this;
    }

    @Nullable
    protected Fragment getFragment() {
        return this.mFragment;
    }

    public UIBottomSheet offsetStatusBar() {
        // Adds to whatever top padding already exists, so calling this twice pads by twice the
        // status bar height.
        int statusBarHeight = UIUtils.getStatusBarHeight(getContext());
        this.setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
        return this;
    }


    public UIBottomSheet setDefaultStatusBarColor(@ColorRes int resId) {
        this.mDefaultStatusBarColor = resId;
        return this;
    }

    public UIBottomSheet setExpandedStatusBarColor(@ColorRes int resId) {
        this.mExpandedStatusBarColor = resId;
        return this;
    }

    public UIBottomSheet setUserHideable(boolean isHideable) {
        this.mIsUserHideAble = isHideable;
        return this;
    }

    public UIBottomSheet setPeekHeight(int peekHeight) {
        this.mPeekHeight = peekHeight;
        return this;
    }

    public void expand() {
        FragmentActivity activity = this.requireActivity();
        // The color changes at once, before the posted expansion runs; it is skipped below
        // Lollipop, without an activity, or when hasNotStatusBarTranslucent returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null && UIUtils.hasNotStatusBarTranslucent(activity))
            UIUtils.setStatusBarColor(activity, this.mExpandedStatusBarColor);
        // The state change runs later on the view's message queue rather than inside the caller.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsUserHideAble) {
                    // Expands bottom sheet entirely if not hideable
                    final int empiricPeekHeight = UIUtils.getDisplayHeightPixels();
                    mBottomsheetBehavior.setPeekHeight(empiricPeekHeight);
                    mBottomsheetBehavior.setHideable(false);
                }
                mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    public void hide() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Hideable is set true before asking for STATE_HIDDEN, since the behavior only
                // hides hideable sheets; peek 0 also undoes any pinning from expand.
                mBottomsheetBehavior.setPeekHeight(0);
                mBottomsheetBehavior.setHideable(true);
                mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    public void collapse() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Restores the caller's peek height and hideable flag, undoing the pinning that
                // expand applies when the sheet is not user-hideable.
                mBottomsheetBehavior.setPeekHeight(mPeekHeight);
                mBottomsheetBehavior.setHideable(mIsUserHideAble);
                mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * see {@link android.view.View#getVisibility()}
     */
    public boolean isVisible() {
        // A sheet counts as visible only when collapsed or expanded; half-expanded, dragging and
        // settling states report false.
        if (mBottomsheetBehavior == null)
            return this.getVisibility() == View.VISIBLE;
        else
            return isCollapsed() || isExpanded();
    }

    public boolean isExpanded() {
        return this.mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isCollapsed() {
        return this.mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    public boolean isHidden() {
        return this.mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    public final int getState() {
        return this.mBottomsheetBehavior.getState();
    }

    public UIBottomSheet setListener(UIBottomSheetListener listener) {
        this.mListener = listener;
        return this;
    }

    @Nullable
    private FragmentActivity requireActivity() {
        FragmentActivity activity = this.mActivity;
        if (activity == null) {
            Fragment fragment = this.mFragment;
            if (fragment != null)
                activity = fragment.getActivity();
        }
        return activity;
    }

    private void onBottomSheetHidden() {
        FragmentActivity activity = this.requireActivity();
        // Hidden and collapsed both restore the default color; the expanded color is set by
        // expand() rather than by any state callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null && UIUtils.hasNotStatusBarTranslucent(activity))
            UIUtils.setStatusBarColor(activity, mDefaultStatusBarColor);
        if (this.mListener != null)
            this.mListener.onBottomSheetHidden(this);
    }

    private void onBottomSheetCollapsed() {
        FragmentActivity activity = this.requireActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null && UIUtils.hasNotStatusBarTranslucent(activity))
            UIUtils.setStatusBarColor(activity, mDefaultStatusBarColor);
        if (mListener != null)
            mListener.onBottomSheetCollapsed(this);
    }

    private void onBottomSheetDragging(float slideOffset) {
        if (this.mListener != null)
            this.mListener.onBottomSheetDragging(this, slideOffset);
    }

    private void onBottomSheetExpanded() {
        if (this.mListener != null)
            this.mListener.onBottomSheetExpanded(this);
    }

    private void onBottomSheetHalfExpanded() {
        if (this.mListener != null)
            this.mListener.onBottomSheetHalfExpanded(this);
    }

    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging and settling fall to the default branch and are not forwarded; slide
            // progress reaches the listener through onSlide instead.
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    onBottomSheetCollapsed();
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    onBottomSheetExpanded();
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    onBottomSheetHidden();
                    break;
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    onBottomSheetHalfExpanded();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            onBottomSheetDragging(slideOffset);
        }
    };
}
