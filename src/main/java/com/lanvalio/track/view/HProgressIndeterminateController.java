/*
 * Binds the horizontal indeterminate progress found in a fragment view and gives its container and
 * image to the base controller.
 */
package com.lanvalio.track.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvalio.track.R;

/**
 * Controller of the horizontal indeterminate progress (layout progress_indeterminate_horizontal)
 * found in the given view.
 */
public class HProgressIndeterminateController extends ProgressIndeterminateController {

    private View mContainer = null;
    private ImageView mProgress = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both views are searched from the root view, not from the container, and either stays
        // null if the layout lacks it; MapDrawingProgress checks both before starting.
        mContainer = view.findViewById(R.id.progress_indeterminate_horizontal);
        mProgress = view.findViewById(R.id.progress_indeterminate_horizontal_avatar);
    }

    @Override
    protected ImageView getProgress() {
        return mProgress;
    }

    @Override
    protected View getContainer() {
        return mContainer;
    }
}
