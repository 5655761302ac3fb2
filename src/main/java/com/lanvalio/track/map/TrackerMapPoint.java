/*
 * Groups one or more CloudTrackerPoint records of a single tracker into one map item for the
 * clustering library. The item sits at the running average of the points' coordinates. A renderer
 * builds it from a first point and merges more with addRawPoint. It may then flag the newest group
 * with setMostRecent and call computeSnippet to fix the info-window text. It can also attach
 * marker, circle and keyed polyline options plus the live Marker. The sorted point set drives
 * every time-based answer: its first and last entries give the start and end times, and the last
 * one gives the time used for ordering and the today check.
 */
package com.lanvalio.track.map;

import android.content.Context;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterItem;
import com.lanvalio.track.R;
import com.lanvalio.track.Util.TimeUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerPoint;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/*
    Simple class to assemble a tracker "point" which consists of one, or several,
    CloudTrackerPoint's that are co-located by a map renderer.
 */

public final class TrackerMapPoint
    implements ClusterItem, Comparable<TrackerMapPoint> {

    private static final String DTAG = "TrackerMapPoint";

    private final CloudTracker mTracker;
    /**
     * Kept in CloudTrackerPoint's own ordering, and first() and last() are read as the earliest
     * and latest samples. A point that compares equal to one already held is not added again.
     */
    private final SortedSet<CloudTrackerPoint> mPoints = new TreeSet<>();
    /**
     * Polyline options by caller-chosen key; a second put with the same key replaces the earlier
     * options.
     */
    private final HashMap<String, PolylineOptions> mPolylineOptions = new HashMap<>();
    private final Context mContext;

    /**
     * Mean of all merged coordinates. It is replaced on every addRawPoint rather than changed in
     * place, since LatLng's fields are final.
     */
    private LatLng mPosition;
    /**
     * Only ever set to true; once flagged, later computeSnippet calls may use the elapsed-time
     * wording.
     */
    private boolean isMostRecent = false;

    @Nullable
    private MarkerOptions mMarkerOptions = null;

    @Nullable
    private CircleOptions mCircleOptions = null;

    /**
     * Stays null until computeSnippet runs; getSnippet turns that into an empty string.
     */
    @Nullable
    private String mSnippet = null;

    private Marker mMarker;

// ------------------------------------------------------------------------------------------------

    TrackerMapPoint(Context context, CloudTracker tracker, CloudTrackerPoint rawPoint) {
        // The first point's coordinates become the position directly, so addRawPoint can average
        // from a count of one.
        mContext = context;
        mTracker = tracker;
        mPoints.add(rawPoint);
        mPosition = new LatLng(rawPoint.getLatitude(), rawPoint.getLongitude());
    }

    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTracker.getName();
    }

    @Override
    public String getSnippet() {
        return (null == mSnippet) ? "" : mSnippet;
    }

    /**
     * Call this after setMostRecent and all addRawPoint calls. The text is computed once from the
     * current points and flag, and later changes do not refresh it. Returns this so it can be
     * chained.
     */
    TrackerMapPoint computeSnippet() {
        // Only the elapsed-time branch uses now, and it measures from the earliest point, not the
        // latest.
        long now = DateTime.now().getMillis();
        long last = mPoints.last().getDatetime(), first = mPoints.first().getDatetime();

        // Elapsed-time wording applies only to a multi-point group that is flagged most recent and
        // whose latest point is from today. Every other case gets timestamps.
        if (isMostRecent && isToday() && isComplex()) {
            // Weeks are listed so that days are counted within a week: ten days come out as one
            // week and three days.
            DurationFieldType[] fieldsList = new DurationFieldType[]
                { DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days(),
                  DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds() };
            PeriodType fields = PeriodType.forFields(fieldsList);

            // Period splits the span from the first point to now into these fields; for example, 2
            // h 30 min gives hours 2 and minutes 30, with all larger fields zero.
            Period duration = new Period(first, now, fields);
            // Picks the largest non-zero unit and adds the next smaller unit only when that unit
            // exceeds one. With 2 h 30 min, the hours>0 branch yields the hours-and-minutes text
            // with 2 and 30, while 2 h 1 min yields the hours-only text. Minutes and seconds never
            // add a smaller unit, and a span under one second reaches the final branch with a
            // seconds value of zero.
            if (1 == duration.getYears())
                mSnippet = duration.getMonths() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_YEAR_MONTHS_FMT, duration.getMonths()) :
                    mContext.getString(R.string.FOR_DURATION_YEAR);

            else if (duration.getYears() > 0)
                mSnippet = duration.getMonths() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_YEARS_MONTHS_FMT, duration.getYears(), duration.getMonths()) :
                    mContext.getString(R.string.FOR_DURATION_YEARS_FMT, duration.getYears());

            else if (1 == duration.getMonths())
                mSnippet = duration.getWeeks() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_MONTH_WEEKS_FMT, duration.getWeeks()) :
                    mContext.getString(R.string.FOR_DURATION_MONTH);

            else if (duration.getMonths() > 0)
                mSnippet = duration.getWeeks() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_MONTHS_WEEKS_FMT, duration.getMonths(), duration.getWeeks()) :
                    mContext.getString(R.string.FOR_DURATION_MONTHS_FMT, duration.getMonths());

            else if (1 == duration.getWeeks())
                mSnippet = duration.getDays() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_WEEK_DAYS_FMT, duration.getDays()) :
                    mContext.getString(R.string.FOR_DURATION_WEEK);

            else if (duration.getWeeks() > 0)
                mSnippet = duration.getDays() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_WEEKS_DAYS_FMT, duration.getWeeks(), duration.getDays()) :
                    mContext.getString(R.string.FOR_DURATION_WEEKS_FMT, duration.getWeeks());

            else if (1 == duration.getDays())
                mSnippet = duration.getHours() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_DAY_HOURS_FMT, duration.getHours()) :
                    mContext.getString(R.string.FOR_DURATION_DAY);

            else if (duration.getDays() > 0)
                mSnippet = duration.getHours() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_DAYS_HOURS_FMT, duration.getDays(), duration.getHours()) :
                    mContext.getString(R.string.FOR_DURATION_DAYS_FMT, duration.getDays());

            else if (1 == duration.getHours())
                mSnippet = duration.getMinutes() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_HOUR_MINUTES_FMT, duration.getMinutes()) :
                    mContext.getString(R.string.FOR_DURATION_HOUR);

            else if (duration.getHours() > 0)
                mSnippet = duration.getMinutes() > 1 ?
                    mContext.getString(R.string.FOR_DURATION_HOURS_MINUTES_FMT, duration.getHours(), duration.getMinutes()) :
                    mContext.getString(R.string.FOR_DURATION_HOURS_FMT, duration.getHours());

            else if (1 == duration.getMinutes())
                mSnippet = mContext.getString(R.string.FOR_DURATION_MINUTE);

            else if (duration.getMinutes() > 0)
                mSnippet = mContext.getString(R.string.FOR_DURATION_MINUTES_FMT, duration.getMinutes());

            else if (1 == duration.getSeconds())
                mSnippet = mContext.getString(R.string.FOR_DURATION_SECOND);

            else
                mSnippet = mContext.getString(R.string.FOR_DURATION_SECONDS_FMT, duration.getSeconds());

        } else {
            // A group shows its first and last timestamps joined by a hyphen; a single point shows
            // just its own time.
            mSnippet = isComplex() ?
                String.format("%s - %s",                                             // I18N
                              TimeUtil.getTimestampAsText(mContext, first),
                              TimeUtil.getTimestampAsText(mContext, last)) :
                TimeUtil.getTimestampAsText(mContext, getDatetime());
        }

        return this;
    }

    CloudTracker getTracker() {
        return mTracker;
    }

    TrackerMapPoint addRawPoint(CloudTrackerPoint point) {
        // The count before the new point is added weights the current mean. With one point at (10,
        // 20), adding (12, 24) gives ((1×10+12)/2, (1×20+24)/2) = (11, 22).
        final int CURRENT = mPoints.size();
        double lat = (CURRENT * mPosition.latitude + point.getLatitude()) / (CURRENT + 1);
        double lng = (CURRENT * mPosition.longitude + point.getLongitude()) / (CURRENT + 1);
        mPosition = new LatLng(lat, lng);
        mPoints.add(point);
        return this;
    }

    public double getLatitude() {
        return mPosition.latitude;
    }

    public double getLongitude() {
        return mPosition.longitude;
    }

    /**
     * Time of the last point in set order. compareTo and isToday both use it, so groups sort by
     * their newest sample.
     */
    public long getDatetime() {
        return mPoints.last().getDatetime();
    }

    long getFirstDateTime() {
        return mPoints.first().getDatetime();
    }

    long getLastDateTime() {
        return mPoints.last().getDatetime();
    }

    public boolean isToday() {
        return TimeUtil.isToday(getDatetime());
    }

    /**
     * Nothing clears the flag; each new instance starts unflagged.
     */
    TrackerMapPoint setMostRecent() {
        isMostRecent = true;
        return this;
    }

    public boolean isMostRecent() {
        return isMostRecent;
    }

    SortedSet<CloudTrackerPoint> getRawPoints() {
        // Returns the internal set itself, not a copy.
        return mPoints;
    }

    /**
     * Prefers the first point in set order whose location came from the network method, and falls
     * back to the last point when none did.
     */
    public double getPrecision() {
        Optional<CloudTrackerPoint> network_point = FluentIterable.from(mPoints).firstMatch(new Predicate<CloudTrackerPoint>() {
            @Override
            public boolean apply(@Nullable CloudTrackerPoint rawPoint) {
                return rawPoint != null && rawPoint.isNetworkMethod();
            }
        });
        return (network_point.isPresent() ? network_point.get() : mPoints.last()).getPrecision();
    }

    int getRawPointsSize() {
        return mPoints.size();
    }

    /**
     * True once two distinct points have been merged; both snippet branches depend on it.
     */
    boolean isComplex() {
        return mPoints.size() > 1;
    }

    TrackerMapPoint setMarkerOptions(MarkerOptions options) {
        mMarkerOptions = options;
        return this;
    }

    @Nullable
    public MarkerOptions getMarkerOptions() {
        return mMarkerOptions;
    }

    boolean hasPolylineOptions() {
        return !mPolylineOptions.isEmpty();
    }

    TrackerMapPoint setPolylineOptions(String key, PolylineOptions options) {
        mPolylineOptions.put(key, options);
        return this;
    }

    PolylineOptions getPolylineOptions(String key) {
        return mPolylineOptions.get(key);
    }

    TrackerMapPoint setCircleOptions(CircleOptions options) {
        mCircleOptions = options;
        return this;
    }

    @Nullable
    public CircleOptions getCircleOptions() {
        return mCircleOptions;
    }

    /**
     * Same search as getPrecision, reduced to whether any point used the network method.
     */
    public boolean hasNetworkLocation() {
        return FluentIterable.from(mPoints).firstMatch(new Predicate<CloudTrackerPoint>() {
            @Override
            public boolean apply(@Nullable CloudTrackerPoint rawPoint) {
                return rawPoint != null && rawPoint.isNetworkMethod();
            }
        }).isPresent();
    }

    /**
     * Great-circle distance in meters between the two averaged positions, not between any raw
     * points.
     */
    public double computeDistanceBetween(TrackerMapPoint point) {
        return SphericalUtil.computeDistanceBetween(mPosition, point.mPosition);
    }

    public synchronized TrackerMapPoint setMarker(Marker marker) {
        mMarker = marker;
        return this;
    }

    public Marker getMarker() {
        return mMarker;
    }

// Object ---------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        return Objects.hashCode(mTracker, mPoints, mPosition, mMarkerOptions, mPolylineOptions);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof TrackerMapPoint))
            return false;

        final TrackerMapPoint cast = (TrackerMapPoint) other;
        // Groups are equal when they share a tracker and this one holds every point of the other.
        // Position, options and snippet are not compared, and the containment test runs one way
        // only.
        return Objects.equal(mTracker, cast.mTracker) &&
               mPoints.containsAll(cast.mPoints);
    }

    @Override
    public String toString() {
        // DTAG serves as the label in the output; the snippet part is empty until computeSnippet
        // has run.
        return MoreObjects.toStringHelper(DTAG)
                .add("Tracker", mTracker.getName())
                .add("lat", mPosition.latitude)
                .add("lng", mPosition.longitude)
                .add("ts", getSnippet())
                .toString();
    }

// Comparable -------------------------------------------------------------------------------

    @Override
    public int compareTo(TrackerMapPoint other) {
        // Orders groups by their latest point's time; two groups ending at the same millisecond
        // compare as equal.
        return Long.compare(getDatetime(), other.getDatetime());
    }
}
