/*
 * A view-based bottom sheet that inflates a fixed layout into itself: a toolbar, an avatar, a
 * title, a help text and two footer buttons. It exposes the chainable setters declared by
 * TrackerBottomSheetDialogDrawer, each returning this sheet so calls can be strung together. Most
 * setters write straight to one child view captured in the constructor. Button styling goes
 * through the shared static BtnStyleFactory, which maps each style constant to a text appearance
 * plus a background drawable. The toolbar's navigation icon hides the sheet until
 * setToolbarCloseListener replaces that behaviour.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.lanvalio.appkit.view.UIBottomSheet;
import com.lanvalio.track.R;

/**
 * A base class for Tracker bottom sheet dialog.
 */
public class TrackerBottomSheetDialog extends UIBottomSheet implements TrackerBottomSheetDialogDrawer {

    /**
     * Child views are looked up once in the constructor and are final, so every setter below
     * writes to these same instances for the life of the sheet.
     */
    private final TextView mTitle;
    private final TextView mHelp;
    private final TextView mBtnCancel;
    private final TextView mBtnAccept;
    private final ImageView mBtnAcceptChevron;
    private final ImageView mAvatar;
    private final Toolbar mToolbar;

    /**
     * One stateless instance holds no per-sheet data, so every sheet can share it; all styling
     * state lives in the buttons passed to it.
     */
    public final static BtnStyleFactory BTN_STYLE_FACTORY = new BtnStyleFactory();

    /**
     * Delegates with null attributes and then a zero default style attribute, so every creation
     * path ends in the three-argument constructor that builds the layout.
     */
    public TrackerBottomSheetDialog(final Context context) {
        this(context, null);
    }

    public TrackerBottomSheetDialog(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackerBottomSheetDialog(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With this sheet as root and attachToRoot true, the layout's views become children of the
        // sheet and the returned view is the sheet itself, so the lookups below search the whole
        // sheet.
        final View view = inflater.inflate(R.layout.tracker_bottomsheet_dialog, this, true);

        this.mTitle = view.findViewById(R.id.tracker_bottomsheet_dialog_help_title);
        this.mHelp = view.findViewById(R.id.tracker_bottomsheet_dialog_help_text);
        this.mBtnCancel = view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_cancel);
        this.mBtnAccept = view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept);
        this.mBtnAcceptChevron = view.findViewById(
                R.id.tracker_bottomsheet_dialog_footer_btn_accept_chevron);
        this.mAvatar = view.findViewById(R.id.tracker_bottomsheet_dialog_help_avatar);
        this.mToolbar = view.findViewById(R.id.tracker_bottomsheet_dialog_toolbar);

