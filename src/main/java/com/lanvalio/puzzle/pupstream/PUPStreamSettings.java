/*
 * Holds the process-wide Volley request queue in a lazily created singleton and builds the update
 * URL that carries the mac parameter.
 */
package com.lanvalio.puzzle.pupstream;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanvalio.appkit.http.HttpRequestManager;

import okhttp3.HttpUrl;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Helper class to hold application settings
 */
class PUPStreamSettings
{
    private static PUPStreamSettings instance;
    private RequestQueue mRequestQueue;

    private PUPStreamSettings(Context context)
    {
        init(context);
    }

    private void init(Context context)
    {
        mRequestQueue = HttpRequestManager.getInstance(context).getRequestQueue();
    }

    /**
     * Synchronized lazy singleton; only the first context passed here is used to obtain the queue.
     */
    static synchronized PUPStreamSettings getInstance(Context context)
    {
        if (instance == null)
            instance = new PUPStreamSettings(context);
        return instance;
    }

    RequestQueue getRequestQueue() { return mRequestQueue; }

    String getUpdateUrl(@NonNull String url, String mac)
    {
        // addEncodedQueryParameter inserts mac as given, without percent-encoding it. A malformed
        // url makes HttpUrl.parse return null, which throws NullPointerException here.
        return HttpUrl.parse(url).newBuilder().addEncodedQueryParameter("mac", mac).build().toString();
    }
}
