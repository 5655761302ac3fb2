package com.lanvalio.track.cloud;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.TimestampUtils;

import java.lang.reflect.Type;
import java.text.ParseException;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/* package */ final class CloudTrackerGsonAdapters {
    private static final String DTAG = CloudTrackerGsonAdapters.class.getSimpleName();

    /**
     * Instance acts as a temporary holder class for a signature when it's received from
     * tracker-cloud.  In particular it is expected to arrive as a JSON-quoted, base64-encoded
     * byte[] and we want to convert it into a raw byte[].
     */
    /* package */ static class CloudTrackerSignAdapter implements JsonDeserializer<CloudTrackerSign> {

        @Override
        public CloudTrackerSign deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws
                JsonParseException {
            // Parsed with GsonUtils.mGson rather than CloudTrackerGsonUtils.mGson, because the
            // latter has this adapter registered for CloudTrackerSign and would call it again in
            // an endless loop.
            CloudTrackerSign sign = GsonUtils.mGson.fromJson(json, CloudTrackerSign.class);
            // A signature that is not valid base64 makes decode throw, which fails the whole
            // parse.
            sign.setValue(BaseEncoding.base64().decode(sign.getSignature()));
            return sign;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when new crypographic
     * keys are received from tracker-cloud.  In particular, the keys are expected to arrive as
     * JSON-quoted, base64-encoded byte[] representing both public and private keys and we want
     * to convert each into a raw byte[].
     */
    /* package */ static class CloudTrackerKeysAdapter implements JsonDeserializer<CloudTrackerKeys> {

        @Override
        public CloudTrackerKeys deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws
                JsonParseException {

            JsonObject json_object = json.getAsJsonObject();

            /* Convert the date value returned in ISO 8601 format into timestamp */
            JsonElement date_element = json_object.get("created");
            // A missing or unparseable "created" leaves the timestamp at 0.
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("created");
                try {
                    timestamp = TimestampUtils.getInstance().timestampFromIso8601(date);
                } catch (ParseException ignored) {}
            }
            json_object.addProperty("created", timestamp);

            /* Decode the base64 keys using the BaseEncoding class */
            String public_key = json_object.get("public_key").getAsString();
            String private_key = json_object.get("private_key").getAsString();

            // The keys object is built by hand from the decoded values, so the JSON tree is not
            // read back here.
            CloudTrackerKeys keys = new CloudTrackerKeys();
            keys.setCreated(timestamp)
                .setPublicKey(BaseEncoding.base64().decode(public_key))
                .setPrivateKey(BaseEncoding.base64().decode(private_key));
            return keys;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content during a timeline
     * downward poll request.  The cloud is expected to send ISO 8601 formatted timestamps in
     * GMT. We need to convert them into timestamps.
     */
    /* package */ static class CloudTrackerTimelineItemAdapter implements JsonDeserializer<CloudTrackerTimelineItem> {

        @Override
        public CloudTrackerTimelineItem deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // This is the same object as json, so every edit below is seen by the final fromJson
            // call and also changes the caller's tree.
            JsonObject json_object = json.getAsJsonObject();

            /* The id is not kept */
            json_object.remove("id");

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("start");
            // A missing or unparseable "start" becomes 0, and getTimestamp failures are swallowed.
            // "start" is always written back as a number, so it maps onto a long field.
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("start");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("start", timestamp);

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            date_element = json_object.get("end");
            // Reset so a parsed "start" does not leak into "end" when "end" is absent.
            timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("end");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("end", timestamp);

            // Uses GsonUtils.mGson so this adapter is not re-entered for the same type.
            return GsonUtils.mGson.fromJson(json, CloudTrackerTimelineItem.class);
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when timeline datavalue
     * sets are received from tracker-cloud.  In particular, the period datetimes are expected
     * to arrive in ISO 8601 format and we need to convert it into a timestamp via Joda.
     */
    /* package */ static class CloudTrackerActivityStreamTimeAdapter
        implements JsonDeserializer<CloudTrackerActivityStreamTime> {

        @Override
        public CloudTrackerActivityStreamTime deserialize(JsonElement json, Type type,
                JsonDeserializationContext context) throws JsonParseException {

            JsonObject json_object = json.getAsJsonObject();

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("datetime");
            // A missing or unparseable "datetime" becomes 0.
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("datetime");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("datetime", timestamp);

            return GsonUtils.mGson.fromJson(json, CloudTrackerActivityStreamTime.class);
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a tracker activity
     * is received from tracker-cloud.  In particular, the element datetime is expected
     * to arrive in ISO 8601 format and we need to convert it into a timestamp via Joda.
     */
    /* package */ static class CloudTrackerActivityAdapter implements JsonDeserializer<CloudTrackerActivity>,
            JsonSerializer<CloudTrackerActivity> {
        /**
         * Six fraction digits followed by a literal Z, printed in UTC. For example, 1500 ms prints
         * with a fraction of .500000.
         */
        private static final DateTimeFormatter mDateFormatter = DateTimeFormat
            .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZoneUTC();

        @Override
        public CloudTrackerActivity deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject json_object = json.getAsJsonObject();

            /* The id is not kept */
            json_object.remove("id");

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("datetime");
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("datetime");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("datetime", timestamp);
            // Uses GsonUtils.mGson so this adapter is not re-entered.
            return GsonUtils.mGson.fromJson(json, CloudTrackerActivity.class);
        }

        @Override
        public JsonElement serialize(CloudTrackerActivity activity, Type type,
                JsonSerializationContext context) {

            // Builds the default tree first, then trims it; GsonUtils.mGson avoids recursing into
            // this serializer.
            JsonObject obj = GsonUtils.mGson.toJsonTree(activity).getAsJsonObject();

            // Grab the datetime before removing it
            final long datetime = activity.getDatetime();

            // Fields not sent to the server
            obj.remove("serial");
            obj.remove("uuid");
            obj.remove("id");
            obj.remove("sleep_duration");
            obj.remove("distance");

            // Replace the timestamp with a UTC formatted date
            obj.remove("datetime");
            // Replaces the numeric millis with the UTC string the server reads; 0 prints as the
            // epoch.
            obj.addProperty("datetime", mDateFormatter.print(datetime));

            return obj;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a tracker config
     * is received from tracker-cloud.  In particular, the mode is expected to be a
     * string and may need some conversions.
     */
    /* package */ static class CloudTrackerConfigAdapter implements JsonDeserializer<CloudTrackerConfig>,
            JsonSerializer<CloudTrackerConfig> {

        @Override
        public CloudTrackerConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement mode_element = jsonObject.get("mode");

            // Configs without a mode are parsed as they are
            if (mode_element == null) {
                // No tracking_disabled property is added here, so that field keeps whatever the
                // JSON or the class default gives.
                return GsonUtils.mGson.fromJson(json, CloudTrackerConfig.class);
            }

            // Grab the mode and remove from the json
            String mode = mode_element.getAsString();
            jsonObject.remove("mode");

            // Modes matching none of the known values below default to 10; an empty mode
            // leaves no mode and ensures tracking is enabled
            boolean trackingDisabled = false;
            // Only used when the mode is non-empty; every branch below overwrites it.
            String   trackingMode    = "10";
            // An empty mode takes the else branch: tracking_disabled is forced to false and "mode"
            // is not written back.
            if (mode != null && !mode.isEmpty()) {
                // Order matters when strings contain the same substrings
                if (mode.contains("235")) {
                    // Longer tokens are tested before their substrings. "235" must come before
                    // "23", the pet variants before "child", "intense" and "normal", and "21" and
                    // "10" before "2" and "1". For example, "off,235" yields "235".
                    trackingMode = "235";
                } else if (mode.contains("27")) {
                    trackingMode = "27";
                } else if (mode.contains("23")) {
                    trackingMode = "23";
                } else if (mode.contains("petchild")) {
                    trackingMode = "petchild";
                } else if (mode.contains("24")) {
                    trackingMode = "24";
                } else if (mode.contains("22")) {
                    trackingMode = "22";
                } else if (mode.contains("petintense")) {
                    trackingMode = "petintense";
                } else if (mode.contains("21")) {
                    trackingMode = "21";
                } else if (mode.contains("petnormal")) {
                    trackingMode = "petnormal";
                } else if (mode.contains("10")) {
                    trackingMode = "10";
                } else if (mode.contains("9")) {
                    trackingMode = "9";
                } else if (mode.contains("8")) {
                    trackingMode = "8";
                } else if (mode.contains("7")) {
                    trackingMode = "7";
                } else if (mode.contains("6")) {
                    trackingMode = "6";
                } else if (mode.contains("plane")) {
                    trackingMode = "plane";
                } else if (mode.contains("4")) {
                    trackingMode = "4";
                } else if (mode.contains("angel")) {
                    trackingMode = "angel";
                } else if (mode.contains("3")) {
                    trackingMode = "3";
                } else if (mode.contains("child")) {
                    trackingMode = "child";
                } else if (mode.contains("2")) {
                    trackingMode = "2";
                } else if (mode.contains("intense")) {
                    trackingMode = "intense";
                } else if (mode.contains("1")) {
                    trackingMode = "1";
                } else if (mode.contains("normal")) {
                    trackingMode = "normal";
                } else if (mode.contains("off,")) {
                    // Keep what follows the last comma
                    trackingMode = mode.substring(mode.lastIndexOf(',') + 1);
                } else {
                    // A mode matching none of the checks is kept verbatim.
                    trackingMode = mode;
                }

                // Tracking is flagged as disabled only when the mode contains "off"
                if (mode.contains("off")) {
                    // tracking_disabled is written only as true. When the mode lacks "off", the
                    // property is left untouched.
                    trackingDisabled = mode.contains("off") ? true : false;
                    jsonObject.addProperty("tracking_disabled", trackingDisabled);
                }

                // Assign
                jsonObject.addProperty("mode", trackingMode);

            } else {
                // An empty mode explicitly enables tracking.
                jsonObject.addProperty("tracking_disabled", trackingDisabled);
            }

            return GsonUtils.mGson.fromJson(json, CloudTrackerConfig.class);
        }

        @Override
        public JsonElement serialize(CloudTrackerConfig config, Type type,
                JsonSerializationContext context) {
            // Drops the serial and id before sending.
            JsonObject obj = GsonUtils.mGson.toJsonTree(config).getAsJsonObject();
            obj.remove("tracker_serial");
            obj.remove("id");
            return obj;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a tracker status
     * is received from tracker-cloud.  In particular, the beginDate is expected to arrive in ISO
     * 8601 format and we need to convert it into a timestamp via Joda.
     */
    /* package */ static class CloudTrackerStatusAdapter implements JsonDeserializer<CloudTrackerStatus>,
            JsonSerializer<CloudTrackerStatus> {
        /**
         * The same format as the activity serializer: six fraction digits, a literal Z, UTC.
         */
        private static final DateTimeFormatter mDateFormatter = DateTimeFormat
            .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZoneUTC();

        @Override
        public CloudTrackerStatus deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject json_object = json.getAsJsonObject();

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("begin_date");
            // A missing or unparseable "begin_date" becomes 0.
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("begin_date");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("begin_date", timestamp);

            return GsonUtils.mGson.fromJson(json, CloudTrackerStatus.class);
        }

        @Override
        public JsonElement serialize(CloudTrackerStatus status, Type type,
                JsonSerializationContext context) {

            JsonObject obj = GsonUtils.mGson.toJsonTree(status).getAsJsonObject();

            // Grab the datetime before removing it
            final long begin_date = status.getBeginDate();

            // Fields not sent to the server
            obj.remove("id");
            obj.remove("tracker_serial");
            obj.remove("begin_date");
            obj.remove("subscriptionUrl");

            // Send the date as a UTC formatted string, only when set
            if (begin_date > 0) {
                obj.addProperty("begin_date", mDateFormatter.print(begin_date));
            }

            return obj;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a tracker position
     * is received from tracker-cloud.  In particular, the datetime is expected to arrive in ISO
     * 8601 format and we need to convert it into a timestamp via Joda.
     */
    /* package */ static class CloudTrackerPointAdapter implements JsonDeserializer<CloudTrackerPoint> {

        @Override
        public CloudTrackerPoint deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject json_object = json.getAsJsonObject();

            /* The id is not kept */
            json_object.remove("id");

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("datetime");
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("datetime");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("datetime", timestamp);
            return GsonUtils.mGson.fromJson(json, CloudTrackerPoint.class);
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a zone is received
     * from tracker-cloud.  In particular, the created is expected to arrive in ISO 8601 format,
     * we need to convert it into a timestamp via Joda. Also will translate the id field as zone_id.
     * Lastly, we will grab the device ids if they happen to be nested.
     */
    /* package */ static class CloudTrackerZoneAdapter implements JsonDeserializer<CloudTrackerZone>,
            JsonSerializer<CloudTrackerZone> {

        @Override
        public CloudTrackerZone deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject json_object = json.getAsJsonObject();

            /* Before processing, translate the id field to zone_id */
            JsonElement id_element = json_object.get("id");
            if (id_element != null) {
                try {
                    // A non-numeric id leaves zone_id unset, but "id" is still removed.
                    long id = id_element.getAsLong();
                    json_object.addProperty("zone_id", id);
                } catch (Throwable ignored) {}
                json_object.remove("id");
            }

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("created");
            // A missing or unparseable "created" becomes 0.
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("created");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("created", timestamp);

            // Device ids are added after the default parse. A missing "devices" array, or a
            // non-numeric entry, stops the loop silently; ids read before a bad entry are kept.
            CloudTrackerZone zone = GsonUtils.mGson.fromJson(json, CloudTrackerZone.class);
            try {
                JsonArray devices = json_object.getAsJsonArray("devices");
                for (JsonElement device : devices) {
                    zone.addDeviceId(device.getAsLong());
                }
            } catch (Throwable ignored) {}

            return zone;
        }

        @Override
        public JsonElement serialize(CloudTrackerZone zone, Type type,
                JsonSerializationContext context) {
            // Server-assigned and derived fields are removed so that only editable zone data is
            // sent.
            JsonObject obj = GsonUtils.mGson.toJsonTree(zone).getAsJsonObject();
            // Remove/clean fields being reported to the cloud
            obj.remove("id");
            obj.remove("zone_id");
            obj.remove("created");
            obj.remove("tracker_serial");
            obj.remove("activated");
            obj.remove("devices");
            return obj;
        }
    }

    /**
     * Instance acts as a temporary holder class for the expected content when a tracker is received
     * from tracker-cloud.  In particular, the created is expected to arrive in ISO 8601 format,
     * we need to convert it into a timestamp via Joda. Also will translate the id field as tracker_id.
     * Lastly, we will grab the tracker config and status if they happen to be nested.
     */
    /* package */ static class CloudTrackerAdapter
            implements JsonDeserializer<CloudTracker> {

        @Override
        public CloudTracker deserialize(JsonElement json, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject json_object = json.getAsJsonObject();

            /* Before processing, translate the id field to tracker_id */
            JsonElement id_element = json_object.get("id");
            if (id_element != null) {
                try {
                    // A non-numeric id leaves tracker_id unset, but "id" is still removed.
                    long id = id_element.getAsLong();
                    json_object.addProperty("tracker_id", id);
                } catch (Throwable ignored) {}
                json_object.remove("id");
            }

            /* Convert the date value returned in ISO 8601 format using well-known formatter */
            JsonElement date_element = json_object.get("created");
            long timestamp = 0;
            if (date_element != null) {
                String date = date_element.getAsString();
                json_object.remove("created");
                try {
                    timestamp = getTimestamp(date);
                } catch (Throwable throwable) {}
            }
            json_object.addProperty("created", timestamp);

            // The serial read here is used to tag the nested config and status.
            CloudTracker tracker = GsonUtils.mGson.fromJson(json, CloudTracker.class);
            try {
                String serial = tracker.getSerial();
                // Grab the tracker config if it exists
                CloudTrackerConfig config = context.deserialize(json_object.get("tracker_config"), CloudTrackerConfig.class);
                if (config != null) {
                    // Attach to the tracker and hand it to the cache
                    config.setTracker(serial);
                    tracker.getConfigCache().fetchedFromTracker(config);
                }
                // Grab the tracker status if it exists
                CloudTrackerStatus status = context.deserialize(json_object.get("tracker_status"), CloudTrackerStatus.class);
                if (status != null) {
                    // Attach to the tracker and hand it to the cache
                    status.setTracker(serial);
                    tracker.getStatusCache().fetched(status);
                }
            } catch (Throwable ignored) {}

            return tracker;
        }
    }

    private static final DateTimeFormatter mTrackerDateFormatter
        = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").withZoneUTC();

    private static final DateTimeFormatter mTrackerDateFormatterWithZ
        = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").withZoneUTC();

    private static final DateTimeFormatter mTrackerDateFormatterShort
        = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC();

    private static final DateTimeFormatter mTrackerDateFormatterShortWIthZ
        = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZoneUTC();

    /**
     * Tries four shapes in order: fraction without zone, fraction with offset, seconds without
     * zone, seconds with offset. Strings without an offset are read as UTC. If none match, the
     * last parse throws to the caller, and every caller turns that into 0.
     */
    private static long getTimestamp(String date_string) {
        try {
            return mTrackerDateFormatter.parseMillis(date_string);
        } catch (Throwable throwable) {
            try {
                return mTrackerDateFormatterWithZ.parseMillis(date_string);
            } catch (Throwable throwable1) {
                try {
                    return mTrackerDateFormatterShort.parseMillis(date_string);
                } catch (Throwable throwable2) {
                    return mTrackerDateFormatterShortWIthZ.parseMillis(date_string);
                }
            }
        }
    }
}
