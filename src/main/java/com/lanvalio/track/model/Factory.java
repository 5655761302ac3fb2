/*
 * Process-wide view model factory that hands the shared CloudTrackersManager's LiveData to the
 * models that need it. create matches the requested class by name against four known models and
 * builds each one with its source. Any other class goes to NewInstanceFactory, which builds it
 * through its no-argument constructor.
 */
package com.lanvalio.track.model;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lanvalio.appkit.Log;
import com.lanvalio.track.cloud.CloudTrackersManager;

final class Factory extends ViewModelProvider.NewInstanceFactory {

    private static final String DTAG = "ViewModelsFactory";

    private final CloudTrackersManager mTrackersManager;

    private static Factory instance;

// ------------------------------------------------------------------------------------------------

    private Factory(Context context) {
        mTrackersManager = CloudTrackersManager.getInstance(context);
    }

    /**
     * Only the first caller's context reaches CloudTrackersManager.getInstance, and later contexts
     * are ignored. synchronized keeps two threads from building two factories.
     */
    static synchronized Factory getInstance(Context context) {
        if (null == instance)
            instance = new Factory(context);
        return instance;
    }

// NewInstanceFactory -------------------------------------------------------------------------------

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Log.i(DTAG, "Request to create model for " + modelClass.getName());

        // Classes are compared by name, and each result needs an unchecked cast because T is not
        // known at runtime.
        final String MODEL = modelClass.getName();

        if (TrackersModel.class.getName().equals(MODEL))
            //noinspection unchecked
            return (T) new TrackersModel(mTrackersManager.getTrackersLiveData());

        else if (TrackerSelected.class.getName().equals(MODEL))
            //noinspection unchecked
            return (T) new TrackerSelected(mTrackersManager.getTrackersLiveData());

        else if (TrackerSetupModel.class.getName().equals(MODEL))
            //noinspection unchecked
            return (T) new TrackerSetupModel(
                mTrackersManager.getCountriesLiveData());

        else if (TrackerModel.class.getName().equals(MODEL))
            //noinspection unchecked
            return (T) new TrackerModel();


        // Fall back to the lifecycle view models factory
        return super.create(modelClass);
    }
}
