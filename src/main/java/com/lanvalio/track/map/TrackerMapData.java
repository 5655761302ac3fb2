package com.lanvalio.track.map;

import android.content.Context;
import android.os.HandlerThread;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.ManagedSortedSetMultimap;
import com.lanvalio.track.cloud.CloudTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

/**
 * Manages and stores the map data of a tracker, cached per filter key.
 * 
 */
public final class TrackerMapData extends ManagedSortedSetMultimap<String, TrackerMapPoint> {

    private static final String DTAG = "TrackerMapData";

    private final static String ALL_DATA_KEY = "All";

    /**
     * Map containing geographical bounds for each cached data set (identified by key)
     */
    private final Map<String, LatLngBounds> mDataBoundsMap = new HashMap<String, LatLngBounds>();

    /**
     * Identifies the data currently stored and filters used to compute them.
     */
    private final DataFilter mDataFilter = new DataFilter();

    /**
     * Activity listener
     */
    private TrackerMapDataListener mListener = null;

    /**
     * {@link TrackerMapDataTask} processing initial data.
     */
    private final TrackerMapDataTask mDataTask;

    /**
     * Listener for computed data.
     */
    private final TrackerMapDataTaskListener mTaskListener = new TrackerMapDataTaskListener() {

        @Override
        public void onDataComputing(CloudTracker tracker) {
            if (mListener != null) {
                mListener.onDataComputing(tracker);
            }
        }

        @Override
        public void onDataBoundsReady(CloudTracker tracker, LatLngBounds dataBounds) {
            if (tracker != null && !tracker.hasLocationsSyncInProgress()) {
                Log.i(DTAG, "Global bounds computed...");
            }
            mDataBoundsMap.put(mDataFilter.getKey(), dataBounds);
        }

        @Override
        public void onMostRecentDataAvailable(CloudTracker tracker, TrackerMapPoint mapPoint) {
            // Make most recent point available as soon as it is computed
            // without waiting all other points to be processed.
            mData.add(mapPoint);
            // Make first data available too, when it is in the period chosen.
            if (mDataFilter.getFilter().apply(mapPoint)) {
                TrackerMapData.this.get(mDataFilter.getKey()).add(mapPoint);
            }
            if (mListener != null) {
                mListener.onMostRecentDataAvailable(tracker);
            }
        }

        @Override
        public void onDataReady(CloudTracker tracker, SortedSet<TrackerMapPoint> data) {
            mData.addAll(data);
            if (mListener != null) {
                mListener.onDataReady(tracker);
            }
        }
    };

    /**
     * All computed data, stored under {@link #ALL_DATA_KEY}
     */
    private final SortedSet<TrackerMapPoint> mData;

    /**
     * Thread used to process initial data conversion in background
     */
    private final HandlerThread mDataTaskThread;

    public TrackerMapData(Context context) {
        mDataFilter.setKey(ALL_DATA_KEY)
                .setFilter(generateDefaultFilter());
        mData = get(ALL_DATA_KEY);
        mDataTaskThread = new HandlerThread(TrackerMapDataTask.class.getName());
        mDataTaskThread.start();
        mDataTask = new TrackerMapDataTask(mDataTaskThread.getLooper(), context, mTaskListener);
    }

    public TrackerMapData setListener(TrackerMapDataListener listener) {
        mListener = listener;
        return this;
    }

    public TrackerMapData applyOneDayFilter(long selection, Object tag) {
        LocalDate selectedLocalDate = new LocalDate(selection);
        String key = selectedLocalDate.toString();
        mDataFilter.setKey(key)
                .setTag(tag);
        Predicate<TrackerMapPoint> filter = generateDayFilter(selectedLocalDate);
        mDataFilter.setFilter(filter);
        applyFilter();
        return this;
    }

    public TrackerMapData applyOneWeekFilter(long lastDay, Object tag) {
        LocalDate lastLocalDate = new LocalDate(lastDay);
        LocalDate firstLocalDate = lastLocalDate.minusWeeks(1);

        String key = String.format("%s-%s", firstLocalDate.toString(), lastLocalDate.toString());
        mDataFilter.setKey(key)
                .setTag(tag);

        Predicate<TrackerMapPoint> filter = generateRangeFilter(firstLocalDate, lastLocalDate);
        mDataFilter.setFilter(filter);
        applyFilter();
        return this;
    }

    public TrackerMapData applyMonthsFilter(long lastDay, int months, Object tag) {
        LocalDate lastLocalDate = new LocalDate(lastDay);
        LocalDate firstLocalDate = lastLocalDate.minusMonths(months);

        String key = String.format("%s-%s", firstLocalDate.toString(), lastLocalDate.toString());
        mDataFilter.setKey(key)
                .setTag(tag);

        Predicate<TrackerMapPoint> filter = generateRangeFilter(firstLocalDate, lastLocalDate);
        mDataFilter.setFilter(filter);
        applyFilter();
        return this;
    }

