/*
 * Builds a bottom-sheet page from the tracker_bottomsheet_dialog layout and offers chainable
 * setters for its title, help text, avatar, footer buttons and toolbar close action. onCreateView
 * inflates and keeps the root view, then onViewCreated looks up the child views into fields. Every
 * setter writes through those fields, so none may run before onViewCreated has finished.
 * Subclasses call super.onViewCreated first and then use the setters to fill in one step.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvalio.appkit.UIPage;
import com.lanvalio.track.R;

public class UISettingsTrackerRadarStep
extends UIPage
implements TrackerBottomSheetDialogDrawer {

    // Class members
    private Toolbar mToolbar = null;
    /**
     * Root view kept from onCreateView; the format overloads of setTitle and setContent take their
     * Context from it.
     */
    private View mView = null;
    private TextView mTitle = null;
    private TextView mHelp = null;
    private TextView mBtnCancel = null;
    private TextView mBtnAccept = null;
    private ImageView mBtnAcceptChevron = null;
    private ImageView mAvatar = null;

    // Override fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.tracker_bottomsheet_dialog, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mTitle = view.findViewById(R.id.tracker_bottomsheet_dialog_help_title);
        mHelp = view.findViewById(R.id.tracker_bottomsheet_dialog_help_text);
        mBtnCancel = view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_cancel);
        mBtnAccept = view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept);
        mBtnAcceptChevron = view.findViewById(R.id.tracker_bottomsheet_dialog_footer_btn_accept_chevron);
        mAvatar = view.findViewById(R.id.tracker_bottomsheet_dialog_help_avatar);

        // The toolbar gets an empty menu and a close icon as its navigation button, and
        // setCloseClickListener later attaches the handler to that button.
        mToolbar = view.findViewById(R.id.tracker_bottomsheet_dialog_toolbar);
        mToolbar.inflateMenu(R.menu.empty);
        mToolbar.setNavigationContentDescription(R.string.dismiss);
        mToolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);

        // Default title; this must come after mTitle is looked up above, since setTitle writes
        // straight into it.
        this.setTitle(R.string.FIND_ME);
        // Each button carries this page as its tag, so a click handler shared between pages can
        // get the page back from the clicked view.
        mBtnAccept.setTag(this);
        mBtnCancel.setTag(this);
        mBtnAcceptChevron.setTag(this);
    }

    // Getter

    ImageView getAvatar() {

        // Package-private so step subclasses can reach the avatar view after replacing its image.
        return mAvatar;
    }

    // Override TrackerBottomSheetDialogDrawer

    @Override
    public TrackerBottomSheetDialogDrawer setTitle(final CharSequence pTitle) {

        mTitle.setText(pTitle);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setTitle(final int pTitleId) {

        mTitle.setText(pTitleId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setTitle(final int pTitleId, final Object... formatArgs) {

        // The string is resolved and formatted in one step, so a pattern containing %1$s with the
        // argument "X" shows X in that place.
        Context context = mView.getContext();
        mTitle.setText(context.getString(pTitleId, formatArgs));
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setContent(final CharSequence pText) {

        mHelp.setText(pText);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setContent(final int pTextId) {

        mHelp.setText(pTextId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setContent(final int pTextId, final Object... formatArgs) {

        Context context = mView.getContext();
        mHelp.setText(context.getString(pTextId, formatArgs));
        return this;
    }

    /**
     * Enables or disables the avatar and starts or stops its animation to match. getCurrent() is
     * read after setEnabled, so a state-dependent drawable reports its frame for the new state,
     * and a plain drawable returns itself. It returns this concrete type so that calls can chain.
     */
    public UISettingsTrackerRadarStep setAvatar(boolean pEnabled) {

        Drawable drawable;

        mAvatar.setEnabled(pEnabled);
        drawable = mAvatar.getDrawable().getCurrent();

        if (drawable instanceof Animatable) {

            if (pEnabled) {

                ((Animatable)drawable).start();
            }
            else {

                ((Animatable)drawable).stop();
            }
        }

        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setAvatar(final int pAvatarId) {

        mAvatar.setImageResource(pAvatarId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setAvatar(final Drawable pAvatar) {

        mAvatar.setImageDrawable(pAvatar);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnAcceptText(final CharSequence pText) {

        mBtnAccept.setText(pText);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnAcceptText(final int pTextId) {

        mBtnAccept.setText(pTextId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnAcceptChevronVisible(final boolean pVisible) {

        // GONE rather than INVISIBLE, so a hidden chevron frees its space in the footer.
        mBtnAcceptChevron.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnCancelText(final CharSequence pText) {

        mBtnCancel.setText(pText);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnCancelText(final int pTextId) {

        mBtnCancel.setText(pTextId);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnCancelVisibility(final int pVisibility) {

        // Takes a raw visibility constant such as View.GONE or View.INVISIBLE, unlike the chevron
        // setter, which takes a boolean.
        mBtnCancel.setVisibility(pVisibility);
        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnStyle(int pStyle) {

        TrackerBottomSheetDialog.BTN_STYLE_FACTORY.style(mBtnCancel,
                mBtnAccept, pStyle);

        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnStyle(int pStyle, int pTextSize) {

        // The factory receives the text size before the style, the reverse of this method's
        // parameter order.
        TrackerBottomSheetDialog.BTN_STYLE_FACTORY.style(mBtnCancel,
                mBtnAccept, pTextSize, pStyle);

        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setBtnClickListener(final View.OnClickListener pListener) {

        // One listener serves all three footer views, so it must tell them apart by the clicked
        // view or its id.
        mBtnCancel.setOnClickListener(pListener);
        mBtnAccept.setOnClickListener(pListener);
        mBtnAcceptChevron.setOnClickListener(pListener);

        return this;
    }

    @Override
    public TrackerBottomSheetDialogDrawer setCloseClickListener(final View.OnClickListener pListener) {

        // Fires on the toolbar close icon set up in onViewCreated.
        mToolbar.setNavigationOnClickListener(pListener);
        return this;
    }

}
