package com.lanvalio.appkit.http;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.lanvalio.appkit.GsonUtils;

import java.lang.reflect.Type;

/**
 * HTTP request whose JSON reply is parsed with Gson into a collection of the given type.
 */
public abstract class GsonCollectionHttpRequest<T> extends GsonHttpRequest<T> {

    public GsonCollectionHttpRequest(Object reqTag,
                                     RequestQueue queue,
                                     Type type,
                                     int method,
                                     String url,
                                     String requestBody,
                                     Response.Listener<T> listener,
                                     Response.ErrorListener errorListener) {
        super(reqTag, queue, type, GsonUtils.mGson, method, url, requestBody, listener, errorListener);
    }

    public GsonCollectionHttpRequest(Object reqTag,
                                     RequestQueue queue,
                                     Type type,
                                     Gson gson,
                                     int method,
                                     String url,
                                     String requestBody,
                                     Response.Listener<T> listener,
                                     Response.ErrorListener errorListener) {
        super(reqTag, queue, type, gson, method, url, requestBody, listener, errorListener);
    }
}
