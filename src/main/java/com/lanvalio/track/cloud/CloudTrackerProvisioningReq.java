/*
 * Asks the cloud to provision a network for one tracker in one country. It POSTs with no body to a
 * URL built from the country id, serial and hardware revision. Each send() builds a new inner
 * request that carries the cloud credentials and reports back through the two listener fields. On
 * success, the returned CloudTrackerNetwork is stored on the country before the dispatcher
 * announces it. On failure, the dispatcher gets the serial and the Volley error.
 */
package com.lanvalio.track.cloud;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonHttpRequest;

import javax.annotation.Nonnull;

class CloudTrackerProvisioningReq {

    private static final String DTAG = "CloudTrackerProvisioningReq";

    @Nonnull
    private final String mSerial;
    @Nonnull
    private final CloudTrackerCountry mCountry;
    @Nonnull
    private final CloudSettingsTracker mSettings;
    @Nonnull
    private final String mHwRevision;
    @Nonnull
    private final CloudEventDispatcher mDispatcher;

    CloudTrackerProvisioningReq(@Nonnull final CloudSettingsTracker settings,
                                @Nonnull final CloudEventDispatcher dispatcher,
                                @Nonnull final CloudTrackerCountry country,
                                @Nonnull final String serial,
                                @Nonnull final String hwRevision) {
        mSerial = serial;
        mCountry = country;
        mSettings = settings;
        mHwRevision = hwRevision;
        mDispatcher = dispatcher;
    }

    /**
     * Each call builds and queues a new request, so calling it twice posts twice. The URL and
     * credentials are read from the settings at that moment.
     */
    void send() {
        new TrackerProvisioningReq().send();
    }

    //region HttpRequest overrides

    private final ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(@Nonnull final VolleyError error) {
            Log.e(DTAG, "Error while requesting network provisioning: " + error);
            // Failures are reported by serial only, because no country or network is known on this
            // path.
            mDispatcher.postTrackerProvisioningError(mSerial, error);
        }
    };
    private final Listener<CloudTrackerNetwork> mResponseListener
            = new Listener<CloudTrackerNetwork>() {
        @Override
        public void onResponse(@Nonnull final CloudTrackerNetwork network) {
            Log.i(DTAG, "Network provisioning " + network);
            // The network is stored before the success event is posted, so handlers that read the
            // country already see it.
            mCountry.setNetwork(network);
            mDispatcher.postTrackerProvisioningSuccess(mCountry, mSerial);
        }
    };

    private class TrackerProvisioningReq extends GsonHttpRequest<CloudTrackerNetwork> {

        TrackerProvisioningReq() {
            // The body is null because every parameter travels in the URL.
            super(mCountry, mSettings.getRequestQueue(), CloudTrackerNetwork.class, Method.POST,
                    mSettings.getTrackerProvisioningUrl(
                            mCountry.getId(), mSerial, mHwRevision),
                    null, mResponseListener, mErrorListener);

            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }
    }

    //endregion HttpRequest overrides
}
