package com.lanvalio.appkit.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanvalio.appkit.GsonUtils;

import java.util.Map;

/**
 * Utility class offering all the available tools to analyse an error from Volley / Http.
 *
 */
public final class ErrorUtil {

    /**
     * Network timeout.
     * This error indicates that the device's server is not responding
     * in a timely manner.
     */
    public static boolean isTimeoutError(Object error) {
        // instanceof is false for null, so every check in this class returns false for a null
        // error.
        return error instanceof TimeoutError;
    }

    /**
     * Server error.
     * The server responded with an error status code.
     */
    public static boolean isServerError(Object error) {
        return error instanceof ServerError;
    }

    /**
     * The server said -given the credentials-
     * they were not correct.
     */
    public static boolean isAuthFailureError(Object error) {
        return error instanceof AuthFailureError;
    }

    /**
     * Common network error
     * a No Connection error is a sub-class of this
     */
    public static boolean isNetworkError(Object error) {
        // A NoConnectionError also matches this check, so test isNoConnectionError first when the
        // two need separate handling.
        return error instanceof NetworkError;
    }

    /**
     * Thrown when a connection couldn't be opened.
     * Either because the server is unavailable
     * or because the controller couldn't associate with an access point
     */
    public static boolean isNoConnectionError(Object error) {
        return error instanceof NoConnectionError;
    }

    /**
     * Matches a response that arrived but could not be parsed, not a transport failure.
     */
    public static boolean isParseError(Object error) {
        return error instanceof ParseError;
    }

    /**
     * Status code for the error is "Service Unavailable", indicating that
     * the server is up but unable to handle the request for some reason (like
     * being to busy or being under maintenance).
     * <p/>
     * It's not recommended to send new request in loops or burst because it would
     * make the situation worse.
     * Implement a back-off strategy for retry with delay.
     */
    public static boolean isServiceUnavailableError(Object error) {
        // An error without a networkResponse has no status code, so it never matches any of the
        // status checks below.
        if (!(error instanceof VolleyError)) {
            return false;
        }
        VolleyError volleyError = (VolleyError) error;
        return (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == 503);
    }

    /**
     * Detect a 404 (Not Found) error.
     *
     * @param error {@code Object}
     * @return {@code true} if it is a {@link VolleyError}, and a 404 status code
     * inside.
     */
    public static boolean isNotFoundError(Object error) {
        if (!(error instanceof VolleyError)) {
            return false;
        }
        VolleyError volleyError = (VolleyError) error;
        return (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == 404);
    }

    /**
     * Detect a 403 (Forbidden) error.
     *
     * @param error {@code Object}
     * @return {@code true} if it is a {@link VolleyError}, and a 403 status code
     * inside.
     */
    public static boolean isForbiddenError(Object error) {
        if (!(error instanceof VolleyError)) {
            return false;
        }
        VolleyError volleyError = (VolleyError) error;
        return (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == 403);
    }

    /**
     * Status code for the error is 500: "Internal Server Error".
     * This is a bit harsh as it could be avoided by trying later.
     */
    public static boolean isInternalServerError(Object error) {
        if (!(error instanceof VolleyError)) {
            return false;
        }
        VolleyError volleyError = (VolleyError) error;
        return (volleyError.networkResponse != null
                && volleyError.networkResponse.statusCode == 500);
    }

    /**
     * An error occurred when performing the login
     * using the (username, password) provided by the user.
     * <p/>
     * It could also occurs when refreshing a token.
     */
    public static boolean isInvalidCredentialsError(Object error) {
        // Matched by class, like the Volley checks, but InvalidCredentialsError is a type from
        // this package.
        return error instanceof InvalidCredentialsError;
    }

    /**
     * Returns an empty string, never null, when the error, its response or its headers are
     * missing. Otherwise it returns the headers as pretty-printed JSON.
     */
    public static String dumpServerErrorHeader(VolleyError error) {

        String errorHeaders = "";
        if (error == null) {
            return errorHeaders;
        }
        if (error.networkResponse != null) {
            Map<String, String> headers = error.networkResponse.headers;
            if (headers != null) {
                errorHeaders = GsonUtils.mGsonPretty.toJson(headers);
            }
        }

        return errorHeaders;
    }

    /**
     * Uses the same empty-string fallbacks as dumpServerErrorHeader. The bytes are decoded with
     * the platform default charset, not the response's declared one.
     */
    public static String dumpServerErrorBody(VolleyError error) {

        String errorBody = "";

        if (error == null) {
            return errorBody;
        }
        if (error.networkResponse != null) {
            byte[] data = error.networkResponse.data;
            if (data != null) {
                errorBody = new String(data);
            }
        }

        return errorBody;
    }

}
