/*
 * Uses the map toolbar's my-location and layer buttons and checks the permission flow, camera
 * moves and map types. The first click only requests fine location. After the grant, a fix with
 * 150 m accuracy leaves the camera unchanged, while a 20 m fix moves it to the phone's position at
 * zoom 11.4. Picking satellite sets the hybrid map type and closes the layers panel, and picking
 * default sets it back to normal. When the rationale is due or location is turned off, the
 * location sheet expands with the matching text instead of a request. start signs in with one
 * tracker and waits for the map; sheet and help read the location sheet.
 */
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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lanvalio.stubs.host.ShadowGoogleMaps;
import com.lanvalio.track.view.MapLocationPermission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * My location and map type, from the map's toolbar. Once the permission is granted, the map controller turns
 * the map's location layer on and asks Play services' FusedLocationProviderClient for the last location (the
 * host's, through the fused location stand-in), and moves the camera there when it is accurate enough.
 */
@RunWith(RobolectricTestRunner.class)
public class UIMapMyLocationTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;

    @Test
    public void myLocationAsksForThePermissionMovesToThePhoneAndTheLayersSetTheMapType() {
        start();
        View myLocation = mActivity.findViewById(R.id.map_phone_location_btn);
        myLocation.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        // Without the permission, the first click only requests fine location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // A plain request leaves the location sheet hidden.
        assertFalse(sheet().isVisible());

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The map view's shadow gives the GoogleMap the controller drives, so the camera and map
        // type can be read directly.
        GoogleMap map = ((ShadowGoogleMaps.ShadowMapView) Shadow.extract(mActivity.findViewById(R.id.mapView))).getMap();
        // A location less accurate than 100 m leaves the camera where it was.
        host.setPhoneLocation(45.76, 4.83, 150f);
        CameraPosition before = map.getCameraPosition();
        myLocation.performClick();
        // Idling lets the location result be handled before the camera is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, map.getCameraPosition());
        // The same request object means the click after the grant asked for no permission again.
        assertSame(request, shadowOf(mActivity).getLastRequestedPermission());
        assertFalse(sheet().isVisible());

        host.setPhoneLocation(48.8566, 2.3522, 20f);
        myLocation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At 20 m accuracy the fix is accepted, so the camera centres on 48.8566, 2.3522.
        assertEquals(new LatLng(48.8566, 2.3522), map.getCameraPosition().target);
        assertEquals(11.4f, map.getCameraPosition().zoom, 1e-6f);

        View layers = mActivity.findViewById(R.id.map_layers_container);
        mActivity.findViewById(R.id.map_layers_btn).performClick();
        assertEquals(View.VISIBLE, layers.getVisibility());
        View satellite = mActivity.findViewById(R.id.map_type_btn_satellite);
        View normal = mActivity.findViewById(R.id.map_type_btn_default);
        // Picking satellite is expected to select it, deselect the default button, close the panel
        // and set MAP_TYPE_HYBRID.
        satellite.performClick();
        assertTrue(satellite.isSelected());
        assertFalse(normal.isSelected());
        assertEquals(View.GONE, layers.getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        normal.performClick();
        assertTrue(normal.isSelected());
        assertFalse(satellite.isSelected());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void aPermissionRefusedBeforeShowsTheRationaleSheet() {
        start();
        // With the rationale due, the click shows the sheet instead of requesting.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        mActivity.findViewById(R.id.map_phone_location_btn).performClick();
        host.await(sheet()::isExpanded);
        assertEquals(host.app.getString(R.string.MAP_LOCATION_RATIONALE), help());
        // A null last request confirms no permission dialog was requested.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void theLocationTurnedOffShowsTheEnableSheet() {
        start();
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Turning location off makes the same click show the enable text in the sheet.
        shadowOf(location).setLocationEnabled(false);
        mActivity.findViewById(R.id.map_phone_location_btn).performClick();
        host.await(sheet()::isExpanded);
        assertEquals(host.app.getString(R.string.MAP_LOCATION_ENABLE_RATIONALE), help());
    }

    /**
     * The EULA is accepted before launch so the activity can reach the map that this test waits
     * for.
     */
    private void start() {
        host.signIn("ann@example.com", "secret");
        host.cloud.addTracker("ann@example.com", "70b3d5fff0000001", "LWT3");
        APPSettingsManager.getInstance(host.app).getSettings().setHasAcceptedEULA(true);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.await(() -> StartTest.find(mActivity, UIMap.class) != null);
    }

    /**
     * The sheet's container view, used both to check its visibility and to await its expansion.
     */
    private MapLocationPermission sheet() {
        return mActivity.findViewById(R.id.map_bottomsheet_location_permission_dialog_container);
    }

    /**
     * Reads the header text that tells the rationale case and the enable case apart.
     */
    private String help() {
        return ((TextView) sheet().findViewById(R.id.appkit_critical_permissions_header_content)).getText().toString();
    }
}
