package com.lanvalio.track.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.google.maps.android.SphericalUtil;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.TaskAtomicBoolean;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;
import com.lanvalio.track.constants.TrackerIcons;

import java.util.List;
import java.util.SortedSet;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This handler provides a way to compute a data set from a tracker points.
 */
class TrackerMapDataTask extends Handler {

    private static final String DTAG = "TrackerMapDataTask";

    /** Message used to identify the task */
    private static final int MSG_COMPUTE_DATA = 0;
    /** Distance under which raw points are grouped into one map point */
    private static final double mGroupingThreshold = 70.0;
    /** Decrease grouping distance when there is a dog or cat */
    private static final double mGroupingThresholdDogOrCat = mGroupingThreshold / 2;
    /** Initial map bounds directed distance around the last point */
    private static final double mLastLocationBoundsRadius = mGroupingThreshold * 5;
    /** Max distance between more recent point and any point permitted in these bounds (200 km) */
    private static final double mMaxLocationsBoundsRadius = 200_000;
    private static final int mMarkerCircleFillAlpha = 0x1a;
    private static final int mMarkerCircleStrokeAlpha = 0x80;
    private static final int mMarkerOfflineAlpha = 0xB3;

    private final Context mContext;
    private final TrackerMapDataTaskListener mListener;
    private final DateTimeFormatter mDateFormatter = DateTimeFormat.shortTime();
    private final MapMarkerGenerator mMapMarkerGenerator;
    private final TaskAtomicBoolean isComputing = new TaskAtomicBoolean();
    /** Horizontal anchor of marker */
    private final float mMarkerAnchorU;
    /** Vertical anchor of a simple marker */
    private final float mMarkerAnchorV;
    /** Vertical anchor of a complex marker */
    private final float mMarkerAnchorVComplex;
    private final int mPolylineColor;
    private final float mPolylineWidth;
    private final int mMarkerCircleColor;

    TrackerMapDataTask(@NonNull final Looper looper,
                       @NonNull final Context context,
                       @NonNull final TrackerMapDataTaskListener listener) {
        super(looper);
        mContext = context;
        mListener = listener;
        mMapMarkerGenerator = new MapMarkerGenerator(context);
        // load markers default ratio
        Resources resources = context.getResources();
        TypedValue ratio = new TypedValue();
        resources.getValue(R.dimen.map_marker_anchorU, ratio, true);
        mMarkerAnchorU = ratio.getFloat();
        resources.getValue(R.dimen.map_marker_anchorV, ratio, true);
        mMarkerAnchorV = ratio.getFloat();
        resources.getValue(R.dimen.map_marker_anchorV_bold, ratio, true);
        mMarkerAnchorVComplex = ratio.getFloat();

        mPolylineColor = ColorUtils.blendARGB(UIUtils.getColor(context, R.color.map_marker),
                Color.WHITE, 0.3f);
        mPolylineWidth = resources.getDimensionPixelSize(R.dimen.map_polyline_width);
        mMarkerCircleColor = UIUtils.getColor(context, R.color.colorMapCircle);
    }

    @Override
    public void handleMessage(final Message msg) {
        if (MSG_COMPUTE_DATA == msg.what) {
            onComputeData((MapDataTaskEvent) msg.obj);
        }
    }

    /**
     * Cancels any pending jobs of this handler
     */
    void cancel() {
        if (isComputing.compareAndSet(true, false)) {
            isComputing.setTimestamp(0L);
        }
        removeCallbacksAndMessages(null);
    }

    /**
     * This method should be invoked to compute monitor data points set.
     *
     * @param tracker a valid tracker to help compute data points.
     * @param filter The filter used to predicate the map data points.
     */
    void postComputeData(@NonNull final CloudTracker tracker,
                         @NonNull final Predicate<TrackerMapPoint> filter) {
        removeMessages(MSG_COMPUTE_DATA);
        sendMessage(obtainMessage(MSG_COMPUTE_DATA,
                new MapDataTaskEvent(tracker, new Handler(), filter)));
    }

