/*
 * Volley retry policy that, after the default policy counts a retry, pauses the calling thread for
 * a fixed delay whenever another attempt remains, then logs the attempt count.
 */
package com.lanvalio.appkit.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;

public class ExtendedRetryPolicy extends DefaultRetryPolicy {
    private static final String DTAG = "ExtendedRetryPolicy";

    private final Request<?> mRequest;
    private final int mWaitBeforeRetryMs;

    public ExtendedRetryPolicy(Request<?> request,
                               int waitBeforeRetryMs,
                               int initialTimeoutMs,
                               int maxNumRetries,
                               float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        mRequest = request;
        mWaitBeforeRetryMs = waitBeforeRetryMs;
    }

    public ExtendedRetryPolicy(Request<?> request, int waitBeforeRetryMs) {
        super();
        mRequest = request;
        mWaitBeforeRetryMs = waitBeforeRetryMs;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Runs first because Volley's default policy increments the retry count here and rethrows
        // the error once attempts are exhausted, so the wait below only precedes a real retry.
        super.retry(error);
        // A null or cancelled request skips both the wait and the log line.
        if (mRequest == null || mRequest.isCanceled()) {
            return;
        }

        if (hasAttemptRemaining() && (mWaitBeforeRetryMs > 0)) {
            try {
                // Blocks the network thread for the whole delay; an interrupt ends the wait early
                // and is ignored.
                Thread.sleep(mWaitBeforeRetryMs);
            } catch (InterruptedException e) {
                // silent
            }
        }

        Log.i(DTAG, "REQ " + mRequest + " - Retry count: " + getCurrentRetryCount());
    }
}
