package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Locations service from the API
 */
final class CloudTrackerPointsReq {
	private static final String DTAG = "CloudTrackerPointsReq";

	private static final Type mPointsType = new TypeToken<List<CloudTrackerPoint>>() {}.getType();

	private final CloudEventDispatcher mDispatcher;
	private final CloudTracker mTracker;
	private final CloudSettingsTracker mSettings;

	private final Response.Listener<List<CloudTrackerPoint>> mResponseListener = new Response.Listener<List<CloudTrackerPoint>>() {
		@Override
		public void onResponse(List<CloudTrackerPoint> points) {
			// Only the points newly saved by updateCache arrive here, newest first.
			mDispatcher.postTrackerPointsResult(mTracker, points);
		}
	};

	private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			Log.i(DTAG, "Error while fetching tracker points: " + error);
			mDispatcher.postTrackerPointsError(mTracker, error);
		}
	};

	CloudTrackerPointsReq(final CloudSettingsTracker settings, final CloudEventDispatcher dispatcher,
	                      final CloudTracker tracker) {
		mTracker = tracker;
		mSettings = settings;
		mDispatcher = dispatcher;
	}

	/**
	 * Requests the points after the last known one, or all points if none is known.
	 */
	void send() {
		// With a known last point, the server is asked only for points after its datetime.
		// Otherwise the whole history is requested.
		Optional<CloudTrackerPoint> lastLocation = mTracker.getLastPoint();

		final String url;
		if (lastLocation.isPresent()) {
			long after = lastLocation.get().getDatetime();
			Log.i(DTAG, "Last location timestamp: " + new DateTime(after) + " for " + mTracker.computeMacAddress());
			// Use the server filtering
			url = mSettings.getTrackerPointsAfterUrl(mTracker, after);
		} else {
			url = mSettings.getTrackerPointsUrl(mTracker);
		}

		// A new sync cursor starts with start and end both at now. It is stored only after a page
		// brings more than one new point.
		CloudTrackerPointsSync sync = new CloudTrackerPointsSync(mTracker.getTrackerId());
		mTracker.setLocationsSyncInProgress(true);
		new TrackerPointsReq(sync, url).send();
	}

	/**
	 * Saves the received points not yet in cache, then continues the sync with the next page
	 * or resumes a pending sync.
	 */
	private List<CloudTrackerPoint> updateCache(final CloudTracker tracker,
	                                            List<CloudTrackerPoint> points,
	                                            CloudTrackerPointsSync sync) {
		final String serial = tracker.getSerial();
		final long trackerId = tracker.getTrackerId();
		List<CloudTrackerPoint> existing = new ArrayList<>();

		for (CloudTrackerPoint location : points) {
			location.setTracker(serial);
			// The serial must be set before isInCache, because the lookup filters on it.
			if (location.isInCache())
				existing.add(location);
		}

		// Consumes the tracker points already in cache
		points.removeAll(existing);
		// sort based on the date time in the actual objects, newest first.
		Collections.sort(points, Collections.<CloudTrackerPoint>reverseOrder());
		// record all points received to cache of history
		CloudTrackerPoint.saveInTx(points);

		// A page with zero or one new point ends this cursor. The cursor is deleted, then the most
		// recently started stored cursor for the tracker resumes from its end.
		if (points.size() <= 1) {
			Log.i(DTAG, "SYNC Cursor end - Checking for next...");
			sync.delete();
			CloudTrackerPointsSync nextSync = CloudTrackerPointsSync.last(trackerId);
			if (nextSync != null) {
				Log.i(DTAG, "SYNC resume: " + nextSync);
				mTracker.setLocationsSyncInProgress(true);
				String url = mSettings.getTrackerPointsUrl(tracker, nextSync.getEnd());
				new TrackerPointsReq(nextSync, url).send();
			} else {
				// points.size() is 0 or 1 here, so this logged count adds at most one to the
				// tracker's count.
				final int realCount = points.size() + tracker.getPointsCount();
				Log.i(DTAG, "No more SYNC - Tracker Points SZ: " + realCount);

				mTracker.setLocationsSyncInProgress(false);
			}
		} else {
			// Keep track of current sync interval before continuing
			CloudTrackerPoint newest = points.get(0);
			// Points are newest first, so the last index holds the oldest. For new points at 5000,
			// 4000 and 3000, end becomes 3000 and is saved so an interrupted sync can resume
			// there. The next page is then fetched from 3000.
			CloudTrackerPoint oldest = points.get(points.size() - 1);
			sync.setEnd(oldest.getDatetime());
			sync.save();

			// continue - update the target for next fetch requests
			mTracker.setLocationsSyncInProgress(true);
			String url = mSettings.getTrackerPointsUrl(tracker, oldest.getDatetime());
			new TrackerPointsReq(sync, url).send();
		}

		return points;
	}

	private class TrackerPointsReq extends GsonCollectionHttpRequest<List<CloudTrackerPoint>> {

		private final CloudTrackerPointsSync mSync;

		TrackerPointsReq(final CloudTrackerPointsSync sync, String url) {
			super(mTracker, mSettings.getRequestQueue(), mPointsType, CloudTrackerGsonUtils.mGson, Request.Method
							.GET,
					url, null, mResponseListener, mErrorListener);
			mSync = sync;
			setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
		}

		/**
		 * Parses the received points and updates the cache before delivering them.
		 */
		@Override
		protected Response<List<CloudTrackerPoint>> parseNetworkResponse(final NetworkResponse response) {
			// Volley runs this off the main thread, so the database writes and follow-up requests
			// in updateCache happen there. A parse failure returns a ParseError before the cache
			// is touched.
			String data = parseNetworkResponseAsString(response);
			List<CloudTrackerPoint> points;
			try {
				points = CloudTrackerGsonUtils.mGson.fromJson(data, mPointsType);
			}
			catch(Throwable e) {
                return Response.error(new ParseError(e));
            }

			// POST processing on the received client side data
			final List<CloudTrackerPoint> sorted = updateCache(mTracker, points, mSync);
			return Response.success(sorted, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

}