    /**
     * @return true if the task is in progress, false otherwise.
     */
    boolean isComputing() {
        return isComputing.get();
    }

    /**
     * Compute data set of the tracker.
     *
     * @param event The event holding a tracker to help us to compute data set.
     */
    @WorkerThread
    private void onComputeData(final MapDataTaskEvent event) {
        final long startTime = System.currentTimeMillis();
        isComputing.setTimestamp(startTime).set(true);

        final CloudTracker tracker = (CloudTracker) event.getObject();

        if (!tracker.hasLocationsSyncInProgress()) {
            Log.i(DTAG, "Compute map data for " + tracker);
        }

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(startTime)) {
                    // if we are still running this task we can safely inform the listener.
                    mListener.onDataComputing(tracker);
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify data computing start!");
        }

        isComputing.setTimestamp(startTime);

        // compute data points around tracker raw positions.
        final SortedSet<TrackerMapPoint> mData = Sets.newTreeSet();

        List<CloudTrackerPoint> rawPoints = tracker.getPoints().sorted(true);
        final CloudTrackerPoint mostRecentPoint = rawPoints.isEmpty() ? null :
                rawPoints.get(rawPoints.size() - 1);
        final LatLng mostRecentPosition = mostRecentPoint == null ? null :
                new LatLng(mostRecentPoint.getLatitude(), mostRecentPoint.getLongitude());

        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        final Predicate<TrackerMapPoint> filter = event.getFilter();

        // bounds need to be at least of 700m around the most recent position.
        // we prefer to do so for any positions, this will lock the north and the south of the
        // current map view on the tracked position latitude.
        if (mostRecentPosition != null) {
            // bounds around 350m of the most recent position.
            boundsBuilder.include(computeOffset(mostRecentPosition, mLastLocationBoundsRadius,
                    0))
                    .include(mostRecentPosition)
                    .include(computeOffset(mostRecentPosition, mLastLocationBoundsRadius,
                            180));
        }

        double distance; // distance between any points against most recent
        final boolean hasUsageDogOrCat = tracker.hasUsageDogOrCat();
        double groupingThreshold = hasUsageDogOrCat ? mGroupingThresholdDogOrCat :
                mGroupingThreshold;

        TrackerMapPoint mapPoint = null;

        for (final CloudTrackerPoint rawPoint : rawPoints) {
            if (rawPoint.isNetworkMethod() && hasUsageDogOrCat) {
                // skip all network positions for pet devices.
                continue;
            }

            final LatLng rawPosition = new LatLng(rawPoint.getLatitude(),
                    rawPoint.getLongitude());

            if (mapPoint != null &&
                    computeDistanceBetween(mapPoint.getPosition(), rawPosition) <=
                            groupingThreshold) {

                mapPoint.addRawPoint(rawPoint);
            } else {
                mapPoint = new TrackerMapPoint(mContext, tracker, rawPoint);
                mData.add(mapPoint);
            }

            if (!isComputing.get()) {
                Log.i(DTAG, "Cancelled while building map points for " + tracker);
                return;
            }

            if (!rawPoint.equals(mostRecentPoint)) {
                distance = computeDistanceBetween(mostRecentPosition, rawPosition);

                if (filter.apply(mapPoint) && distance <= mMaxLocationsBoundsRadius) {
                    // include this raw point into the viewport bounds.
                    boundsBuilder.include(rawPosition);
                }
            }
        }

        final CloudTracker trackerForNotify = tracker;

