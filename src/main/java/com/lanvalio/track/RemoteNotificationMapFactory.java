/*
 * Draws a static map image of a tracker's position, optionally with a zone circle, for use in
 * notifications. It uses a lite-mode MapView that is never attached to a window and hands the
 * finished bitmap to a caller's SnapshotReadyCallback. Callers use generate, which posts a MapTask
 * to this Handler; handleMessage then runs onGenerate on the handler's thread. onGenerate re-posts
 * a task every 2.5 s until the map has loaded and no earlier snapshot is pending. mMap and
 * mSnapshotPending are shared state that let only one render run at a time, and every render
 * reuses the same bitmap.
 */
package com.lanvalio.track;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.cloud.CloudTrackerZone;
import com.lanvalio.track.constants.TrackerIcons;
import com.lanvalio.track.map.MapMarkerGenerator;

final class RemoteNotificationMapFactory extends Handler implements OnMapReadyCallback {
    // ..........................................................................................
    // Private Static Constants
    // ..........................................................................................
    private final static String DTAG = "RemoteNotificationMapGenerator";

    /**
     * The marker is drawn above the zone circle, which is added with z-index 0.
     */
    private final static float mMarkerZIndex = 2;
    /**
     * A vertical anchor of 0.5 centres the icon vertically on the position; the horizontal anchor
     * comes from resources.
     */
    private final static float mMarkerAnchorV = 0.5f;
    /**
     * Distance in metres taken north and south of the point to build the camera bounds, so the
     * frame spans about 300 m vertically plus padding.
     */
    private final static double mPositionBoundsRadius = 150.0;

    /**
     * Alpha values run from 0 to 255: 26 gives a fill of about 10% opacity, and the stroke value
     * of 128 gives about 50%.
     */
    private final static int mMarkerCircleFillAlpha = 26;
    private final static int mMarkerCircleStrokeAlpha = 128;


    // ..........................................................................................
    // Private Variables
    // ..........................................................................................
    private final int mMapPadding;
    /**
     * Width is the display width in pixels; the height is derived from it at a 16:9 ratio.
     */
    private final int mMapCameraWidth;
    private final int mMapCameraHeight;

    /**
     * One buffer is allocated once and passed to every snapshot call for the image to be drawn
     * into.
     */
    private final Bitmap mMapBitmap;
    private final MapView mMapView;

    private final float mMarkerAnchorU;
    private final int mMarkerCircleColor;
    private final float mMarkerCircleStroke;

    private final MapMarkerGenerator mMapMarkerGenerator;

    /**
     * Stays null until the first map load finishes; onGenerate defers every task while it is null.
     */
    private GoogleMap mMap = null;
    /**
     * True from the start of one render until its snapshot returns, so a later task cannot clear
     * the map in the middle of a snapshot.
     */
    private boolean mSnapshotPending = false;


    // ..........................................................................................
    // Constructor(s)
    // ..........................................................................................
    RemoteNotificationMapFactory(Context context) {
        // Note we should always use getApplicationContext not for MapsInitialize but for creating new MapView
        Context applicationContext = context.getApplicationContext();

        // Initialization has to happen before BitmapDescriptorFactory and CameraUpdateFactory are
        // used in onGenerate.
        MapsInitializer.initialize(applicationContext);

        Resources resources = applicationContext.getResources();

        TypedValue temp = new TypedValue();

        // With resolveRefs true, the dimen is read as a raw float rather than converted to pixels;
        // the same TypedValue is reused for the stroke width.
        resources.getValue(R.dimen.map_marker_anchorU, temp, true);

        mMarkerAnchorU = temp.getFloat();

        mMarkerCircleColor = UIUtils.getColor(context, R.color.colorMapZoneCircle);

        resources.getValue(R.dimen.map_zone_circle_stroke, temp, true);

        mMarkerCircleStroke = temp.getFloat();

        mMapPadding = UIUtils.getDimensionPixelSize(applicationContext, R.dimen.notification_map_margin);

        mMapCameraWidth = UIUtils.getDisplayWidthPixels();
        // Example: a display 1080 px wide gives Math.round(0.5625 × 1080) = round(607.5) = 608 px.
        mMapCameraHeight = Math.round((9 / 16f) * (float) mMapCameraWidth);

        // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 608 buffer holds about 2.6 MB, and it is
        // allocated only once.
        mMapBitmap = Bitmap.createBitmap(mMapCameraWidth, mMapCameraHeight, Bitmap.Config.ARGB_8888);
        mMapMarkerGenerator = new MapMarkerGenerator(applicationContext);

        // Lite mode with compass, toolbar and gestures turned off, since the view serves only as a
        // source of snapshots.
        GoogleMapOptions mapOptions = new GoogleMapOptions().compassEnabled(false)
                .mapToolbarEnabled(false)
                .rotateGesturesEnabled(false)
                .scrollGesturesEnabled(false)
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .liteMode(true);

        mMapView = new MapView(applicationContext, mapOptions);

        // No saved state exists for this view, so null is passed; getMapAsync later calls
        // onMapReady on this object.
        mMapView.onCreate(null);
        mMapView.getMapAsync(this);
    }


