package com.lanvalio.track.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.R;

/**
 * Measures the soft keyboard height.
 * <p>
 * An invisible popup window (layout keyboard_listener_popup), full height and resized by the
 * input method, is laid over the activity: the keyboard height is what the popup loses of its
 * tallest height in the current orientation. Call {@link #start()} once the activity window is
 * attached, and {@link #close()} when done.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private static final String DTAG = "KeyboardHeightProvider";

    private final Activity mActivity;
    private final View mPopupView;
    /**
     * Indexed by Configuration.orientation, whose values fit in 0..3. Each orientation keeps its
     * own tallest popup height, because the screen height differs between them.
     */
    private final int[] mMaxHeights = new int[4]; // by Configuration orientation

    private KeyboardHeightObserver mObserver = null;
    private int mKeyboardHeight = 0;

    /**
     * Kept in a field so that close() removes the same listener instance that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::onLayout;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        mActivity = activity;
        mPopupView = LayoutInflater.from(activity).inflate(R.layout.keyboard_listener_popup, null, false);
        setContentView(mPopupView);
        // ADJUST_RESIZE makes the input method shrink the popup, and the keyboard height is
        // measured from that shrinking.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The popup must interact with the input method to be resized by it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Only the height is measured, so a zero width keeps the popup out of sight.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        mPopupView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Show the measuring popup over the activity, if its window is attached.
     */
    public void start() {
        final View parent = mActivity.findViewById(android.R.id.content);
        // showAtLocation needs the window token of the activity. Before the window is attached,
        // this call does nothing, and start() must be called again later.
        if (isShowing() || parent == null || parent.getWindowToken() == null) {
            return;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Stop measuring and dismiss the popup.
     */
    public void close() {
        // The observer is cleared first, so no callback fires once closing has begun.
        mObserver = null;
        mPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mObserver = observer;
    }

    private void onLayout() {
        final int orientation = mActivity.getResources().getConfiguration().orientation;
        final int popupHeight = mPopupView.getHeight();
        // The maximum starts at 0, so the first layout counts as keyboard closed. Example: tallest
        // portrait height 2000 and popup now 1200 give a keyboard height of 800. If the keyboard
        // is already open at the first layout, 0 is reported until a taller layout comes.
        mMaxHeights[orientation] = Math.max(mMaxHeights[orientation], popupHeight);
        final int height = mMaxHeights[orientation] - popupHeight;
        // Only changes are reported; repeated layouts at the same height are ignored.
        if (height == mKeyboardHeight) {
            return;
        }
        mKeyboardHeight = height;
        Log.i(DTAG, "Keyboard height: " + height);
        if (mObserver != null) {
            mObserver.onKeyboardHeightChanged(height, orientation);
        }
    }
}