        // Set toolbar close by default
        this.mToolbar.inflateMenu(R.menu.empty);
        this.mToolbar.setNavigationContentDescription(R.string.dismiss);
        this.mToolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        // By default, tapping the navigation (close) icon calls the inherited hide(). After
        // setToolbarCloseListener replaces this listener, that tap no longer hides the sheet
        // unless the new listener does so itself.
        this.mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                hide();
            }
        });
    }

    @Override
    public TrackerBottomSheetDialog setTitle(final CharSequence title) {
        this.mTitle.setText(title);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setTitle(@StringRes final int textResId) {
        this.mTitle.setText(textResId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setTitle(@StringRes final int textResId,
            final Object... textArgs) {
        // Formats through Context.getString(int, Object...), so placeholders in the resource are
        // filled from textArgs. For example, a resource "%1$s zone" with "Home" yields "Home
        // zone". The overload above shows the resource without any formatting.
        this.mTitle.setText(this.getContext().getString(textResId, textArgs));
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setContent(final CharSequence help) {
        this.mHelp.setText(help);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setContent(@StringRes final int textResId) {
        this.mHelp.setText(textResId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setContent(@StringRes final int textResId,
            final Object... textArgs) {
        // Same formatting path as the title overload, but writes into the help text view.
        this.mHelp.setText(this.getContext().getString(textResId, textArgs));
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setAvatar(@DrawableRes final int avatarResId) {
        this.mAvatar.setImageResource(avatarResId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setAvatar(final Drawable avatarDrawable) {
        this.mAvatar.setImageDrawable(avatarDrawable);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnAcceptText(final CharSequence acceptBtnText) {
        this.mBtnAccept.setText(acceptBtnText);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnAcceptText(@StringRes final int acceptBtnTextResId) {
        this.mBtnAccept.setText(acceptBtnTextResId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnAcceptChevronVisible(final boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden chevron also gives up its space in the layout.
        this.mBtnAcceptChevron.setVisibility(isVisible ? VISIBLE : GONE);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnCancelText(final CharSequence cancelBtnText) {
        this.mBtnCancel.setText(cancelBtnText);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnCancelText(@StringRes final int cancelBtnTextResId) {
        this.mBtnCancel.setText(cancelBtnTextResId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnCancelVisibility(final int visibility) {
        // The value goes straight to View.setVisibility, so callers pass View.VISIBLE, INVISIBLE
        // or GONE; nothing here checks it.
        this.mBtnCancel.setVisibility(visibility);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnStyle(@BtnStyle int btnStyle) {
        // One style constant is applied to both footer buttons alike.
        BTN_STYLE_FACTORY.style(this.mBtnCancel, this.mBtnAccept, btnStyle);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnStyle(@BtnStyle int cancelBtnStyle,
            @BtnStyle int acceptBtnStyle) {
        // Each button is styled from its own constant. For example, (BTN_STYLE_DEFAULT,
        // BTN_STYLE_CONTAINED_RED) gives cancel the default appearance and background and gives
        // accept the contained red ones.
        BTN_STYLE_FACTORY.style(this.mBtnCancel, this.mBtnAccept, cancelBtnStyle, acceptBtnStyle);
        return this;
    }

    @Override
    public TrackerBottomSheetDialog setBtnClickListener(final OnClickListener listener) {
        // Both footer buttons share one listener, which tells them apart by the View it receives;
        // the toolbar close icon keeps its own listener.
        this.mBtnCancel.setOnClickListener(listener);
        this.mBtnAccept.setOnClickListener(listener);
        return this;
    }

    @Override
    public final TrackerBottomSheetDialog setCloseClickListener(final OnClickListener listener) {
        // Does nothing; use setToolbarCloseListener for the toolbar close button.
        return this;
    }

    public final TrackerBottomSheetDialog setToolbarCloseListener(final OnClickListener listener) {
        // Replaces the hide-on-tap listener installed by the constructor.
        this.mToolbar.setNavigationOnClickListener(listener);
        return this;
    }

    /**
     * Buttons default styles
     */
    public static class BtnStyleFactory {

        /**
         * Package-private, so code outside this package uses the shared BTN_STYLE_FACTORY rather
         * than creating its own.
         */
        BtnStyleFactory() {
        }

        /**
         * Each case sets both a text appearance, which carries only text attributes such as colour
         * and size, and a background drawable, since the appearance alone would keep the previous
         * background. A value outside the five constants matches no case and leaves both buttons
         * as they were.
         */
        public void style(final TextView mBtnCancel, final TextView mBtnAccept,
                final int btnStyle) {
            switch (btnStyle) {
                case BTN_STYLE_OUTLINED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Outlined);
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Outlined);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_stroked_blue_bg);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_stroked_blue_bg);
                    break;
                case BTN_STYLE_CONTAINED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained);
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_blue_bg);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_blue_bg);
                    break;
                case BTN_STYLE_RED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Red);
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Red);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_text_red_bg);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_text_red_bg);
                    break;
                case BTN_STYLE_CONTAINED_RED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained_Red);
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained_Red);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_red_bg);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_red_bg);
                    break;
                case BTN_STYLE_DEFAULT:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn);
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_text_blue_bg);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_text_blue_bg);
                    break;
            }
        }

        /**
         * Two independent switches, so an unknown value for one button leaves only that button
         * unchanged while the other is still styled. The cases mirror the single-style method one
         * button at a time, so a style added there needs a matching case in both switches here.
         */
        public void style(final TextView mBtnCancel, final TextView mBtnAccept,
                final int cancelBtnStyle, final int acceptBtnStyle) {
            switch (cancelBtnStyle) {
                case BTN_STYLE_OUTLINED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Outlined);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_stroked_blue_bg);
                    break;
                case BTN_STYLE_CONTAINED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_blue_bg);
                    break;
                case BTN_STYLE_RED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Red);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_text_red_bg);
                    break;
                case BTN_STYLE_CONTAINED_RED:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained_Red);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_red_bg);
                    break;
                case BTN_STYLE_DEFAULT:
                    TextViewCompat.setTextAppearance(mBtnCancel,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn);
                    mBtnCancel.setBackgroundResource(R.drawable.btn_rounded_text_blue_bg);
                    break;
            }

            // Styles the accept button from acceptBtnStyle alone, regardless of what the cancel
            // switch did.
            switch (acceptBtnStyle) {
                case BTN_STYLE_OUTLINED:
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Outlined);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_stroked_blue_bg);
                    break;
                case BTN_STYLE_CONTAINED:
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_blue_bg);
                    break;
                case BTN_STYLE_RED:
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Red);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_text_red_bg);
                    break;
                case BTN_STYLE_CONTAINED_RED:
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn_Contained_Red);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_red_bg);
                    break;
                case BTN_STYLE_DEFAULT:
                    TextViewCompat.setTextAppearance(mBtnAccept,
                            R.style.UISettings_Tracker_BottomSheet_TextBtn);
                    mBtnAccept.setBackgroundResource(R.drawable.btn_rounded_text_blue_bg);
                    break;
            }
        }
    }
}
