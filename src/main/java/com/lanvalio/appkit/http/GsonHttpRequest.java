/*
 * Parses a request's JSON reply with Gson into the kept target type. The public constructors take
 * a Class, cast it to Type and chain into the package-private constructor. That constructor hands
 * the transport details to GenericHttpRequest and keeps the Type and Gson. When the response
 * arrives, parseNetworkResponse reads the body as a string, deserialises it and attaches cache
 * entries built from the response headers.
 */
package com.lanvalio.appkit.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.lanvalio.appkit.GsonUtils;

import java.lang.reflect.Type;

/**
 * HTTP request whose JSON reply is parsed with Gson into an object of the given class.
 * <p>
 * Without a method, a request with a body is a POST and one without is a GET.
 */
public abstract class GsonHttpRequest<T> extends GenericHttpRequest<T> {

    /**
     * The target type, either a plain Class or a parameterised Type passed in by
     * GsonCollectionHttpRequest.
     */
    private final Type mType;
    private final Gson mGson;

    public GsonHttpRequest(Object reqTag,
                           RequestQueue queue,
                           Class<T> clazz,
                           String url,
                           String requestBody,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        // A null body means GET and any non-null body means POST, parsed with the shared Gson.
        this(reqTag, queue, (Type) clazz, GsonUtils.mGson, requestBody == null ? Request.Method.GET : Request.Method.POST,
                url, requestBody, listener, errorListener);
    }

    public GsonHttpRequest(Object reqTag,
                           RequestQueue queue,
                           Class<T> clazz,
                           int method,
                           String url,
                           String requestBody,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        this(reqTag, queue, (Type) clazz, GsonUtils.mGson, method, url, requestBody, listener, errorListener);
    }

    public GsonHttpRequest(Object reqTag,
                           RequestQueue queue,
                           Class<T> clazz,
                           Gson gson,
                           int method,
                           String url,
                           String requestBody,
                           Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        this(reqTag, queue, (Type) clazz, gson, method, url, requestBody, listener, errorListener);
    }

    /**
     * Package-private, because the compiler does not tie a raw Type to T. Only classes in this
     * package, such as GsonCollectionHttpRequest, can pass one.
     */
    GsonHttpRequest(Object reqTag,
                    RequestQueue queue,
                    Type type,
                    Gson gson,
                    int method,
                    String url,
                    String requestBody,
                    Response.Listener<T> listener,
                    Response.ErrorListener errorListener) {
        super(reqTag, queue, method, url, requestBody, listener, errorListener);
        mType = type;
        mGson = gson;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Gson's fromJson returns null for an empty body, and that null is delivered as a
            // success.
            return Response.success(mGson.fromJson(parseNetworkResponseAsString(response), mType),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable t) {
            return Response.error(new ParseError(t));
        }
    }
}
