package com.lanvalio.cloud;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lanvalio.appkit.GsonUtils;
import com.lanvalio.appkit.TimestampUtils;

import java.lang.reflect.Type;

/**
 * Workaround GSON limitations by handling some JSON fields that cannot be deserialized automatically.
 */
@SuppressWarnings("unused")
public final class CloudGsonAdapters {

    /**
     * Converts the <code>last_login</code> field to a timestamp, 0 when missing or unparsable.
     */
    public static class CloudProfileGsonAdapter implements JsonDeserializer<CloudProfile> {

        @Override
        public CloudProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // during the deserialization process, we make the following changes
            // * profile server id (id) to profile_id to match the client name (SugarOrm)
            // * timestamp iso-8601 to milliseconds since 1/1/1970
            JsonObject obj = json.getAsJsonObject();
            // The JSON must contain id. Without it, get returns null and this call fails.
            long profileId = obj.get("id").getAsLong();

            // The server id moves to profile_id so it fills that field and not any field named id.
            obj.remove("id");
            obj.addProperty("profile_id", profileId);

            JsonElement element = obj.get("last_login");
            // 0 is stored when last_login is missing, is not a string, or fails to parse.
            long lastLogin = 0;

            if (element != null) {
                try {
                    obj.remove("last_login");

                    String iso8601Timestamp = element.getAsString();
                    lastLogin = TimestampUtils.getInstance().timestampFromIso8601(iso8601Timestamp);

                } catch (Throwable ex) {
                    // keep 0 when the timestamp cannot be read
                }
            }

            // Always written, so last_login is numeric in every case. A parse failure, for
            // example, leaves 0.
            obj.addProperty("last_login", lastLogin);

            // json is the same object as obj, so the edited tree is what gets deserialized.
            return GsonUtils.mGson.fromJson(json, CloudProfile.class);
        }
    }

    /**
     * Converts the <code>created</code> field to a timestamp, 0 when missing or unparsable.
     */
    public static class CloudDeviceGsonAdapter implements JsonDeserializer<CloudDevice> {

        @Override
        public CloudDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // during the deserialization process, we make the following changes
            // * device server id (id) to device_id to match the client name (SugarOrm)
            // * timestamp iso-8601 to milliseconds since 1/1/1970
            JsonObject obj = json.getAsJsonObject();
            // Same transformation as the profile adapter, with id moved to device_id and created
            // turned into milliseconds.
            long deviceId = obj.get("id").getAsLong();

            obj.remove("id");
            obj.addProperty("device_id", deviceId);

            JsonElement element = obj.get("created");
            long created = 0;

            if (element != null) {
                try {
                    obj.remove("created");

                    String iso8601Timestamp = element.getAsString();
                    created = TimestampUtils.getInstance().timestampFromIso8601(iso8601Timestamp);

                } catch (Throwable ex) {
                    // keep 0 when the timestamp cannot be read
                }
            }

            // Always written; 0 when created was missing or unreadable.
            obj.addProperty("created", created);

            // Deserializes the edited tree, since json and obj are the same object.
            return GsonUtils.mGson.fromJson(json, CloudDevice.class);
        }
    }

    /**
     * Drops the server id field before deserializing the user options.
     */
    public static class CloudUserOptionsAdapter implements JsonDeserializer<CloudUserOptions> {

        @Override
        public CloudUserOptions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // during the deserialization process, we remove the options server id (id)
            JsonObject obj = json.getAsJsonObject();

            if (obj != null) {
                obj.remove("id");
            }

            return GsonUtils.mGson.fromJson(json, CloudUserOptions.class);
        }
    }
}
