/*
 * Compound list row that inflates a layout with three text lines and an avatar, looks up an info
 * icon, and configures the texts and avatar from XML attributes. nrLines counts the visible text
 * lines: text1 always counts, and text2 and text3 add one each when present. onMeasure turns that
 * count into one of three fixed row heights and passes the parent's width through unchanged.
 * setText2 and setText3 reveal a hidden line and raise the count, so the next measure pass picks a
 * taller row.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvalio.appkit.R;
import com.lanvalio.appkit.UIUtils;

public class UIListTile extends RelativeLayout {
    private static final String DTAG = UIListTile.class.getSimpleName();

    private TextView    text1   = null;
    private TextView    text2   = null;
    private TextView    text3   = null;
    private ImageView   avatar  = null;
    private ImageView   info    = null;

    /**
     * Stays between 1 and 3. It starts at 1 because text1 is always shown.
     */
    private int         nrLines = 1;

    public UIListTile(Context context) {
        this(context, null);
    }

    public UIListTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIListTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.ui_list_tile, this);

        text1   = findViewById(R.id.uilist_tile_text1);
        text2   = findViewById(R.id.uilist_tile_text2);
        text3   = findViewById(R.id.uilist_tile_text3);
        avatar  = findViewById(R.id.uilist_tile_avatar);
        info    = findViewById(R.id.uilist_tile_info);

        // Get attributes
        TypedArray attributes = context.obtainStyledAttributes(
                                    attrs, R.styleable.UIListTile, defStyleAttr, 0);

        // Text 1
        if (attributes.hasValue(R.styleable.UIListTile_Text1)) {
            text1.setText(attributes.getText(R.styleable.UIListTile_Text1));
        } else {
            // text1 stays visible without the attribute and is simply shown empty.
            text1.setText("");
        }

        // Text 2
        if (attributes.hasValue(R.styleable.UIListTile_Text2)) {
            // Each optional line that is present adds to nrLines. A missing one is set GONE, and
            // setText2 and setText3 later test that state to decide whether to count it.
            nrLines++;
            text2.setText(attributes.getText(R.styleable.UIListTile_Text2));
        } else {
            text2.setVisibility(View.GONE);
        }

        // Text 3
        if (attributes.hasValue(R.styleable.UIListTile_Text3)) {
            nrLines++;
            text3.setText(attributes.getText(R.styleable.UIListTile_Text3));
        } else {
            text3.setVisibility(View.GONE);
        }

        // Avatar SRC
        if (attributes.hasValue(R.styleable.UIListTile_avatarSRC)) {
            Drawable nDrawable  = attributes.getDrawable(R.styleable.UIListTile_avatarSRC);
            int      nColor     = Color.WHITE;

            if (attributes.hasValue(R.styleable.UIListTile_avatarColor)) {
                try {
                    // getColor may throw UnsupportedOperationException for some color values
                    nColor = attributes.getColor(R.styleable.UIListTile_avatarColor, Color.WHITE);
                } catch (UnsupportedOperationException ex) {
                    nColor = Color.WHITE;
                }
            }

            // White stands for "no colour given": it is the default when avatarColor is absent or
            // unreadable. As a result, an explicit white such as #FFFFFF is also replaced by
            // colorAccent.
            if (nColor == Color.WHITE) {
                nColor = getResources().getColor(R.color.colorAccent);
            }

            UIUtils.setDrawableColorFilter(nDrawable, nColor);
            avatar.setImageDrawable(nDrawable);
        } else {
            // Without avatarSRC the image is cleared and avatarColor is never read.
            avatar.setImageDrawable(null);
        }


        // Recycle
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(measureWidth(widthMeasureSpec),
                        measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthSpec) {
        // No special coding required, use whatever the parent specifies
        int nSpecMode   = MeasureSpec.getMode(widthSpec);
        int nSpecSize   = MeasureSpec.getSize(widthSpec);

        // Rebuilding the spec from its own mode and size gives back the parent's spec unchanged.
        return MeasureSpec.makeMeasureSpec(nSpecSize, nSpecMode);
    }

    private int measureHeight(int heightSpec) {
        // Fixed height does not depend on parent's influence
        int nHeight = 0;

        // Example: with text2 and text3 both set, nrLines is 3 and the row uses list2_item_height.
        // With only text2 set it is 2 and uses list1_item_height. With only text1 the row falls to
        // list0_item_height.
        if (nrLines == 3) {
            nHeight = getResources().getDimensionPixelSize(R.dimen.list2_item_height);
        } else if (nrLines == 2) {
            nHeight = getResources().getDimensionPixelSize(R.dimen.list1_item_height);
        } else {
            nHeight = getResources().getDimensionPixelSize(R.dimen.list0_item_height);
        }

        // EXACTLY makes the row take this height whatever heightSpec allowed.
        return MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY);
    }


    /*  Public methods start here */
    public void setText1(CharSequence text) {
        // text1 is null only if the inflated layout lacks its id, and the call then does nothing.
        if (null == text1) {
            return;
        }

        text1.setText(text);
    }

    public void setText2(CharSequence text) {
        if (null == text2) {
            return;
        }

        // Only a GONE line is counted, so repeated calls never raise nrLines past 3.
        if (text2.getVisibility() == View.GONE) {
            nrLines++;
            text2.setVisibility(View.VISIBLE);
        }

        text2.setText(text);
    }

    public void setText3(CharSequence text) {
        if (null == text3) {
            return;
        }

        if (text3.getVisibility() == View.GONE) {
            nrLines++;
            text3.setVisibility(View.VISIBLE);
        }

        text3.setText(text);
    }

}
