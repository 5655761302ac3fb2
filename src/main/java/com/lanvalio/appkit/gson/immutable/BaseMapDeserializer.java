package com.lanvalio.appkit.gson.immutable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Map counterpart of BaseCollectionDeserializer. It reads JSON into a hash map of the declared key
 * and value types, then lets the subclass convert it.
 */
abstract class BaseMapDeserializer<E> implements JsonDeserializer<E> {
    @Override
    public E deserialize(JsonElement json,
            Type type,
            JsonDeserializationContext context
    ) throws JsonParseException {

        // Get the generic types from class, then build a nominal map type
        ParameterizedType castedType = ((ParameterizedType) type);
        // Argument 0 is the key type and 1 is the value type, e.g. ImmutableMap<String, Integer>.
        // A raw target type fails the cast above.
        Type keyType = castedType.getActualTypeArguments()[0];
        Type valueType = castedType.getActualTypeArguments()[1];

        Type mapType = Types.hashmapOf(keyType, valueType).getType();
        // Return the provided generic map as its immutable version
        return buildFrom((Map<?, ?>) context.deserialize(json, mapType));
    }

    // provide the implementation to convert a map to its actual immutable implementation
    protected abstract E buildFrom(Map<?, ?> map);
}
