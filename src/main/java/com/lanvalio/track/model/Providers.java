/*
 * Builds ViewModelProviders that pair the host activity's ViewModel store with the shared Factory.
 * A fragment therefore receives the same model instances as its activity and sibling fragments.
 */
package com.lanvalio.track.model;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class Providers {

// ------------------------------------------------------------------------------------------------

    public static ViewModelProvider of(final FragmentActivity activity) {
        return new ViewModelProvider(
            activity.getViewModelStore(),
            Factory.getInstance(activity));
    }

    public static ViewModelProvider of(final Fragment fragment) {
        // requireContext and requireActivity throw IllegalStateException when the fragment is not
        // attached, so call this only while it is.
        final Context context = fragment.requireContext();
        final FragmentActivity activity = fragment.requireActivity();

        return new ViewModelProvider(
            activity.getViewModelStore(),
            Factory.getInstance(context));
    }
}
