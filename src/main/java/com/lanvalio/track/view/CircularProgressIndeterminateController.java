/*
 * Binds a circular indeterminate progress to the views of a container looked up by id once the
 * fragment view exists. It then gives that container and its image to the base controller through
 * the two getters, which return null until onViewCreated has run.
 */
package com.lanvalio.track.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;

import com.lanvalio.track.R;

/**
 * Controller of a circular indeterminate progress (layout progress_indeterminate_circular),
 * included under the given container id.
 */
public class CircularProgressIndeterminateController extends ProgressIndeterminateController {

    private final int mContainerId;
    private View mContainer = null;
    private ImageView mProgress = null;

    public CircularProgressIndeterminateController(@IdRes int containerId) {
        mContainerId = containerId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mContainer = view.findViewById(mContainerId);
        // The image is searched inside the container only; if the container id is absent from the
        // view, this call on a null container throws NullPointerException.
        mProgress = mContainer.findViewById(R.id.progress_indeterminate_circular_avatar);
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
