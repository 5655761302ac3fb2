package com.lanvalio.track.cloud;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.ErrorUtil;
import com.lanvalio.appkit.http.GsonHttpRequest;

import java.util.List;

/**
 * Creates a new location point in the backend
 */
class CloudTrackerPointSendReq {
	private static final String DTAG = "CloudTrackerPointSendReq";

	private final CloudEventDispatcher mDispatcher;
	private final CloudTracker mTracker;
	private final String mBody;
	private final List<CloudBSSIDPoint> mBSSIDS;
	private final CloudSettingsTracker mSettings;

	private final Response.Listener<CloudTrackerPoint> mResponseListener = new Response.Listener<CloudTrackerPoint>() {
		@Override
		public void onResponse(CloudTrackerPoint response) {
			// assign foreign key reference - only tracker Serial & point UUID required
			response.setTracker(mTracker.getSerial());
			Log.i(DTAG, "Successfully created " + response);

			// (re)start a simple sync task, so it is added to the end of processing queue
			new CloudTrackerPointsReq(mSettings, mDispatcher, mTracker).send();

			// also publish BSSID values
			if ((mBSSIDS != null) && (!mBSSIDS.isEmpty())) {
				// BSSID values are published only after the point upload succeeds. A null or empty
				// list skips this.
				new CloudBSSIDPointSendReq(mSettings, mDispatcher, mBSSIDS).setTag(mTracker).send();
			}
		}
	};

	private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError error) {
			Log.i(DTAG, "Point send error     : " + error);
			Log.i(DTAG, "Point send error Body: " + ErrorUtil.dumpServerErrorBody(error));

			// (re)start a simple sync task, so it is added to the end of processing queue
			new CloudTrackerPointsReq(mSettings, mDispatcher, mTracker).send();
		}
	};

    CloudTrackerPointSendReq(final CloudSettingsTracker settings, final CloudEventDispatcher dispatcher,
                             final CloudTracker tracker,
                             final CloudTrackerPointPhone point, final List<CloudBSSIDPoint> bssids) {
	    // The body is serialized once, here, with GsonUtils. Later changes to the point are not
	    // sent. The reply is parsed with CloudTrackerGsonUtils instead.
	    mBody = GsonUtils.mGson.toJson(point);
	    mBSSIDS = bssids;

	    mTracker = tracker;
	    mSettings = settings;
	    mDispatcher = dispatcher;
    }

	CloudTrackerPointSendReq(final CloudSettingsTracker settings, final CloudEventDispatcher dispatcher,
	                         final CloudTracker tracker,
	                         final CloudTrackerPointPhone point) {
		this(settings, dispatcher, tracker, point, null);
	}

    void send() {
	    // Each call builds a new request, so calling send twice posts the same body twice.
	    new TrackerPointUploadReq().send();
    }

	//------ POST phone point req
	private class TrackerPointUploadReq extends GsonHttpRequest<CloudTrackerPoint> {


		TrackerPointUploadReq() {
			super(mTracker, mSettings.getRequestQueue(), CloudTrackerPoint.class, CloudTrackerGsonUtils.mGson,
					Request.Method.POST, mSettings.getTrackerPointsUrl(mTracker), mBody, mResponseListener, mErrorListener);
			setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
		}
	}

}
