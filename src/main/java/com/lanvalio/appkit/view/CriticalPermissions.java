package com.lanvalio.appkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.R;
import com.lanvalio.appkit.UIUtils;

/**
 * A view to refer on how to set permissions on Android via a BottomSheet
 * Uses the interface {@link CoordinatorLayout.AttachedBehavior}
 */
public class CriticalPermissions extends FrameLayout implements CoordinatorLayout.AttachedBehavior
{

    // Private Constant
    private static final String DTAG = "CriticalPermissions";

    // Private Members
    private final BottomSheetBehavior<View> mBottomsheetBehavior;
    private final ViewGroup mRationaleContainer;
    private final TextView mTitle;
    private final TextView mHelp;
    private final ImageView mIcon1;
    private final View mDismissBtn;
    private final View mSettingsBtn;
    private final ViewGroup mPreRationaleContainer;
    private final TextView mPreRationaleTitle;
    private final ImageView mPreRationaleIcon;
    private final TextView mPreRationaleHelp;
    private final View mPreRationaleRequestBtn;
    private final Toolbar mPreRationaleToolbar;

    private int mStatusBarDefaultColor = R.color.colorStatusBar;
    private CriticalPermissionsListener mListener = null;
    private Fragment mFragment = null; // hosting fragment, if any, to help opening settings menu
    private FragmentActivity mActivity = null; // hosting Activity, if any, to help opening settings menu

    /**
     * {@inheritDoc}
     */
    public CriticalPermissions(Context c)
    {
        this(c, null);
    }

    /**
     * {@inheritDoc}
     */
    public CriticalPermissions(Context c, AttributeSet attrs)
    {
        this(c, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public CriticalPermissions(Context c, AttributeSet attrs, int defStyleAttr)
    {
        super(c, attrs, defStyleAttr);

        // inflate views
        LayoutInflater.from(c).inflate(R.layout.appkit_critical_permissions_bottomsheet, this);

        // retrieve reference to the bottom sheet container
        mRationaleContainer = findViewById(R.id.appkit_critical_permissions_container);

        // retrieve reference to other views
        mTitle = mRationaleContainer.findViewById(R.id.appkit_critical_permissions_header_title);
        mHelp = mRationaleContainer.findViewById(R.id.appkit_critical_permissions_header_content);
        mIcon1 = mRationaleContainer.findViewById(R.id.appkit_critical_permissions_illustrator_icon1);
        mDismissBtn = mRationaleContainer.findViewById(R.id.appkit_critical_permissions_btn_understood);
        mSettingsBtn = mRationaleContainer.findViewById(R.id.appkit_critical_permissions_btn_settings);

        // retrieve reference to pre-rationale views
        mPreRationaleContainer = findViewById(R.id.appkit_permissions_prerationale_container);
        mPreRationaleTitle = mPreRationaleContainer.findViewById(R.id.appkit_permissions_prerationale_help_title);
        mPreRationaleIcon = mPreRationaleContainer.findViewById(R.id.appkit_permissions_prerationale_header_icon);
        mPreRationaleHelp = mPreRationaleContainer.findViewById(R.id.appkit_permissions_prerationale_help_text);
        mPreRationaleRequestBtn = mPreRationaleContainer.findViewById(R.id.appkit_permissions_prerationale_request_btn);
        mPreRationaleToolbar = mPreRationaleContainer.findViewById(R.id.appkit_permissions_prerationale_toolbar);

        // The close toolbar starts GONE, so the pre-rationale cannot be dismissed until
        // setPreRationaleDismissAvailable(true) is called.
        mPreRationaleToolbar.setVisibility(GONE);
        mPreRationaleToolbar.inflateMenu(R.menu.empty);
        mPreRationaleToolbar.setNavigationContentDescription(R.string.CANCEL);
        mPreRationaleToolbar.setNavigationIcon(R.drawable.ic_close_disabled_24dp);
        mPreRationaleToolbar.setNavigationOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding reaches STATE_HIDDEN, so the callback also restores
                // mStatusBarDefaultColor.
                hide();
            }
        });

        // set default images
        ((ImageView)mRationaleContainer.findViewById(R.id.appkit_critical_permissions_illustrator_main_ico)).setImageResource(R.drawable.ic_permission_check1);
        ((ImageView)mRationaleContainer.findViewById(R.id.appkit_critical_permissions_btn_settings_info)).setImageResource(R.drawable.ic_chevron_right_white_24dp);

