package com.lanvalio.appkit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.TransitionManager;

import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.drawable.TextDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * UIUtils - A Class which provides UI additional functionality
 * for the Lanvalio Applications.
 */
public final class UIUtils {

    //------------------------------------------------
    //    Members
    //------------------------------------------------
    /* Private constants -------------------------------------------------------- */

    /**
     * The constant - Resources ids to obtain the Action Bar Size.
     */
    private static final int[] RES_IDS_ACTION_BAR_SIZE = new int[] { android.R.attr.actionBarSize };


    //------------------------------------------------
    //    UserInterface Utility's Methods
    //------------------------------------------------
    /* Methods -------------------------------------------------------------- */

    /* Public methods - - - - - - - - - - - - - - - - - - - - - - - - - - - -*/
    /**
     * Method which gets the preferences Action Bar height.
     *
     * @param context : The context.
     *
     * @return The action bar height
     */
    public static int getActionBarHeight(final Context context) {
        if (context == null) {
            return 0;
        }

        final Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return 0;
        }

        // The TypedArray must be recycled after reading. If the theme does not define
        // actionBarSize, the default 0 is used.
        final TypedArray styledAttributes = theme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (styledAttributes == null) {
            return 0;
        }

        final float actionBarHeight = styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // The pixel size is truncated, so 147.0 stays 147 and 56.7 becomes 56.
        return (int) actionBarHeight;
    }

    /**
     * Method which gets the preferences Status Bar height.
     *
     * @param context : The context.
     *
     * @return The status bar height
     */
    public static int getStatusBarHeight(final Context context) {
        int result = 0;
        if (context == null) {
            return result;
        }

        // getIdentifier returns 0 when the platform does not define the dimen, and then 0 is
        // returned.
        final int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Method which gets the preferences Navigation Bar height.
     *
     * @param context : The context.
     *
     * @return The navigation bar height
     */
    public static int getNavigationBarHeight(final Context context) {
        int result = 0;
        if (context == null) {
            return result;
        }

        // getIdentifier returns 0 when the platform does not define the dimen, and then 0 is
        // returned. The value is the resource size whether or not a navigation bar is shown.
        final int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Quick method to get the display width in pixels.
     *
     * @return the display width in pixels.
     */
    public static int getDisplayWidthPixels() {
        // This uses the system Resources, so the value reflects the whole display, not a
        // particular window or app configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Quick method to get the display height in pixels.
     *
     * @return the display height in pixels.
     */
    public static int getDisplayHeightPixels() {
       return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    /**
     * Quick method to get the dimension from resources.
     *
     * @return the dimension in pixel.
     */
    public static int getDimensionPixelSize(final Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }


    /**
     * Convert a dp value to px for use in a ViewGroup.LayoutParams
     *
     * @param dp The number of DP
     *
     * @return The number of PX
     */
    public static int dpToPx(final int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // The result is truncated toward zero. For example, 3 dp at density 2.625 gives 7.875,
        // which becomes 7 px.
        return (int) (dp * scale);
    }


    /**
     * Method which add the offset to a View top margin.
     *
     * @param view  : the View.
     * @param offset  : the offset.
     */
    public static void offsetMarginTop(final View view, final int offset) {
        // The view must already have MarginLayoutParams, or this cast fails.
        final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        final int marginStart = layoutParams.getMarginStart();
        final int marginEnd = layoutParams.getMarginEnd();
        layoutParams.setMargins(marginStart, (layoutParams.topMargin + offset), marginEnd, layoutParams.bottomMargin);
        // Setting the params again makes the view request a new layout with the changed margin.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Method which add the offset to a View bottom margin.
     *
     * @param view  : the View.
     * @param offset  : the offset.
     */
    public static void offsetMarginBottom(final View view, final int offset) {
        final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        final int marginStart = layoutParams.getMarginStart();
        final int marginEnd = layoutParams.getMarginEnd();
        layoutParams.setMargins(marginStart, layoutParams.topMargin, marginEnd, layoutParams.bottomMargin + offset);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Method which add the offset to a View margin start.
     *
     * @param view  : the View.
     * @param offset  : the offset.
     */
    public static void offsetMarginStart(final View view, final int offset) {
        final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        final int marginStart = layoutParams.getMarginStart() + offset;
        layoutParams.setMarginStart(marginStart);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Method which add the offset to a View margin End.
     *
     * @param view  : the View.
     * @param offset  : the offset.
     */
    public static void offsetMarginEnd(final View view, final int offset) {
        final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        final int marginEnd = layoutParams.getMarginEnd()  + offset;
        layoutParams.setMarginEnd(marginEnd);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Method which sets the StatusBar Color.
     *
     * @param fragment  : the Fragment.
     * @param colorRes  : The color resource id.
     */
    public static void setStatusBarColor(final Fragment fragment, @ColorRes int colorRes) {
        // A Fragment that is not attached has no activity, and then nothing happens.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        setStatusBarColor(activity, colorRes);
    }

    /**
     * Method which sets the StatusBar Color.
     *
     * @param activity  : the Activity.
     * @param colorRes  : The color resource id.
     */
    public static void setStatusBarColor(final FragmentActivity activity, @ColorRes int colorRes) {
        // Window.setStatusBarColor does not exist before Lollipop, so this does nothing on those
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = activity.getWindow();
        // These flags let the content lay out behind the status bar, so callers may need to offset
        // views by getStatusBarHeight.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(getColor(activity, colorRes));
    }

    /**
     * Returns true when the {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} flag
     * is set.
     *
     * @param activity the Activity to check.
     *
     * @return true if {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} set.
     */
    public static boolean hasStatusBarTranslucent(final FragmentActivity activity) {
        // On versions before Lollipop this always reports false, so hasNotStatusBarTranslucent
        // reports true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        final int flag = activity
                .getWindow()
                .getAttributes()
                .flags;

        return (flag & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    /**
     * @param activity the Activity to check.
     *
     * @return true if {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} is not set.
     */
    public static boolean hasNotStatusBarTranslucent(final FragmentActivity activity) {
        return !hasStatusBarTranslucent(activity);
    }

    /**
     * Method which sets the Drawable ColorFilter Mode.
     *
     * @param drawable  : The {@link Drawable}.
     * @param color     : The Color value.
     * @param mutate    : A boolean value to know whether to mutate the Drawable.
     */
    public static void setDrawableColorFilter(Drawable drawable, int color, boolean mutate) {
        if (drawable == null) {
            return;
        }
         if (mutate) {
             // Drawables loaded from the same resource share constant state. Mutating first keeps
             // the filter from reaching the other users of that state.
             drawable = drawable.mutate();
         }
        // MULTIPLY multiplies each channel by the color, so white pixels take on the color and
        // black pixels stay black.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Method which sets the Drawable ColorFilter Mode.
     *
     * @param drawable  : The {@link Drawable}.
     * @param color     : The Color value.
     */
    public static void setDrawableColorFilter(Drawable drawable, int color) {
        setDrawableColorFilter(drawable, color, true);
    }

    /**
     * Method which Unset the Drawable ColorFilter Mode.
     *
     * @param drawable      : The {@link Drawable}.
     */
    public static void unSetDrawableColorFilter(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        drawable.setColorFilter(null);
    }

    /**
     * Method which sets the Drawable ColorFilter Mode.
     *
     * @param context       : The {@link Context}.
     * @param drawable      : The {@link Drawable}.
     * @param colorId       : A Color Resource Id.
     */
    public static void setDrawableColorFilter(Context context, Drawable drawable, int colorId) {
        setDrawableColorFilter(drawable, getColor(context, colorId));
    }

    /**
     * Method which sets the ColorFilter Mode.
     *
     * @param context       : The {@link Context}.
     * @param imageView     : the {@link ImageView}.
     * @param colorId       : A Color Resource Id.
     */
    public static void setDrawableColorFilter(Context context, ImageView imageView, int colorId) {
        Drawable drawable = imageView.getDrawable();
        // Any earlier filter is removed before the new one is applied. With a null drawable both
        // calls do nothing, but the color resource is still resolved and must exist.
        unSetDrawableColorFilter(drawable);
        setDrawableColorFilter(context, drawable, colorId);
    }

    /**
     * Method which unsets the ColorFilter Mode.
     *
     */
    public static void unSetDrawableColorFilter(ImageView imageView) {
        unSetDrawableColorFilter(imageView.getDrawable());
    }


    /**
     * Method which sets the ColorFilter Mode.
     *
     * @param context           : The {@link Context}.
     * @param imageButton       : the {@link ImageButton}.
     * @param colorId         : A Color Resource Id.
     */
    public static void setDrawableColorFilter(Context context, ImageButton imageButton, int colorId) {
        Drawable drawable = imageButton.getDrawable();
        unSetDrawableColorFilter(drawable);
        setDrawableColorFilter(context, drawable, colorId);
    }

    /**
     * Method which unsets the ColorFilter Mode.
     *
     */
    public static void unSetDrawableColorFilter(ImageButton imageButton) {
        unSetDrawableColorFilter(imageButton.getDrawable());
    }

    /**
     * Method which sets the ImageView image color to all ViewGroup children.
     * Finds all {@link ImageView} in ViewGroupChild and applies a Color Filter.
     *
     * @param context       : The {@link Context}.
     * @param viewGroup     : A {@link ViewGroup} to search.
     * @param colorId       : A Color Resource Id.
     *
     */
    public static void setViewGroupIconColorFilter(final Context context, final ViewGroup viewGroup, final int colorId) {
        // ImageView subclasses such as ImageButton match too, so they are filtered as well.
        for (final ImageView imageView : getChildren(viewGroup, ImageView.class)) {
            setDrawableColorFilter(context, imageView, colorId);
        }
    }

    /**
     * Method which creates a round {@link ImageView} Drawable with letter.
     *
     * @param context       : The {@link Context}.
     * @param imageView     : the {@link ImageView}.
     * @param key           : A {@link String} to define the letter.
     * @param colorId       : A Color Resource Id.
     *
     */
    public static void setImageViewRoundText(final Context context, final ImageView imageView, final String key, final int colorId) {
        imageView.setImageDrawable(TextDrawable.builder()
                .beginConfig()
                    .bold()
                .endConfig()
                .buildRound(key, getColor(context, colorId))
        );
    }

    /**
     * Method which Changes visibility for all children of a ViewGroup according to a specific child type.
     *
     * @param viewGroup     : A {@link ViewGroup} to search.
     * @param visibility    : The visibility to apply to the children.
     */
    public static void setViewGroupChildrenVisibility(final ViewGroup viewGroup, final int visibility) {
        // getChildren stops at the first match, and every child is a View, so only the direct
        // children of viewGroup change visibility.
        for (final View view : getChildren(viewGroup, View.class)) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Method which returns all children of specific Type that exists within a specific ViewGroup.
     *
     * @param viewgroup : A {@link ViewGroup} to search.
     * @param type      : The class type to search.
     * @param <T>       : View or a View extension.
     *
     * @return : A collection of children of specific.
     */
    public static <T> Collection<T> getChildren(final ViewGroup viewgroup, final Class<T> type) {
        final Collection<T> list = new ArrayList<>();
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            final View child = viewgroup.getChildAt(i);
            // A child that matches the type is added but not searched further, so a matching
            // ViewGroup's own children are skipped. With View.class every child matches, so only
            // direct children are returned. Non-matching ViewGroups are searched depth-first, so
            // the result is in layout order.
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            } else if (child instanceof ViewGroup) {
                list.addAll(getChildren((ViewGroup) child, type));
            }
        }
        return list;
    }

    /**
     * Create a new RoundedBitmapDrawable For a Resource Id with a specific Radius.
     *
     * @param res       : The {@link Resources}.
     * @param drawableId: The {@link Drawable} ResourceId.
     * @param radiusId  : The Radius ResourcesId.
     *
     * @return A RoundedDrawable
     */
    public static RoundedBitmapDrawable roundedBitmapDrawableCreate(final Resources res, @DrawableRes int drawableId, final @DimenRes int radiusId) {
        // decodeResource returns null for resources that are not bitmap images, such as vector
        // drawables.
        final Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
        final int corner = res.getDimensionPixelSize(radiusId);
        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        roundedBitmapDrawable.setCornerRadius(corner);
        return roundedBitmapDrawable;
    }

    /**
     * Create a new Bitmap For a Resource Id with a specific tint Color.
     *
     * @param context          : The {@link Context}.
     * @param drawableId       : The {@link Drawable} ResourceId.
     * @param tintColorResID   : tintColor ResourcesId.
     *
     * @return A Bitmap
     */
    public static Bitmap getBitmap(final Context context, @DrawableRes int drawableId, final @ColorRes int tintColorResID){
        // The drawable is mutated before tinting so the tint does not reach other drawables that
        // share its state.
        final Drawable drawable = getDrawable(context, drawableId).mutate();
        DrawableCompat.setTint(drawable, getColor(context, tintColorResID));
        // The intrinsic size must be positive. Drawables without one, such as plain color
        // drawables, report -1, and createBitmap rejects that.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Create a new Bitmap For a Resource Id.
     *
     * @param context          : The {@link Context}.
     * @param drawableId       : The {@link Drawable} ResourceId.
     *
     * @return A Bitmap
     */
    public static Bitmap getBitmap(final Context context,@DrawableRes int drawableId){
        final Drawable drawable = getDrawable(context, drawableId);
        // Same size rule as above. This variant does not mutate, so the drawable is drawn as
        // loaded.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Method which returns a Color from resources for API < 23.
     *
     * @param context       : The {@link Context}.
     * @param colorResId    : The color resource Id
     *
     * @return a Color Integer
     */
    public static int getColor(Context context, @ColorRes int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Method which returns a Drawable for API < 21.
     *
     * @param context          : The {@link Context}.
     * @param drawableResID    : The {@link Drawable} ResourceId.
     *
     * @return A Drawable
     */
    public static Drawable getDrawable(final Context context, @DrawableRes final int drawableResID) {
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableResID);
            // Before Lollipop the drawable is wrapped so DrawableCompat tinting works on it.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? DrawableCompat.wrap(drawable) : drawable;
    }

    /**
     * Method which to Tint a {@link Drawable} for API < 21 and for the callers context.
     *
     * @param context          : The {@link Context}.
     * @param drawableResID    : The {@link Drawable} ResourceId.
     * @param TintColorResID   : tintColor ResourcesId.
     *
     * @return A Drawable
     */
    public static Drawable getDrawable(final Context context, @DrawableRes final int drawableResID, final @ColorRes int TintColorResID) {
        // The drawable is mutated before tinting so other drawables built from this resource keep
        // their own colors.
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableResID).mutate();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable);
        }
        DrawableCompat.setTint(drawable, UIUtils.getColor(context, TintColorResID));
        return drawable;
    }

    /**
     * Method which to set a View Button to Enabled or Disabled.
     *
     * @param view       : The {@link View} to modify.
     * @param enabled    : True to set View Button to enabled,
     *                     False to disabled.
     */
    public static void setBtnEnabled(final View view, boolean enabled) {
        view.setEnabled(enabled);
        // Clickable is cleared along with enabled, so a disabled view does not take clicks.
        view.setClickable(enabled);
    }

    /**
     * Method which to set a View Button to selected.
     *
     * @param view       : The {@link View} to modify.
     * @param selected   : The selected status of View button,
     *                     True for selected,
     *                     False otherwise.
     */
    public static void setBtnSelected(final View view, boolean selected) {
        view.setSelected(selected);
    }

    /**
     * Method which toggle (selected true) a View Button from a ViewGroup like a MultiToggleGroup.
     * a TransitionManager is triggered on the ViewGroup.
     * Other items from the ViewGroup are unselected.
     *
     * @param viewGroup  : The {@link ViewGroup} parent.
     * @param child      : The {@link View} child which represent the toggle button.
     * @param resIds     : An imImmutableList of all ResIds of Child View from the ViewGroup.
     */
    public static void toggleViewGroupChild(final ViewGroup viewGroup, final View child, ImmutableList<? extends View> resIds) {
        // This records the state before any selection changes so they can be animated.
        TransitionManager.beginDelayedTransition(viewGroup);
        // Everything is deselected first and the child is selected last, so the child ends up
        // selected even when it appears in resIds.
        for (View view : resIds) {
            setBtnSelected(view, false);
        }
        setBtnSelected(child, true);
    }

    /**
     * Method which toggle (selected true) a View Button from a ViewGroup like a MultiToggleGroup.
     * Other items from the ViewGroup are unselected.
     *
     * @param child          : The {@link View} child which represent the toggle button.
     * @param resIds         : An imImmutableList of all ResIds of Child View from the ViewGroup.
     */
    public static void toggleViewGroupChild(final View child, ImmutableList<? extends View> resIds) {
        for (View view : resIds) {
            setBtnSelected(view, false);
        }
        setBtnSelected(child, true);
    }

    /**
     * Method which Show a child into container, other child are hidden.
     *
     * @param viewGroup         : The {@link ViewGroup} parent container.
     * @param ChildToBeVisible  : The child to be visible.
     * @param ChildToBeHidden   : The child to be hide.
     */
    public static void showViewGroupChild(final ViewGroup viewGroup, final View ChildToBeVisible, final View ChildToBeHidden) {
        showViewGroupChild(viewGroup, ChildToBeVisible, ImmutableList.of(ChildToBeHidden));
    }

    /**
     * Method which Show a child into container, others are hidden.
     *
     * @param viewGroup         : The {@link ViewGroup} parent container.
     * @param ChildToBeVisible  : The child to be visible.
     * @param ChildrenToBeHidden: List of children to be hidden.
     */
    public static void showViewGroupChild(final ViewGroup viewGroup, final View ChildToBeVisible, final List<? extends View> ChildrenToBeHidden) {
        showViewGroupChild(viewGroup, ChildToBeVisible, ChildrenToBeHidden, true);
    }

    /**
     * Method which Show a child into container, others are hidden.
     *
     * @param viewGroup         : The {@link ViewGroup} parent container.
     * @param ChildToBeVisible  : The child to be visible.
     * @param ChildrenToBeHidden: List of children to be hidden.
     * @param animated          : A boolean value to know if the children should be hide with an animation.
     */
    public static void showViewGroupChild(final ViewGroup viewGroup, final View ChildToBeVisible, final List<? extends View> ChildrenToBeHidden, final boolean animated) {
        showViewGroupChild(viewGroup, ChildToBeVisible, ChildrenToBeHidden, View.GONE, animated);
    }

    /**
     * Method which Show a child into container, others are hidden.
     *
     * @param viewGroup         : The {@link ViewGroup} parent container.
     * @param ChildToBeVisible  : The child to be visible.
     * @param ChildrenToBeHidden: List of children to be hidden.
     * @param hideVisibility    : The visibility to apply to others children.
     * @param animated          : A boolean value to know if the children should be hide with an animation.
     */
    public static void showViewGroupChild(final ViewGroup viewGroup, final View ChildToBeVisible, final List<? extends View> ChildrenToBeHidden, final int hideVisibility, final boolean animated) {
        if (animated) {
            // This must be called before the changes below, because it records the current state
            // as the start of the transition.
            TransitionManager.beginDelayedTransition(viewGroup);
        }
        // bringToFront changes the drawing order within the parent. The layout request and
        // invalidate make the new order take effect.
        ChildToBeVisible.bringToFront();
        viewGroup.requestLayout();
        viewGroup.invalidate();
        // Any hideVisibility other than View.GONE becomes View.INVISIBLE, even View.VISIBLE, so
        // the listed children are always hidden.
        final int visibility = (hideVisibility == View.GONE ? View.GONE : View.INVISIBLE);
        for (View child : ChildrenToBeHidden) {
            child.setVisibility(visibility);
        }
        // This runs after the hide loop, so a view that is both the visible child and in the hide
        // list ends up visible.
        ChildToBeVisible.setVisibility(View.VISIBLE);
    }

    /**
     * Bitmap Method Helper to transform
     * Create a new bitmap, scaled and translated according to the centerCrop ScaleType.
     *
     * @param outputBitmap     : The optional output bitmap.
     * @param inputBitmap      : The input bitmap.
     * @param width            : The output width.
     * @param height           : The output height.
     *
     * @return new bitmap.
     */

    public static Bitmap centerCropBitmap(Bitmap outputBitmap, Bitmap inputBitmap, int width, int height) {

        // Scales and centers inputBitmap so it covers a width x height area, cropping whatever
        // overflows on one axis. A null input gives null. When the size already matches, the input
        // itself is returned and outputBitmap is neither used nor drawn into.
        if (inputBitmap == null) {
            return null;
        }
        else  if ((inputBitmap.getWidth() == width) && (inputBitmap.getHeight() == height)) {
            return inputBitmap;
        }

        final Matrix matrix = new Matrix();
        float dx = 0, dy = 0;

        final int imgWidth   = inputBitmap.getWidth();
        // Compares aspect ratios by cross-multiplying, so there is no division: imgWidth /
        // imgHeight > width / height exactly when imgWidth * height > imgHeight * width. These are
        // int products, so the dimensions must be small enough that each product fits in an int.
        final int scaledWidth  = imgWidth * height;
        final int imgHeight  = inputBitmap.getHeight();
        final int scaledHeight = imgHeight * width;

        float scale;

        // The source is relatively wider, so it is fitted to the target height and centered
        // horizontally. Example: a 200x100 input into 100x100 gives 20000 > 10000, scale = 1.0 and
        // dx = (100 - 200) * 0.5 = -50, so 50 px are cut from each side.
        if (scaledWidth > scaledHeight) {
            scale = (float) height / (float) imgHeight;
            dx = (width - imgWidth * scale) * 0.5f;
        }
        else  {
            // The source is relatively taller or has the same ratio, so it is fitted to the target
            // width and centered vertically. Example: a 100x300 input into 100x100 gives scale =
            // 1.0 and dy = (100 - 300) * 0.5 = -100.
            scale = (float) width / (float) imgWidth;
            dy = (height - imgHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // The offset is truncated toward zero and then shifted by half a pixel. With dx = -50 this
        // gives -49.5, and with dx = 12.7 it gives 12.5.
        matrix.postTranslate((int) dx + 0.5f, (int) dy + 0.5f);

        // A supplied outputBitmap is drawn into as given, and its size is not checked against
        // width and height. The scaled source covers the whole target area, so the previous pixels
        // are painted over there.
        if (outputBitmap == null) {
            // Bitmap.getConfig() can return null, and createBitmap needs a config, so ARGB_8888 is
            // used in that case.
            final Bitmap.Config outputConfig = (inputBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : inputBitmap.getConfig());
            outputBitmap = Bitmap.createBitmap(width, height, outputConfig);
        }

        final Canvas canvas = new Canvas(outputBitmap);
        // Bitmap filtering smooths the scaled pixels. Without it, a non-integer scale draws with
        // nearest-neighbour sampling.
        final Paint anti = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(inputBitmap, matrix, anti);

        return outputBitmap;
    }
}
