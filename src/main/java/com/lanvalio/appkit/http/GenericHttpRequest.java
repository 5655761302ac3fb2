/*
 * Volley JSON request that carries its own tag, queue, headers and optional multipart form.
 * Callers set headers, credentials or form parts, then call send, which enqueues the request and
 * marks it pending. Delivering a response or error clears that flag, and cancel only reaches
 * Volley while the flag is set. Once any form part is added, both the body and its content type
 * come from an okhttp multipart body built on first use, in place of the JSON string given to the
 * constructor.
 */
package com.lanvalio.appkit.http;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.lanvalio.appkit.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;

public abstract class GenericHttpRequest<T> extends JsonRequest<T> {
    private static final String DTAG = "GenericHttpRequest";

    /**
     * getTag returns this field, so the constructor's tag is always the one reported.
     */
    private final Object mTag;
    private final RequestQueue mRequestQueue;
    private final String mRequestBody;
    /**
     * Collects parts from the add/set methods; it is built into mMultipartBody only once, so parts
     * added after that first build are not sent.
     */
    private final MultipartBody.Builder mMultipartBuilder = new MultipartBody.Builder();
    private MultipartBody mMultipartBody = null;
    /**
     * Switches getBody and getBodyContentType to the multipart form; nothing resets it to false.
     */
    private boolean hasMultipart = false;
    /**
     * True from send until a response, an error or cancel.
     */
    private boolean mPending = false;
    private final Map<String, String> headers = new HashMap<>();
    private String mUsername = null;
    private String mPassword = null;

    public GenericHttpRequest(Object reqTag,
                       RequestQueue queue,
                       int method,
                       String url,
                       String requestBody,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        setTag(reqTag);

        // With a 1000 ms backoff factor of 1, Volley adds timeout times multiplier on the retry,
        // so the single retry waits 14000 ms after the first 7000 ms attempt.
        if (method == Request.Method.POST) {
            // Specific retry policy for POST requests
            setRetryPolicy(new DefaultRetryPolicy(
                    7000, // timeout
                    1, // retry count
                    1f)); // backoff multiplier
        }

        mTag = reqTag;
        mRequestQueue = queue;
        mRequestBody = requestBody;
    }

    /**
     * Enqueues before flagging pending, under the same instance lock as cancel and the part
     * builders.
     */
    public synchronized void send() {
        mRequestQueue.add(this);
        mPending = true;
    }

    public boolean isPending() {
        return mPending;
    }

    @Override
    public synchronized void cancel() {
        // Calling this before send or after delivery does nothing, since Volley's cancel is only
        // reached while pending.
        if (mPending) {
            mPending = false;
            super.cancel();
        }
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    /**
     * Set username and password for Basic Auth header
     */
    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
        // The value is "Basic " plus Base64 of "username:password" with no line breaks, using the
        // platform default charset; for "a" and "b" the encoded text is "a:b".
        setHeader("Authorization", String.format("Basic %s",
                Base64.encodeToString(String.format("%s:%s", username, password)
                        .getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Get HTTP basic auth username
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Get HTTP basic auth password
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Clear HTTP basic auth credentials
     */
    public void clearCredentials() {
        mUsername = null;
        mPassword = null;
        // Removes the header by name, including one set directly through setHeader.
        headers.remove("Authorization");
    }

    /**
     * Set a custom HTTP request header.
     */
    public void setHeader(String key, String value) {
        // Null or empty keys and null values are dropped; an existing key is overwritten.
        if ((key != null) && !key.isEmpty() && (value != null))
            headers.put(key, value);
    }

    /**
     * Clear a custom HTTP request header.
     */
    public void clearHeader(String key) {
        if ((key != null) && !key.isEmpty())
            headers.remove(key);
    }

    /**
     * Try to parse response data as charset-respective String
     */
    public static String parseNetworkResponseAsString(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is given; an
            // unsupported charset name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        return parsed;
    }

    /* ************************* MULTIPART request ************************************************** */

    public synchronized GenericHttpRequest<T> addBinaryFilePart(String name,
                                                         File file,
                                                         String contentType,
                                                         String filename) {
        // Each call sets the form type again and appends a new file part with the given filename.
        mMultipartBuilder
                .setType(MultipartBody.FORM)
                .addFormDataPart(name,
                        filename,
                        RequestBody.create(MediaType.parse(contentType), file));
        hasMultipart = true;
        return this;
    }

    public synchronized GenericHttpRequest<T> addZipFilePart(String name, File file, String filename) {
        return addBinaryFilePart(name, file, "application/octet-stream", filename);
    }

    public synchronized GenericHttpRequest<T> setTextBodyContentHeader(String header, String contentType) {
        // The header argument becomes the part name, and the constructor's request body string is
        // wrapped as that part with no filename.
        mMultipartBuilder.setType(MultipartBody.FORM).addFormDataPart(
                header,
                null,
                RequestBody.create(MediaType.parse(contentType), mRequestBody));
        hasMultipart = true;
        return this;
    }

    public synchronized GenericHttpRequest<T> setJsonBodyContentName(String name) {
        return setTextBodyContentHeader(name, "application/json");
    }

    public synchronized GenericHttpRequest<T> addTextPart(String name, String data, String contentType) {
        mMultipartBuilder.setType(MultipartBody.FORM).addFormDataPart(
                name,
                null,
                RequestBody.create(MediaType.parse(contentType), data));
        hasMultipart = true;
        return this;
    }

    public synchronized GenericHttpRequest<T> addJsonPart(String name, String data) {
        mMultipartBuilder.setType(MultipartBody.FORM).addFormDataPart(
                name,
                null,
                RequestBody.create(MediaType.parse("application/json"), data));
        hasMultipart = true;
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so headers changed before Volley reads it still take effect.
        return headers;
    }

    @Override
    public String getBodyContentType() {
        if (!hasMultipart) {
            return super.getBodyContentType();
        }
        else {
            // Built lazily and cached; getBody uses the same instance, so the content type and the
            // written bytes describe one body.
            if (mMultipartBody == null) {
                mMultipartBody = mMultipartBuilder.build(); // cache it
            }
            return mMultipartBody.contentType().toString();
        }
    }

    @Override
    public byte[] getBody() {
        if (!hasMultipart) {
            return super.getBody();
        }
        else {
            if (mMultipartBody == null) {
                mMultipartBody = mMultipartBuilder.build(); // cache it
            }
            // Serialises the whole form into memory; if writing fails the error is logged and
            // whatever bytes reached the buffer are returned.
            Buffer buffer = new Buffer();
            try {
                mMultipartBody.writeTo(buffer);
            }
            catch (Throwable e) {
                Log.e(DTAG, "Exception white returning multipart body", e);
            }
            return buffer.readByteArray();
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Cleared before the listener runs, so a cancel issued from inside the listener does
        // nothing.
        mPending = false;
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Same as for responses: the request stops counting as pending before the error listener
        // runs.
        mPending = false;
        super.deliverError(error);
    }
}