    // ..........................................................................................
    // Handler Overridden Methods
    // ..........................................................................................
    @Override
    public void handleMessage(Message msg) {
        // Every message sent by this class carries a MapTask in obj, so the cast holds for them.
        onGenerate((MapTask) msg.obj);
    }


    // ..........................................................................................
    // OnMapReadyCallback Implementation Methods
    // ..........................................................................................
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.i(DTAG, "Notification Map ready...");

        // The map view is never attached to a window, so measure and lay it out manually
        mMapView.measure(View.MeasureSpec.makeMeasureSpec(mMapCameraWidth, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(mMapCameraHeight, View.MeasureSpec.EXACTLY));
        mMapView.layout(0, 0, mMapCameraWidth, mMapCameraHeight);

        // mMap is assigned only once the map has finished loading, not when it becomes ready, so
        // tasks keep waiting until the first render is complete.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                Log.i(DTAG, "Notification Map loaded...");

                // The map is usable from now on; lay out the view again
                mMap = googleMap;

                mMapView.measure(View.MeasureSpec.makeMeasureSpec(mMapCameraWidth, View.MeasureSpec.EXACTLY),
                                 View.MeasureSpec.makeMeasureSpec(mMapCameraHeight, View.MeasureSpec.EXACTLY));
                mMapView.layout(0, 0, mMapCameraWidth, mMapCameraHeight);
            }
        });
    }


    // ..........................................................................................
    // Private Methods
    // ..........................................................................................
    void generate(CloudTracker tracker, CloudTrackerPoint point, GoogleMap.SnapshotReadyCallback callback) {
        // Work is queued rather than run directly, so calls from any thread are handled one at a
        // time on the handler's thread. This form carries no zone, so no circle is drawn.
        sendMessage(obtainMessage(0, new MapTask(tracker, point, callback)));
    }

    /**
     * Same as above, but a non-null zone adds a circle centred on the zone's own coordinates.
     */
    void generate(CloudTracker tracker, CloudTrackerPoint point, CloudTrackerZone zone, GoogleMap.SnapshotReadyCallback callback) {
        sendMessage(obtainMessage(0, new MapTask(tracker, point, zone, callback)));
    }

    private void onGenerate(MapTask task) {
        // Example: two generate calls in a row. The first sets mSnapshotPending, so the second is
        // re-posted after 2500 ms and keeps being retried until the first snapshot returns.
        if (mMap == null || mSnapshotPending) {
            Log.i(DTAG, "Notification Map not yet ready...");

            sendMessageDelayed(obtainMessage(0, task), 2500);

            return;
        }

        CloudTracker tracker = task.getTracker();
        CloudTrackerPoint point = task.getPoint();
        CloudTrackerZone zone = task.getZone();
        GoogleMap.SnapshotReadyCallback callback = task.getCallback();

        // Set before the map changes so that any message handled before the snapshot callback is
        // deferred.
        mSnapshotPending = true;
        // Removes the previous task's marker and circle so that images never mix trackers.
        mMap.clear();

        LatLng markerPosition = new LatLng(point.getLatitude(), point.getLongitude());

        int resId = TrackerIcons.getIconRes(tracker.getIcon());
        Bitmap markerIcon = mMapMarkerGenerator.makeMarkerCombinedCircle(resId, 255);
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                                                         .position(markerPosition)
                                                         .zIndex(mMarkerZIndex)
                                                         .anchor(mMarkerAnchorU, mMarkerAnchorV);

        mMap.addMarker(markerOptions);

        // Circle radius is in metres; a zone without a circle leaves only the marker.
        if (zone != null) {
            // setAlphaComponent replaces only the alpha of the zone colour, which gives a faint
            // fill and a stronger outline from a single colour resource.
            int circleFillColor = ColorUtils.setAlphaComponent(mMarkerCircleColor, mMarkerCircleFillAlpha);
            int circleStrokeColor = ColorUtils.setAlphaComponent(mMarkerCircleColor, mMarkerCircleStrokeAlpha);
            LatLng markerCenter = new LatLng(zone.getLatitude(), zone.getLongitude());
            CircleOptions circleOptions = new CircleOptions().center(markerCenter)
                                                             .strokeWidth(mMarkerCircleStroke)
                                                             .zIndex(0.0f)
                                                             .fillColor(circleFillColor)
                                                             .strokeColor(circleStrokeColor)
                                                             .radius(zone.getRadius());

            mMap.addCircle(circleOptions);
        }

        // Bounds are built from the marker position alone, so a zone circle larger than about 150
        // m can extend beyond the frame.
        LatLngBounds bounds = computePositionBounds(markerPosition);
        // mMapPadding pixels are kept clear on each side of the bounds when fitting the camera.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, mMapPadding);

        mMap.moveCamera(update);
        // The snapshot waits until the map has loaded after the camera move, so tiles for the new
        // view are present. This callback replaces the one set in onMapReady.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        // Cleared before the caller's callback runs, so the next deferred task can
                        // proceed even if that callback throws.
                        mSnapshotPending = false;
                        callback.onSnapshotReady(bitmap);
                    }
                }, mMapBitmap);
            }
        });
    }

    /**
     * Headings 0 and 180 point due north and south, so the bounds have zero width and the camera
     * fits their height; for example, 150 m is about 0.00135° of latitude each way, and the width
     * follows from the view's aspect ratio.
     */
    private LatLngBounds computePositionBounds(LatLng position) {
        // Bounds of a fixed radius north and south of the position, so the camera
        // keeps a fixed scale instead of zooming in all the way
        LatLng northeast = SphericalUtil.computeOffset(position, mPositionBoundsRadius, 0.0f);
        LatLng southwest = SphericalUtil.computeOffset(position, mPositionBoundsRadius, 180.0f);

        return LatLngBounds.builder()
                           .include(northeast)
                           .include(position)
                           .include(southwest)
                           .build();
    }

    /**
     * Immutable request carried in Message.obj from generate to onGenerate.
     */
    private static class MapTask {
        private final CloudTracker tracker;
        private final CloudTrackerPoint point;
        private final CloudTrackerZone zone;
        private final GoogleMap.SnapshotReadyCallback callback;

        MapTask(CloudTracker tracker, CloudTrackerPoint point, CloudTrackerZone zone, GoogleMap.SnapshotReadyCallback callback) {
            this.zone = zone;
            this.point = point;
            this.tracker = tracker;
            this.callback = callback;
        }

        /**
         * A null zone tells onGenerate to skip the circle.
         */
        MapTask(CloudTracker tracker, CloudTrackerPoint point, GoogleMap.SnapshotReadyCallback callback) {
            this(tracker, point, null, callback);
        }

        CloudTracker getTracker() {
            return tracker;
        }

        CloudTrackerPoint getPoint() {
            return point;
        }

        CloudTrackerZone getZone() {
            return zone;
        }

        GoogleMap.SnapshotReadyCallback getCallback() {
            return callback;
        }
    }
}
