/*
 * Holds the shared Gson instances, one compact and one pretty-printed, and a shared JsonParser.
 * Both Gson instances are built through withImmutableTypes, which registers a deserializer for
 * every type in the TypeAdapters map.
 */
package com.lanvalio.appkit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParser;
import com.lanvalio.appkit.gson.immutable.TypeAdapters;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Shared Gson instances, able to read Guava's {@code Immutable<xxxx>} collections.
 */
public final class GsonUtils {

    public static final Gson mGson = withImmutableTypes(new GsonBuilder()).create();
    public static final Gson mGsonPretty = withImmutableTypes(new GsonBuilder()).setPrettyPrinting().create();
    public static final JsonParser mJsonParser = new JsonParser();

    private GsonUtils() {
    }

    /**
     * Registers each type and deserializer pair on the given builder, then returns that same
     * builder so calls can be chained.
     */
    static GsonBuilder withImmutableTypes(final GsonBuilder builder) {
        for (final Map.Entry<Type, JsonDeserializer<?>> entry : TypeAdapters.immutableTypeMap().entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
