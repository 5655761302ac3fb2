/*
 * An empty VolleyError subtype, so callers can tell this failure apart by its type.
 */
package com.lanvalio.appkit.http;

import com.android.volley.VolleyError;

public class InvalidCredentialsError extends VolleyError {}
