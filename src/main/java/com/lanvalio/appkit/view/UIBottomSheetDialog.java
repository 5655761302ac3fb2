/*
 * Builds a bottom-sheet confirmation panel: the constructor inflates a layout with a title,
 * content text, an illustration slot, an accept button with an optional chevron and a cancel
 * label, and places it inside the sheet. Chainable setters fill these in. Accept and cancel
 * clicks, and the sheet's state and drag events, all reach a single UIBottomSheetDialogListener
 * held in mListener, each call passing this dialog. Nothing is reported while mListener is null.
 */
package com.lanvalio.appkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.lanvalio.appkit.R;

public class UIBottomSheetDialog extends UIBottomSheet {
    private static final String DTAG = UIBottomSheetDialog.class.getSimpleName();

    private final View mContainer;
    private final ViewGroup mIllustratorContainer;
    private final View mAcceptBtn;
    private final View mAcceptChevron;
    private final TextView mAcceptText;
    private final TextView mCancelText;
    private final TextView mTitleText;
    private final TextView mContentText;

    private UIBottomSheetDialogListener mListener = null;
    /**
     * Shared by both buttons. It tells them apart by comparing the clicked view's id with the
     * accept button's and cancel label's ids, and ignores a click from any other view.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener == null) {
                return;
            }

            if (v.getId() == mAcceptBtn.getId()) {
                mListener.onDialogAccept(UIBottomSheetDialog.this);
            } else if (v.getId() == mCancelText.getId()) {
                mListener.onDialogDismiss(UIBottomSheetDialog.this);
            }
        }
    };

    /**
     * Installed on the base sheet by the constructor. It re-sends the expanded, collapsed, hidden
     * and dragging events to mListener with this dialog as the source. The half-expanded callback
     * is not overridden here, so that state is not relayed.
     */
    private final UIBottomSheetListener mUIBottomSheetListener = new UIBottomSheetListener() {
        @Override
        public void onBottomSheetExpanded(UIBottomSheet sheet) {
            if (mListener != null) {
                mListener.onBottomSheetExpanded(UIBottomSheetDialog.this);
            }
        }

        @Override
        public void onBottomSheetCollapsed(UIBottomSheet sheet) {
            if (mListener != null) {
                mListener.onBottomSheetCollapsed(UIBottomSheetDialog.this);
            }
        }

        @Override
        public void onBottomSheetHidden(UIBottomSheet sheet) {
            if (mListener != null) {
                mListener.onBottomSheetHidden(UIBottomSheetDialog.this);
            }
        }

        @Override
        public void onBottomSheetDragging(UIBottomSheet sheet, float slideOffset) {
            if (mListener != null) {
                mListener.onBottomSheetDragging(UIBottomSheetDialog.this, slideOffset);
            }
        }
    };

    public UIBottomSheetDialog(@NonNull Context context) {
        this(context, null);
    }

    public UIBottomSheetDialog(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIBottomSheetDialog(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captures the background this view already has after superclass construction, so the
        // inflated container can show it too.
        Drawable background = this.getBackground();
        // attachToRoot false lets the layout root get layout parameters from this view without
        // adding it yet. It is added explicitly once the background has been copied.
        mContainer = LayoutInflater.from(context).inflate(
                R.layout.appkit_bottomsheet_dialog,this, false);
        if (background != null) {
            mContainer.setBackground(background);
        }
        // Must come before the findViewById calls below, which search this view's descendants and
        // would return null until the container is attached.
        this.addView(mContainer);

        mIllustratorContainer = findViewById(R.id.appkit_bottomsheet_dialog_illustrator_container);
        mAcceptBtn = findViewById(R.id.appkit_bottomsheet_dialog_btn_accept);
        mAcceptBtn.setOnClickListener(mOnClickListener);
        mAcceptChevron = findViewById(R.id.appkit_bottomsheet_dialog_btn_accept_chevron);
        mAcceptText = findViewById(R.id.appkit_bottomsheet_dialog_btn_accept_text);
        mCancelText = findViewById(R.id.appkit_bottomsheet_dialog_btn_cancel);
        mCancelText.setOnClickListener(mOnClickListener);
        mTitleText = findViewById(R.id.appkit_bottomsheet_dialog_header_title);
        mContentText = findViewById(R.id.appkit_bottomsheet_dialog_header_content);

        this.setUserHideable(false);
        this.setPeekHeight(0);
        this.setExpandedStatusBarColor(R.color.appkit_bottomsheet_dialog_bg);
        // Calls super directly because this class's own setListener(UIBottomSheetListener)
        // override discards its argument.
        super.setListener(mUIBottomSheetListener);
    }

    @Override
    public void setBackground(Drawable background) {
        // mContainer is null if this runs before the constructor assigns it, so only the
        // superclass background is set then. Afterwards, both the container and this view get the
        // drawable.
        if (mContainer != null) {
            mContainer.setBackground(background);
        }
        super.setBackground(background);
    }

    public @NonNull
    UIBottomSheetDialog setTitle(@StringRes int resId) {
        mTitleText.setText(resId);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setTitle(String title) {
        mTitleText.setText(title);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setContentText(@StringRes int resId) {
        mContentText.setText(resId);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setContentText(String content) {
        mContentText.setText(content);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setContentIllustrator(View illustratorView) {
        // Replaces any previous illustration. The given view must not already have a parent, since
        // ViewGroup.addView throws IllegalStateException in that case.
        mIllustratorContainer.removeAllViews();
        mIllustratorContainer.addView(illustratorView);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setContentIllustrator(@LayoutRes int resId) {
        mIllustratorContainer.removeAllViews();
        // attachToRoot true adds the inflated root to the container, using layout parameters
        // generated by the container.
        LayoutInflater.from(getContext()).inflate(resId, mIllustratorContainer, true);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setShowAcceptChevron(boolean isShow) {
        mAcceptChevron.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setAcceptText(@StringRes int resId) {
        mAcceptText.setText(resId);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setAcceptText(String btnAcceptName) {
        mAcceptText.setText(btnAcceptName);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setCancelText(@StringRes int resId) {
        mCancelText.setText(resId);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setCancelText(String btnCancelName) {
        mCancelText.setText(btnCancelName);
        return this;
    }

    public @NonNull
    UIBottomSheetDialog setCancelable(boolean cancelable) {
        // INVISIBLE hides the cancel label but keeps its space, so the other views do not shift. A
        // label hidden this way receives no clicks, so no dismiss event comes from it.
        mCancelText.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Overload resolution matters here. An argument whose static type is
     * UIBottomSheetDialogListener lands in this method, but one typed as UIBottomSheetListener
     * selects the override below and is ignored.
     */
    public @NonNull
    UIBottomSheetDialog setListener(UIBottomSheetDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public @NonNull
    UIBottomSheetDialog setListener(UIBottomSheetListener listener) {
        // Ignored so the internal sheet listener set in the constructor stays in place
        return this;
    }

}