        // setup bottom sheet behavior
        mBottomsheetBehavior = new BottomSheetBehavior<>(c, attrs);

        // BottomSheetBehavior only accepts STATE_HIDDEN when hideable, so this must come before
        // setState.
        mBottomsheetBehavior.setHideable(true);
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // start hidden
        // The callback is added after the initial hidden state is set, so construction does not
        // trigger onBottomSheetHidden or touch the status bar.
        mBottomsheetBehavior.addBottomSheetCallback(mBottomSheetCallback);

        // register click listeners
        findViewById(R.id.appkit_critical_permissions_illustrator_icon1_container).setOnClickListener(mOnClickListener);
        mDismissBtn.setOnClickListener(mOnClickListener);
        mSettingsBtn.setOnClickListener(mOnClickListener);
        mPreRationaleRequestBtn.setOnClickListener(mOnClickListener);

        // first reset to their default state
        onShowRationale();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public CoordinatorLayout.Behavior<View> getBehavior()
    {
        return mBottomsheetBehavior;
    }

    /**
     * Set the hosting Activity
     * This will be used to open the settings menu if needed
     *
     * @param activity hosting Activity
     * @return this
     */
    public CriticalPermissions setActivity(FragmentActivity activity)
    {
        mActivity = activity;
        return this;
    }

    /**
     * Get the hosting Activity
     *
     * @return reference to the hosting Activity
     */
    protected FragmentActivity getActivity()
    {
        return mActivity;
    }

    /**
     * Set the Fragment to host permission requests
     * This will be used to open the settings menu if needed
     *
     * @param fragment to host permission requests
     * @return this
     */
    public CriticalPermissions setFragment( Fragment fragment)
    {
        mFragment = fragment;
        return this;
    }

    /**
     * Get the Fragment to host permission requests
     *
     * @return the fragment hosting permission requests
     */
    protected Fragment getFragment()
    {
        return mFragment;
    }

    /**
     * Sets the default status bar color
     *
     * @param statusBarColor the status bar color id (to be restored when the sheet is hidden)
     * @return this
     */
    public CriticalPermissions setStatusBarDefaultColor(@ColorRes int statusBarColor)
    {
        mStatusBarDefaultColor = statusBarColor;
        return this;
    }

