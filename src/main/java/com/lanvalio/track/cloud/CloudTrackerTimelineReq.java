/*
 * Fetches a tracker's activity timeline from the cloud for a number of days from a start time,
 * caches it, and reports progress through the tracker's timeline object. send() flags the timeline
 * as fetching, fires a separate activity-stream-time request, then issues an authenticated GET
 * whose reply is handled in parseNetworkResponse. Parsing stamps each item with the tracker
 * serial. It then replaces the cached items for every day present in the reply, geocodes
 * coordinates, marks validated items and saves them before calling fetched. Network failures and
 * parse errors both reach mErrorListener, which passes the error to the timeline.
 */
package com.lanvalio.track.cloud;

import android.location.Address;
import android.location.Geocoder;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.collect.ImmutableSortedSet;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

final class CloudTrackerTimelineReq {

	private static final String DTAG = "CloudTrackerTimelineReq";

	/**
	 * Generic list type kept once, so Gson can build CloudTrackerTimelineItem objects from the
	 * JSON array despite type erasure.
	 */
	private static final Type mTimelineType = new TypeToken<List<CloudTrackerTimelineItem>>() {}.getType();

	private final Geocoder mGeoCoder;
	private final CloudSettingsTracker mSettings;
	private final CloudEventDispatcher mDispatcher;
	private final CloudTracker mTracker;
	private final int mDays;
	private final long mStartTime;

	// ----------------------------------------------------------------------
	// PACKAGE METHODS
	// ----------------------------------------------------------------------

	CloudTrackerTimelineReq(@Nonnull final CloudEventDispatcher dispatcher,
							@Nonnull final CloudSettingsTracker settings,
							@Nonnull final Geocoder geocoder,
							@Nonnull final CloudTracker tracker,
							final long startTime,
							final int days) {
		super();

		final DateTime startTimeInLocalTZ = new DateTime(startTime);

		mDays = days;
		mTracker = tracker;
		// The round trip through DateTime keeps the same instant, so mStartTime holds the same
		// milliseconds as startTime.
		mStartTime = startTimeInLocalTZ.getMillis();

		mGeoCoder = geocoder;
		mSettings = settings;
		mDispatcher = dispatcher;
	}

	void send() {
		// Flagged before any request is queued, so observers see the fetching state before fetched
		// or error can be reported.
		mTracker.getTimeline().fetching();

		// Queued ahead of the timeline request and not awaited, so the two replies may arrive in
		// either order.
		new CloudTrackerActivityStreamTimeReq(mSettings, mDispatcher, mTracker).send();

		Log.i(DTAG, "Fetching timeline starting from: " +
				new DateTime(mStartTime) + " - days: " + mDays);
		new TrackerTimelineReq().send();
	}

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private class TrackerTimelineReq extends GsonCollectionHttpRequest<List<CloudTrackerTimelineItem>> {

		TrackerTimelineReq() {
			super(mTracker, mSettings.getRequestQueue(), mTimelineType, CloudTrackerGsonUtils.mGson,
					Method.GET,
					mSettings.getTrackerActivityTimelineUrl(mTracker, mStartTime, mDays),
					null, mResponseListener, mErrorListener);

			// Username and password are read from settings each time a request object is built.
			setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
		}

		/**
		 * Volley runs this on a worker thread, so the geocoder lookups and database writes in
		 * updateCache stay off the main thread; the success result is then delivered to
		 * mResponseListener.
		 */
		@Override
		protected Response<List<CloudTrackerTimelineItem>> parseNetworkResponse(@Nonnull final NetworkResponse response) {
			final String jsonString = parseNetworkResponseAsString(response);
			final List<CloudTrackerTimelineItem> timeline;

			try {
				timeline = CloudTrackerGsonUtils.mGson.fromJson(jsonString, mTimelineType);
			} catch (Throwable error) {
				// Any Gson failure becomes a ParseError, which Volley hands to mErrorListener, so
				// the timeline gets error instead of fetched.
				return Response.error(new ParseError(error));
			}

			for (CloudTrackerTimelineItem item : timeline) {
				// Items arrive without their owner, so each is stamped with the serial before
				// updateCache queries and saves by serial.
				item.setTracker(mTracker.getSerial());
			}

			final List<CloudTrackerTimelineItem> timelineItems = updateCache(timeline);

			// Called on the worker thread after saving, with the same list that is returned as the
			// response.
			mTracker.getTimeline().fetched(timeline);

			return Response.success(timelineItems,
											HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private final Response.Listener<List<CloudTrackerTimelineItem>> mResponseListener =
			new Response.Listener<List<CloudTrackerTimelineItem>>() {

				@Override
				public void onResponse(@Nonnull final List<CloudTrackerTimelineItem> response) {
					Log.i(DTAG, "Successfully fetched timeline SZ: " + response.size());
				}
			};

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private final Response.ErrorListener mErrorListener =
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {
					Log.i(DTAG, "Error while fetching timeline: " + error);
					mTracker.getTimeline().error(error);
				}
			};

	// ----------------------------------------------------------------------
	// INTERNAL METHODS
	// ----------------------------------------------------------------------

	private List<CloudTrackerTimelineItem> updateCache(@Nonnull final List<CloudTrackerTimelineItem> timeline) {
		// Rewrites the cache day by day: every calendar day that appears in the reply is cleared
		// for this tracker before the new items are saved. Items removed remotely on those days
		// disappear, while other days stay untouched.
		final String trackerSerial = mTracker.getSerial();
		final CloudTrackerActivityStreamTime streamTime =
				CloudTrackerActivityStreamTime.get(trackerSerial);
		// Without a stored stream time, the cutoff falls back to the local date of epoch
		// millisecond 0 in the default zone.
		final LocalDate fetchedDate =
				(streamTime != null) ? streamTime.getDate() : new LocalDate(0);

		// The sorted set drops duplicate days: three items starting on one day and one on the next
		// give two deletions, in ascending date order.
		final ImmutableSortedSet.Builder<LocalDate> daysBuilder =
				ImmutableSortedSet.naturalOrder();

		for (final CloudTrackerTimelineItem item : timeline) {
			daysBuilder.add(item.getStartTime().toLocalDate());
		}

		final ImmutableSortedSet<LocalDate> days = daysBuilder.build();

		Log.i(DTAG, "DAYS: " + days);

		for (LocalDate day : days) {
			CloudTrackerTimelineItem.deleteInTx(CloudTrackerTimelineItem.get(trackerSerial, day));
		}

		for (CloudTrackerTimelineItem item : timeline) {
			// Geocoding runs only for items with a coordinate, one blocking lookup per item.
			if (item.hasCoordinate()) {
				item.setAddress(computeAddress(item.getLatitude(), item.getLongitude()));
			}
			item.loadSubItems();

			// Items that isBefore reports as earlier than the cutoff date are flagged validated
			// before saving.
			if (item.isBefore(fetchedDate)) {
				item.setValidated();
			}
		}

		// Saved in one transaction after every item is enriched, so addresses, sub-items and
		// validation flags are stored together.
		CloudTrackerTimelineItem.saveInTx(timeline);

		return timeline;
	}

	private String computeAddress(final double lat, final double lng) {
		// Asks for at most one result and returns its first address line; an exception, a null
		// list or an empty list all yield an empty string.
		List<Address> address = null;

		try {
			address = mGeoCoder.getFromLocation(lat, lng, 1);
		} catch (Throwable t) {
			// lookup failures fall back to an empty address
		}

		if (address != null && !address.isEmpty()) {
			return address.get(0).getAddressLine(0);
		}

		return "";
	}
}
