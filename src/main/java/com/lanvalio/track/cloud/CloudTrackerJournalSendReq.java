/*
 * Uploads a tracker's journal file to the report service as a single POST. send() builds a fresh
 * inner Volley request on each call. That request takes its URL and queue from the outer tracker
 * and settings, reads the journal file on disk for its body, and passes the outcome to the
 * dispatcher through the two listeners held here.
 */
package com.lanvalio.track.cloud;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GenericHttpRequest;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Instance is created when sending journal text up to the cloud.
 *
 */
class CloudTrackerJournalSendReq {
    private static final String DTAG = CloudTrackerJournalSendReq.class.getSimpleName();

    /**
     * Final members are all set in the constructor and do not change again
     */
    private final CloudTracker mTracker;
    private final CloudSettingsTracker mSettings;
    private final CloudEventDispatcher mDispatcher;

    /* Volley-implemented error listener to announce (or handle) an error encountered when trying
     * submit a request and/or parsing its result.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.w(DTAG, "Error while sending journal " + error);
            // Any Volley failure, including a timeout after the one retry, ends here and is
            // reported against this tracker.
            mDispatcher.postTrackerJournalError(mTracker, error);
        }
    };

    /* Volley-implemented success listener to announce (or handle) the success parsing the response
     */
    private final Response.Listener<String> mResponseListener = new Response.Listener<String>(){

        @Override
        public void onResponse(String response) {
            Log.i(DTAG, "Successfully sent journal for " + mTracker);
            // Reached whenever the server answers with success; the response text is not
            // inspected, so an upload with an empty body also counts as sent.
            mDispatcher.postTrackerJournalSent(mTracker);
        }
    };

    CloudTrackerJournalSendReq(CloudSettingsTracker settings, CloudEventDispatcher dispatcher,
                               CloudTracker tracker) {
        mTracker = tracker;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    /**
     * Each call creates a new request object, so the same instance can be sent again later.
     */
    void send() {
        TrackerJournalSendReq request = new TrackerJournalSendReq();
        request.send();
    }

    private class TrackerJournalSendReq extends GenericHttpRequest<String> {

        TrackerJournalSendReq() {
            super(mTracker, mSettings.getRequestQueue(),
                    Request.Method.POST, null, null,
                    mResponseListener, mErrorListener);
            // Volley's DefaultRetryPolicy with a 30000 ms timeout, one retry and multiplier 1.0:
            // the retry's timeout grows by 30000 × 1.0, so the second attempt waits up to 60000
            // ms.
            setRetryPolicy(new DefaultRetryPolicy(
                    30000, 1, 1.0F));
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(parseNetworkResponseAsString(response),
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        public String getUrl() {
            // When the settings hold no report URL, Optional falls back to the fixed default base;
            // the tracker's computed MAC fills the mac query parameter.
            return String.format("%s/report/lemon/report.py?report_name=journal&mac=%s",
                    Optional.fromNullable(mSettings.getReportUrl()).or("https://developer.example"),
                    mTracker.computeMacAddress());
        }

        @Override
        public byte[] getBody() {
            // Go look for the latest journal file to read in
            final String finalMac = mTracker.computeMacAddress();
            final File logDir = new File(GenericSettingsManager.LOGDIR);
            // Walks the log directory depth first in post-order and keeps the final file whose
            // name contains both this MAC and TrackerJournal. Which file that is depends on the
            // traversal order, and no match leaves the Optional absent.
            Optional<File> file = FluentIterable
                .from(Files.fileTraverser().depthFirstPostOrder(logDir))
                    .filter(new Predicate<File>() {
                        @Override
                        public boolean apply(@Nullable File file) {
                            return file != null && file.isFile() &&
                                file.getName().contains(finalMac) &&
                                file.getName().contains("TrackerJournal");
                        }
                    }).last();
            // Attempt to convert the file to a byte array
            byte[] body = null;
            // A read failure and a missing file both yield an empty array rather than null, so the
            // POST still goes out with no content.
            if (file.isPresent()) {
                try {
                    body = Files.toByteArray(file.get());
                } catch (Throwable throwable) {
                    Log.e(DTAG, "Exception while converting journal to byte[]", throwable);
                    body = "".getBytes();
                }
            } else {
                Log.w(DTAG, "No journal found - sending empty byte[]");
                body = "".getBytes();
            }
            return body;
        }
    }
}
