package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lanvalio.appkit.view.LocationPermission;
import com.lanvalio.track.R;

/**
 * Location permission bottom sheet of the map, to show the phone location.
 * <p>
 * Observes the map lifecycle: when the map resumes while the sheet is shown (back from the
 * location or application settings), the permission is checked again, and the sheet hides
 * once the location is enabled and granted.
 */
public class MapLocationPermission extends LocationPermission implements LifecycleObserver {

    public MapLocationPermission(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MapLocationPermission setLocationOff() {
        super.setLocationOff();
        setRationale(R.string.MAP_LOCATION_ENABLE_RATIONALE);
        return this;
    }

    @Override
    public MapLocationPermission setLocationDenied() {
        super.setLocationDenied();
        setRationale(R.string.MAP_LOCATION_RATIONALE);
        return this;
    }

    /**
     * Runs only once this object is added as an observer of the map lifecycle. The permission is
     * requested again only while the sheet is shown, so a hidden sheet triggers nothing on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @SuppressWarnings("unused")
    public void onResume() {
        if (isVisible()) {
            request();
        }
    }
}
