package com.lanvalio.track.cloud;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.collect.FluentIterable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.http.GsonCollectionHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>Retrieve Tracker Modes Req</p>
 *
 */
class CloudTrackerModesReq
{
    private static final String DTAG = "CloudTrackerModesReq";
    /**
     * One type token serves both the request and the Gson decode of the rewritten array.
     */
    private static final Type ModesType = new TypeToken<List<CloudTrackerMode>>(){}.getType();

    private final CloudTrackerModes mModes;
    private final CloudSettingsTracker mSettings;
    private final CloudTracker mTracker;
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(final VolleyError error)
        {
            Log.i(DTAG, "Failed to fetch tracking with error: " + error);
            // Moves the shared modes cache out of its fetching state on failure.
            mModes.error(error);
        }
    };
    private final Response.Listener<List<CloudTrackerMode>> mResponseListener = new Response.Listener<List<CloudTrackerMode>>()
    {
        @Override
        public void onResponse(final List<CloudTrackerMode> response)
        {
            // Only logs. The cache and database were already updated in parseNetworkResponse.
            Log.i(DTAG, "Successfully fetched tracking modes " + mModes);
        }
    };

    /**
     * @param settings  tracker settings
     * @param tracker   the tracker whose modes are fetched
     */
    CloudTrackerModesReq(final CloudSettingsTracker settings, final CloudTracker tracker)
    {
        // The tracker owns this cache instance, and the request writes its results straight into
        // it.
        mModes = tracker.getTrackingModes();
        mTracker = tracker;
        mSettings = settings;
    }

    /** Fetch the tracking modes */
    void send()
    {
        // The cache is marked fetching before the request is queued, so no callback can arrive
        // first.
        mModes.fetching();
        new TrackerModesReq().send();
    }

    /**
     * Deserialize JSON object from raw string and update cloud tracker modes
     * @param s     raw JSON object
     * @return      the list of tracker modes deserializes
     */
    private @Nonnull List<CloudTrackerMode> deserialize(final @Nonnull String s)
    {
        /* Deserialize json and parse preferred mode */
        final JsonObject json = GsonUtils.mJsonParser.parse(s).getAsJsonObject();
        // "preferred" is required. If it is missing, an exception is thrown that
        // parseNetworkResponse reports as a ParseError.
        final String pref = json.get("preferred").getAsString();

        JsonArray jArray = null;
        JsonElement jParams = null;

        /* Parse all modes and set the preferred mode */
        final JsonArray jModes = json.getAsJsonArray("modes");
        for (final JsonElement jMode : jModes)
        {
            final JsonObject jObject = jMode.getAsJsonObject();

            // The mode carrying "params" is replaced by its expansion. If several carry it, only
            // the last is removed and expanded.
            if (jObject.has("params"))
            {
                jArray = deserializeParams(jObject);
                jParams = jMode;
            }
            else if (jObject.get("value").getAsString().equals(pref))
            {
                jObject.addProperty("preferred", Boolean.valueOf(true));
            }
        }

        // Replace params by new json array including in preferred properties
        if (jArray != null)
        {
            // Expanded modes are appended after the plain ones, in place of the params mode.
            jModes.remove(jParams);
            jModes.addAll(jArray);
        }

        return CloudTrackerGsonUtils.mGson.fromJson(jModes, ModesType);
    }

    /**
     * Deserializes JSON object that contains json 'params' properties
     * @param jModes json mode object containing the 'params' property
     * @return json array containing params deserializes
     */
    private @Nonnull JsonArray deserializeParams(final @Nonnull JsonObject jModes)
    {
        // Deserializes preferred mode settings
        final JsonObject jParams = jModes.remove("params").getAsJsonObject();
        // The keys frequency, alarm, smart_alarm and tlv_data must all be present under
        // params.preferred. Removing "params" first keeps it out of every copy below.
        final JsonObject jPrefs = jParams.getAsJsonObject("preferred");
        final int freq = jPrefs.get("frequency").getAsInt();
        final boolean alarm = jPrefs.get("alarm").getAsBoolean();
        final boolean smartAlarm = jPrefs.get("smart_alarm").getAsBoolean();
        final String tlvData = jPrefs.get("tlv_data").getAsString();


        // Build a new list of mode to apply (supposed to be a Set of modes so only adding a list)
        final JsonArray jArray = new JsonArray();

        boolean alarms = false;
        final JsonArray jAlarms = jParams.getAsJsonArray("alarms");
        if (jAlarms != null)
        {
            for (final JsonElement jAlarm : jAlarms)
            {
                // Only the last element counts. For example, [true, false] gives false.
                alarms = jAlarm.getAsBoolean();
            }
        }

        boolean smartAlarms = false;
        final JsonArray jSmartAlarms = jParams.getAsJsonArray("smart_alarms");
        if (jSmartAlarms != null)
        {
            for (final JsonElement jSmartAlarm : jSmartAlarms)
            {
                smartAlarms = jSmartAlarm.getAsBoolean();
            }
        }

        // Generate a new mode for each freq available adding alarm statuses.
        final JsonArray jFreqs = jParams.getAsJsonArray("freqs");
        for (final JsonElement jFreq : jFreqs)
        {
            final int f = jFreq.getAsInt();
            // Deep copies keep each generated mode independent. For example, freqs [60, 300] with
            // alarms on give 4 modes, plus the preferred one makes 5.
            final JsonObject jModeNotify = jModes.deepCopy();

            jModeNotify.addProperty("freq", Integer.valueOf(f));
            jArray.add(jModeNotify);

            if (alarms)
            {
                final JsonObject jModeAlarm = jModes.deepCopy();
                jModeAlarm.addProperty("freq", Integer.valueOf(f));
                jModeAlarm.addProperty("alarm", Boolean.valueOf(true));
                jArray.add(jModeAlarm);
            }

            if (smartAlarms)
            {
                final JsonObject jModeSmartAlarm = jModes.deepCopy();
                jModeSmartAlarm.addProperty("freq", Integer.valueOf(f));
                jModeSmartAlarm.addProperty("smart_alarm", Boolean.valueOf(true));
                jArray.add(jModeSmartAlarm);
            }
        }

        // Mode set as default (i.e. preferred mode settings)
        final JsonObject jPrefMode = jModes.deepCopy();
        jPrefMode.addProperty("freq", Integer.valueOf(freq));
        jPrefMode.addProperty("alarm", Boolean.valueOf(alarm));
        jPrefMode.addProperty("smart_alarm", Boolean.valueOf(smartAlarm));
        jPrefMode.addProperty("preferred", Boolean.valueOf(true));
        jPrefMode.addProperty("tlv_data", tlvData);
        // The preferred mode is appended last and may equal a generated mode. Duplicates are
        // dropped later by toSet.
        jArray.add(jPrefMode);
        return jArray;
    }

    /**
     * <p>HTTP Request fetching the tracker modes.</p>
     */
    private class TrackerModesReq extends GsonCollectionHttpRequest<List<CloudTrackerMode>>
    {
        TrackerModesReq()
        {
            super(mTracker, mSettings.getRequestQueue(), ModesType, CloudTrackerGsonUtils.mGson,
                  Request.Method.GET, mSettings.getTrackerModesUrl(mTracker), null, mResponseListener, mErrorListener);
            // Credentials are attached before the request is queued.
            setCredentials(mSettings.getCloudUsername(), mSettings.getCloudPassword());
        }

        @Override
        protected Response<List<CloudTrackerMode>> parseNetworkResponse(NetworkResponse response)
        {
            // This runs on Volley's worker thread, and the database writes and cache update happen
            // here, before the response listener.
            final String raw = parseNetworkResponseAsString(response);

            List<CloudTrackerMode> modes;
            try
            {
                modes = deserialize(raw);

                // Attach every mode to this tracker
                final String serial = mTracker.getSerial();
                for (final CloudTrackerMode mode : modes)
                {
                    // The serial is set before deduplication and saving, so stored rows belong to
                    // this tracker.
                    mode.setTracker(serial);
                }

                // Update database for further restore
                modes = FluentIterable.from(modes).toSet().asList();
                // Old rows are deleted first, so the database holds only this fetch.
                CloudTrackerMode.deleteAll(serial);
                CloudTrackerMode.saveInTx(modes);

                mModes.fetched(modes);
            }
            catch (Throwable t)
            {
                // Any failure, including in the database, becomes a ParseError for the error
                // listener.
                return Response.error(new ParseError(t));
            }
            return Response.success(modes, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
