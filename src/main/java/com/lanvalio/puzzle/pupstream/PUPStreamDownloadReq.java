/*
 * Downloads a stream in two chained GET requests. send() first fetches the stream's info URL and
 * parses the body as a list of PUPStreamVersionInfo. On success that list is stored on the
 * PUPStream, and only then is the content request sent to the stream URL. The content bytes go
 * through the native parser. The stream and the dispatcher are shared by both requests, and any
 * failure from either one is posted as a download error.
 */
package com.lanvalio.puzzle.pupstream;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.appkit.http.GenericHttpRequest;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Request to download the PUPStream content a given URL
 */
class PUPStreamDownloadReq
{
    private static final String DTAG = "PUPStreamDownloadReq";
    /**
     * The element type of the generic list is captured once in a TypeToken, because erasure would
     * lose it at runtime; it is passed to the info request.
     */
    private static final Type mType = new TypeToken<List<PUPStreamVersionInfo>>(){}.getType();

    private final PUPStream mStream;
    private final PUPStreamSettings mSettings;
    private final PUPStreamFactory.PUPStreamEventDispatcher mDispatcher;

    PUPStreamDownloadReq(PUPStreamFactory.PUPStreamEventDispatcher dispatcher, PUPStreamSettings settings, PUPStream stream)
    {
        mStream = stream;
        mSettings = settings;
        mDispatcher = dispatcher;
    }

    void send()
    {
        StreamInfoReq req = new StreamInfoReq();
        // Volley caching is turned off so that each send fetches fresh info instead of a stored
        // response.
        req.setShouldCache(false);
        req.send();
    }

    private class StreamInfoReq extends GsonCollectionHttpRequest<List<PUPStreamVersionInfo>>
    {
        StreamInfoReq()
        {
            // The info URL is the current stream URL plus checkcmd=get_infos, so any query
            // parameters added before send are carried into this request too.
            super(mStream, mSettings.getRequestQueue(), mType, Request.Method.GET, mStream.getInfoUrl(), null, mInfoResponseListener, mErrorListener);
        }
    }

    private class StreamDownloadReq extends GenericHttpRequest<PUPStream>
    {
        StreamDownloadReq()
        {
            super(mStream, mSettings.getRequestQueue(), Request.Method.GET, mStream.getUrl(), null, mResponseListener, mErrorListener);
        }

        @Override
        protected Response<PUPStream> parseNetworkResponse(NetworkResponse response)
        {
            // The native parser fills the stream handle from the raw body; it runs in Volley's
            // parse step, before any listener is called.
            int err = PUPStreamFactory.parse(mStream.getStream(), response.data, response.data.length);
            // Any non-zero code becomes a ParseError, which Volley sends to mErrorListener, so
            // mData stays null and isComplete stays false.
            if (err != 0)
            {
                Log.i(DTAG, "Failed to parse content, error: " + err);
                return Response.error(new ParseError(response));
            }
            // The data is stored only after a successful parse.
            mStream.setData(response.data);
            return Response.success(mStream, null);
        }
    }

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Log.i(DTAG, "Error while downloading content: " + error);
            // One listener serves both requests, so receivers cannot tell whether the info step or
            // the content step failed.
            mDispatcher.postPUPStreamDownloadError(mStream, error);
        }
    };

    private final Response.Listener<List<PUPStreamVersionInfo>> mInfoResponseListener = new Response.Listener<List<PUPStreamVersionInfo>>()
    {
        @Override
        public void onResponse(List<PUPStreamVersionInfo> response)
        {
            // The info is set before the content download starts, so getVersion and containsID
            // already reflect it when the downloaded event arrives.
            mStream.setInfo(response);
            StreamDownloadReq req = new StreamDownloadReq();
            req.setShouldCache(false);
            req.send();
        }
    };

    private final Response.Listener<PUPStream> mResponseListener = new Response.Listener<PUPStream>()
    {
        @Override
        public void onResponse(PUPStream response)
        {
            Log.i(DTAG, "Successfully download " + response);
            mDispatcher.postPUPStreamDownloaded(response);
        }
    };
}
