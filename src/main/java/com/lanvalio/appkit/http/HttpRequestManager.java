package com.lanvalio.appkit.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one HTTP request queue of the application.
 */
public final class HttpRequestManager {

    private static HttpRequestManager instance = null;
    private final RequestQueue mRequestQueue;

    /**
     * The application context keeps no Activity alive. One queue gives one cache and one thread
     * pool for the whole application.
     */
    private HttpRequestManager(final Context context) {
        // OkHttp carries every method the cloud uses, PATCH included
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
    }

    /**
     * The context is used only on the first call.
     */
    public static synchronized HttpRequestManager getInstance(final Context context) {
        if (instance == null) {
            instance = new HttpRequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
