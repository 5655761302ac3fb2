package com.lanvalio.track.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Chainable setters of a Tracker bottom sheet dialog.
 */
public interface TrackerBottomSheetDialogDrawer {

    // Buttons styles
    int BTN_STYLE_DEFAULT = 0;
    /**
     * These values are case labels in both BtnStyleFactory.style methods. A new style needs cases
     * in both methods, or it silently changes nothing.
     */
    int BTN_STYLE_OUTLINED = 1;
    int BTN_STYLE_CONTAINED = 2;
    int BTN_STYLE_RED = 3;
    int BTN_STYLE_CONTAINED_RED = 4;
    /**
     * SOURCE retention means only lint checks this at build time. At runtime any int is accepted.
     */
    @IntDef({BTN_STYLE_DEFAULT, BTN_STYLE_OUTLINED, BTN_STYLE_CONTAINED, BTN_STYLE_RED,
            BTN_STYLE_CONTAINED_RED})
    @Retention(RetentionPolicy.SOURCE)
    @interface BtnStyle {
    }

    /**
     * Updates the title.
     *
     * @param title The title of the header.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setTitle(CharSequence title);

    /**
     * Updates the title.
     *
     * @param textResId The resource ID to fetch characters from.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setTitle(@StringRes int textResId);

    /**
     * Updates the title.
     *
     * @param textResId The resource ID to fetch characters from.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setTitle(@StringRes int textResId,
            Object... textArgs);

    /**
     * Updates the help text.
     *
     * @param content The content of the body.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setContent(CharSequence content);

    /**
     * Updates the help text.
     *
     * @param textResId The resource ID to fetch characters from.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setContent(@StringRes int textResId);

    /**
     * Updates the help text.
     *
     * @param textResId The resource ID to fetch characters from.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setContent(@StringRes int textResId,
            Object... textArgs);

    /**
     * Sets the avatar icon specified by a resource identifier.
     *
     * @param avatarResId The resource identifier of the drawable to use as the source of the
     *                    drawable, or 0 to remove the drawable
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setAvatar(@DrawableRes int avatarResId);

    /**
     * Sets the avatar icon specified by a Drawable.
     *
     * @param avatarDrawable The drawable to set as the source of the image.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setAvatar(Drawable avatarDrawable);

    /**
     * Sets the text of the accept button.
     *
     * @param acceptBtnText The accept button text.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnAcceptText(CharSequence acceptBtnText);

    /**
     * Sets the text of the accept button.
     *
     * @param acceptBtnTextResId Resource ID of the accept button text.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnAcceptText(@StringRes int acceptBtnTextResId);

    /**
     * Set the chevron visibility to the accept button.
     *
     * @param isVisible Whether to display the chevron or not.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnAcceptChevronVisible(boolean isVisible);

    /**
     * Sets the text of the cancel button.
     *
     * @param cancelBtnText The cancel button text.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnCancelText(CharSequence cancelBtnText);

    /**
     * Sets the text of the cancel button.
     *
     * @param cancelBtnTextResId Resource ID of the cancel button text.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnCancelText(@StringRes int cancelBtnTextResId);

    /**
     * Set the visibility of cancel button.
     *
     * @param visibility New visibility.
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnCancelVisibility(int visibility);

    /**
     * Set the default style of buttons.
     *
     * @param btnStyle Buttons style to apply
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnStyle(@BtnStyle int btnStyle);

    /**
     * Set the default style of buttons separately.
     *
     * @param cancelBtnStyle Cancel Button style to apply
     * @param acceptBtnStyle Accept Button style to apply
     * @return The current TrackerBottomSheetDialogDrawer.
     */
    TrackerBottomSheetDialogDrawer setBtnStyle(@BtnStyle int cancelBtnStyle,
            @BtnStyle int acceptBtnStyle);

    /**
     * Set buttons click listener.
     *
     * @param listener The click listener to set.
     */
    TrackerBottomSheetDialogDrawer setBtnClickListener(final View.OnClickListener listener);

    /**
     * Set toolbar close click listener.
     *
     * @param listener The click listener to set.
     */
    TrackerBottomSheetDialogDrawer setCloseClickListener(final View.OnClickListener listener);
}