    public boolean hasFilter() {
        return mDataFilter.hasKey();
    }

    public boolean hasFilterEmpty() {
        /*
         * A filter has been set and its data subset is empty.
         */
        return (mDataFilter.hasKey()
                && get(mDataFilter.getKey()).isEmpty());
    }

    public Object getFilterTag() {
        return mDataFilter.getTag();
    }

    public TrackerMapData setOneDayFilter(long selection, Object tag) {
        LocalDate selectedLocalDate = new LocalDate(selection);
        String key = selectedLocalDate.toString();
        Predicate<TrackerMapPoint> filter = generateDayFilter(selectedLocalDate);
        mDataFilter.setKey(key)
                .setTag(tag)
                .setFilter(filter);
        return this;
    }

    public TrackerMapData resetFilter() {
        mDataFilter.setKey(ALL_DATA_KEY)
                .setFilter(generateDefaultFilter());
        return this;
    }

    public PolylineOptions getPolylineOptions(TrackerMapPoint mapPoint) {
        return mapPoint.getPolylineOptions(mDataFilter.hasKey() ? mDataFilter.getKey() : ALL_DATA_KEY);
    }

    public void computeData(CloudTracker tracker, long selection, Object tag) {
        boolean verbose = !(tracker != null && tracker.hasLocationsSyncInProgress());
        if (verbose) {
            Log.i(DTAG, "Compute map data for " + tracker);
        }

        // cancel if necessary and reset previous cache data
        mDataTask.cancel();
        clear();

        LocalDate selectedLocalDate = new LocalDate(selection);
        Predicate<TrackerMapPoint> filter = generateDayFilter(selectedLocalDate);

        String key = selectedLocalDate.toString();
        mDataFilter.setKey(key)
                .setTag(tag)
                .setFilter(filter);

        if (tracker == null) {
            // don't bother launching the task if there is no tracker
            if (mListener != null) {
                mListener.onDataReady(null);
            }
            return;
        }

        if (verbose) {
            Log.i(DTAG, "Map data settings: " + mDataFilter);
        }
        
        mDataTask.postComputeData(tracker, filter);
    }

    /**
     * Cancels any running computation, clears the cached data and asks the underlying
     * {@link TrackerMapDataTask} to compute the data of the given tracker again with the
     * current filter.
     * 
     * @param tracker the tracker for which to process data
     */
    public void updateData(CloudTracker tracker) {
        boolean verbose = !(tracker != null && tracker.hasLocationsSyncInProgress());
        if (verbose) {
            Log.i(DTAG, "Update Map data for " + tracker);
        }

        // cancel if necessary and reset previous cache data
        mDataTask.cancel();
        clear();

        if (tracker == null) {
            // don't bother launching the task if there is no tracker
            if (mListener != null) {
                mListener.onDataReady(null);
            }
            return;
        }

        if (verbose) {
            Log.i(DTAG, "Map data settings: " + mDataFilter);
        }

        mDataTask.postComputeData(tracker, mDataFilter.getFilter());
    }

    public boolean isNotSynchronizedWith(CloudTracker tracker) {
        if (tracker == null) {
            return true;
        }
        List computedPoints = new ArrayList<>();
        for (TrackerMapPoint mapPoint : mData) {
            computedPoints.addAll(mapPoint.getRawPoints());
        }
        return !computedPoints.containsAll(ImmutableList.copyOf(tracker.getPoints()));

    }

    public boolean isComputing() {
        return mDataTask.isComputing();
    }

    @Override
    public void clear() {
        super.clear();
        mDataBoundsMap.clear();
    }

    @Override
    public Iterator<TrackerMapPoint> iterator() {
        return mDataFilter.hasKey() ?
                get(mDataFilter.getKey()).iterator() :
                values().iterator();
    }

    public TrackerMapPoint first() {
        String key = mDataFilter.getKey();
        if (mData.isEmpty()) {
            return null;
        } else if (key == null) {
            return mData.first();
        } else {
            if (get(key).isEmpty()) {
                return null;
            } else {
                return get(key).first();
            }
        }
    }

    public TrackerMapPoint last() {
        String key = mDataFilter.getKey();
        if (mData.isEmpty()) {
            return null;
        } else if (key == null) {
            return mData.last();
        } else {
            if (get(key).isEmpty()) {
                return null;
            } else {
                return get(key).last();
            }
        }
    }

