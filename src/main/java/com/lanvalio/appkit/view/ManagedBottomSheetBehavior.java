/*
 * Extends the material bottom sheet behavior with a per-instance Bundle of caller-chosen values
 * and a switch that turns off all touch and nested-scroll handling. Callers store and read values
 * through the typed save and getSaved methods. onSaveInstanceState adds the peek height, hideable
 * flag and dragging switch to that same Bundle and wraps it, with the parent's state, in
 * ManagedSavedState. onRestoreInstanceState takes the Bundle back from that wrapper and reapplies
 * the three values, so caller entries and the switch survive recreation together with the sheet
 * state.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * <p>
 * AppKit Bottom Sheet behavior to be used in place of android BottomSheetBehavior.
 * <br/>
 * Bottom Sheet behavior that can manage state of bottom sheet and save extra states.
 * </p>
 *
 *
 * @apiviz.owns com.lanvalio.appkit.view.ManagedBottomSheetBehavior.ManagedSavedState
 *
 */
@SuppressWarnings("UnusedReturnValue")
public class ManagedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Keys under which the behavior's own settings are written into the shared Bundle; a caller
     * value stored under one of these keys is overwritten on every save.
     */
    private static final String SAVED_PEEK_HEIGHT_KEY = "com.lanvalio.appkit.bottomsheet.peek_height";
    private static final String SAVED_HIDEABLE_KEY = "com.lanvalio.appkit.bottomsheet.hideable";
    private static final String SAVED_DRAGGING_ENABLED = "com.lanvalio.appkit.bottomsheet.dragging_enabled";

    /**
     * Holds both caller values and the three settings above; onRestoreInstanceState replaces it
     * wholesale with the restored Bundle.
     */
    private Bundle mSavedState = new Bundle();
    /**
     * When false, every touch and nested-scroll override below skips the parent logic, so the
     * sheet stays where it is until this is set back to true.
     */
    private boolean isDraggingEnabled = true;

    public ManagedBottomSheetBehavior() {
        super();
    }

    public ManagedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagedBottomSheetBehavior<V> setDraggingEnabled(boolean isScalingEnabled) {
        this.isDraggingEnabled = isScalingEnabled;
        return this;
    }

    /**
     * Same as the one-argument form, then invalidates the given view so it redraws with the new
     * setting.
     */
    public ManagedBottomSheetBehavior<V> setDraggingEnabled(View view, boolean isDraggingEnabled) {
        this.setDraggingEnabled(isDraggingEnabled);
        view.invalidate();
        return this;
    }

    public BottomSheetBehavior<V> save(String key, Parcelable value) {
        mSavedState.putParcelable(key, value);
        return this;
    }

    public Parcelable getSavedParcelable(String key) {
        return mSavedState.getParcelable(key);
    }

    public ManagedBottomSheetBehavior<V> save(String key, boolean value) {
        mSavedState.putBoolean(key, value);
        return this;
    }

    /**
     * Without a default, Bundle returns false for a missing key; use the two-argument form to tell
     * absence apart from a stored false.
     */
    public boolean getSavedBoolean(String key) {
        return mSavedState.getBoolean(key);
    }

    public boolean getSavedBoolean(String key, boolean def) {
        return mSavedState.getBoolean(key, def);
    }

    public ManagedBottomSheetBehavior<V> save(String key, Bundle value) {
        mSavedState.putBundle(key, value);
        return this;
    }

    public Bundle getSavedBundle(String key) {
        return mSavedState.getBundle(key);
    }

    public ManagedBottomSheetBehavior<V> save(String key, int value) {
        mSavedState.putInt(key, value);
        return this;
    }

    /**
     * Returns 0 when the key is missing, so a stored 0 and an absent key look the same here.
     */
    public int getSavedInt(String key) {
        return mSavedState.getInt(key);
    }

    public int getSavedInt(String key, int def) {
        return mSavedState.getInt(key, def);
    }

    public ManagedBottomSheetBehavior<V> save(String key, float value) {
        mSavedState.putFloat(key, value);
        return this;
    }

    /**
     * Returns 0f for a missing key; the two-argument form lets the caller pick the fallback.
     */
    public float getSavedFloat(String key) {
        return mSavedState.getFloat(key);
    }

    public float getSavedFloat(String key, float def) {
        return mSavedState.getFloat(key, def);
    }

    public ManagedBottomSheetBehavior<V> save(String key, double value) {
        mSavedState.putDouble(key, value);
        return this;
    }

    /**
     * Returns 0.0 for a missing key.
     */
    public double getSavedDouble(String key) {
        return mSavedState.getDouble(key);
    }

    public double getSavedDouble(String key, double def) {
        return mSavedState.getDouble(key, def);
    }

    public ManagedBottomSheetBehavior<V> save(String key, String value) {
        mSavedState.putString(key, value);
        return this;
    }

    /**
     * Returns null when the key is missing.
     */
    public String getSavedString(String key) {
        return mSavedState.getString(key);
    }

    /**
     * Returns the raw stored value of any type, or null when absent, leaving the cast to the
     * caller.
     */
    public Object getSaved(String key) {
        return mSavedState.get(key);
    }

    public boolean containsSaved(@SuppressWarnings("SameParameterValue") String key) {
        return mSavedState.containsKey(key);
    }

    public ManagedBottomSheetBehavior<V> removeSaved(String key) {
        mSavedState.remove(key);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Short-circuits: with dragging off, the parent is not consulted and false leaves the
        // touch to the child views.
        return isDraggingEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return isDraggingEnabled && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Refusing the nested scroll here means the coordinator does not route the pre-scroll,
        // stop and fling calls of that gesture to this behavior.
        return isDraggingEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Skipping the parent leaves consumed untouched, so the scrolling child keeps the whole dy
        // instead of the sheet moving.
        if(isDraggingEnabled)
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        if(isDraggingEnabled)
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
        return isDraggingEnabled && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * /!\ NOTE /!\
     * Overrides onSaveInstanceState to add User saved data.
     * Don't try to add internal BottomSheetBehavior savedState data, we don't have API to set it.
     */
    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout coordinatorLayout, V child) {
        // The parent state is taken first so it can be nested inside ManagedSavedState and handed
        // back to the parent on restore.
        Parcelable super_data = super.onSaveInstanceState(coordinatorLayout, child);

        // Put standard saved behavior data
        mSavedState.putInt(SAVED_PEEK_HEIGHT_KEY, getPeekHeight());
        // Only peek height and hideable are mirrored here; the sheet state itself travels through
        // the parent SavedState via getState().
        mSavedState.putBoolean(SAVED_HIDEABLE_KEY, isHideable());

        // Put componant specific data
        mSavedState.putBoolean(SAVED_DRAGGING_ENABLED, this.isDraggingEnabled);

        // The live Bundle is stored by reference in the wrapper rather than as a separate copy.
        return new ManagedSavedState(super_data, getState(), mSavedState);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        // The whole wrapper is given to the parent, which reads its own fields from the
        // BottomSheetBehavior.SavedState part.
        super.onRestoreInstanceState(parent, child, state);
        ManagedSavedState savedState = (ManagedSavedState) state;
        // Adopts the restored Bundle, dropping any values stored on this instance before the
        // restore.
        mSavedState = savedState.mBundle;

        // Restore standard saved behavior data
        this.setPeekHeight(mSavedState.getInt(SAVED_PEEK_HEIGHT_KEY, 0));
        // Missing keys fall back to a peek height of 0, not hideable, and dragging enabled.
        this.setHideable(mSavedState.getBoolean(SAVED_HIDEABLE_KEY));
        // Restore componant specific data
        this.isDraggingEnabled = mSavedState.getBoolean(SAVED_DRAGGING_ENABLED, true);
    }

    /**
     * A {@link android.os.Parcelable} implementation of {@link ManagedBottomSheetBehavior<?>}
     * to save or restore the internal state from the parcel.
     */
    private static class ManagedSavedState extends BottomSheetBehavior.SavedState {

        /**
         * Carries the caller Bundle alongside the parent's sheet state.
         */
        private final Bundle mBundle;

        public ManagedSavedState(Parcelable superState, int state, Bundle bundle) {
            super(superState, state);
            mBundle = bundle;
        }

        public ManagedSavedState(Parcel source) {
            this(source, null);
        }

        /**
         * Reads in the same order writeToParcel writes, parent fields first and then the Bundle,
         * with this class's loader given to the Bundle for unmarshalling stored Parcelables.
         */
        public ManagedSavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            mBundle = source.readBundle(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBundle(mBundle);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<ManagedSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ManagedSavedState>() {
            @Override
            public ManagedSavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new ManagedSavedState(source, loader);
            }

            @Override
            public ManagedSavedState createFromParcel(Parcel in) {
                return new ManagedSavedState(in, null);
            }

            @Override
            public ManagedSavedState[] newArray(int size) {
                return new ManagedSavedState[size];
            }
        };
    }
}
