/*
 * Pushes a tracker's editable fields to the cloud with an authenticated PATCH and applies the
 * server's reply. The JSON body is built once in the constructor from the tracker's name, version
 * and build, so later changes to the tracker need a new request object. On success the returned
 * tracker is merged into the local one and an update event is posted. On failure the error is only
 * logged.
 */
package com.lanvalio.track.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

import javax.annotation.Nonnull;

@SuppressWarnings("UnusedDeclaration")
class CloudTrackerUpdateReq {

	private static final String DTAG = "CloudTrackersReq";

	private final CloudTracker mTracker;
	private final String mBody;
	private final CloudSettingsTracker mSettings;
	private final CloudEventDispatcher mDispatcher;

	// ----------------------------------------------------------------------
	// PACKAGE METHODS
	// ----------------------------------------------------------------------

	CloudTrackerUpdateReq(@Nonnull final CloudSettingsTracker settings,
						  @Nonnull final CloudEventDispatcher dispatcher,
						  @Nonnull final CloudTracker tracker) {
		super();

		final Gson gson = GsonUtils.mGson;

		// The body is written with GsonUtils.mGson, while the reply is parsed with
		// CloudTrackerGsonUtils.mGson.
		mBody = gson.toJson(new ReqFormat(tracker));
		mTracker = tracker;

		mSettings = settings;
		mDispatcher = dispatcher;
	}

	void send() {
		new TrackerUpdateReq().send();
	}

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private class TrackerUpdateReq extends GsonHttpRequest<CloudTracker> {
		private TrackerUpdateReq() {
			super(mTracker, mSettings.getRequestQueue(), CloudTracker.class,
					CloudTrackerGsonUtils.mGson, Method.PATCH,
					mSettings.getTrackerUrl(mTracker),
					mBody, mResponseListener, mErrorListener);

			setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
		}
	}

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private final Response.Listener<CloudTracker> mResponseListener =
			new Response.Listener<CloudTracker>() {

				@Override
				public void onResponse(@Nonnull final CloudTracker response) {
					// The merge happens before the event is posted, so listeners see the updated
					// tracker.
					mTracker.updateFromCloud(response);
					Log.i(DTAG, "Tracker updated: " + mTracker);
					mDispatcher.postTrackerUpdated(mTracker);
				}
			};

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	private final Response.ErrorListener mErrorListener =
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {
					Log.i(DTAG, "Tracker update request Error: " + error);
				}
			};

	// ----------------------------------------------------------------------
	// INTERNAL COMPONENTS
	// ----------------------------------------------------------------------

	@SuppressWarnings("FieldCanBeLocal")
	private static class ReqFormat {

		/**
		 * Field names are the JSON keys as written, since no SerializedName is used here.
		 */
		final String name;
		final String version;
		final String version_build;

		ReqFormat(@Nonnull final CloudTracker tracker) {
			super();

			name = tracker.getName();

			// A missing or empty version or build becomes null instead of an empty string; Gson
			// leaves null fields out unless it is configured to serialize nulls.
			if (tracker.getVersion() != null && !tracker.getVersion().isEmpty()) {
				version = tracker.getVersion();
			} else {
				version = null;
			}

			if (tracker.getBuild() != null && !tracker.getBuild().isEmpty()) {
				version_build = tracker.getBuild();
			} else {
				version_build = null;
			}
		}
	}
}
