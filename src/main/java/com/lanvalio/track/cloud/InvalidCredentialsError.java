package com.lanvalio.track.cloud;

import com.android.volley.VolleyError;

class InvalidCredentialsError extends VolleyError {}
