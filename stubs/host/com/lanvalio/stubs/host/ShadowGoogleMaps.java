/*
 * Stand-in for the Google Maps renderer on the host (Robolectric), which has no Play services app and so no map
 * (MapView shows its "trouble with Google Play services" text and never hands out a map; the marker and camera
 * factories stay uninitialised and throw). These Robolectric shadows, applied by src/test/resources/
 * robolectric.properties, let the app's own map code run up to the map calls: MapsInitializer reports success,
 * MapView.getMapAsync hands a GoogleMap to the callback on the main looper (attached to a window or not, as the
 * notifications' lite map is not), and that map keeps what it is asked to draw (markers with their positions and
 * tags, circles, polylines), its camera and its type. Taps are not simulated. A camera change notifies the camera
 * listeners as a map does once it has moved (move started, move, idle); the map-loaded callback is called once
 * the map has loaded and again once the camera has moved. A snapshot is drawn into the bitmap it is given: a
 * plain background with the circles and markers as simple shapes around the camera's target; nothing is
 * rendered from map tiles. Only the members the map screen (TrackerMapController) and the notifications' map
 * (RemoteNotificationMapFactory) call are there.
 * Tests read the map back: Shadow.extract(mapView) -> getMap(), Shadow.extract(map) -> the drawn objects.
 */
