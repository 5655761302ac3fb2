/*
 * A location-permission view whose texts name the tracker through its short name string. The
 * constructor turns on a pre-rationale with a formatted help text and an icon. The two state
 * overrides first run the parent's handling and then set their own formatted rationale, so the
 * tracker wording is the last rationale written.
 */
package com.lanvalio.track.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvalio.appkit.view.LocationPermission;
import com.lanvalio.track.R;

public class TrackerLocationPermission extends LocationPermission {
    /**
     * Read once from resources in the constructor and reused by every formatted string below.
     */
    private final String mDevName;

    public TrackerLocationPermission(Context context) {
        this(context, null);
    }

    public TrackerLocationPermission(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackerLocationPermission(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTitle(R.string.APPKIT_EMPTY);
        this.mDevName = context.getString(R.string.TRACKER_NAME_SHORT);
        setUsePreRationale(true);
        // The name must already be assigned at this point, since it fills the placeholder in the
        // help format string.
        setPreRationaleHelp(R.string.BLE_LOCATION_EXPLANATION_FMT, this.mDevName);
        setPreRationaleIcon(R.drawable.ic_location_bluetooth_permission_blue);
    }

    @Override
    public TrackerLocationPermission setLocationOff() {
        // Calling super first lets the rationale set on the next line take effect after whatever
        // the parent sets.
        super.setLocationOff();
        setRationale(R.string.BLE_LOCATION_ENABLE_RATIONALE_FMT,
                this.mDevName);
        return this;
    }

    @Override
    public TrackerLocationPermission setLocationDenied() {
        // Same order as setLocationOff, using the format string for a denied permission.
        super.setLocationDenied();
        setRationale(R.string.BLE_LOCATION_RATIONALE_FMT,
                this.mDevName);
        return this;
    }

}