        final long boundsStartTime = startTime;
        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.get() && isComputing.hasStartTime(boundsStartTime) &&
                        !mData.isEmpty()) {
                    mListener.onDataBoundsReady(trackerForNotify, boundsBuilder.build());
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify bounds ready!");
        }

        // compute places of the most recent point.
        if (!mData.isEmpty()) {
            final TrackerMapPoint mostRecent = mData.last().setMostRecent().computeSnippet();

            final boolean isOffline = trackerForNotify.isOffline();

            buildMarkerOptions(event, mostRecent, true, isOffline);

            final long mostRecentStartTime = startTime;
            if (!event.post(new Runnable() {
                @Override
                public void run() {
                    if (isComputing.get() && isComputing.hasStartTime(mostRecentStartTime)) {
                        mListener.onMostRecentDataAvailable(trackerForNotify, mostRecent);
                    } else {
                        if (!trackerForNotify.hasLocationsSyncInProgress()) {
                            Log.i(DTAG, "Cancelled while notify most recent for " +
                                    trackerForNotify);
                        }
                        event.cancel();
                    }
                }
            })) {
                Log.w(DTAG, "Failed to notify most recent!");
            }

            boundsBuilder.include(mostRecent.getPosition());

            for (final TrackerMapPoint markerPoint : mData) {
                // the most recent point is already handled.
                if (markerPoint.equals(mostRecent)) continue;

                markerPoint.computeSnippet();

                buildMarkerOptions(event, markerPoint, false, isOffline);

                if (!isComputing.get() || !isComputing.hasStartTime(startTime)) {
                    if (!trackerForNotify.hasLocationsSyncInProgress()) {
                        Log.i(DTAG, "Cancelled while building map markers for " +
                                trackerForNotify);
                    }
                    event.cancel();
                    return;
                }
            }
        }

        final long finalStartTime = startTime;

        final long endTime = System.currentTimeMillis();
        if (!trackerForNotify.hasLocationsSyncInProgress()) {
            Log.i(DTAG, "Tracker points count         : " +
                    trackerForNotify.getPointsCount());
            Log.i(DTAG, "Tracker map data count       : " + mData.size());
            Log.i(DTAG, "Tracker map data compute time: " + (endTime - finalStartTime));
        }

        if (!event.post(new Runnable() {
            @Override
            public void run() {
                if (isComputing.compareAndSet(true, false) &&
                        isComputing.hasStartTime(finalStartTime)) {
                    mListener.onDataReady(trackerForNotify, mData);
                } else {
                    if (!trackerForNotify.hasLocationsSyncInProgress()) {
                        Log.i(DTAG, "Cancelled while notifying result for " +
                                trackerForNotify);
                    }
                    event.cancel();
                }
            }
        })) {
            Log.w(DTAG, "Failed to notify data computing complete!");

            isComputing.setTimestamp(0L).set(false);
        }
    }

    /**
     * Create a marker from a tracker point.
     *
     * @param event The event of the job inducing this build.
     * @param point a valid tracker point to base your marker.
     * @param mostRecent true if the tracker point is the most recent one.
     * @param offline true if the tracker is offline
     */
    private void buildMarkerOptions(final MapDataTaskEvent event,
                                    final TrackerMapPoint point,
                                    final boolean mostRecent,
                                    final boolean offline) {
        final CloudTracker tracker = (CloudTracker) event.getObject();

        Bitmap markerIcon;

        final int markerAlpha;
        if (offline && mostRecent) {
            markerAlpha = mMarkerOfflineAlpha;
        } else {
            markerAlpha = 255;
        }

        int markerColor = ColorUtils.setAlphaComponent(mostRecent ?
                UIUtils.getColor(mContext, R.color.map_marker_latest_stroke) :
                UIUtils.getColor(mContext, R.color.map_marker), markerAlpha);

        if (mostRecent) {
            int mostRecentIcon = TrackerIcons.getIconRes(tracker.getIcon());

            markerIcon = mMapMarkerGenerator.makeMarkerCombinedCircle(mostRecentIcon,
                    markerAlpha);
        } else {
            String markerTitle = mDateFormatter.print(point.getDatetime());

            markerIcon = mMapMarkerGenerator.makeMarker(markerTitle, markerColor,
                    point.isComplex());
        }

        // build marker options for this point.
        float zIndex = mostRecent ? 2.f : point.isComplex() ? 1.f : 0.f;
        float anchorV = mostRecent ? 0.5f :
                point.isComplex() ? mMarkerAnchorVComplex : mMarkerAnchorV;
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                .title(point.getTitle())
                .snippet(point.getSnippet())
                .position(point.getPosition())
                .zIndex(zIndex)
                .anchor(mMarkerAnchorU, anchorV);
        point.setMarkerOptions(markerOptions);

        if (mostRecent) {
            int circleFillColor = ColorUtils.setAlphaComponent(mMarkerCircleColor,
                    mMarkerCircleFillAlpha);
            int circleStrokeColor = ColorUtils.setAlphaComponent(mMarkerCircleColor,
                    mMarkerCircleStrokeAlpha);
            double radius = point.getPrecision();

            CircleOptions circleOptions = new CircleOptions()
                    .center(point.getPosition())
                    .strokeWidth(2.5f)
                    .zIndex(0)
                    .fillColor(circleFillColor)
                    .strokeColor(circleStrokeColor)
                    .radius(radius);
            point.setCircleOptions(circleOptions);
        }
    }

    /**
     * Build polylines to follow for the given map points.
     *
     * @param data the whole set of a tracker points.
     * @param groupId The polyline set will be added to this unique identifier.
     */
    void computePolylineOptions(@NonNull final SortedSet<TrackerMapPoint> data,
                                @NonNull final String groupId) {
        // polyline from all points
        LatLng previous;
        LatLng current;

        TrackerMapPoint previousT = null;

        for (final TrackerMapPoint markerPoint : data) {
            PolylineOptions polylineOptions = null;

            if (previousT != null) {
                previous = new LatLng(previousT.getLatitude(), previousT.getLongitude());
                current = new LatLng(markerPoint.getLatitude(), markerPoint.getLongitude());

                polylineOptions = new PolylineOptions()
                        .add(previous)
                        .addAll(createStraightLine(previous, current))
                        .add(current)
                        .color(mPolylineColor)
                        .width(mPolylineWidth)
                        .endCap(new RoundCap())
                        .startCap(new RoundCap());
            }

            markerPoint.setPolylineOptions(groupId, polylineOptions);

            // keep the previous point for the next segment
            previousT = markerPoint;
        }
    }

    /**
     * @see com.google.maps.android.SphericalUtil#computeDistanceBetween(LatLng, LatLng)
     */
    private double computeDistanceBetween(final LatLng from, final LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    /**
     * @see com.google.maps.android.SphericalUtil#computeOffset(LatLng, double, double)
     */
    private LatLng computeOffset(final LatLng from, final double distance,
                                 final double heading) {
        return SphericalUtil.computeOffset(from, distance, heading);
    }

    /**
     * Build boundaries from the given map points. The most recent point is always included.
     *
     * @param data the map points.
     * @return bounds including the most recent with points that are not too far.
     */
    LatLngBounds computeBounds(@NonNull final SortedSet<TrackerMapPoint> data) {
        final TrackerMapPoint mostRecent = data.last();
        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder()
                .include(SphericalUtil.computeOffset(mostRecent.getPosition(),
                        mLastLocationBoundsRadius, 0))
                .include(mostRecent.getPosition())
                .include(SphericalUtil.computeOffset(mostRecent.getPosition(),
                        mLastLocationBoundsRadius, 180));

        // compute all points within a limited radius around the most recent point.
        double distance;

        for (final TrackerMapPoint markerPoint : data) {
            distance = SphericalUtil.computeDistanceBetween(mostRecent.getPosition(),
                    markerPoint.getPosition());

            if (markerPoint.equals(mostRecent) || distance > mMaxLocationsBoundsRadius) {
                // skip the most recent point and points too far from it.
                continue;
            }

            boundsBuilder.include(markerPoint.getPosition());
        }

        return boundsBuilder.build();
    }

    /**
     * Check if the marker point is the most recent one.
     *
     * @param data The tracker points.
     * @param markerPoint The marker point that's checked to be the most recent one.
     * @return true if the given point is the most recent one, false otherwise.
     */
    private boolean isMostRecent(@NonNull final SortedSet<TrackerMapPoint> data,
                                 @NonNull final TrackerMapPoint markerPoint) {
        return !data.isEmpty() && data.last().equals(markerPoint);
    }

    private ImmutableList<LatLng> createStraightLine(final LatLng one, final LatLng two) {
        return ImmutableList.of(one, two);
    }
}
