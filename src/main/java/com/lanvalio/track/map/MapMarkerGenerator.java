/*
 * Draws map marker images by reconfiguring one inflated layout of a dot, a text label and a bubble
 * image, then measuring it, laying it out and rendering it into a new bitmap. Each marker method
 * sets the visibility, tint, size and drawable of those shared views before calling the private
 * renderer. Because every call changes the same views, each method has to reset whatever an
 * earlier call left behind.
 */
package com.lanvalio.track.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;

/**
 * Renders map marker icon views to bitmaps.
 * Uses shared icon-view hierarchy to generate marker bitmaps.
 */
public class MapMarkerGenerator {

    private static final String DTAG = "MapMarkerGenerator";

    private final Resources mResources;
    private final ViewGroup mContainer;
    private final ImageView mDot;
    private final TextView mText;
    private final ImageView mBubble;
    private final Drawable mMarkerDrawable;
    private final Drawable mMarkerCombinedDrawable;
    private final Drawable mMarkerCombinedCircleDrawable;

    public MapMarkerGenerator(Context context) {
        mResources = context.getResources();
        // Inflated without a parent; the renderer below measures and draws this hierarchy directly
        // instead of showing it in a window.
        mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.map_marker, null);
        mDot = mContainer.findViewById(R.id.map_marker_dot);
        mText = mContainer.findViewById(R.id.map_marker_text);
        mBubble = mContainer.findViewById(R.id.map_marker_bubble);
        // mutate() gives each drawable its own state, so the tints, alpha and layer replacements
        // applied later do not leak into other uses of these resources.
        mMarkerDrawable = UIUtils.getDrawable(context,R.drawable.ic_map_marker_bubble_blue_24x12dp).mutate();
        mMarkerCombinedDrawable = UIUtils.getDrawable(context, R.drawable.ic_map_marker_bubble_combined).mutate();
        mMarkerCombinedCircleDrawable = UIUtils.getDrawable(context,R.drawable.ic_map_marker_bubble_combined_circle).mutate();
    }

    /**
     * Text marker: a dot and a label over the blue bubble, all tinted with color. Alpha is reset
     * to 255 because makeMarkerCombinedCircle may have lowered it on the shared bubble view.
     */
    Bitmap makeMarker(final String text, final int color, final boolean bold){
        final ColorStateList tintColor = ColorStateList.valueOf(color);
        mDot.setVisibility(View.VISIBLE);
        makeMarkerDot(tintColor, bold);

        mText.setVisibility(View.VISIBLE);
        mText.setText(text);

        mBubble.setImageTintList(tintColor);
        mBubble.setImageAlpha(255);
        // Each marker kind gives the bubble a different size, so width and height are set on every
        // call.
        ViewGroup.LayoutParams lp = mBubble.getLayoutParams();
        final int w = mResources.getDimensionPixelSize(R.dimen.map_marker_bubble_width);
        final int h = mResources.getDimensionPixelSize(R.dimen.map_marker_bubble_height);
        lp.width = w;
        lp.height = h;
        mBubble.setLayoutParams(lp);
        mBubble.setImageDrawable(mMarkerDrawable);

        return makeMarker();
    }

    /**
     * Icon marker with the label hidden: the drawable for resId, loaded with
     * android.R.color.white, replaces the overlay layer of the combined bubble.
     */
    Bitmap makeMarkerCombined(final int resId, final int color, final boolean bold){
        final Context context = mContainer.getContext();
        final ColorStateList tintColor = ColorStateList.valueOf(color);

        mDot.setVisibility(View.VISIBLE);
        makeMarkerDot(tintColor, bold);

        mText.setVisibility(View.GONE);

        mBubble.setImageTintList(tintColor);
        mBubble.setImageAlpha(255);
        final ViewGroup.LayoutParams lp = mBubble.getLayoutParams();
        final int wh = mResources.getDimensionPixelSize(R.dimen.map_marker_bubble_combined);
        lp.width = lp.height = wh;
        mBubble.setLayoutParams(lp);
        mBubble.setImageDrawable(mMarkerCombinedDrawable);

        ((LayerDrawable) mBubble.getDrawable()).setDrawableByLayerId(R.id.map_marker_bubble_overlay, (UIUtils.getDrawable(context,resId, android.R.color.white)).mutate());

        return makeMarker();
    }

    /**
     * Circle marker with no dot or label. The tint is cleared so the drawable keeps its own
     * colors, and alpha (0 to 255) fades the whole bubble image.
     */
    public Bitmap makeMarkerCombinedCircle(final int resId, final int alpha){
        final Context context = mContainer.getContext();

        mDot.setVisibility(View.GONE);

        mText.setVisibility(View.GONE);

        mBubble.setImageTintList(null);
        final ViewGroup.LayoutParams lp = mBubble.getLayoutParams();
        final int wh = mResources.getDimensionPixelSize(R.dimen.map_marker_bubble_combined);
        lp.width = lp.height = wh;
        mBubble.setLayoutParams(lp);
        mBubble.setImageDrawable(mMarkerCombinedCircleDrawable);

        final LayerDrawable ld = (LayerDrawable) mBubble.getDrawable();
        final Drawable dr = UIUtils.getDrawable(context,resId).mutate();

        // setDrawableByLayerId returns false when no layer has that id, so invalidation is
        // requested only after a real replacement.
        if(ld.setDrawableByLayerId(R.id.map_marker_bubble_overlay, dr)){
            ld.invalidateSelf();
        }
        // This alpha stays on the shared bubble view until makeMarker or makeMarkerCombined sets
        // it back to 255.
        mBubble.setImageAlpha(alpha);

        return makeMarker();
    }

    /**
     * bold picks the larger dot dimension; the dot gets the same tint as the bubble.
     */
    private void makeMarkerDot(final ColorStateList tintColor, final boolean bold){
        mDot.setImageTintList(tintColor);
        final int res = bold? R.dimen.map_marker_dot_bold: R.dimen.map_marker_dot;
        final int wh = mResources.getDimensionPixelSize(res);
        final ViewGroup.LayoutParams lp = mDot.getLayoutParams();
        lp.width = lp.height = wh;
        mDot.setLayoutParams(lp);
    }

    private Bitmap makeMarker(){
        // UNSPECIFIED lets the container take the natural size of its visible children. Laying it
        // out at the origin gives the children positions before draw; a zero measured width or
        // height would make createBitmap throw.
        int ms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(ms, ms);
        int mWidth = mContainer.getMeasuredWidth();
        int mHeight = mContainer.getMeasuredHeight();
        mContainer.layout(0, 0, mWidth, mHeight);
        Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // Clearing to transparent keeps the areas the views do not paint see-through on the map.
        bmp.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bmp);
        // Each call returns a new bitmap, while the views stay configured for this marker until
        // the next call.
        mContainer.draw(canvas);
        return bmp;
    }
}