package com.lanvalio.stubs.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.internal.maps.zzx;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class ShadowGoogleMaps {

    private ShadowGoogleMaps() {}

    /** The renderer is always ready. */
    @Implements(MapsInitializer.class)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static int initialize(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The map view hands out one map, on the main looper as the real one does once the map is loaded. */
    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        @RealObject
        private MapView mView;
        private GoogleMap mMap;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (mMap == null) {
                mMap = new GoogleMap(null);
                ((ShadowGoogleMap) Shadow.extract(mMap)).mView = mView;
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
        }

        public GoogleMap getMap() {
            return mMap;
        }
    }

    /**
     * A camera update holds the camera it moves to, or the bounds it fits with the view size (the map view's own
     * when none is given) and padding.
     */
    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) {
            return update(position);
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
            return update(new Object[] {bounds, width, height, padding});
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update(new Object[] {bounds, -1, -1, padding});
        }

        private static CameraUpdate update(Object target) {
            return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(target)));
        }
    }

    /** A bitmap descriptor holds its bitmap. */
    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }

    /** The map: what it is asked to draw, its camera and type, and the camera listeners. Taps are not simulated. */
    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        private final List<Marker> mMarkers = new ArrayList<>();
        private final List<Circle> mCircles = new ArrayList<>();
        private final List<Polyline> mPolylines = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
        private int mType = GoogleMap.MAP_TYPE_NORMAL;
        private UiSettings mUiSettings;
        private GoogleMap.OnCameraMoveStartedListener mMoveStartedListener;
        private GoogleMap.OnCameraMoveListener mMoveListener;
        private GoogleMap.OnCameraIdleListener mIdleListener;
        private GoogleMap.OnMapLoadedCallback mLoadedCallback;
        private MapView mView;

        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate) {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            final Marker marker = new Marker(null);
            ((ShadowMarker) Shadow.extract(marker)).mPosition = options.getPosition();
            mMarkers.add(marker);
            return marker;
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            final Circle circle = new Circle(null);
            final ShadowCircle shadow = Shadow.extract(circle);
            shadow.mCenter = options.getCenter();
            shadow.mRadius = options.getRadius();
            shadow.mVisible = options.isVisible();
            mCircles.add(circle);
            return circle;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            final Polyline polyline = new Polyline(null);
            ((ShadowPolyline) Shadow.extract(polyline)).mPoints = options.getPoints();
            mPolylines.add(polyline);
            return polyline;
        }

        @Implementation
        protected void clear() {
            mMarkers.clear();
            mCircles.clear();
            mPolylines.clear();
        }

        /** The camera moves at once, then the listeners hear of it on the main looper as from a map. */
        @Implementation
        protected void animateCamera(CameraUpdate update) {
            final Object target = ObjectWrapper.unwrap(update.zza());
            if (target instanceof CameraPosition) {
                mCamera = (CameraPosition) target;
            } else {
                final Object[] fit = (Object[]) target;
                final LatLngBounds bounds = (LatLngBounds) fit[0];
                // A size of -1 takes the map view's current size, even 0 before layout. The
                // library instead throws IllegalStateException when such an update is used before
                // the map is laid out. fitZoom then treats the size as at least 1 pixel.
                final int width = (int) fit[1] < 0 ? mView.getWidth() : (int) fit[1];
                final int height = (int) fit[2] < 0 ? mView.getHeight() : (int) fit[2];
                mCamera = new CameraPosition(bounds.getCenter(), fitZoom(bounds, width, height, (int) fit[3]), 0f, 0f);
            }
            mHandler.post(() -> {
                if (mMoveStartedListener != null) {
                    mMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (mMoveListener != null) {
                    mMoveListener.onCameraMove();
                }
                if (mIdleListener != null) {
                    mIdleListener.onCameraIdle();
                }
            });
        }

        /** Moves the camera as {@link #animateCamera} does; the map has loaded again once it has moved. */
        @Implementation
        protected void moveCamera(CameraUpdate update) {
            animateCamera(update);
            mHandler.post(this::loaded);
        }

        /** The callback is called once, on the main looper, when the map has loaded (it always has here). */
        @Implementation
        protected void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
            mLoadedCallback = callback;
            mHandler.post(this::loaded);
        }

        private void loaded() {
            final GoogleMap.OnMapLoadedCallback callback = mLoadedCallback;
            mLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        }

        /**
         * Draws the map into the bitmap (a plain background, the circles as rings and the markers as dots, placed
         * around the camera's target at its zoom) and hands it to the callback on the main looper.
         */
        @Implementation
        protected void snapshot(GoogleMap.SnapshotReadyCallback callback, Bitmap bitmap) {
            bitmap.eraseColor(Color.rgb(232, 232, 232));
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(mCamera.target.latitude))
                    / Math.pow(2, mCamera.zoom);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
            for (Circle circle : mCircles) {
                final PointF centre = project(circle.getCenter(), bitmap);
                canvas.drawCircle(centre.x, centre.y, (float) (circle.getRadius() / metresPerPixel), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            for (Marker marker : mMarkers) {
                final PointF point = project(marker.getPosition(), bitmap);
                canvas.drawCircle(point.x, point.y, 12f, paint);
            }
            mHandler.post(() -> callback.onSnapshotReady(bitmap));
        }

        /** Where a position falls in the bitmap (256 px tiles, spherical Mercator), the camera's target at its centre. */
        private PointF project(LatLng position, Bitmap bitmap) {
            final double scale = 256.0 * Math.pow(2, mCamera.zoom);
            final double x = (position.longitude - mCamera.target.longitude) / 360.0 * scale;
            final double y = (mercator(mCamera.target.latitude) - mercator(position.latitude)) / (2 * Math.PI) * scale;
            return new PointF((float) (bitmap.getWidth() / 2.0 + x), (float) (bitmap.getHeight() / 2.0 + y));
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return mCamera;
        }

        @Implementation
        protected void stopAnimation() {
        }

        @Implementation
        protected int getMapType() {
            return mType;
        }

        @Implementation
        protected void setMapType(int type) {
            mType = type;
        }

        /**
         * The padding is dropped, so the camera's target stays at the view's centre and bound fits
         * use only their own padding. The library shifts both by the map padding.
         */
        @Implementation
        protected void setPadding(int left, int top, int right, int bottom) {
        }

        /**
         * Does nothing, even without location permission, where the library throws
         * SecurityException; no location layer is drawn.
         */
        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (mUiSettings == null) {
                mUiSettings = ReflectionHelpers.callConstructor(UiSettings.class,
                    ClassParameter.from(IUiSettingsDelegate.class, null));
            }
            return mUiSettings;
        }

        @Implementation
        protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
            mMoveStartedListener = listener;
        }

        @Implementation
        protected void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener) {
            mMoveListener = listener;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            mIdleListener = listener;
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        }

        @Implementation
        protected void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
        }

        public List<Marker> getMarkers() {
            return mMarkers;
        }

        public List<Circle> getCircles() {
            return mCircles;
        }

        public List<Polyline> getPolylines() {
            return mPolylines;
        }

        /** The zoom at which the bounds fill the given size (256 px tiles, spherical Mercator), less the padding. */
        private static float fitZoom(LatLngBounds bounds, int width, int height, int padding) {
            final double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            final double latSpan = Math.max(mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude), 1e-9);
            final double w = Math.max(width - 2 * padding, 1);
            final double h = Math.max(height - 2 * padding, 1);
            final double zoomX = Math.log(w * 360.0 / (256.0 * lngSpan)) / Math.log(2);
            final double zoomY = Math.log(h * 2 * Math.PI / (256.0 * latSpan)) / Math.log(2);
            return (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
        }

        private static double mercator(double latitude) {
            final double sin = Math.sin(Math.toRadians(latitude));
            return 0.5 * Math.log((1 + sin) / (1 - sin));
        }
    }

    /** A marker: its position and tag. */
    @Implements(Marker.class)
    public static class ShadowMarker {
        private LatLng mPosition;
        private Object mTag;

        @Implementation
        protected void __constructor__(zzx delegate) {
        }

        @Implementation
        protected LatLng getPosition() {
            return mPosition;
        }

        @Implementation
        protected void setPosition(LatLng position) {
            mPosition = position;
        }

        @Implementation
        protected Object getTag() {
            return mTag;
        }

        @Implementation
        protected void setTag(Object tag) {
            mTag = tag;
        }
    }

    /** A circle: its centre, radius and visibility. */
    @Implements(Circle.class)
    public static class ShadowCircle {
        private LatLng mCenter;
        private double mRadius;
        private boolean mVisible;

        @Implementation
        protected void __constructor__(zzl delegate) {
        }

        @Implementation
        protected LatLng getCenter() {
            return mCenter;
        }

        @Implementation
        protected void setCenter(LatLng center) {
            mCenter = center;
        }

        @Implementation
        protected double getRadius() {
            return mRadius;
        }

        @Implementation
        protected void setRadius(double radius) {
            mRadius = radius;
        }

        @Implementation
        protected boolean isVisible() {
            return mVisible;
        }

        @Implementation
        protected void setVisible(boolean visible) {
            mVisible = visible;
        }
    }

    /** A polyline: its points. */
    @Implements(Polyline.class)
    public static class ShadowPolyline {
        private List<LatLng> mPoints;

        @Implementation
        protected void __constructor__(zzad delegate) {
        }

        @Implementation
        protected List<LatLng> getPoints() {
            return mPoints;
        }
    }

    /** The gesture and button settings: nothing to render. */
    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        @Implementation
        protected void __constructor__(IUiSettingsDelegate delegate) {
        }

        @Implementation
        protected void setRotateGesturesEnabled(boolean enabled) {
        }

        @Implementation
        protected void setTiltGesturesEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
        }
    }
}
