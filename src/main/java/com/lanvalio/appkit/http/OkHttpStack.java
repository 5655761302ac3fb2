/*
 * Carries out Volley requests over OkHttp. For each request it derives a client with the request's
 * timeout and merges the headers. It maps the Volley method code onto an OkHttp request and runs
 * the call on the calling thread. It then copies the response headers and body stream back into
 * Volley's HttpResponse.
 */
package com.lanvalio.appkit.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack over OkHttp: unlike HttpURLConnection, it sends PATCH requests.
 */
final class OkHttpStack extends BaseHttpStack {

    /**
     * The base client. Clients derived with newBuilder share its connection pool and dispatcher,
     * so a new client per request keeps its connections.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // One timeout value is applied to each of the connect, read and write phases. With 2500
        // ms, each phase gets 2500 ms on its own.
        final int timeoutMs = request.getTimeoutMs();
        final OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        final Map<String, String> headers = new HashMap<>(request.getHeaders());
        // The additional headers are added last, so they replace request headers of the same name.
        headers.putAll(additionalHeaders);
        final byte[] content = request.getBody();
        // A null body stands for no content. Otherwise the body is labelled with the request's
        // content type.
        final RequestBody body = (content == null) ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), content);
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .headers(Headers.of(headers));

        switch (request.getMethod()) {
            // The legacy GET-or-POST code is always sent as a GET here, so no body is sent.
            case Request.Method.DEPRECATED_GET_OR_POST:
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE sends the body when there is one. A null body gives a DELETE without a
                // body.
                builder.delete(body);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                // OkHttp rejects POST, PUT and PATCH without a body, so an empty body is sent in
                // its place.
                builder.method(methodName(request.getMethod()),
                        body != null ? body : RequestBody.create(null, new byte[0]));
                break;
        }

        final Response response = client.newCall(builder.build()).execute();
        final List<Header> responseHeaders = new ArrayList<>();
        // Each name and value pair is copied in turn, so repeated header names stay as separate
        // entries.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        final ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown. The open body stream is handed over for
        // Volley to read.
        return new HttpResponse(response.code(), responseHeaders,
                (int) responseBody.contentLength(), responseBody.byteStream());
    }

    /**
     * POST, PUT, OPTIONS and TRACE map to their names. Every other code reaching here, including
     * Volley's PATCH code, gives "PATCH".
     */
    private static String methodName(final int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            default:
                return "PATCH";
        }
    }
}