    public LatLngBounds getBounds() {
        String key = mDataFilter.getKey();
        if (mData.isEmpty()) {
            return null;
        } else if (key == null) {
            return mDataBoundsMap.get(ALL_DATA_KEY);
        } else {
            if (get(key).isEmpty()) {
                return mDataBoundsMap.get(ALL_DATA_KEY);
            } else {
                return mDataBoundsMap.get(key);
            }
        }
    }

    public boolean isMostRecent(TrackerMapPoint mapPoint) {
        return !mData.isEmpty() && mData.last().equals(mapPoint);
    }

    /**
     * Stops the background thread used to process data.
     */
    public synchronized void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        mDataTaskThread.quit();
    }

    // --------------------------------------------------
    //
    // Helper methods
    //
    // --------------------------------------------------

    /**
     * Helper used to apply the current {@link Predicate} to all initial data kept in the internal
     * cache and store the result in the map cache.
     */
    private void applyFilter() {
        Predicate<TrackerMapPoint> filter = mDataFilter.getFilter();
        String key = mDataFilter.getKey();
        SortedSet<TrackerMapPoint> dataSubsetComputing = Sets.filter(mData, filter);
        SortedSet<TrackerMapPoint> dataSubset = get(key);

        if (dataSubset.addAll(dataSubsetComputing)) {
            mDataTask.computePolylineOptions(dataSubset, key);
            if (!dataSubset.isEmpty()) {
                LatLngBounds dataBounds = mDataTask.computeBounds(dataSubset);
                mDataBoundsMap.put(key, dataBounds);
            }
        }
    }

    /**
     * Helper used to generate a {@link Predicate} bound to a {@link LocalDate}.<br>
     * 
     * @param date the date used to select {@link TrackerMapPoint}
     * @return the {@link Predicate} instance which can be used to filter {@link TrackerMapPoint}
     */
    private Predicate<TrackerMapPoint> generateDayFilter(final LocalDate date) {
        return new Predicate<TrackerMapPoint>() {
            @Override
            public boolean apply(TrackerMapPoint mapPoint) {
                LocalDate pointFirstDate, pointLastDate;

                if (mapPoint.isComplex()) {
                    long pointFirstTime = mapPoint.getFirstDateTime();
                    long pointLastTime = mapPoint.getLastDateTime();
                    pointFirstDate = new LocalDate(pointFirstTime);
                    pointLastDate = new LocalDate(pointLastTime);
                    return ((!date.isBefore(pointFirstDate))
                            && (!date.isAfter(pointLastDate)));
                } else {
                    LocalDate pointDate = new LocalDate(mapPoint.getDatetime());
                    return date.equals(pointDate);
                }
            }
        };
    }

    /**
     * Helper used to generate a {@link Predicate} bound to a couple of {@link LocalDate}s
     * (both included).<br>
     * 
     * @param fristLocalDate the first date for which to select {@link TrackerMapPoint}s
     * @param lastLocalDate the last date for which to select {@link TrackerMapPoint}s
     * @return the {@link Predicate} instance which can be used to filter {@link TrackerMapPoint}s
     */
    private Predicate<TrackerMapPoint> generateRangeFilter(final LocalDate fristLocalDate,
                                                           final LocalDate lastLocalDate) {
        return new Predicate<TrackerMapPoint>() {
            @Override
            public boolean apply(TrackerMapPoint mapPoint) {
                LocalDate pointDate = new LocalDate(mapPoint.getDatetime());
                return (!pointDate.isAfter(lastLocalDate)
                && !pointDate.isBefore(fristLocalDate));
            }
        };
    }

    /**
     * Helper used to generate a {@link Predicate} which select all {@link TrackerMapPoint}s.<br>
     * 
     * @return the {@link Predicate} instance which can be used to filter {@link TrackerMapPoint}s
     */
    private Predicate<TrackerMapPoint> generateDefaultFilter() {
        return new Predicate<TrackerMapPoint>() {
            @Override
            public boolean apply(TrackerMapPoint mapPoint) {
                return true;
            }
        };
    }

    /**
     * POJO holding information about currently stored data, tied to a given tag
     */
    private static class DataFilter {

        private String key = null;

        private Object tag = null;

        private Predicate<TrackerMapPoint> filter = null;

        DataFilter() {}

        DataFilter setKey(String key) {
            this.key = key;
            return this;
        }

        String getKey() {
            return this.key;
        }

        boolean hasKey() {
            return this.key != null;
        }

        DataFilter setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        DataFilter setFilter(Predicate<TrackerMapPoint> filter) {
            this.filter = filter;
            return this;
        }

        Predicate<TrackerMapPoint> getFilter() {
            return this.filter;
        }

        @Override
        @Nonnull
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("key", key)
                    .add("tag", tag).toString();
        }
    }
}