    /**
     * @param listener an instance of {@link CriticalPermissionsListener}
     * @return this
     */
    public CriticalPermissions setListener(CriticalPermissionsListener listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Sets the rationale title text
     * see {@link TextView#setText(int)}
     *
     * @param resid the resource id of the string resource to use as the displayed text subject
     * @return this
     */
    public CriticalPermissions setTitle(@StringRes int resid)
    {
        // hide the title for empty content
        mTitle.setText(resid);
        // Only the APPKIT_EMPTY resource hides the title; any other id stays visible, even if its
        // text is empty.
        mTitle.setVisibility(resid == R.string.APPKIT_EMPTY ? GONE : VISIBLE);
        return this;
    }

    /**
     * Sets the rationale title text
     * see {@link TextView#setText(CharSequence)}
     *
     * @param title rationale title text (or null)
     * @return this
     */
    public CriticalPermissions setTitle(String title)
    {
        // hide the title for null content
        mTitle.setText(title == null ? "" : title);
        // Only null hides the title; an empty string keeps an empty, visible line.
        mTitle.setVisibility(title == null ? GONE : VISIBLE);
        return this;
    }

    /**
     * Sets the rationale text
     * see {@link TextView#setText(int)}
     *
     * @param resid the resource id of the string resource to use as the displayed text subject
     * @return this
     */
    public CriticalPermissions setHelp(@StringRes int resid)
    {
        mHelp.setText(resid);
        return this;
    }

    /**
     * Sets the rationale text
     * see {@link Context#getString(int, Object...)}
     *
     * @param resid            the resource id of the string resource to use as the displayed text subject
     * @param formatArguments  the format arguments that will be used for substitution
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setHelp(@StringRes int resid, @SuppressWarnings("SameParameterValue") Object... formatArguments)
    {
        setHelp(getContext().getString(resid, formatArguments));
        return this;
    }

    /**
     * Sets the rationale help text
     * see {@link TextView#setText(CharSequence)}
     *
     * @param help rationale help text (or null)
     * @return this
     */
    public CriticalPermissions setHelp(String help)
    {
        mHelp.setText( help == null ? "" : help);
        return this;
    }

    /**
     * Sets the main icon tooltip image
     *
     * @param resid The identifier of the resource.
     * @return this
     */
    @SuppressWarnings("UnusedReturnValue")
    public CriticalPermissions setIcon1(@DrawableRes int resid)
    {
        mIcon1.setImageResource(resid);
        return this;
    }

    /**
     * Sets the main icon tooltip image
     *
     * @param icon1 the icon drawable
     * @return this
     */
    public CriticalPermissions setIcon1(Drawable icon1)
    {
        mIcon1.setImageDrawable(icon1);
        return this;
    }

    /**
     * Sets whether a dismiss action is available
     *
     * @param displayed true to set the dismiss button available
     * false to make it invisible
     * @return this
     */
    public CriticalPermissions setDismissAvailable(boolean displayed)
    {
        // INVISIBLE keeps the button's layout space, so the other buttons do not shift when it is
        // turned off.
        mDismissBtn.setVisibility(displayed ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public CriticalPermissions setPreRationaleDismissAvailable(boolean displayed)
    {
        // GONE, unlike the dismiss button, removes the toolbar's space from the pre-rationale
        // layout.
        mPreRationaleToolbar.setVisibility( displayed ? VISIBLE : GONE );
        return this;
    }


// P R E   R A T I O N A L E

    /**
     * Sets the pre-rationale title
     * see {@link TextView#setText(int)}
     *
     * @param resid the resource id of the string resource to use as the displayed text subject
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleTitle(@StringRes int resid)
    {
        mPreRationaleTitle.setText(resid);
        // As in setTitle(int), only the APPKIT_EMPTY id hides the view.
        mPreRationaleTitle.setVisibility( resid == R.string.APPKIT_EMPTY ? GONE : VISIBLE);
        return this;
    }

    /**
     * Sets the pre-rationale title
     * see {@link TextView#setText(CharSequence)}
     *
     * @param title help title text
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleTitle(String title)
    {
        mPreRationaleTitle.setText(title == null ? "" : title);
        mPreRationaleTitle.setVisibility( title == null ? GONE : VISIBLE);
        return this;
    }

    /**
     * Sets the pre-rationale title appearance
     * see {@link TextViewCompat#setTextAppearance(TextView, int)}
     *
     * @param resid The resource identifier of the style (R.style. ...)
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleTitleAppearance(@StyleRes int resid)
    {
        TextViewCompat.setTextAppearance(mPreRationaleTitle, resid);
        return this;
    }

    /**
     * Sets the pre-rationale icon image
     *
     * @param resid The identifier of the resource.
     * @return this
     */
    @SuppressWarnings({"UnusedReturnValue", "unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleIcon(@DrawableRes int resid)
    {
        mPreRationaleIcon.setImageResource(resid);
        return this;
    }

    /**
     * Sets the pre-rationale icon image
     *
     * @param icon the help icon
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleIcon(Drawable icon)
    {
        mPreRationaleIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * Sets the pre-rationale help text
     * see {@link TextView#setText(int)}
     *
     * @param resid the resource id of the string resource to use as the displayed text subject
     * @return this
     */
    public CriticalPermissions setPreRationaleHelp(@StringRes int resid)
    {
        mPreRationaleHelp.setText(resid);
        return this;
    }

    /**
     * Sets the pre-rationale help text
     * see {@link Context#getString(int, Object...)}
     *
     * @param resid            the resource id of the string resource to use as the displayed text subject
     * @param formatArguments  the format arguments that will be used for substitution
     * @return this
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public CriticalPermissions setPreRationaleHelp(@StringRes int resid, @SuppressWarnings("SameParameterValue") Object... formatArguments)
    {
        setPreRationaleHelp(getContext().getString(resid, formatArguments));
        return this;
    }

    /**
     * Sets the pre-rationale help text
     * see {@link TextView#setText(CharSequence)}
     *
     * @param help help text text
     * @return this
     */
    @SuppressWarnings("WeakerAccess")
    public CriticalPermissions setPreRationaleHelp(String help)
    {
        mPreRationaleHelp.setText(help == null ? "" : help);
        return this;
    }

    /**
     * Shows the rationale
     *
     * @return this
     */
    @CallSuper
    public CriticalPermissions showRationale()
    {
        onShowRationale();
        return this;
    }

    /**
     * Shows the pre-rationale
     *
     * @return this
     */
    @CallSuper
    public CriticalPermissions showPreRationale()
    {
        onShowPreRationale();
        return this;
    }


    /**
     * Moves the content below the status bar by adding the status bar height to the top padding
     *
     * @return this
     */
    public CriticalPermissions offsetStatusBar()
    {
        int mStatusBarHeight = UIUtils.getStatusBarHeight(getContext());
        // This adds to the current top padding, so each call shifts the content again: with a top
        // padding of 8 and a status bar of 24, one call gives 32 and a second gives 56.
        setPadding( getPaddingLeft(), getPaddingTop() + mStatusBarHeight, getPaddingRight(), getPaddingBottom() );

        return this;
    }

    /**
     * Expands the bottom panel
     * Full screen == {@link BottomSheetBehavior#STATE_EXPANDED}
     */
    public void expand()
    {
        FragmentActivity activity = requireActivity();

        // The status bar is only recolored when there is a host activity and its status bar is not
        // translucent; with neither a fragment nor an activity set, the color is left unchanged.
        if (      Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
               && activity != null
               && UIUtils.hasNotStatusBarTranslucent(activity) )
        {
            // set appropriate status bar color
            int statusBarColor = isShowingRationale()
                                 ? R.color.critical_permissions_bg
                                 : R.color.critical_permissions_prerationale_statusBar;

            UIUtils.setStatusBarColor(activity, statusBarColor );
        }

        // The state change is posted to the UI thread's queue, so it runs after the current call
        // returns and after the status-bar change above.
        post( new Runnable()
        {
            @Override
            public void run()
            {
                // A peek height equal to the display height makes even the collapsed state cover
                // the screen.
                mBottomsheetBehavior.setPeekHeight( UIUtils.getDisplayHeightPixels()); // get full screen

                // Non-hideable while shown, so a swipe cannot dismiss the sheet; only hide() or
                // the toolbar close button can.
                mBottomsheetBehavior.setHideable(false);
                mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Hides the bottom panel
     * see {@link BottomSheetBehavior#STATE_HIDDEN}
     */
    @CallSuper
    public void hide()
    {
        // This reverses expand(): peek height 0 and hideable again, which STATE_HIDDEN requires.
        mBottomsheetBehavior.setPeekHeight(0);
        mBottomsheetBehavior.setHideable(true);
        mBottomsheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Checks if bottom sheet is currently visible on screen
     * see {@link #isCollapsed()} and {@link #isExpanded()}
     *
     * @return true if bottom sheet is visible on screen
     */
    public boolean isVisible()
    {
        // Only collapsed or expanded count as visible; half-expanded, dragging and settling return
        // false.
        return  mBottomsheetBehavior == null
                ? ( getVisibility() == VISIBLE )
                : isCollapsed() || isExpanded();
    }

    /**
     * Checks if bottom sheet is expanded
     *
     * @return true if bottom sheet is in {@link BottomSheetBehavior#STATE_EXPANDED}
     */
    public boolean isExpanded()
    {
        return mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Checks if bottom sheet is collapsed
     *
     * @return true if bottom sheet is in {@link BottomSheetBehavior#STATE_COLLAPSED}
     */
    public boolean isCollapsed()
    {
        return mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * Checks if bottom sheet is hidden
     *
     * @return true if bottom sheet is hidden
     */
    public boolean isHidden()
    {
        return mBottomsheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

// L i s t e n e r

    /**
     * The listener to manage this view events
     */
    private final OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick( View view )
        {
            // no listener set
            if( mListener == null )
            {
                // Without a listener every button click is dropped.
                Log.i(DTAG, "Listener is NULL");
                return;
            }

            // The click is dispatched by view id; a click whose id matches none of the three
            // buttons does nothing.
            int id = view.getId();

            if( id == mDismissBtn.getId() )
            {
                mListener.onPermissionsAck();
            }
            else if( id == mSettingsBtn.getId() )
            {
                mListener.onPermissionsSettingsShow();
            }
            else if( id == mPreRationaleRequestBtn.getId() )
            {
                mListener.onPermissionsRequest();
            }
        }
    };

    /**
     * The callback to consider bottom sheet events
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View view, int state)
        {
            // Dragging and settling are intermediate states and need no handling.
            switch (state)
            {
                case BottomSheetBehavior.STATE_HIDDEN:
                    onBottomSheetHidden();
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    onBottomSheetCollapsed();
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:

                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    onBottomSheetExpanded();
                    break;
                case BottomSheetBehavior.STATE_HALF_EXPANDED:
                    onBottomSheetHalfExpanded();
                    break;
                case BottomSheetBehavior.STATE_SETTLING:

                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v)
        {
            onBottomSheetDragging(v);
        }
    };

    /**
     * Do something when bottom sheet is collapsed.
     *
     * {@link BottomSheetBehavior#STATE_COLLAPSED} the bottom sheet is collapsed
     */
    private void onBottomSheetCollapsed()
    {

    }

    /**
     * Do something when bottom sheet is dragging.
     *
     * @param v the slide offset of the bottom sheet
     */
    private void onBottomSheetDragging(float v)
    {

    }

    /**
     * Do something when bottom sheet is expanded
     *
     * {@link BottomSheetBehavior#STATE_EXPANDED} the bottom sheet is expanded
     */
    private void onBottomSheetExpanded()
    {

    }

    /**
     * Do something when bottom sheet is half expanded
     *
     * {@link BottomSheetBehavior#STATE_HALF_EXPANDED} the bottom sheet is half expanded
     */
    private void onBottomSheetHalfExpanded()
    {

    }

    /**
     * Do something when bottom sheet is hidden (don't panic, this is the expected behavior)
     *
     * {@link BottomSheetBehavior#STATE_HIDDEN} the bottom sheet is hidden
     */
    private void onBottomSheetHidden()
    {
        // This runs on every transition to hidden, whether from hide() or a swipe while hideable.
        FragmentActivity activity = requireActivity();

        if(     Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && activity != null
                && UIUtils.hasNotStatusBarTranslucent(activity) )
        {
            // restore if needed
            UIUtils.setStatusBarColor(activity, mStatusBarDefaultColor );
        }
    }

    /**
     * Displays the rationale
     */
    private void onShowRationale()
    {
        // The fade only plays when the sheet is already expanded; otherwise the containers swap at
        // once.
        if( isExpanded() )
        {
            // This must be called before the visibility changes below, so that they are captured
            // and animated over 250 ms.
            TransitionManager.beginDelayedTransition( this, new Fade().setDuration(250) );
        }

        // bring the main container to the front
        bringChildToFront(mRationaleContainer);

        requestLayout();
        invalidate();

        // set visibility after transition
        mPreRationaleContainer.setVisibility(INVISIBLE);
        mRationaleContainer.setVisibility(VISIBLE);

    }

    /**
     * Display the pre-rationale
     */
    private void onShowPreRationale()
    {
        if( isExpanded() )
        {
            TransitionManager.beginDelayedTransition( this, new Fade().setDuration(250) );
        }

        // bring the pre-rationale container to the front
        bringChildToFront(mPreRationaleContainer);

        requestLayout();
        invalidate();

        // set visibility after transition
        mRationaleContainer.setVisibility(INVISIBLE);
        mPreRationaleContainer.setVisibility(VISIBLE);

    }

    /**
     * Returns whether the rationale is displayed
     *
     * @return true if the rationale is displayed
     */
    private boolean isShowingRationale()
    {
        // The two containers are always toggled as a pair, VISIBLE and INVISIBLE, and the
        // constructor starts on the rationale, so this tells which one is on screen.
        return mRationaleContainer.getVisibility() == VISIBLE;
    }

    /**
     * Returns the hosting activity if any (accounting for {@link #setFragment(Fragment)})
     *
     * @return hosting FragmentActivity if any, null otherwise
     */
    private FragmentActivity requireActivity()
    {
        FragmentActivity activity = mActivity;

        // An explicitly set activity wins; otherwise the fragment's activity is used, which may be
        // null when the fragment is not attached. In that case this returns null rather than
        // throwing.
        if( activity == null && mFragment != null )
        {
            activity = mFragment.getActivity();
        }

        return activity;
    }
}
