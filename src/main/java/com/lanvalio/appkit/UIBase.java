/*
 * Base fragment for pages that keep their own state in a private Bundle, which is stored in the
 * saved instance state and merged back in onCreate so the values survive recreation. Requests to
 * go back or to show a child are sent to a UIBaseController, which is looked up by walking up the
 * chain of parent fragments. A back request made while the page is not resumed is stored in the
 * bundle and replayed once the page is resumed again. The page can also keep the screen on by
 * saving the window flags first and restoring them on release. The remaining helpers pass straight
 * through to UIUtils.
 */
package com.lanvalio.appkit;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

/**
 * Derive all fragment based pages from this
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class UIBase extends Fragment {

    // Implemented by the host that performs navigation; UIBase only calls it and always passes
    // itself as the source page.
    public interface UIBaseController {

        void onUIBaseBackToParent(UIBase from);

        void onUIBaseShowChild(UIBase from, UIBase to);

        void onUIBaseShowChild(UIBase from, UIBase to, Map<View, String> shrExs);

        FragmentManager getUIBaseFragmentManager();

    }

    /* All the state goes here */
    private final Bundle mBundle = new Bundle();

    // Bundle key for the parent's tag, which is the parent's fully qualified class name.
    private static final String PARENT_TAG_KEY = "com.lanvalio.appkit.UIBase.internal.parent";

    // Set true when a back request arrives while the page is paused; it is consumed in onResume
    // and cleared by cancelDismiss and onDestroy.
    private static final String REQUESTED_DISMISS_KEY = "com.lanvalio.appkit.UIBase.internal.dismiss";

    // Key under which the whole mBundle is nested in the saved instance state.
    private static final String INTERNAL_BUNDLE_KEY = "com.lanvalio.appkit.UIBase.internal.bundle";

    // Holds the window flags as they were before the first keepScreenStateOn call.
    private static final String UI_SCREEN_STATE_BACKUP_KEY =
            "com.lanvalio.appkit.UIBase.internal.screen_state_backup";
    // Marks that a flag backup exists, so repeated keepScreenStateOn calls do not replace the
    // backup with flags that already include keep-screen-on.
    private static final String UI_SCREEN_STATE_CHANGED_KEY =
            "com.lanvalio.appkit.UIBase.internal.screen_state_changed";

    /** UIBaseController will be fetched from Parent(s) */
    private UIBaseController mUIBaseController = null;

    // Set true in onResume and false in onPause; decides whether a back request goes to the
    // controller now or is deferred.
    private boolean isInForeground = false;

    // Builds the page through its no-argument constructor by reflection and records the parent's
    // tag in the new page's bundle. When instantiation fails it logs the error and returns null,
    // so callers must check the result.
    @Nullable
    public static <T extends UIBase> T Allocate(@NonNull Class<T> clazz, @Nullable UIBase parent) {
        try {
            T object = clazz.newInstance();
            if (parent != null) {
                object.putString(PARENT_TAG_KEY, parent.getUIBaseTag());
            }

            return object;
        } catch (java.lang.InstantiationException exc) {
            Log.e("UIBase", "Unable to allocate UIBase - InstantiationException", exc);
        } catch (IllegalAccessException exc) {
            Log.e("UIBase", "Unable to allocate UIBase - IllegalAccessException e)", exc);
        }
        return null;
    }

    public String toStringBundle() {
        return mBundle.toString();
    }

    // Drops a pending deferred back request, so the next onResume stays on this page.
    public void cancelDismiss() {
        mBundle.putBoolean(REQUESTED_DISMISS_KEY, false);
    }

    // Returns this so that calls can be chained.
    public UIBase setStatusBarColor(int colorResCompat) {
        UIUtils.setStatusBarColor(this, colorResCompat);
        return this;
    }

    /**
     * Offset a given sub-{@link View view} to get around the status bar's height
     * @param view
     *              sub-{@link View view} to get around the status bar with
     *              (generally the top-most {@link View view} of a layout)
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    protected void offsetStatusBar(View view) {
        // Adds to the existing top padding, so each call shifts the view again; for example, top
        // padding 8px with a 24px status bar becomes 32px.
        final int statusBarHeight = UIUtils.getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    // Null when Allocate or setUIBaseParentTag never recorded a parent.
    @Nullable
    public String getUIBaseParentTag() {
        return mBundle.getString(PARENT_TAG_KEY);
    }

    public void setUIBaseParentTag(UIBase parent) {
        mBundle.putString(PARENT_TAG_KEY, parent.getUIBaseTag());
    }

    // Because the tag is the class name, every instance of the same subclass has the same tag.
    public String getUIBaseTag() {
        return getClass().getName();
    }

    // Returns the cached controller if there is one; otherwise asks each ancestor in turn, and
    // each ancestor may search its own parents. Only a non-null result is cached, so a failed
    // lookup is tried again on the next call.
    @Nullable
    public UIBaseController getUIBaseController() {
        if (mUIBaseController != null) {
            return mUIBaseController;
        }

        UIBase parent = (UIBase) getParentFragment();
        while (parent != null) {
            if (parent.getUIBaseController() != null) {
                mUIBaseController = parent.getUIBaseController();
                break;
            }
            parent = (UIBase) parent.getParentFragment();
        }
        return mUIBaseController;
    }

    // While resumed the request goes straight to the controller; otherwise it is only recorded and
    // replayed by onResume.
    protected void onUIBaseBackToParent() {
        if (isInForeground) {
            getUIBaseController().onUIBaseBackToParent(this);
        }
        else {
            mBundle.putBoolean(REQUESTED_DISMISS_KEY, true);
        }
    }

    protected void onUIBaseShowChild(UIBase child) {
        getUIBaseController().onUIBaseShowChild(this, child);
    }

    @TargetApi(21)
    protected void onUIBaseShowChild(UIBase child, Map<View, String> shrExs) {
        getUIBaseController().onUIBaseShowChild(this, child, shrExs);
    }

    // Empty hook for subclasses; UIBase itself never calls it.
    public void onUIBaseEnterForeground() {
        /* OVERRIDDEN BY DERIVED CLASS */
    }

    // These accessors read and write mBundle, so anything stored here is saved and restored with
    // the page; missing keys return the Bundle defaults such as false, 0 or null.
    public void putBoolean(String key, boolean v) {
        mBundle.putBoolean(key, v);
    }

    public boolean getBoolean(String key) {
        return mBundle.getBoolean(key);
    }

    public void putBundle(String key, Bundle v) {
        mBundle.putBundle(key, v);
    }

    public Bundle getBundle(String key) {
        return mBundle.getBundle(key);
    }

    public void putInt(String key, int v) {
        mBundle.putInt(key, v);
    }

    public int getInt(String key) {
        return mBundle.getInt(key);
    }

    public void putFloat(String key, float v) {
        mBundle.putFloat(key, v);
    }

    public float getFloat(String key) {
        return mBundle.getFloat(key);
    }

    public void putDouble(String key, Double v) {
        mBundle.putDouble(key, v);
    }

    public Double getDouble(String key) {
        return mBundle.getDouble(key);
    }

    public void putString(String key, String v) {
        mBundle.putString(key, v);
    }

    public String getString(String key) {
        return mBundle.getString(key);
    }

    public Object getKey(String key) {
        return mBundle.get(key);
    }

    public boolean containsKey(String key) {
        return mBundle.containsKey(key);
    }

    public void removeKey(@NonNull String key) {
        mBundle.remove(key);
    }

    // putAll overwrites keys already present in mBundle with the saved values, so restored state
    // wins over values put before onCreate.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(INTERNAL_BUNDLE_KEY);
            if (state != null) {
                mBundle.putAll(state);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
        // The flag is cleared first so the request is replayed only once. The replay is posted to
        // a Handler, so it runs after onResume returns; by then isInForeground is true and the
        // request reaches the controller instead of being deferred again.
        if (mBundle.getBoolean(REQUESTED_DISMISS_KEY)) {
            mBundle.putBoolean(REQUESTED_DISMISS_KEY, false);
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    onUIBaseBackToParent();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the live mBundle into the outgoing state, so whatever it holds at this moment is
        // what onCreate restores.
        outState.putBundle(INTERNAL_BUNDLE_KEY, mBundle);
    }

    @Override
    public void onDestroy() {
        // Clears any pending back request held in mBundle as the page is destroyed.
        mBundle.putBoolean(REQUESTED_DISMISS_KEY, false);
        super.onDestroy();
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    public void setBtnEnabled(View v, boolean isEnabled) {
        UIUtils.setBtnEnabled(v, isEnabled);
    }

    public void setBtnSelected(View v, boolean isSelected) {
        UIUtils.setBtnSelected(v, isSelected);
    }

    public void toggleViewGroupChild(ViewGroup viewGroup, View parent, ImmutableList<? extends View> group) {
        UIUtils.toggleViewGroupChild(viewGroup, parent, group);
    }

    public void toggleViewGroupChild(View parent, ImmutableList<? extends View> group) {
        UIUtils.toggleViewGroupChild(parent, group);
    }

    public void showViewGroupChild(@NonNull ViewGroup viewGroup, @NonNull View parent, @NonNull View show) {
        UIUtils.showViewGroupChild(viewGroup, parent, show);
    }

    public void showViewGroupChild(@NonNull ViewGroup viewGroup, @NonNull View parent, @NonNull List<? extends View> group) {
        UIUtils.showViewGroupChild(viewGroup, parent, group);
    }

    public void showViewGroupChild(@NonNull ViewGroup viewGroup,
                                   @NonNull View parent, @NonNull List<? extends View> group, boolean exceptParent) {
        UIUtils.showViewGroupChild(viewGroup, parent, group, exceptParent);
    }

    public void showViewGroupChild(@NonNull ViewGroup viewGroup,
                                   @NonNull View parent, @NonNull List<? extends View> group, int index, boolean value) {
        UIUtils.showViewGroupChild(viewGroup, parent, group, index, value);
    }

    /**
     * There is no way to cleanly remove FLAG_KEEP_SCREEN_ON. Instead, when adding the FLAG, we
     * save the current window flags. When removing the FLAG we re-apply the saved
     * flags.
     *
     * This means that we should pair each keepScreenStateOn with release, which means that
     * each fragment that needs to keep the screen on, will call keepScreenXX on ONRESUME, and
     * remove them on ONPAUSE
     */
    public void keepScreenStateOn() {
        // Does nothing while the fragment is not attached to an activity. The flags are backed up
        // only on the first call and both flags are added on every call.
        FragmentActivity act = getActivity();
        if (act != null) {
            Window window = act.getWindow();
            if (!hasChangedScreenState()) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                putBoolean(UI_SCREEN_STATE_CHANGED_KEY, true);
                putInt(UI_SCREEN_STATE_BACKUP_KEY, attrs.flags);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    // Overwrites the whole flags field with the backup rather than clearing single bits, so any
    // other window flag changed after the backup is reverted too; if the backup was 0, the window
    // ends with no flags set.
    public void releaseScreenStateOn() {
        FragmentActivity act = getActivity();
        if (act != null && hasChangedScreenState()) {
            Window window = act.getWindow();
            int flags = getInt(UI_SCREEN_STATE_BACKUP_KEY);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags = flags;
            window.setAttributes(attrs);
        }
    }

    // False when no backup has been taken, because a missing boolean key reads as false.
    private boolean hasChangedScreenState() {
        return getBoolean(UI_SCREEN_STATE_CHANGED_KEY);
    }
}
