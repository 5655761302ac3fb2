package com.lanvalio.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.lanvalio.track.view.MapLocationPermission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * My location and map type, from the map's toolbar. The location is asked of the map controller once the
 * permission is granted; Google Maps does not render here (no map, so no GoogleMap for the controller), which
 * is where the run stops: see the report.
 */
@RunWith(RobolectricTestRunner.class)
public class UIMapMyLocationTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;

    @Test
    public void myLocationAsksForThePermissionAndTheLayersSetTheMapType() {
        start();
        View myLocation = mActivity.findViewById(R.id.map_phone_location_btn);
        myLocation.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertFalse(sheet().isVisible());

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        myLocation.performClick();
        assertSame(request, shadowOf(mActivity).getLastRequestedPermission());
        assertFalse(sheet().isVisible());

        View layers = mActivity.findViewById(R.id.map_layers_container);
        mActivity.findViewById(R.id.map_layers_btn).performClick();
        assertEquals(View.VISIBLE, layers.getVisibility());
        View satellite = mActivity.findViewById(R.id.map_type_btn_satellite);
        View normal = mActivity.findViewById(R.id.map_type_btn_default);
        satellite.performClick();
        assertTrue(satellite.isSelected());
        assertFalse(normal.isSelected());
        assertEquals(View.GONE, layers.getVisibility());
        normal.performClick();
        assertTrue(normal.isSelected());
        assertFalse(satellite.isSelected());
    }

    @Test
    public void aPermissionRefusedBeforeShowsTheRationaleSheet() {
        start();
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        mActivity.findViewById(R.id.map_phone_location_btn).performClick();
        host.await(sheet()::isExpanded);
        assertEquals(host.app.getString(R.string.MAP_LOCATION_RATIONALE), help());
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void theLocationTurnedOffShowsTheEnableSheet() {
        start();
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        mActivity.findViewById(R.id.map_phone_location_btn).performClick();
        host.await(sheet()::isExpanded);
        assertEquals(host.app.getString(R.string.MAP_LOCATION_ENABLE_RATIONALE), help());
    }

    private void start() {
        host.signIn("ann@example.com", "secret");
        host.cloud.addTracker("ann@example.com", "70b3d5fff0000001", "LWT3");
        APPSettingsManager.getInstance(host.app).getSettings().setHasAcceptedEULA(true);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> StartTest.find(mActivity, UIMap.class) != null);
    }

    private MapLocationPermission sheet() {
        return mActivity.findViewById(R.id.map_bottomsheet_location_permission_dialog_container);
    }

    private String help() {
        return ((TextView) sheet().findViewById(R.id.appkit_critical_permissions_header_content)).getText().toString();
    }
}
